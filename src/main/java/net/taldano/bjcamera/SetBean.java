package net.taldano.bjcamera;

/**
 * One settings row: its icon resource id and label.
 */
public class SetBean {
    public int iconId;
    public String menuName;
}
