/*
 * Models one company search result. updateContentByJson extends the parent's JSON parsing with
 * company fields, position names, and a space-joined city string. bindView renders these into a
 * row with a rounded logo, title, subtitle, click count and official badge. loadLogo stores the
 * ImageView in logoView so that getCachedBitmap can later fetch the same decoded logo from the
 * image loader's memory cache. getSummary, getDetailText and getExtraText format location, head
 * count and type through formatLabeledValue, while getWebUrl and getWebTitle build sharing data
 * from the article id and name.
 */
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
import com.taldatix.shixi.widget.LabelsButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyItem extends InfoItem {

    private String fullName;
    private String logoUrl;
    private String tradeTypeName;
    private String companyTypeName;
    private String locationName;
    private String workerNumberName;
    private String intro;
    private int clickTimes;
    private String[] positionNames;
    private String positionCities;
    /**
     * Created once in updateContentByJson and passed to LabelsButton with the position names.
     * Nothing in this class sets its enabled field, so here getEnabled returns false.
     */
    private OfficialFlag officialFlag;
    /**
     * Stays false unless the JSON carries isOfficial, and decides whether bindView shows the
     * end-state badge.
     */
    private boolean official;

    public class OfficialFlag {
        private boolean enabled = false;

        public boolean getEnabled() {
            return enabled;
        }
    }

    public CompanyItem(String type) {
        super(type);
    }

    public CompanyItem(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public String getCategory() {
        return "gs";
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public int getLayoutId() {
        return R.layout.company_item_layout;
    }

    @Override
    public void loadLogo(ImageView imageView) {
        logoView = imageView;
        ((RoundedImageView) imageView).setCornerRadius(5f * imageView.getResources().getDisplayMetrics().density);
        ((RoundedImageView) imageView).setBorderWidth(1f * imageView.getResources().getDisplayMetrics().density);
        ((RoundedImageView) imageView).setBorderColor(Color.parseColor("#efefef"));
        // Built on first use and then reused, with the same default logo for loading, failure and
        // an empty URL.
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_logo)
                    .showImageOnFail(R.drawable.default_logo)
                    .showImageForEmptyUri(R.drawable.default_logo)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        ImageLoader.getInstance().displayImage(logoUrl, imageView, displayOptions);
    }

    @Override
    public Spanned getSummary() {
        Spanned spanned = formatLabeledValue("地点", locationName);
        return spanned;
    }

    @Override
    public void bindView(View view) {

        LabelsButton labelsButton = (LabelsButton) view.findViewById(R.id.label_button_id);
        labelsButton.setLabels(positionNames, officialFlag);

        ImageView imageView = (ImageView) view.findViewById(R.id.uni_icon_image_id);
        loadLogo(imageView);


        TextView tv = (TextView) view.findViewById(R.id.title_view_id);
        tv.setText(formatStrikeHtml(fullName));
        if (highlighted) {
            tv.setTextColor(Color.parseColor("#666666"));
        } else {
            tv.setTextColor(Color.BLACK);
        }
        // Saved items get a full star at the left of the title. Clearing the drawable in the other
        // branch matters when the same view is bound again for an unsaved item.
        if (isSaved()) {
            tv.setCompoundDrawablesWithIntrinsicBounds(view.getResources().getDrawable(R.drawable.star_full),
                    null, null, null);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        tv = (TextView) view.findViewById(R.id.sub_title_text_id);
        String html;
        // Builds the subtitle as HTML. With no trade type it is just the cities, or empty when
        // there are none. Otherwise it is the trade type followed, when cities exist, by a gray
        // pipe and the cities. tradeTypeName must not be null here, and updateContentByJson reads
        // it with an empty-string default.
        if (tradeTypeName.length() == 0) {
            html = positionCities == null ? "" : positionCities;
        } else {
            html = tradeTypeName;
            if (!TextUtils.isEmpty(positionCities)) {
                html += " <font color=\"#989898\">|</font> " + positionCities;
            }
        }
        tv.setText(Html.fromHtml(html));

        tv = (TextView) view.findViewById(R.id.clicktime_id);
        // clicktimes defaults to -1 when absent, so a negative value shows a blank field instead
        // of -1, while zero is still shown.
        if (clickTimes < 0) {
            tv.setText("");
        } else {
            tv.setText("" + clickTimes);
        }

        tv = (TextView) view.findViewById(R.id.end_state_text_id);
        if (official) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public Spanned getDetailText() {
        Spanned spanned = formatLabeledValue("人数", workerNumberName);
        return spanned;
    }

    @Override
    public Spanned getExtraText() {
        String str = tradeTypeName;
        if (str == null) {
            str = "";
        }
        if (!TextUtils.isEmpty(companyTypeName)) {
            str = tradeTypeName + "(" + companyTypeName + ")";
        }
        Spanned spanned = formatLabeledValue("类型", str);
        return spanned;
    }

    @Override
    public Spanned getSpannedTitle() {
        return null;
    }

    @Override
    public Bitmap getCachedBitmap() {
        // Returns null until loadLogo has stored a view. The memory cache key combines the logo
        // URL with the view's current width and height, so it only matches an entry the loader
        // stored for that same URL and size.
        Bitmap bitmap = null;
        if (logoView != null) {
            ImageAware imageAware = new ImageViewAware(logoView);
            String memoryCacheKey = MemoryCacheUtils.generateKey(logoUrl, new ImageSize(imageAware.getWidth(), imageAware.getHeight()));
            bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey);
        }
        return bitmap;
    }

    @Override
    public String getWebTitle() {
        // The name is rendered as HTML in bindView, so markup is stripped to plain text here
        // before the fixed suffix is appended.
        String html = Html.fromHtml(getFullName()).toString();
        return html + " - 校园招聘";
    }

    @Override
    public String getImageUrl() {
        return logoUrl;
    }

    @Override
    public String getWebUrl() {
        return "http://m.campusjobs.example/gs-" + getArticleId();
    }

    public String getLogoSource() {
        return logoUrl;
    }


    public String getIntro() {
        return intro;
    }


    @Override
    public void updateContentByJson(JSONObject jsonObj) {
        super.updateContentByJson(jsonObj);
        // The flag object is created only once, so repeated updates keep the same instance.
        if (officialFlag == null) {
            officialFlag = new OfficialFlag();
        }
        // fullName is taken from zh_fullname only while it is still empty, so a later update does
        // not replace a name that is already set.
        if (TextUtils.isEmpty(fullName)) {
            fullName = getStringValueByKeyForJSON(jsonObj, "zh_fullname", "");
        }
        logoUrl = getStringValueByKeyForJSON(jsonObj, "logoUrl", "");
        tradeTypeName = getStringValueByKeyForJSON(jsonObj, "tradeTypeName", "");
        companyTypeName = getStringValueByKeyForJSON(jsonObj, "companyTypeName", "");
        locationName = getStringValueByKeyForJSON(jsonObj, "locationName", "");
        workerNumberName = getStringValueByKeyForJSON(jsonObj, "workerNumberName", "");
        intro = getStringValueByKeyForJSON(jsonObj, "intro", "");
        clickTimes = getIntValueByKeyForJSON(jsonObj, "clicktimes", -1);
        try {
            // These keys are optional. When one is absent, official, positionNames or
            // positionCities keeps its previous value and is not reset.
            if (jsonObj.has("isOfficial")) {
                official = jsonObj.getBoolean("isOfficial");
            }
            if (jsonObj.has("positionNames")) {
                JSONArray jsonArray = jsonObj.getJSONArray("positionNames");
                positionNames = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    positionNames[i] = jsonArray.getString(i);
                }
            }
            if (jsonObj.has("positionCities")) {
                positionCities = "";
                JSONArray jsonArray = jsonObj.getJSONArray("positionCities");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each city is followed by a space, and the final space is trimmed, so [A, B]
                    // becomes "A B". An empty array leaves an empty string, which the length check
                    // skips.
                    positionCities += jsonArray.getString(i) + " ";
                }
                if (positionCities.length() > 0) {
                    positionCities = positionCities.substring(0, positionCities.length() - 1);
                }
            }
        } catch (JSONException e) {
            // A malformed value logs the error and skips the remaining optional fields; the scalar
            // fields read above are already set.
            e.printStackTrace();
        }
    }
}
