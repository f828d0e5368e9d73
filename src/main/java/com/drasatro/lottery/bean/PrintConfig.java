/*
 * Mutable holder of five float values (left, x, y, ts, height) and three int values (max, tc,
 * alpha). The accessors only copy values in and out. Nothing checks ranges or derives one field
 * from another, so callers must supply consistent values.
 */
package com.drasatro.lottery.bean;

public class PrintConfig{
  private float left;
  private float x;
  private float y;
  private float ts;
  private float height;
  private int max;
  private int tc;
  private int alpha;

  public int getAlpha(){
    return alpha;
  }

  public float getHeight(){
    return height;
  }

  public float getLeft(){
    return left;
  }

  public int getMax(){
    return max;
  }

  public int getTc(){
    return tc;
  }

  public float getTs(){
    return ts;
  }

  public float getX(){
    return x;
  }

  public float getY(){
    return y;
  }

  public void setAlpha(int alpha){
    this.alpha = alpha;
  }

  public void setHeight(float height){
    this.height = height;
  }

  public void setLeft(float left){
    this.left = left;
  }

  public void setMax(int max){
    this.max = max;
  }

  public void setTc(int tc){
    this.tc = tc;
  }

  public void setTs(float ts){
    this.ts = ts;
  }

  public void setX(float x){
    this.x = x;
  }

  public void setY(float y){
    this.y = y;
  }
}
