/*
 * Home screen for internships: a collapsing app bar holds a city header, an auto-scrolling banner
 * pager and a grid of up to five category links, and a child position-list fragment sits beneath
 * it. onViewCreated sets preferences, fills the city text, attaches the list and requests home
 * data. The success callback stores the response's "data" object, builds the banners only on the
 * first load and refreshes the grid on every load. App bar offset changes crossfade between a city
 * toolbar and a search toolbar, while BannerHandler advances the banners on a 3000 ms timer that
 * restarts when paging settles and is cancelled by a drag.
 */
package com.taldatix.shixi.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.taldatix.shixi.CitySelectActivity;
import com.taldatix.shixi.Item.CompanyItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.SXSubTypeItem;
import com.taldatix.shixi.Item.SXPositionItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.Item.XYZPItem;
import com.taldatix.shixi.Item.ZPHItem;
import com.taldatix.shixi.Item.ZPXXItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.request.promo.BannerRequest;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.cache.JobFilterCache;
import com.taldatix.shixi.tools.event.MarkerEvent;
import com.taldatix.shixi.widget.LinePageIndicator;
import com.taldatix.shixi.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for app bar offsets, banner page changes, toolbar clicks, grid
 * item clicks and the list fragment's refresh callbacks, so all of these events are handled on
 * this one instance.
 */
public class HomeShiXiFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, ViewPager
        .OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, SxPositionListFragment
        .OnRefreshListener {

    /**
     * Shared by the banner images and the grid icons: images are cached in memory and on disk, and
     * EXIF orientation is applied.
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).build();
    private AppBarLayout appBar;
    private View cityToolBar;
    private TextView cityTitleView;
    private View searchToolBar;
    private TextView toolBarCityView;
    private TextView toolBarSearchView;
    private SxPositionListFragment contentFragment;
    /**
     * Set only in the banner request's onSuccess, and read by setupBanners and setupTypeGrid, so
     * both run after a successful load.
     */
    private JSONObject homeData;
    private ViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private NoScrollGridView typeGrid;
    private SubTypeAdapter typeAdapter;
    /**
     * Set true in onViewCreated and cleared once the banners are built, so later reloads from
     * onResume refresh only the grid and leave the pager and its timer alone.
     */
    private boolean needReload;
    /**
     * The handler reaches the fragment through this weak reference and ignores messages once it
     * has been cleared.
     */
    private BannerHandler bannerHandler = new BannerHandler(new WeakReference<>(this));
    /**
     * Each banner view carries its target link as its tag, set in instantiateItem. A view without
     * a tag does nothing.
     */
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag != null) {
                String link = tag.toString();
                openLink(link);
            }
        }
    };

    public HomeShiXiFragment() {
    }

    private void openLink(String link) {
        if (link != null && !TextUtils.isEmpty(link)) {
            if (link.startsWith("taldatix://")) {
                try {
                    // java.net.URL rejects an unknown protocol with MalformedURLException unless a
                    // handler is supplied. This handler is used only to parse the link, and
                    // openConnection is never called here.
                    URL url = new URL(null, link, new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            return null;
                        }
                    });
                    String host = url.getHost();
                    // An empty path or a path of "/" has no id, and then nothing happens.
                    if (url.getPath() != null && url.getPath().length() > 1) {
                        String itemId = url.getPath().substring(1);
                        // act stays -1 for any host not listed, which leaves infoItem null and
                        // leads to the toast.
                        int act = -1;
                        switch (host) {
                            case "gs":
                                act = 0;
                                break;
                            case "xjh":
                                act = 1;
                                break;
                            case "zph":
                                act = 2;
                                break;
                            case "xyzp":
                                act = 3;
                                break;
                            case "zpxx":
                                act = 4;
                                break;
                            case "sx":
                                act = 5;
                                break;
                        }

                        InfoItem infoItem = null;
                        switch (act) {
                            case 0:
                                infoItem = new CompanyItem("");
                                break;
                            case 1:
                                infoItem = new XJHItem("");
                                break;
                            case 2:
                                infoItem = new ZPHItem("");
                                break;
                            case 3:
                                infoItem = new XYZPItem("");
                                break;
                            case 4:
                                infoItem = new ZPXXItem("");
                                break;
                            case 5:
                                infoItem = new SXPositionItem("");
                                break;
                        }
                        if (infoItem != null) {
                            // The item is handed over through the ItemCache singleton rather than
                            // the intent, so it is stored before startActivity.
                            infoItem.setArticleId(itemId);
                            Intent intent = new Intent(getActivity(), ItemDetailActivity.class);

                            ItemCache.getInstance().setItem(infoItem);
                            getActivity().startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "无法显示该详情", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only printed, and the user sees no message.
                    e.printStackTrace();
                }
            } else {
                CommonUtils.openLink(link, getActivity());
            }
        }
    }

    /**
     * The list is created with argument 0 and is not expandable. Its filter callback checks
     * whether the app bar is fully collapsed (totalScrollRange + top == 0). If it is not, the
     * callback collapses the bar without animation, tells the list the remaining pinned height and
     * returns true; if it is already collapsed, it returns false. Example: height 300, scroll
     * range 200 and top -50 give 150, which is not zero, so the bar collapses and the top offset
     * is 300 - 200 = 100.
     */
    private void setupContentFragment() {
        contentFragment = SxPositionListFragment.newInstance(0);
        contentFragment.setExpandable(false);
        contentFragment.setFilterCallback(new SxPositionListFragment.FilterCallback() {
            @Override
            public boolean isMenuEnabled() {
                if (appBar.getTotalScrollRange() + appBar.getTop() != 0) {
                    appBar.setExpanded(false, false);
                    if (contentFragment != null) {
                        int topOffset = appBar.getHeight() - appBar.getTotalScrollRange();
                        contentFragment.setTopOffset(topOffset);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        contentFragment.setRefreshListener(this);
        // Each call adds a new list instance into R.id.container_list through the child fragment
        // manager.
        getChildFragmentManager().beginTransaction().add(R.id.container_list, contentFragment).commit();
    }

    private void loadHomeData() {
        BannerRequest.Builder builder = new BannerRequest.Builder();
        // The auth value is attached only for a logged-in user; otherwise the request is sent
        // without it.
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.setAuth(LoginManager.getInstance().getUser().getAuth());
        }
        builder.setCallback(new BannerRequest.Callback() {

            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(JSONObject homeData) {
                try {
                    // Clearing the flag means onResume reloads only after something sets it again,
                    // such as onItemClick.
                    AppPreferences.getInstance().setNeedRefresh(false);
                    HomeShiXiFragment.this.homeData = homeData.getJSONObject("data");
                    if (needReload) {
                        setupBanners();
                        needReload = false;
                    }
                    setupTypeGrid();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.asBase().send();
    }

    /**
     * Page changes from the pager and the indicator both come to this fragment, and the indicator
     * line is 2 dp thick. The first auto-advance is queued after 3000 ms. With fewer than two
     * banners, stop() sets a flag that makes the handler ignore every message, and only the
     * constructor clears that flag.
     */
    private void setupBanners() {
        try {
            JSONArray banners = homeData.getJSONArray("banners");
            bannerAdapter = new BannerPagerAdapter();
            bannerAdapter.setBanners(banners);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setOnPageChangeListener(this);
            bannerPager.setCurrentItem(0);

            LinePageIndicator indicator = (LinePageIndicator) getContentView().findViewById(R.id
                    .ad_circlepageindicator_id);
            indicator.setViewPager(bannerPager);
            indicator.setOnPageChangeListener(this);
            final float density = CommonUtils.dpToPx(getContext(), 2.0F);
            indicator.setStrokeWidth(density);
            bannerHandler.sendEmptyMessageDelayed(BannerHandler.MSG_AUTO_SCROLL, 3000);
            if (banners.length() < 2) {
                bannerHandler.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupTypeGrid() {
        try {
            // Only the first five "link" entries are used; for example, 8 entries give a grid of
            // 5. The first call creates the adapter, and later calls swap its items.
            JSONArray titles = homeData.getJSONArray("link");
            List<SXSubTypeItem> menuTitles = new ArrayList<>();
            for (int i = 0; i < Math.min(titles.length(), 5); i++) { // at most 5 entries
                SXSubTypeItem title = new SXSubTypeItem(titles.getJSONObject(i));
                menuTitles.add(title);
            }
            if (typeAdapter == null) {
                typeAdapter = new SubTypeAdapter(menuTitles);
                typeGrid.setAdapter(typeAdapter);
            } else {
                typeAdapter.setItems(menuTitles);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 0 is the one onActivityResult checks to refresh the city.
     */
    private void openCitySelect() {
        Intent intent = new Intent(getActivity(), CitySelectActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * An empty cached city falls back to a default label. Both the toolbar and the header title
     * show the city, the title with a prefix.
     */
    private void refreshCityText() {
        String city = JobFilterCache.getInstance().getCity();
        if (TextUtils.isEmpty(city)) {
            city = "全国";
        }
        toolBarCityView.setText(city);
        cityTitleView.setText("目标城市：" + city);
    }

    @Override
    public void onFilterChanged() {
        openModuleDetail();
    }

    @Override
    public void onScrolledToTop() {
        onRefresh();
    }

    /**
     * Used both by filter changes in the list and by grid item clicks. It passes 2 under the
     * "ACTIONCEODE" extra.
     */
    public void openModuleDetail() {
        Intent intent = new Intent(getActivity(), ModuleDetailActivity.class);
        intent.putExtra("ACTIONCEODE", 2);
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // The selected page travels in arg1, so the handler syncs currentPage and schedules the
        // next advance from there.
        bannerHandler.sendMessage(Message.obtain(bannerHandler, BannerHandler.MSG_SCROLL_START, i, 0));
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Idle schedules an advance after 3000 ms. Dragging sends MSG_SCROLL_STOP, which has no
        // case of its own, but every handled message first drops pending auto-scroll messages, so
        // a drag cancels the queued advance.
        switch (i) {
            case ViewPager.SCROLL_STATE_IDLE:
                bannerHandler.sendEmptyMessageDelayed(BannerHandler.MSG_AUTO_SCROLL, 3000);
                break;

            case ViewPager.SCROLL_STATE_DRAGGING:
                bannerHandler.sendEmptyMessage(BannerHandler.MSG_SCROLL_STOP);
                break;

            default:
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int threshold = Math.abs(verticalOffset);
        if (threshold == 0) {
            cityToolBar.setVisibility(View.VISIBLE);
            searchToolBar.setVisibility(View.GONE);
            setTopBarAlpha(0xff);
        } else if (threshold < CommonUtils.dpToPx(getActivity(), 44.0F)) {
            cityToolBar.setVisibility(View.VISIBLE);
            searchToolBar.setVisibility(View.VISIBLE);
            int alpha = (int) (threshold * 255.0 / CommonUtils.dpToPx(getActivity(), 44.0F));
            setTopBarAlpha(0xff - alpha);
            setSearchBarAlpha(alpha);
        } else {
            cityToolBar.setVisibility(View.GONE);
            searchToolBar.setVisibility(View.VISIBLE);
            setSearchBarAlpha(0xff);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_shi_xi;
    }

    @Override
    public void initViews(View view) {
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        cityToolBar = view.findViewById(R.id.city_tool_bar);
        cityTitleView = (TextView) view.findViewById(R.id.title_city);
        searchToolBar = view.findViewById(R.id.search_tool_bar);
        toolBarCityView = (TextView) view.findViewById(R.id.text_tool_bar_city);
        toolBarSearchView = (TextView) view.findViewById(R.id.text_tool_bar_search);

        appBar.addOnOffsetChangedListener(this);

        bannerPager = (ViewPager) view.findViewById(R.id.home_fragment_viewpager);

        typeGrid = (NoScrollGridView) view.findViewById(R.id.sx_type_grid_view);
        typeGrid.setOnItemClickListener(this);

        view.findViewById(R.id.text_content_search).setOnClickListener(this);

        toolBarSearchView.setOnClickListener(this);
        toolBarCityView.setOnClickListener(this);
        cityTitleView.setOnClickListener(this);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        AppPreferences.getInstance().setMode(64);
        AppPreferences.getInstance().switchSource();
        needReload = true;
        refreshCityText();
        setupContentFragment();
        loadHomeData();
    }

    /**
     * mutate() gives this view its own drawable state, so changing the alpha does not alter other
     * views that share the same drawable. The text stays black, with only its alpha changed.
     */
    public void setTopBarAlpha(int alpha) {
        if (cityToolBar != null) {
            cityToolBar.getBackground().mutate().setAlpha(alpha);
            cityTitleView.setTextColor(Color.argb(alpha, 0, 0, 0));
            Drawable[] compoundDrawables = cityTitleView.getCompoundDrawables();
            for (int i = 0; i < compoundDrawables.length; i++) {
                if (compoundDrawables[i] != null)
                    compoundDrawables[i].mutate().setAlpha(alpha);
            }
        }
    }

    public void onRefresh() {
        appBar.setExpanded(true, true);
    }

    /**
     * Mirrors setTopBarAlpha for the search bar: its background, the city label's text and icons,
     * and the search field's background and icons all get the same alpha.
     */
    public void setSearchBarAlpha(int alpha) {
        searchToolBar.getBackground().mutate().setAlpha(alpha);
        toolBarCityView.setTextColor(Color.argb(alpha, 0, 0, 0));
        Drawable[] compoundDrawables = toolBarCityView.getCompoundDrawables();
        for (int i = 0; i < compoundDrawables.length; i++) {
            if (compoundDrawables[i] != null)
                compoundDrawables[i].mutate().setAlpha(alpha);
        }
        toolBarSearchView.getBackground().mutate().setAlpha(alpha);
        compoundDrawables = toolBarSearchView.getCompoundDrawables();
        for (int i = 0; i < compoundDrawables.length; i++) {
            if (compoundDrawables[i] != null)
                compoundDrawables[i].mutate().setAlpha(alpha);
        }
    }

    /**
     * The "sx" source is recorded both in the preferences and as an intent extra. onActivityResult
     * has no branch for request 110.
     */
    public void openSearch() {
        AppPreferences.getInstance().setSource("sx");
        Intent intent = new Intent(getActivity(), KeywordSearchActivity.class);
        intent.putExtra("source", "sx");
        startActivityForResult(intent, 110);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the city picker; the list reloads only when a city was picked.
        if (requestCode == 0) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                refreshCityText();
                // The list reloads from the filter cache, which the city picker is expected to
                // have updated.
                contentFragment.reloadFromCache();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_content_search:
            case R.id.text_tool_bar_search:
                openSearch();
                break;

            case R.id.title_city:
            case R.id.text_tool_bar_city:
                openCitySelect();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        bannerHandler.stop();
        bannerHandler.removeMessages(BannerHandler.MSG_SCROLL_START);
        bannerHandler.removeMessages(BannerHandler.MSG_SCROLL_STOP);
        bannerHandler.removeMessages(BannerHandler.MSG_AUTO_SCROLL);
        bannerHandler = null;
    }

    /**
     * EventBus delivers MarkerEvent to this method on the main thread because of its
     * onEventMainThread name. The method expands the app bar with animation.
     */
    public void onEventMainThread(MarkerEvent event) {
        appBar.setExpanded(true, true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        SubTypeAdapter adapter = (SubTypeAdapter) adapterView.getAdapter();
        AppPreferences.getInstance().setNeedRefresh(true);
        SXSubTypeItem type = adapter.getItemAt(pos);
        JobFilterCache.getInstance().keyword = type.getTitle();
        // Only the title is carried over, as the search keyword. Any previously chosen type is cleared.
        JobFilterCache.getInstance().setType((SXSubTypeItem) null);
        openModuleDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppPreferences.getInstance().isNeedRefresh()) {
            loadHomeData();
        }
        String city = JobFilterCache.getInstance().getCity();
        if (TextUtils.isEmpty(city))
            city = "全国";
        if (!toolBarCityView.getText().equals(city)) {
            toolBarCityView.setText(city);
            cityTitleView.setText("目标城市：" + city);
            contentFragment.reloadFromCache();
        }
    }

    /**
     * Message codes are 1 for auto-scroll, 2 for stop and 3 for page-selected. currentPage tracks
     * the position the next auto-advance starts from.
     */
    private class BannerHandler extends Handler {

        public static final int MSG_SCROLL_START = 3;

        public static final int MSG_AUTO_SCROLL = 1;

        public static final int MSG_SCROLL_STOP = 2;

        // 当前轮播位置
        private int currentPage = 0;

        private WeakReference<HomeShiXiFragment> fragmentRef;

        private boolean stopped = false;

        protected BannerHandler(WeakReference<HomeShiXiFragment> ref) {
            super();
            fragmentRef = ref;
            stopped = false;
        }

        public void stop() {
            stopped = true;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeShiXiFragment fragment = fragmentRef.get();
            // Returns early once the fragment has been collected or stop() was called, so a
            // stopped carousel never moves again.
            if (fragment == null || stopped) {
                return;
            }

            if (fragment.bannerHandler.hasMessages(MSG_AUTO_SCROLL)) {
                fragment.bannerHandler.removeMessages(MSG_AUTO_SCROLL);
            }

            switch (msg.what) {
                case MSG_AUTO_SCROLL:
                    // The position wraps: with 3 banners, page 2 goes to (2 + 1) % 3 = 0.
                    // setCurrentItem then fires onPageSelected, whose MSG_SCROLL_START schedules
                    // the next advance, and this keeps the loop running.
                    currentPage = (currentPage + 1) % fragment.bannerAdapter.getCount();
                    fragment.bannerPager.setCurrentItem(currentPage);
                    break;

                case MSG_SCROLL_START:
                    currentPage = msg.arg1;
                    fragment.bannerHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, 3000);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Creates one full-size ImageView per banner. The view's tag holds the click link, and the
     * image is loaded by ImageLoader.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private JSONArray banners;

        public BannerPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(getContext());
            try {
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                // Because getCount equals the array length, the modulo leaves the position
                // unchanged here and keeps the lookup inside the array.
                String imgUrl = banners.getJSONObject(position % banners.length()).getString("imgUrl");
                view.setTag(banners.getJSONObject(position % banners.length()).getString("url"));
                view.setOnClickListener(bannerClickListener);
                ImageLoader.getInstance().displayImage(imgUrl, view, displayOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The view is added even if reading the JSON failed, so the pager still has a page at
            // that position.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void setBanners(JSONArray banners) {
            this.banners = banners;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so a simple identity check
            // is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return banners != null ? banners.length() : 0;
        }
    }

    /**
     * Backs the category grid with SXSubTypeItem entries. getItemAt returns null when the list is
     * empty.
     */
    private class SubTypeAdapter extends BaseAdapter {

        private List<SXSubTypeItem> items = new ArrayList<>();

        public SubTypeAdapter(List<SXSubTypeItem> items) {
            this.items = items;
        }

        public SXSubTypeItem getItemAt(int pos) {
            return items.size() > 0 ? items.get(pos) : null;
        }

        public void setItems(List<SXSubTypeItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return getItemAt(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            SXSubTypeItem item = items.get(pos);
            // A new row is inflated on every call; convertView is not reused.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_menu, null);
            ((TextView) convertView.findViewById(R.id.text_menu_title)).setText(item.getTitle());
            ImageView image = (ImageView) convertView.findViewById(R.id.image_menu);
            ImageLoader.getInstance().displayImage(item.getIconUrl(), image, displayOptions);
            return convertView;
        }

    }
}
