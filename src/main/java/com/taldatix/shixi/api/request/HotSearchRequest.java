/*
 * Authenticated request to the hot-search path. The builder's setSource stores the "source"
 * parameter on the request that create produced and returns the builder for chaining.
 */
package com.taldatix.shixi.api.request;

import com.taldatix.shixi.api.base.AuthRequest;

public class HotSearchRequest extends AuthRequest {


    public static class HotSearchRequestBuilder extends Builder {

        @Override
        public AuthRequest create() {
            return new HotSearchRequest();
        }

        public HotSearchRequestBuilder setSource(String source) {
            asBase().putParam("source", source);
            return this;
        }
    }

    @Override
    public String getPath() {
        return "common/hot-search";
    }
}
