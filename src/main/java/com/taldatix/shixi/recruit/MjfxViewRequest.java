/*
 * Loads one item's details. The builder sets the id and auth parameters and the callback, send
 * enqueues a Volley request, and the reply is unwrapped to its "info" object. Success needs a
 * nested "state" object whose "state" string is "ok" in any letter case; every other outcome goes
 * to onError with a fixed text.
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

public class MjfxViewRequest extends ApiRequest {

	private MjfxViewCallback callback;

	@Override
	public String getPath() {
		return "mjfx/view";
	}

	public void setCallback(MjfxViewCallback callback) {
		this.callback = callback;
	}

	@Override
	public void send() {
		AppJsonRequest jsonRequest = new AppJsonRequest(getFullUrl(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONObject stateObj = response
									.getJSONObject("state");
							// toLowerCase makes "OK" and "Ok" match as well. A missing state
							// object or field throws JSONException and lands in the catch.
							String s = stateObj.getString("state").toLowerCase();
							// Only "info" reaches onSuccess. If it is missing, getJSONObject
							// throws before the callback runs, so the caller gets onError instead.
							if (s.equals("ok")) {
								if (callback != null)
									callback.onSuccess(response
											.getJSONObject("info"));
							} else {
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
						// Network failures use a different text from the no-data cases, so the
						// caller can tell the two apart.
						if (callback != null)
							callback.onError("网络异常,加载详情失败");
					}
				});
		RequestManager.getInstance().addRequest(jsonRequest);
	}

	/**
	 * Standalone builder that always creates MjfxViewRequest directly, so it has no newApi hook
	 * for subclasses.
	 */
	public static class MjfxViewBuilder {

		MjfxViewRequest api;

		public MjfxViewBuilder() {
			api = new MjfxViewRequest();
		}

		public BaseRequest build() {
			return api;
		}

		public MjfxViewBuilder withCallback(MjfxViewCallback callback) {
			api.setCallback(callback);
			return this;
		}

		public MjfxViewBuilder withId(String id) {
			api.putParam("id", id);
			return this;
		}

		public MjfxViewBuilder withAuth(String auth) {
			api.putParam("auth", auth);
			return this;
		}
	}

	public interface MjfxViewCallback {
		void onError(String message);

		void onSuccess(JSONObject jobj);
	}
}
