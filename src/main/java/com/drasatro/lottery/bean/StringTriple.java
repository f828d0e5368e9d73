/*
 * Plain holder of three mutable strings, all null until assigned.
 */
package com.drasatro.lottery.bean;

public class StringTriple {
    public String first;
    public String second;
    public String third;
}
