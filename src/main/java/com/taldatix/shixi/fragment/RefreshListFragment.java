/*
 * Base list page with pull-to-refresh and a top-bar title. initViews wires the swipe layout to
 * onRefresh and list clicks to onItemSelected, both empty here so that subclasses can override
 * them. startRefreshing and stopRefreshing drive the spinner. The title and left title are stored
 * in fields, so they can be set before the views exist, and onResume reapplies them.
 */
package com.taldatix.shixi.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatix.shixi.R;

public class RefreshListFragment extends BaseMenuFragment implements
        AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView titleView;
    private TextView leftTitleView;
    private SwipeRefreshLayout refreshLayout;
    private String title;
    private String leftTitle;

    @Override
    public void initViews(View view) {
        super.initViews(view);

        titleView = (TextView) view.findViewById(R.id.top_bar_text_title_id);
        listView = (ListView) view.findViewById(R.id.content_list);
        leftTitleView = (TextView) view.findViewById(R.id.top_bar_left_text_title_id);
        // The layout may lack the left title or the list, so both are null-checked; refreshLayout
        // is not checked, so the layout must contain swipe_refresh_layout.
        if (leftTitleView != null)
            leftTitleView.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.main_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The qualified call reaches the fragment's own onRefresh, because the listener's
                // method has the same name.
                RefreshListFragment.this.onRefresh();
            }
        });

        if (listView != null)
            listView.setOnItemClickListener(this);
    }

    public void onItemSelected(Object o) {

    }

    /**
     * The title is stored even when the view is not yet bound, and onResume applies it later.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null)
            titleView.setText(title);
    }

    public void setLeftTitle(String title) {
        leftTitle = title;
        if (leftTitleView != null) {
            // Setting a left title also makes its view visible.
            leftTitleView.setVisibility(View.VISIBLE);
            leftTitleView.setText(leftTitle);
        }
    }

    public void onRefresh() {

    }

    @Override
    public SearchFragment createMenuFragment() {
        return null;
    }

    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_normal_table_layout;
    }

    public void startRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The left title acts as a back button.
        if (view == leftTitleView) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Passes the adapter's item at the clicked position, not the row view.
        onItemSelected(adapterView.getAdapter().getItem(i));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (titleView != null)
            titleView.setText(title);
        // A null leftTitle means none was set, so the view's visibility is left as it is.
        if (leftTitleView != null && leftTitle != null) {
            leftTitleView.setVisibility(View.VISIBLE);
            leftTitleView.setText(leftTitle);
        }
    }

    public ListView getListView() {
        return listView;
    }
}
