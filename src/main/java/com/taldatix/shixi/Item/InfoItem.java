package com.taldatix.shixi.Item;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * Abstract base for article-like rows that can be shared. updateContentByJson fills the article
 * id, click count, URLs and flags. bindView shows the title with <s> marks recoloured, the
 * keyword, the click count and a logo picked from the article id. Category, title and summary
 * hooks return empty or null here for subclasses to supply. The share URL joins the category and
 * the article id.
 */
public abstract class InfoItem extends BaseItem implements ShareableItem {
    public ImageView logoView;
    private String keyword;
    public String source;
    private boolean official;
    private boolean expired;
    private boolean cancelled;
    private String articleId;
    private boolean top;
    /**
     * When true, bindView draws the title in grey instead of black.
     */
    public boolean highlighted;

    private String webUrl;
    private String contentUrl;
    /**
     * Reset to false on every JSON update and flipped by toggleSaved.
     */
    protected boolean saved;

    protected InfoItem() {
        super();
    }

    public InfoItem(String name) {
        super(name);
    }

    public InfoItem(JSONObject jsonObject) {
        super(jsonObject);
    }


    public static DisplayImageOptions displayOptions;

    public void loadLogo(ImageView logoImage) {
        logoView = logoImage;
        // The article id must be a decimal integer string, or parseInt throws. The id is mapped
        // onto logo 1 to 6: id "20" gives 20 % 6 + 1 = 3, so logo_u_3. A negative id gives a
        // remainder of zero or below, such as "-7" giving 0.
        int index = Integer.parseInt(getArticleId()) % 6 + 1;
        String url = "http://203.0.113.10/glawind/appview/image/logo_u_"
                + String.valueOf(index) + ".jpg";
        ImageLoader.getInstance().displayImage(url, logoImage);
    }

    public String getCategory() {
        return "";
    }

    public void setOfficial(boolean isOfficial) {
        this.official = isOfficial;
    }

    public Spanned getSummary() {
        return null;
    }

    public void setTop(boolean isTop) {
        top = isTop;
    }

    public Spanned getDetailText() {
        return null;
    }

    /**
     * Renders the label, a full-width colon, then the value in blue. A null value shows as an
     * empty value.
     */
    public static Spanned formatLabeledValue(String label, String value) {
        if (value == null) {
            value = "";
        }
        return Html.fromHtml(label + "："
                + "<font color=\"#2F7AE3\">" + value + "</font>");
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSaved(boolean isSaved) {
        saved = isSaved;
    }

    public Spanned getExtraText() {
        return null;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * Turns <s>...</s> spans into orange text: "Intern <s>Java</s>" renders "Java" in orange. A
     * null or empty title gives an empty Spanned.
     */
    public static Spanned formatStrikeHtml(String title) {
        if (!TextUtils.isEmpty(title)) {
            title = title.replace("<s>", "<font color=\"#f76120\">");
            title = title.replace("</s>", "</font>");
        } else {
            title = "";
        }

        return Html.fromHtml(title);
    }

    public Spanned getSpannedTitle() {
        return null;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String getWebTitle() {
        return "";
    }

    @Override
    public String getWebUrl() {
        // Joins the site base, the category and the article id with slashes. A subclass whose
        // category is "jobexp" and whose id is 15 ends in "/jobexp/15". With the empty base
        // category the path has an empty segment.
        return "http://m.jobsite.example/" + getCategory() + "/" + getArticleId();
    }

    /**
     * Returns the raw "web" value from JSON, which differs from the built URL of getWebUrl.
     */
    public String getWebUrl2() {
        return webUrl;
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public Bitmap getCachedBitmap() {
        return null;
    }

    public boolean isOfficial() {
        return official;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isTop() {
        return top;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isSaved() {
        return saved;
    }

    public void toggleSaved() {
        setSaved(!saved);
    }

    public String getClickCount() {
        return totalClicks;
    }

    /**
     * Filled from "totalClicks" as text and shown as is, with no number formatting.
     */
    private String totalClicks;

    @Override
    public void bindView(View convertView) {
        TextView titleView = (TextView) convertView.findViewById(R.id.title_view_id);
        titleView.setText(formatStrikeHtml(getTitle()));
        if (highlighted) {
            titleView.setTextColor(Color.parseColor("#666666"));
        } else {
            titleView.setTextColor(Color.BLACK);
        }

        TextView keyword = (TextView) convertView.findViewById(R.id.keyword_view_id);
        keyword.setText(getKeyword());

        TextView clickTempView = (TextView) convertView.findViewById(R.id.clicktime_id);
        clickTempView.setText(getClickCount());

        ImageView iconview = (ImageView) convertView.findViewById(R.id.uni_icon_image_id);
        // Needs articleId to be set, since loadLogo parses it.
        loadLogo(iconview);
    }

    @Override
    public void updateContentByJson(JSONObject jsonObject) {
        super.updateContentByJson(jsonObject);

        // Saved starts out false. Official and cancelled are only ever set to true, so a later
        // update without those keys keeps an earlier true. Expired and saved are overwritten on
        // every non-null update.
        saved = false;
        if (jsonObject != null) {
            this.articleId = getStringValueByKeyForJSON(jsonObject, "id", "");
            this.totalClicks = InfoItem.getStringValueByKeyForJSON(jsonObject, "totalClicks", "");
            this.webUrl = getStringValueByKeyForJSON(jsonObject, "web", "");
            this.contentUrl = getStringValueByKeyForJSON(jsonObject, "curl", "");

            if (getIntValueByKeyForJSON(jsonObject, "is_official", 0) != 0) {
                setOfficial(true);
            }
            if (getIntValueByKeyForJSON(jsonObject, "iscancel", 0) != 0) {
                cancelled = true;
            }
            expired = getBooleanValueByKeyForJSON(jsonObject, "isExpired", false);
            saved = getBooleanValueByKeyForJSON(jsonObject, "isSaved", false);
        }
    }

    public String getArticleId() {
        return articleId;
    }
}
