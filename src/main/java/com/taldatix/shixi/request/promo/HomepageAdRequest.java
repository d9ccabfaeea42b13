/*
 * Fetches homepage ad data from ad/mobile-homepage with a signed query and reports the result
 * through a Callback. SplashAdRequest reuses all of this with another path. The Builder makes its
 * request in a field initializer through create(), so subclass builders can change the type.
 * Status must equal "success" exactly; server failures report null, and network failures report
 * the VolleyError after logging it.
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

public class HomepageAdRequest extends ApiRequest {
    public static class Builder {
        /**
         * This runs before any subclass builder's own fields, and SplashAdRequest.Builder's
         * create() supplies a SplashAdRequest here.
         */
        HomepageAdRequest request = create();
        public Builder setCallback(HomepageAdRequest.Callback callback) {
            getRequest().setCallback(callback);
            return this;
        }

        public HomepageAdRequest create() {
            return new HomepageAdRequest();
        }

        public HomepageAdRequest getRequest() {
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
        return "ad/mobile-homepage";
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
                        if (callback != null) {
                            try {
                                // Example: {"status":"success"} calls onSuccess with the whole
                                // reply, while {"status":"fail"} or a missing status calls
                                // onError(null).
                                if ("success".equals(response.getString("status"))) {
                                    callback.onSuccess(response);
                                    return;
                                }
                            } catch (JSONException e) {
                                // nothing to do
                            }
                            callback.onError(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Logged before the callback check, so it appears even with no callback.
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
