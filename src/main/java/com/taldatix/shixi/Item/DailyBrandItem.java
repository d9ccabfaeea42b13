/*
 * Holds one daily brand entry read directly from JSON in the constructor. bindView puts the logo,
 * name and a short month-day date into a row. A row whose brandId is 0, from the no-argument
 * constructor or a missing id, is left untouched.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DailyBrandItem extends BaseItem {

    /**
     * Public and static, so it is shared beyond this class. It parses the stored date in
     * year-month-day form.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");

    private int brandId;
    private String brandName;
    private String logoUrl;
    private String date;
    private String url;

    public DailyBrandItem(){

    }
    public DailyBrandItem(JSONObject jsonObj) {
        if (jsonObj != null) {
            brandId = getIntValueByKeyForJSON(jsonObj, "id", 0);
            brandName = getStringValueByKeyForJSON(jsonObj, "name", "");
            date = getStringValueByKeyForJSON(jsonObj, "date", "");
            logoUrl = getStringValueByKeyForJSON(jsonObj, "logoUrl", "");
            url = getStringValueByKeyForJSON(jsonObj, "url", "");
        }
    }
    /**
     * Parses the stored year-month-day string and reformats it as month-day. When parsing fails,
     * as with the empty default, the exception is swallowed and an empty string is returned.
     */
    public String getShortDate(){
        String str = "";
        try{
            Date tmpDate = dateFormat.parse(this.date);
            str = monthDayFormat.format(tmpDate);
        } catch (ParseException e) {
        }
        return str;
    }

    @Override
    public void bindView(View view) {
        // A brandId of 0 means there is no data, and the views keep whatever they already showed.
        if (brandId != 0){
            ImageView imageView = (ImageView) view.findViewById(R.id.image_brand);
            bindLogoImage(imageView, logoUrl);

            TextView textView = (TextView) view.findViewById(R.id.text_brand_name);
            textView.setText(brandName);

            textView = (TextView) view.findViewById(R.id.text_counts);
            textView.setText(getShortDate());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_daily_brand;
    }

}
