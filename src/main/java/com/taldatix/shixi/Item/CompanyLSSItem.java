/*
 * Represents one company talk entry shown with a bundled logo. updateContentByJson adds the hold
 * time, university, address and id to the parent's fields. It takes the title from the company key
 * when one is present and cuts the time to minute precision. bindView writes only the university
 * name and sets the fixed logo drawable.
 */
package com.taldatix.shixi.Item;

import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CompanyLSSItem extends InfoItem {

    /**
     * Both formatters are static and shared by all instances. fullFormat parses the incoming
     * timestamp, and shortFormat writes it back without seconds.
     */
    private static final SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat shortFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private String holdTime;
    private String universityName;
    private String address;
    private int infoId;

    public CompanyLSSItem(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public int getLayoutId() {
        return R.layout.company_xjh_item_layout;
    }

    @Override
    public Spanned getSummary() {
        return null;
    }

    @Override
    public void bindView(View view) {

        TextView tv = (TextView) view.findViewById(R.id.address_text_id);
        tv.setText(universityName);

        ImageView imageView = (ImageView) view.findViewById(R.id.uni_icon_image_id);
        imageView.setImageResource(R.drawable.lss_logo);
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
            // infoId falls back to 999 when the key is missing.
            infoId = getIntValueByKeyForJSON(jsonObj, "infoId", 999);
            String company = getStringValueByKeyForJSON(jsonObj, "company", null);
            // A missing or empty company value leaves the title set by the parent's parsing.
            if (!TextUtils.isEmpty(company)) {
                setTitle(company);
            }

            // A value in the "yyyy-MM-dd HH:mm:ss" form loses its seconds. If parsing fails, for
            // example on the empty default, holdTime keeps its raw text.
            try {
                Date date = fullFormat.parse(holdTime);
                holdTime = shortFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
