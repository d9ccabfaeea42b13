/*
 * Resume submission request for the xyzp path. Its builder stores the resume, info and position
 * IDs as given, and URL-encodes the position name and origin before storing them.
 */
package com.taldatix.shixi.api.request;

import java.net.URLEncoder;

public class XyzpSubmitResumeRequest extends ResumeRequest {
    public static class XyzpSubmitResumeRequestBuilder extends ResumeRequestBuilder {
        @Override
        public ResumeRequest create() {
            return new XyzpSubmitResumeRequest();
        }

        public void setResumeId(String resumeId) {
            request.putParam("resume_id", resumeId);
        }

        public void setPositionName(String name) {
            // The one-argument URLEncoder.encode uses the platform default charset; for example,
            // "Java Dev" is stored as "Java+Dev".
            request.putParam("position_name", URLEncoder.encode(name));
        }

        public void setInfoId(String infoId) {
            request.putParam("info_id", infoId);
        }

        public void setPositionId(String positionId) {
            request.putParam("position_id", positionId);
        }

        public void setOrigin(String origin) {
            request.putParam("origin", URLEncoder.encode(origin));
        }
    }

    @Override
    public String getPath() {
        return "xyzp/submit-resume";
    }

}
