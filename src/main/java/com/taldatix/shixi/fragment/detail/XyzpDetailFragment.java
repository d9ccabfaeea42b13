/*
 * Loads one posting's detail over the network and lays it out as a collapsing header over a pager
 * of up to three tabs. The header holds the title, date, logo, city row and keyword row; the tabs
 * are the HTML content with favorite and apply buttons, an album grid, and a list of related
 * items. onViewCreated sends the request, and its success callback runs parseDetail, which fills
 * the header, adds the tab strip, then parses the remaining fields and commits the PagerFragment.
 * The outer fragment is the one XyzpDetailListener shared by every nested tab: each tab pulls
 * content, lists, flags, the app bar and the tab strip from it while building its view, and sends
 * clicks back through onSelect. App bar scrolling drives the toolbar alpha, the collapsed title
 * and the bottom margin of the content tab's button bar.
 */
package com.taldatix.shixi.fragment.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.XYZPItem;
import com.taldatix.shixi.Item.xz.ZZZWInfoItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.recruit.XyzpViewRequest;
import com.taldatix.shixi.recruit.ZpxxViewRequest;
import com.taldatix.shixi.fragment.ShareFragment;
import com.taldatix.shixi.fragment.ResumePickerFragment2;
import com.taldatix.shixi.fragment.ListSelectFragment;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.widget.CustomViewPager;
import com.taldatix.shixi.widget.TaldatixHorizontalScrollView;
import com.taldatix.shixi.widget.NoScrollGridView;
import com.taldatix.shixi.widget.NoScrollListView;
import com.taldatix.shixi.widget.adapter.FragmentTabAdapter;
import com.taldatix.shixi.fragment.XjhInfoFragment.InfoItemAdapter;
import com.taldatix.shixi.fragment.XjhInfoFragment.ImageUrlAdapter;
import com.mingle.ui.PhotoViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the nested tabs, for the resume picker's submit result and for
 * app bar offsets; infoItem must be set, through setInfoItem or from ItemCache, before
 * onViewCreated runs.
 */
public class XyzpDetailFragment extends ShareFragment implements AppBarLayout.OnOffsetChangedListener, ResumePickerFragment2.OnSubmitListener, XyzpDetailListener, ListSelectFragment.OnSelectCallback {

    private AppBarLayout appBar;
    private ViewGroup toolbarView; //顶部工具栏

    private TabLayout tabLayout; //顶部标签栏

    private ViewGroup centerContainer;

    private TextView titleText;
    private TextView timeText;

    private ImageView logoImage;

    private TaldatixHorizontalScrollView cityScrollView;
    private TaldatixHorizontalScrollView articleScrollView;

    protected RelativeLayout previewLayout;
    protected ImageView noteImage;

    /**
     * Last vertical offset handled by onOffsetChanged; it starts at 1 because AppBarLayout reports
     * offsets of zero or below, so the first real offset always differs and is processed.
     */
    protected int scrollOffset = 1;

    /**
     * Must be an XYZPItem by the time the header is bound, since bindHeader casts it.
     */
    protected InfoItem infoItem;

    private PagerFragment pagerFragment;

    /**
     * Null or empty means there is no external apply link; the apply button then depends on
     * positions alone.
     */
    private String applyUrl = null;
    private String email = null;
    private String content;

    /**
     * Large image URLs, filled in the same loop as albumThumbs with one entry each per album, and
     * handed to the photo viewer as a JSON string.
     */
    private JSONArray albumUrls;
    /**
     * Small thumbnails shown in the album grid; stays null when the response has no albums key,
     * and then no album tab is built.
     */
    private List<String> albumThumbs;

    private List<InfoItem> otherItems;
    /**
     * Replaced by a fresh list on every parseDetail, so it is empty rather than null after a
     * detail load; a non-empty list makes the apply button open the resume picker.
     */
    private List<InfoItem> positions;

    private String title;

    /**
     * 以ViewPager承载详情的各个标签页
     */
    public static class PagerFragment extends Fragment {
        private ViewPager viewPager;
        private FragmentTabAdapter tabAdapter;

        private ContentFragment contentTab;
        private AlbumFragment albumTab;
        private OtherXyzpFragment otherTab;

        /**
         * Must be set before the view is created; setupPages reads all tab data from it, so
         * without a listener only the content tab is built and no tab strip is wired.
         */
        private XyzpDetailListener detailListener;

        /**
         * Assumes the TabLayout's first child is the LinearLayout strip with one view per tab;
         * every tab gets 12dp on each side and the first tab 16dp on the left, so three tabs get
         * left margins of 16, 12 and 12 dp. It runs again from onResume.
         */
        public void updateTabMargins(){
            if(detailListener != null){
                LinearLayout tabStrip = (LinearLayout) detailListener.getTabLayout().getChildAt(0);
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View tabView = tabStrip.getChildAt(i);
                    ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();

                    int leftMargin = CommonUtils.dpToPx(this.getActivity(), 12.0F) ;
                    int rightMargin = CommonUtils.dpToPx(this.getActivity(), 12.0F) ;
                    if(i == 0){
                        leftMargin = CommonUtils.dpToPx(this.getActivity(), 16.0F) ;
                    }
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(leftMargin, 0, rightMargin, 0);

                    tabView.requestLayout();
                }
            }
        }

        public void setDetailListener(XyzpDetailListener detailListener) {
            this.detailListener = detailListener;
        }

        /**
         * Forwards only once the content tab exists.
         */
        public void setFavoriteState(boolean saved){
            if(contentTab != null){
                contentTab.setFavoriteState(saved);
            }
        }

        /**
         * The content tab is always first; the album and related-items tabs are added only when
         * their lists are non-empty, so the pager has one to three pages. contentTab is reused if
         * it already exists, while a new adapter and new album and related tabs are made on each
         * call.
         */
        private void setupPages() {
            tabAdapter = new FragmentTabAdapter(this.getChildFragmentManager());

            if(contentTab == null){
                contentTab = new ContentFragment();
                contentTab.setListener(this.detailListener);
            }
            tabAdapter.addFragment(contentTab, "招聘简章");

            if(detailListener != null){

                if(detailListener.getAlbumThumbs() != null && detailListener.getAlbumThumbs().size() > 0){
                    albumTab = new AlbumFragment();
                    albumTab.setListener(detailListener);
                    albumTab.setAlbumUrls(detailListener.getAlbumThumbs(), getContext());
                    tabAdapter.addFragment(albumTab, "公司相册");
                }

                if(detailListener.getOtherItems() != null && detailListener.getOtherItems().size() > 0){
                    otherTab = new OtherXyzpFragment();
                    otherTab.setListener(detailListener);
                    otherTab.setItems(detailListener.getOtherItems(), getContext());
                    tabAdapter.addFragment(otherTab, "品牌其他简章");
                }
            }

            // A limit of 2 keeps all three possible pages alive at once, so switching tabs does
            // not recreate them.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(tabAdapter);

            if(detailListener != null) {
                // setupWithViewPager fills the strip from the adapter's page titles, which is why
                // updateTabMargins runs after it.
                detailListener.getTabLayout().setupWithViewPager(viewPager);

                if(contentTab != null){
                    // The content tab's view does not exist yet at this point, so setBottomMargin
                    // returns early; ContentFragment.onViewCreated applies the same value once its
                    // menu is found.
                    contentTab.setBottomMargin(detailListener.getAppBarLayout().getTotalScrollRange());
                }
            }

            updateTabMargins();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The pager is built in code rather than inflated, so it gets its id from resources
            // here.
            viewPager = new CustomViewPager(inflater.getContext());
            viewPager.setId(R.id.viewPager);
            setupPages();
            return viewPager;
        }

        @Override
        public void onResume(){
            super.onResume();
            updateTabMargins();
        }

    }

    /**
     * setItems is called from setupPages before this fragment has a view, so the adapter is
     * created by whichever of setItems or initViews runs first and reused by the other.
     */
    public static class OtherXyzpFragment extends ListSelectFragment {

        NoScrollListView listView;
        InfoItemAdapter adapter;

        @Override
        public void initViews(View view) {
            listView = (NoScrollListView) view.findViewById(R.id.list_other_xyzp);

            if (adapter == null) {
                adapter = new InfoItemAdapter(this.getContext());
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

        public void setItems(List<InfoItem> items, Context context) {
            if (adapter == null) {
                adapter = new InfoItemAdapter(context);
            }
            adapter.setItems(items);
        }

        @Override
        public int getLayoutId() {
            return R.layout.xz_other_xyzp_fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position goes out as selectedId, and the outer fragment uses it to index
            // otherItems, which holds the same items in the same order.
            if (this.getListener() != null) {
                this.getListener().onSelect(this, position, this.adapter.getItem(position), "");
            }
        }

    }

    /**
     * Shows only the small thumbnails; a tap reports the grid position, which the outer fragment
     * uses as the start index into the large URLs. Its adapter is created lazily in the same way
     * as in OtherXyzpFragment.
     */
    public static class AlbumFragment extends ListSelectFragment {

        NoScrollGridView gridView;
        private ImageUrlAdapter adapter;

        @Override
        public void initViews(View view) {
            gridView = (NoScrollGridView) view.findViewById(R.id.album_grid_view_id);

            if (adapter == null) {
                adapter = new ImageUrlAdapter(this.getContext());
            }
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }

        public void setAlbumUrls(List<String> albumUrls, Context context) {
            if (this.adapter == null) {
                this.adapter = new ImageUrlAdapter(context);
            }
            this.adapter.setImageUrls(albumUrls);
        }

        @Override
        public int getLayoutId() {
            return R.layout.xz_album_fragment_layout;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (this.getListener() != null) {
                this.getListener().onSelect(this, position, this.adapter.getItem(position), "");
            }
        }

    }

    /**
     * Renders the HTML content twice, into a WebView and into a TextView, and owns the favorite,
     * apply and back-to-top buttons; clicks other than back-to-top go to the listener with the
     * clicked view's id as selectedId.
     */
    public static class ContentFragment extends ListSelectFragment implements View.OnClickListener {

        private WebView webView ;
        private TextView zpjzText ;

        private TextView favoriteButton;
        private TextView applyButton;

        private View bottomMenu;

        private ImageButton backTopButton ;
        private NestedScrollView scrollView ;

        /**
         * 内容HTML
         */
        private String htmlContent;

        private XyzpDetailListener detailListener;

        /**
         * Does nothing until initViews has found the menu. The layout params are reassigned only
         * when the margin changes, so repeated scroll callbacks with the same value do not request
         * a new layout. The menu's parent must use RelativeLayout params for the cast to hold.
         */
        public void setBottomMargin(int bottomMargin){
            if(this.bottomMenu != null) {
                ViewGroup.LayoutParams layoutParams = bottomMenu.getLayoutParams();
                int bottomMQ = ((RelativeLayout.LayoutParams) layoutParams).bottomMargin;
                if(bottomMQ != bottomMargin) {
                    ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = bottomMargin;
                    bottomMenu.setLayoutParams(layoutParams);
                }
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.zpjz_fragment_layout;
        }

        @Override
        public void initViews(View view) {
            this.zpjzText = (TextView) view.findViewById(R.id.zpjz_text_id);
            this.webView = (WebView) view.findViewById(R.id.zpjz_web_view_id);

            this.bottomMenu = view.findViewById(R.id.bottom_menu_layout_id) ;
            this.favoriteButton = (TextView) view.findViewById(R.id.bottom_menu_favorite_id) ;
            this.favoriteButton.setOnClickListener(this);

            this.applyButton = (TextView) view.findViewById(R.id.do_post_action_view_id) ;
            this.applyButton.setOnClickListener(this);

            scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view_id);
            backTopButton = (ImageButton) view.findViewById(R.id.back_top_btn);
            backTopButton.setOnClickListener(this);
        }

        /**
         * The same object serves as the data source and, through super.setListener, as the
         * selection callback that onClick reports to.
         */
        public void setListener(XyzpDetailListener listener) {
            this.detailListener = listener;
            super.setListener(listener);
        }

        /**
         * 按钮状态
         */
        public void setFavoriteState(boolean saved){
            Drawable favoriteStateIcon;
            if(saved){
                favoriteStateIcon = this.getResources().getDrawable(R.drawable.icon_xjh_info_favorite);
                this.favoriteButton.setText("已收藏");
            } else {
                favoriteStateIcon = this.getResources().getDrawable(R.drawable.icon_xjh_info_not_favorite);
                this.favoriteButton.setText("收藏");
            }
            // setCompoundDrawables draws only within the drawable's bounds, so the bounds are set
            // to its minimum size first; the icon is placed above the text.
            favoriteStateIcon.setBounds( 0, 0, favoriteStateIcon.getMinimumWidth(), favoriteStateIcon.getMinimumHeight() );
            this.favoriteButton.setCompoundDrawables(null, favoriteStateIcon, null, null );
        }

        /**
         * Positions take priority over an apply URL: with positions the button shows the first
         * label, with only a URL the second, and with neither it is disabled on a pale background
         * and keeps the text from its layout. onSelect checks the same conditions in the same
         * order when the button is tapped.
         */
        public void setApplyState(boolean hasApplyUrl, boolean hasPossions){
            if(hasPossions) {
                this.applyButton.setText("投递简历");
                this.applyButton.setEnabled(true);
            } else{
                if(hasApplyUrl) {
                    this.applyButton.setText("网申入口");
                    this.applyButton.setEnabled(true);
                } else {
                    this.applyButton.setEnabled(false);
                    this.applyButton.setBackgroundColor(Color.parseColor("#D8E7FB"));
                }
            }
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            webView.getSettings().setDefaultFontSize(12);
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            if(this.detailListener != null) {
                this.htmlContent = this.detailListener.getContent();
                if (!TextUtils.isEmpty(this.htmlContent)) {
                    // The wrapper div adds grey text and vertical padding around the raw HTML;
                    // empty content skips loading, leaving both views blank.
                    this.htmlContent = "<div id='main-wrapper' style=\"color:#555;  padding:8px 0;\">" + this.htmlContent + "</div>";

                    // In theme mode 1 only, the WebView background is made transparent and a style
                    // block is prepended to force darker text for paragraphs, divs and list items.
                    if (AppPreferences.getInstance().getThemeMode() == 1) {
                        webView.setBackgroundColor(0x00000000);
                        webView.getBackground().setAlpha(0);
                        this.htmlContent = "<style>p{color:#333333;} p*{color:#333333;}div{color:#333333;}li{color:#333333;}</style>" + this.htmlContent;
                    }

                    this.htmlContent = CommonUtils.wrapHtmlStyle(this.htmlContent);
                    webView.getSettings().setJavaScriptEnabled(true);
                    // With a null base URL the string is loaded as inline HTML in utf-8; the same
                    // final string, style block included, is also parsed for the TextView.
                    webView.loadDataWithBaseURL(null, this.htmlContent, "text/html", "utf-8", null);
                    zpjzText.setText(Html.fromHtml(this.htmlContent));
                }
                setFavoriteState(this.detailListener.isFavorite());
                setApplyState(this.detailListener.hasApplyUrl(), this.detailListener.hasPositions());

                // This is the call that actually positions the menu on first display, because the
                // earlier call from setupPages ran before this view existed.
                setBottomMargin(this.detailListener.getAppBarLayout().getTotalScrollRange());
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_top_btn) {
                //返回顶部
                scrollView.fullScroll(View.FOCUS_UP);
            } else {
                if (this.getListener() != null) {
                    this.getListener().onSelect(this, v.getId(), v, "");
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

    }

    /**
     * These getters are the XyzpDetailListener side that the tabs read; the list getters return
     * null until parseJson has seen the matching key.
     */
    @Override
    public boolean hasPositions(){
        return positions != null && positions.size() > 0 ;
    }

    @Override
    public List<String> getAlbumThumbs() {
        return albumThumbs;
    }

    @Override
    public boolean hasApplyUrl() {
        return !TextUtils.isEmpty(this.applyUrl);
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public List<InfoItem> getOtherItems() {
        return this.otherItems;
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return this.appBar;
    }

    @Override
    public TabLayout getTabLayout() {
        return this.tabLayout;
    }

    /**
     * Nothing sets a preview mode, so the detail is never shown as a preview.
     */
    @Override
    public boolean isPreviewMode() {
        return false;
    }

    public boolean hasEmail(){
        return !TextUtils.isEmpty(this.email);
    }

    /**
     * Supplies the request builder used by loadDetail, returning a ZpxxViewBuilder typed as its
     * XyzpViewBuilder parent.
     */
    public XyzpViewRequest.XyzpViewBuilder createApplyCallback(){
        return new ZpxxViewRequest.ZpxxViewBuilder() ;
    }

    public ViewGroup getToolbar(){
        return this.toolbarView;
    }

    /**
     * Adds the resume picker over the activity's container with the positions and the current
     * item. The back-stack entry lets Back remove it, and the enter and pop-exit animations slide
     * it in from and out to the bottom.
     */
    private void showApplyDialog() {
        ResumePickerFragment2 resumePickerFragment = new ResumePickerFragment2();
        resumePickerFragment.setJobData(positions, this.getActivity(), this.infoItem);
        resumePickerFragment.setSubmitListener(this);

        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        //从底部进入，到底部推出
        ft.setCustomAnimations(R.anim.xjh_zw_view_bottom_in_animation, 0, 0, R.anim.view_bottom_out_animation);
        ft.add(R.id.container, resumePickerFragment);
        ft.commit();
    }

    /**
     * Nothing happens without an item; a logged-out user is sent to login and an offline one gets
     * a toast. The local saved flag flips only in the success callback, so a failed request leaves
     * the button as it was.
     */
    private void toggleFavorite(){
        //收藏
        if (this.infoItem != null) {
            if (LoginManager.getInstance().isLoggedIn()) {
                if (CommonUtils.isNetworkAvailable(this.getActivity())) {
                    AppPreferences.getInstance().favorite(this.infoItem, new AppPreferences.ActionCallback() {
                        @Override
                        public void onSuccess(String message) {
                            infoItem.toggleSaved();
                            // The favorite button that leads here lives inside pagerFragment, so
                            // the field is already set when this runs.
                            pagerFragment.setFavoriteState(infoItem.isSaved());

                            if(infoItem.isSaved()) {
                                Toast.makeText(XyzpDetailFragment.this.getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                            } else{
                                Toast.makeText(XyzpDetailFragment.this.getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onFailure(String message) {
                            Toast.makeText(XyzpDetailFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    CommonUtils.showToast("当前网络不可用", getActivity());
                }
            } else {
                CommonUtils.startLoginActivity(this.getActivity());
            }
        }
    }

    @Override
    public void onSubmitResult(boolean submitted) {

    }

    /**
     * 创建中间区域的标签栏
     */
    public View createOtherView(JSONObject callback){
        // Ignores the JSON. It must run before the pager is set up, because setupPages wires the
        // strip that this call creates.
        return createTabLayout();
    }

    private TabLayout createTabLayout() {
        // Inflated with no parent, so it takes its layout params when parseDetail adds it to the
        // center container; each call replaces the tabLayout field.
        tabLayout = (TabLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_center_container_tablayout, null);

        //除了处于默认状态，其他为#3388ff
        tabLayout.setTabTextColors(Color.parseColor("#333333"), Color.parseColor("#3388ff")) ;
        return tabLayout;
    }

    /**
     * Replaces whatever occupies the content container. commit is not immediate, so PagerFragment
     * builds its view only after parseJson in loadFromJson has filled albumThumbs and otherItems.
     */
    private void setupPagerFragment() {
        pagerFragment = new PagerFragment();
        pagerFragment.setDetailListener(this);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.content_container_id, pagerFragment);
        ft.commit();
    }

    @Override
    public void initViews(View view) {
        // Only finds views and registers listeners; the preview overlay starts hidden until
        // updatePreviewVisibility runs after the data arrives.
        super.initViews(view);

        this.appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        toolbarView = (ViewGroup) view.findViewById(R.id.toolbar) ;

        appBar.addOnOffsetChangedListener(this);

        this.centerContainer = (ViewGroup)view.findViewById(R.id.layout_center_container_id);

        this.logoImage = (ImageView) view.findViewById(R.id.image_logo_id);
        this.titleText = (TextView) view.findViewById(R.id.title_text_id);
        this.timeText = (TextView) view.findViewById(R.id.time_text_id);

        this.cityScrollView = (TaldatixHorizontalScrollView) view.findViewById(R.id.city_scroll_view_id);
        this.articleScrollView = (TaldatixHorizontalScrollView) view.findViewById(R.id.article_scroll_view_id);

        previewLayout = (RelativeLayout) view.findViewById(R.id.preview_layout_id);
        previewLayout.setOnClickListener(this);
        previewLayout.setVisibility(View.GONE);
        noteImage = (ImageView) view.findViewById(R.id.note_view_id);
    }

    /**
     * Shared by every instance: the default logo is shown while loading, on failure and for an
     * empty URL, with both memory and disk caching.
     */
    private static DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_logo).
                    showImageOnFail(R.drawable.default_logo).
                    showImageForEmptyUri(R.drawable.default_logo).
                    cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    /**
     * 设置头部数据
     */
    private void bindHeader(JSONObject callback) {
        // Does nothing without an item. The title comes from the response JSON, while the date,
        // logo, cities and keywords come from the item itself.
        if (this.infoItem != null) {
            title = BaseItem.getStringValueByKeyForJSON(callback, "title", "") ;
            this.titleText.setText(title);
            this.timeText.setText(((XYZPItem) infoItem).getFormattedDate());

            ImageLoader.getInstance().displayImage(((XYZPItem) infoItem).getLogoUrl(), this.logoImage, defaultImageOptions);

            this.bindCityAndArticles((XYZPItem) infoItem);
        }
    }

    /**
     * 从JSON对象加载
     */
    public void loadFromJson(JSONObject callback) {
       // Pager setup is queued first and parsing follows; the queued commit is what lets the tabs
       // still see the parsed lists.
       setupPagerFragment();
        parseJson(callback);
    }

    /**
     * 解析数据
     */
    public void parseJson(JSONObject callback){
        // A missing key leaves the matching field unchanged. For example, albums [{thumbSmallUrl
        // a, thumbLargeUrl A}, {b, B}] give albumThumbs [a, b] and albumUrls [A, B], so grid
        // position 1 opens B. An entry missing either URL throws, the catch prints it, and the
        // entries added before it stay.
        try {
            this.applyUrl = BaseItem.getStringValueByKeyForJSON(callback, "apply_url", "");

            this.content = BaseItem.getStringValueByKeyForJSON(callback, "content", "") ;

            if(callback.has("albums")) {
                this.albumUrls = new JSONArray() ;

                this.albumThumbs = new ArrayList<String>();
                JSONArray list = callback.getJSONArray("albums");
                int listSize = list.length();
                if(listSize > 0) {
                    for (int i = 0; i < listSize; i++) {
                        this.albumThumbs.add(list.getJSONObject(i).getString("thumbSmallUrl"));
                        this.albumUrls.put(list.getJSONObject(i).getString("thumbLargeUrl"));
                    }
                }
            }
            // Each related entry becomes an XYZPItem in response order, the order the related tab
            // lists them and onSelect indexes them.
            if(callback.has("otherXyzp")){
                this.otherItems = new ArrayList<InfoItem>() ;
                JSONArray otherList = callback.getJSONArray("otherXyzp");
                for(int i = 0 ; i < otherList.length() ; i++){
                    this.otherItems.add(new XYZPItem(otherList.getJSONObject(i)));
                }
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 解析详情数据
     */
    public void parseDetail(JSONObject callback) {
        // Order matters: the header and tab strip are built before loadFromJson, because the pager
        // wires itself to that strip. A JSONException from isSaved or positions skips everything
        // after it, including the pager.
        try {
            // Only an item with an empty title is filled from the response; an item that already
            // has a title keeps its fields.
            if(TextUtils.isEmpty(infoItem.getTitle())){
                infoItem.updateContentByJson(callback);
            }
            bindHeader(callback);

            if (callback.has("isSaved")) {
                infoItem.setSaved(callback.getBoolean("isSaved"));
            }

            //判断是否存在招聘岗位信息
            positions = new ArrayList<InfoItem>() ;
            // Each position becomes a ZZZWInfoItem; without the key the list stays empty, which
            // hasPositions reports as false.
            if(callback.has("positions")){
                JSONArray positionList = callback.getJSONArray("positions") ;
                int listSize = positionList.length() ;
                if(listSize > 0){
                    for(int i = 0 ; i < listSize ; i++){
                        positions.add(new ZZZWInfoItem(positionList.getJSONObject(i))) ;
                    }
                }
            }

            // Falls back to an empty string when absent, which hasEmail reports as false.
            this.email = BaseItem.getStringValueByKeyForJSON(callback, "email", "");

            //显示
            updatePreviewVisibility();

            View otherView = createOtherView(callback);
            if(otherView != null) {
                this.centerContainer.addView(otherView);
            }

            loadFromJson(callback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 未显示过收藏引导时显示预览提示
     */
    public void updatePreviewVisibility() {

        // The overlay keeps showing on each load until the guidance flag is set, which only a tap
        // on the overlay does through markGuidanceShown. The note image is pinned to the parent's
        // bottom with a margin taken from a dimension resource.
        if (!AppPreferences.getInstance().isXjhGuidanceShown()) {
            //如果没显示过，则显示；否则不显示
            noteImage.setImageResource(R.drawable.xjh_collect_action_preview);

            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) noteImage.getLayoutParams();
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.bottomMargin = (int) this.getResources().getDimension(R.dimen.xyzp_preview_bottom_margin);
            noteImage.setLayoutParams(layout);

            //显示预览视图
            previewLayout.setVisibility(View.VISIBLE);
        } else {
            previewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置城市和文章
     */
    private void bindCityAndArticles(XYZPItem item) {
        // An empty city list shows a single fixed label instead of an empty row; the keyword list
        // is passed on unchanged.
        if (item.getCityList().size() > 0) {
            cityScrollView.setItems(item.getCityList());
        } else {
            cityScrollView.setItems("全国");
        }
        articleScrollView.setItems(item.getKeywordList());
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (this.scrollOffset != verticalOffset) {
            this.scrollOffset = verticalOffset;

            if(toolbarView != null && toolbarView.getBackground() != null) {
                // verticalOffset runs from 0 when expanded to minus the scroll range when
                // collapsed, so alpha goes from 0 to 255; for example, range 300 and offset -150
                // give (int)127.5, which is 127.
                int translucent = (int)((-255.0 * verticalOffset) / appBarLayout.getTotalScrollRange());
                // mutate gives this view its own drawable state, so the alpha change does not
                // reach other views that share the same background.
                toolbarView.getBackground().mutate().setAlpha(translucent);
            }

            // Height of the app bar that is still expanded, for example 300 + (-100) = 200; it
            // becomes the content tab's bottom menu margin.
            int scrollY = appBarLayout.getTotalScrollRange() + verticalOffset;

            //折叠时显示标题
            if (verticalOffset <= -(appBarLayout.getTotalScrollRange() - 10)) {
                // Reached within 10 px of full collapse, so with range 300 offsets from -290 to
                // -300 show the title; infoItem must be set here.
                setTitle(infoItem.getTitle());
            } else {
                setTitle("");
            }

            setPagerOffset(scrollY);
        }
    }

    /**
     * 设置Pager对象的垂直偏移量
     */
    public void setPagerOffset(int offset){
        // Does nothing until the pager and its content tab exist.
        if(this.pagerFragment != null && this.pagerFragment.contentTab != null) {
            this.pagerFragment.contentTab.setBottomMargin(offset);
        }
    }

    @Override
    public Fragment setInfoItem(InfoItem item) {
        // Kept here as well as passed on, because onViewCreated falls back to ItemCache only when
        // this field is null.
        this.infoItem = item;
        return super.setInfoItem(this.infoItem);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        //AppBarLayout 配色
        if(toolbarView != null && toolbarView.getBackground() != null) {
            // Fully transparent to match the expanded app bar, where onOffsetChanged would also
            // compute alpha 0.
            toolbarView.getBackground().mutate().setAlpha(0);
        }

        if (this.infoItem == null) {
            // ItemCache is where onSelect puts a related item before starting ItemDetailActivity.
            this.infoItem = (InfoItem) (ItemCache.getInstance().getItem());
        }

        loadDetail();
    }

    /**
     * Requests by article id and adds auth only for a logged-in user; the loading indicator is
     * shown before sending and hidden in both callbacks. On error nothing is parsed, so the page
     * keeps its empty views; on success the item is marked read after parsing.
     */
    private void loadDetail() {
        //加载数据
        XyzpViewRequest.XyzpViewBuilder builder = this.createApplyCallback();
        builder.withId(this.infoItem.getArticleId());
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.withAuth(LoginManager.getInstance().getUser().getAuth());
        }
        builder.withCallback(new XyzpViewRequest.XyzpViewCallback() {
            @Override
            public void onError(String errorText) {
                hideLoading() ;
            }

            @Override
            public void onSuccess(JSONObject callback) {
                hideLoading() ;

                parseDetail(callback);
                AppPreferences.getInstance().markReaded(infoItem);
            }
        }) ;

        showLoading();
        builder.build().send();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xz_content_info_layout;
    }

    /**
     * 是否已经收藏
     */
    @Override
    public boolean isFavorite(){
        // Reports false when no item is set.
        return infoItem != null ? infoItem.isSaved() : false;
    }

    @Override
    public void onClick(View view) {
        // The parent class handles its own click targets first; this override adds only the
        // preview overlay, which is hidden and marked so that later detail loads keep it hidden.
        super.onClick(view);
        if (view.getId() == R.id.preview_layout_id) {
            previewLayout.setVisibility(View.GONE);
            markGuidanceShown();
        }
    }

    public void markGuidanceShown() {
        AppPreferences.getInstance().setXjhGuidanceShown();
    }

    /**
     * Requires infoItem to be set, and does nothing before the pager exists.
     */
    public void refreshFavorite(){
        if(this.pagerFragment != null){
            this.pagerFragment.setFavoriteState(this.infoItem.isSaved());
        }
    }

    @Override
    public void initTopBar() {
        super.initTopBar();

        //取消内容视图的触摸事件监听
        getContentView().setOnTouchListener(null);
    }

    @Override
    public void onSelect(Fragment dialog, int selectedId, Object value, String tag) {
        if (dialog instanceof AlbumFragment) {
            //显示相册
            Intent mIntent = new Intent(this.getActivity(), PhotoViewActivity.class);
            // The full list of large URLs goes as a JSON string together with the tapped index, so
            // the viewer opens on that photo and can page through the rest.
            mIntent.putExtra(PhotoViewActivity.EXTRA_PHOTOS, this.albumUrls.toString());
            mIntent.putExtra(PhotoViewActivity.EXTRA_INDEX, selectedId);
            startActivity(mIntent);
        } else if (dialog instanceof ContentFragment) {
            // Login is checked before anything else; positions then take priority over the apply
            // URL, and with neither nothing happens, which matches the button that setApplyState
            // disables.
            if (selectedId == R.id.do_post_action_view_id) {
                //投递简历
                if (!LoginManager.getInstance().isLoggedIn()) {
                    CommonUtils.startLoginActivity(this.getActivity());
                } else if (positions != null && positions.size() > 0) {
                    //如果包含招聘的岗位，则直接显示岗位列表，投递简历 ；
                    //否则在存在投递链接，则显示投递链接
                    showApplyDialog();
                } else if (!TextUtils.isEmpty(this.applyUrl)) {
                    Intent resumeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.applyUrl));
                    startActivity(resumeIntent);
                }
            } else if (selectedId == R.id.bottom_menu_favorite_id) {
                //点击收藏
                toggleFavorite();
            }
        }  else if (dialog instanceof OtherXyzpFragment) {
            //简章作品跳转
            Intent intent =new Intent(this.getActivity(), ItemDetailActivity.class);
            // The item is passed through the shared cache rather than the Intent, and is read back
            // the same way onViewCreated reads it here.
            ItemCache.getInstance().setItem(this.otherItems.get(selectedId));
            getActivity().startActivity(intent);
        }
    }

}
