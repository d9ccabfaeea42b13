package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.core.RouteLine;

/**
 * Stand-in for the route overlays of the Baidu map samples (not served by any registry): keeps the route it shows; draws nothing.
 */
abstract class RouteOverlay<T extends RouteLine> implements BaiduMap.OnMarkerClickListener {
    final BaiduMap map;
    T data;
    boolean onMap;

    RouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(T line) {
        data = line;
    }

    public void addToMap() {
        onMap = data != null;
    }

    public void removeFromMap() {
        onMap = false;
    }

    /** Centres the map on the route's end point. */
    public void zoomToSpan() {
        if (data != null && data.getTerminal() != null) {
            map.animateMapStatus(MapStatusUpdateFactory.newLatLng(data.getTerminal()));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
