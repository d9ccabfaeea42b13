/*
 * Pre-quick-login call that carries only a phone parameter. It inherits send and handleResponse
 * from AccountRequest, and its builder overrides newApi so the constructor creates this type.
 */
package com.taldatix.shixi.account2;

public class PreQuickLoginRequest extends AccountRequest {

	@Override
	public String getPath() {
		return "pre-quick-login";
	}

	public static class PreQuickLoginBuilder extends AccountRequestBuilder{
		
		@Override
		public AccountRequest newApi() {
			return new PreQuickLoginRequest();
		}
		
		public void setPhone(String phone) {
			this.api.putParam("phone", phone);
		}

	}
}
