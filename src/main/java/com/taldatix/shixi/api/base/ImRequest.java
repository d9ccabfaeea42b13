/*
 * Fixes the IM service base URL; getPath returns null and send does nothing, so subclasses
 * override both.
 */
package com.taldatix.shixi.api.base;

public class ImRequest extends BaseRequest {

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public void send() {
        // nothing
    }

    @Override
    public String getBaseUrl() {
        return "https://im.internship.example/api/";
    }
}
