/*
 * Volley JSON-object request that tolerates text printed ahead of the JSON body and sends a
 * User-Agent built from the app version and the platform agent. A decode or JSON failure is
 * returned as a ParseError instead of a success.
 */
package com.taldatix.shixi.tools;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppJsonRequest extends JsonObjectRequest {
    public AppJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // skip anything the server prints before the JSON body
            int braceIndex = jsonString.indexOf("{");
            // Only a positive index trims. An index of 0 means the body already starts with a
            // brace, and -1 leaves the text as is, so the JSONObject constructor throws and a
            // ParseError results. For "ok{...}" the index is 2, so parsing starts at the brace.
            if (braceIndex > 0) {
                jsonString = jsonString.substring(braceIndex);
            }
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // A new map replaces a missing or empty parent map, since the map from
        // Collections.emptyMap rejects put; a non-empty parent map is written to directly.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        String appVersion = RequestManager.getInstance().getAppVersionName();
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = "1.0.0";
        }

        String systemAgent = System.getProperty("http.agent", "Dalvik (Linux; U; Android)");
        // Keeps the agent from its first "(": the default "Dalvik (Linux; U; Android)" with
        // version 1.0.0 gives "InternApp/1.0.0 (Linux; U; Android)".
        String userAgent = "InternApp/" + appVersion + " " + systemAgent.substring(systemAgent.indexOf("("));

        headers.put("User-Agent", userAgent);

        return headers;
    }


}
