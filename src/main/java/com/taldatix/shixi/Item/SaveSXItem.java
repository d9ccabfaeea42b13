/*
 * Saved-list entry built from JSON. The constructor first passes the object to the SaveItem base,
 * then reads the logo URL, company full name, city, days per week, salary text and active time,
 * each defaulting to empty. bindView later writes these strings and the inherited title into the
 * views of item_sx_save and sets the favourite button.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.widget.RotateImageButton;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONObject;

public class SaveSXItem extends SaveItem{
    private String imageUrl2;
    private String companyName2;
    private String city2;
    private String daysAWeek2;
    private String salaryText2;
    private String activeTime;
    public SaveSXItem(JSONObject jsonObject){
        super(jsonObject);
        // With null JSON only the base constructor runs, and every field declared here stays null.
        if(jsonObject != null){
            imageUrl2 = getStringValueByKeyForJSON(jsonObject,"imageUrl","");
            companyName2 = getStringValueByKeyForJSON(jsonObject, "companyFullname", "");
            city2 = getStringValueByKeyForJSON(jsonObject,"city","");
            daysAWeek2 = getStringValueByKeyForJSON(jsonObject,"days_a_week","");
            salaryText2 = getStringValueByKeyForJSON(jsonObject,"salaryText","");
            activeTime = getStringValueByKeyForJSON(jsonObject,"activeTime","");
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.item_sx_save;
    }
    @Override
    public void bindView(View v) {
        RoundedImageView iconView  = (RoundedImageView) v.findViewById(R.id.item_icon_image_id);
        bindLogoImage(iconView,imageUrl2);

        TextView titleView  = (TextView) v.findViewById(R.id.title_view_id);
        titleView.setText(getTitle());

        TextView companyNameView  = (TextView) v.findViewById(R.id.text_company_name);
        companyNameView.setText(companyName2);

        TextView cityView  = (TextView) v.findViewById(R.id.text_place);
        cityView.setText(city2);

        TextView daysAWeekView  = (TextView) v.findViewById(R.id.text_work_time);
        daysAWeekView.setText(daysAWeek2);

        TextView salaryTextView  = (TextView) v.findViewById(R.id.text_salary);
        salaryTextView.setText(salaryText2);

        // The button is stored in the inherited favoriteButton field, replacing any button from an
        // earlier bind. It is always set to favourite, and no JSON key is consulted for that.
        favoriteButton = (RotateImageButton) v.findViewById(R.id.favorite_btn_id);
        favoriteButton.setIsFavorite(true);
    }
}
