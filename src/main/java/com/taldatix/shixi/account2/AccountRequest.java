/*
 * Base class for account calls against one fixed user endpoint. Subclasses supply the path, and
 * their builders create the concrete request in the constructor and add parameters to it. send()
 * enqueues a Volley JSON request through the shared RequestManager, and handleResponse (or
 * handleResult, in subclasses that override send) turns the reply into onSuccess or onError on the
 * stored AccountRequestCallback. Every path checks the callback for null, so a request without a
 * callback still runs but reports nothing.
 */
package com.taldatix.shixi.account2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequest extends ApiRequest {

	/**
	 * Shared by send() and both handlers; while it is null, results are dropped.
	 */
	private AccountRequestCallback callback;

	@Override
	public String getBaseUrl() {
        return "https://api.jobboard.example/user/";
	}

	@Override
	public String getPath() {
		// Subclasses override this with their own path; the base class supplies none.
		return null;
	}

	public void setCallback(AccountRequestCallback callback) {
		this.callback = callback;
	}

	public AccountRequestCallback getCallback() {
		return callback;
	}

	/**
	 * On success the callback gets an empty string. "message" is read only on failure; if it or
	 * "status" is missing, the callback gets the fixed server-error text.
	 */
	public void handleResult(JSONObject jobj) {
		try {
			String status = jobj.getString("status");
			AccountRequestCallback callback = getCallback();
			if ("success".equals(status)) {
				if (callback != null)
					callback.onSuccess("");
			} else {
				String message = jobj.getString("message");
				if (callback != null)
					callback.onError(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AccountRequestCallback callback = getCallback();
			if (callback != null)
				callback.onError("服务器异常");
		}
	}

	/**
	 * Unlike handleResult, this reads both "status" and "message" before branching. A success
	 * reply without "message" therefore ends in onError with the server-error text, and on success
	 * the server's message is passed on.
	 */
	public void handleResponse(JSONObject jSon) {
		try {
			String status = jSon.getString("status");
			String message = jSon.getString("message");
			if ("success".equals(status)) {
				if (callback != null)
					callback.onSuccess(message);
			} else {
				if (callback != null)
					callback.onError(message);
			}
		} catch (JSONException e) {
			if (callback != null)
				callback.onError("服务器异常");
		}

	}

	@Override
	public void send() {
		AppJsonRequest jsonRequest;
		// The second argument is null here, while ResetPasswordRequest passes its JSON object in
		// that place.
		jsonRequest = new AppJsonRequest(getFullUrl(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handleResponse(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure, whether a network error or an HTTP error status,
						// gives the same fixed network-error text; the VolleyError itself is not
						// inspected.
						if (callback != null)
							callback.onError("网络异常");
					}
				});
		RequestManager.getInstance().addRequest(jsonRequest);
	}

	public interface AccountRequestCallback {
		void onError(String message);

		void onSuccess(String message);
	}

	/**
	 * The constructor calls newApi(), so a subclass builder that overrides newApi has its own
	 * request type in api before any setter runs.
	 */
	public static class AccountRequestBuilder {
		protected AccountRequest api;

		public AccountRequestBuilder() {
			api = newApi();
		}

		public AccountRequest newApi() {
			return new AccountRequest();
		}

		public AccountRequestBuilder withCallback(AccountRequestCallback callback) {
			this.api.setCallback(callback);
			return this;
		}

		/**
		 * Returns the same instance on every call, so later setters still change the request that
		 * was returned.
		 */
		public BaseRequest getApi() {
			return this.api;
		}
	}
}
