/*
 * Configures the cached JSON loader for filter constants by supplying its cache file name and a
 * filter-parameter request builder.
 */
package com.taldatix.shixi.tools;

import android.content.Context;

import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.api.request.FilterParamsRequest;

public class FilterConstLoader extends JsonCacheLoader {
    public FilterConstLoader(Context context) {
        super(context);
    }

    @Override
    public String buildCacheName() {
        return "sx_const_filter.json";
    }

    @Override
    public AuthRequest.Builder buildRequest() {
        return new FilterParamsRequest.FilterParamsRequestBuilder();
    }
}
