/*
 * Submission request for the sx path. Its builder extends XyzpSubmitResumeRequestBuilder and
 * overrides only create, so it keeps every one of that builder's parameter setters.
 */
package com.taldatix.shixi.api.request;

public class SubmitResumeRequest extends XyzpSubmitResumeRequest {


    public static class SubmitResumeRequestBuilder extends XyzpSubmitResumeRequestBuilder {
        @Override
        public ResumeRequest create() {
            return new SubmitResumeRequest();
        }
    }

    @Override
    public String getPath() {
        return "sx/submit-resume";
    }

}
