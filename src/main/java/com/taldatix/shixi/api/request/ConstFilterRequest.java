/*
 * Authenticated request to the constant-filter path with no parameters of its own; the inherited
 * Builder gets this type through create.
 */
package com.taldatix.shixi.api.request;

import com.taldatix.shixi.api.base.AuthRequest;

public class ConstFilterRequest extends AuthRequest {


    public static class ConstFilterRequestBuilder extends Builder {

        @Override
        public AuthRequest create() {
            return new ConstFilterRequest();
        }
    }

    @Override
    public String getPath() {
        return "xyzp/const-filter";
    }
}
