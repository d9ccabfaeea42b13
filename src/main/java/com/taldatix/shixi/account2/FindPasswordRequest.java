/*
 * Sends the find-password call with an email or phone parameter. FindPasswordBuilder overrides
 * newApi so the inherited builder constructor creates this subclass, and the reply goes through
 * AccountRequest.handleResponse.
 */
package com.taldatix.shixi.account2;

public class FindPasswordRequest extends AccountRequest {

	@Override
	public String getPath() {
		return "find-password";
	}

	public static class FindPasswordBuilder extends AccountRequestBuilder {
		
		@Override
		public AccountRequest newApi() {
			return new FindPasswordRequest();
		}
		
		public FindPasswordBuilder byEmail(String email){
			api.putParam("email", email);
			return this;
		}
		
		public FindPasswordBuilder byPhone(String phone){
			api.putParam("phone", phone);
			return this;
		}
	}

}
