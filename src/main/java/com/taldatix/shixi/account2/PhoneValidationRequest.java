/*
 * Phone-validation call that reuses AccountRequest but overrides send so replies go through
 * handleResult, which reports an empty string on success rather than the server message.
 */
package com.taldatix.shixi.account2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONObject;

public class PhoneValidationRequest extends AccountRequest {

	@Override
	public void send() {
		AppJsonRequest jsonRequest = new AppJsonRequest(
				getFullUrl(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handleResult(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Reads the callback through getCallback because the field is private to
						// AccountRequest; a network failure gets its own fixed error text.
						AccountRequestCallback callback = getCallback();
						if (callback != null)
							callback.onError("网络异常,请稍后重试");
					}
				});
		RequestManager.getInstance().addRequest(jsonRequest);
	}

	@Override
	public String getPath() {
		return "phone-validation";
	}

	public static class PhoneValidationBuilder extends AccountRequestBuilder {

		@Override
		public AccountRequest newApi() {
			return new PhoneValidationRequest();
		}

		/**
		 * Unlike the other builders, these setters return void and cannot be chained; phone, usage
		 * and rc are each added as a separate parameter.
		 */
		public void setPhone(String phone) {
			this.api.putParam("phone", phone);
		}

		public void setUsage(String usage) {
			this.api.putParam("usage", usage);
		}

		public void setRc(String rc) {
			this.api.putParam("rc", rc);
		}
	}

}
