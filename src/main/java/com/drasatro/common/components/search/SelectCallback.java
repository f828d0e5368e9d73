/*
 * Receives a selection as an untyped Object. PeriodPickerDialog sends its boxed period constants.
 */
package com.drasatro.common.components.search;

public interface SelectCallback {

    void onSelect(Object result);
}
