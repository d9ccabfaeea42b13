/*
 * Authenticated request to the common-constants path. The builder's setType adds a "type"
 * parameter and returns nothing, so it cannot be chained.
 */
package com.taldatix.shixi.api.request;

import com.taldatix.shixi.api.base.AuthRequest;

public class ConstRequest extends AuthRequest {


    public static class ConstRequestBuilder extends Builder {

        @Override
        public AuthRequest create() {
            return new ConstRequest();
        }

        public void setType(String type) {
            request.putParam("type", type);
        }
    }

    @Override
    public String getPath() {
        return "common/const";
    }
}
