/*
 * Resume request for the update path that, unlike its parent, sends a JSON body. The builder's
 * setSection adds a "section" parameter, and setId builds a body of the form {"id": id} and stores
 * it on the request. send posts getParams() and passes results to the inherited callback through
 * getListener.
 */
package com.taldatix.shixi.api.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends body as JSON; if setId was never called, that body is null.
 */
public class ResumeUpdateRequest extends ResumeRequest {


    public static class ResumeUpdateRequestBuilder extends ResumeRequestBuilder {
        @Override
        public ResumeRequest create() {
            return new ResumeUpdateRequest();
        }

        public void setSection(String section) {
            request.putParam("section", section);
        }

        public void setId(String id) {
            // A new JSONObject is built on each call, so a second setId replaces the body instead
            // of adding to it.
            JSONObject params = new JSONObject();
            try {
                params.put("id", id);
                ((ResumeUpdateRequest)request).setParams(params);
            } catch (JSONException e) {
                // If put throws, setParams is skipped and the stored body stays as it was.
                e.printStackTrace();
            }
        }
    }

    private JSONObject body;

    @Override
    public String getPath() {
        return "resume/update";
    }


    public void setParams(JSONObject jo) {
        this.body = jo;
    }


    @Override
    public void send() {
        AppJsonRequest request = new AppJsonRequest(getFullUrl(), getParams(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                // The callback is private in ResumeRequest, so it is read through getListener.
                if (getListener() != null) {
                    getListener().onSuccess(s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getListener() != null) {
                    getListener().onError("网络异常");
                }
            }
        });
        RequestManager.getInstance().addRequest(request);
    }

    public JSONObject getParams() {
        return body;
    }


}
