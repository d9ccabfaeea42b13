/*
 * Fetches student info and returns the whole response object to its own StudentInfoCallback rather
 * than a message string. It keeps a second callback field, set through an overload of setCallback.
 * Its send reports only to that field, so a callback set through the inherited
 * AccountRequestCallback setter is not called by this send. The standalone builder sets the
 * callback, an auth parameter and an optional JSON object that send passes to AppJsonRequest.
 */
package com.taldatix.shixi.account2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentInfoRequest extends AccountRequest {

	private JSONObject params;
	/**
	 * Separate from the inherited callback field, which has the other interface type.
	 */
	private StudentInfoCallback callback2;

	@Override
	public String getPath() {
		return "student-info";
	}

	/**
	 * This overloads rather than overrides the inherited setter, since the parameter type differs;
	 * Java picks between them by the static type of the argument.
	 */
	public void setCallback(StudentInfoCallback callback) {
		this.callback2 = callback;
	}

	public void setParams(JSONObject params) {
		this.params = params;
	}

	public JSONObject getParams() {
		return params;
	}

	@Override
	public void send() {
		AppJsonRequest jsonRequest = new AppJsonRequest(getFullUrl(),
				getParams(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// On success the full reply, including "status", goes to onSuccess.
							// "message" is read only for a non-success status, and a missing
							// status or message gives the fixed server-error text.
							String status = response.getString("status");
							if ("success".equals(status)) {
								if (callback2 != null)
									callback2.onSuccess(response);
							} else {
								String message = response.getString("message");
								if (callback2 != null)
									callback2.onError(message);
							}
						} catch (JSONException e) {
							if (callback2 != null)
								callback2.onError("服务器异常");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback2 != null)
							callback2.onError("网络出错请重试");
					}
				});
		RequestManager.getInstance().addRequest(jsonRequest);
	}

	@Override
	public String getSignSuffix() {
		return "";
	}

	/**
	 * Does not extend AccountRequestBuilder. newRequest is called from the constructor, and build
	 * returns the same instance on each call.
	 */
	public static class StudentInfoBuilder {

		StudentInfoRequest request;

		public StudentInfoBuilder() {
			request = newRequest();
		}

		public StudentInfoRequest newRequest() {
			return new StudentInfoRequest();
		}

		public StudentInfoBuilder withCallback(StudentInfoCallback callback) {
			this.request.setCallback(callback);
			return this;
		}

		public StudentInfoBuilder withAuth(String auth) {
			this.request.putParam("auth", auth);
			return this;
		}

		public StudentInfoBuilder withParams(JSONObject params) {
			this.request.setParams(params);
			return this;
		}

		public BaseRequest build() {
			return request;
		}
	}

	public interface StudentInfoCallback {
		void onSuccess(JSONObject jobj);

		void onError(String message);
	}
}
