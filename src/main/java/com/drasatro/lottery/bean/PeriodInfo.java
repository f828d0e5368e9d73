/*
 * Holds a titled period record: content, a count, a creation time and start/end PeriodEntity
 * bounds, plus a style kept both as raw JSON text and as a parsed MediaInfo. The two style forms
 * are linked only by parseStyle. setStyleJson stores text alone, and getStyle reflects that text
 * only after parseStyle has been called.
 */
package com.drasatro.lottery.bean;

import com.google.gson.Gson;
import com.drasatro.common.utils.StringUtils;

public class PeriodInfo{
  private String title;
  private String content;
  private MediaInfo style;
  private String styleJson;

  public String getStyleJson(){
    return styleJson;
  }

  public String getContent(){
    return content;
  }

  public MediaInfo getStyle(){
    return style;
  }

  public PeriodEntity getEndPeriod(){
    return endPeriod;
  }

  public PeriodEntity getStartPeriod(){
    return startPeriod;
  }

  private PeriodEntity endPeriod;
  private PeriodEntity startPeriod;
  private int count;
  private long createTime;

  public long getCreateTime(){
    return createTime;
  }

  public String getTitle(){
    return title;
  }

  public int getCount(){
    return count;
  }

  public void parseStyle(){
    // An empty or null styleJson resets style to null. Malformed JSON makes Gson throw an
    // exception that is not caught here, so style keeps its previous value.
    if(!StringUtils.isEmpty(styleJson)){
      style = new Gson().fromJson(styleJson, MediaInfo.class);
    }else{
      style = null;
    }
  }

  public void setStyleJson(String styleJson){
    this.styleJson = styleJson;
  }

  public void setContent(String content){
    this.content = content;
  }

  public void setEndPeriod(PeriodEntity endPeriod){
    this.endPeriod = endPeriod;
  }

  public void setStartPeriod(PeriodEntity startPeriod){
    this.startPeriod = startPeriod;
  }

  public void setCreateTime(long createTime){
    this.createTime = createTime;
  }

  public void setTitle(String title){
    this.title = title;
  }

  public void setCount(int count){
    this.count = count;
  }
}
