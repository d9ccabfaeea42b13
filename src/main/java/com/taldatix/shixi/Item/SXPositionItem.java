/*
 * Holds one internship position from JSON: title, company names, logo, city, education, days per
 * week, salary, trade, staff count, active time and the collected flag. Unlike most sibling items
 * it does not call the base updateContentByJson, so only the fields set here come from the JSON.
 * bindView fills the position row layout, and getDateText turns activeTime into a short month-day
 * text. getTradeInfo joins the trade name and staff count. Category and source are both fixed to
 * "sx".
 */
package com.taldatix.shixi.Item;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

public class SXPositionItem extends XYZPItem {

    private String title;
    private String imageUrl;
    private String companyFullname;
    private String companyShortname;
    private String city;
    private String educationText;
    private String daysAWeek;
    private String salaryText;
    private String tradeName;

    private int companyId;
    private int canRegular;
    private String workerNumber;

    public SXPositionItem(JSONObject job) {
        super(job);
    }

    public SXPositionItem(String category) {
        super(category);
    }

    @Override
    public void updateContentByJson(JSONObject job) {
        // A null job clears saved and leaves every other field as it was.
        if (job == null) {
            this.saved = false;
            return;
        }
        // saved is cleared before parsing. The collect key at the end sets it again, and it stays
        // false when that key is missing.
        this.saved = false;
        // The JSON id becomes the article id through the base setter. A missing id gives an empty
        // string.
        setArticleId(getStringValueByKeyForJSON(job, "id", ""));
        companyId = getIntValueByKeyForJSON(job, "company_id", 0);
        this.title = getStringValueByKeyForJSON(job, "title", "");
        this.imageUrl = getStringValueByKeyForJSON(job, "imageUrl", "");
        this.companyFullname = getStringValueByKeyForJSON(job, "companyFullname", "");
        this.companyShortname = getStringValueByKeyForJSON(job, "companyShortname", "");
        this.city = getStringValueByKeyForJSON(job, "city", "");
        this.educationText = getStringValueByKeyForJSON(job, "educationText", "");
        this.daysAWeek = getStringValueByKeyForJSON(job, "days_a_week", "");
        this.salaryText = getStringValueByKeyForJSON(job, "salaryText", "");
        // activeTime is an inherited field that getDateText reads later.
        this.activeTime = getStringValueByKeyForJSON(job, "activeTime", "");
        this.canRegular = getIntValueByKeyForJSON(job, "canRegular", 0);
        this.tradeName = getStringValueByKeyForJSON(job, "tradeName", "");
        this.workerNumber = getStringValueByKeyForJSON(job, "workerNumber", "");
        this.saved = getBooleanValueByKeyForJSON(job, "collect", false);
    }

    public int getCanRegular() {
        return canRegular;
    }

    public String getDaysAWeek() {
        return daysAWeek;
    }

    public String getSalaryText() {
        return salaryText;
    }

    @Override
    public String getCategory() {
        return "sx";
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_sx_position;
    }

    @Override
    public void bindView(View v) {
        RoundedImageView logo = (RoundedImageView) v.findViewById(R.id.item_icon_image_id);
        bindLogoImage(logo, imageUrl);
        TextView titleText = (TextView) v.findViewById(R.id.title_view_id);
        titleText.setText(title);
        // highlighted is inherited state that selects the lighter of the two title colors.
        if (highlighted) {
            titleText.setTextColor(Color.parseColor("#8A8D91"));
        } else {
            titleText.setTextColor(Color.parseColor("#515459"));
        }

        TextView companyNameText = (TextView) v.findViewById(R.id.text_company_name);
        companyNameText.setText(companyShortname);

        TextView placeText = (TextView) v.findViewById(R.id.text_place);
        placeText.setText(city);

        TextView workTimeText = (TextView) v.findViewById(R.id.text_work_time);
        workTimeText.setText(daysAWeek);

        TextView activeTimeText = (TextView) v.findViewById(R.id.text_active_time);
        // Shows the reformatted active time, or empty text when it cannot be parsed.
        activeTimeText.setText(getDateText());

        TextView salaryText = (TextView) v.findViewById(R.id.text_salary);
        salaryText.setText(this.salaryText);

    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDateText() {
        // Parses activeTime with the inherited dateTimeFormat and reformats it with
        // monthDayFormat. A ParseException, e.g. when activeTime does not match the format, leaves
        // the result as an empty string.
        String date = "";
        try {
            Date parseDate = dateTimeFormat.parse(activeTime);
            date = monthDayFormat.format(parseDate);
        } catch (ParseException pe) {

        }
        return date;
    }

    public String getTradeInfo() {
        // Starts with tradeName and appends three spaces plus workerNumber only when that is
        // non-empty. For example, "IT" and "50" give "IT   50", while an empty workerNumber gives
        // just "IT".
        StringBuilder sb = new StringBuilder(tradeName);

        if (!TextUtils.isEmpty(workerNumber)) {
            sb.append("   ").append(workerNumber);
        }

        return sb.toString();
    }

    /**
     * Source is the same fixed "sx" value that getCategory returns.
     */
    @Override
    public String getSource() {
        return getCategory();
    }

    public String getImageUrl3() {
        return imageUrl;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyFullname() {
        return companyFullname;
    }

    public String getCompanyShortname() {
        return companyShortname;
    }

    public String getCity() {
        return city;
    }

    public String getEducationText() {
        return educationText;
    }
}
