/*
 * Shows article search results for one keyword, with a header line giving the result count. The
 * keyword is set from outside through setKeyword before the view exists. onViewCreated puts the
 * keyword in the top bar and adds the header, and onRefresh clears the list and sends a
 * WechatArticleList query with this fragment as listener. The returned article list arrives
 * through onError, which fills the list and the count, and notifyAdapter reaches past the header
 * wrapper to redraw. Tapping an article marks it read and opens its URL in WebPageActivity.
 */
package com.taldatix.shixi.fragment;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.JobExpItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.WebPageActivity;
import com.taldatix.shixi.query.WechatArticleList;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.ResponseCallback;
import com.taldatix.shixi.tools.cache.PageIndexCache;

import java.net.URLEncoder;
import java.util.List;

public class JobExpSearchFragment extends ListDataFragment implements ResponseCallback {
    private String keyword;
    private TextView keywordEdit;
    private TextView headerText;

    /**
     * Renders the count in blue through Html.fromHtml; the null check covers a call made before
     * addResultHeader has set headerText.
     */
    private void showResultCount(int count) {
        if (headerText != null) {
            String str = "共搜到 <font color='#3388FF'>" + count + "</font> 篇文章";
            headerText.setText(Html.fromHtml(str));
        }
    }

    private void addResultHeader() {
        View headerView;

        headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.header_job_exp_search_content, null);

        headerText = (TextView) headerView.findViewById(R.id.text_header);
        // The count is read before addHeaderView, so it counts only result rows; read afterwards,
        // the header-wrapped adapter would count the header too.
        showResultCount(getListView().getAdapter().getCount());
        getListView().addHeaderView(headerView);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        this.keywordEdit = (TextView) rootView.findViewById(R.id.keyword_search_edit);
        rootView.findViewById(R.id.edit_layout_id).setOnClickListener(this);
        rootView.findViewById(R.id.keyword_search_back).setOnClickListener(this);
    }

    @Override
    public void onItemSelected(Object item) {
        if (item instanceof JobExpItem) {
            AppPreferences.getInstance().markReaded((InfoItem) item);

            Intent intent = new Intent(getActivity(), WebPageActivity.class);
            intent.putExtra("targetUrl", ((JobExpItem) item).getArticleUrl());
            startActivity(intent);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onSuccess(Object result) {

    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        this.keywordEdit.setText(keyword);
        addResultHeader();
    }

    @Override
    public void onError(Object result) {
        stopRefreshing();

        List<JobExpItem> expItems;

        // The JobExpItem list is delivered through this callback: it ends the refresh, shows the
        // size of this batch as the count and appends the items.
        expItems = (List<JobExpItem>) result;
        showResultCount(expItems.size());
        items.addAll(expItems);
        notifyAdapter();
    }

    @Override
    public void onCancel(Object result) {
        dismissLoading();
    }

    @Override
    public void onRefresh() {
        // Emptying the list first makes each refresh replace the results instead of adding to
        // them.
        clearItems();

        // keyword must be set before a refresh, since URLEncoder.encode throws on null.
        WechatArticleList.WechatArticleBuilder articleBuilder;

        articleBuilder = new WechatArticleList.WechatArticleBuilder();
        articleBuilder.setType(PageIndexCache.getInstance().getPage());
        // encoded like the keywords SearchRequestFactory sends
        articleBuilder.setKey(URLEncoder.encode(keyword));
        articleBuilder.setListener(this);
        articleBuilder.getQuery().send();
    }

    @Override
    public void notifyAdapter() {
        // After addHeaderView the ListView returns a HeaderViewListAdapter, so change notices must
        // go to the BaseAdapter it wraps.
        if (getListView().getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewListAdapter;

            headerViewListAdapter = (HeaderViewListAdapter) getListView().getAdapter();
            BaseAdapter adapter = (BaseAdapter) headerViewListAdapter.getWrappedAdapter();

            adapter.notifyDataSetChanged();
        } else {
            super.notifyAdapter();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_job_exp_search_content;
    }

    @Override
    public void onClick(View target) {
        super.onClick(target);

        // edit_layout_id pops the back stack entry added by KeywordSearchFragment, returning to
        // the search box; keyword_search_back closes the whole activity.
        if (target.getId() == R.id.edit_layout_id) {
            getActivity().onBackPressed();
        } else if (target.getId() == R.id.keyword_search_back) {
            getActivity().finish();
        }
    }
}
