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

  /*
   * The names NumberSearch fills a page by; SearchResultView reads them back through the getters
   * above: hits as the hint count, the current miss as the total, the largest miss as the page
   * number, the issue it ended at as the keyword, and the latest issue as the timestamp.
   */
  public void setHitCount(int hitCount) {
    this.hintCount = hitCount;
  }

  public void setCurrentMiss(int currentMiss) {
    this.totalCount = currentMiss;
  }

  public void setMaxMiss(int maxMiss) {
    this.pageNo = maxMiss;
  }

  public void setMaxMissLabel(String label) {
    this.keyword = label;
  }

  public void setLatestIssue(long latestIssue) {
    this.timestamp = latestIssue;
  }
}
