/*
 * Base for the resume requests. It holds an optional ResumeCallback and sends a bodyless JSON
 * request to getFullUrl through the shared RequestManager, then forwards either the parsed
 * response or a fixed error message. Subclasses change the path, and their builder subclasses
 * override create to choose the concrete request type.
 */
package com.taldatix.shixi.api.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONObject;

public class ResumeRequest extends ApiRequest {

    public static class ResumeRequestBuilder {

        /**
         * Set by calling the overridable create during construction, so each builder subclass gets
         * its own request subclass here.
         */
        ResumeRequest request = create();
        public ResumeRequestBuilder setListener(ResumeCallback listener) {
            request.setListener(listener);
            return this;
        }

        public ResumeRequest create() {
            return new ResumeRequest();
        }

        /**
         * Adds the "auth" parameter and returns void, so it cannot be chained.
         */
        public void setAuth(String auth) {
            request.putParam("auth", auth);
        }

        public BaseRequest asBase() {
            return request;
        }
    }

    public interface ResumeCallback {
        void onSuccess(JSONObject r);
        void onError(String s);
    }

    private ResumeCallback listener;

    public void setListener(ResumeCallback resumeCallback) {
        this.listener = resumeCallback;
    }

    @Override
    public void send() {
        AppJsonRequest request= new AppJsonRequest(getFullUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                if (listener != null) {
                    listener.onSuccess(s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null) {
                    listener.onError("网络异常");
                }
            }
        });
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Lets subclasses that override send reach the private callback.
     */
    public ResumeCallback getListener() {
        return listener;
    }
}
