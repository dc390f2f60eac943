// Stand-in for AMap's 3D map (a renderer, not rebuilt here): the map's controls, kept as set.
package com.amap.api.maps;

public class UiSettings {
    private boolean compassEnabled;
    private boolean scaleControlsEnabled;
    private int zoomPosition;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }
}
