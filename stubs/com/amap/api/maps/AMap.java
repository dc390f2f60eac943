// Stand-in for AMap's 3D map (a renderer, not rebuilt here): it keeps what it is told (markers,
// camera, my-location settings) so that callers and tests can read it back.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, camera and my-location settings in fields and draws nothing; the marker-click
 * listener is stored but never called in this stub, unlike AMap, where tapping a marker calls it.
 */
public class AMap {
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.9042, 116.4074), 10, 0, 0);
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Adds a marker for each option; with moveToCenter the camera shows them all. */
    public synchronized ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        for (MarkerOptions option : options) {
            added.add(addMarker(option));
        }
        if (!moveToCenter || added.isEmpty()) {
            return added;
        }
        double south = 90, north = -90, west = 180, east = -180;
        for (Marker marker : added) {
            LatLng p = marker.getPosition();
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
        }
        double span = Math.max(Math.max(north - south, east - west), 0.001);
        float zoom = (float) Math.max(3, Math.min(19, Math.floor(Math.log(360 / span) / Math.log(2))));
        cameraPosition = new CameraPosition(new LatLng((south + north) / 2, (west + east) / 2), zoom, 0, 0);
        return added;
    }

    public synchronized List<Marker> getMapScreenMarkers() {
        // Gives every added marker, in view or not, unlike AMap, which gives only those on screen.
        return new ArrayList<>(markers);
    }

    public synchronized void animateCamera(CameraUpdate update) {
        // The camera jumps at once, where AMap animates to the new position over time.
        cameraPosition = update.cameraPosition;
    }

    public synchronized CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }
}
