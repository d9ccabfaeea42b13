/*
 * Authenticated quick-login request sent to user/quick-login. The builder writes phone and rc
 * params onto the task made by create, and everything else, including sending, is inherited from
 * AuthRequest.
 */
package com.taldatix.shixi.account;

import com.taldatix.shixi.api.base.AuthRequest;

public class QuickLoginTask extends AuthRequest {

    public static class QuickLoginBuilder extends Builder {

        public void setPhone(String phone) {
            request.putParam("phone", phone);
        }

        public void setRc(String rc) {
            request.putParam("rc", rc);
        }

        @Override
        public AuthRequest create() {
            return new QuickLoginTask();
        }
    }

    @Override
    public String getPath() {
        return "user/quick-login";
    }

    @Override
    public String getBaseUrl() {
        return "https://api.jobsite.example/";
    }

}
