/*
 * Resume product card built from the JSON id, name, price and thumbnail. bindView fills
 * item_super_resume with the name and the struck-through price in yuan, then sizes the thumbnail
 * view through resizeImage before the inherited bindLogoImage loads the image into it.
 */
package com.taldatix.shixi.Item;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;

import org.json.JSONObject;

public class SuperResumeItem extends BaseItem {
    private double priceYuan;
    private int price;
    private String thumbnail;
    private int resumeId;
    private String name;

    public SuperResumeItem(JSONObject jsonObject){
        // Null JSON leaves id and price at 0, and name and thumbnail at null.
        if(jsonObject != null) {
            resumeId = getIntValueByKeyForJSON(jsonObject,"id",0);
            name = getStringValueByKeyForJSON(jsonObject,"name","");
            price = getIntValueByKeyForJSON(jsonObject,"price",0);
            // price is given in cents
            priceYuan = price / 100.0;
            thumbnail = getStringValueByKeyForJSON(jsonObject,"thumbnail","");
        }
    }

    /**
     * Width is (screen width minus 40dp converted to pixels) / 2, with height WRAP_CONTENT; for
     * example, a 1080 px screen with a 120 px margin gives 480 px. When the view has no layout
     * params, new ones are created instead of edited.
     */
    private void resizeImage(View view, ImageView image){
        WindowManager windowManager = (WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE);
        int margin = CommonUtils.dpToPx(view.getContext(),40.0F);
        int windowWidth = CommonUtils.getScreenWidth(windowManager);
        int newWidth = (windowWidth - margin) / 2;
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        if(lp == null){
            lp = new ViewGroup.LayoutParams(newWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
            lp.width = newWidth;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        image.setLayoutParams(lp);
    }

    public int getResumeId(){
        return this.resumeId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_super_resume;
    }
    @Override
    public void bindView(View v) {
        TextView titleView = (TextView)v.findViewById(R.id.text_resume_title);
        titleView.setText(this.name);

        TextView priceView  = (TextView) v.findViewById(R.id.text_price);
        // setFlags replaces all of the paint's flags, keeping only strike-through and
        // anti-aliasing.
        priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // For example, price 1999 gives 19.99 and shows ¥19.99, and price 0 shows ¥0.00.
        priceView.setText("¥" + String.format("%.2f",this.priceYuan));

        ImageView superResumeImageView  = (ImageView) v.findViewById(R.id.item_resume_image_id);
        // With the wrap-content height set in resizeImage, adjusting view bounds lets the image
        // keep its aspect ratio at the forced width.
        superResumeImageView.setAdjustViewBounds(true);
        resizeImage(v,superResumeImageView);
        bindLogoImage(superResumeImageView,thumbnail);
    }
}
