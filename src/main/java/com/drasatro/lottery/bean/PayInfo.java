package com.drasatro.lottery.bean;

import java.io.Serializable;

/**
 * The signed WeChat Pay order the server returns for a recharge or a tip: the fields of the
 * WeChat SDK's PayReq.
 */
public class PayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    /** The "package" value, normally "Sign=WXPay". */
    public String packageValue;
    public String sign;
}
