/*
 * Event entry tied to a university, a company, a hold time and an address. updateContentByJson
 * reads these after the InfoItem base, then formatHoldTime turns the hold time into an HTML
 * display string and a date label. bindView shows the logo, company or title, display time, short
 * name, address and the official, top, saved and expired states, greying out expired entries.
 * loadLogo, getCachedBitmap and getImageUrl choose the logo URL the same way, so the memory-cache
 * lookup finds what loadLogo displayed.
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
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.UniversityManager;
import com.taldatix.shixi.widget.RotateImageButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 宣讲会Item
 */
public class XJHItem extends InfoItem {

    private String address;
    private int univId;
    private String logoUrl;
    private String holdTime;
    private String company;

    private String dateText;  /// 类似于"2016-10-10 周六"

    private int infoId;

    /**
     * These formatters are static and take the default locale when the class loads, so weekday
     * names from EE follow that locale; fullDateTimeFormat is the one that parses holdtime.
     */
    public static final SimpleDateFormat dateWeekFormat = new SimpleDateFormat("yyyy-MM-dd EE");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH点mm");
    private static final SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat timeWeekFormat = new SimpleDateFormat("EE HH:mm");
    private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * displayTime holds the HTML built by formatHoldTime. displayDate is set to dateText after
     * each JSON update and can be replaced through setDisplayDate.
     */
    private String displayTime;
    private String displayDate;


    /**
     * universityName comes from the JSON "name" or is filled lazily from universityShortName
     * through UniversityManager.
     */
    private String universityShortName;
    private String universityName;


    public XJHItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    public XJHItem(String title) {
        super(title);
    }

    /**
     * 获取宣讲会的标签，如"来源：xxx.com"
     * @return
     */
    public String getSourceLabel(){
        return "来源：" + getWebUrl2();
    }

    /**
     * 宣讲会举办时间，完整带时分秒，类似于"2016-10-11 14:00:00"
     * @return
     */
    public String getHoldTime(){
        return this.holdTime;
    }

    @Override
    public String getCategory() {
        return "xjh";
    }

    /**
     * 加载Logo图片
     * @param logoView
     */
    @Override
    public void loadLogo(ImageView logoView) {
        // The view is kept so getCachedBitmap can later look up the loaded bitmap at this view's
        // size.
        this.logoView = logoView;

        // The default is a fixed upload path ending in univId plus .png, for example 0.png when
        // univ_id was absent. A non-null logoUrl replaces it, even an empty one, and the options
        // then show the default logo for that empty URI.
        String logoImageName = "http://uploads.campus-portal.example/university/" +  univId + ".png";

        if (logoUrl != null) {
            logoImageName = logoUrl;
        }

        // Options are built only while the field is still null and are reused on later binds.
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                    .showImageOnFail(R.drawable.default_logo)
                    .showImageForEmptyUri(R.drawable.default_logo)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .build();
        }
        ImageLoader.getInstance().displayImage(logoImageName, logoView, displayOptions);
    }

    /**
     * 设置显示的日期
     * @param displayDate
     */
    public void setDisplayDate(String displayDate){
        this.displayDate = displayDate;
    }

    @Override
    public int getLayoutId() {
        return R.layout.xjh_item_layout;
    }

    /**
     * 获取Summary
     * @return
     */
    @Override
    public Spanned getSummary() {
        // The resolved name is written back to the field, so later calls skip the lookup unless
        // the result was empty.
        if (TextUtils.isEmpty(universityName)) {
            universityName = UniversityManager.getInstance().getUniversityName(universityShortName);
        }
        return formatLabeledValue("学校", universityName);
    }

    @Override
    public boolean beAbleClick() {
        return true;
    }

    /**
     * 带有来源标签的文本
     * @return
     */
    @Override
    public Spanned getSpannedTitle() {
        String label = "来源";
        return formatLabeledValue(label,  getWebUrl2());
    }

    @Override
    public void bindView(View v) {
        ImageView uniIconView  = (ImageView) v.findViewById(R.id.uni_icon_image_id);
        loadLogo(uniIconView);

        TextView titleView  = (TextView) v.findViewById(R.id.title_view_id);

        String title = getName();
        titleView.setText(formatStrikeHtml(title));

        TextView shortNameAndTimeView  = (TextView) v.findViewById(R.id.time_and_short_view_id);
        // Html.fromHtml is needed because formatHoldTime can embed font tags for the today and
        // tomorrow labels.
        shortNameAndTimeView.setText(Html.fromHtml(getDisplayTime()));

        TextView universityShortNameView =  (TextView) v.findViewById(R.id.uni_short_name_view_id);
        // A missing short name shows a fixed placeholder instead of blank text.
        if(TextUtils.isEmpty(universityShortName)) {
            universityShortNameView.setText("待定");
        }else{
            universityShortNameView.setText(universityShortName);
        }

        TextView addressView  = (TextView) v.findViewById(R.id.address_view_id);
        addressView.setText(getAddress());

        ImageView oldStateView = (ImageView) v.findViewById(R.id.old_state_view_id);
        ImageView officialStateView = (ImageView) v.findViewById(R.id.official_state_view_id);
        ImageView topView = (ImageView) v.findViewById(R.id.top_state_view_id);

        if(isOfficial()){
            officialStateView.setVisibility(View.VISIBLE);
        }else{
            officialStateView.setVisibility(View.GONE);
        }

        if(isTop()){
            topView.setVisibility(View.VISIBLE);
        }else{
            topView.setVisibility(View.GONE);
        }

        RotateImageButton favBtn = (RotateImageButton) v.findViewById(R.id.favorite_btn_id);
        if(isSaved()){
            favBtn.setImageResource(R.drawable.icon_item_xjh_favorite);
        }else{
            favBtn.setImageResource(R.drawable.icon_item_xjh_not_favorite);
        }

        // Expired entries get grey text, the grey official icon and icon alpha 100 out of 255.
        // Each branch sets every one of these colours, alphas and icons, so values left by an
        // earlier bind of the same view are overwritten.
        if (isExpired()) {
            oldStateView.setVisibility(View.VISIBLE);
            uniIconView.setAlpha(100);

            titleView.setTextColor(Color.parseColor("#aaaaaa"));
            shortNameAndTimeView.setTextColor(Color.parseColor("#cccccc"));
            universityShortNameView.setTextColor(Color.parseColor("#cccccc"));
            addressView.setTextColor(Color.parseColor("#cccccc"));
            officialStateView.setImageResource(R.drawable.icon_offical_grey);
        } else {
            oldStateView.setVisibility(View.GONE);
            uniIconView.setAlpha(255);
            // highlighted is inherited state; a highlighted, non-expired entry gets the lighter
            // title colour.
            if(highlighted){
                titleView.setTextColor(Color.parseColor("#8A8D91"));
            }else{
                titleView.setTextColor(Color.parseColor("#515459"));
            }
            shortNameAndTimeView.setTextColor(Color.parseColor("#8A8D91"));
            universityShortNameView.setTextColor(Color.parseColor("#8A8D91"));
            addressView.setTextColor(Color.parseColor("#8A8D91"));
            officialStateView.setImageResource(R.drawable.icon_official);
        }

    }

    @Override
    public Spanned getDetailText() {
        // Falls back to the raw holdtime if parsing fails. For example, "2016-10-11 14:00:00"
        // becomes "2016-10-11 14点00", and hour 14 inserts the afternoon label after the space.
        // Hours 18 to 23 use the evening label, 13 to 17 the afternoon label, and 1 to 12 the
        // morning label.
        String timeText =  this.holdTime;
        try{
            Date date = fullDateTimeFormat.parse(this.holdTime);
            timeText = dateTimeFormat.format(date);
            int hours = date.getHours();
            if(hours > 0){
                if(hours > 17){
                    timeText = timeText.replace(" ", " 晚上");
                }else if(hours > 12){
                    timeText = timeText.replace(" ", " 下午");
                }else{
                    timeText = timeText.replace(" ", " 上午");
                }
            }else{
                // Hour 0 gets no period label, and exactly midnight is treated as no time of day.
                timeText = timeText.replace(" 00点00", "");
            }
        }catch (Exception e){
        }
        return formatLabeledValue("举办时间", timeText);
    }

    @Override
    public Spanned getExtraText() {
        return formatLabeledValue("地点", this.address);
    }

    @Override
    public String getSource() {
        // Falls back to "xjh" when the inherited source is null or empty.
        return TextUtils.isEmpty(super.getSource()) ? "xjh" : super.getSource();
    }
    public void setDisplayTime(String time){
        this.displayTime = time;
    }

    public String getDisplayDate(){
        return this.displayDate;
    }

    public void setDateText(String text){
        this.dateText = text;
    }

    @Override
    public Bitmap getCachedBitmap() {
        String logoImageName = "http://uploads.campus-portal.example/university/" +  univId + ".png";
        if (logoUrl != null) {
            logoImageName = logoUrl;
        }
        Bitmap image = null;
        if (logoView != null) {
            ImageAware imageAware = new ImageViewAware(logoView);
            String memoryCacheKey = MemoryCacheUtils.generateKey(logoImageName, new ImageSize(imageAware.getWidth(), imageAware.getHeight()));
            image = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey);
        }
        return image;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getWebTitle() {
        // Uses the short name as stored, which is empty when the JSON lacked it.
        return getTitle() + " - " + universityShortName + " - 宣讲会校聘网";
    }

    @Override
    public String getImageUrl() {
        String logoUrlVal = "http://uploads.campus-portal.example/university/" +  univId + ".png";
        return (logoUrl != null) ? logoUrl : logoUrlVal;
    }

    /**
     * Does nothing when holdTime is null. dateText becomes the date plus weekday. The date part is
     * MM-dd for dates in the current year and yyyy-MM-dd otherwise. The time part is the weekday
     * and HH:mm, with the same period labels as getDetailText.
     */
    public void formatHoldTime(){
        if(this.holdTime != null){
            String timeText =  this.holdTime;
            String dateAndWeekText = "";
            try {
                Date date = fullDateTimeFormat.parse(this.holdTime);
                String week = dateWeekFormat.format(date);
                dateText = week;
                Calendar thisYearCalendar = Calendar.getInstance();// 获取当前日期
                Calendar dataTimeCalendar = Calendar.getInstance();
                dataTimeCalendar.setTime(date);
                if(CommonUtils.isSameYear(thisYearCalendar,dataTimeCalendar)){
                    dateAndWeekText = monthDayFormat.format(date);
                }else{
                    dateAndWeekText = dateFormat.format(date);
                }
                timeText = timeWeekFormat.format(date);
                int hours = date.getHours();
                if(hours > 0){
                    if(hours > 17){
                        timeText = timeText.replace(" ", " 晚上");
                    }else if(hours > 12){
                        timeText = timeText.replace(" ", " 下午");
                    }else{
                        timeText = timeText.replace(" ", " 上午");
                    }
                }else{
                    // At exactly 00:00 the time is dropped, leaving the weekday and a space.
                    timeText = timeText.replace(" 00:00", " ");
                }
                // Measured from today's midnight, a difference from 0 up to 24 h (86,400,000 ms)
                // adds the orange today label, and from 24 h up to 48 h (172,800,000 ms) adds the
                // blue tomorrow label; earlier times and later days get no label.
                Calendar currentTime = Calendar.getInstance();
                currentTime.set(Calendar.HOUR_OF_DAY,0);
                currentTime.set(Calendar.MINUTE,0);
                currentTime.set(Calendar.SECOND,0);
                currentTime.set(Calendar.MILLISECOND,0);
                long previousDifTime = date.getTime() - currentTime.getTimeInMillis();
                if(previousDifTime >= 0 && previousDifTime < 1000 * 60 * 60 * 24 * 2){
                    if(previousDifTime < 1000 * 60 * 60 * 24){
                        timeText = timeText.replace(" ", " <font color='#F76120'>今天\t\t\t</font>");
                    }else{
                        timeText = timeText.replace(" ", " <font color='#3388ff'>明天\t\t\t</font>");
                    }
                }
                // Every space, including the one appended here, becomes three tabs. For example, a
                // 14:00 event today on 10-11 of this year ends up as 10-11, the weekday, the today
                // label, and then the afternoon label with 14:00, in that order.
                timeText = timeText + " ";
                timeText = timeText.replaceAll(" ", "\t\t\t");

            } catch (Exception e) {
            }
            // If parsing fails, the date part stays empty and the raw holdTime follows the tabs.
            this.displayTime = dateAndWeekText + "\t\t\t" + timeText;

        }
    }

    public String getName(){
        // The company name wins over the title whenever it is non-empty.
        if(!TextUtils.isEmpty(company)){
            return company;
        }
        return getTitle();
    }

    @Override
    public void updateContentByJson(JSONObject jsonObject) {
        // The base class reads its own fields first. Missing keys default to empty text, univ_id
        // to 0, infoId to -1, and logoUrl and name to null, so the logo and name fallbacks apply.
        super.updateContentByJson(jsonObject);
        if(jsonObject != null){
            address = getStringValueByKeyForJSON(jsonObject,"address","");
            holdTime = getStringValueByKeyForJSON(jsonObject,"holdtime","");
            universityShortName = getStringValueByKeyForJSON(jsonObject,"universityShortName","");
            company = getStringValueByKeyForJSON(jsonObject,"company","");
            univId = getIntValueByKeyForJSON(jsonObject,"univ_id",0);
            infoId = getIntValueByKeyForJSON(jsonObject, "infoId", -1);
            logoUrl = getStringValueByKeyForJSON(jsonObject, "logoUrl", null);
            universityName = getStringValueByKeyForJSON(jsonObject, "name", null);
            // Set before formatHoldTime, which may replace it with a source label (ZPHItem).
            setWebUrl(getStringValueByKeyForJSON(jsonObject, "web", ""));
            formatHoldTime();
            // dateText only changes when formatHoldTime parses the time, so a bad holdtime leaves
            // the earlier label here.
            displayDate = dateText;
        }
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public String getAddress(){
        return this.address;
    }

    /** The university's name, resolved from the short name when the JSON gave none. */
    public String getUniversity(){
        if (TextUtils.isEmpty(universityName)) {
            universityName = UniversityManager.getInstance().getUniversityName(universityShortName);
        }
        return universityName;
    }
    public String getLocationText(){
        // Fills universityName the same way getUniversity does, but the returned text holds only
        // the labelled address.
        if (TextUtils.isEmpty(universityName)) {
            universityName = UniversityManager.getInstance().getUniversityName(universityShortName);
        }
        return "举办地点：" + this.address ;
    }

    /**
     * Uses the raw holdtime, unlike getDetailText.
     */
    public String getHoldTimeText(){
        return "举办时间：" + this.holdTime;
    }
}
