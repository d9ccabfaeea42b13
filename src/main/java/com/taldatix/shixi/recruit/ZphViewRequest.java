/*
 * Loads one zph item with id and auth parameters through a standalone builder. The Volley reply is
 * given unchanged to onSuccess with no status check, so the caller has to read any status field
 * itself. Only Volley errors, such as no network or an HTTP error status, call onError with a
 * fixed text.
 */
package com.taldatix.shixi.recruit;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONObject;

public class ZphViewRequest extends ApiRequest {

	private ZphViewCallback callback;

	@Override
	public String getPath() {
		return "zph/view";
	}

	public void setCallback(ZphViewCallback callback) {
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
	 * build returns the concrete ZphViewRequest rather than BaseRequest, and the same instance on
	 * every call.
	 */
	public static class ZphViewBuilder {

		ZphViewRequest api;

		public ZphViewBuilder() {
			api = new ZphViewRequest();
		}

		public ZphViewRequest build() {
			return api;
		}

		public ZphViewBuilder withCallback(ZphViewCallback callback) {
			api.setCallback(callback);
			return this;
		}

		/**
		 * Like withAuth, this only adds a parameter; nothing here checks for a null or empty id.
		 */
		public ZphViewBuilder withId(String id) {
			api.putParam("id", id);
			return this;
		}

		public ZphViewBuilder withAuth(String auth) {
			api.putParam("auth", auth);
			return this;
		}
	}

	public interface ZphViewCallback {
		void onSuccess(JSONObject jobj);

		void onError(String message);
	}
	
}
