/*
 * Extends the detail screen with an e-mail resume flow, used when the loaded item has an e-mail
 * and the screen is not a preview. In that mode loadFromJson goes to bindHeader, which stores
 * content and suggested positions and adds a PositionDescFragment child. createOtherView builds a
 * custom bottom bar from the e-mail and apply URL. The apply button either fetches the user's
 * resumes and reveals the position input, or opens the apply URL. Sending submits to the server;
 * if the reply lists resumes, a selector dialog lets the user pick one and optionally make it the
 * default. App bar scrolling drives the toolbar alpha, the title and the child's bottom margin.
 */
package com.taldatix.shixi.fragment.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.ResumeItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.recruit.XyzpViewRequest;
import com.taldatix.shixi.api.request.ResumeRequest;
import com.taldatix.shixi.api.request.ResumeStateRequest;
import com.taldatix.shixi.api.request.ResumeUpdateRequest;
import com.taldatix.shixi.api.request.XyzpSubmitResumeRequest;
import com.taldatix.shixi.fragment.BaseFragment;
import com.taldatix.shixi.fragment.ListSelectFragment;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeDetailFragment extends XyzpDetailFragment
        implements AppBarLayout.OnOffsetChangedListener, View.OnTouchListener, DetailHost, ListSelectFragment.OnSelectCallback {

    /**
     * Apply e-mail and URL, read from the JSON in createOtherView; they choose the apply button
     * label and what onApplyClick does.
     */
    public String email2;
    public String applyUrl2;
    /**
     * Resume list shared by showApplyDialog and submitResume, which both replace it, and by
     * showResumeSelector, which displays it.
     */
    protected List<BaseItem> resumeItems;
    private ArrayList<String> infoPositions;
    private AlertView resumeAlert;
    private SwitchButton autoSendSwitch;
    /**
     * Resume currently ticked in the selector; submitResume sets it to the first returned resume
     * before the dialog opens, so the item click handler always has one to untick.
     */
    private ResumeItem selectedResume;
    private BottomBarHolder bottomBar;
    private String content2;
    /**
     * Created by bindHeader only in e-mail apply mode; submitResume reads its position text, so it
     * must exist before any send.
     */
    private PositionDescFragment positionFragment;

    /**
     * List adapter for the resume selector; rows are recycled through convertView and redrawn by
     * bindItem from the item's title and selected flag.
     */
    public static class ResumeListAdapter extends BaseAdapter {

        private List<BaseItem> items;
        private LayoutInflater inflater;

        public ResumeListAdapter(Context c) {
            if (inflater == null) {
                inflater = LayoutInflater.from(c);
            }
        }

        public void bindItem(ResumeItem item, View view) {
            TextView nameView= (TextView) view.findViewById(R.id.resume_name_id);
            ImageView flagView= (ImageView) view.findViewById(R.id.is_checked_view_id);
            nameView.setText(item.getTitle());
            if(item.isSelected()){
                flagView.setImageResource(R.drawable.icon_selected);
            }else{
                flagView.setImageResource(R.drawable.icon_not_selected);
            }
        }

        public void setItems(List<BaseItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers go by position, as the selector's click handler
            // does through getItemAtPosition.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResumeItem item = (ResumeItem) items.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_xz_resume_layout, null);
            }
            bindItem(item, convertView);
            return convertView;
        }
    }

    /**
     * Child shown in e-mail apply mode: it renders the host's content in a WebView, offers
     * suggested positions as tags that fill the position field, and holds the send button, which
     * hands off to host.sendResume.
     */
    public static class PositionDescFragment extends BaseFragment implements View.OnClickListener, TagGroup.OnTagClickListener {

        public TextView titleView;
        public WebView webView;
        public View bottomMenu;
        public View bottomLayout;
        public TagGroup tagGroup;
        public EditText positionEdit;
        public Button sendButton;
        public NestedScrollView scrollView;
        public View backTopLayout;
        public ImageButton backTopButton;

        private DetailHost host;

        /**
         * Called when the user starts applying; the menu stays hidden from onViewCreated until
         * then. The added padding keeps the menu from covering the end of the scrolled content.
         */
        public void showBottomMenu() {
            bottomMenu.setVisibility(View.VISIBLE);
            adjustScrollPadding();
        }

        /**
         * Skips the layout pass when the margin is unchanged, since the app bar calls this for
         * every scroll offset. Assumes the bottom layout sits in a RelativeLayout.
         */
        public void setBottomMargin(int offset) {
            if (bottomLayout != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                if (params.bottomMargin != offset) {
                    params.bottomMargin = offset;
                    bottomLayout.setLayoutParams(params);
                }
            }
        }

        @Override
        public void initViews(View v) {
            titleView = (TextView) v.findViewById(R.id.zpjz_text_id);
            webView = (WebView) v.findViewById(R.id.zpjz_web_view_id);
            scrollView = (NestedScrollView) v.findViewById(R.id.scroll_view_id);
            bottomLayout = v.findViewById(R.id.bottom_layout_id);
            bottomMenu = v.findViewById(R.id.bottom_menu_layout_id);
            tagGroup = (TagGroup) v.findViewById(R.id.recommend_position_group_id);
            tagGroup.setOnTagClickListener(this);
            positionEdit = (EditText) v.findViewById(R.id.position_edit_id);
            sendButton = (Button) v.findViewById(R.id.send_resume_btn_id);
            sendButton.setOnClickListener(this);
            backTopLayout = v.findViewById(R.id.back_top_layout);
            backTopButton = (ImageButton) v.findViewById(R.id.back_top_btn);
            backTopButton.setOnClickListener(this);
        }


        /**
         * Must be set before the view is created; onViewCreated reads all content from the host
         * and skips it entirely when host is null.
         */
        public void setHost(DetailHost host) {
            this.host = host;
        }

        @Override
        public void onTagClick(String position) {
            positionEdit.setText(position);
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            webView.getSettings().setDefaultFontSize(12);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            if (host != null) {
                // The content is wrapped in a gray div with 8px vertical padding before the page
                // style wrapper is applied.
                String body = "<div id='main-wrapper' style=\"color:#555;  padding:8px 0;\">" + host.getContent() + "</div>";

                // With theme mode 1 the WebView is made transparent, and a style block forcing
                // #333333 text on p, div and li is placed ahead of the body.
                if (AppPreferences.getInstance().getThemeMode() == 1) {
                    webView.setBackgroundColor(0);  // 透明色 0x00000000

                    webView.getBackground().setAlpha(0);  // 0-255 alpha

                    String bodyCss = "<style>" +
                            "p{" +
                            "color:#333333;" +
                            "}" +
                            " p*{" +
                            "color:#333333;" +
                            "}" +
                            "div{" +
                            "color:#333333;" +
                            "}" +
                            "li{" +
                            "color:#333333;"+
                            "}" +
                            "</style>";
                    body = bodyCss + body;
                }
                String htmlString = CommonUtils.wrapHtmlStyle(body);
                webView.getSettings().setJavaScriptEnabled(true);
                // With a null base URL and null history URL, the page is built from the string
                // alone as UTF-8 HTML.
                webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);

                titleView.setText(Html.fromHtml(host.getContent()));
                tagGroup.setTags(host.getInfoPositions());
                // Starts at the full scroll range, which is the margin onOffsetChanged gives for
                // an expanded app bar (offset 0).
                setBottomMargin(host.getAppBarLayout().getTotalScrollRange());
            }
            // Hidden on every creation, even when host is null; showBottomMenu reveals it.
            bottomMenu.setVisibility(View.GONE);
        }

        public void adjustScrollPadding() {
            int height = (int) getResources().getDimension(R.dimen.xyzp_bottom_menu_height);
            scrollView.setPadding(0, 0, 0, height);
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_no_position_info;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_top_btn) {
                scrollView.fullScroll(View.FOCUS_UP);
            } else if (v.getId() == R.id.send_resume_btn_id) {
                // A position name is required because submitResume sends this field's text as the
                // position.
                if (TextUtils.isEmpty(positionEdit.getEditableText().toString())) {
                    CommonUtils.showToast("请填写职位", getContext());
                } else if (host != null) {
                    host.sendResume();
                }
            }
        }
    }

    /**
     * Builds the selector dialog from resumeItems; it is only called after submitResume has filled
     * the list and selected its first entry. The sure button routes to this fragment's onClick.
     * The auto-send switch starts checked, so confirming also makes the chosen resume the default
     * unless the user turns it off.
     */
    private void showResumeSelector() {
        resumeAlert = new AlertView(null, null, null, null, null, getActivity(), AlertView.Style.Alert, null);
        ViewGroup resumeAlertView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.xz_resume_alert_view_layout, null);
        Button sureButton = (Button) resumeAlertView.findViewById(R.id.sure_btn_id);
        sureButton.setOnClickListener(this);
        autoSendSwitch = (SwitchButton) resumeAlertView.findViewById(R.id.switch_btn_id);
        autoSendSwitch.setChecked(true);
        final ListView listView = (ListView) resumeAlertView.findViewById(R.id.resume_list_id);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResumeItem item = (ResumeItem) parent.getItemAtPosition(position);
                // Single choice: untick the old resume, tick the tapped one, then redraw the list
                // so both icons change.
                selectedResume.setSelected(false);
                item.setSelected(true);
                selectedResume = item;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
        ResumeListAdapter adapter = new ResumeListAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setItems(resumeItems);

        resumeAlert.addExtView(resumeAlertView);
    }

    private void hideKeyboard() {
        View v = getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
        }
    }

    /**
     * True when the item has an e-mail and is not a preview; each override here branches on it to
     * choose between the base behaviour and the e-mail flow.
     */
    private boolean isEmailApplyMode() {
        return hasEmail() && !isPreviewMode();
    }

    @Override
    public void initTopBar() {
        super.initTopBar();
        createTabLayout();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Reacts only when the offset changes, remembering it in the inherited scrollOffset.
        if (scrollOffset != verticalOffset) {
            scrollOffset = verticalOffset;
            View toolbar = getToolbar();
            if (toolbar != null && toolbar.getBackground() != null) {
                // Worked example with a scroll range of 400: offset -200 gives alpha 127 (255 ×
                // 200 / 400, truncated), offset 0 leaves the toolbar transparent and -400 makes it
                // opaque.
                int alpha = (int) (-255.0 * verticalOffset / appBarLayout.getTotalScrollRange());
                toolbar.getBackground().mutate().setAlpha(alpha);
            }
            // The title appears only within 10 px of full collapse; with range 400, that means
            // offsets -390 to -400.
            if (verticalOffset <= -(appBarLayout.getTotalScrollRange() - 10)) {
                setTitle(infoItem.getTitle());
            } else {
                setTitle("");
            }
            // Range plus offset is how much of the app bar is still visible, e.g. 400 + (-150) =
            // 250. It goes to the pager outside e-mail mode, otherwise to the child's bottom
            // margin.
            if (!isEmailApplyMode()) {
                setPagerOffset(appBarLayout.getTotalScrollRange() + verticalOffset);
            } else {
                if (positionFragment != null) {
                    positionFragment.setBottomMargin(appBarLayout.getTotalScrollRange() + verticalOffset);
                }
            }
        }
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        // Touching the main content hides the soft keyboard through onTouch.
        v.findViewById(R.id.main_content).setOnTouchListener(this);
    }

    @Override
    public void loadFromJson(JSONObject json) {
        // In e-mail mode the base parsing is skipped.
        if (!isEmailApplyMode()) {
            super.loadFromJson(json);
        } else {
            bindHeader(json);
        }
    }

    protected XyzpSubmitResumeRequest.XyzpSubmitResumeRequestBuilder setupPagerFragment() {
        return new XyzpSubmitResumeRequest.XyzpSubmitResumeRequestBuilder();
    }

    @Override
    public void onSubmitResult(boolean success) {
        refreshFavorite();
    }

    @Override
    public View createOtherView(JSONObject json) {
        if (!isEmailApplyMode()) {
            return super.createOtherView(json);
        } else {
            // In e-mail mode the bar is built once and reused. email2 and applyUrl2 must be read
            // before updateApplyButton, which reads them back through getEmail and getApplyUrl.
            if (bottomBar == null) {
                bottomBar = new BottomBarHolder(getContext(), this);
            }
            email2 = BaseItem.getStringValueByKeyForJSON(json, "email", "");
            applyUrl2 = BaseItem.getStringValueByKeyForJSON(json, "apply_url", "");
            View v = bottomBar.createView(this);
            bottomBar.updateApplyButton();
            bottomBar.updateFavoriteText();
            return v;
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Resize mode lets the window shrink above the soft keyboard, so the position field and
        // send button stay reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public String getContent() {
        // Without an e-mail the base pager is shown, and its content tab reads the base content.
        return isEmailApplyMode() ? content2 : super.getContent();
    }

    @Override
    public List<String> getInfoPositions() {
        // Without an infoposition key a fresh empty list is returned, so callers never get null.
        if (infoPositions == null) {
            return new ArrayList<>();
        }
        return infoPositions;
    }

    @Override
    public String getApplyUrl() {
        return applyUrl2;
    }

    @Override
    public void sendResume() {
        // The first send carries no resume id; the server's reply decides whether a resume has to
        // be picked.
        submitResume((ResumeItem) null);
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return super.getAppBarLayout();
    }

    @Override
    public String getEmail() {
        return email2;
    }

    public void createTabLayout() {
        // Only records a statistics event for the current item; no tabs are built here.
        AppPreferences.getInstance().statEvent(infoItem, "1013");
    }

    /**
     * Login comes first. A non-empty e-mail fetches the resume list and shows the position menu;
     * otherwise the apply URL is opened with a view intent.
     */
    private void onApplyClick() {
        if (!LoginManager.getInstance().isLoggedIn() && getActivity() != null) {
            CommonUtils.startLoginActivity(getActivity());
        } else if (CommonUtils.isNotNullString(email2)) {
            showApplyDialog();
            positionFragment.showBottomMenu();
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(applyUrl2)));
        }
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();
        switch (id) {
            // Confirming in the selector sends again with the chosen resume, and when the switch
            // is on it also saves that resume as the default.
            case R.id.sure_btn_id:
                resumeAlert.dismiss();
                submitResume(selectedResume);
                if (autoSendSwitch.isChecked()) {
                    sendDefaultResume(selectedResume);
                }
                break;
            case R.id.bar_menu_favorite_id:
                toggleFavorite();
                break;
            case R.id.do_post_action_btn_id:
                onApplyClick();
                break;
        }
        // Runs for every click, including the ids handled above.
        super.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returning false leaves the touch to normal handling, so hiding the keyboard does not
        // swallow scrolls or taps.
        return false;
    }


    @Override
    public void updatePreviewVisibility() {
        if (!isEmailApplyMode()) {
            super.updatePreviewVisibility();
        } else {
            // In e-mail mode the guide image is pinned top centre with its own margin, and it
            // stays visible until markGuidanceShown sets the guidance flag.
            noteImage.setImageResource(R.drawable.xyzp_collect_action_preview);
            final RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) noteImage.getLayoutParams();
            imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageViewParams.topMargin = (int) getResources().getDimension(R.dimen.xyzp_preview_top_margin);
            noteImage.setLayoutParams(imageViewParams);
            if (!AppPreferences.getInstance().isXyzpGuidanceShown()) {
                previewLayout.setVisibility(View.VISIBLE);
            } else {
                previewLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public XyzpViewRequest.XyzpViewBuilder createApplyCallback() {
        return new XyzpViewRequest.XyzpViewBuilder();
    }

    @Override
    public void markGuidanceShown() {
        if (!isEmailApplyMode()) {
            super.markGuidanceShown();
        } else {
            AppPreferences.getInstance().setXyzpGuidanceShown();
        }
    }

    protected ResumeStateRequest.ResumeStateRequestBuilder loadDetail() {
        return new ResumeStateRequest.ResumeStateRequestBuilder();
    }

    /**
     * Requests the user's resumes and, on a success status, rebuilds resumeItems with none
     * selected. Errors and malformed replies are ignored, and no dialog is shown here.
     */
    protected void showApplyDialog() {
        ResumeStateRequest.ResumeStateRequestBuilder builder = loadDetail();
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.setAuth(LoginManager.getInstance().getUser().getAuth());
        }
        builder.setListener(new ResumeRequest.ResumeCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Status is compared in lower case, so any casing of success matches; a
                    // missing status throws and is swallowed below.
                    String status = response.getString("status").toLowerCase();
                    if ("success".equals(status)) {
                        resumeItems = new ArrayList<>();
                        JSONArray resumes = response.getJSONArray("resumes");
                        for (int i = 0; i < resumes.length(); i++) {
                            ResumeItem resume = new ResumeItem(resumes.getJSONObject(i));
                            resumeItems.add(resume);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        });
        builder.asBase().send();
    }

    /**
     * The favorite view is disabled while the request runs and re-enabled on both outcomes, so
     * repeated taps cannot stack requests. The saved flag flips only after the server succeeds.
     */
    private void toggleFavorite() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            CommonUtils.startLoginActivity(getActivity());
        } else {
            bottomBar.setFavoriteEnabled(false);
            AppPreferences.getInstance().favorite(infoItem, new AppPreferences.ActionCallback() {
                @Override
                public void onSuccess(String message) {
                    bottomBar.setFavoriteEnabled(true);
                    infoItem.toggleSaved();
                    bottomBar.updateFavoriteText();
                    if (infoItem.isSaved()) {
                        Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String error) {
                    bottomBar.setFavoriteEnabled(true);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Saves the chosen resume as the default through an update of the default_resume section; the
     * reply is ignored.
     */
    private void sendDefaultResume(ResumeItem selectedResume) {
        ResumeUpdateRequest.ResumeUpdateRequestBuilder builder = new ResumeUpdateRequest.ResumeUpdateRequestBuilder();
        builder.setSection("default_resume");
        builder.setId(selectedResume.getId() + "");
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.setAuth(LoginManager.getInstance().getUser().getAuth());
        }
        builder.setListener(new ResumeRequest.ResumeCallback() {
            @Override
            public void onError(final String error) {
            }

            @Override
            public void onSuccess(final JSONObject response) {
            }
        });
        builder.asBase().send();
    }

    /**
     * Sends the item id, the typed position, origin app, an optional resume id and auth when
     * logged in. A success status shows a toast. A resumes array means a resume must be chosen, so
     * the list is rebuilt with its first entry ticked and the selector opens. Any other reply
     * shows the server message.
     */
    private void submitResume(ResumeItem selectedResume) {
        XyzpSubmitResumeRequest.XyzpSubmitResumeRequestBuilder builder = setupPagerFragment();
        builder.setInfoId(infoItem.getArticleId());
        builder.setPositionName(positionFragment.positionEdit.getEditableText().toString());
        if (selectedResume != null) {
            builder.setResumeId(selectedResume.getId() + "");
        }
        builder.setOrigin("app");
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.setAuth(LoginManager.getInstance().getUser().getAuth());
        }
        builder.setListener(new ResumeRequest.ResumeCallback() {
            @Override
            public void onError(String error) {
                CommonUtils.showToast(error, getContext());
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String status = response.getString("status").toLowerCase();
                    if ("success".equals(status)) {
                        CommonUtils.showToast("简历投递成功", getActivity());
                    } else if (response.has("resumes")) {
                        resumeItems = new ArrayList<>();
                        JSONArray resumes = response.getJSONArray("resumes");
                        for (int i = 0; i < resumes.length(); i++) {
                            ResumeItem resume = new ResumeItem(resumes.getJSONObject(i));
                            if (i == 0) {
                                resume.setSelected(true);
                                ResumeDetailFragment.this.selectedResume = resume;
                            }
                            resumeItems.add(resume);
                        }
                        // An empty resumes array opens no dialog and shows nothing.
                        if (resumeItems.size() > 0) {
                            showResumeSelector();
                            resumeAlert.show();
                        }
                    } else{
                        CommonUtils.showToast(response.getString("message"), getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.asBase().send();
    }

    /**
     * Keeps the content (an empty string if absent) and the suggested positions for the child,
     * then adds a new position child to the content container. If the array parse fails midway,
     * the positions read so far are kept.
     */
    private void bindHeader(JSONObject response) {
        content2 = BaseItem.getStringValueByKeyForJSON(response, "content", "");

        if (response.has("infoposition")) {
            infoPositions = new ArrayList<>();
            try {
                JSONArray jsonArray = response.getJSONArray("infoposition");
                for (int i = 0; i < jsonArray.length(); i++) {
                    infoPositions.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        positionFragment = new PositionDescFragment();
        positionFragment.setHost(this);
        getChildFragmentManager().beginTransaction().add(R.id.content_container_id, positionFragment).commit();
    }

    /**
     * Inner class: it reads infoItem from the enclosing fragment, and its views exist only after
     * createView.
     */
    public class BottomBarHolder {
        private DetailHost host;
        private Context context;
        private TextView favoriteView;
        public Button applyButton;

        public BottomBarHolder(Context context, DetailHost host) {
            this.context = context;
            this.host = host;
        }

        public View createView(View.OnClickListener l) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_xyzp_center_container, null);
            favoriteView = (TextView) view.findViewById(R.id.bar_menu_favorite_id);
            favoriteView.setOnClickListener(l);
            applyButton = (Button) view.findViewById(R.id.do_post_action_btn_id);
            applyButton.setOnClickListener(l);
            return view;
        }

        /**
         * The e-mail takes precedence: with an e-mail the button sends a resume, with only an
         * apply URL it opens online application, and with neither it is hidden.
         */
        public void updateApplyButton() {
            if (host != null) {
                if (CommonUtils.isNotNullString(host.getEmail())) {
                    applyButton.setText("投递简历");
                } else if (CommonUtils.isNotNullString(host.getApplyUrl())) {
                    applyButton.setText("网申入口");
                } else {
                    applyButton.setVisibility(View.GONE);
                }
            }

        }

        public void setFavoriteEnabled(boolean enabled) {
            if (favoriteView != null) {
                favoriteView.setEnabled(enabled);
            }
        }

        public void updateFavoriteText() {
            if (favoriteView != null && infoItem != null) {
                Drawable favoriteDrawable;
                if (infoItem.isSaved()) {
                    favoriteDrawable = context.getResources().getDrawable(R.drawable.icon_xjh_info_favorite);
                    favoriteView.setText("已收藏");
                } else {
                    favoriteDrawable = context.getResources().getDrawable(R.drawable.icon_xjh_info_not_favorite);
                    favoriteView.setText("收藏");
                }
                // setCompoundDrawables draws nothing without bounds, so the drawable is first
                // sized to its minimum width and height.
                favoriteDrawable.setBounds(0, 0, favoriteDrawable.getMinimumWidth(), favoriteDrawable.getMinimumHeight());
                favoriteView.setCompoundDrawables(null, favoriteDrawable, null, null);
            }
        }
    }


}
