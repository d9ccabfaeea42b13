/*
 * Holds one list entry read from JSON and draws it as a selectable row. updateContentByJson fills
 * the title, cities, type, post URL and email flag, using defaults for any missing key. bindView
 * paints the title in the main_color resource with a trailing icon when setSelected(true) was last
 * called; otherwise it uses a fixed hex color and no icon. The summary, detail, extra-text and
 * spanned-title getters all return null.
 */
package com.taldatix.shixi.Item.xz;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ZZZWInfoItem extends InfoItem {


    private String cities;
    private boolean isEmail;
    private String postUrl;
    private int type;

    public ZZZWInfoItem(JSONObject object) {
        super(object);
    }

    @Override
    public Spanned getSummary() {
        return null;
    }

    @Override
    public void bindView(View convertView) {
        TextView title = (TextView) convertView.findViewById(R.id.title_text_id);
        title.setText(this.getTitle());
        Drawable drawable = convertView.getResources().getDrawable(R.drawable.icon_xjh_info_position_select);
        // setCompoundDrawables only draws a drawable whose bounds are already set, so the icon is
        // sized to its minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if(selected){
            title.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.main_color));
            // The right-hand slot places the icon after the title text.
            title.setCompoundDrawables(null, null, drawable, null);

        }else{
            title.setTextColor(Color.parseColor("#3B3F4F"));
            title.setCompoundDrawables(null, null, null, null);
        }
    }


    @Override
    public Spanned getDetailText() {
        return null;
    }

    @Override
    public Spanned getExtraText() {
        return null;
    }
    /**
     * Only bindView reads this, so changing it redraws nothing until bindView runs again.
     */
    boolean selected = false;
    public void setSelected(boolean s){
        selected = s;
    }

    @Override
    public Spanned getSpannedTitle() {
        return null;
    }

    public int getType4(){
        return type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.zzzw_item_layout;
    }
    public String getCities(){
        return cities;
    }
    public boolean isEmail(){
        return isEmail;
    }
    @Override
    public void updateContentByJson(JSONObject json) {
        super.updateContentByJson(json);
        // The flag is reset to true on every update. A missing is_email key, or a value getBoolean
        // cannot read (its JSONException is caught below), leaves it true.
        isEmail = true;
        setTitle(BaseItem.getStringValueByKeyForJSON(json, "name", ""));
        cities = BaseItem.getStringValueByKeyForJSON(json, "cities", "");
        // type defaults to 1 when the key is absent, and getType4 returns it unchanged.
        type = BaseItem.getIntValueByKeyForJSON(json,"type",1);
        try {
            if (json.has("is_email")) {
                isEmail = json.getBoolean("is_email");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postUrl = BaseItem.getStringValueByKeyForJSON(json,"postUrl","");
    }
    public String getPostUrl(){
        return postUrl;
    }
}
