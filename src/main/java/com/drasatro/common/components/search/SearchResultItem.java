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
}
