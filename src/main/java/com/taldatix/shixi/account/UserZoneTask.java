/*
 * Parameterless authenticated request for user/user-zone. The builder's create hook returns the
 * task that the inherited Builder fills.
 */
package com.taldatix.shixi.account;

import com.taldatix.shixi.api.base.AuthRequest;

public class UserZoneTask extends AuthRequest {

    public static class UserZoneBuilder extends Builder {

        @Override
        public AuthRequest create() {
            return new UserZoneTask();
        }
    }

    @Override
    public String getPath() {
        return "user/user-zone";
    }

    @Override
    public String getBaseUrl() {
        return "https://api.jobsite.example/";
    }
}
