/*
 * Base list screen that pages search results into a ListView or a header-and-footer grid. loadPage
 * builds a request through createRequest, records a state code in loadState and sends it. The
 * reply callbacks return loadState to 0, stop the swipe spinner and set the footer. onError casts
 * its argument to an item list and appends it, putting a date section row before each run of
 * XJHItem entries that share a display date. Scrolling to the bottom, a footer row click or a
 * pull-to-refresh all lead back into loadPage. Subclasses can override createRequest,
 * createHeaderView, onItemViewClick and onItemChildBind.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.DateSectionItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResponseCallback;
import com.taldatix.shixi.tools.SearchRequestFactory;
import com.taldatix.shixi.widget.FooterView;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.taldatix.shixi.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment2 extends BaseMenuFragment implements AdapterView.OnItemClickListener, ResponseCallback {

    /**
     * Replaced by initAdapter each time the list is set up. Its items list holds only section
     * rows, while the adapter itself holds every row.
     */
    protected ItemAdapter adapter;
    protected AbsListView listView;
    protected SwipeRefreshLayout refreshLayout;

    // 0 idle, 1 refreshing, 2 first load, 3 loading more
    protected int loadState = 0;
    /**
     * Set when an end-of-list scroll starts a load and cleared once the last row is no longer
     * flush with the bottom, so each arrival at the bottom calls loadNextPage at most once.
     */
    protected boolean loadingMore = false;
    /**
     * Turns false when a reply brings fewer than 30 items or none; a page-1 load and initList set
     * it back to true.
     */
    protected boolean hasMore = true;
    /**
     * Last page number stored by loadPage after its busy check; onCancel steps it back by one.
     */
    protected int page = 0;
    /**
     * Index of the first visible row, refreshed on every scroll event.
     */
    protected int scrollPosition = 0;

    protected FooterView footerView;
    protected View headerView;
    protected TextView headerTitle;

    /**
     * Builds the request for a page from the current source name, with this fragment as the
     * callback. If it returns null, loadPage sends nothing.
     */
    public BaseRequest createRequest(int page) {
        return new SearchRequestFactory(AppPreferences.getInstance().getSourceName(), page, this).create();
    }

    /**
     * Clears the search keyword and forces loadState to idle, so the busy check in loadPage cannot
     * drop this page-1 refresh.
     */
    protected void reload() {
        AppPreferences.getInstance().getDataSource().keyword = null; //刷新清空搜索内容
        loadState = 0;
        loadPage(1, true);
    }

    protected void loadPage(int page, boolean needScrollUp) {
        // Only one list load runs at a time; a call made while busy only stops the spinner.
        if (loadState != 0) {
            refreshLayout.setRefreshing(false);
            return;
        }

        this.page = page;
        BaseRequest request = createRequest(page);
        if (request == null) {
            return;
        }
        // Page 1 with needScrollUp keeps the current rows on screen until the reply arrives (state
        // 1). Page 1 without it clears them at once (state 2). Any later page is state 3.
        if (page == 1) {
            hasMore = true;
            if (needScrollUp)
                loadState = 1;
            else {
                loadState = 2;
                clearData();
            }
        } else {
            loadState = 3;
        }
        // Pending list requests are cancelled before sending, so a late reply cannot land in the wrong
        // state.
        RequestManager.getInstance().cancelListRequests();
        request.send();
    }

    /**
     * called after a list item has been clicked
     */
    public void onItemViewClick(View childView, BaseItem object) {

    }

    /**
     * called when list item's view is binding data
     */
    public void onItemChildBind(View view, BaseItem object, int position) {

    }

    /**
     * The detail screen gets no intent extras; the clicked item is handed over through the
     * ItemCache singleton. The cast requires every clickable row to be an InfoItem.
     */
    public void openItemDetail(BaseItem object, int position) {
        InfoItem item = (InfoItem) object;
        item.setSource(AppPreferences.getInstance().getSourceName());

        Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
        ItemCache.getInstance().setItem(object);
        getActivity().startActivity(intent);
    }

    /**
     * Only switches the footer to its loading look in states 1, 2 and 3; loadState and the spinner
     * are left unchanged here.
     */
    @Override
    public void onSuccess(Object data) {

        if (loadState == 1) {
            if (footerView != null) {
                footerView.showLoading();
            }
        } else if (loadState == 3 || loadState == 2) {
            if (footerView != null) {
                footerView.showLoading();
            }
        }
    }

    /**
     * Must run before any load, because loadPage, onError and onCancel all use refreshLayout
     * without a null check.
     */
    protected void initRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.main_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    @Override
    public void onError(Object error) {
        // The payload is cast straight to the page's item list.
        List<BaseItem> data = (List<BaseItem>) error;

        // For a pull-to-refresh reply the old rows are removed only now, so the list is not left
        // empty while the request is pending.
        if (loadState == 1) {
            adapter.clear();
            adapter.getItems().clear();
        }

        loadState = 0;
        refreshLayout.setRefreshing(false);

        if (footerView != null) {
            footerView.showLoadMore();
        }

        List<BaseItem> items = adapter.getItems();
        // getItems holds only section rows, so its last element is the newest date header; new
        // items with the same date continue under it instead of getting a second header.
        DateSectionItem lastSectionItem = null;
        if (items.size() > 0)
            lastSectionItem = (DateSectionItem) items.get(items.size() - 1);
        if (data.size() > 0) {
            for (BaseItem item : data) {
                // Example: items dated A, A, B added to an empty list become header A, item, item,
                // header B, item.
                if (item instanceof XJHItem) {
                    String title = ((XJHItem) item).getDisplayDate();
                    if (lastSectionItem == null || !lastSectionItem.getTitle().equals(title)) {
                        lastSectionItem = new DateSectionItem(((XJHItem) item).getDisplayDate());
                        adapter.addItem(lastSectionItem);
                    }
                }
                adapter.addItem(item);
            }
            // A page with fewer than 30 items counts as the last one; exactly 30 leaves hasMore
            // true, so the next page is still requested.
            if (data.size() < 30) {
                hasMore = false;
                if (footerView != null) {
                    footerView.showNoMore();
                }
            }
        } else {
            hasMore = false;
            if (footerView != null) {
                footerView.showNoMore();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A ListView takes its header from the overridable createHeaderView, while the grid always
     * uses header_layout. Any other AbsListView type gets neither, which leaves footerView and
     * headerView null.
     */
    protected void initList(View view) {
        listView = (AbsListView) view.findViewById(R.id.content_list);
        hasMore = true;
        if (listView instanceof ListView) {
            footerView = (FooterView) LayoutInflater.from(getActivity()).inflate(R.layout.footer_layout, null);
            headerView = createHeaderView();
            headerTitle = (TextView) headerView.findViewById(R.id.header_title_view);
            footerView.initViews();
            footerView.showLoadMore();
            footerView.setOnClickListener(this);
            ((ListView) listView).setDividerHeight(0);
            ((ListView) listView).addFooterView(footerView);
            ((ListView) listView).addHeaderView(headerView);
        } else if (listView instanceof GridViewWithHeaderAndFooter) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_layout, null);
            headerTitle = (TextView) headerView.findViewById(R.id.header_title_view);
            footerView = (FooterView) LayoutInflater.from(getActivity()).inflate(R.layout.footer_layout, null);
            footerView.initViews();
            footerView.showLoadMore();
            footerView.setOnClickListener(this);
            ((GridViewWithHeaderAndFooter) listView).addFooterView(footerView);
            ((GridViewWithHeaderAndFooter) listView).addHeaderView(headerView);
        }

        initAdapter();
    }

    /**
     * Stepping page back makes the next loadNextPage ask again for the cancelled page: a cancelled
     * page 3 sets page to 2, then loadPage(3) runs.
     */
    @Override
    public void onCancel(Object msg) {
        page--;
        refreshLayout.setRefreshing(false);
        loadState = 0;

        if (footerView != null) {
            footerView.showLoadError();
        }
    }

    public View createHeaderView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.header_layout, null);
    }

    /**
     * When the view is recreated, the old adapter's rows are copied into the new one through
     * addItem, which also rebuilds the section list.
     */
    protected void initAdapter() {
        List<BaseItem> tempItems = null;
        if (adapter != null) {
            tempItems = new ArrayList<>();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                BaseItem item = (BaseItem) adapter.getItem(i);
                tempItems.add(item);
            }
        }
        adapter = new ItemAdapter(getActivity());
        if (tempItems != null) {
            for (BaseItem item : tempItems) {
                adapter.addItem(item);
            }
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setDrawingCacheEnabled(true);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loading needs both the last adapter position to be visible and that row's bottom
                // to be flush with the list's bottom, so a partly shown last row does not trigger
                // a load.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View last = view.getChildAt(view.getChildCount() - 1);
                    if (last != null) {
                        if (view.getBottom() == last.getBottom()) {
                            if (loadState != 3 && !loadingMore && hasMore) {
                                loadingMore = true;
                                loadNextPage();
                            }
                        }
                    }
                } else {
                    loadingMore = false;
                }
                scrollPosition = firstVisibleItem;
            }
        });
    }

    protected void loadNextPage() {
        if (adapter != null) {
            // No plain rows left means the list was cleared, so page is reset and the request asks
            // for page 1. Example: page 4 with all rows cleared loads page 1.
            if (adapter.getExtraCount() == 0 && page != 1) {
                page = 0; //loaded items are cleared
            }
            // loadPage stores the page only when it sends, so a dropped call asks for it again.
            loadPage(page + 1, false);
        }
    }

    /**
     * Unlike reload, this does not reset loadState, so while a load is running this call only
     * clears the rows and turns the spinner back off.
     */
    public void refresh() {
        clearData();
        refreshLayout.setRefreshing(true);
        loadPage(1, true);
    }

    /**
     * Empties both the section list and the adapter rows; notifyDataSetInvalidated makes the list
     * drop its current views.
     */
    protected void clearData() {
        if (adapter != null) {
            adapter.getItems().clear();
            adapter.clear();
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View child, int position, long id) {
        if (parent == listView) {
            if (position > -1 && position < parent.getCount()) {
                // Positions include the header and footer rows, which may give no item here.
                BaseItem item = (BaseItem) parent.getItemAtPosition(position);
                //some items are not actually in listview items
                if (item == null && child != headerView && position < adapter.getExtraCount()) {
                    item = (BaseItem) adapter.getItem(position);
                }
                // type 0 marks section headers
                if (item != null && item.getType() != BaseItem.SECTION) {
                    openItemDetail(item, position);
                    onItemViewClick(child, item);
                }
            } else {
                // Outside the row range, a click on the footer while hasMore is set loads the next
                // page.
                if (child == footerView && hasMore) {
                    loadNextPage();
                }
            }
        }
    }

    /**
     * Keeps every row in the ArrayAdapter and, alongside it, the section rows in items;
     * getExtraCount is the difference, the number of plain rows.
     */
    public class ItemAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        private LayoutInflater inflater;
        private List<BaseItem> items = new ArrayList<>();

        public ItemAdapter(Context context) {
            this(context, 0, 0);
        }

        public ItemAdapter(Context context, int layout, int resId) {
            super(context, layout, resId);
            inflater = LayoutInflater.from(context);
        }

        public int getExtraCount() {
            return getCount() - items.size();
        }

        /**
         * Every add comes through here, ArrayAdapter.add included, so items stays in step with the
         * section rows.
         */
        public void addItem(BaseItem item) {
            super.add(item);
            if (isItemViewTypePinned(item.getType())) {
                addToItems(item, 0);
            }
        }

        protected void addToItems(BaseItem item, int position) {
            items.add(item);
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == BaseItem.SECTION;
        }

        @Override
        public void add(Object object) {
            addItem((BaseItem) object);
        }

        public List<BaseItem> getItems() {
            return items;
        }

        /**
         * The item's type is also its view type, and getViewTypeCount is fixed at 2; SECTION is
         * the pinned type.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.getType();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseItem item = (BaseItem) getItem(position);
            if (convertView != null) {
                // A recycled view is reused only when its tag, which is the item it last showed,
                // has the same class as the new item; otherwise the item's own layout is inflated.
                if (convertView.getTag() == null || item.getClass() != convertView.getTag().getClass()) {
                    convertView = inflater.inflate(item.getLayoutId(), null);
                }

            } else {
                convertView = inflater.inflate(item.getLayoutId(), null);
            }
            item.bindView(convertView);
            // Section rows get no button wiring. For other rows the favorite and more-action
            // buttons carry the item as their tag and report clicks to the fragment, and then the
            // onItemChildBind hook runs.
            if (!isItemViewTypePinned(item.getType())) {
                ImageButton btnFavorite = (ImageButton) convertView.findViewById(R.id.favorite_btn_id);
                if (btnFavorite != null) {
                    btnFavorite.setTag(item);
                    btnFavorite.setOnClickListener(BaseListFragment2.this);
                }
                View moreActionBtn = convertView.findViewById(R.id.item_more_action_btn_id);
                if (moreActionBtn != null) {
                    moreActionBtn.setTag(item);
                    moreActionBtn.setOnClickListener(BaseListFragment2.this);
                }
                onItemChildBind(convertView, item, position);
            }
            convertView.setTag(item);
            return convertView;
        }
    }
}
