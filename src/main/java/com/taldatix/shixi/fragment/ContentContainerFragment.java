/*
 * Hosts a tabbed ViewPager under a collapsing app bar, plus a search bar that switches between a
 * hint look and a search-mode look showing the keyword stored in the AppPreferences data source.
 * initViews binds the views and clears searchMode. onViewCreated then creates the tab adapter,
 * passes page selection to onPageChanged and calls loadData. Paging is allowed only while the app
 * bar is fully expanded. The empty hooks are left for subclasses, and the back key goes through
 * handleBackPress.
 */
package com.taldatix.shixi.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.BackPressHandler;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.cache.JobTagCache;
import com.taldatix.shixi.tools.cache.TradeCache;
import com.taldatix.shixi.widget.CustomViewPager;
import com.taldatix.shixi.widget.adapter.FragmentTabAdapter;

public class ContentContainerFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, BackPressHandler {
    AppBarLayout appBar;
    CustomViewPager viewPager;
    TabLayout tabLayout;
    FragmentTabAdapter pagerAdapter;
    protected View transparentView;
    
    /**
     * True while the bar shows the keyword; only enterSearchMode sets it, and resetSearchBar and
     * initViews clear it.
     */
    private boolean searchMode = false;

    private ImageView chatImage;
    private TextView quitSearchView;
    private TextView searchKeywordView;

    private View clearView;

    /**
     * Read from the host activity's intent extra "flag". A value of 1 shows the back button; any
     * other value or a missing extra hides it.
     */
    private int sourceFlag = 0;

    private void bindViews(View view) {
        chatImage = (ImageView) view.findViewById(R.id.chat_image);
        quitSearchView = (TextView) view.findViewById(R.id.text_quit_search);
        searchKeywordView = (TextView) view.findViewById(R.id.text_search_keyword);
        clearView = view.findViewById(R.id.clear_view_id);

        clearView.setVisibility(View.GONE);

        chatImage.setOnClickListener(this);
        quitSearchView.setOnClickListener(this);
        view.findViewById(R.id.search_bar).setOnClickListener(this);
        clearView.setOnClickListener(this);

        sourceFlag = getActivity().getIntent().getIntExtra("flag", 0);

        View backView = view.findViewById(R.id.image_back);
        backView.setOnClickListener(this);
        if (sourceFlag == 1) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }
    }

    /**
     * Tab padding in dp, which sets the indicator inset; subclasses can override it.
     */
    public int getTabPadding() {
        return 30;
    }

    public void onPageChanged(int position) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_content_container_layout;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // AppBarLayout reports offset 0 when fully expanded; any collapse gives a negative offset,
        // which locks paging until the offset is back at 0.
        boolean canScroll = i == 0;
        onAppBarStateChanged(canScroll);
        viewPager.setPagingEnabled(canScroll);
    }

    public void onAppBarStateChanged(boolean canScroll) {

    }

    @Override
    public void initViews(View view) {
        bindViews(view);

        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(true);
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(this);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Gravity 0 and mode 1 are TabLayout's GRAVITY_FILL and MODE_FIXED, so the tabs share the
        // full width and do not scroll.
        tabLayout.setTabGravity(0);
        tabLayout.setTabMode(1);
        // The indicator is inset by the tab padding on both sides.
        int indicatorPadding = CommonUtils.dpToPx(getActivity(), getTabPadding());
        tabLayout.setSelectedTabIndicator(new InsetDrawable(new ColorDrawable(Color.WHITE), indicatorPadding, 0, indicatorPadding, 0));
        tabLayout.setSelectedTabIndicatorHeight(CommonUtils.dpToPx(getActivity(), 3.0F));

        transparentView = view.findViewById(R.id.view_transparent);
        // The overlay consumes every touch event, so the views under it get none while it is
        // visible. Each event calls onTransparentClick, not only a tap.
        transparentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTransparentClick();
                return true;
            }
        });
        transparentView.setVisibility(View.GONE);

        searchMode = false;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Built with the child fragment manager, so the tab fragments belong to this fragment.
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Only the selected page is passed on, as onPageChanged.
            @Override
            public void onPageSelected(int position) {
                ContentContainerFragment.this.onPageChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        loadData();
    }

    public void onTransparentClick() {

    }

    public void onResumeSearch() {

    }

    public void loadData() {

    }

    public void onBackClick() {

    }

    /**
     * Drops the keyword, returns the bar to its hint look and reopens the search screen.
     */
    public void clearSearch() {
        AppPreferences.getInstance().getDataSource().keyword = null;
        // if either filter is unset, drop both
        if (TradeCache.getDefault().kind == null || JobTagCache.getInstance().kind == null) {
            // Example: a trade kind that is set with a job tag kind that is null ends with both
            // null; if both are set, both are kept.
            TradeCache.getDefault().kind = null;
            JobTagCache.getInstance().kind = null;
        }
        resetSearchBar();
        startSearch();
    }

    public void startSearch() {
        // The current source name goes along as the "source" extra.
        Intent intent = new Intent(getActivity(), KeywordSearchActivity.class);
        intent.putExtra("source", AppPreferences.getInstance().getSourceName());
        startActivity(intent);
    }

    public void resetSearchBar() {
        searchMode = false;
        quitSearchView.setVisibility(View.GONE);
        chatImage.setVisibility(View.VISIBLE);
        searchKeywordView.setText(R.string.content_search_hint);
        // The hint uses white at reduced alpha, while search mode uses opaque white.
        searchKeywordView.setTextColor(Color.parseColor("#66ffffff"));
        clearView.setVisibility(View.GONE);
    }

    public void enterSearchMode() {
        searchMode = true;
        quitSearchView.setVisibility(View.VISIBLE);
        chatImage.setVisibility(View.GONE);
        searchKeywordView.setText(AppPreferences.getInstance().getDataSource().keyword);
        searchKeywordView.setTextColor(Color.parseColor("#ffffff"));
        clearView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean handleBackPress() {
        boolean handled = false;
        // A back press in search mode with a keyword set only returns the bar to its normal look
        // and is consumed. The keyword itself is kept; the next back press goes through.
        if (searchMode && AppPreferences.getInstance().getDataSource().keyword != null) {
            resetSearchBar();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        // Only built for the chat image case.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.search_bar:
                startSearch();
                break;
            case R.id.image_back:
                // The onBackClick hook runs before the activity's own back handling.
                onBackClick();
                getActivity().onBackPressed();
                break;
            case R.id.clear_view_id:
                clearSearch();
                break;
            case R.id.text_quit_search:
                resetSearchBar();
                break;
            case R.id.chat_image:
                intent = new Intent(getActivity(), ModuleDetailActivity.class);
                // Opens the module detail screen with ACTIONCEODE set to 0.
                intent.putExtra("ACTIONCEODE", 0);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hook runs first, so a subclass can switch to search mode. If the keyword has been
        // cleared in the meantime, the bar falls back to its hint look.
        onResumeSearch();
        if (searchMode && AppPreferences.getInstance().getDataSource().keyword == null) {
            resetSearchBar();
        }
    }
}
