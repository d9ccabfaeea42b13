/*
 * Submission request for the xjh path. The request extends XyzpSubmitResumeRequest, but its
 * builder extends ResumeRequestBuilder, so it offers only the position and resume ID setters plus
 * the inherited auth and listener.
 */
package com.taldatix.shixi.api.request;

public class XjhSubmitResumeRequest extends XyzpSubmitResumeRequest {
    public static class XjhSubmitResumeRequestBuilder extends ResumeRequestBuilder {
        @Override
        public ResumeRequest create() {
            return new XjhSubmitResumeRequest();
        }

        public void setPositionId(String positionId) {
            request.putParam("position_id", positionId);
        }

        public void setResumeId(String resumeId) {
            request.putParam("resume_id", resumeId);
        }
    }

    @Override
    public String getPath() {
        return "xjh/submit-resume";
    }

}
