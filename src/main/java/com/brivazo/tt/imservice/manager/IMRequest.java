package com.brivazo.tt.imservice.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The chat service's calls to the message server: JSON over HTTP through the app's Volley queue
 * (RequestManager), so the server setting of the app applies to them too.
 */
public final class IMRequest {
    public interface Callback {
        void onResponse(JSONObject response);

        void onError();
    }

    private IMRequest() {
    }

    /** url of path on the message server, with the login token and the given key/value pairs. */
    public static String url(String path, String... keyValues) {
        StringBuilder sb = new StringBuilder(IMLoginManager.getInstance().getMsgServer());
        sb.append('/').append(path).append("?token=").append(encode(IMLoginManager.getInstance().getToken()));
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append('&').append(keyValues[i]).append('=').append(encode(keyValues[i + 1]));
        }
        return sb.toString();
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** GET when body is null, else POST of the JSON body; fails at once without a message server. */
    public static void send(String url, JSONObject body, final Callback callback) {
        if (!url.startsWith("http")) {
            // no message server yet (not logged in)
            callback.onError();
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(body == null ? Request.Method.GET : Request.Method.POST,
                url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError();
            }
        });
        request.setShouldCache(false);
        RequestManager.getInstance().addRequest(request);
    }
}
