/*
 * Account request for pre-phone-bind-wechat that carries only a phone param. The builder's newApi
 * hook returns create, so the inherited AccountRequestBuilder works on a PreBindWechatTask, and
 * sending is left to AccountRequest.
 */
package com.taldatix.shixi.account;

import com.taldatix.shixi.account2.AccountRequest;

public class PreBindWechatTask extends AccountRequest {

    public static class PreBindWechatBuilder extends AccountRequestBuilder {

        public void setPhone(String phone) {
            api.putParam("phone", phone);
        }

        public PreBindWechatTask create() {
            return new PreBindWechatTask();
        }

        @Override
        public AccountRequest newApi() {
            return create();
        }
    }

    @Override
    public String getPath() {
        return "pre-phone-bind-wechat";
    }

}
