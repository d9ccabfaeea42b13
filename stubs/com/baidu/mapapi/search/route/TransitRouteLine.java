package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

/**
 * Stand-in for the Baidu map SDK (not served by any registry): a transit route (start and end only).
 */
public class TransitRouteLine extends RouteLine {
    public TransitRouteLine(LatLng starting, LatLng terminal) {
        super(starting, terminal);
    }
}
