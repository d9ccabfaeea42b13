/*
 * Unlike the real SDK, nothing is drawn; animateMapStatus just records the target as the centre,
 * and a null update or target leaves the centre unchanged.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (not served by any registry): keeps what is put on the map (overlays, location data, status); draws nothing.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private boolean myLocationEnabled;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener markerClickListener;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private LatLng center;
    private InfoWindow infoWindow;
    private final List<Marker> markers = new ArrayList<Marker>();

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update != null && update.target != null) {
            center = update.target;
        }
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** What a tap on a marker does: hands it to the listener set last. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public LatLng getCenter() {
        return center;
    }
}
