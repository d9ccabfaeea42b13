/*
 * Reset-password call that, unlike its siblings, sends a JSON object built from the MD5 password
 * together with the phone or email and rc parameters. The builder stores that object on the
 * request through a cast, and send passes it to AppJsonRequest. The result is routed through
 * handleResult, so success reports an empty string.
 */
package com.taldatix.shixi.account2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequest extends AccountRequest {

	/**
	 * Stays null until withMd5Password succeeds; until then send passes null, like the other
	 * account calls.
	 */
	private JSONObject params;

	@Override
	public String getPath() {
		return "reset-password";
	}

	public void setParams(JSONObject params) {
		this.params = params;
	}

	public JSONObject getParams() {
		return params;
	}

	@Override
	public void send() {
		AppJsonRequest jsonRequest = new AppJsonRequest(
				getFullUrl(), getParams(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handleResult(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AccountRequestCallback callback = getCallback();
						if (callback != null)
							callback.onError("网络异常");
					}
				});
		RequestManager.getInstance().addRequest(jsonRequest);
	}

	public static class ResetPasswordBuilder extends AccountRequestBuilder {

		@Override
		public AccountRequest newApi() {
			return new ResetPasswordRequest();
		}

		/**
		 * The cast to ResetPasswordRequest holds because newApi here always creates one. If put
		 * throws, params stay unset and the builder is still returned.
		 */
		public ResetPasswordBuilder withMd5Password(String md5Password) {
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("md5_password", md5Password);
				((ResetPasswordRequest) api).setParams(jobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * Email and phone variants both add "rc". Calling both adds the two identifiers, and what
		 * putParam does with the repeated "rc" key is decided in the base class.
		 */
		public ResetPasswordBuilder withEmailRc(String email, String rc) {
			api.putParam("email", email);
			api.putParam("rc", rc);
			return this;
		}

		public ResetPasswordBuilder withPhoneRc(String phone, String rc) {
			api.putParam("phone", phone);
			api.putParam("rc", rc);
			return this;
		}

	}

}
