/*
 * Builds and sends a bodyless JSON request to a fixed external OAuth2 token path, carrying appid,
 * code, grant type and secret as query parameters. The builder creates its request as soon as the
 * builder is constructed. The caller then sets parameters and a callback on that request and sends
 * it, reaching it through asBase or the public request field. send puts the request on the shared
 * RequestManager queue, and the parsed response or a failure comes back through the optional
 * AccessTokenCallback.
 */
package com.taldatix.shixi.api.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONObject;

public class AccessTokenRequest extends ApiRequest {


    public static class AccessTokenRequestBuilder {

        /**
         * create() runs while the builder is being constructed, so a builder subclass that
         * overrides create, as UserInfoRequestBuilder does, gets its own request type here.
         */
        public AccessTokenRequest request = create();

        public AccessTokenRequestBuilder setListener(AccessTokenCallback listener) {
            request.setListener(listener);
            return this;
        }

        public AccessTokenRequest create() {
            return new AccessTokenRequest();
        }

        public void setAppId(String appId) {
            request.putParam("appid", appId);
        }

        public void setCode(String code) {
            request.putParam("code", code);
        }

        /**
         * Sets grant_type to the authorization-code flow; it belongs with setCode.
         */
        public void setGrantTypeAuthorizationCode() {
            request.putParam("grant_type", "authorization_code");
        }

        public void setSecret(String string) {
            request.putParam("secret", string);
        }

        public BaseRequest asBase() {
            return request;
        }
    }

    public interface AccessTokenCallback {
        void onSuccess(JSONObject s);
        void onError(String s);
    }

    private AccessTokenCallback listener;

    public void setListener(AccessTokenCallback accessTokenCallback) {
        listener = accessTokenCallback;
    }

    @Override
    public String getBaseUrl() {
        return "https://api.weixin.qq.com/";
    }

    @Override
    public String buildQuery() {
        // The query is just the encoded params map, so only values stored through the builder
        // setters appear in it.
        return encodeParams(params);
    }

    @Override
    public String getPath() {
        return "sns/oauth2/access_token";
    }

    @Override
    public void send() {
        AppJsonRequest request = new AppJsonRequest(getFullUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                // The listener is optional; when none is set, the response is dropped.
                if (listener != null) {
                    listener.onSuccess(s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null) {
                    // The VolleyError details are discarded, and callers receive only this fixed
                    // message.
                    listener.onError("网络异常");
                }
            }
        });
        RequestManager.getInstance().addRequest(request);
    }

}
