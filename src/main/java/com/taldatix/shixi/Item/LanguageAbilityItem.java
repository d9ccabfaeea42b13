package com.taldatix.shixi.Item;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.json.JSONObject;

/**
 * Holds one language entry: language name, detail text, verbal and writing levels, and resume and
 * user ids. It is filled from JSON or through setters, and passed between components as a
 * Parcelable. There is no row layout: bindView is empty and getLayoutId returns 0.
 */
public class LanguageAbilityItem extends BaseItem implements Parcelable {
	private String detail;
	private String language;
	private int resumeId;
	private int userId;
	private int verbal;
	private int writing;

	/**
	 * Used to build an entry field by field through the setters.
	 */
	public LanguageAbilityItem() {
	}

	/**
	 * Reads in the order writeToParcel writes: two strings, then four ints. Both methods must
	 * change together or values land in the wrong fields.
	 */
	protected LanguageAbilityItem(Parcel in) {
		detail = in.readString();
		language = in.readString();
		resumeId = in.readInt();
		userId = in.readInt();
		verbal = in.readInt();
		writing = in.readInt();
	}

	public String getDetail() {
		return detail;
	}

	public void setVerbal(int verbal) {
		this.verbal = verbal;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	public void setWriting(int writing) {
		this.writing = writing;
	}

	public int getResumeId() {
		return resumeId;
	}

	public int getVerbal() {
		return verbal;
	}

	public int getWriting() {
		return writing;
	}

	public LanguageAbilityItem(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	public void bindView(View convertView) {

	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void updateContentByJson(JSONObject jsonObject) {
		// Missing keys become 0 for the levels and ids and "" for the texts.
		super.updateContentByJson(jsonObject);

		this.verbal = BaseItem.getIntValueByKeyForJSON(jsonObject, "verbal", 0);
		this.userId = BaseItem.getIntValueByKeyForJSON(jsonObject, "user_id", 0);
		this.resumeId = BaseItem.getIntValueByKeyForJSON(jsonObject,
				"resume_id", 0);
		this.writing = BaseItem.getIntValueByKeyForJSON(jsonObject, "writing",
				0);
		this.language = BaseItem.getStringValueByKeyForJSON(jsonObject,
				"language", "");
		this.detail = BaseItem.getStringValueByKeyForJSON(jsonObject, "detail",
				"");
	}

	public static final Creator<LanguageAbilityItem> CREATOR = new Creator<LanguageAbilityItem>() {
		@Override
		public LanguageAbilityItem createFromParcel(Parcel in) {
			return new LanguageAbilityItem(in);
		}

		@Override
		public LanguageAbilityItem[] newArray(int size) {
			return new LanguageAbilityItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only these six fields are written, so superclass state filled from JSON is lost when
		// parcelling.
		dest.writeString(detail);
		dest.writeString(language);
		dest.writeInt(resumeId);
		dest.writeInt(userId);
		dest.writeInt(verbal);
		dest.writeInt(writing);
	}
}
