/*
 * Adds only the "resume" section to the resume/update call and sets no JSON object of its own.
 */
package com.taldatix.shixi.resume;

public class ResumeFetchRequest extends ResumeUpdateRequest {

	public static class ResumeFetchBuilder extends ResumeUpdateBuilder {

		public ResumeFetchBuilder() {
			super();
			setSection("resume");
		}

		@Override
		public ResumeUpdateRequest newApi() {
			return new ResumeFetchRequest();
		}
	}
}
