/*
 * Renames a resume through the resume/update call. The builder sets section "resume" in its
 * constructor, and renameById replaces the JSON object with an id, the new name and a "rename"
 * type.
 */
package com.taldatix.shixi.resume;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeRenameRequest extends ResumeUpdateRequest {

	public static class ResumeRenameBuilder extends ResumeUpdateBuilder {

		public ResumeRenameBuilder() {
			super();
			setSection("resume");
		}

		@Override
		public ResumeUpdateRequest newApi() {
			return new ResumeRenameRequest();
		}

		/**
		 * The three keys go into one new object, so an earlier setParams or copyById body is
		 * dropped entirely.
		 */
		public ResumeRenameBuilder renameById(int id, String name) {
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("id", id);
				jobj.put("name", name);
				jobj.put("type", "rename");
				api.setParams(jobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}
}
