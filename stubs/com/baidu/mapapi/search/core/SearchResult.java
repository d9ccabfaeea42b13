package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK (not served by any registry): the outcome of a search.
 */
public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
