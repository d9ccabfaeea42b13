/*
 * Another path on the XyzpViewRequest flow. newRequest delegates to createRequest, and the build
 * override returns the same inherited request field as the base build.
 */
package com.taldatix.shixi.recruit;

import com.taldatix.shixi.api.base.BaseRequest;

public class ZpxxViewRequest extends XyzpViewRequest {

	@Override
	public String getPath() {
		return "zpxx/view";
	}

	public static class ZpxxViewBuilder extends XyzpViewBuilder {

		@Override
		public BaseRequest build() {
			return request;
		}

		public ZpxxViewRequest createRequest() {
			return new ZpxxViewRequest();
		}

		@Override
		public XyzpViewRequest newRequest() {
			return createRequest();
		}

	}

}
