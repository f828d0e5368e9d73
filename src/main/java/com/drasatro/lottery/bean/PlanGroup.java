/*
 * Public-field holder of a title, subtitle and four ImagePost slots.
 */
package com.drasatro.lottery.bean;

public class PlanGroup {
  public String title;
  public String subtitle;
  public ImagePost first;
  public ImagePost second;
  public ImagePost third;
  public ImagePost fourth;
}
