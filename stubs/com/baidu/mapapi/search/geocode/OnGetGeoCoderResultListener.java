package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu map SDK (not served by any registry): geocoding results.
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
