/*
 * Authenticated request to the filter-params path with no extra parameters; the inherited Builder
 * gets this type through its create override.
 */
package com.taldatix.shixi.api.request;

import com.taldatix.shixi.api.base.AuthRequest;

public class FilterParamsRequest extends AuthRequest {


    public static class FilterParamsRequestBuilder extends Builder {

        @Override
        public AuthRequest create() {
            return new FilterParamsRequest();
        }
    }

    @Override
    public String getPath() {
        return "sx/filter-params";
    }
}
