package net.taldano.bjcamera.bean;

/**
 * Server config: vip 1 is a paying user, ad 0 turns ads off, menu labels the first settings row,
 * pay holds the preset tip amounts in whole yuan.
 */
public class ConfigBean {
    public int vip;
    public int ad;
    public String menu;
    public int[] pay;
    public String tips;
}
