/*
 * Implements JsonCacheLoader's two overridable hooks, naming the cache file xyzp_const_filter.json
 * and returning a fresh ConstFilterRequest builder on each call.
 */
package com.taldatix.shixi.tools;

import android.content.Context;

import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.api.request.ConstFilterRequest;

public class XyzpFilterSource extends JsonCacheLoader {

	public XyzpFilterSource(Context context) {
		super(context);
	}

	@Override
	public String buildCacheName() {
		return "xyzp_const_filter.json";
	}

	@Override
	public AuthRequest.Builder buildRequest() {
		return new ConstFilterRequest.ConstFilterRequestBuilder();
	}

}
