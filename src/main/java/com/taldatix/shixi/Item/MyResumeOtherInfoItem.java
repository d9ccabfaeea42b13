/*
 * Holds one free-form extra section of a resume, a title with detail text plus record, resume and
 * user ids, and passes it through a Parcel. updateContentByJson fills it from JSON, and
 * writeToParcel with the protected Parcel constructor copies the five fields in one order. The
 * title accessors override BaseItem's so they use this class's own field.
 */
package com.taldatix.shixi.Item;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.taldatix.shixi.R;

import org.json.JSONObject;

public class MyResumeOtherInfoItem extends BaseItem implements Parcelable {
    private String detail;
    private int id;
    private int resumeId;
    private String title;
    private int userId;

    public static final Creator<MyResumeOtherInfoItem> CREATOR = new Creator<MyResumeOtherInfoItem>() {
        @Override
        public MyResumeOtherInfoItem createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public MyResumeOtherInfoItem[] newArray(int size) {
            return createArray(size);
        }

        public MyResumeOtherInfoItem fromParcel(Parcel in) {
            return new MyResumeOtherInfoItem(in);
        }

        public MyResumeOtherInfoItem[] createArray(int size) {
            return new MyResumeOtherInfoItem[size];
        }
    };

    public MyResumeOtherInfoItem() {
    }

    /**
     * Order mirrors writeToParcel: detail, id, resumeId, title, userId; the two sides must change
     * together.
     */
    protected MyResumeOtherInfoItem(Parcel in) {
        detail = in.readString();
        id = in.readInt();
        resumeId = in.readInt();
        title = in.readString();
        userId = in.readInt();
    }

    /**
     * The fields stay unset unless updateContentByJson runs, during construction or later.
     */
    public MyResumeOtherInfoItem(JSONObject json) {
        super(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(detail);
        dest.writeInt(id);
        dest.writeInt(resumeId);
        dest.writeString(title);
        dest.writeInt(userId);
    }


    @Override
    public void updateContentByJson(JSONObject json) {
        super.updateContentByJson(json);
        // Absent keys are read with "" for the two text fields and 0 for the three ids as the
        // fallback argument.
        detail = getStringValueByKeyForJSON(json, "detail", "");
        title = getStringValueByKeyForJSON(json, "title", "");
        id = getIntValueByKeyForJSON(json, "id", 0);
        resumeId = getIntValueByKeyForJSON(json, "resume_id", 0);
        userId = getIntValueByKeyForJSON(json, "user_id", 0);
    }

    @Override
    public void bindView(View view) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_resume_content_otherinfo;
    }

    public String getDetail() {
        return detail;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns this class's own title field, the one that updateContentByJson and setTitle write.
     */
    @Override
    public String getTitle() {
        return title;
    }

    public int getUserId() {
        return userId;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setResumeId(int resumeId) {
        this.resumeId = resumeId;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
