package net.taldano.bjcamera.model;

/**
 * The WeChat Pay fields of a new order, as the backend signed them.
 */
public class WXCodeResp {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
