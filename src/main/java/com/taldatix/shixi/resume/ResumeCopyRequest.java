/*
 * Copies a resume through the shared resume/update call. The builder fixes the section parameter
 * to "resume", and copyById puts an id and a "copy" type into the JSON object that send passes on.
 */
package com.taldatix.shixi.resume;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeCopyRequest extends ResumeUpdateRequest {

	public static class ResumeCopyBuilder extends ResumeUpdateBuilder {

		public ResumeCopyBuilder() {
			super();
			setSection("resume");
		}

		@Override
		public ResumeUpdateRequest newApi() {
			return new ResumeCopyRequest();
		}

		/**
		 * Replaces any JSON object set earlier; if put throws, the previous body is kept and the
		 * builder is still returned.
		 */
		public ResumeCopyBuilder copyById(int id) {
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("id", id);
				jobj.put("type", "copy");
				api.setParams(jobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}
}
