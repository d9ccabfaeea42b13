package com.taldatix.shixi.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Adds a hold time, address and university name to the hot-content row and builds the subtitle
 * from the day label, the HH:mm time and the university. Both time pieces parse holdTime with the
 * yyyy-MM-dd HH:mm:ss pattern. An empty or unparseable time yields empty strings instead of an
 * error. The three format objects are static, so every instance shares them.
 */
public class HotXJHItem extends HotContentItem {
    private String universityName;
    private String holdTime;
    private String address;
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public HotXJHItem(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            holdTime = BaseItem.getStringValueByKeyForJSON(jsonObject, "holdtime", "");
            address = BaseItem.getStringValueByKeyForJSON(jsonObject, "address", "");
            universityName = BaseItem.getStringValueByKeyForJSON(jsonObject, "universityName", "");
        }
    }

    /**
     * Today at 14:30 gives "今天 14:30  " followed by the university name, with two spaces before
     * the name. If the time can't be parsed, only the separators and the name remain.
     */
    @Override
    public String getSubtitle() {
        // 今天（明天、昨天、MM-dd） HH:mm 大学名称
        return (new StringBuilder(getDayLabel())).append(" ").append(getTimeText()).append("  ").append(universityName).toString();
    }

    public String getDayLabel() {
        String result = "";
        try {
            Date date = dateTimeFormat.parse(holdTime);

            // Zeroing the hour, minute, second and millisecond sets the base to local midnight
            // today, so the windows below follow calendar days rather than the current moment.
            Calendar calendarToday = Calendar.getInstance();
            calendarToday.set(Calendar.HOUR_OF_DAY, 0);
            calendarToday.set(Calendar.MINUTE, 0);
            calendarToday.set(Calendar.SECOND, 0);
            calendarToday.set(Calendar.MILLISECOND, 0);
            long diff = date.getTime() - calendarToday.getTimeInMillis();
            // Today is [0, 24h) from midnight, tomorrow is [24h, 48h) and yesterday is [-24h, 0);
            // anything else shows MM-dd. For example, 14:30 on the next day gives 38.5 hours and
            // "明天", and 09:00 yesterday gives -15 hours and "昨天".
            if (diff >= 0 && diff < 1000l * 60 * 60 * 24 * 2) {
                if (diff < 1000l * 60 * 60 * 24) {
                    result = "今天";
                } else {
                    result = "明天";
                }
            } else if (diff < 0 && diff >= -1000l * 60 * 60 * 24) {
                result = "昨天";
            } else {
                result = monthDayFormat.format(date);
            }
        } catch (ParseException e) {
        }
        return result;
    }

    public String getTimeText() {
        String result = "";
        try {
            Date date = dateTimeFormat.parse(holdTime);

            result = timeFormat.format(date);
        } catch (ParseException e) {
        }
        return result;
    }
}
