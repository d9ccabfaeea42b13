package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row for an entry with a name, play count and logo, plus a nested "xjh" object that gives the
 * hold time, zone and university. The constructor calls updateContentByJson, which reads the
 * scalar fields, then the nested object, a list of LSSPointItem points numbered by position, and a
 * list of picture URLs. bindView shows the name, hold time, "[zone] university", play count and
 * logo.
 */
public class LSSItem extends BaseItem {
    private int type;
    private String zoneName;
    private String universityName;
    private String holdTime;
    private int xjhId;
    private int chatId;
    private int playCount;
    private int companyId;
    private String logoUrl;

    private String name;
    private int lssId;
    private boolean subscribed;
    /**
     * The view most recently passed to loadLogo.
     */
    private ImageView logoView;
    private String playUrl;
    /**
     * Holds LSSPointItem objects typed as BaseItem. It stays null until the JSON brings a
     * non-empty "points" array.
     */
    private ArrayList<BaseItem> points;
    private ArrayList<String> pictures;
    private int companySourceId;

    public LSSItem(JSONObject jsonObject) {
        super(jsonObject);
        // Fields are filled right here, so a new item is complete as soon as it is constructed.
        updateContentByJson(jsonObject);
    }

    public String getName() {
        return name;
    }

    public void setCompanySourceId(int companySourceId) {
        this.companySourceId = companySourceId;
    }

    public void loadLogo(ImageView logoImageView) {
        logoView = logoImageView;
        String url = getLogoUrl();
        // Goes through the ImageLoader singleton, so that loader must be set up before any row is
        // bound.
        ImageLoader.getInstance().displayImage(url, logoView);
    }

    public void setHoldTime(String holdTime) {
        this.holdTime = holdTime;
    }

    public String getHoldTime() {
        return holdTime;
    }

    public void setUniversityName(String universityName) {
        this.universityName = universityName;
    }

    public String getUniversityName() {
        return universityName;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoUrl() {
        String url = logoUrl;
        // logoUrl must be non-null: setLogoUrl(null) would make startsWith throw. From JSON the
        // default is "".
        if (logoUrl.startsWith("//")) {
            url = "http:" + url;
        }
        return url;
    }

    @Override
    public void bindView(View convertView) {
        TextView titleTextView = (TextView) convertView
                .findViewById(R.id.title_text_id);
        TextView timeTextView = (TextView) convertView
                .findViewById(R.id.time_and_short_view_id);
        TextView addrTextView = (TextView) convertView
                .findViewById(R.id.address_text_id); // [地区] 大学名称
        TextView playCountTextView = (TextView) convertView
                .findViewById(R.id.play_count_id);
        ImageView logoImageView = (ImageView) convertView
                .findViewById(R.id.university_icon_image_id);

        titleTextView.setText(getName());
        timeTextView.setText(getHoldTime());
        // Without an "xjh" object, zone and university keep their earlier values, which are null
        // on a fresh item; concatenation then prints them as "null".
        addrTextView.setText("[" + getZoneName() + "] " + getUniversityName());
        // String.valueOf is needed because setText with an int would treat the number as a
        // resource id.
        playCountTextView.setText(String.valueOf(getPlayCount()));
        loadLogo(logoImageView);
    }

    public String getZoneName() {
        return zoneName;
    }

    public int getPlayCount() {
        return playCount;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lss_item_layout;
    }

    @Override
    public void updateContentByJson(JSONObject jsonObject) {
        super.updateContentByJson(jsonObject);

        if (jsonObject != null) {
            // One try covers every step. A JSONException in xjh, points or pictures stops the
            // steps after it, but fields already assigned keep their new values; a bad "xjh" value
            // skips points and pictures.
            try {
                this.playUrl = getStringValueByKeyForJSON(jsonObject, "play_url", "");
                this.playCount = getIntValueByKeyForJSON(jsonObject,
                        "play_count", 0);
                this.type = getIntValueByKeyForJSON(jsonObject, "type", 0);
                this.companyId = getIntValueByKeyForJSON(jsonObject,
                        "company_id", 0);
                this.xjhId = getIntValueByKeyForJSON(jsonObject, "xjh_id", 0);
                this.chatId = getIntValueByKeyForJSON(jsonObject, "chat_id", 0);
                // companySourceId defaults to 0 when missing.
                this.companySourceId = getIntValueByKeyForJSON(jsonObject, "companySourceId", 0);
                this.subscribed = getBooleanValueByKeyForJSON(jsonObject, "isSubscribe", false);
                this.name = getStringValueByKeyForJSON(jsonObject, "name", "");
                this.logoUrl = getStringValueByKeyForJSON(jsonObject, "logoUrl", "");
                this.lssId = getIntValueByKeyForJSON(jsonObject, "id", 0);

                if (jsonObject.has("xjh")) {
                    // getJSONObject throws if the key holds something other than an object.
                    JSONObject xjhObj = jsonObject.getJSONObject("xjh");
                    this.holdTime = getStringValueByKeyForJSON(xjhObj, "holdtime", "");
                    this.zoneName = getStringValueByKeyForJSON(xjhObj, "zoneName", "");
                    this.universityName = getStringValueByKeyForJSON(xjhObj, "universityName", "");
                }

                if (jsonObject.has("points")) {
                    JSONArray array = jsonObject.getJSONArray("points");
                    int pointCount = array.length();
                    // An empty array leaves the existing list untouched. Only a non-empty array
                    // clears it and replaces its contents.
                    if (pointCount > 0) {
                        if (points == null) {
                            points = new ArrayList<BaseItem>();
                        }
                        points.clear();
                        for (int i = 0; i < pointCount; i++) {
                            LSSPointItem point = new LSSPointItem(array.getJSONObject(i));
                            // The point's index is its position in the array, starting at 0.
                            point.index = i;
                            points.add(point);
                        }
                    }
                }
                if (jsonObject.has("pictures")) {
                    JSONArray array = jsonObject.getJSONArray("pictures");
                    int count = array.length();
                    if (count > 0) {
                        if (pictures == null) {
                            pictures = new ArrayList<String>();
                        }
                        pictures.clear();
                        for (int i = 0; i < count; i++) {
                            JSONObject pictureObj = array.getJSONObject(i);
                            // A picture without "url" throws after the list was cleared, leaving
                            // only the URLs read before it.
                            String pictureUrl = pictureObj.getString("url");
                            pictures.add(pictureUrl);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
