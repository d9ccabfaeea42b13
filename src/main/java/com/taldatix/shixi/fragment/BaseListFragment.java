/*
 * Drives a paged, pull-to-refresh RecyclerView list whose request for each page is built by
 * createRequest and whose results come back through the ResponseCallback methods. loadPage records
 * the page and a loadState, cancels any list request in flight and sends a new one. onError
 * receives the returned item list. It drops the list if its source does not match the stored
 * source name; otherwise it appends the items and decides from their count whether more pages
 * exist. initFooter builds the footer and header, sets the layout manager and then calls
 * setupList, whose scroll listener and the footer's click both call loadNextPage.
 */
package com.taldatix.shixi.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.ItemClickListener;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResponseCallback;
import com.taldatix.shixi.tools.SearchRequestFactory;
import com.taldatix.shixi.widget.FooterView;
import com.taldatix.shixi.widget.TaldatixHorizontalScrollView;
import com.taldatix.shixi.widget.HeaderAdapterWrapper;
import com.taldatix.shixi.widget.ListHeaderFooterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses may override getUserId, the layout manager, page size and header choice. loadPage and
 * onCancel use refreshLayout without a null check, so initSwipeRefresh must have run before any
 * load or callback.
 */
public abstract class BaseListFragment extends BaseMenuFragment implements ResponseCallback,
        ItemClickListener {

    protected SwipeRefreshLayout refreshLayout;

    protected RecyclerView recyclerView;

    protected ItemAdapter adapter;

    protected HeaderAdapterWrapper adapterWrapper = null;

    protected FooterView footer;

    // 0 空闲，1 下拉刷新，2 重新加载第一页，3 加载更多
    protected int loadState = 0;

    /**
     * Latch for the scroll listener. It is set when the bottom is reached and a next page is asked
     * for, and cleared only once the last item scrolls out of view, so staying at the bottom asks
     * once.
     */
    protected boolean loadingMore = false;

    /**
     * Set to false when a response holds fewer than getPageSize items or none. Every page-1 load
     * and initFooter reset it to true.
     */
    protected boolean hasMore = true;

    /**
     * Page number of the latest sent request. At 0 the first loadNextPage asks for page 1, and
     * onCancel steps it back by one.
     */
    protected int page = 0;

    protected View headerView;

    protected TaldatixHorizontalScrollView headerScrollView;

    /**
     * Adapter position of the first visible row, refreshed on each scroll event.
     */
    protected int firstVisiblePosition = 0;

    @Override
    public void onSuccess(Object result) {
        if (loadState == 1) {
            if (footer != null) {
                footer.showLoading();
            }
        } else {
            if (loadState == 3 || loadState == 2) {
                if (footer != null) {

                    footer.showLoading();
                }
            }
        }
    }

    @Override
    public void onCancel(Object result) {
        // Undoes the page advance made by loadPage, so the next loadNextPage asks for the same
        // page again: page 3 cancelled becomes 2, and the retry requests 3. A footer tap in
        // onClick is the retry path after the error is shown.
        page--;
        refreshLayout.setRefreshing(false);
        loadState = 0;
        if (footer != null) {
            footer.showLoadError();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        BaseItem item = adapter.getItem(position);
        if (item != null) {
            openItemDetail(item);
        }
    }

    @Override
    public void onError(Object result) {
        // The result is taken as the List<BaseItem> of the page just requested, through an
        // unchecked cast.
        List<BaseItem> list = (List<BaseItem>) result;
        // Only the first item's source is checked, and only for a non-empty list, since
        // isOwnItemList reads element 0. On a mismatch none of the items are added and the load
        // state is reset.
        if (list.size() > 0 && !isOwnItemList(list)) {
            // 数据不属于当前来源，直接丢弃
            loadState = 0;
            refreshLayout.setRefreshing(false);
            // 重置完毕
            if (footer != null) {
                footer.showLoadMore();
            }
            return;
        }

        // A pull-to-refresh (state 1) keeps the old rows on screen until new data arrives and
        // clears them only now. State 2 cleared them already in loadPage, and state 3 appends.
        if (loadState == 1) {
            if (adapter != null) {
                adapter.clearItems();
            }
        }
        loadState = 0;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // 重置完毕
        if (footer != null) {
            footer.showLoadMore();
        }
        if (list.size() > 0) {
            // 向数据集添加数据
            for (BaseItem item : list) {
                adapter.addItem(item);
            }
            // A short page marks the end. With a page size of 30, a page of 12 items sets hasMore
            // false. Exactly 30 leaves it true, so the next page is asked for; it may come back
            // empty and take the else branch.
            if (list.size() < getPageSize()) {
                hasMore = false;
                if (footer != null) {
                    footer.showNoMore();
                }
            }
        } else {
            hasMore = false;
            if (footer != null) {
                footer.showNoMore();
            }
        }
        // One refresh of the list after all items are added, rather than one per item.
        adapter.notifyDataSetChanged();
    }

    /**
     * While another load is under way the call is dropped, not queued; only the refresh spinner is
     * stopped and page stays unchanged. On page 1, stopLoad true keeps the current rows until the
     * response arrives, while false clears them at once.
     */
    protected void loadPage(int pageNum, boolean stopLoad) {
        if (loadState != 0) {
            refreshLayout.setRefreshing(false);
            return;
        }

        page = pageNum;
        BaseRequest request = createRequest(pageNum);
        if (pageNum == 1) {
            hasMore = true;
            // 正在刷新数据
            if (stopLoad) {
                loadState = 1;
            } else {
                loadState = 2;
                clearAdapter();
            }
        } else {
            loadState = 3;
        }
        // cancel previous session and send new request
        RequestManager.getInstance().cancelListRequests();
        // With a null request nothing is sent, yet loadState keeps the value just set, so later
        // loadPage calls return early until refreshData resets it to 0.
        if (request != null) {
            request.send();
        }
    }

    public BaseRequest createRequest(int pageNum) {
        // Keeps the stored source name in step with getUserId, which subclasses may override;
        // isOwnItemList later compares response items against this stored name. With the base
        // getUserId both sides read the same value and nothing is written.
        if (!AppPreferences.getInstance().getSourceName().equals(getUserId())) {
            AppPreferences.getInstance().setSourceName(getUserId());
        }
        // This fragment is passed in as the ResponseCallback, which is how responses reach
        // onSuccess, onError and onCancel.
        return new SearchRequestFactory(getUserId(), pageNum, this).create();
    }

    /**
     * The cast requires every opened item to be an InfoItem. It is stamped with the current source
     * name before the detail screen opens.
     */
    public void openItemDetail(BaseItem item) {
        ((InfoItem) item).setSource(AppPreferences.getInstance().getSourceName());
        Intent intent = new Intent(getActivity(), ItemDetailActivity.class);

        // The item travels through ItemCache rather than the Intent, so it is stored before the
        // activity is started.
        ItemCache.getInstance().setItem(item);
        getActivity().startActivity(intent);
    }

    public void setRefreshEnabled(boolean enable) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enable);
        }
    }

    /**
     * Precondition: the list is non-empty. Only element 0 is compared, so a mixed list is judged
     * by its first item.
     */
    public boolean isOwnItemList(List<BaseItem> list) {
        return AppPreferences.getInstance().getSourceName()
                .equals(((InfoItem) list.get(0)).getSource());
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    public void setupLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    protected void loadNextPage() {
        if (adapter != null) {
            // An emptied list restarts paging. If page is 4 but no items are shown, page becomes 0
            // and page 1 is requested, which loadPage treats as a first-page reload (state 2) that
            // also resets hasMore.
            if (adapter.getItemCount() == 0 && page != 1) {
                page = 0;
            }
            // loadPage stores the page only when it sends, so a dropped call asks for it again.
            loadPage(page + 1, false);
        }
    }

    /**
     * Response size at which a page counts as full; onError treats any shorter page as the last.
     */
    public int getPageSize() {
        return 30;
    }

    public void reloadFromCache() {
        // Only a shown list loads: a pager's neighbour page loading too cancelled the shown page's
        // request (loadPage cancels every list request), which then stayed empty.
        if (refreshLayout != null && getUserVisibleHint()) {
            // Clears the flag and the rows, then loads page 1 in state 1. Since the rows are
            // already gone, onError's state-1 clear has nothing left to remove.
            AppPreferences.getInstance().setNeedRefresh(false);
            clearAdapter();
            loadPage(1, true);
        }
    }

    protected void clearAdapter() {
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
    }

    protected void refreshData() {
        // loadState is forced to 0 first so a pull-to-refresh is never dropped by loadPage's busy
        // check. Any request in flight is then cancelled inside loadPage before page 1 is sent.
        this.loadState = 0;
        refreshLayout.setRefreshing(true);
        loadPage(1, true);
    }

    public boolean shouldShowHeader() {
        return false;
    }

    public void hideHeader() {
        // adapterWrapper is created in setupList, so this must run after initFooter.
        adapterWrapper.removeHeader(headerView);
    }

    public void showHeader() {
        if (headerView != null) {
            adapterWrapper.addHeaderView(headerView);
        }
    }

    public void notifyListChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public View createHeaderView() {
        // Inflated without a parent, so it has no layout params yet; initFooter gives it the
        // footer's params.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.header_view_content_list, null);

        headerScrollView = (TaldatixHorizontalScrollView) view.findViewById(R.id.header_scroll_view);
        return view;
    }

    public String getUserId() {
        return AppPreferences.getInstance().getSourceName();
    }

    protected void initSwipeRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.main_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    protected void initFooter(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.content_list);
        hasMore = true;
        // Inflated with a null parent, so getLayoutParams may be null and the else branch supplies
        // full-width, wrap-content params. Either way the width ends up MATCH_PARENT.
        footer = (FooterView) LayoutInflater.from(getActivity()).inflate(R.layout.footer_layout,
                null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footer.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            footer.setLayoutParams(params);
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            footer.setLayoutParams(params);
        }
        headerView = createHeaderView();
        // The header shares the same params object as the footer.
        headerView.setLayoutParams(params);

        footer.initViews();

        footer.showLoadMore();
        footer.setOnClickListener(this);
        // The layout manager is set before setupList attaches the adapter, because ItemAdapter
        // reads it when attached to install the grid span lookup.
        setupLayoutManager(recyclerView);
        setupList();
    }

    protected void setupList() {
        // setupList can run again on an existing fragment. The current rows are copied into a
        // fresh adapter so they survive the rebuild.
        List<BaseItem> oldList = null;
        if (adapter != null) {
            oldList = new ArrayList<BaseItem>();
            for (int i = 0, len = adapter.getItemCount(); i < len; i++) {
                oldList.add(adapter.getItem(i));
            }
        }
        adapter = new ItemAdapter();
        if (oldList != null) {
            for (BaseItem item : oldList) {
                adapter.addItem(item);
            }
        }
        adapter.setItemClickListener(this);
        adapterWrapper = new HeaderAdapterWrapper(adapter);
        recyclerView.setAdapter(adapterWrapper);

        if (shouldShowHeader()) {
            ListHeaderFooterHelper.addHeader(recyclerView, headerView);
        }
        ListHeaderFooterHelper.addFooter(recyclerView, footer);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast assumes a LinearLayoutManager or a subclass of it such as
                // GridLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                // 滑到底部时自动加载下一页
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    // Being on the last position is not enough: the last child's bottom must also
                    // equal the RecyclerView's bottom.
                    View bottomView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    if (bottomView != null) {
                        if (recyclerView.getBottom() == bottomView.getBottom()) {
                            // No new request starts while a load-more is under way. loadingMore
                            // then keeps repeated scroll events at the bottom from asking again
                            // until the last item leaves view and the else branch clears it.
                            if (loadState != 3) {
                                if (!loadingMore && hasMore) {
                                    loadingMore = true;
                                    loadNextPage();
                                }
                            }
                        }
                    }
                } else {
                    loadingMore = false;
                }
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A footer tap is both the manual load-more and the retry after an error. It requires
        // hasMore, so after the last page it does nothing.
        if (v == footer && hasMore) {
            loadNextPage();
        } else if (v.getId() == R.id.go_refresh_btn) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Holds the plain item list and builds each row from the item's own layout id;
     * HeaderAdapterWrapper adds the header and footer around it.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        private List<BaseItem> items = new ArrayList<BaseItem>();

        private ItemClickListener itemClickListener;

        public ItemAdapter() {
        }

        public BaseItem getItem(int position) {
            // Returns null for any position outside the list, which onItemClick uses to ignore
            // taps with no item behind them.
            return items != null && position > -1 && position < items.size() ? items.get(position)
                    : null;
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the item's layout resource id as the view type, so onCreateViewHolder can
            // inflate it directly, and items with the same layout share recycled holders.
            return items.get(position).getLayoutId();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return inflateViewHolder(viewGroup, position);
        }

        public ItemViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup,
                    false);
            return new ItemViewHolder(view);
        }

        public void clearItems() {
            if (items != null) {
                items.clear();
            }
        }

        public void addItem(BaseItem item) {
            items.add(item);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
            bindItem(itemViewHolder, position);
        }

        public void bindItem(ItemViewHolder itemViewHolder, int position) {
            itemViewHolder.bind(items.get(position), position);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener {

            /**
             * Position captured at bind time and passed to the listener on a tap.
             */
            private int position;

            public ItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            public void bind(BaseItem item, int position) {
                item.bindView(itemView);
                this.position = position;
                // Layouts that have a favorite button route its taps to onItemLongClick instead of
                // onItemClick; layouts without one skip this.
                View view = itemView.findViewById(R.id.favorite_btn_id);
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }

            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {

                    if (view == itemView) {
                        itemClickListener.onItemClick(itemView, position);
                    } else if (view.getId() == R.id.favorite_btn_id) {
                        itemClickListener.onItemLongClick(itemView, position);
                    }
                }
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // With a GridLayoutManager every item takes exactly one span, so each grid row holds
            // as many items as the grid has columns.
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager gridManager = (GridLayoutManager) manager;
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 1;
                    }
                });
            }
        }
    }
}
