package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK (not served by any registry): driving routes (never produced).
 */
public class DrivingRouteResult extends SearchResult {
}
