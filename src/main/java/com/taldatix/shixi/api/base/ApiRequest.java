/*
 * Adds a query string and a signature to BaseRequest URLs, giving base + path + "?" + query +
 * "&sign=" + signature. getPath and send do nothing here, so subclasses supply both.
 */
package com.taldatix.shixi.api.base;

import com.taldatix.shixi.tools.RequestSigner;

public class ApiRequest extends BaseRequest {

    public boolean enabled = false;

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
        return "https://api.internship.example/";
    }

    @Override
    public String getFullUrl() {

        // Java evaluates left to right, so buildQuery adds ver, client and appver before
        // getSignSuffix rebuilds the same query to sign. Re-putting existing keys keeps HashMap
        // order, so the signed text matches this prefix.
        String url = super.getFullUrl() + "?" + buildQuery() + getSignSuffix();
        return url;
    }

    public String getSignSuffix() {
        String sign = RequestSigner.getInstance().signUrl(getUnsignedUrl());
        return "&sign=" + sign;
    }

    // URL with every parameter except the signature; this is what gets signed
    public String getUnsignedUrl() {
        // Dropping a stored sign keeps it out of the signed text.
        if (params.containsKey("sign")) {
            params.remove("sign");
        }
        return super.getFullUrl() + "?" + buildQuery();
    }
}
