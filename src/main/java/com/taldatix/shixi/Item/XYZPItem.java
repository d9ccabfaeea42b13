/*
 * A campus-recruitment list entry filled from a JSON record. updateContentByJson reads the
 * company, logo URL, saved and official flags, active time, and city, keyword and position arrays.
 * bindView turns that state into the row. City and keyword texts are the arrays joined with two
 * spaces. The logo goes through the shared ImageLoader, and loadLogo remembers the ImageView so
 * getCachedBitmap can later find the same memory-cache entry for sharing. Expired items get grey
 * colours and an extra badge; live ones get normal colours, with a lighter title when highlighted.
 */
package com.taldatix.shixi.Item;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.widget.ItemsGroupLinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园招聘列表项
 *
 */
public class XYZPItem extends InfoItem {

    /**
     * Null when the record had no "infocity" array. bindView shows both null and empty as "全国".
     */
    protected String cityText;
    protected String keywordText;

    /**
     * Each list stays null unless the matching array key was present in the last parsed record.
     */
    protected List<String> cityList;
    protected List<String> keywordList;
    protected List<String> positionNames;

    private String logoUrl;

    private String company;

    private String itemId;

    /**
     * getDateText and getFormattedDate parse this as "yyyy-MM-dd HH:mm:ss"; any other shape yields
     * an empty date text.
     */
    protected String activeTime;

    /**
     * True only when "is_official" is exactly 1; bindView uses it to show the official badge.
     */
    protected boolean official2;

    public XYZPItem(String text) {
        super(text);
    }

    public XYZPItem(JSONObject obj) {
        super(obj);
    }

    @Override
    public String getCategory() {
        return "xyzp";
    }

    @Override
    public String getWebTitle() {
        return this.getTitle() + "－示例站";
    }

    @Override
    public String getWebUrl() {
        // The path is built from getCategory, so subclasses that override the category get their
        // own URL path.
        return "http://m.jobsite.example/" + getCategory() + "/" + getArticleId();
    }

    @Override
    public void updateContentByJson(JSONObject obj) {
        super.updateContentByJson(obj);
        try {
            // A missing id becomes "0", because the int default 0 is concatenated to a string.
            this.itemId = "" + super.getIntValueByKeyForJSON(obj, "id", 0);
            this.company = super.getStringValueByKeyForJSON(obj, "company", "");

            // With a regulation id present, the article id moves into itemId, replacing the value
            // set above, and the regulation id becomes the article id. For example, article id
            // "12" with regulation_id "7" gives itemId "12" and article id "7".
            if (obj.has("regulation_id")) {
                this.itemId = this.getArticleId();
                this.setArticleId(super.getStringValueByKeyForJSON(obj, "regulation_id", this.getArticleId()));
            }


            logoUrl = super.getStringValueByKeyForJSON(obj, "logoUrl", "");
            this.setSaved(super.getBooleanValueByKeyForJSON(obj, "isSaved", false));
            if (super.getIntValueByKeyForJSON(obj, "is_official", 0) == 1) {
                official2 = true;
            } else {
                official2 = false;
            }

            activeTime = super.getStringValueByKeyForJSON(obj, "active_time", "");
            // Falls back to "catchtime" whenever CommonUtils.isNotNullString rejects the active
            // time, such as when "active_time" is missing and the "" default is used.
            if(!CommonUtils.isNotNullString(activeTime)){
                activeTime = super.getStringValueByKeyForJSON(obj, "catchtime", "");
            }

            if (obj.has("infocity")) {
                JSONArray cities = obj.getJSONArray("infocity");

                // The separator goes only between entries, so ["A","B"] becomes "A  B". An empty
                // array gives "", which bindView still shows as "全国".
                StringBuilder builder = new StringBuilder("");
                cityList = new ArrayList<String>();
                int cnt = cities.length();
                for (int i = 0; i < cnt; i++) {
                    String str = cities.getString(i);
                    cityList.add(str);
                    builder.append(str);
                    if (i < cnt - 1) {
                        builder.append("  ");
                    }
                }

                cityText = builder.toString();
            }

            if (obj.has("infokeyDisplay")) {
                // Joined the same way as the cities, with two spaces between entries and none at
                // the end.
                JSONArray keywords = obj.getJSONArray("infokeyDisplay");

                StringBuilder builder = new StringBuilder();
                keywordList = new ArrayList<String>();

                int cnt = keywords.length();
                for (int i = 0; i < cnt; i++) {
                    String str = keywords.getString(i);
                    keywordList.add(str);
                    builder.append(str);
                    if (i < cnt - 1) {
                        builder.append("  ");
                    }
                }

                keywordText = builder.toString();
            }

            if (obj.has("positionNames")) {
                JSONArray positions = obj.getJSONArray("positionNames");
                // Position names are kept only as a list; bindView hands them to the group view as
                // chips.
                positionNames = new ArrayList<String>();
                int cnt = positions.length();
                for (int i = 0; i < cnt; i++) {
                    String str = positions.getString(i);
                    positionNames.add(str);
                }
            }
        } catch (JSONException e) {
            // A key that is present but not an array throws here and skips every later step.
            // Fields assigned before the failure keep their new values.
            e.printStackTrace();
        }
    }

    @Override
    public void loadLogo(ImageView imgView) {
        // Kept so getCachedBitmap can rebuild the cache key from this view's size.
        this.logoView = imgView;
        // Built once per item and reused on every later bind. The default logo covers loading,
        // failure and an empty URL. RGB_565 uses two bytes per pixel instead of four.
        if (this.displayOptions == null) {
            this.displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_logo)
                    .showImageOnFail(R.drawable.default_logo)
                    .showImageForEmptyUri(R.drawable.default_logo)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        ImageLoader.getInstance().displayImage(logoUrl, imgView, displayOptions);

    }

    @Override
    public Bitmap getCachedBitmap() {
        // Returns null until loadLogo has run, and also when the logo is not in the memory cache.
        Bitmap bitmap = null;

        if (this.logoView != null) {
            ImageAware imageAware = new ImageViewAware(this.logoView);
            String imageUri = logoUrl;
            // The memory cache is keyed by URI plus target size, so the key is rebuilt from the
            // same view's current width and height.
            ImageSize targetSize = new ImageSize(imageAware.getWidth(), imageAware.getHeight());
            String key = MemoryCacheUtils.generateKey(imageUri, targetSize);
            bitmap = ImageLoader.getInstance().getMemoryCache().get(key);
        }

        return bitmap;
    }

    @Override
    public int getLayoutId() {
        return R.layout.xz_item_layout;
    }

    public void setItemId(String itemId){
        this.itemId = itemId;
    }

    @Override
    public Spanned getSpannedTitle() {
        return null;
    }

    public String getDisplayCompany() {
        // An empty or null company falls back to the item title.
        return TextUtils.isEmpty(company) ? this.getTitle() : company;
    }

    @Override
    public Spanned getDetailText() {
        return null;
    }

    @Override
    public Spanned getSummary() {
        return null;
    }

    @Override
    public Spanned getExtraText() {
        return null;
    }

    /**
     * These formatters are static and shared by every item and subclass; ZPHItem's detail text
     * relies on its own copies.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");

    /**
     * Same-year dates show as "MM-dd" and other years as "yyyy-MM-dd". A parse failure, such as an
     * empty active time, returns "" after printing the stack trace.
     */
    public String getDateText() {
        Date date;
        String dateText = "";
        try {
            date = dateTimeFormat.parse(this.activeTime);
            Calendar today = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (CommonUtils.isSameYear(today, calendar)) {
                dateText = monthDayFormat.format(date);
            } else {
                dateText = dateFormat.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return dateText;
    }

    /**
     * Always the full "yyyy-MM-dd" form regardless of year; a parse failure silently returns "".
     */
    public String getFormattedDate() {
        Date date;
        String dateText = "";
        try {
            date = dateTimeFormat.parse(this.activeTime);
            dateText = dateFormat.format(date);
        } catch (ParseException e) {
        }


        return dateText;
    }

    public List<String> getCityList() {
        return cityList;
    }

    public List<String> getKeywordList() {
        return keywordList;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public void bindView(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.title_view_id);
        // Shows the company name, or the title when the company is empty, through
        // formatStrikeHtml.
        titleView.setText(this.formatStrikeHtml(getDisplayCompany()));

        View saveState = view.findViewById(R.id.save_state_view_id);
        // Each flag sets both visible and gone, so a reused row view does not keep the previous
        // item's state.
        if (this.isSaved()) {
            saveState.setVisibility(View.VISIBLE);
        } else {
            saveState.setVisibility(View.GONE);
        }

        ImageView official = (ImageView) view.findViewById(R.id.official_state_view_id);
        View top = view.findViewById(R.id.top_state_view_id);
        View oldSkinImgView=view.findViewById(R.id.old_state_view_id);

        if (this.official2) {
            official.setVisibility(View.VISIBLE);
        } else {
            official.setVisibility(View.GONE);
        }

        if (this.isTop()) {
            top.setVisibility(View.VISIBLE);
        } else {
            top.setVisibility(View.GONE);
        }

        TextView subTitleView = (TextView) view.findViewById(R.id.text_counts);
        // The date cell shows getDateText, which is empty when the active time fails to parse.
        subTitleView.setText(getDateText());

        TextView addrView = (TextView) view.findViewById(R.id.sub_title_text_id);
        if (TextUtils.isEmpty(cityText)) {
            addrView.setText("全国");
        } else {
            addrView.setText(cityText);
        }

        ItemsGroupLinearLayout groupView = (ItemsGroupLinearLayout) view.findViewById(R.id.end_title_text_id);
        if (this.isExpired()) {
            // Expired items turn chip highlighting off; live items turn it on.
            groupView.setNeedHighlight(false);
        } else {
            groupView.setNeedHighlight(true);
        }
        // The position chips are filled only when the record carried "positionNames".
        groupView.clearItems();
        // Without this check, a record with no "positionNames" would leave positionNames null, so
        // only existing lists are added.
        if (this.positionNames != null) {
            groupView.addItems(this.positionNames);
        }

        ImageView logoView = (ImageView) view.findViewById(R.id.item_icon_image_id);
        // Loading the logo also stores this view for a later getCachedBitmap call.
        this.loadLogo(logoView);

        if (this.isExpired()) {//过期样式新增图片
            oldSkinImgView.setVisibility(View.VISIBLE);
            // ImageView.setAlpha(int) takes 0 to 255, so 100 is about 39% opacity, and the live
            // branch restores 255.
            logoView.setAlpha(100);
            titleView.setTextColor(Color.parseColor("#aaaaaa"));
            subTitleView.setTextColor(Color.parseColor("#cccccc"));
            addrView.setTextColor(Color.parseColor("#cccccc"));
            groupView.setTextColor(Color.parseColor("#cccccc"));
            official.setImageResource(R.drawable.icon_offical_grey);
        }else {
            oldSkinImgView.setVisibility(View.GONE);
            logoView.setAlpha(255);
            // Highlighted live items get the lighter grey title colour, and others get the darker
            // one.
            if (this.highlighted) {
                titleView.setTextColor(Color.parseColor("#8A8D91"));
            } else {
                titleView.setTextColor(Color.parseColor("#515459"));
            }
            subTitleView.setTextColor(Color.parseColor("#8A8D91"));
            addrView.setTextColor(Color.parseColor("#8A8D91"));
            groupView.setTextColor(Color.parseColor("#aaaaaa"));
            official.setImageResource(R.drawable.icon_official);
        }
    }

    @Override
    public String getImageUrl() {
        return this.logoUrl;
    }

    @Override
    public String getSource() {
        // An empty or null source falls back to the category, so a subclass with a different
        // category reports that category.
        if (TextUtils.isEmpty(this.source)) {
            return this.getCategory();
        } else {
            return super.getSource();
        }
    }
}
