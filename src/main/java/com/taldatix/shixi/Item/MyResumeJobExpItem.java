/*
 * Carries one work-experience entry of a resume: company name and scale, position, work type,
 * detail, start and end time, and the record, resume and user ids. updateContentByJson reads these
 * from snake_case keys after BaseItem handles its part, and the setters let callers fill an entry
 * by hand. writeToParcel and the protected Parcel constructor ship the ten fields in a fixed
 * order. No layout or view binding is supplied.
 */
package com.taldatix.shixi.Item;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.json.JSONObject;

public class MyResumeJobExpItem extends BaseItem implements Parcelable {
    private String companyName;
    private int companyScale;
    private String detail;
    private String endTime;
    private int id;
    private String positionName;
    private int resumeId;
    private String startTime;
    private int userId;
    private int workType;

    /**
     * Creator for Parcel round trips; its overrides forward to fromParcel and createArray.
     */
    public static final Creator<MyResumeJobExpItem> CREATOR = new Creator<MyResumeJobExpItem>() {
        @Override
        public MyResumeJobExpItem createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public MyResumeJobExpItem[] newArray(int size) {
            return createArray(size);
        }

        public MyResumeJobExpItem fromParcel(Parcel in) {
            return new MyResumeJobExpItem(in);
        }

        public MyResumeJobExpItem[] createArray(int size) {
            return new MyResumeJobExpItem[size];
        }


    };

    /**
     * Explicitly starts id at 0, which an int field would hold anyway; strings stay null until
     * they are set.
     */
    public MyResumeJobExpItem() {
        id = 0;
    }

    /**
     * Must read in the same sequence writeToParcel writes: companyName, companyScale, detail,
     * endTime, id, positionName, resumeId, startTime, userId, workType. Adding a field means
     * inserting it at the same position on both sides.
     */
    protected MyResumeJobExpItem(Parcel in) {
        companyName = in.readString();
        companyScale = in.readInt();
        detail = in.readString();
        endTime = in.readString();
        id = in.readInt();
        positionName = in.readString();
        resumeId = in.readInt();
        startTime = in.readString();
        userId = in.readInt();
        workType = in.readInt();
    }

    /**
     * The fields of this class are set only when updateContentByJson runs for this object.
     */
    public MyResumeJobExpItem(JSONObject json) {
        super(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyName);
        dest.writeInt(companyScale);
        dest.writeString(detail);
        dest.writeString(endTime);
        dest.writeInt(id);
        dest.writeString(positionName);
        dest.writeInt(resumeId);
        dest.writeString(startTime);
        dest.writeInt(userId);
        dest.writeInt(workType);
    }

    @Override
    public void updateContentByJson(JSONObject json) {
        // Reads the base part first, then each key with "" or 0 as the fallback. "detail" comes
        // last, but each key is looked up on its own, so the order of these assignments does not
        // change the result.
        super.updateContentByJson(json);
        companyName = getStringValueByKeyForJSON(json, "company_name", "");
        endTime = getStringValueByKeyForJSON(json, "end_time", "");
        positionName = getStringValueByKeyForJSON(json, "position_name", "");
        startTime = getStringValueByKeyForJSON(json, "start_time", "");
        // companyScale and workType are kept as raw integers; nothing here maps them to labels.
        companyScale = getIntValueByKeyForJSON(json, "company_scale", 0);
        id = getIntValueByKeyForJSON(json, "id", 0);
        workType = getIntValueByKeyForJSON(json, "work_type", 0);
        resumeId = getIntValueByKeyForJSON(json, "resume_id", 0);
        userId = getIntValueByKeyForJSON(json, "user_id", 0);
        detail = getStringValueByKeyForJSON(json, "detail", "");
    }

    public void setCompanyScale(int companyScale) {
        this.companyScale = companyScale;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setResumeId(int resumeId) {
        this.resumeId = resumeId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getCompanyScale() {
        return companyScale;
    }

    public String getDetail() {
        return detail;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getUserId() {
        return userId;
    }

    public int getWorkType() {
        return workType;
    }
}
