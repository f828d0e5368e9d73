/*
 * Plain holder of six display strings with no logic; each starts null.
 */
package com.drasatro.lottery.bean;

public class PageTexts {

    public String title;
    public String subtitle;
    public String link;
    public String imageUrl;
    public String content;
    public String footer;
}
