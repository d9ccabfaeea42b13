/*
 * Sends a JSON request to the feedback path, posting the body field, logging the response and
 * passing it to an optional FeedbackCallback. The builder creates the request eagerly and sets
 * "auth" as a parameter. It assigns the listener straight to the private field, which it can do
 * because it is nested in the same class. send places the request on the shared RequestManager
 * queue.
 */
package com.taldatix.shixi.api.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;
import android.util.Log;

import org.json.JSONObject;

public class FeedbackRequest extends ApiRequest {

    /**
     * Set only through the builder and may stay null, in which case responses are logged and
     * nothing else happens.
     */
    private FeedbackCallback listener;
    private JSONObject body;

    @Override
    public void send() {
        // body is the request body, and the response is logged in full before the
        // callback runs.
        AppJsonRequest jsObjRequest=new AppJsonRequest(getFullUrl(),body,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject o) {
                Log.i("tag", "response: "+o.toString());
                if (listener!=null){
                    listener.onSuccess(o);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        RequestManager.getInstance().addRequest(jsObjRequest);
    }

    @Override
    public String getSignSuffix() {
        return "";
    }

    @Override
    public String getPath() {
        return "app/feedback";
    }

    public static class FeedbackRequestBuilder {

        FeedbackRequest request = new FeedbackRequest();
        public BaseRequest asBase() {
            return request;
        }

        public FeedbackRequestBuilder setAuth(String sign) {
            request.putParam("auth", sign);
            return this;
        }

        public FeedbackRequestBuilder setListener(FeedbackCallback listener) {
            request.listener = listener;
            return this;
        }
    }

    public interface FeedbackCallback {
        /**
         * Receives the parsed JSON object, although it is typed here only as Object.
         */
        void onSuccess(Object o);
    }
}
