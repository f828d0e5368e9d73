/*
 * Callbacks for type, sort, search and reset events from the search condition controls.
 */
package com.drasatro.common.components.search;

public interface SearchConditionListener {

  void onTypeChanged(int type);

  void onSortChanged(String sort, int index);

  void onSearch(String key, String value);

  void onReset();

}
