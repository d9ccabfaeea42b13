/*
 * Shows the detail page of a position item handed in through setInfoItem. onViewCreated sets a
 * fixed title, requests the full record with SxViewRequest and marks the item read. On success,
 * bindDetail merges the returned JSON into the item and fills the header, the tags and the
 * optional address, expiry and requirement rows. A scroll listener swaps the title between the
 * fixed caption and the item's own title. Clicks open the company page, toggle the favorite
 * through AppPreferences, or stack a ResumePickerFragment, and the favorite and resume actions
 * send logged-out users to login; setInfoItem must run before the view is created, because loading
 * reads infoItem2.
 */
package com.taldatix.shixi.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.SXPositionItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.recruit.SxViewRequest;
import com.taldatix.shixi.recruit.XyzpViewRequest;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.widget.InfoScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PositionDetailFragment extends ShareFragment {

    /**
     * Fixed caption used at the top of the scroll; the scroll listener compares the current title
     * against it.
     */
    public final String title2 = "职位详情";

    private TextView positionNameView;
    private TextView subtitleView;
    private TextView companyNameView;
    private TextView companyDescView;
    private TextView contentView3;
    private ImageView logoView;

    private View workPlaceLayout;
    private View expireTimeLayout;
    private View otherRequireLayout;
    private TextView workPlaceView;
    private TextView expireTimeView;
    private TextView otherRequireView;

    private TextView salaryView;
    private TextView placeView;
    private TextView educationView;
    private TextView workDaysView;
    private TextView regularView;

    private TextView favoriteView;
    private InfoScrollView scrollView;
    /**
     * The expiry timestamp is parsed with this full form and reformatted with the date-only form
     * below.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Shared options for the company logo: the default logo appears while loading, on failure and
     * for an empty URL, and loaded images are cached both in memory and on disk.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_logo)
            .showImageOnFail(R.drawable.default_logo)
            .showImageForEmptyUri(R.drawable.default_logo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * The same item is passed to the superclass; bindDetail and openCompanyInfo cast it to
     * SXPositionItem, so it must be one.
     */
    protected InfoItem infoItem2;

    /**
     * Fills the header and tag views from the item, except the company introduction, which is read
     * straight from the JSON.
     */
    private void bindPosition(SXPositionItem sxPosition, JSONObject json) {
        positionNameView.setText(sxPosition.getTitle());
        subtitleView.setText(sxPosition.getTradeInfo());
        companyNameView.setText(sxPosition.getCompanyFullname());
        String description = BaseItem.getStringValueByKeyForJSON(json, "companyIntro", "");
        // An empty or missing introduction shows a placeholder text instead of a blank area.
        if (TextUtils.isEmpty(description)) description = "暂无";
        companyDescView.setText(description);
        ImageLoader.getInstance().displayImage(sxPosition.getImageUrl3(), logoView, imageOptions);
        salaryView.setText(sxPosition.getSalaryText());
        placeView.setText(sxPosition.getCity());
        workDaysView.setText(sxPosition.getDaysAWeek());
        educationView.setText(sxPosition.getEducationText());
        // Only a value of exactly 1 shows the label; any other value hides the view with
        // INVISIBLE, which keeps its space in the layout.
        if (sxPosition.getCanRegular() == 1) {
            regularView.setText("可转正");
        } else {
            regularView.setVisibility(View.INVISIBLE);
        }
        // The favorite icon follows the saved flag as it stands after the merge in bindDetail.
        updateFavoriteIcon(sxPosition.isSaved());
    }

    /**
     * Each of the three optional rows (address, expiry and other requirements) is hidden with GONE
     * when its text is empty, and shown with the text otherwise.
     */
    private void bindDetail(JSONObject json) {
        // A null response skips the merge, so the views are filled from whatever the item already
        // holds.
        if (json != null) {
            infoItem2.updateContentByJson(json);
        }
        SXPositionItem sxPosition = (SXPositionItem) infoItem2;
        bindPosition(sxPosition, json);
        String content = BaseItem.getStringValueByKeyForJSON(json, "descriptionText", "");
        contentView3.setText(content);
        String workPlace = BaseItem.getStringValueByKeyForJSON(json, "address", "");
        if (TextUtils.isEmpty(workPlace)) {
            workPlaceLayout.setVisibility(View.GONE);
        } else {
            workPlaceLayout.setVisibility(View.VISIBLE);
            workPlaceView.setText(workPlace);
        }
        String expireTime = BaseItem.getStringValueByKeyForJSON(json, "expireTime", "");
        // A value in the "yyyy-MM-dd HH:mm:ss" form is cut to its date part. When parsing fails,
        // including for an empty string, the exception is caught and the original text is kept. As
        // a result, a non-empty value in another form is shown as is, and an empty one hides the
        // row.
        try {
            Date date = dateTimeFormat.parse(expireTime);
            expireTime = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(expireTime)) {
            expireTimeLayout.setVisibility(View.GONE);
        } else {
            expireTimeLayout.setVisibility(View.VISIBLE);
            expireTimeView.setText(expireTime);
        }
        String otherRequire = BaseItem.getStringValueByKeyForJSON(json, "otherText", "");
        if (TextUtils.isEmpty(otherRequire)) {
            otherRequireLayout.setVisibility(View.GONE);
        } else {
            otherRequireLayout.setVisibility(View.VISIBLE);
            otherRequireView.setText(otherRequire);
        }
    }

    /**
     * Builds the detail request for the item's article id and sends it. The auth value is attached
     * only for a logged-in user.
     */
    private void loadDetail() {
        SxViewRequest.SxViewBuilder builder = new SxViewRequest.SxViewBuilder();
        builder.withSxId(infoItem2.getArticleId());
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.withAuth(LoginManager.getInstance().getUser().getAuth());
        }
        builder.withCallback(new XyzpViewRequest.XyzpViewCallback() {
            @Override
            public void onError(String error) {
                // On error only the loading indicator is removed, and the views keep their layout
                // defaults.
                hideLoading();
            }

            @Override
            public void onSuccess(final JSONObject json) {
                // The indicator is hidden before binding. The item is then marked read again with
                // its merged content, after onViewCreated already marked it right after sending.
                hideLoading();
                bindDetail(json);
                AppPreferences.getInstance().markReaded(infoItem2);
            }
        });
        showLoading();
        builder.build().send();
    }

    /**
     * Passes the company id as "id" and adds the company page on top of R.id.container. Using add
     * rather than replace keeps this page underneath, so Back returns to it through the "position"
     * back-stack entry.
     */
    private void openCompanyInfo() {
        CompanyInfoFragment fragment = new CompanyInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", ((SXPositionItem) infoItem2).getCompanyId());
        fragment.setArguments(bundle);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("position");
        ft.add(R.id.container, fragment).commit();
    }

    /**
     * Does nothing without an item. A logged-in user with a network connection gets the server
     * call, a user without a connection gets a toast, and a logged-out user is sent to login.
     */
    private void toggleFavorite() {
        if (infoItem2 != null) {
            if (LoginManager.getInstance().isLoggedIn()) {
                if (CommonUtils.isNetworkAvailable(getActivity())) {
                    AppPreferences.getInstance().favorite(infoItem2, new AppPreferences.ActionCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            // The local saved flag flips only after the server reports success.
                            // The icon and the toast then follow the new state: a saved item shows
                            // the first message and an unsaved one the second.
                            infoItem2.toggleSaved();
                            updateFavoriteIcon(infoItem2.isSaved());
                            if (infoItem2.isSaved()) {
                                Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            // The failure message from AppPreferences is shown unchanged.
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    CommonUtils.showToast("当前网络不可用", getActivity());
                }
            } else if (getActivity() != null) {
                CommonUtils.startLoginActivity(getActivity());
            }
        }
    }

    /**
     * Opens the resume picker as a panel over this page. The article id goes in under "infoId",
     * which ResumePickerFragment reads in onCreate.
     */
    private void openPostResume() {
        if (!LoginManager.getInstance().isLoggedIn() && getActivity() != null) {
            CommonUtils.startLoginActivity(getActivity());
            return;
        }
        ResumePickerFragment fragment = new ResumePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("infoId", infoItem2.getArticleId());
        fragment.setArguments(bundle);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("info");
        // The picker enters with the slide-in animation and leaves on pop with the slide-out; the
        // two zeros mean no animation for the other two transitions.
        ft.setCustomAnimations(R.anim.xjh_zw_view_bottom_in_animation, 0, 0, R.anim.view_bottom_out_animation);
        ft.add(R.id.container, fragment);
        ft.commit();
    }

    /**
     * Keeps its own reference to the item and still forwards it, so the superclass has it too.
     */
    @Override
    public Fragment setInfoItem(InfoItem item) {
        infoItem2 = item;
        return super.setInfoItem(infoItem2);
    }

    @Override
    public void initViews(View view) {
        // The superclass runs first, before this fragment's own view lookups.
        super.initViews(view);
        positionNameView = (TextView) view.findViewById(R.id.text_position_name);
        subtitleView = (TextView) view.findViewById(R.id.text_subtitle);
        companyNameView = (TextView) view.findViewById(R.id.text_company_full_name);
        companyDescView = (TextView) view.findViewById(R.id.text_company_description);
        contentView3 = (TextView) view.findViewById(R.id.text_content_id);
        logoView = (ImageView) view.findViewById(R.id.company_logo_image);

        workPlaceLayout = view.findViewById(R.id.layout_work_place);
        expireTimeLayout = view.findViewById(R.id.layout_expire_time);
        otherRequireLayout = view.findViewById(R.id.layout_other_require);
        workPlaceView = (TextView) view.findViewById(R.id.text_work_place);
        expireTimeView = (TextView) view.findViewById(R.id.text_expire_time);
        otherRequireView = (TextView) view.findViewById(R.id.text_other_require);

        salaryView = (TextView) view.findViewById(R.id.text_salary);
        placeView = (TextView) view.findViewById(R.id.text_place);
        educationView = (TextView) view.findViewById(R.id.text_eduction);
        workDaysView = (TextView) view.findViewById(R.id.text_work_days);
        regularView = (TextView) view.findViewById(R.id.text_regular);

        favoriteView = (TextView) view.findViewById(R.id.text_favorite);
        // This fragment acts as the click listener, and onClick dispatches on the view id.
        favoriteView.setOnClickListener(this);
        view.findViewById(R.id.text_post_resume).setOnClickListener(this);

        scrollView = (InfoScrollView) view.findViewById(R.id.scroll_view_id);
        scrollView.setScrollViewListener(new InfoScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(ScrollView sv, int scrollX, int scrollY, int oldX, int oldY) {
                // While scrollY is under 265 pixels the fixed caption is shown; from 265 on, the
                // position's own title replaces it. The equality checks make setTitle run only
                // when the title actually changes, not on every scroll event.
                if (scrollY < 265) {
                    if (!getTitle().equals(title2)) {
                        setTitle(title2);
                    }
                } else {
                    if (getTitle().equals(title2)) {
                        setTitle(infoItem2.getTitle());
                    }
                }
            }
        });

        view.findViewById(R.id.view_company_info).setOnClickListener(this);
    }

    public void updateFavoriteIcon(boolean favorite) {
        Drawable drawable;
        if (favorite) {
            drawable = getResources().getDrawable(R.drawable.icon_item_not_save_green);
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_info_save_green);
        }
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are first
        // set to the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        favoriteView.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The title is reset to the fixed caption each time the view is created. The back arrow is
        // looked up in contentView, which comes from the superclass.
        setTitle(title2);
        contentView.findViewById(R.id.top_bar_left_image_back).setOnClickListener(this);
        // markReaded runs right after the send, so the item counts as read even if the request
        // later fails.
        loadDetail();
        AppPreferences.getInstance().markReaded(infoItem2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_position_info;
    }

    @Override
    public void onClick(View view) {
        // The superclass handles its own clicks first; the switch then covers this page's four
        // controls.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.top_bar_left_image_back:
                getActivity().onBackPressed();
                break;
            case R.id.view_company_info:
                openCompanyInfo();
                break;
            case R.id.text_favorite:
                toggleFavorite();
                break;
            case R.id.text_post_resume:
                openPostResume();
                break;
            default:
                break;
        }
    }
}
