/*
 * ResumeRequest variant for the resume-state path; its builder's create supplies this type, and
 * everything else is inherited.
 */
package com.taldatix.shixi.api.request;

public class ResumeStateRequest extends ResumeRequest {
    public static class ResumeStateRequestBuilder extends ResumeRequestBuilder {
        @Override
        public ResumeRequest create() {
            return new ResumeStateRequest();
        }
    }

    @Override
    public String getPath() {
        return "xz/resume-state";
    }


}
