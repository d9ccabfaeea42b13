/*
 * Shows a person's profile card: the constructors inflate a layout into this LinearLayout, and
 * bindCardData fills its text fields, header image and gender icon from a JSON object. The header
 * image loads asynchronously through the Universal Image Loader singleton, with a default head
 * icon as the fallback. Tapping the edit text starts CardInfoEditActivity. While attached to a
 * window the view is subscribed to the default EventBus, so a posted CardInfoUpdateEvent rebinds
 * the card with the event's data without the host having to call bindCardData again.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.CardInfoEditActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.event.CardInfoUpdateEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.utils.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class CardInfoView extends LinearLayout implements View.OnClickListener {

    private ImageView headerImageView;
    private TextView nameView;
    private TextView collegeInfoView;
    private TextView majorView;
    private TextView phoneView;
    private TextView emailView;

    public CardInfoView(Context context) {
        super(context);
        initViews();
    }

    public CardInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors call this, so the view fields are set before bindCardData can run; without
     * the inflate the findViewById lookups would return null.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_card_info, this);
        nameView = (TextView) findViewById(R.id.text_name);
        collegeInfoView = (TextView) findViewById(R.id.text_college_info);
        majorView = (TextView) findViewById(R.id.text_major);
        phoneView = (TextView) findViewById(R.id.text_phone);
        emailView = (TextView) findViewById(R.id.text_email);
        headerImageView = (ImageView) findViewById(R.id.image_header_view);
        findViewById(R.id.text_edit_info).setOnClickListener(this);
    }

    /**
     * Joins the three parts with slashes, e.g. "A", "B", "C" gives "A/B/C"; empty parts still keep
     * their slashes, so three empty strings give "//".
     */
    private String buildInfoText(String collegeName, String degreeName, String graduationName) {
        return new StringBuilder(collegeName).append("/").append(degreeName).append("/").append(graduationName).toString();
    }

    public void loadHeaderImage(String url) {

        // Empty URIs and failed loads both show default_head_icon, so the "" default for a missing
        // faceLargeFullUrl ends up as the default icon rather than a blank view.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnFail(R.drawable.default_head_icon)
                .showImageForEmptyUri(R.drawable.default_head_icon)
                .build();

        ImageLoader.getInstance().displayImage(url, headerImageView, options);
    }

    public void bindCardData(JSONObject jObj){
        // A null object only logs, and the card keeps whatever it showed before.
        if(jObj==null){
            Log.e("tag", "bindCardData json == null");
            return;
        }
        // Key names are looked up exactly as written; a missing key falls back to "", so the fixed
        // label prefixes below still appear with empty values.
        String name = CommonUtils.optString(jObj, "name", "");
        String collegeName = CommonUtils.optString(jObj, "college_name", "");
        String degreeName = CommonUtils.optString(jObj, "degreeName", "");
        String majorName = CommonUtils.optString(jObj, "majorName", "");
        String graduationName = CommonUtils.optString(jObj, "graduationName", "");
        String faceLargeFullUrl = CommonUtils.optString(jObj, "faceLargeFullUrl", "");
        String phone = CommonUtils.optString(jObj, "phone", "");
        String email = CommonUtils.optString(jObj, "email", "");
        // A missing "sex" defaults to 1, and only the value 2 picks the female icon; every other
        // value shows the male icon.
        int gender = CommonUtils.optInt(jObj, "sex", 1);
        nameView.setText(name);
        collegeInfoView.setText(buildInfoText(collegeName, degreeName, graduationName));
        majorView.setText("专业：" + majorName);
        phoneView.setText("手机：" + phone);
        emailView.setText("邮箱：" + email);
        loadHeaderImage(faceLargeFullUrl);

        Drawable genderIcon = gender == 2 ? getResources().getDrawable(R
                .drawable.icon_resume_female) :
                getResources().getDrawable(R
                        .drawable.icon_resume_male);
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set first or
        // the icon would have zero size.
        genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
        nameView.setCompoundDrawables(null, null, genderIcon, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check prevents a second registration when the view is attached again, which EventBus
        // would reject.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_edit_info:
                if(getContext()!=null){
                    Intent editIntent = new Intent(getContext(),CardInfoEditActivity.class);
                    getContext().startActivity(editIntent);
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the bus from holding and calling into a view that is no
        // longer on screen.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus finds this handler by its onEvent name and runs it on the posting thread; since
     * bindCardData changes views, the event must be posted from the main thread.
     */
    public void onEvent(CardInfoUpdateEvent event){
        bindCardData(event.getInfo());
    }
}
