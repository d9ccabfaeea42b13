/*
 * Authenticated request for user/verify-union-id carrying one union_id param. setUnionId returns
 * the builder so calls can chain, and create supplies the task that the inherited Builder hands
 * out.
 */
package com.taldatix.shixi.account;

import com.taldatix.shixi.api.base.AuthRequest;

public class VerifyUnionIdTask extends AuthRequest {

    public static class VerifyUnionIdBuilder extends Builder {

        public VerifyUnionIdBuilder setUnionId(String unionId) {
            request.putParam("union_id", unionId);
            return this;
        }

        @Override
        public AuthRequest create() {
            return new VerifyUnionIdTask();
        }
    }

    @Override
    public String getPath() {
        return "user/verify-union-id";
    }

    @Override
    public String getBaseUrl() {
        return "https://api.jobsite.example/";
    }
}
