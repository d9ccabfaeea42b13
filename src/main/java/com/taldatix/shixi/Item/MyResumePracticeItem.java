/*
 * Describes one practice or activity entry of a resume: its name, detail, start and end time, and
 * record, resume and user ids. Values come from JSON through updateContentByJson or from the
 * setters. writeToParcel and the protected Parcel constructor copy the seven fields in a fixed
 * order, so the entry can be passed as a Parcelable. bindView and getLayoutId provide no view of
 * their own.
 */
package com.taldatix.shixi.Item;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.json.JSONObject;

public class MyResumePracticeItem extends BaseItem implements Parcelable {
    private String detail;
    private String endTime;
    private int id;
    private String practiceName;
    private int resumeId;
    private String startTime;
    private int userId;

    /**
     * Creator required by Parcelable; createFromParcel and newArray delegate to the two helper
     * methods.
     */
    public static final Creator<MyResumePracticeItem> CREATOR = new Creator<MyResumePracticeItem>() {
        @Override
        public MyResumePracticeItem createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public MyResumePracticeItem[] newArray(int size) {
            return createArray(size);
        }

        public MyResumePracticeItem fromParcel(Parcel in) {
            return new MyResumePracticeItem(in);

        }

        public MyResumePracticeItem[] createArray(int size) {
            return new MyResumePracticeItem[size];
        }
    };

    public MyResumePracticeItem() {

    }


    /**
     * Reads detail, endTime, id, practiceName, resumeId, startTime, userId in the order
     * writeToParcel writes them. A mismatch would feed a string slot into an int read and shift
     * every value after it.
     */
    protected MyResumePracticeItem(Parcel in) {
        detail = in.readString();
        endTime = in.readString();
        id = in.readInt();
        practiceName = in.readString();
        resumeId = in.readInt();
        startTime = in.readString();
        userId = in.readInt();
    }

    /**
     * This class's fields get values only through updateContentByJson.
     */
    public MyResumePracticeItem(JSONObject json) {
        super(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(detail);
        dest.writeString(endTime);
        dest.writeInt(id);
        dest.writeString(practiceName);
        dest.writeInt(resumeId);
        dest.writeString(startTime);
        dest.writeInt(userId);
    }

    @Override
    public void updateContentByJson(JSONObject json) {
        // After the base part is read, text keys are read with "" and id keys with 0 as the
        // fallback argument.
        super.updateContentByJson(json);
        detail = getStringValueByKeyForJSON(json, "detail", "");
        endTime = getStringValueByKeyForJSON(json, "end_time", "");
        practiceName = getStringValueByKeyForJSON(json, "practice_name", "");
        startTime = getStringValueByKeyForJSON(json, "start_time", "");
        id = getIntValueByKeyForJSON(json, "id", 0);
        resumeId = getIntValueByKeyForJSON(json, "resume_id", 0);
        userId = getIntValueByKeyForJSON(json, "user_id", 0);
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public int getLayoutId() {
        return 0;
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

    public void setPracticeName(String practiceName) {
        this.practiceName = practiceName;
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

    public String getDetail() {
        return detail;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public String getPracticeName() {
        return practiceName;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getUserId() {
        return userId;
    }
}
