/*
 * Authenticated request to the post-list path that adds no parameters; its builder overrides only
 * create to produce this type.
 */
package com.taldatix.shixi.api.request;

import com.taldatix.shixi.api.base.AuthRequest;

public class PostListRequest extends AuthRequest {


    @Override
    public String getPath() {
        return "home/post-list";
    }


    public static class PostListRequestBuilder extends Builder {

        @Override
        public AuthRequest create() {
            return new PostListRequest();
        }
    }
}
