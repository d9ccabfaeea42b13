/*
 * Company-info view that reuses the send and parsing of XyzpViewRequest under a different path.
 * Its builder overrides newRequest so the inherited constructor creates this type.
 */
package com.taldatix.shixi.recruit;

public class CompanyInfoRequest extends XyzpViewRequest {

	@Override
	public String getPath() {
		return "sx/company-info";
	}

	public static class CompanyInfoBuilder extends XyzpViewBuilder {

		@Override
		public XyzpViewRequest newRequest() {
			return newCompanyInfoRequest();
		}

		public CompanyInfoRequest newCompanyInfoRequest() {
			return new CompanyInfoRequest();
		}
		
	}

}
