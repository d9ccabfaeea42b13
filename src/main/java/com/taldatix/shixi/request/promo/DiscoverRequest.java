/*
 * Fetches discover data from sx/discover with a signed query and hands the whole JSON reply to a
 * Callback. The Builder creates its request through create() in the constructor and has no
 * setAuth.
 */
package com.taldatix.shixi.request.promo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverRequest extends ApiRequest {
    public static class Builder {
        DiscoverRequest request ;
        public Builder() {
            // create() runs in the constructor, so an overriding create() decides the request
            // type.
            request = create();
        }
        public Builder setCallback(DiscoverRequest.Callback callback) {
            request().setCallback(callback);
            return this;
        }

        public DiscoverRequest create() {
            return new DiscoverRequest();
        }

        public DiscoverRequest request() {
            return request;
        }

        public BaseRequest asBase() {
            return request;
        }
    }

    public interface Callback {
        public void onSuccess(JSONObject data);
        public void onError(VolleyError error);
    }

    private Callback callback;

    @Override
    public String getPath() {
        return "sx/discover";
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void send() {

        AppJsonRequest request = new AppJsonRequest(
                getFullUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Without a callback the reply is dropped.
                        if (callback != null) {
                            try {
                                // Exact, case-sensitive match; any other status, or a missing key,
                                // ends in onError(null).
                                if ("success".equals(response.getString("status"))) {
                                    callback.onSuccess(response);
                                    return;
                                }
                            } catch (JSONException e) {
                                // nothing to do
                            }
                            // A null error tells a server refusal apart from a network failure.
                            callback.onError(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            // Network failures pass the VolleyError on unchanged and are not
                            // logged.
                            callback.onError(volleyError);
                        }
                    }
                }
        );
        RequestManager.getInstance().addRequest(request);
    }
}
