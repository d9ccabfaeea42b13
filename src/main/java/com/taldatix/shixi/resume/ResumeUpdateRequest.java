/*
 * Posts a JSON object to the resume/update path and reports the full reply on success. Builders
 * create the request in their constructor through newApi, add auth and section parameters and set
 * the body; the subclasses shown change only newApi and the body. A status of "success" in any
 * letter case passes the whole reply, and a non-empty "message" is passed as an error. Every other
 * outcome gives the fixed server-error text.
 */
package com.taldatix.shixi.resume;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeUpdateRequest extends ApiRequest {

	/**
	 * Stays null unless setParams is called; send then passes null.
	 */
	private JSONObject body;
	private ResumeUpdateCallback callback;

	@Override
	public String getPath() {
		return "resume/update";
	}

	public void setCallback(ResumeUpdateCallback callback) {
		this.callback = callback;
	}

	public void setParams(JSONObject params) {
		this.body = params;
	}

	@Override
	public String getSignSuffix() {
		return "";
	}

	@Override
	public void send() {
		AppJsonRequest jsonRequest = new AppJsonRequest(getFullUrl(),
				body, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("tag", "response: " + response.toString());
						try {
							// The status is lower-cased first, so "SUCCESS" also counts as
							// success; a missing status throws and falls through to the generic
							// error.
							String status = response.getString("status")
									.toLowerCase();
							if ("success".equals(status)) {
								if (callback != null)
									callback.onSuccess(response);
								return;
							} else {
								String message = response.getString("message");
								// An empty message falls through to the generic error after the
								// try, so the caller never gets a blank error string.
								if (!TextUtils.isEmpty(message)) {
									if (callback != null)
										callback.onError(message);
									return;
								}
							}

						} catch (JSONException e1) {
						}
						// Missing status, parse failure or empty message
						if (callback != null)
							callback.onError("服务器异常");
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null)
							callback.onError("网络异常");
					}
				});
		RequestManager.getInstance().addRequest(jsonRequest);
	}

	public interface ResumeUpdateCallback {
		void onSuccess(JSONObject jobj);

		void onError(String message);
	}

	public static class ResumeUpdateBuilder {
		/**
		 * Public, so callers and the subclass builders can call setParams on the request directly.
		 */
		public ResumeUpdateRequest api;

		public ResumeUpdateBuilder() {
			api = newApi();
		}

		public ResumeUpdateRequest newApi() {
			return new ResumeUpdateRequest();
		}

		public void setCallback(ResumeUpdateCallback callback) {
			api.setCallback(callback);
		}

		public void setAuth(String auth) {
			api.putParam("auth", auth);
		}

		/**
		 * The copy, fetch and rename builders call this from their constructors with "resume".
		 */
		public void setSection(String sectoin) {
			api.putParam("section", sectoin);
		}

		public void setParams(JSONObject jobj) {
			api.setParams(jobj);
		}

		/**
		 * Returns the one request this builder created, typed as BaseRequest; calling setters
		 * after build still changes it.
		 */
		public BaseRequest build() {
			return api;
		}
	}
}
