/*
 * Shows the detail page for one job posting. It first binds whatever the ZWInfoItem already holds,
 * then fetches the full article to fill in the intro, the saved and submitted flags, and a list of
 * other postings. The item comes from setItem or else from ItemCache, and tapping another posting
 * passes it on through ItemCache before starting ItemDetailActivity. Top-bar buttons toggle the
 * favorite and share. The resume button, after a login check and a confirmation, sends an
 * application and locks itself once the posting counts as submitted.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.ZWInfoItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.FilterDataManager;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZWInfoFragment extends TopBarFragment {

    private ImageView companyImageView;
    private TextView titleView3;
    private TextView companyTitleView;

    private TextView dutiesView;
    private TextView requirementsView;
    private TextView treatmentView;
    private TextView jobPropertyView;
    private TextView eduLimitView;
    private TextView cityView;
    private TextView endTimeView;
    private TextView numberView;
    private TextView positionView;
    private TextView otherInfoView;
    private TextView departmentView;
    private TextView introTextView;
    private View otherIntroLayout;

    /**
     * Intro HTML from the article response, or "无" when it is empty; rendered at the end of
     * bindInfo.
     */
    private String introText;

    /**
     * Other postings from the article's zw array. The adapter reads this field directly, so
     * bindInfo can swap in a new list and just notify.
     */
    private List<ZWInfoItem> otherItems;
    private ZWOtherAdapter adapter;
    private ListView listView;

    private ScrollView scrollView;

    /**
     * The posting shown. It should be set before onViewCreated, which otherwise pulls it from
     * ItemCache.
     */
    private ZWInfoItem item;

    /**
     * Starts false and becomes true from issubmited in the article response or after a successful
     * submit; updateResumeButton reads it.
     */
    private boolean submitted = false;

    private ImageButton favoriteButton;
    private ImageButton shareButton;
    private Button resumeButton;

    /**
     * Holds the dialog of the latest request; hideLoading dismisses whichever dialog was stored
     * last.
     */
    private Dialog loadingDialog;

    private String logTag = "ZWInfoFragment";

    /**
     * Fetches the full article. A response whose state is not ok, or that lacks the state fields,
     * binds nothing, but the loading dialog is hidden either way.
     */
    private void loadArticle(String articleId) {
        final ApiUrl apiUrl = new ApiUrl("article");
        apiUrl.addParam("source", "zw");
        apiUrl.addParam("id", articleId);

        if (LoginManager.getInstance().isLoggedIn()) {
            apiUrl.addParam("auth", LoginManager.getInstance().getUser().getAuth());
        }

        loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        loadingDialog.show();

        AppJsonRequest jsonRequest = new AppJsonRequest(apiUrl.buildSignedUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    // Lowercasing makes "OK" and "ok" both count as success.
                    String state = object.getJSONObject("state").getString("state").toLowerCase();
                    if ("ok".equals(state)) {
                        bindInfo(object);
                    }
                } catch (JSONException ex) {

                }

                // Outside the try, so the dialog closes even when parsing throws.
                hideLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
            }
        });
        RequestManager.getInstance().addRequest(jsonRequest);

    }

    /**
     * Fills the page from the response's info object in order, and any JSONException silently
     * stops the remaining steps. For example, a missing zw array leaves the old list in place and
     * the intro view unset, because the intro is rendered last.
     */
    private void bindInfo(JSONObject object) {
        try {
            introText = object.getJSONObject("info").getString("intro");
            // An empty intro shows as "无" (none).
            if (TextUtils.isEmpty(introText)) {
                introText = "无";
            }

            // Only an item with an empty title is refilled from info and rebound; an item that
            // already has a title keeps its own fields.
            if (TextUtils.isEmpty(item.getTitle())) {
                item.updateContentByJson(object.getJSONObject("info"));
                bindItemViews();
            }

            // Both flags are optional; absent keys keep the current saved and submitted values.
            if (object.getJSONObject("info").has("issave")) {
                item.setSaved(object.getJSONObject("info").getBoolean("issave"));
            }

            if (object.getJSONObject("info").has("issubmited")) {
                submitted = object.getJSONObject("info").getBoolean("issubmited");
            }

            refreshFavoriteIcon();
            updateResumeButton();

            JSONArray zwArray = object.getJSONObject("info").getJSONArray("zw");

            int count = zwArray.length();

            // A fresh list replaces the old one instead of being appended to, so repeated loads
            // never duplicate entries.
            otherItems = new ArrayList<>();

            for (int i = 0; i < count; ++i) {
                JSONObject json = zwArray.getJSONObject(i);

                ZWInfoItem infoItem = new ZWInfoItem(json);

                otherItems.add(infoItem);

            }

            adapter.notifyDataSetChanged();
            // Resets the scroll to the top once the list content has changed.
            scrollView.scrollTo(0, 0);
            scrollView.postInvalidate();

            introTextView.setText(Html.fromHtml(introText));

        } catch (JSONException ex) {

        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * When submitted, the button shows the sent label and is locked; otherwise it offers to send
     * the resume. initViews calls this while submitted is still false.
     */
    private void updateResumeButton() {
        if (submitted) {
            resumeButton.setText("已投递");
            resumeButton.setEnabled(false);
            resumeButton.setClickable(false);
        } else {
            resumeButton.setText("投递简历");
            resumeButton.setEnabled(true);
            resumeButton.setClickable(true);
        }
    }

    /**
     * Logged-out users get the login alert. Logged-in users must confirm before submitResume runs.
     */
    private void onResumeClick() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            showLoginAlert();
        } else {

            new ConfirmDialogFragment().setContent("你确定要投递简历吗", new ConfirmDialogFragment.ConfirmCallback() {
                @Override
                public void onResult(boolean sure) {
                    if (sure) {
                        submitResume();
                    }
                }
            }).show(this.getChildFragmentManager(), "alert");

        }
    }

    /**
     * Records a view statistic for this item through AppPreferences, once per onViewCreated.
     */
    private void reportView() {
        AppPreferences.getInstance().statEvent(item, "1007");
    }

    /**
     * Sends the application with the article id, the category as kind, and the user's auth.
     * Callers must ensure a logged-in user, since getUser() is read without a check.
     */
    private void submitResume() {
        final ApiUrl apiUrl = new ApiUrl("sendpost");
        apiUrl.addParam("iid", item.getArticleId());
        apiUrl.addParam("kind", item.getCategory());
        apiUrl.addParam("auth", LoginManager.getInstance().getUser().getAuth());

        loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        loadingDialog.show();

        AppJsonRequest jsonRequest = new AppJsonRequest(apiUrl.buildSignedUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                // Dismissed before parsing, so a JSON error cannot leave the dialog open.
                hideLoading();

                try {
                    String state = object.getJSONObject("state").getString("state").toLowerCase();
                    if ("ok".equals(state)) {
                        JSONObject info = object.getJSONObject("info");
                        // restTimes is shown as returned; e.g. "3" gives a toast saying the send
                        // succeeded and three sends remain this term.
                        String restTimes = info.getString("restTimes");

                        String message = "投递成功\n本学期你还有" + restTimes + "个投递配额";
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        submitted = true;
                        updateResumeButton();
                    } else {
                        // On failure the server's exception.ex text is shown as is; with no
                        // exception object the user sees nothing.
                        if (object.has("exception")) {
                            JSONObject exception = object.getJSONObject("exception");
                            String ex = exception.getString("ex");
                            Toast.makeText(getActivity(), ex, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException ex) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
            }
        });
        RequestManager.getInstance().addRequest(jsonRequest);
    }

    private void showLoginAlert() {
        LoginAlertDialogFragment dialogFragment = new LoginAlertDialogFragment();
        dialogFragment.show(getChildFragmentManager(), "alert");
    }

    /**
     * Lists other postings from otherItems. getItemId is always 0, so a row is identified only by
     * its position.
     */
    public class ZWOtherAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return otherItems.size();
        }

        @Override
        public Object getItem(int position) {
            return otherItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and recycled, but the three text views are looked up on every
            // call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zw_other_item_layout, null);
            }

            TextView nameView = (TextView) convertView.findViewById(R.id.zw_name_text_id);
            TextView infoView = (TextView) convertView.findViewById(R.id.zw_info_text_id);
            TextView subTextView = (TextView) convertView.findViewById(R.id.zw_sub_text_id);

            ZWInfoItem item = (ZWInfoItem) getItem(position);
            nameView.setText(item.getTitle());
            infoView.setText(item.getSummary2());
            subTextView.setText(item.getFullName());

            return convertView;
        }
    }

    /**
     * Call before the fragment's view is created; returns this so it can be chained.
     */
    public ZWInfoFragment setItem(ZWInfoItem item) {
        this.item = item;
        return this;
    }

    /**
     * Registers this fragment as the click listener for favorite, share and resume, which onClick
     * tells apart. onViewCreated depends on the views found here.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);

        companyImageView = (ImageView) view.findViewById(R.id.company_image_view_id);
        dutiesView = (TextView) view.findViewById(R.id.duties_textview_id);
        requirementsView = (TextView) view.findViewById(R.id.requirements_textview_id);
        treatmentView = (TextView) view.findViewById(R.id.treatment_view_id);
        jobPropertyView = (TextView) view.findViewById(R.id.job_property_view_id);
        eduLimitView = (TextView) view.findViewById(R.id.edulimit_view_id);
        cityView = (TextView) view.findViewById(R.id.city_view_id);
        endTimeView = (TextView) view.findViewById(R.id.endtime_view_id);
        numberView = (TextView) view.findViewById(R.id.number_view_id);
        positionView = (TextView) view.findViewById(R.id.position_view_id);
        departmentView = (TextView) view.findViewById(R.id.department_view_id);
        introTextView = (TextView) view.findViewById(R.id.text_intro_id);
        otherIntroLayout = view.findViewById(R.id.other_intro_layout_id);
        listView = (ListView) view.findViewById(R.id.list_view_id);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view_id);
        titleView3 = (TextView) view.findViewById(R.id.title_view_id);
        otherInfoView = (TextView) view.findViewById(R.id.other_info_textview_id);
        companyTitleView = (TextView) view.findViewById(R.id.company_title_text);

        favoriteButton = (ImageButton) view.findViewById(R.id.bar_menu_favorite_id);
        shareButton = (ImageButton) view.findViewById(R.id.bar_menu_share_id);
        resumeButton = (Button) view.findViewById(R.id.action_resume_button_id);

        resumeButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Passes the tapped posting through ItemCache instead of the intent. This is the same
        // cache onViewCreated falls back to when setItem was not called.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                ZWInfoItem item = (ZWInfoItem) parent.getAdapter().getItem(position);

                Intent intent = new Intent(getActivity(), ItemDetailActivity.class);

                ItemCache.getInstance().setItem(item);

                getActivity().startActivity(intent);
            }
        });

        updateResumeButton();
    }

    /**
     * Order matters. otherItems must exist before the adapter is attached, and item must be
     * resolved before binding, refreshFavoriteIcon and loadArticle, which all dereference it.
     */
    @Override
    public void onViewCreated() {
        super.onViewCreated();

        otherItems = new ArrayList<ZWInfoItem>();

        if (item == null) {
            item = (ZWInfoItem) ItemCache.getInstance().getItem();
        }

        bindItemViews();

        adapter = new ZWOtherAdapter();
        listView.setAdapter(adapter);

        refreshFavoriteIcon();
        loadArticle(item.getArticleId());

        setTitle("招聘职位信息");

        reportView();
    }

    /**
     * Shows the pressed star for a saved item; called after the article response and after each
     * favorite toggle.
     */
    public void refreshFavoriteIcon() {
        if (item.isSaved()) {
            favoriteButton.setImageResource(R.drawable.star_white_pressed);
        } else {
            favoriteButton.setImageResource(R.drawable.star_white_normal);
        }
    }

    /**
     * With an item, fills every field view. Each labeled value goes through
     * InfoItem.formatLabeledValue, and the job type shows the category title looked up from the
     * item's property. Without an item, it only tries to take the cached one and binds nothing.
     */
    private void bindItemViews() {
        if (item != null) {
            ImageLoader.getInstance().displayImage(item.getLogo(), companyImageView);
            dutiesView.setText(item.getDuties());
            requirementsView.setText(item.getRequirements());

            treatmentView.setText(InfoItem.formatLabeledValue("薪资待遇", item.getSalaryRange()));
            endTimeView.setText(InfoItem.formatLabeledValue("截止日期", item.getFormattedEndDate()));
            eduLimitView.setText(InfoItem.formatLabeledValue("学历要求", item.getEducationText()));
            departmentView.setText(InfoItem.formatLabeledValue("所属部门", item.getDepartment()));
            numberView.setText(InfoItem.formatLabeledValue("招聘人数", item.getRecruitText()));
            cityView.setText(InfoItem.formatLabeledValue("工作地点", item.getCityText()));
            jobPropertyView.setText(InfoItem.formatLabeledValue("工作性质", item.getJobTypeText()));
            positionView.setText(InfoItem.formatLabeledValue("职位类型", FilterDataManager.getInstance()
                    .getCategoryTitle(item.getProperty())));

            titleView3.setText(item.getTitle());
            companyTitleView.setText(item.getFullName());

            String otherInfo = item.getOtherInfo();
            // Empty or "无" other-info hides the whole section instead of showing a placeholder.
            if (TextUtils.isEmpty(otherInfo) || "无".equals(otherInfo)) {
                otherIntroLayout.setVisibility(View.GONE);
            } else {
                otherInfoView.setText(item.getOtherInfo());
                otherIntroLayout.setVisibility(View.VISIBLE);
            }

        } else {
            try {
                // A cached item of another class throws ClassCastException here; it is printed and
                // item stays null.
                item = (ZWInfoItem) ItemCache.getInstance().getItem();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.zw_info_layout;
    }

    @Override
    public void onClick(View v) {
        // favorite() picks add or del from the current saved flag, so the flag is toggled locally
        // only after the request is made. The icon and the toast both reflect the new state.
        if (favoriteButton == v) {
            if (LoginManager.getInstance().isLoggedIn()) {
                AppPreferences.getInstance().favorite(item, null);
                item.toggleSaved();
                refreshFavoriteIcon();
                if (item.isSaved()) {
                    Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();
                }
            } else {
                showLoginAlert();
            }
        } else if (shareButton == v) {
            // Share opens a dialog for the current item, with no login check.
            new ShareDialog(getActivity()).setItem(item).show();
        } else if (v.getId() == R.id.action_resume_button_id) {
            // The resume button is matched by id instead of by field reference.
            onResumeClick();
        }

        // Every click, including those handled above, also reaches TopBarFragment's handler.
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
