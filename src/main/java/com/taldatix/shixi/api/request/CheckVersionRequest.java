/*
 * Authenticated request to the version-check path. The builder's create supplies this type, and
 * setAppVersion adds the version as the "appver" parameter and returns the builder for chaining.
 */
package com.taldatix.shixi.api.request;

import com.taldatix.shixi.api.base.AuthRequest;

public class CheckVersionRequest extends AuthRequest {


    public static class CheckVersionRequestBuilder extends Builder {

        @Override
        public AuthRequest create() {
            return new CheckVersionRequest();
        }

        public CheckVersionRequestBuilder setAppVersion(String version) {
            asBase().putParam("appver", version);
            return this;
        }
    }

    @Override
    public String getPath() {
        return "app/check-version";
    }
}
