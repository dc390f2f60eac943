/*
 * Holds public fields for a point's coordinates, titles and icon.
 */
package net.taldano.bjcamera;

public class ListBean {
    public double lat;
    public double lon;
    public String title;
    public String subTitle;
    public int icon;
}
