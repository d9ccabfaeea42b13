/*
 * Models one education entry of a resume, including college, major name and major type, degree,
 * rank, course, detail and dates, and carries it across a Parcel. updateContentByJson reads the
 * BaseItem part, then copies keys such as "college_name" and "major_type" onto the fields.
 * writeToParcel and the protected Parcel constructor copy the twelve fields in the same order.
 * getLayoutId points at the undergraduate education content layout, while bindView leaves the view
 * untouched.
 */
package com.taldatix.shixi.Item;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.taldatix.shixi.R;

import org.json.JSONObject;

public class MyResumeEduItem extends BaseItem implements Parcelable {
    private String collegeName;
    private String course; //课程
    private int degree;
    private String detail;
    private String endTime;
    private int id;
    private String majorName;
    private int majorType;
    private int rank;
    private int resumeId;
    private String startTime;
    private int userId;

    /**
     * Creator the platform uses to rebuild entries; both overrides delegate to the named helpers
     * below.
     */
    public static final Creator<MyResumeEduItem> CREATOR = new Creator<MyResumeEduItem>() {
        @Override
        public MyResumeEduItem createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public MyResumeEduItem[] newArray(int size) {
            return createArray(size);
        }

        public MyResumeEduItem fromParcel(Parcel in) {
            return new MyResumeEduItem(in);
        }

        public MyResumeEduItem[] createArray(int size) {
            return new MyResumeEduItem[size];
        }
    };

    /**
     * Sets id to 0 explicitly, the value an int field already starts with, so a fresh entry
     * carries no stored record id; all strings stay null.
     */
    public MyResumeEduItem(){
        id = 0;
    }

    /**
     * Field order must mirror writeToParcel one for one: collegeName, course, degree, detail,
     * endTime, id, majorName, majorType, rank, resumeId, startTime, userId. Strings and ints are
     * read by position only, so a single swap corrupts every value after it.
     */
    protected MyResumeEduItem(Parcel in) {

        collegeName = in.readString();
        course = in.readString();
        degree = in.readInt();
        detail = in.readString();
        endTime = in.readString();
        id = in.readInt();
        majorName = in.readString();
        majorType = in.readInt();
        rank = in.readInt();
        resumeId = in.readInt();
        startTime = in.readString();
        userId = in.readInt();
    }

    /**
     * Defers to BaseItem with the JSON; the fields here get values only through
     * updateContentByJson.
     */
    public MyResumeEduItem(JSONObject json) {
        super(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(collegeName);
        dest.writeString(course);
        dest.writeInt(degree);
        dest.writeString(detail);
        dest.writeString(endTime);
        dest.writeInt(id);
        dest.writeString(majorName);
        dest.writeInt(majorType);
        dest.writeInt(rank);
        dest.writeInt(resumeId);
        dest.writeString(startTime);
        dest.writeInt(userId);
    }

    @Override
    public void updateContentByJson(JSONObject json) {
        super.updateContentByJson(json);
        collegeName = getStringValueByKeyForJSON(json, "college_name", "");
        course = getStringValueByKeyForJSON(json, "course", "");
        detail = getStringValueByKeyForJSON(json, "detail", "");
        endTime = getStringValueByKeyForJSON(json, "end_time", "");
        majorName = getStringValueByKeyForJSON(json, "major_name", "");
        startTime = getStringValueByKeyForJSON(json, "start_time", "");
        degree = getIntValueByKeyForJSON(json, "degree", 0);
        id = getIntValueByKeyForJSON(json, "id", 0);
        majorType = getIntValueByKeyForJSON(json, "major_type", 0);
        rank = getIntValueByKeyForJSON(json, "rank", 0);
        resumeId = getIntValueByKeyForJSON(json, "resume_id", 0);
        userId = getIntValueByKeyForJSON(json, "user_id", 0);
    }
    @Override
    public void bindView(View view) {

    }

    public int getMajorType() {
        return majorType;
    }

    /**
     * Adds nothing to the base implementation and returns whatever BaseItem reports.
     */
    @Override
    public int getType() {
        return super.getType();
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_resume_content_education_undergraduate;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public void setCollegeName(String collegeName) {
        this.collegeName = collegeName;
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

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public void setMajorType(int majorType) {
        this.majorType = majorType;
    }

    public void setRank(int rank) {
        this.rank = rank;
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

    public String getCollegeName() {
        return collegeName;
    }

    public int getDegree() {
        return degree;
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

    public String getMajorName() {
        return majorName;
    }

    public int getRank() {
        return rank;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getUserId() {
        return userId;
    }
}
