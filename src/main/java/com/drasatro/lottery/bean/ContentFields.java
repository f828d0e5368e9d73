package com.drasatro.lottery.bean;

import java.io.Serializable;

/**
 * Serializable text and link fields, all null until set.
 */
public class ContentFields implements Serializable {

    public String content;
    public String title;
    public String subtitle;
    public String link;
    /**
     * Pay channel picked on the pay screen: "1" WeChat, "2" Alipay, "3" bank card.
     */
    public String payChannel;

}
