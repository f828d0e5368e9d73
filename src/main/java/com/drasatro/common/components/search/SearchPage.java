package com.drasatro.common.components.search;

import java.util.List;

/**
 * One search response page; SearchResultView uses pageNo as the current issue and timestamp,
 * narrowed to int, as the max hint count.
 */
public class SearchPage {
  private int pageNo;
  private String keyword;
  private long timestamp;
  private int totalCount;
  private int hintCount;
  private List<SearchResultItem> items;

  public int getTotalCount() {
    return totalCount;
  }

  public int getHintCount() {
    return hintCount;
  }

  /**
   * May be null; SearchResultView treats null like an empty list.
   */
  public List<SearchResultItem> getItems() {
    return items;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public int getPageNo() {
    return pageNo;
  }

  public String getKeyword() {
    return keyword;
  }

  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  public void setHintCount(int hintCount) {
    this.hintCount = hintCount;
  }

  public void setItems(List<SearchResultItem> items) {
    this.items = items;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setPageNo(int pageNo) {
    this.pageNo = pageNo;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }
}
