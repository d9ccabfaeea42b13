/*
 * Base of all requests: it keeps query parameters in a map, turns them into a key=value query with
 * fixed client fields added, and joins the base URL and path. Subclasses provide the base URL, the
 * path and send().
 */
package com.taldatix.shixi.api.base;

import android.text.TextUtils;

import com.taldatix.shixi.tools.RequestManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseRequest {
    protected Map<String, String> params = new HashMap<>();

    public static String encodeParams(Map<String, String> params) {
        String url = "";
        if (params != null) {
            Iterator<String> it = params.keySet().iterator();
            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                String key = it.next();
                // HashMap order sets the parameter order; for example {a=1, b=2} may give
                // "&a=1&b=2", and substring(1) then drops the leading "&".
                sb.append("&" + key + "=" + params.get(key));
            }
            url = sb.toString().substring(1);
        }
        return url;
    }

    public abstract String getPath();

    public void putParam(String key, String value) {
        // The map is recreated on demand, so putParam still works after params has been set to
        // null.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
    }

    public abstract void send();

    public abstract String getBaseUrl();

    public String buildQuery() {
        // Runs on every call and overwrites any caller value for ver, client and appver. appver
        // falls back to "1.0.0" when the version name is empty.
        putParam("ver", "3.3");
        putParam("client", "android");
        String version = RequestManager.getInstance().getAppVersionName();
        version = TextUtils.isEmpty(version) ? "1.0.0" : version;
        putParam("appver", version);
        return encodeParams(params);
    }

    public String getFullUrl() {
        // No query is added here; subclasses append one.
        return getBaseUrl() + getPath();
    }
}
