/*
 * Holds five prize strings for one record, filled either from JSON or from a Parcel. The JSON path
 * runs through BaseItem's constructor, which calls the overridden updateContentByJson, so the
 * title is read first and then each prize key. writeToParcel and the protected Parcel constructor
 * must write and read the strings in one fixed order, and CREATOR sends unparcelling to that
 * constructor. The entry draws nothing itself: bindView is empty and getLayoutId returns 0.
 */
package com.taldatix.shixi.Item;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.json.JSONObject;

public class AwardItem extends BaseItem implements Parcelable{
	
	private String collegePrize;
	private String nationalPrize;
	private String otherPrize;
	private String provincePrize;
	private String worldPrize;
	
	public String getWorldPrize() {
		return worldPrize;
	}
	
	public void setWorldPrize(String worldPrize) {
		this.worldPrize = worldPrize;
	}
	
	public AwardItem(){}

	public AwardItem(JSONObject jsonData) {
		super(jsonData);
	}

	public String getCollegePrize() {
		return collegePrize;
	}

	public void setCollegePrize(String collegePrize) {
		this.collegePrize = collegePrize;
	}

	public String getNationalPrize() {
		return nationalPrize;
	}

	public void setNationalPrize(String nationalPrize) {
		this.nationalPrize = nationalPrize;
	}

	@Override
	public void bindView(View itemView) {

	}
	
	@Override
	public void updateContentByJson(JSONObject jsonData) {
		super.updateContentByJson(jsonData);
		
		// Missing keys, empty values and the literal text "null" all become "", so a JSON-built
		// award holds no null prizes.
		collegePrize = getStringValueByKeyForJSON(jsonData, "college_prize", "");
		nationalPrize = getStringValueByKeyForJSON(jsonData, "national_prize", "");
		otherPrize = getStringValueByKeyForJSON(jsonData, "other_prize", "");
		provincePrize = getStringValueByKeyForJSON(jsonData, "province_prize", "");
		worldPrize = getStringValueByKeyForJSON(jsonData, "world_prize", "");

		
	}
	
	@Override
	public int getLayoutId() {
		return 0;
	}

	public String getProvincePrize() {
		return provincePrize;
	}

	public void setProvincePrize(String provincePrize) {
		this.provincePrize = provincePrize;
	}

	public String getOtherPrize() {
		return otherPrize;
	}

	public void setOtherPrize(String otherPrize) {
		this.otherPrize = otherPrize;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel format: the Parcel constructor reads the same five strings back
		// in this sequence, so adding a field means changing both places.
		dest.writeString(collegePrize);
		dest.writeString(nationalPrize);
		dest.writeString(otherPrize);
		dest.writeString(provincePrize);
		dest.writeString(worldPrize);
		
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Creator<AwardItem> CREATOR = new Creator<AwardItem>() {
		@Override
		public AwardItem createFromParcel(Parcel source) {
			return readItem(source);
		}

		@Override
		public AwardItem[] newArray(int size) {
			return newItemArray(size);
		}
		
		protected AwardItem readItem(Parcel in) {
			return new AwardItem(in);
		}
		
		protected AwardItem[] newItemArray(int size) {
			return new AwardItem[size]; 
		}
	};
	
	/**
	 * Reads the strings back in exactly the order writeToParcel wrote them.
	 */
	protected AwardItem(Parcel in) {
		collegePrize = in.readString();
		nationalPrize = in.readString();
		otherPrize = in.readString();
		provincePrize = in.readString();
		worldPrize = in.readString(); 
	}
	

}
