/*
 * Callback contract for passing a single float value to its implementer.
 */
package com.drasatro.plw.component.progress;

public interface FloatSetter {

    public void setValue(float value);
}
