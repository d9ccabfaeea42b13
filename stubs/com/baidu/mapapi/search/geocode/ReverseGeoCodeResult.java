package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK (not served by any registry): a reverse-geocoding result (never produced).
 */
public class ReverseGeoCodeResult extends SearchResult {
}
