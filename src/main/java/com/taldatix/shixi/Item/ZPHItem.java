/*
 * A job-fair entry built on XJHItem that adds a venue name and takes its address from
 * "venueAddress". formatHoldTime strips a leading month-day prefix from the title, derives date
 * texts from the hold time, and stores an origin label through setWebUrl based on the official
 * flag. The logo is a fixed drawable chosen by that same flag, so getCachedBitmap offers no bitmap
 * for sharing.
 */
package com.taldatix.shixi.Item;

import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taldatix.shixi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ZPHItem extends XJHItem {

    private String venue;

    public ZPHItem(String text) {
        super(text);
    }

    public ZPHItem(JSONObject obj) {
        super(obj);
    }

    @Override
    public String getCategory() {
        return "zph";
    }

    @Override
    public void loadLogo(ImageView imgView) {
        if (this.isOfficial()) {
            imgView.setImageResource(R.drawable.zp_logo_vip);
        } else {
            imgView.setImageResource(R.drawable.zp_logo_novip);
        }
    }

    @Override
    public Spanned getSummary() {
        // The venue is "" when the record had no "venueName".
        return formatLabeledValue("场馆", venue);
    }

    @Override
    public Spanned getDetailText() {
        // Starts with the raw hold time, so it is shown unchanged when it does not parse as
        // "yyyy-MM-dd".
        String formattedDate = getHoldTime();
        try {
            Date holdDate = dateFormat2.parse(getHoldTime());
            formattedDate = dateWeekFormat.format(holdDate);
        } catch (Exception e) {

        }
        return formatLabeledValue("时间", formattedDate);
    }

    @Override
    public Spanned getExtraText() {
        return formatLabeledValue("地点", getAddress());
    }

    @Override
    public Bitmap getCachedBitmap() {
        return null;
    }

    @Override
    public String getWebTitle() {
        return this.getTitle() + " - 示例站";
    }

    private static final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Produces month, day and the locale's short weekday name, followed by a trailing space.
     */
    private static final SimpleDateFormat monthDayWeekFormat = new SimpleDateFormat("MM月dd日 EE ");

    @Override
    public void formatHoldTime() {
        String title = this.getTitle().trim();
        int si = title.indexOf("月");
        int ei = title.indexOf("日");

        // strip a leading "M月d日" date prefix from the title
        if (si > 0 && ei > 0 && si <= 2 && ei <= si + 3) {
            // Because the month marker sits at index 1 or 2 and the day marker at most three
            // characters later, the month and day are each at most two characters; the digit
            // checks then confirm both are numbers before the prefix is cut.
            boolean valid = TextUtils.isDigitsOnly(title.substring(0, si))
                    && TextUtils.isDigitsOnly(title.substring(si + 1, ei));
            if (valid) {
                title = title.substring(ei + 1);
                this.setTitle(title);
            }
        }

        // SimpleDateFormat.parse reads only the leading "yyyy-MM-dd", so a hold time that carries
        // a clock part still parses. On failure, the date and display texts keep their previous
        // values.
        String holdTime = this.getHoldTime();
        if (!TextUtils.isEmpty(holdTime)) {
            try {
                Date holdDate = dateFormat2.parse(holdTime);
                this.setDateText(XJHItem.dateWeekFormat.format(holdDate));
                this.setDisplayTime(monthDayWeekFormat.format(holdDate));
            } catch (Exception e) {

            }
        }

        if (this.isOfficial()) {
            // setWebUrl receives an origin label here rather than an address: "官方发布" for official
            // items and "网络资源" otherwise.
            this.setWebUrl("官方发布");
        } else {
            this.setWebUrl("网络资源");
        }
    }

    @Override
    public void updateContentByJson(JSONObject obj) {
        super.updateContentByJson(obj);
        // Read after the parent parse, so the venue address replaces any address the parent set.
        venue = super.getStringValueByKeyForJSON(obj, "venueName", "");
        this.setAddress(super.getStringValueByKeyForJSON(obj, "venueAddress", ""));
    }
}
