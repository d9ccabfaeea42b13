/*
 * Same as HomepageAdRequest, but on the ad/mobile-splash path with an optional zone param.
 */
package com.taldatix.shixi.request.promo;

import com.taldatix.shixi.api.base.BaseRequest;

public class SplashAdRequest extends HomepageAdRequest {
    public static class Builder extends HomepageAdRequest.Builder {
        @Override
        public HomepageAdRequest create() {
            // The base Builder's field initializer calls this, so its request field holds a
            // SplashAdRequest.
            return new SplashAdRequest();
        }

        public Builder setZone(String zone) {
            getRequest().putParam("zone", zone);
            return this;
        }

        @Override
        public BaseRequest asBase() {
            // Returns the same object as the inherited asBase.
            return request;
        }
    }

    @Override
    public String getPath() {
        return "ad/mobile-splash";
    }
}
