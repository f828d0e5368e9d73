package com.drasatro.lottery.bean;

import java.io.Serializable;

/**
 * One recharge choice of the asset screen: how many huochai (count) for which price, with its
 * texts. first is "1" for an offer only a first recharge gets.
 */
public class RechargeItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String count;
    public String priceDesc;
    public String desc;
    public String discountDesc;
    public String saveDesc;
    public String first = "0";
}
