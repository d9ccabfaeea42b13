/*
 * Internship view on the XyzpViewRequest flow with its own path. withId is redirected to withSxId,
 * which adds the same "id" parameter but returns the narrower builder type.
 */
package com.taldatix.shixi.recruit;

public class SxViewRequest extends XyzpViewRequest {

	@Override
	public String getPath() {
		return "sx/view";
	}

	public static class SxViewBuilder extends XyzpViewBuilder {
		@Override
		public XyzpViewBuilder withId(String id) {
			return this.withSxId(id);
		}

		public SxViewBuilder withSxId(String id) {
			this.request.putParam("id", id);
			return this;
		}

		@Override
		public XyzpViewRequest newRequest() {
			return newSxRequest();
		}

		public SxViewRequest newSxRequest() {
			return new SxViewRequest();
		}

	}

}
