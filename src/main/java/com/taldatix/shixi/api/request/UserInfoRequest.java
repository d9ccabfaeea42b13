/*
 * Reuses the token request's sending and callback but targets the user-info path. Its builder adds
 * "access_token" and "openid" setters and overrides create, so the field the parent builder
 * initialises holds a UserInfoRequest.
 */
package com.taldatix.shixi.api.request;

public class UserInfoRequest extends AccessTokenRequest {

    public static class UserInfoRequestBuilder extends AccessTokenRequestBuilder {
        public UserInfoRequest newRequest() {
            return new UserInfoRequest();
        }

        public void setAccessToken(String accessToken) {
            request.putParam("access_token", accessToken);
        }

        public void setOpenId(String openId) {
            request.putParam("openid", openId);
        }

        @Override
        public AccessTokenRequest create() {
            return newRequest();
        }
    }

    @Override
    public String getPath() {
        return "sns/userinfo";
    }


}
