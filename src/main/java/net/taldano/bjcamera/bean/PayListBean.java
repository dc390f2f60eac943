package net.taldano.bjcamera.bean;

/**
 * One order: paytotal is in fen, status 0 is unpaid.
 */
public class PayListBean {
    public String uid;
    public String orderid;
    public int status;
    public int paytotal;
    public String create_time;
    public String pay_time;
}
