/*
 * Holds five public text fields, with no parsing or behaviour.
 */
package com.drasatro.lottery.bean;

public class ValueBean {
    public String text1;
    public String text2;
    public String text3;
    public String text4;
    public String text5;
}
