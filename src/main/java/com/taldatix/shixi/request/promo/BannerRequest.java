/*
 * Fetches banner data from sx/banner with a signed query and forwards the reply to a Callback.
 * Unlike AuthRequest, status must equal "success" exactly. Failures pass a VolleyError or null
 * rather than a message.
 */
package com.taldatix.shixi.request.promo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerRequest extends ApiRequest {
    public static class Builder {
        /**
         * The field initializer calls create(), so an overriding create() in a subclass builder
         * still picks the request type.
         */
        BannerRequest request = create();
        public Builder setCallback(BannerRequest.Callback callback) {
            request().setCallback(callback);
            return this;
        }

        public BannerRequest create() {
            return new BannerRequest();
        }

        public void setAuth(String auth) {
            // Returns void, so it can't be chained.
            request.putParam("auth", auth);
        }

        public BannerRequest request() {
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
        return "sx/banner";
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
                        // With no callback the reply is ignored.
                        if (callback != null) {
                            try {
                                // Case-sensitive: "SUCCESS" goes to onError(null), and so does a
                                // missing status key.
                                if ("success".equals(response.getString("status"))) {
                                    callback.onSuccess(response);
                                    return;
                                }
                            } catch (JSONException e) {
                                // nothing to do
                            }
                            // null marks a server-side failure, so callers can tell it apart from
                            // a network VolleyError.
                            callback.onError(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // This log runs even when no callback is set.
                        Log.i("tag","error: "+volleyError.toString());
                        if (callback != null) {
                            callback.onError(volleyError);
                        }
                    }
                }
        );
        RequestManager.getInstance().addRequest(request);
    }
}
