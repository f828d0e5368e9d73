/*
 * Plain bean of five strings with getters and setters. PeriodInfo.parseStyle fills it through
 * Gson, which matches JSON keys to these private field names.
 */
package com.drasatro.lottery.bean;

public class MediaInfo {
  private String name;
  private String icon;
  private String value;
  private String type;
  private String url;

  public String getIcon(){
    return icon;
  }

  public String getName(){
    return name;
  }

  public String getValue(){
    return value;
  }

  public String getType(){
    return type;
  }

  public String getUrl(){
    return url;
  }

  public void setIcon(String icon){
    this.icon = icon;
  }

  public void setName(String name){
    this.name = name;
  }

  public void setValue(String value){
    this.value = value;
  }

  public void setType(String type){
    this.type = type;
  }

  public void setUrl(String url){
    this.url = url;
  }
}
