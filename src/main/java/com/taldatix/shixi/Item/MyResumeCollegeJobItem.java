/*
 * Holds one campus-job entry of a resume and carries it between components as a Parcel: college,
 * department, position, performance, start and end time, plus record, resume and user ids. Values
 * arrive either through updateContentByJson, which maps snake_case JSON keys onto the fields, or
 * through the setters. writeToParcel and the protected Parcel constructor then copy the same nine
 * fields in one fixed order. bindView and getLayoutId supply no view of their own.
 */
package com.taldatix.shixi.Item;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.json.JSONObject;

public class MyResumeCollegeJobItem extends BaseItem implements Parcelable {
    private String collegeName;
    private String department;
    private String endTime;
    private int id;
    private String performance;
    private String position;
    private int resumeId;
    private String startTime;
    private int userId;

    /**
     * Parcelable entry point: createFromParcel and newArray forward to fromParcel and createArray,
     * which rebuild the object through the Parcel constructor or allocate a null-filled array of
     * the requested size.
     */
    public static final Creator<MyResumeCollegeJobItem> CREATOR = new Creator<MyResumeCollegeJobItem>() {
        @Override
        public MyResumeCollegeJobItem createFromParcel(Parcel in) {
            return fromParcel(in);
        }


        @Override
        public MyResumeCollegeJobItem[] newArray(int size) {
            return createArray( size);
        }

        public MyResumeCollegeJobItem fromParcel(Parcel in){
            return new MyResumeCollegeJobItem(in);
        }

        public MyResumeCollegeJobItem[] createArray(int size){
            return new MyResumeCollegeJobItem[size];
        }

    };

    /**
     * Reads the fields back in exactly the order writeToParcel writes them: three strings, an int,
     * two strings, an int, a string, an int. Reordering a field, or adding one on only one side,
     * shifts every later read, so id would then receive bytes that were written for a string.
     */
    protected MyResumeCollegeJobItem(Parcel in) {
        collegeName = in.readString();
        department = in.readString();
        endTime = in.readString();
        id = in.readInt();
        performance = in.readString();
        position = in.readString();
        resumeId = in.readInt();
        startTime = in.readString();
        userId = in.readInt();
    }

    /**
     * Leaves every string null and every id 0 until a setter or updateContentByJson fills them.
     */
    public MyResumeCollegeJobItem(){

    }

    /**
     * Hands the JSON to BaseItem; the fields of this class are filled only if that path reaches
     * updateContentByJson.
     */
    public MyResumeCollegeJobItem(JSONObject json) {
        super(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(collegeName);
        dest.writeString(department);
        dest.writeString(endTime);
        dest.writeInt(id);
        dest.writeString(performance);
        dest.writeString(position);
        dest.writeInt(resumeId);
        dest.writeString(startTime);
        dest.writeInt(userId);
    }


    @Override
    public void updateContentByJson(JSONObject json) {
        super.updateContentByJson(json);
        // BaseItem reads its own part of the object first; each key here is then looked up on its
        // own, with "" passed as the fallback for text and 0 for ids.
        collegeName = getStringValueByKeyForJSON(json, "college_name", "");
        department = getStringValueByKeyForJSON(json, "department", "");
        performance = getStringValueByKeyForJSON(json, "performance", "");
        endTime = getStringValueByKeyForJSON(json, "end_time", "");
        position = getStringValueByKeyForJSON(json, "position", "");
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


    public void setCollegeName(String collegeName) {
        this.collegeName = collegeName;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPerformance(String performance) {
        this.performance = performance;
    }

    public void setPosition(String position) {
        this.position = position;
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

    public String getDepartment() {
        return department;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public String getPerformance() {
        return performance;
    }

    public String getPosition() {
        return position;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getUserId() {
        return userId;
    }
}
