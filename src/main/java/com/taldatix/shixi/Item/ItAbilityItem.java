/*
 * Holds one skill entry (ability level, resume id, skill name, user id), filled from JSON by
 * updateContentByJson and passed between Android components as a Parcelable. It has no row layout
 * of its own: bindView does nothing and getLayoutId returns 0.
 */
package com.taldatix.shixi.Item;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.json.JSONObject;

public class ItAbilityItem extends BaseItem implements Parcelable {
	private int ability;
	private int resumeId;
	private String skill;
	private int userId;

	public ItAbilityItem() {
	}

	/**
	 * Reads in the order writeToParcel writes: int, int, string, int. Changing one order without
	 * the other shifts the values into the wrong fields.
	 */
	protected ItAbilityItem(Parcel in) {
		ability = in.readInt();
		resumeId = in.readInt();
		skill = in.readString();
		userId = in.readInt();
	}

	public String getSkill() {
		return skill;
	}

	public void setAbility(int ability) {
		this.ability = ability;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public int getAbility() {
		return ability;
	}

	public ItAbilityItem(JSONObject jsonObject) {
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
		// Missing keys become 0 or the empty string.
		super.updateContentByJson(jsonObject);
		this.ability = BaseItem.getIntValueByKeyForJSON(jsonObject, "ability",
				0);

		this.resumeId = BaseItem.getIntValueByKeyForJSON(jsonObject,
				"resume_id", 0);
		this.skill = BaseItem
				.getStringValueByKeyForJSON(jsonObject, "skill", "");
		this.userId = BaseItem.getIntValueByKeyForJSON(jsonObject, "user_id", 0);

	}

	public static final Creator<ItAbilityItem> CREATOR = new Creator<ItAbilityItem>() {
		@Override
		public ItAbilityItem createFromParcel(Parcel in) {
			return new ItAbilityItem(in);
		}

		@Override
		public ItAbilityItem[] newArray(int size) {
			return new ItAbilityItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only these four fields are written, so any state set by the superclass from JSON does
		// not survive parcelling.
		dest.writeInt(ability);
		dest.writeInt(resumeId);
		dest.writeString(skill);
		dest.writeInt(userId);
	}
}
