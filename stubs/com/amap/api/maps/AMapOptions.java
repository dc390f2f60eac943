// Stand-in for AMap's 3D map (a renderer, not rebuilt here):
package com.amap.api.maps;

public class AMapOptions {
    public static final int ZOOM_POSITION_RIGHT_CENTER = 1;
}
