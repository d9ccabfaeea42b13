/*
 * Sends a multipart entity as a Volley POST request and delivers the response body as a String.
 * Callers fill parts through getEntity or the public entity field before queueing. Volley then
 * asks getBodyContentType for the boundary header and getBody for the bytes, which come entirely
 * from the entity. The response is decoded with the charset named in the response headers and
 * passed to the listener on delivery.
 */
package com.taldatix.shixi.tools.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MultipartRequest extends Request<String> {

	private final Response.Listener<String> listener;
	public MultipartEntity entity = new MultipartEntity();
	public Map<String, String> params = new HashMap<String, String>();

	public MultipartRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Request.Method.POST, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String str;
		try {
			// HttpHeaderParser.parseCharset chooses the charset from the Content-Type header. If
			// that name is unsupported, the platform default charset is used instead of failing
			// the request.
			str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			str = new String(response.data);
		}
		return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		notifyListener(response);
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	protected void notifyListener(String response) {
		// A null listener is allowed; the response is then dropped silently.
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// Values added through addParam are kept here, but getBody below serialises only the
		// entity, so they do not appear in the multipart body this class builds.
		return params;
	}

	@Override
	public String getBodyContentType() {
		// The returned value carries the entity's boundary, which is what lets the server split
		// the parts that getBody produces.
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			entity.writeTo(bos);
		} catch (IOException e) {
			Log.e("", "IOException writing to ByteArrayOutputStream");
		}
		return bos.toByteArray();
	}

	public MultipartEntity getEntity() {
		return entity;
	}

}
