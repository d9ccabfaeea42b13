/*
 * A job-position entry parsed from JSON. updateContentByJson reads company names, text fields,
 * job-type and education flags, salary, head count, end time and cities, then buildDisplayFields
 * derives the display strings that bindView and the getters return. bindView lays the full company
 * name and a job-type, city and deadline line over the parent's binding. The logo loads through
 * the shared ImageLoader into a RoundedImageView, and loadLogo remembers that view so
 * getCachedBitmap can look up the cached bitmap for sharing.
 */
package com.taldatix.shixi.Item;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZWInfoItem extends InfoItem {

    /**
     * Each flag counts as set only when it equals 1, and salary is in thousands as shown by the
     * "k" suffix.
     */
    int recruitNum;
    int salaryMin;
    int salaryMax;
    int doctorFlag;
    int masterFlag;
    int bachelorFlag;
    int collegeFlag;
    int partTimeFlag;
    int internFlag;
    int fullTimeFlag;
    String department;
    String otherInfo;
    String property;
    String requirements;
    String duties;
    String fullName;
    String shortName;
    String companyId;
    String endTime;
    String logo;

    /**
     * Derived strings filled by buildDisplayFields. formattedEndDate and deadlineText keep their
     * previous values when the end time fails to parse.
     */
    String formattedEndDate;
    String educationText;
    String jobTypeText;
    String recruitText;
    String salaryRange;
    String cityText;
    String deadlineText;

    /**
     * Never null after updateContentByJson, so buildDisplayFields can always iterate it.
     */
    ArrayList<String> cities;

    public ZWInfoItem(String text) {
        super(text);
    }

    public ZWInfoItem(JSONObject obj) {
        super(obj);
    }

    @Override
    public String getCategory() {
        return "zw";
    }

    @Override
    public Spanned getSpannedTitle() {
        return null;
    }

    @Override
    public String getWebTitle() {
        return this.shortName + "招聘" + this.getTitle() + " - 示例站";
    }

    @Override
    public Spanned getSummary() {
        return null;
    }

    public String getSummary2() {
        // The separator is added only when the job-type text has more than one character. With no
        // job type, the line starts at the cities, so flags for full-time and intern give "全职 实习 |
        // cities | deadline".
        StringBuilder builder = new StringBuilder(this.jobTypeText);
        if (builder.length() > 1) {
            builder.append(" | ");
        }
        builder.append(this.cityText).append(" | ").append(this.deadlineText);
        return builder.toString();
    }

    @Override
    public Spanned getDetailText() {
        return null;
    }

    @Override
    public Spanned getExtraText() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.xjh_item_layout;
    }

    /**
     * Looks up the memory cache with the same URI-plus-size key that displayImage used for
     * this.logo.
     */
    @Override
    public Bitmap getCachedBitmap() {
        Bitmap bitmap = null;

        if (this.logoView != null) {
            ImageAware imageAware = new ImageViewAware(this.logoView);
            String imageUri = this.logo;
            ImageSize targetSize = new ImageSize(imageAware.getWidth(), imageAware.getHeight());
            String key = MemoryCacheUtils.generateKey(imageUri, targetSize);
            bitmap = ImageLoader.getInstance().getMemoryCache().get(key);
        }

        return bitmap;
    }

    @Override
    public void loadLogo(ImageView imgView) {
        // The cast needs a RoundedImageView. The corner radius is 5dp and the border 1dp converted
        // by density, so density 2 gives 10px and 2px.
        this.logoView = imgView;
        ((RoundedImageView) imgView).setCornerRadius(5 * imgView.getResources().getDisplayMetrics().density);
        ((RoundedImageView) imgView).setBorderWidth(1 * imgView.getResources().getDisplayMetrics().density);
        ((RoundedImageView) imgView).setBorderColor(Color.parseColor("#efefef"));
        // Built once per item and reused; unlike XYZPItem, it keeps the loader's default bitmap
        // config.
        if (this.displayOptions == null) {
            this.displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_logo)
                    .showImageOnFail(R.drawable.default_logo)
                    .showImageForEmptyUri(R.drawable.default_logo)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        ImageLoader.getInstance().displayImage(logo, imgView, displayOptions);

    }

    public String getLogo() {
        return logo;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public void bindView(View view) {
        // The parent binds first, and the lines below then overwrite the company and address views
        // it may have set.
        super.bindView(view);

        TextView titleView = (TextView) view.findViewById(R.id.time_and_short_view_id);
        titleView.setText(this.formatStrikeHtml(this.fullName));

        TextView addrView = (TextView) view.findViewById(R.id.address_view_id);
        // This joins with "| " and no leading space, so it differs slightly from getSummary2's " |
        // ".
        addrView.setText(this.jobTypeText + "| " + this.cityText + "| " + this.deadlineText);
    }

    public String getEducationText() {
        return educationText;
    }

    public String getDepartment() {
        return department;
    }

    public String getDuties() {
        return duties;
    }

    public String getRequirements() {
        return requirements;
    }

    public String getProperty() {
        return property;
    }

    public String getRecruitText() {
        return recruitText;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getFormattedEndDate() {
        return formattedEndDate;
    }

    public String getSalaryRange() {
        return salaryRange;
    }

    public String getCityText() {
        return cityText;
    }

    public String getJobTypeText() {
        return jobTypeText;
    }

    @Override
    public void updateContentByJson(JSONObject obj) {
        // The parent parse runs first, so "name" below can fall back to the title it set.
        super.updateContentByJson(obj);

        // A null record skips every field, but the cities list is still made non-null further
        // down.
        if (obj != null) {
            this.setTitle(this.getStringValueByKeyForJSON(obj, "name", this.getTitle()));
            this.fullName = this.getStringValueByKeyForJSON(obj, "zh_fullname", "");
            // The short name falls back to the full name, which is itself "" when missing.
            this.shortName = this.getStringValueByKeyForJSON(obj, "zh_shortname", this.fullName);
            this.companyId = this.getStringValueByKeyForJSON(obj, "company_id", "");
            this.endTime = this.getStringValueByKeyForJSON(obj, "end_time", "");
            // Missing text fields get fixed placeholders: "其他", "无" or "总部".
            this.property = this.getStringValueByKeyForJSON(obj, "property", "其他");
            this.duties = this.getStringValueByKeyForJSON(obj, "duties", "无");
            this.requirements = this.getStringValueByKeyForJSON(obj, "requirements", "无");
            this.otherInfo = this.getStringValueByKeyForJSON(obj, "other_info", "无");
            this.department = this.getStringValueByKeyForJSON(obj, "department", "总部");
            this.fullTimeFlag = this.getIntValueByKeyForJSON(obj, "type_fulltime", 0);
            this.internFlag = this.getIntValueByKeyForJSON(obj, "type_intern", 0);
            this.partTimeFlag = this.getIntValueByKeyForJSON(obj, "type_parttime", 0);
            this.collegeFlag = this.getIntValueByKeyForJSON(obj, "education_college", 0);
            this.bachelorFlag = this.getIntValueByKeyForJSON(obj, "education_bachelor", 0);
            this.masterFlag = this.getIntValueByKeyForJSON(obj, "education_master", 0);
            this.doctorFlag = this.getIntValueByKeyForJSON(obj, "education_doctor", 0);
            this.logo = this.getStringValueByKeyForJSON(obj, "logo", "");
            this.salaryMin = this.getIntValueByKeyForJSON(obj, "salary_min", 0);
            this.salaryMax = this.getIntValueByKeyForJSON(obj, "salary_max", 0);
            this.recruitNum = this.getIntValueByKeyForJSON(obj, "recruitsnum", 0);


            this.cities = new ArrayList<String>();
            try {
                // "city" may be an array or a single value; a plain string gives a one-element
                // list.
                if (obj.has("city")) {
                    if (obj.get("city") instanceof JSONArray) {
                        JSONArray cs = obj.getJSONArray("city");
                        int cnt = cs.length();
                        for (int i = 0; i < cnt; i++) {
                            this.cities.add(cs.getString(i));
                        }
                    } else {
                        this.cities.add(obj.getString("city"));
                    }
                }
            } catch (JSONException e) {

            }
        }

        if (this.cities == null) {
            this.cities = new ArrayList<String>();
        }

        buildDisplayFields();
    }

    private void buildDisplayFields() {
        StringBuilder builder = new StringBuilder();
        this.jobTypeText = "";

        // Labels are appended in the order full-time, intern, part-time, and the trailing space is
        // trimmed off at the end.
        if (fullTimeFlag == 1)
            builder.append("全职 ");
        if (internFlag == 1)
            builder.append("实习 ");
        if (partTimeFlag == 1)
            builder.append("兼职 ");

        jobTypeText = builder.toString();
        jobTypeText = jobTypeText.trim();

        builder.setLength(0);
        builder.append("");

        if (collegeFlag == 1)
            builder.append("大专 ");
        if (bachelorFlag == 1)
            builder.append("本科 ");
        if (masterFlag == 1)
            builder.append("硕士 ");
        if (doctorFlag == 1)
            builder.append("博士 ");

        // Each education label is two characters plus a space, so three characters per level; only
        // all four levels reach length 12.
        educationText = builder.toString();

        // all four education levels selected
        if (educationText.length() == 12) {
            educationText = "不限";
        }

        educationText = educationText.trim();

        builder.setLength(0);
        for (String city : cities) {
            builder.append(city).append(" ");
        }

        this.cityText = builder.toString();
        this.cityText = cityText.trim();

        // A new formatter is built for each call rather than shared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // A null end time is parsed as "", which throws ParseException and leaves the date and
            // deadline texts unchanged.
            Date date = sdf.parse(this.endTime == null ? "" : this.endTime);
            formattedEndDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

            int deadline = CommonUtils.daysUntil(date);
            // A past end time (daysUntil never goes below 1) or zero days left reads as closed,
            // and 5 days left reads "5天后截止".
            if (deadline <= 0 || date.before(new Date())) {
                deadlineText = "已截止";
            } else {
                deadlineText = deadline + "天后截止";
            }

        } catch (ParseException e) {

        }

        // Min 8 and max 12 give "8k-12k". Max 0 with min 8 gives "8k以上", and both 0 give "面议".
        salaryRange = this.salaryMin + "k-" + this.salaryMax + "k";
        if (this.salaryMax == 0) {
            if (this.salaryMin > 0) {
                salaryRange = this.salaryMin + "k以上";
            } else {
                salaryRange = "面议";
            }
        }
        // Zero means no fixed head count, shown as "不限"; 3 gives "3人".
        if (this.recruitNum == 0) {
            recruitText = "不限";
        } else {
            recruitText = this.recruitNum + "人";
        }
    }
}
