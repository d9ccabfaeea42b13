package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK (not served by any registry): route results.
 */
public interface OnGetRoutePlanResultListener {
    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);
}
