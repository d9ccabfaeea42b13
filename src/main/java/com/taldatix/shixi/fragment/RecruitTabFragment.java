/*
 * Hosts three recruit list pages in a tabbed pager and keeps the app-wide mode and data source in
 * AppPreferences matched to the visible page: page 0 uses mode 2, page 1 uses mode 512 and page 2
 * uses mode 64. Each cache has an initialized flag that marks its list for a reload. The lifecycle
 * and search-bar handlers set that flag, and onPageChanged clears it and refreshes the page it
 * belongs to. loadData must run first, because it creates the three list fragments that the other
 * handlers call without null checks. Search keywords are stored on the caches, so onResume uses
 * them to choose between a search refresh and a plain reload from cache.
 */
package com.taldatix.shixi.fragment;

import android.os.Bundle;
import android.view.View;

import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.cache.BrandIndustryCache;
import com.taldatix.shixi.tools.cache.JobFilterCache;
import com.taldatix.shixi.tools.cache.JobTagCache;
import com.taldatix.shixi.tools.cache.PrefsCache;
import com.taldatix.shixi.tools.cache.TradeCache;

public class RecruitTabFragment extends ContentContainerFragment
        implements DropDownFragment.OnMenuToggleListener {

    private XYZPContentListFragment xyzpFragment;
    private SXContentListFragment sxFragment;
    private BrandContentListFragment brandFragment;

    /**
     * Maps the page index to a mode, switches the data source to match, and refreshes the page
     * only when its source was flagged. For example, swiping to index 1 sets mode 512, and if the
     * source's flag is set, it clears the flag and refreshes the brand list. Any index other than
     * 1 or 2 falls back to page 0.
     */
    @Override
    public void onPageChanged(int index) {
        DropDownFragment fragment;
        if (index == 2) {
            AppPreferences.getInstance().setMode(64);
            fragment = sxFragment;
        } else if (index == 1) {
            AppPreferences.getInstance().setMode(512);
            fragment = brandFragment;
        } else {
            AppPreferences.getInstance().setMode(2);
            fragment = xyzpFragment;
        }

        AppPreferences.getInstance().switchSource();
        PrefsCache source = AppPreferences.getInstance().getDataSource();
        if (source != null && source.initialized) {
            // The flag is cleared before the refresh, so returning to this page later does not
            // reload again until something sets the flag.
            source.initialized = false;
            // A page whose view is not made yet (code 8 opens on page 1 from onResume) loads on creation.
            if (fragment != null && fragment.getView() != null)
                fragment.refreshData();
        }
    }

    /**
     * Pull-to-refresh is allowed only while the app bar is expanded, and the setting applies to
     * all three pages alike.
     */
    @Override
    public void onAppBarStateChanged(boolean isExpanded) {
        xyzpFragment.setRefreshEnabled(isExpanded);
        sxFragment.setRefreshEnabled(isExpanded);
        brandFragment.setRefreshEnabled(isExpanded);
    }

    /**
     * The transparent overlay stays visible while any page's drop-down menu is open, and a tap on
     * it arrives in onTransparentClick.
     */
    @Override
    public void onMenuToggled(boolean isExpanded) {
        if (isExpanded) {
            transparentView.setVisibility(View.VISIBLE);
        } else {
            transparentView.setVisibility(View.GONE);
        }
    }

    /**
     * All three menus are closed, since the overlay is shared and does not record which page
     * opened a menu.
     */
    @Override
    public void onTransparentClick() {
        sxFragment.closeMenu();
        xyzpFragment.closeMenu();
        brandFragment.closeMenu();
    }

    @Override
    public void onResumeSearch() {
        int mode = AppPreferences.getInstance().getMode();
        int index = 0;
        // Already in a recruit mode: the data source decides the page. JobFilterCache (the sx source) means page 2,
        // BrandIndustryCache means page 1, and anything else means page 0.
        if (2 == mode
                || 64 == mode
                || 512 == mode) {
            AppPreferences.getInstance().switchSource();
            PrefsCache source = AppPreferences.getInstance().getDataSource();
            if (source instanceof JobFilterCache)
                index = 2;
            else if (source instanceof BrandIndustryCache)
                index = 1;
        } else {
            // no recruit mode yet: derive it from the visible page
            index = viewPager.getCurrentItem();
            // Clamps the index into 0..2 so the mode chain below always picks one of the three
            // recruit modes; for example, -1 becomes 0 and sets mode 2.
            index = Math.min(Math.max(index, 0), 2);
            if (index == 0)
                AppPreferences.getInstance().setMode(2);
            else if (index == 1)
                AppPreferences.getInstance().setMode(512);
            else
                AppPreferences.getInstance().setMode(64);

            AppPreferences.getInstance().switchSource();
        }
        // This runs after the mode and source are settled in both branches, so the page shown
        // agrees with the source.
        viewPager.setCurrentItem(index);
    }

    /**
     * The order of the addFragment calls fixes the page indices used in every other handler: xyzp
     * is 0, brand is 1 and sx is 2.
     */
    @Override
    public void loadData() {
        xyzpFragment = new XYZPContentListFragment();
        sxFragment = new SXContentListFragment();
        brandFragment = new BrandContentListFragment();

        xyzpFragment.setMenuListener(this);
        sxFragment.setMenuListener(this);
        brandFragment.setMenuListener(this);

        pagerAdapter.addFragment(xyzpFragment, "校园招聘");
        pagerAdapter.addFragment(brandFragment, "500强网申");
        pagerAdapter.addFragment(sxFragment, "实习招聘");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Clears the keyword on all three caches and flags every cache, so each page loads unsearched
     * data when it is next shown. The page whose source is current is refreshed at once instead of
     * waiting for a page change.
     */
    @Override
    public void resetSearchBar() {
        super.resetSearchBar();
        TradeCache.getDefault().keyword = null;
        JobFilterCache.getInstance().keyword = null;
        BrandIndustryCache.getInstance().keyword = null;

        TradeCache.getDefault().initialized = true;
        JobFilterCache.getInstance().initialized = true;
        BrandIndustryCache.getInstance().initialized = true;

        if (AppPreferences.getInstance().getDataSource() instanceof JobFilterCache) {
            sxFragment.refreshData();
        } else if (AppPreferences.getInstance().getDataSource() instanceof TradeCache) {
            xyzpFragment.refreshData();
        } else if (AppPreferences.getInstance().getDataSource() instanceof BrandIndustryCache)
            brandFragment.refreshData();
    }

    /**
     * Flags all three caches on creation, so the first visit to each page triggers a load through
     * onPageChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TradeCache.getDefault().initialized = true;
        JobFilterCache.getInstance().initialized = true;
        BrandIndustryCache.getInstance().initialized = true;
    }

    /**
     * The flags are set again here because the caches are reached through static getters and carry
     * over to the next instance, which then starts with every page flagged.
     */
    @Override
    public void onDestroy() {
        TradeCache.getDefault().initialized = true;
        JobFilterCache.getInstance().initialized = true;
        BrandIndustryCache.getInstance().initialized = true;
        super.onDestroy();
    }

    /**
     * A keyword on any of the three caches puts the tab in search mode and refreshes only the page
     * that matches the current data source. It then sets the initialized flag on the cache named
     * in that branch. With no keyword, every page reloads its list from cache.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (TradeCache.getDefault().keyword != null
                || JobTagCache.getInstance().keyword != null
                || BrandIndustryCache.getInstance().keyword != null) {
            enterSearchMode();
            if (AppPreferences.getInstance().getDataSource() instanceof JobTagCache) {
                sxFragment.refreshData();
                TradeCache.getDefault().initialized = true;
            } else if (AppPreferences.getInstance().getDataSource() instanceof TradeCache) {
                xyzpFragment.refreshData();
                JobTagCache.getInstance().initialized = true;
            } else if (AppPreferences.getInstance().getDataSource() instanceof BrandIndustryCache) {
                brandFragment.refreshData();
                BrandIndustryCache.getInstance().initialized = true;
            }
        } else {
            xyzpFragment.reloadFromCache();
            sxFragment.reloadFromCache();
            brandFragment.reloadFromCache();
        }
    }
}
