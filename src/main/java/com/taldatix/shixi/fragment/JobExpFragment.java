/*
 * Hosts six tabs in a ViewPager, each a JobExpListFragment that pages through articles of one type
 * using WechatArticleList requests. viewPager and tabAdapter are static so that the static
 * markTabsForRefresh can flag other tabs to reload. It is called when a list item is clicked, and
 * a flagged tab reloads when it becomes visible or resumes. Tab positions 4 and 5 hold types 5 and
 * 4, and the code maps between them in both directions. onViewCreated relies on the viewPager that
 * initViews finds.
 */
package com.taldatix.shixi.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.JobExpItem;
import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.WebPageActivity;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.query.WechatArticleList;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.cache.PageIndexCache;
import com.taldatix.shixi.widget.FooterView;
import com.taldatix.shixi.widget.adapter.FragmentTabAdapter;

public class JobExpFragment extends TopBarFragment {

    /**
     * Static and shared by every instance; onDestroy clears these only when they still belong to
     * the destroyed instance.
     */
    private  static ViewPager viewPager;
    private static FragmentTabAdapter tabAdapter;
    private TabLayout tabLayout;
    private int startFlag = 0;


    /**
     * tabIdStr is a comma-separated list of type numbers. For example, "1,4" flags positions 1 and
     * 5, plus position 0, but never the tab currently on screen. A piece that is not a number
     * makes Integer.parseInt throw NumberFormatException. Without a pager this does nothing.
     */
    public static void markTabsForRefresh(String tabIdStr) {

        if (viewPager != null) {

            int currentPosition = viewPager.getCurrentItem();

            String[] tags = tabIdStr.split(",");

            for (int i = 0; i < tags.length; i++) {

                int index = Integer.parseInt(tags[i]);
                // types 4 and 5 sit at tabs 5 and 4
                int position = index == 4 ? 5 : (index == 5 ? 4 : index);

                // Skips positions for which the adapter has no fragment, and skips the page being
                // shown.
                if (tabAdapter.getFragment(position) != null && position != currentPosition) {

                    ((JobExpListFragment) tabAdapter.getFragment(position)).needsReload = true;
                }
            }

            // Tab 0 is flagged whatever types were passed, unless it is the current page.
            if (currentPosition != 0) {
                if (tabAdapter.getFragment(0) != null) {
                    ((JobExpListFragment) tabAdapter.getFragment(0)).needsReload = true;
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_job_exp_module;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        viewPager.setOffscreenPageLimit(0);

        // setupTabs needs the viewPager and tabLayout found in initViews.
        setupTabs();
    }



    @Override
    public void onMoreClick() {
        Intent intent = new Intent(getActivity(), KeywordSearchActivity.class);

        // Both extras carry the same key to the search screen.
        intent.putExtra("source", "qzjy");

        intent.putExtra("kind", "qzjy");

        startActivity(intent);
    }

    @Override
    public void initTopBarViews() {
        super.initTopBarViews();
        setTitle("求职经验");

        // The launching intent's "flag" extra decides whether a left text is shown; when the extra
        // is missing or 0 it is hidden.
        startFlag = getActivity().getIntent().getIntExtra("flag", 0);

        if (startFlag == 0)
            hideLeftText();

        showMoreButton();
    }

    private void setupTabs() {

        // Each call replaces the shared static adapter, which is built on the child fragment
        // manager so the tab fragments belong to this fragment.
        tabAdapter = new FragmentTabAdapter(getChildFragmentManager());

        // The order of the addFragment calls sets the tab positions; types 5 and 4 go to positions
        // 4 and 5, which the mappings in markTabsForRefresh and onTabSelected depend on.
        tabAdapter.addFragment(new JobExpListFragment().setTabType(0), "全部");
        tabAdapter.addFragment(new JobExpListFragment().setTabType(1), "面试");
        tabAdapter.addFragment(new JobExpListFragment().setTabType(2), "笔试");
        tabAdapter.addFragment(new JobExpListFragment().setTabType(3), "简历");
        tabAdapter.addFragment(new JobExpListFragment().setTabType(5), "实习");
        tabAdapter.addFragment(new JobExpListFragment().setTabType(4), "其他");

        viewPager.setAdapter(tabAdapter);

        // design-28 TabLayout has no indicator padding setting; the default indicator is used.

        tabLayout.setupWithViewPager(viewPager);

        // Also moves the pager itself with setCurrentItem, so the page follows the tab selected
        // here.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab p) {

                // tabs 4 and 5 hold the types 5 and 4
                int type = p.getPosition();
                if (p.getPosition() == 4) {
                    type = 5;
                } else if (p.getPosition() == 5) {
                    type = 4;
                }

                // Stores the type, not the position; for example, tapping tab 4 records type 5.
                PageIndexCache.getInstance().setPage(type);

                viewPager.setCurrentItem(p.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab p) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab p) {

            }
        });
    }

    @Override
    public void initViews(View baseView) {
        super.initViews(baseView);
        tabLayout =  (TabLayout)baseView.findViewById(R.id.tabs);
        viewPager =  (ViewPager)baseView.findViewById(R.id.view_pager);
    }

    @Override
    public void onDestroy() {
        // Clears the statics only if they hold this instance's pager, so a newer instance's pager
        // and adapter are kept.
        if (contentView != null && viewPager == contentView.findViewById(R.id.view_pager)) {
            viewPager = null;
            tabAdapter = null;
        }
        super.onDestroy();
    }



    /**
     * One tab's article list. setTabType must be called before the fragment is added, and
     * markTabsForRefresh sets needsReload from outside.
     */
    public  static class JobExpListFragment extends BaseListFragment2 {

        private int tabType;
        private boolean needsReload;

        /**
         * start is the page index passed to the request; results go back to this fragment as the
         * listener.
         */
        @Override
        public BaseRequest createRequest(int start) {

            WechatArticleList.WechatArticleBuilder builder = new WechatArticleList.WechatArticleBuilder();

            builder.setType(String.valueOf(tabType));

            builder.setPage(start);

            builder.setListener(this);

            return builder.getQuery();
        }



        @Override
        public void initViews(View baseView) {
            super.initViews(baseView);
            initRefresh(baseView);
            listView = (ListView) baseView.findViewById(R.id.content_list);
            // hasMore starts true so the footer can ask for more pages; the footer is added before
            // initAdapter runs.
            hasMore = true;
            footerView = (FooterView) LayoutInflater.from(getActivity()).inflate(R.layout.footer_layout, null);
            footerView.initViews();
            footerView.showLoadMore();
            footerView.setOnClickListener(this);
            ((ListView)listView).addFooterView(footerView);
            ((ListView)listView).setDividerHeight(0);
            initAdapter();

        }

        /**
         * Rebinds the clicked row's view, then uses the item's getType2 list of types to flag the
         * matching tabs for reload.
         */
        @Override
        public void onItemViewClick(View convertView, BaseItem item) {
            item.bindView(convertView);


            String t = ((JobExpItem)item).getType2();

            JobExpFragment.markTabsForRefresh(t);
        }



        /**
         * Only JobExpItem rows react: the item is marked read in AppPreferences before its article
         * URL opens in WebPageActivity.
         */
        @Override
        public void openItemDetail(BaseItem item,int index) {
            if (item instanceof JobExpItem) {
                AppPreferences.getInstance().markReaded((InfoItem)item);

                Intent intent = new Intent(getActivity(), WebPageActivity.class);
                intent.putExtra("targetUrl",((JobExpItem)item).getArticleUrl());
                startActivity(intent);
            }
        }



        /**
         * Returns this, so the call can be nested inside addFragment.
         */
        public Fragment setTabType(int type) {
            this.tabType= type;

            return this;
        }


        @Override
        public void onViewCreated() {
            super.onViewCreated();

            // The first page is loaded here, so any earlier reload flag is dropped. Only the page
            // on screen loads: each load cancels all pending requests (RequestManager.cancelAll),
            // so a neighbour page made by the pager loads when it is shown.
            needsReload = false;

            if (getUserVisibleHint()) {
                loadNextPage();
            } else {
                // A page created off screen is flagged so setUserVisibleHint or onResume loads it
                // once it is shown.
                needsReload = true;
            }
        }

        /**
         * The pager calls this when a page becomes current. The content-view check skips hints
         * that arrive before the views exist; onViewCreated handles that case.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser && needsReload && getContentView() != null) {
                reload();
                needsReload = false;
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_exp_content_list;
        }

        /**
         * Reloads a flagged page when it comes back to the foreground, but only if it is the page
         * on screen.
         */
        @Override
        public void onResume() {
            super.onResume();

            if(needsReload && getUserVisibleHint()) {
                reload();
                needsReload = false;
            }

        }
    }



}
