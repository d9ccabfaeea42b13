/*
 * ResumeRequest variant for the resume-view path; its builder overrides only create and inherits
 * the auth and listener setters.
 */
package com.taldatix.shixi.api.request;

public class ResumeViewRequest extends ResumeRequest {
    public static class ResumeViewRequestBuilder extends ResumeRequestBuilder {
        @Override
        public ResumeRequest create() {
            return new ResumeViewRequest();
        }
    }

    @Override
    public String getPath() {
        return "resume/view";
    }


}
