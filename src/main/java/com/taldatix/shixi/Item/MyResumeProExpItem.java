/*
 * Holds one project-experience entry of a resume: text fields such as project name, position,
 * dates, description and performance, plus numeric ids and a project scale. Values arrive either
 * from a JSON object through updateContentByJson or from a Parcel through CREATOR. They leave
 * again through writeToParcel, so the item can be passed between Android components. The parcel
 * constructor and writeToParcel must read and write the same eleven fields in the same order. The
 * item supplies no row layout or view binding of its own.
 */
package com.taldatix.shixi.Item;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.json.JSONObject;

/**
 * Uses getStringValueByKeyForJSON and getIntValueByKeyForJSON from the base class for parsing. The
 * getters and setters below read and write the fields directly, with no checks or conversions.
 */
public class MyResumeProExpItem extends BaseItem implements Parcelable {
    private String detail;
    private String endTime;
    private int id;
    private String performance;
    private String positionName;
    private String projectName;
    private int projectScale;
    private String projectSource;
    private int resumeId;
    private String startTime;
    private int userId;

    /**
     * Required by Parcelable. createFromParcel delegates to the protected Parcel constructor, and
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<MyResumeProExpItem> CREATOR = new Creator<MyResumeProExpItem>() {
        public MyResumeProExpItem createFromParcel(Parcel source) {
            return new MyResumeProExpItem(source);
        }

        public MyResumeProExpItem[] newArray(int size) {
            return new MyResumeProExpItem[size];
        }
    };

    /**
     * Passes the JSON object to the base constructor. The fields declared here are assigned only
     * by updateContentByJson or by the setters.
     */
    public MyResumeProExpItem(JSONObject job) {
        super(job);
    }

    /**
     * Every string starts as null and every int as 0 until setters or updateContentByJson run.
     */
    public MyResumeProExpItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: string, string, int, string,
     * string, string, int, string, int, string, int. Reordering or adding a field on one side only
     * shifts every later read onto the wrong value. Base-class state is not written to the parcel,
     * so it is not restored here.
     */
    protected MyResumeProExpItem(Parcel in) {
        this.detail = in.readString();
        this.endTime = in.readString();
        this.id = in.readInt();
        this.performance = in.readString();
        this.positionName = in.readString();
        this.projectName = in.readString();
        this.projectScale = in.readInt();
        this.projectSource = in.readString();
        this.resumeId = in.readInt();
        this.startTime = in.readString();
        this.userId = in.readInt();
    }

    /**
     * 设置id
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 表数id
     * @return
     */
    public int getId() {
        return id;
    }

    /**
     * 设置项目名称
     * @param projectName
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * 获取项目名称
     * @return
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * 设置开始时间
     *
     * @param startTime
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * 获取开始时间
     *
     * @return
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * 设置结束时间
     *
     * @param endTime
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * 获取结束时间
     *
     * @return
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * 设置项目简介
     *
     * @param projectSource
     */
    public void setProjectSource(String projectSource) {
        this.projectSource = projectSource;
    }

    /**
     * 获取项目简介
     *
     * @return
     */
    public String getProjectSource() {
        return this.projectSource;
    }

    /**
     * 设置项目规模
     *
     * @param projectScale
     */
    public void setProjectScale(int projectScale) {
        this.projectScale = projectScale;
    }

    /**
     * 获取项目规模
     *
     * @return
     */
    public int getProjectScale() {
        return this.projectScale;
    }

    /**
     * 设置职位名称
     *
     * @param positionName
     */
    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    /**
     * 获取职位名称
     *
     * @return
     */
    public String getPositionName() {
        return this.positionName;
    }

    /**
     * 设置项目描述
     *
     * @param detail
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * 获取项目描述
     *
     * @return
     */
    public String getDetail() {
        return this.detail;
    }

    /**
     * 设置职责业绩
     */

    public void setPerformance(String performance) {
        this.performance = performance;
    }

    /**
     * 获取职责业绩
     *
     * @return
     */
    public String getPerformance() {
        return this.performance;
    }

    /**
     * 设置简历中间表id
     *
     * @param resumeId
     */
    public void setResumeId(int resumeId) {
        this.resumeId = resumeId;
    }

    /**
     * 设置用户id
     *
     * @param userId
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * 获取用户id
     *
     * @return
     */
    public int getUserId() {
        return this.userId;
    }


    /**
     * Calls the base version first, then overwrites all eleven fields. A missing key gives an
     * empty string for the seven text fields and 0 for the four int fields id, project_scale,
     * resume_id and user_id.
     */
    @Override
    public void updateContentByJson(JSONObject job) {
        super.updateContentByJson(job);
        this.performance = getStringValueByKeyForJSON(job, "performance", "");
        this.positionName = getStringValueByKeyForJSON(job, "position_name", "");
        this.detail = getStringValueByKeyForJSON(job, "detail", "");
        this.endTime = getStringValueByKeyForJSON(job, "end_time", "");
        this.projectName = getStringValueByKeyForJSON(job, "project_name", "");
        this.projectSource = getStringValueByKeyForJSON(job, "project_source", "");
        this.startTime = getStringValueByKeyForJSON(job, "start_time", "");
        this.id = getIntValueByKeyForJSON(job, "id", 0);
        this.projectScale = getIntValueByKeyForJSON(job, "project_scale", 0);
        this.resumeId = getIntValueByKeyForJSON(job, "resume_id", 0);
        this.userId = getIntValueByKeyForJSON(job, "user_id", 0);
    }


    /**
     * Empty, and getLayoutId returns 0, so this item provides no row view of its own.
     */
    @Override
    public void bindView(View v) {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * 0 means the parcel carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the layout that the Parcel constructor reads back, so keep both
     * lists in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.detail);
        dest.writeString(this.endTime);
        dest.writeInt(this.id);
        dest.writeString(this.performance);
        dest.writeString(this.positionName);
        dest.writeString(this.projectName);
        dest.writeInt(this.projectScale);
        dest.writeString(this.projectSource);
        dest.writeInt(this.resumeId);
        dest.writeString(this.startTime);
        dest.writeInt(this.userId);
    }
}
