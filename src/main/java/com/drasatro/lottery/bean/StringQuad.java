package com.drasatro.lottery.bean;

/**
 * Plain holder of four strings: a {@link StringTriple} with a fourth; all start as null.
 */
public class StringQuad extends StringTriple {
    public String fourth;
}
