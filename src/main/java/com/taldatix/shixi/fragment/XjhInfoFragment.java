/*
 * Shows the detail page for a recruiting-talk item: a collapsing header with logo, time, place,
 * title and source, over a tabbed pager whose first tab holds the HTML body and a bottom menu for
 * favorite, chat and apply. onViewCreated resolves the item, draws the header, builds the pager
 * with only the content tab and a hidden tab strip, then requests the detail for items whose
 * category is "xjh". handleDetailResponse fills the shared state, adds the company-talks and album
 * tabs only when the response has entries, and reveals the tabs. Child fragments report clicks
 * through onSelect with themselves as the source. The static htmlContent carries the body from the
 * response to ContentFragment, which clears it once shown.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.CompanyXJHInfoItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.Item.xz.ZZZWInfoItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.request.group.GroupRequest;
import com.taldatix.shixi.recruit.XjhViewRequest;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.widget.CustomViewPager;
import com.taldatix.shixi.widget.NoScrollGridView;
import com.taldatix.shixi.widget.NoScrollListView;
import com.taldatix.shixi.widget.adapter.FragmentTabAdapter;
import com.mingle.ui.PhotoViewActivity;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XjhInfoFragment extends ShareFragment implements AppBarLayout.OnOffsetChangedListener, ResumePickerFragment2.OnSubmitListener, ListSelectFragment.OnSelectCallback {

    /**
     * Shared by every adapter and header load here: the default logo stands in while loading, on
     * failure and for an empty URL, and results are cached in memory and on disk.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_logo)
            .showImageOnFail(R.drawable.default_logo)
            .showImageForEmptyUri(R.drawable.default_logo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    private ViewGroup toolbar;
    private CustomViewPager viewPager;
    private AppBarLayout appBar;


    private TabLayout tabLayout;
    private FragmentTabAdapter pagerAdapter;

    private ImageView logoImage;
    private TextView holdTimeText;
    private TextView holdPlaceText;
    private TextView titleText;
    private TextView sourceText;
    /**
     * The item being shown, set by setInfoItem or taken from ItemCache in onViewCreated; most
     * methods below dereference it without a null check.
     */
    private InfoItem infoItem3;

    private View previewLayout;

    /**
     * Static so the nested static ContentFragment can read it after its enter animation; it is
     * written by handleDetailResponse and reset to null by ContentFragment.loadContent after
     * loading.
     */
    private static String htmlContent = null;
    private ContentFragment contentFragment;
    private AlbumFragment albumFragment;
    private CompanyXjhFragment companyFragment;
    /**
     * Starts at 1 because AppBarLayout offsets are zero or negative, so the first callback
     * (usually 0) is never skipped as unchanged.
     */
    private int lastScrollOffset = 1;

    /**
     * Large-thumbnail URLs in the same order as the small thumbnails given to the album grid, so a
     * grid position doubles as an index here.
     */
    private JSONArray albumUrls;
    /**
     * Stays null until a response carries a non-empty "positions" array; while non-null and
     * non-empty the apply button opens the position picker instead of applyUrl.
     */
    private List<InfoItem> positions;
    private String applyUrl = null;
    /**
     * Left at 0 until the response carries a "chatGroup" object; onChatClicked passes whatever
     * value it holds.
     */
    private int chatGroupId;

    @Override
    public Fragment setInfoItem(InfoItem infoItem) {
        this.infoItem3 = infoItem;
        return super.setInfoItem(infoItem3);
    }

    @Override
    public void initTopBar() {
        super.initTopBar();
        // Removes any touch listener on the root content view so touches reach the collapsing
        // layout and pager.
        getContentView().setOnTouchListener(null);

    }

    /**
     * Child 0 of a TabLayout is its internal strip holding the tab views, so this hides or shows
     * all tabs while the TabLayout itself keeps its space.
     */
    void setTabVisibility(int visible) {
        if (tabLayout != null && tabLayout.getChildCount() > 0) {
            tabLayout.getChildAt(0).setVisibility(visible);
        }
    }

    /**
     * Each InfoItem supplies its own row layout and binds itself; a recycled convertView is reused
     * without checking that it came from the same layout id.
     */
    public static class InfoItemAdapter extends BaseAdapter {

        private List<InfoItem> items;
        private LayoutInflater inflater;

        public InfoItemAdapter(Context context) {
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
        }

        public void setItems(List<InfoItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Throws if setItems was never called, but getCount reports 0 in that case, so the
            // list does not ask for items.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InfoItem info = items.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(info.getLayoutId(), null);
            }
            info.bindView(convertView);
            return convertView;
        }
    }

    /**
     * Shows one image per URL in a plain ImageView stretched with FIT_XY; loading goes through the
     * shared ImageLoader with imageOptions.
     */
    public static class ImageUrlAdapter extends BaseAdapter {

        private List<String> urls;
        private Context context;

        public ImageUrlAdapter(Context context) {
            this.context = context;
        }

        public void setImageUrls(List<String> urls) {
            this.urls = urls;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return urls != null ? urls.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = new ImageView(context);
                ((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
            }
            ImageLoader.getInstance().displayImage(urls.get(position), (ImageView) v, imageOptions);
            return v;
        }
    }

    /**
     * Lists the company's other talks; a tap is forwarded to the host's onSelect with the clicked
     * CompanyXJHInfoItem as data.
     */
    public static class CompanyXjhFragment extends ListSelectFragment {

        private InfoItemAdapter adapter;
        NoScrollListView listView;

        @Override
        public void initViews(View view) {
            listView = (NoScrollListView) view.findViewById(R.id.xjh_list_view_id);
            // setItems may already have created the adapter when the response arrived before this
            // child's views existed, so it is reused to keep those items.
            if (adapter == null) {
                adapter = new InfoItemAdapter(getContext());
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

        /**
         * Takes the host's context because this child may not be attached yet, when its own
         * getContext would be null.
         */
        public void setItems(List<InfoItem> items, Context context) {
            if (adapter == null) {
                adapter = new InfoItemAdapter(context);
            }
            adapter.setItems(items);
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_other_xjh_layout;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getListener() != null) {
                getListener().onSelect(this,
                        position,
                        adapter.getItem(position),
                        "");
            }
        }
    }


    /**
     * Grid of small album thumbnails; a tap sends its position to the host, which uses it as the
     * photo index.
     */
    public static class AlbumFragment extends ListSelectFragment {

        private ImageUrlAdapter adapter;
        NoScrollGridView gridView;

        @Override
        public void initViews(View view) {
            gridView = (NoScrollGridView) view.findViewById(R.id.album_grid_view_id);
            if (adapter == null) {
                adapter = new ImageUrlAdapter(getContext());
            }
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }

        /**
         * Like CompanyXjhFragment.setItems, this may run before initViews, so the adapter is
         * created here with the host's context when needed.
         */
        public void setImageUrls(List<String> urls, Context context) {
            if (adapter == null) {
                adapter = new ImageUrlAdapter(context);
            }
            adapter.setImageUrls(urls);
        }

        @Override
        public int getLayoutId() {
            return R.layout.xz_album_fragment_layout;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getListener() != null) {
                getListener().onSelect(this,
                        position,
                        adapter.getItem(position),
                        "");
            }
        }
    }

    /**
     * Holds the HTML body in a WebView and the bottom menu; its buttons report their view id as
     * the action to the host's onSelect, except back-to-top, which it handles itself.
     */
    public static class ContentFragment extends ListSelectFragment implements View.OnClickListener {

        private TextView contentView5;
        private TextView favoriteButton;
        private TextView chatButton;
        private TextView applyButton;

        private ImageButton backTopButton;

        private NestedScrollView scrollView;
        private View bottomMenuLayout;
        /**
         * True while the enter animation runs; content loads are deferred until it ends so the
         * WebView does not load during the transition.
         */
        private boolean animating = false;

        private WebView webView;

        /**
         * Called on every AppBarLayout offset change, so layout params are reassigned only when
         * the margin actually changes, avoiding a relayout per scroll step. Does nothing before
         * initViews; the bottom menu's parent must be a RelativeLayout for the cast to hold.
         */
        public void setBottomMargin(int margin) {
            if (bottomMenuLayout != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomMenuLayout.getLayoutParams();
                if (lp.bottomMargin != margin) {
                    lp.bottomMargin = margin;
                    bottomMenuLayout.setLayoutParams(lp);
                }
            }
        }

        @Override
        public void initViews(View view) {
            bottomMenuLayout = view.findViewById(R.id.bottom_menu_layout_id);

            contentView5 = (TextView) view.findViewById(R.id.info_content_view_id);
            favoriteButton = (TextView) view.findViewById(R.id.bottom_menu_favorite_id);
            chatButton = (TextView) view.findViewById(R.id.bottom_menu_chat_id);
            applyButton = (TextView) view.findViewById(R.id.do_post_action_view_id);
            scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view_id);

            backTopButton = (ImageButton) view.findViewById(R.id.back_top_btn);

            favoriteButton.setOnClickListener(this);
            chatButton.setOnClickListener(this);
            applyButton.setOnClickListener(this);
            backTopButton.setOnClickListener(this);

            webView = (WebView) view.findViewById(R.id.info_web_view_id);
            webView.getSettings().setDefaultFontSize(12);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
        }

        /**
         * If views are missing or the enter animation is running, nothing is loaded here; the
         * static htmlContent then stays set and onAnimationEnd loads it.
         */
        public void setContentHtml(String content2) {
            if (contentView5 != null && !animating) {
                loadContent(content2);
            }
        }


        /**
         * Returns early before initViews; the host calls this again from onResume and
         * onSubmitResult to resync the button with the item's saved flag.
         */
        public void setFavoriteState(boolean isFavorite) {
            if (favoriteButton == null) return;
            Drawable imageDrawable;
            if (isFavorite) {
                imageDrawable = getResources().getDrawable(R.drawable.icon_xjh_info_favorite);
                favoriteButton.setText("已收藏");
            } else {
                imageDrawable = getResources().getDrawable(R.drawable.icon_xjh_info_not_favorite);
                favoriteButton.setText("收藏");
            }
            imageDrawable.setBounds(0, 0, imageDrawable.getMinimumWidth(), imageDrawable.getMinimumHeight());
            favoriteButton.setCompoundDrawables(null, imageDrawable, null, null);
        }

        /**
         * Posting to a position takes precedence over the web link when both are available; only
         * the disabled branch changes the background color.
         */
        public void setApplyState(boolean canShowUrl, boolean canShowPost) {
            if (canShowPost) {
                applyButton.setText("投递简历");
                applyButton.setEnabled(true);
            } else if (canShowUrl) {
                applyButton.setText("网申入口");
                applyButton.setEnabled(true);
            } else {
                applyButton.setEnabled(false);
                applyButton.setBackgroundColor(Color.parseColor("#AAE4C9"));
            }
        }

        /**
         * Wraps the body in a padded div, adds dark text rules when theme mode is 1 on a
         * transparent WebView, then applies the shared style wrapper. JavaScript is turned off
         * before loading, and the data is loaded with no base URL. A null argument is ignored, so
         * after the static copy is cleared a later call with it does nothing.
         */
        public void loadContent(String htmlContent) {
            if (contentView5 != null && !animating && htmlContent != null) {
                htmlContent = "<div id='main-wrapper' style=\"color:#555;  padding:8px 0;\">" + htmlContent + "</div>";
                if (AppPreferences.getInstance().getThemeMode() == 1) {
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.getBackground().setAlpha(0);
                    htmlContent = "<style>p{color:#333333;} p*{color:#333333;}div{color:#333333;}li{color:#333333;}</style>" + htmlContent;
                }
                htmlContent = CommonUtils.wrapHtmlStyle(htmlContent);

                webView.getSettings().setJavaScriptEnabled(false);
                webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);

                // the shared content has been shown, so clear it
                XjhInfoFragment.htmlContent = null;

            }
        }


        public void setChatState(boolean enabled) {
            Drawable imageDrawable;
            if (enabled) {
                imageDrawable = getResources().getDrawable(R.drawable.icon_xjh_info_chat);
                chatButton.setTextColor(Color.parseColor("#666666"));
            } else {
                imageDrawable = getResources().getDrawable(R.drawable.icon_xjh_info_chat_unclicked);
                chatButton.setTextColor(Color.parseColor("#cccccc"));
            }
            imageDrawable.setBounds(0, 0, imageDrawable.getMinimumWidth(), imageDrawable.getMinimumHeight());
            chatButton.setCompoundDrawables(null, imageDrawable, null, null);
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_xjh_content_layout;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        /**
         * Forwards the view id as the action so the host can tell favorite, chat and apply apart
         * with one callback.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_top_btn) {
                // The back-to-top button is handled locally; every other button is forwarded to
                // the listener with its view id as the action.
                scrollView.fullScroll(View.FOCUS_UP);
            } else {
                if (getListener() != null) {
                    getListener().onSelect(this,
                            v.getId(),
                            v,
                            "");
                }
            }
        }

        /**
         * When nextAnim is 0 or cannot be loaded, AnimationUtils throws and the super result is
         * used, so no listener is attached in that case. On exit the WebView stops loading and
         * clears its view.
         */
        @Override
        public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
            Animation anim;
            try {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                if (enter) {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animating = false;
                            // Inside this static nested class htmlContent is the outer static
                            // field, so this loads the body that arrived during the animation.
                            loadContent(htmlContent);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    if (webView != null) {
                        webView.stopLoading();
                        webView.clearView();
                    }
                }
            } catch (Exception e) {
                anim = super.onCreateAnimation(transit, enter, nextAnim);
            }
            return anim;
        }
    }

    /**
     * i runs from 0 (expanded) to -totalScrollRange (collapsed). With a range of 400 and i = -200
     * the toolbar alpha is (int)(255 * 200 / 400) = 127; the title appears once i <= -390; the
     * bottom menu margin is 400 + i, so 400 expanded and 0 collapsed.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (lastScrollOffset == i) return;
        lastScrollOffset = i;
        if (toolbar != null && toolbar.getBackground() != null) {
            int offset = (int) (-255.0 * i / appBarLayout.getTotalScrollRange());
            // mutate() gives this toolbar its own drawable state so the alpha does not change
            // other users of the same background drawable.
            toolbar.getBackground().mutate().setAlpha(offset);
        }

        if (i <= -(appBarLayout.getTotalScrollRange() - 10)) {
            setTitle(infoItem3.getTitle());
        } else {
            setTitle("");
        }

        if (contentFragment != null) {
            contentFragment.setBottomMargin(appBarLayout.getTotalScrollRange() + i);
        }
    }

    @Override
    public void onSelect(Fragment child, int action, Object data, String comments) {
        if (child == albumFragment) {
            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
            // The photo viewer gets all large URLs as a JSON string plus the tapped position as
            // the starting index.
            intent.putExtra(PhotoViewActivity.EXTRA_PHOTOS, albumUrls.toString());
            intent.putExtra(PhotoViewActivity.EXTRA_INDEX, action);
            startActivity(intent);
        } else if (child == contentFragment) {
            if (action == R.id.do_post_action_view_id) {
                // Applying needs a login; the login screen is opened instead, and nothing else
                // runs.
                if (!LoginManager.getInstance().isLoggedIn() && getActivity() != null) {
                    CommonUtils.startLoginActivity(getActivity());
                    return;
                }

                // Positions take precedence over applyUrl; when neither is set the tap does
                // nothing.
                if (positions != null && positions.size() > 0) {
                    showPositionsPanel();
                } else if (!TextUtils.isEmpty(applyUrl)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(applyUrl)));
                }
            } else if (action == R.id.bottom_menu_favorite_id) {
                toggleFavorite();
            } else if (action == R.id.bottom_menu_chat_id) {
                onChatClicked();

            }
        } else if (child == companyFragment) {
            if (data instanceof CompanyXJHInfoItem) {
                CompanyXJHInfoItem item = (CompanyXJHInfoItem) data;
                // A bare XJHItem with only the article id is handed over through ItemCache, the
                // same channel onViewCreated reads from when no item was set directly; with an
                // empty title, handleDetailResponse fills its fields from the response.
                XJHItem xjhItem = new XJHItem("");
                xjhItem.setArticleId(item.getArticleId());
                Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
                ItemCache.getInstance().setItem(xjhItem);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // view pager
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(true);

        // tool bar
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        toolbar = (ViewGroup) view.findViewById(R.id.toolbar);

        // Drives the toolbar fade, the collapsed title and the content tab's bottom margin through
        // onOffsetChanged.
        appBar.addOnOffsetChangedListener(this);

        // tab layout
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        logoImage = (ImageView) view.findViewById(R.id.image_logo_id);
        titleText = (TextView) view.findViewById(R.id.title_text_id);
        sourceText = (TextView) view.findViewById(R.id.source_text_id);
        holdTimeText = (TextView) view.findViewById(R.id.xjh_hold_time_text_id);
        holdPlaceText = (TextView) view.findViewById(R.id.xjh_hold_place_text_id);
        previewLayout = view.findViewById(R.id.preview_layout_id);
        // A tap on the guidance overlay lands in onClick, which hides it and records it as shown.
        previewLayout.setOnClickListener(this);
    }

    @Override
    public void onSubmitResult(boolean submitted) {
        if (contentFragment != null) {
            contentFragment.setFavoriteState(infoItem3.isSaved());
        }
    }




    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // The guidance overlay is shown until the user has dismissed it once.
        if (!AppPreferences.getInstance().isXjhGuidanceShown()) {
            previewLayout.setVisibility(View.VISIBLE);
        } else {
            previewLayout.setVisibility(View.GONE);
        }

        if (toolbar != null && toolbar.getBackground() != null) {
            // The toolbar starts fully transparent to match the expanded app bar.
            toolbar.getBackground().mutate().setAlpha(0);
        }

        // show brief information
        if (infoItem3 != null) {
            if (infoItem3 instanceof XJHItem) {
                showHeader((XJHItem) infoItem3);
            }
        } else {
            // With no item set through setInfoItem, the item comes from ItemCache, as placed by
            // the company-talk click in onSelect.
            this.infoItem3 = (InfoItem) ItemCache.getInstance().getItem();
        }

        // For an item set through setInfoItem the header is drawn a second time here; for a cached
        // one this is the first draw.
        if (infoItem3 instanceof XJHItem) {
            showHeader((XJHItem) infoItem3);
        }

        recordBrowse();
        // The pager must exist before the request because handleDetailResponse adds tabs to
        // pagerAdapter.
        setupViewPager();

        showLoading();
        loadDetailIfXjh();
    }

    /**
     * If the group is already known locally the chat opens at once. Otherwise a membership request
     * adds the current user, and on success the group is registered, the chat opens and the host
     * activity finishes. Error code 12 gets its own message; other codes share a generic one.
     */
    private void joinChatGroup(final int groupId, final GroupEntity newEntity) {
        final GroupEntity entity = IMGroupManager.getInstance().findGroup(groupId);
        if (entity != null) {
            hideLoading();
            com.brivazo.tt.helper.ChatLauncher.startChat(getActivity(), entity.getSessionKey());
        } else {
            // The join request is sent only when there is no new entity or its member count is below
            // 100000. Otherwise the group-full message is shown.
            if (newEntity == null || newEntity.getUserCount() < 100000) {
                if (LoginManager.getInstance().isLoggedIn()) {
                    // The user id must parse as an int; a non-numeric id throws
                    // NumberFormatException before any request is built.
                    final int userId = Integer.parseInt(LoginManager.getInstance().getUser().getUserId());
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("req_user_id", 0);
                        postData.put("app_key", "YOUR_APP_KEY");
                        postData.put("group_id", groupId);
                        postData.put("modify_type", 1);
                        JSONArray userList = new JSONArray();
                        userList.put(userId);
                        postData.put("user_id_list", userList);
                    } catch (JSONException e) {

                    }
                    AppJsonRequest request = new AppJsonRequest("https://imapi.jobs.example/query/ChangeMembers", postData, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hideLoading();
                            try {
                                int errorCode = response.getInt("error_code");
                                if (errorCode == 0) {
                                    // newEntity is dereferenced here, so only the success path of
                                    // a non-null entity reaches this point in practice;
                                    // loadChatGroup always passes one.
                                    newEntity.addMember("" + userId);
                                    IMGroupManager.getInstance().addGroup(newEntity);
                                    com.brivazo.tt.helper.ChatLauncher.startChat(getActivity(), newEntity.getSessionKey());
                                    getActivity().finish();
                                } else {
                                    // 沒有权限加入该群
                                    if (errorCode == 12) {
                                        Toast.makeText(getActivity(), "你没有权限加入该群", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "未知异常,稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                            hideLoading();
                        }
                    });
                    RequestManager.getInstance().addRequest(request);
                } else {
                    new LoginAlertDialogFragment().show(getActivity().getSupportFragmentManager(), "login");
                }
            } else {
                hideLoading();
                Toast.makeText(getActivity(), "亲,这个群满员了", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Skips items with an empty title, which covers bare items from ItemCache until their detail
     * has been merged in.
     */
    private void showHeader(XJHItem xjhItem) {
        if (xjhItem == null || TextUtils.isEmpty(xjhItem.getTitle())) return;
        ImageLoader.getInstance().displayImage(xjhItem.getImageUrl(), logoImage, imageOptions);
        holdTimeText.setText(xjhItem.getHoldTimeText());
        holdPlaceText.setText(xjhItem.getLocationText());
        titleText.setText(xjhItem.getTitle());
        sourceText.setText(xjhItem.getSourceLabel());

    }

    private void handleDetailResponse(JSONObject response) {
        // The response can arrive after the fragment has been detached or removed. In that case no
        // views are touched.
        if (!isAdded()) {
            return;
        }

        boolean hasGroup = false;

        try {
            if (response.has("data")) {
                JSONObject json = response.getJSONObject("data");
                // Only an item without a title is filled from the response, so a fully populated
                // item passed in keeps its own fields.
                if (TextUtils.isEmpty(infoItem3.getTitle())) {
                    infoItem3.updateContentByJson(json);
                }
                if ("xjh".equals(infoItem3.getCategory())) {
                    infoItem3.setWebUrl(BaseItem.getStringValueByKeyForJSON(json, "web", ""));
                }
                if (infoItem3 instanceof XJHItem) {
                    showHeader((XJHItem) infoItem3);
                } else {
                    Log.e("tag", "XJHInfoFragment");
                }
                htmlContent = json.getString("content");
                // Removes a fixed close-window link and then every single backslash (the regex
                // matches one literal backslash) before wrapping the body in an HTML page.
                htmlContent = htmlContent.replace("<a href=\"javascript:window.close();\">[关闭窗口]</a>", "");
                htmlContent = htmlContent.replaceAll("\\\\", "");
                htmlContent = "<html><head><style type=\\\"text/css\\\">div{color:blue}</style></head><body>" + htmlContent + "</body></html>";
                if (json.has("isSaved")) {
                    infoItem3.setSaved(json.getBoolean("isSaved"));
                }
                if (json.has("applyUrl")) {
                    applyUrl = BaseItem.getStringValueByKeyForJSON(json, "applyUrl", "");
                }

                if (json.has("chatGroup")) {
                    // The value is first read as a string to skip null or empty entries, then read
                    // as an object to get its id.
                    if (CommonUtils.isNotNullString(json.getString("chatGroup"))) {
                        chatGroupId = json.getJSONObject("chatGroup").getInt("id");
                        hasGroup = true;
                    }
                }

                if (json.has("positions")) {
                    JSONArray ja = json.getJSONArray("positions");
                    int len = ja.length();
                    if (len > 0) {
                        // The list is replaced only for a non-empty array; an empty array leaves
                        // positions as it was.
                        positions = new ArrayList<InfoItem>();
                        for (int i = 0; i < len; i++) {
                            positions.add(new ZZZWInfoItem(ja.getJSONObject(i)));
                        }
                    }
                }
                if (json.has("xjhs")) {
                    List<InfoItem> xjhItems = new ArrayList<InfoItem>();
                    JSONArray ja = json.getJSONArray("xjhs");
                    int len = ja.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            InfoItem item = new CompanyXJHInfoItem(ja.getJSONObject(i))
                                    .withLogoUrl(infoItem3.getImageUrl());
                            xjhItems.add(item);

                        }
                        // The company tab is added only for a non-empty array, after the content
                        // tab; an album tab, if any, follows it.
                        pagerAdapter.addFragment(companyFragment, "公司其他宣讲");
                        pagerAdapter.notifyDataSetChanged();
                        if (companyFragment != null) {
                            companyFragment.setItems(xjhItems, getContext());
                        }
                    }
                }

                if (json.has("albums")) {
                    // albumUrls is reset whenever the key exists, even for an empty array, so the
                    // viewer never sees stale URLs.
                    albumUrls = new JSONArray();
                    List<String> images = new ArrayList<String>();
                    JSONArray ja = json.getJSONArray("albums");
                    int len = ja.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            images.add(ja.getJSONObject(i).getString("thumbSmallUrl"));
                            albumUrls.put(ja.getJSONObject(i).getString("thumbLargeUrl"));
                        }
                        pagerAdapter.addFragment(albumFragment, "公司相册");
                        pagerAdapter.notifyDataSetChanged();
                        // Asks the pager to measure again now that it has a new page.
                        viewPager.requestLayout();
                        albumFragment.setImageUrls(images, getContext());
                    }
                }
                if (contentFragment != null) {
                    // If the content tab's views do not exist yet or it is animating, this call is
                    // ignored, and the static htmlContent is picked up after the animation.
                    contentFragment.setContentHtml(htmlContent);
                    contentFragment.setFavoriteState(infoItem3.isSaved());
                    boolean canShowPost = false;
                    if (positions != null && positions.size() > 0) {
                        canShowPost = true;
                    }
                    // For example, no positions and a non-empty applyUrl gives a web-link button;
                    // positions present gives the post button whatever the URL.
                    contentFragment.setApplyState(!TextUtils.isEmpty(applyUrl), canShowPost);
                    contentFragment.setChatState(hasGroup);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These final steps run even after a JSONException, so tabs appear, loading ends and the
        // item is marked read on a partial response.
        setTabVisibility(View.VISIBLE);
        adjustTabMargins();

        hideLoading();
        AppPreferences.getInstance().markReaded(infoItem3);

    }

    /**
     * Loading stays on screen until joinChatGroup or onError hides it.
     */
    private void loadChatGroup(final int groupId) {
        showLoading();
        GroupRequest.Builder builder = new GroupRequest.Builder();
        builder.setInfoId(groupId);
        builder.setCallback(new GroupRequest.Callback() {
            @Override
            public void onError(String errMsg) {
                hideLoading();
                CommonUtils.showToast(errMsg, getActivity());
            }

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    GroupEntity newGroupInfo = new GroupEntity(data.getJSONObject("group"));
                    // Passes chatGroupId, not groupId; the only caller supplies chatGroupId, so
                    // both are the same value.
                    joinChatGroup(chatGroupId, newGroupInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        GroupRequest request = builder.build();
        request.send();

    }

    private void recordBrowse() {
        // Records a browse event for this item under the fixed event code.
        AppPreferences.getInstance().statEvent(infoItem3, "1003");
    }

    private void setupViewPager() {
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
        // The content fragment is reused if it already exists; the album and company fragments are
        // always recreated.
        if (contentFragment == null) {
            contentFragment = new ContentFragment();
            contentFragment.setListener(this);
        }
        albumFragment = new AlbumFragment();
        albumFragment.setListener(this);
        companyFragment = new CompanyXjhFragment();
        companyFragment.setListener(this);
        pagerAdapter.addFragment(contentFragment, "宣讲正文");

        // A limit of 3 keeps all three possible pages alive, so the company and album pages added
        // later keep their views and data when swiped away.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        if (contentFragment != null) {
            // The app bar starts expanded with offset 0, so the full scroll range is the starting
            // margin; this only takes effect once the child's views exist.
            contentFragment.setBottomMargin(appBar.getTotalScrollRange());
        }
        // Tabs stay hidden until the detail response arrives, since the content tab may be the
        // only page.
        setTabVisibility(View.INVISIBLE);
    }

    private void loadDetailIfXjh() {
        // Only the "xjh" category triggers a detail request; other categories keep the header
        // already drawn.
        if ("xjh".equals(infoItem3.getCategory())) {
            requestDetail();
        }
    }

    private void requestDetail() {

        XjhViewRequest.XjhViewBuilder builder = new XjhViewRequest.XjhViewBuilder();
        builder.withId(infoItem3.getArticleId());
        // The auth value is attached only for a logged-in user; the response's saved flag and
        // similar fields may depend on it.
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.withAuth(LoginManager.getInstance().getUser().getAuth());
        }
        builder.withCallback(new XjhViewRequest.XjhViewCallback() {
            @Override
            public void onError(String errMsg) {
                hideLoading();
                CommonUtils.showToast(errMsg, getActivity());
            }

            @Override
            public void onSuccess(JSONObject result) {
                handleDetailResponse(result);
            }
        });
        XjhViewRequest request = builder.build();
        request.send();
    }


    /**
     * Relies on child 0 of the TabLayout being a LinearLayout that holds one view per tab. Each
     * tab gets 12dp on both sides, and the first gets 16dp on the left.
     */
    private void adjustTabMargins() {
        ViewGroup slidingTabStrip = (LinearLayout) tabLayout.getChildAt(0);

        for (int i = 0; i < slidingTabStrip.getChildCount(); i++) {
            View tab = slidingTabStrip.getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            int left = CommonUtils.dpToPx(getActivity(), 12.0F);
            int right = CommonUtils.dpToPx(getActivity(), 12.0F);

            if (i == 0) {
                left = CommonUtils.dpToPx(getActivity(), 16.0F);
            }
            layoutParams.setMargins(left, 0, right, 0);
            tab.requestLayout();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xjh_info_layout;
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own clicks first; only the guidance overlay is handled here.
        super.onClick(v);
        if (v.getId() == R.id.preview_layout_id) {
            previewLayout.setVisibility(View.GONE);
            AppPreferences.getInstance().setXjhGuidanceShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contentFragment != null) {
            // Resyncs the favorite button after returning from another screen, such as login, that
            // may have changed the item's saved flag.
            contentFragment.setFavoriteState(infoItem3.isSaved());
        }
    }

    /**
     * A login is required; without a network connection only a toast is shown and no request is
     * made.
     */
    private void onChatClicked() {
        if (LoginManager.getInstance().isLoggedIn()) {
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                loadChatGroup(chatGroupId);
            } else {
                CommonUtils.showToast("当前网络不可用", getActivity());
            }
        } else if (getActivity() != null) {
            CommonUtils.startLoginActivity(getActivity());
        }
    }


    /**
     * The server call runs first and the local saved flag is flipped only on success, so a failed
     * request leaves the button unchanged.
     */
    private void toggleFavorite() {
        if (infoItem3 == null) return;
        if (LoginManager.getInstance().isLoggedIn()) {
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                AppPreferences.getInstance().favorite(infoItem3, new AppPreferences.ActionCallback() {
                    @Override
                    public void onSuccess(String response) {
                        infoItem3.toggleSaved();
                        contentFragment.setFavoriteState(infoItem3.isSaved());
                        if (infoItem3.isSaved()) {
                            Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(String errorResponse) {
                        Toast.makeText(getActivity(), errorResponse, Toast.LENGTH_SHORT).show();

                    }
                });
            } else {
                CommonUtils.showToast("当前网络不可用", getActivity());
            }
        } else if (getActivity() != null) {
            CommonUtils.startLoginActivity(getActivity());
        }
    }

    /**
     * Adds the position picker over the activity's container on the back stack, so back removes
     * it; it slides in from the bottom, and its submit callback comes back to onSubmitResult.
     */
    private void showPositionsPanel() {
        ResumePickerFragment2 resumeFragment = new ResumePickerFragment2();
        resumeFragment.setJobData(positions, getActivity(), infoItem3);
        resumeFragment.setSubmitListener(this);
        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager()
                .beginTransaction();
        transaction.addToBackStack("info");
        transaction.setCustomAnimations(R.anim.xjh_zw_view_bottom_in_animation, 0, 0, R.anim.view_bottom_out_animation);
        transaction.add(R.id.container, resumeFragment);
        transaction.commit();
    }

}
