/*
 * Requests user info for the given ids on the user/user-info path, reusing AuthRequest's signing,
 * sending and status handling.
 */
package com.taldatix.shixi.request.group;

import com.taldatix.shixi.api.base.AuthRequest;

public class UserInfoRequest extends AuthRequest {

    public static class Builder extends AuthRequest.Builder {
        @Override
        public AuthRequest create() {
            // AuthRequest.Builder's constructor calls this, so its request field holds a
            // UserInfoRequest.
            return new UserInfoRequest();
        }

        public Builder setIds(String ids) {
            request.putParam("ids", ids);
            return this;
        }
    }

    @Override
    public String getPath() {
        return "user/user-info";
    }
}
