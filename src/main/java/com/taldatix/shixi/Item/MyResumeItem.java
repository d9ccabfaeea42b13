/*
 * Represents one whole resume: it is drawn as a row in a resume list and also serves as the parsed
 * container for every section. updateContentByJson first reads the common header (name, resume
 * name, id, default flag, basic info, type) and then branches. Type 1 fills the section lists,
 * personal quality and award from nested JSON. Any other type switches to preview mode and
 * collects image URLs. parseSummary is a lighter path that sets only id and resume name, and
 * bindView shows the name, a default marker and the online or attachment label.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyResumeItem extends BaseItem {
    /**
     * The public section fields are read and replaced directly by callers; updateContentByJson
     * swaps in new list objects rather than clearing the old ones.
     */
    public MyResumeBaseInfoItem baseInfo;

    private int id;
    private String name;
    private String resumeName;
    private int isDefault;
    private int type;

    public ArrayList<MyResumeEduItem> educations;
    public ArrayList<MyResumeJobExpItem> jobExperiences;
    public ArrayList<MyResumeProExpItem> projectExperiences;
    public ArrayList<MyResumePracticeItem> practices;
    public ArrayList<MyResumeCollegeJobItem> collegeJobs;
    public ArrayList<MyResumeOtherInfoItem> otherInfos;
    public PerQualItem personalQuality;
    public AwardItem award;

    private JSONObject basicInfoJson;
    private JSONObject personalQualityJson;
    private JSONObject awardJson;

    private boolean isPreview;  // 判断预览简历
    private List<String> previewImageUrls;      // 预览简历

    /**
     * Only this constructor starts with empty lists; through the JSON constructor the lists exist
     * only once updateContentByJson has run.
     */
    public MyResumeItem() {
        educations = new ArrayList<>();
        jobExperiences = new ArrayList<>();
        projectExperiences = new ArrayList<>();
        collegeJobs = new ArrayList<>();
        practices = new ArrayList<>();
        otherInfos = new ArrayList<>();
    }
    public MyResumeItem(JSONObject json){
        super(json);
    }

    public int getId() {
        return id;
    }

    public void setResumeName(String resumeName){
        this.resumeName = resumeName;
    }

    /**
     * Reads just these two keys through the helpers, with 0 and "" as fallbacks; no section list
     * or header flag is touched.
     */
    public void parseSummary(JSONObject json) {
        id = getIntValueByKeyForJSON(json, "id", 0);
        resumeName = getStringValueByKeyForJSON(json, "resume_name", "");
    }

    public String getResumeName() {
        return resumeName;
    }

    @Override
    public void bindView(View view) {
        TextView titleText = (TextView) view.findViewById(R.id.title_text_id);
        titleText.setText(getResumeName());

        ImageView attachmentImageView = (ImageView) view.findViewById(R.id.image_attachment);
        ImageView defaultImageView = (ImageView) view.findViewById(R.id.image_default);
        TextView resumeTypeTextView = (TextView) view.findViewById(R.id.text_resume_type);

        // Only the value 1 counts as default; 0 or any other number hides the marker.
        if (isDefault==1){
            defaultImageView.setVisibility(View.VISIBLE);
        }else {
            defaultImageView.setVisibility(View.GONE);
        }

        // Type 2 is labelled as an attachment and shows the attachment icon. Every other type is
        // labelled online and hides it.
        if (type == 2){
            resumeTypeTextView.setText("附件");
            attachmentImageView.setVisibility(View.VISIBLE);
        }else {
            resumeTypeTextView.setText("在线");
            attachmentImageView.setVisibility(View.GONE);
        }
    }

    public MyResumeBaseInfoItem getBaseInfo() {
        return baseInfo;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public List<String> getPreviewImageUrls() {
        return previewImageUrls;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_profile_resume_layout;
    }

    @Override
    public void updateContentByJson(JSONObject json) {
        super.updateContentByJson(json);
        educations = new ArrayList<MyResumeEduItem>();
        jobExperiences = new ArrayList<MyResumeJobExpItem>();
        projectExperiences = new ArrayList<MyResumeProExpItem>();
        collegeJobs = new ArrayList<MyResumeCollegeJobItem>();
        practices = new ArrayList<MyResumePracticeItem>();
        otherInfos = new ArrayList<MyResumeOtherInfoItem>();
        try {
            // These strict getters throw JSONException on a missing key, and the catch below then
            // ends the parse, so every later field keeps its previous value. If "is_default" is
            // absent, for example, basicInfo, type and all sections are skipped.
            name = json.getString("name");
            resumeName = json.getString("resume_name");
            id = json.getInt("id");
            isDefault = json.getInt("is_default");

            basicInfoJson = json.getJSONObject("basicInfo");
            baseInfo = new MyResumeBaseInfoItem(basicInfoJson);

            type = json.getInt("type");
            // Only type 1 carries full section data; every other value is handled as a preview
            // resume.
            if (type == 1){
                JSONArray educationArray = json.getJSONArray("educationInfo");
                // Each array element becomes one section item built from its own JSON object; a
                // missing array key throws and abandons the remaining sections.
                for (int i = 0; i < educationArray.length(); i++) {
                    MyResumeEduItem item = new MyResumeEduItem(educationArray.getJSONObject(i));
                    educations.add(item);
                }
                JSONArray jobExpArray = json.getJSONArray("jobExperience");
                for (int i = 0; i < jobExpArray.length(); i++) {
                    MyResumeJobExpItem item = new MyResumeJobExpItem(jobExpArray.getJSONObject(i));
                    jobExperiences.add(item);
                }
                JSONArray proExpArray = json.getJSONArray("projectExperience");
                for (int i = 0; i < proExpArray.length(); i++) {
                    MyResumeProExpItem item = new MyResumeProExpItem(proExpArray.getJSONObject(i));
                    projectExperiences.add(item);
                }
                JSONArray collegeJobArray = json.getJSONArray("collegeJob");
                for (int i = 0; i < collegeJobArray.length(); i++) {
                    MyResumeCollegeJobItem item = new MyResumeCollegeJobItem(collegeJobArray.getJSONObject(i));
                    collegeJobs.add(item);
                }
                JSONArray practiceArray = json.getJSONArray("practice");
                for (int i = 0; i < practiceArray.length(); i++) {
                    MyResumePracticeItem item = new MyResumePracticeItem(practiceArray.getJSONObject(i));
                    practices.add(item);
                }

                personalQualityJson = json.getJSONObject("personalQuality");
                personalQuality = new PerQualItem(personalQualityJson);

                JSONArray otherInfoArray = json.getJSONArray("otherInfo");
                for (int i = 0; i < otherInfoArray.length(); i++) {
                    MyResumeOtherInfoItem item = new MyResumeOtherInfoItem(otherInfoArray.getJSONObject(i));
                    otherInfos.add(item);
                }

                // The award is read as a string first so that CommonUtils.isNotNullString can
                // decide whether it is present; if that check rejects the value, award is set to
                // null rather than kept from a prior parse.
                String awardJsonStr = json.getString("award");
                if (CommonUtils.isNotNullString(awardJsonStr)){
                    awardJson = json.getJSONObject("award");
                    award = new AwardItem(awardJson);
                }else {
                    award = null;
                }

            }else {
                // isPreview is only ever set to true here; nothing in this class sets it back to
                // false.
                isPreview = true;
                previewImageUrls = new ArrayList<>();
                JSONArray previewUrlArray = json.getJSONArray("previewImageUrls");
                for (int i = 0; i < previewUrlArray.length(); i++) {
                    // Any value not starting with "http" gets "http:" prepended, so one beginning
                    // with two slashes gains a scheme, while an "https" value already passes the
                    // check and stays as is.
                    String url = previewUrlArray.optString(i);
                    if (!url.startsWith("http")) {
                        url = "http:" + url;
                    }
                    previewImageUrls.add(url);
                }
            }
        } catch (JSONException e) {
            // Parse errors are only printed; callers get no signal, and the object keeps whatever
            // was assigned before the failure.
            e.printStackTrace();
        }

    }

}
