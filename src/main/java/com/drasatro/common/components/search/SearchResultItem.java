package com.drasatro.common.components.search;

import android.text.Spannable;

/**
 * Plain holder for one result row; no validation, fields stay null, 0 or false until set.
 */
public class SearchResultItem {
  private String title;
  private Spannable highlightTitle;
  private int count;
  private boolean selected;
  private long updateTime;
  private String tag;
  private String subtitle;
  private boolean hasDetail;
  private String author;
  private boolean expired;
  private boolean vip;
  private boolean hasPrice;

  public String getTitle() {
    return title;
  }

  /**
   * Styled version of the title kept separately from the plain text.
   */
  public Spannable getHighlightTitle() {
    return highlightTitle;
  }

  public int getCount() {
    return count;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public String getTag() {
    return tag;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getAuthor() {
    return author;
  }

  public boolean isSelected() {
    return selected;
  }

  /**
   * hasDetail and hasPrice use has- getters rather than is-.
   */
  public boolean hasDetail() {
    return hasDetail;
  }

  public boolean isExpired() {
    return expired;
  }

  public boolean isVip() {
    return vip;
  }

  public boolean hasPrice() {
    return hasPrice;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setHighlightTitle(Spannable highlightTitle) {
    this.highlightTitle = highlightTitle;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public void setHasDetail(boolean hasDetail) {
    this.hasDetail = hasDetail;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public void setExpired(boolean expired) {
    this.expired = expired;
  }

  public void setVip(boolean vip) {
    this.vip = vip;
  }

  public void setHasPrice(boolean hasPrice) {
    this.hasPrice = hasPrice;
  }

  /*
   * The names NumberSearch fills a row by. They store into the fields that SearchResultAdapter
   * shows: the draw date is the title, the printed issue the author column, the drawn number the
   * subtitle (its first four digits coloured by the four hit flags), the 单双大小 pattern the tag,
   * the running issue the update time, the miss before the next hit the count, and the header row
   * (the coming draw) is the vip row.
   */
  public void setDate(String date) {
    this.title = date;
  }

  public void setIssueText(String issueText) {
    this.author = issueText;
  }

  /** The printed issue, e.g. "24001". */
  public String getLabel() {
    return author;
  }

  public void setDateDesc(String numbers) {
    this.subtitle = numbers;
  }

  public long getIssue() {
    return updateTime;
  }

  public void setIssue(long issue) {
    this.updateTime = issue;
  }

  public void setOneHit(boolean hit) {
    this.hasDetail = hit;
  }

  public void setTwoHit(boolean hit) {
    this.hasPrice = hit;
  }

  public void setThreeHit(boolean hit) {
    this.expired = hit;
  }

  public void setFourHit(boolean hit) {
    this.selected = hit;
  }

  public void setPattern(String pattern) {
    this.tag = pattern;
  }

  public void setSpanText(Spannable text) {
    this.highlightTitle = text;
  }

  public int getMiss() {
    return count;
  }

  public void setMiss(int miss) {
    this.count = miss;
  }

  public void setHeader(boolean header) {
    this.vip = header;
  }
}
