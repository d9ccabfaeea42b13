/*
 * Loads one item's view with id and auth parameters and hands the raw reply to the callback.
 * Unlike the parsing view requests, onResponse does no status check, so any JSON reply Volley
 * delivers reaches onSuccess and the caller must read the status itself. Only Volley errors reach
 * onError.
 */
package com.taldatix.shixi.recruit;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONObject;

public class XjhViewRequest extends ApiRequest {

	private XjhViewCallback callback;

	@Override
	public String getPath() {
		return "xjh/view";
	}

	public void setCallback(XjhViewCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void send(){
		AppJsonRequest jsonRequest = new AppJsonRequest(getFullUrl(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(callback!=null)
					callback.onSuccess(response);				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(callback!=null)
					callback.onError("网络异常");				
			}
		});
		RequestManager.getInstance().addRequest(jsonRequest);
	}

	/**
	 * Standalone builder; build returns the concrete XjhViewRequest, so callers can use its type
	 * without a cast.
	 */
	public static class XjhViewBuilder {

		XjhViewRequest api;

		public XjhViewBuilder() {
			api = new XjhViewRequest();
		}

		public XjhViewRequest build() {
			return api;
		}

		public XjhViewBuilder withCallback(XjhViewCallback callback) {
			api.setCallback(callback);
			return this;
		}

		public XjhViewBuilder withId(String id) {
			api.putParam("id", id);
			return this;
		}

		public XjhViewBuilder withAuth(String auth) {
			api.putParam("auth", auth);
			return this;
		}
	}

	public interface XjhViewCallback {
		void onSuccess(JSONObject jobj);

		void onError(String message);
	}
}
