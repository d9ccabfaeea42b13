package com.taldatix.shixi.Item;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Job-experience article row built from JSON. The constructor reads the id, image URL, article
 * URL, publish time, source name and type. bindView shows the title, source, an MM-dd date and the
 * image. getArticleId returns the numeric id as text, so the inherited share URL and logo index
 * use it. Its category is "jobexp".
 */
public class JobExpItem extends InfoItem {

    private int jobId;
    private String imageUrl = "";
    private String publishTime = "";
    private String articleUrl = "";
    private String sourceName = "";
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat(
            "MM-dd");
    private String type = "";

    public JobExpItem(JSONObject jsonObject) {
        super(jsonObject);
        // A missing id becomes 0, and getArticleId then returns "0".
        jobId = getIntValueByKeyForJSON(jsonObject, "id", 0);
        imageUrl = BaseItem.getStringValueByKeyForJSON(jsonObject, "articleImageUrl",
                "");
        articleUrl = getStringValueByKeyForJSON(jsonObject, "article_url",
                "");
        publishTime = getStringValueByKeyForJSON(jsonObject,
                "publish_time", "");
        sourceName = getStringValueByKeyForJSON(jsonObject, "mp_name", "");
        type = getStringValueByKeyForJSON(jsonObject, "type", "");
    }

    @Override
    public String getCategory() {
        return "jobexp";
    }

    @Override
    public void bindView(View convertView) {
        if (convertView != null) {
            TextView title = (TextView) convertView
                    .findViewById(R.id.text_title);
            TextView sourceTextView = (TextView) convertView
                    .findViewById(R.id.text_source_name);
            TextView dateTextView = (TextView) convertView
                    .findViewById(R.id.text_counts);
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.image_view);
            // Highlighted rows get a lighter grey title, and other rows a darker one.
            if (highlighted) {
                title.setTextColor(Color.parseColor("#9DA6B2"));
            } else {
                title.setTextColor(Color.parseColor("#515459"));
            }
            title.setText(getTitle());
            sourceTextView.setText(sourceName);
            dateTextView.setText(getShortDate());
            // Goes through getLogoUrl so that protocol-relative addresses get a scheme.
            bindLogoImage(imageView, getLogoUrl());
        }
    }

    public String getLogoUrl() {
        String url = imageUrl;
        // A value starting with "//" gets "http:" in front. Any other value, the empty string
        // included, is returned unchanged.
        if (imageUrl.startsWith("//")) {
            url = "http:" + url;
        }
        return url;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_job_exp;
    }

    /**
     * A publish time in yyyy-MM-dd HH:mm:ss form comes back as just its month and day. An empty or
     * unparseable time gives "".
     */
    public String getShortDate() {
        String result = "";
        if (!TextUtils.isEmpty(publishTime)) {
            try {
                Date date = dateTimeFormat.parse(publishTime);
                result = monthDayFormat.format(date);
            } catch (ParseException e) {

            }
        }
        return result;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    /**
     * Replaces the string id from InfoItem with the int read in the constructor.
     */
    @Override
    public String getArticleId() {
        return String.valueOf(jobId);
    }

    public String getType2() {
        return type;
    }
}
