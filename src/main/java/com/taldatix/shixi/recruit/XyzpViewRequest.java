/*
 * Base view request for the recruit items. The builder's constructor calls newRequest, which
 * subclass builders override to create their own request type with a different path; withId,
 * withAuth and withCallback then configure that one instance. send enqueues a Volley request and
 * passes only the "data" object on a "success" status. Other statuses, parse errors and network
 * errors all go to onError.
 */
package com.taldatix.shixi.recruit;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class XyzpViewRequest extends ApiRequest {

	/**
	 * While this is null, results are dropped; each branch checks it before calling.
	 */
	private XyzpViewCallback callback;

	@Override
	public String getPath() {
		return "xyzp/view";
	}

	public void setCallback(XyzpViewCallback callback) {
		this.callback = callback;
	}

	@Override
	public void send() {
		AppJsonRequest jsonRequest = new AppJsonRequest(getFullUrl(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							String status = response.getString("status");
							if ("success".equals(status)) {
								// Only the "data" object reaches onSuccess. If "status" or "data"
								// is missing, the exception is printed and onError runs.
								JSONObject data = response
										.getJSONObject("data");
								if (callback != null)
									callback.onSuccess(data);
							} else {
								// A non-success status and a parse failure give the same text, so
								// the caller cannot tell them apart.
								if (callback != null)
									callback.onError("没有数据");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (callback != null)
								callback.onError("没有数据");
						}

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

	/**
	 * Subclass builders reuse every setter and change only newRequest and, in some cases, withId
	 * or build.
	 */
	public static class XyzpViewBuilder {

		/**
		 * Package-private; SxViewBuilder and ZpxxViewBuilder in the same package read or write it
		 * directly.
		 */
		XyzpViewRequest request;

		/**
		 * newRequest is virtual here, so a subclass override runs before the subclass constructor
		 * body. The overrides shown only create a new object and read no builder fields, so
		 * running them this early still gives the right type.
		 */
		public XyzpViewBuilder() {
			this.request = newRequest();
		}

		public XyzpViewBuilder withCallback(XyzpViewCallback callback) {
			this.request.setCallback(callback);
			return this;
		}

		public BaseRequest build() {
			return this.request;
		}

		public XyzpViewBuilder withId(String id) {
			this.request.putParam("id", id);
			return this;
		}

		public XyzpViewBuilder withAuth(String auth) {
			this.request.putParam("auth", auth);
			return this;
		}

		public XyzpViewRequest newRequest() {
			return new XyzpViewRequest();
		}

	}

	public interface XyzpViewCallback {
		void onSuccess(JSONObject jobj);

		void onError(String message);
	}
}
