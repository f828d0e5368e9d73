/*
 * Public-field holder of a name, a description, image and link URLs, and extra text.
 */
package com.drasatro.lottery.bean;

public class TextBundle {
  public String name;
  public String desc;
  public String imgUrl;
  public String linkUrl;
  public String extra;
}
