/*
 * Represents one saved entry. updateContentByJson reads its ids, kind, info, url, time and
 * category, and for kind "sx" also company details. It then picks a layout and marks the item
 * saved. bindView draws either the sx row or the general row, then keeps the favorite button so a
 * later toggleSaved can flip it. The span-returning overrides all give null, so the binding here
 * uses only plain text fields.
 */
package com.taldatix.shixi.Item;

import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.widget.RotateImageButton;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONObject;

public class SaveItem extends InfoItem {
    public String id;
    public String iid;
    public String kind;
    public String info;
    public String submitDate;
    public String time;

    public String url;
    private String category;

    /**
     * Assigned in bindView and null before the first bind. toggleSaved checks it before flipping.
     */
    RotateImageButton favoriteButton;

    /**
     * Cached from kind during updateContentByJson, so getLayoutId matches the branch that bindView
     * chooses.
     */
    private int layoutId;

    private String imageUrl;
    private String companyName;
    private String city;
    private String daysAWeek;
    private String salaryText;

    public SaveItem(JSONObject job) {
        super(job);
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
    public void updateContentByJson(JSONObject job) {
        super.updateContentByJson(job);
        if (job != null) {
            this.id = getStringValueByKeyForJSON(job, "id", "0");
            this.iid = getStringValueByKeyForJSON(job, "iid", "0");
            // The "id" value read above is replaced by iid, so id and getArticleId give the same
            // text.
            this.id = iid;
            this.kind = getStringValueByKeyForJSON(job, "kind", "");
            this.info = getStringValueByKeyForJSON(job, "info", "");
            this.url = getStringValueByKeyForJSON(job, "url", "");
            // Defaults to null so submitDate is set only when the key is present. submitDate then
            // holds the text before the first space.
            this.time = getStringValueByKeyForJSON(job, "time", null);
            this.category = getStringValueByKeyForJSON(job, "category", "");
            if (time != null) {
                String[] ss = time.split(" ");
                this.submitDate = ss[0];
            }
            // Company, city, days and salary are read only for kind "sx". For other kinds these
            // fields stay null, and only bindSxView reads them.
            if (!TextUtils.isEmpty(kind) && kind.equals("sx")) {
                this.imageUrl = getStringValueByKeyForJSON(job, "imageUrl", "");
                this.companyName = getStringValueByKeyForJSON(job, "companyFullname", "");
                this.city = getStringValueByKeyForJSON(job, "city", "");
                this.daysAWeek = getStringValueByKeyForJSON(job, "days_a_week", "");
                this.salaryText = getStringValueByKeyForJSON(job, "salaryText", "");
            }
        }
        // Computed after kind is parsed. If job was null and kind was never set, the general
        // collection layout is chosen.
        this.layoutId = resolveLayoutId();
        // Every entry built here starts in the saved state, whatever the JSON holds.
        setSaved(true);
    }

    @Override
    public String getCategory() {
        return kind;
    }

    /**
     * Falls back to kind when category is null or empty, e.g. kind "sx" with no category gives
     * "sx".
     */
    @Override
    public String getSource() {
        return TextUtils.isEmpty(category) ? kind : category;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getArticleId() {
        return iid;
    }

    @Override
    public Spanned getSpannedTitle() {
        return null;
    }

    @Override
    public Spanned getSummary() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    private int resolveLayoutId() {
        // Only a kind exactly equal to "sx" gets the sx layout. Null, empty or any other kind gets
        // the collection layout.
        return "sx".equals(kind) ? R.layout.item_sx_save : R.layout.collection_item_layout;
    }

    @Override
    public void bindView(View v) {
        if ("sx".equals(kind)) {
            bindSxView(v);
        } else {
            bindNormalView(v);
        }
        // Both layouts need a view with favorite_btn_id, because the button is cast and used
        // without a null check. It is always shown as a favorite.
        favoriteButton = (RotateImageButton) v.findViewById(R.id.favorite_btn_id);
        favoriteButton.setIsFavorite(true);
    }

    private void bindNormalView(View v) {
        TextView titleText = (TextView) v.findViewById(R.id.title_text_id);
        TextView dateText = (TextView) v.findViewById(R.id.text_date_id);
        TextView introText = (TextView) v.findViewById(R.id.text_intro_id);
        TextView typeText = (TextView) v.findViewById(R.id.text_type_id);
        ImageView iconImage = (ImageView) v.findViewById(R.id.image_logo_id);

        titleText.setText(getTitle());
        dateText.setText(submitDate);
        introText.setText(info);
        // The type label and icon are looked up by getSource, so category wins over kind. An icon
        // id of 0 leaves the image view unchanged, which can keep an icon from a previous bind.
        typeText.setText(AppPreferences.getInstance().getTitle(getSource()));
        int iconId = AppPreferences.getInstance().getIcon(getSource());
        if (iconId != 0) {
            iconImage.setImageResource(iconId);
        }

    }

    private void bindSxView(View v) {
        RoundedImageView logoImageView = (RoundedImageView) v.findViewById(R.id.item_icon_image_id);
        bindLogoImage(logoImageView, imageUrl);

        TextView titleTextView = (TextView) v.findViewById(R.id.title_view_id);
        titleTextView.setText(getTitle());

        TextView companyNameTextView = (TextView) v.findViewById(R.id.text_company_name);
        companyNameTextView.setText(companyName);

        TextView placeTextView = (TextView) v.findViewById(R.id.text_place);
        placeTextView.setText(city);

        TextView workTimeTextView = (TextView) v.findViewById(R.id.text_work_time);
        workTimeTextView.setText(daysAWeek);

        TextView textSalary = (TextView) v.findViewById(R.id.text_salary);
        textSalary.setText(salaryText);
    }

    /**
     * Flips the button only if bindView has run. Before that, only the base state changes.
     */
    @Override
    public void toggleSaved() {
        super.toggleSaved();
        if (favoriteButton != null) {
            favoriteButton.flip();
        }
    }
}
