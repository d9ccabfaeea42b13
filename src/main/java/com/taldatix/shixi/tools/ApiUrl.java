/*
 * Builds request URLs as a base path plus a key-value parameter map. getUrl appends the parameters
 * as a query string when there are any. buildSignedUrl first adds fixed version and client
 * parameters, then a token derived from the query. ResumeUpdateBuilder returns an instance aimed
 * at a separate resume-update endpoint that carries auth and section parameters.
 */
package com.taldatix.shixi.tools;

import java.util.HashMap;
import java.util.Map;

public class ApiUrl {
    private static String clientBaseUrl = "http://mobile.internapp.example/client3/";
    private static String rootUrl = "http://mobile.internapp.example/";
    private boolean signed = false;
    private Map<String, String> params = new HashMap<>();
    private String url = "";

    public ApiUrl() {
        url = clientBaseUrl;
    }

    public ApiUrl(String path) {
        url = clientBaseUrl + path;
    }

    public String getUrl() {
        // callers add params and send getUrl(), so the query goes with it
        return params.isEmpty() ? url : url + "?" + CommonUtils.buildQuery(params);
    }

    public static ApiUrl resumeUpdate(String auth, String section) {
        return new ResumeUpdateBuilder(auth, section).build();
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    /**
     * Adds ver and client to the shared map, so a later getUrl also carries them. The token is the
     * first ten hex characters of an MD5 over a fixed prefix plus the query, lowercased, and is
     * appended after the query.
     */
    public String buildSignedUrl() {
        addParam("ver", "3.1");
        addParam("client", "android");
        String query = CommonUtils.buildQuery(params);
        String token = CommonUtils.md5("YOUR_TOKEN_SALT" + query).substring(0, 10).toLowerCase();
        return url + "?" + query + "&token=" + token;
    }

    public void setUrlPath(String baseUrl, String path) {
        this.url = baseUrl + path;
    }

    public void addParam(String key, String value) {
        this.params.put(key, value);
    }

    public static class ResumeUpdateBuilder {
        private String auth;
        private String section;

        public ResumeUpdateBuilder(String auth, String section) {
            this.auth = auth;
            this.section = section;
        }

        public ApiUrl build() {
            ApiUrl url = new ApiUrl();
            url.setUrlPath("http://api.internapp.example/resume/", "update");
            url.addParam("auth", auth);
            url.addParam("section", section);
            return url;
        }
    }
}
