/*
 * Models one campus talk entry. updateContentByJson parses the time, university, address and
 * university id, and replaces the title with the company name when one is given. It also trims the
 * time to minutes. withLogoUrl picks the logo address from univId, so it gives the per-university
 * address only after that parsing has run. bindView writes the title, time and university and
 * loads the logo through the image loader with lazily built shared options.
 */
package com.taldatix.shixi.Item;

import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CompanyXJHInfoItem extends InfoItem {

    /**
     * These formatters are shared statics: the first parses the full timestamp, and the second
     * drops the seconds.
     */
    private static final SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat shortFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private String holdTime;
    private String universityName;
    private String address;
    private int univId;
    private String logoUrl;

    public CompanyXJHInfoItem(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public int getLayoutId() {
        return R.layout.company_xjh_item_layout;
    }

    public CompanyXJHInfoItem withLogoUrl(String logoUrl){
        // 999 is the fallback univId for a missing univ_id, so only then is the caller's URL used.
        // Any other id builds a per-university PNG address from the id. The method returns this so
        // the call can be chained after construction.
        if (univId == 999){
            this.logoUrl = logoUrl;
        } else {
            this.logoUrl = "http://uploads.campusjobs.example/university/"+univId+".png";
        }
        return this;
    }

    @Override
    public String getCategory() {
        return "xjh";
    }

    @Override
    public void loadLogo(ImageView imageView) {
        // Built lazily on first use and reused afterwards. The default logo covers loading,
        // failure, and an empty URL.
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
        return null;
    }

    @Override
    public void bindView(View view) {

        TextView titleView = (TextView) view.findViewById(R.id.title_view_id);
        TextView timeView = (TextView) view.findViewById(R.id.time_view_id);
        TextView universtyView = (TextView) view.findViewById(R.id.university_view_id);
        titleView.setText(getTitle());
        timeView.setText(holdTime);
        universtyView.setText(universityName);



        ImageView imageView = (ImageView) view.findViewById(R.id.uni_icon_image_id);
        loadLogo(imageView);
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
    public Spanned getSpannedTitle() {
        return null;
    }


    @Override
    public void updateContentByJson(JSONObject jsonObj) {
        super.updateContentByJson(jsonObj);
        if (jsonObj != null) {
            holdTime = getStringValueByKeyForJSON(jsonObj, "holdtime", "");
            universityName = getStringValueByKeyForJSON(jsonObj, "universityName", "");
            address = getStringValueByKeyForJSON(jsonObj, "address", "");
            // univ_id falls back to 999, which is the value withLogoUrl treats as having no
            // university logo.
            univId = getIntValueByKeyForJSON(jsonObj, "univ_id", 999);
            String company = getStringValueByKeyForJSON(jsonObj, "company", null);
            // The company name replaces the parsed title only when it is non-empty.
            if (!TextUtils.isEmpty(company)) {
                setTitle(company);
            }

            // On a parse failure holdTime keeps its raw text, so bindView still shows whatever the
            // JSON held.
            try {
                Date date = fullFormat.parse(holdTime);
                holdTime = shortFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
