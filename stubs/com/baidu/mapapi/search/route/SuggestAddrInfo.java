package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK (not served by any registry): suggested addresses for an ambiguous request (never produced).
 */
public class SuggestAddrInfo {
}
