/*
 * Resume submission request for the zpxx path. Its builder extends ResumeRequestBuilder directly,
 * so it offers only position ID, type, resume ID and city setters, plus the inherited auth and
 * listener.
 */
package com.taldatix.shixi.api.request;

import java.net.URLEncoder;

public class ZpxxSubmitResumeRequest extends XyzpSubmitResumeRequest {

    public static class ZpxxSubmitResumeRequestBuilder extends ResumeRequestBuilder {
        @Override
        public ResumeRequest create() {
            return new ZpxxSubmitResumeRequest();
        }

        public void setPositionId(String positionId) {
            request.putParam("position_id", positionId);
        }

        public void setType(String type) {
            request.putParam("type", type);
        }

        public void setResumeId(String resumeId) {

            request.putParam("resume_id", resumeId);
        }

        public void setCity(String city) {
            // The city is URL-encoded before it is stored, turning spaces into "+", while the
            // other values are stored as given.
            request.putParam("city", URLEncoder.encode(city));
        }
    }

    @Override
    public String getPath() {
        return "zpxx/submit-resume";
    }
}
