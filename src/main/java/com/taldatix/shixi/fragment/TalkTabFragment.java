/*
 * Hosts the talk tab's two pages and keeps the app mode and data source in AppPreferences matched
 * to the page shown. Page 0 is the talk list in mode 8, and page 1 is a blank placeholder in mode
 * 128. Only the talk list has content, so menus, refresh and search handling all go through
 * xjhFragment, which loadData must create first. Keywords stored on CampusTalkCache and StateCache
 * decide in onResume whether the tab enters search mode.
 */
package com.taldatix.shixi.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.cache.CampusTalkCache;
import com.taldatix.shixi.tools.cache.StateCache;

public class TalkTabFragment extends ContentContainerFragment
        implements DropDownFragment.OnMenuToggleListener {

    private XJHContentListFragment xjhFragment;
    private Fragment cloudFragment;

    @Override
    public int getTabPadding() {
        return 24;
    }

    /**
     * Only page 0 has a list to refresh. On page 1 the fragment is null, and because the flag is
     * tested first, the current source's flag stays set there instead of being cleared.
     */
    @Override
    public void onPageChanged(int index) {
        DropDownFragment fragment;
        if (index == 1) {
            AppPreferences.getInstance().setMode(128);
            fragment = null;
        } else {
            AppPreferences.getInstance().setMode(8);
            fragment = xjhFragment;
        }
        AppPreferences.getInstance().switchSource();
        // initialized is a one-shot flag, cleared before refreshing as on the recruit tabs.
        if (AppPreferences.getInstance().getDataSource().initialized && fragment != null) {
            AppPreferences.getInstance().getDataSource().initialized = false;
            fragment.refreshData();
        }
    }

    @Override
    public void onAppBarStateChanged(boolean isExpanded) {
        xjhFragment.setRefreshEnabled(isExpanded);
    }

    @Override
    public void onMenuToggled(boolean isExpanded) {
        if (isExpanded) {
            transparentView.setVisibility(View.VISIBLE);
        } else {
            transparentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTransparentClick() {
        if (xjhFragment != null)
            xjhFragment.closeMenu();
    }

    @Override
    public void onResumeSearch() {
        int mode = AppPreferences.getInstance().getMode();
        int index = 0;
        if (8 == mode || 128 == mode) {
            AppPreferences.getInstance().switchSource();

            if (AppPreferences.getInstance().getDataSource() instanceof StateCache)
                index = 1;
        } else {
            // no talk mode yet: derive it from the visible page
            index = viewPager.getCurrentItem();
            // Clamps the index to 0..1 so any value maps to one of the two talk modes; for
            // example, 3 becomes 1 and sets mode 128.
            index = Math.min(Math.max(index, 0), 1);
            if (index == 0)
                AppPreferences.getInstance().setMode(8);
            else
                AppPreferences.getInstance().setMode(128);

            AppPreferences.getInstance().switchSource();
        }
        viewPager.setCurrentItem(index);
    }

    @Override
    public void loadData() {
        xjhFragment = new XJHContentListFragment();
        xjhFragment.setMenuListener(this);

        cloudFragment = new Fragment();

        // The order of these calls fixes the indices: the talk list is page 0 and the placeholder
        // is page 1.
        pagerAdapter.addFragment(xjhFragment, "宣讲会");
        pagerAdapter.addFragment(cloudFragment, "云宣讲");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Clears both keywords and resets the list's header, and calls updateTabs with true. It then
     * either refreshes the talk list immediately or, when another source is current, flags
     * CampusTalkCache so that onPageChanged reloads it once that source is active.
     */
    @Override
    public void resetSearchBar() {
        super.resetSearchBar();
        CampusTalkCache.getInstance().keyword = null;
        StateCache.getInstance().keyword = null;

        xjhFragment.refreshHeader();
        xjhFragment.updateTabs(true);

        if (AppPreferences.getInstance().getDataSource() instanceof CampusTalkCache) {
            xjhFragment.refreshData();
        } else
            CampusTalkCache.getInstance().initialized = true;
    }

    /**
     * With a stored keyword this follows resetSearchBar, except that it first enters search mode
     * and calls updateTabs with false, then refreshes or flags the list. With no keyword, the list
     * just reloads from cache.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (CampusTalkCache.getInstance().keyword != null
                || StateCache.getInstance().keyword != null) {
            enterSearchMode();
            xjhFragment.updateTabs(false);
            xjhFragment.refreshHeader();

            if (AppPreferences.getInstance().getDataSource() instanceof CampusTalkCache)
                xjhFragment.refreshData();
            else
                CampusTalkCache.getInstance().initialized = true;
        } else {
            xjhFragment.reloadFromCache();
        }
    }
}
