/*
 * Authenticated request for home/save-list that reports only through the callback from
 * getCallback. A status of exactly success passes the whole JSON to onSuccess, and every other
 * outcome reaches onError with a fixed text. The builder can add all=1 through selectAll.
 */
package com.taldatix.shixi.query;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSaveList extends AuthRequest{

    public static class HomeSaveListBuilder extends Builder {
        public void selectAll() {
            request.putParam("all", "1");
        }

        @Override
        public AuthRequest create() {
            return newHomeSaveList();
        }

        public HomeSaveList newHomeSaveList() {
            return new HomeSaveList();
        }
    }

    @Override
    public String getPath() {
        return "home/save-list";
    }

    @Override
    public void send() {
        AppJsonRequest request = new AppJsonRequest(getFullUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // With no callback, the response is ignored entirely.
                if (getCallback() != null) {

                    try {
                        if ("success".equals(response.getString("status"))) {
                            getCallback().onSuccess(response);
                            // This return stops the fall-through; without it, every successful
                            // reply would also trigger onError.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached for a non-success status or a JSON parse error. The server message
                    // is not read, so the user sees only this generic text.
                    getCallback().onError("获取失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getCallback() != null) {
                    getCallback().onError("网络异常");
                }
            }
        });
        RequestManager.getInstance().addRequest(request);
    }
}
