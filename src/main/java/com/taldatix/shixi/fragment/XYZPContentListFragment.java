/*
 * Lists items filtered through a drop-down menu with three tabs: a trade category list, a city
 * picker and a "my collection" toggle. The filter state lives in the shared TradeCache: trade,
 * cities and kind2. loadSelection copies it into fields, and each change is written back and
 * announced with a PayloadEvent of code 1. Other instances receive that event, set needsRefresh
 * and re-read the store in onResume. updateHeader shows the chosen trade and its secondary items
 * as tags, and tapping a tag narrows the trade through its highlight id. DropDownMenuAdapter
 * builds the menu views from the JSON that SchoolDataManager supplies.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.taldatix.shixi.Item.SimpleSelectionItem;
import com.taldatix.shixi.Item.TradeSelectionItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.SchoolDataManager;
import com.taldatix.shixi.tools.cache.TradeCache;
import com.taldatix.shixi.tools.event.PayloadEvent;
import com.taldatix.shixi.widget.DropDownMenu;
import com.taldatix.shixi.widget.NoScrollGridView;
import com.taldatix.shixi.widget.XYZPHeaderScrollView;
import com.taldatix.shixi.widget.adapter.SimpleSelectionAdapter;
import com.taldatix.shixi.widget.adapter.SimpleTitleAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYZPContentListFragment extends DropDownFragment implements SimpleSelectionAdapter.SelectionListener {


    private XYZPHeaderScrollView headerScrollView;
    /**
     * Reassigned in initViews; every read and write of the filter state goes through this store.
     */
    private TradeCache selectionStore = TradeCache.getDefault();
    private TradeSelectionItem selectedTrade;
    /**
     * Set by events from other instances and consumed once in onResume.
     */
    private boolean needsRefresh = false;
    private List<SimpleSelectionItem> selectedCities;
    /**
     * Either null or "myzone"; it mirrors the store's kind2.
     */
    private String filterTag;


    /**
     * Rebuilds the tags from scratch. When a specific trade is chosen, its title comes first and
     * is highlighted only when no highlight id is set. Then each secondary item follows, and the
     * one whose id equals the highlight id is highlighted. For example, with highlight "12" and
     * items 11 and 12, only the tag for item 12 is highlighted. The header is hidden when there
     * are no tags and shown only outside "myzone" mode.
     */
    private void updateHeader() {

        boolean hasTrade = false;
        // Starts true and is cleared when the cities are empty or are only "全国".
        boolean hasCity = true;

        headerScrollView.clearTags();

        if (selectedTrade != null && !selectedTrade.getTitle().equals("全部职位")) {
            hasTrade = true;

            if (selectedTrade.getHighlightId() == null) {
                headerScrollView.addTagWithState(selectedTrade.getTitle(), true);
            } else {
                headerScrollView.addTag(selectedTrade.getTitle());
            }

            for (SimpleSelectionItem item : selectedTrade.getSecondaryItems()) {

                if (selectedTrade.getHighlightId() != null) {

                    if (selectedTrade.getHighlightId().equals(item.id)) {
                        headerScrollView.addTagWithState(item.getTitle(), true);
                    } else {
                        headerScrollView.addTag(item.getTitle());
                    }
                } else {
                    headerScrollView.addTag(item.getTitle());
                }
            }
        }

        if (selectedCities == null || selectedCities.size() <= 0) {
            hasCity = false;

        } else if (selectedCities.size() == 1 && selectedCities.get(0).getTitle().equals("全国")) {

            hasCity = false;
        }

        if (headerScrollView.getItemCounts() == 0) {
            hideHeader();
        } else if (filterTag == null) {
            showHeader();
        }
        // Marks tab texts 0 and 2 as selected to show whether a trade filter and a city filter are
        // in force.
        if (dropDownMenu != null) {
            dropDownMenu.getTabTextAt(0).setSelected(hasTrade);
            dropDownMenu.getTabTextAt(2).setSelected(hasCity);
        }
    }


    /**
     * Makes a new item from the stored one's title, lists, id and highlight id. A null stored
     * trade gives the "全部职位" item with id "0". The id must parse as an integer, because
     * bindPositionView uses it as a list row.
     */
    private TradeSelectionItem buildTradeItem(TradeSelectionItem selectionItem) {

        TradeSelectionItem tradeSelectionItem;

        if (selectionItem == null) {

            tradeSelectionItem = new TradeSelectionItem("全部职位");

            tradeSelectionItem.id = String.valueOf(0);

        } else {
            tradeSelectionItem = new TradeSelectionItem(selectionItem.getTitle(), selectionItem.getSecondaryItems(), selectionItem.getSelectedSecItems(), selectionItem.id);

            tradeSelectionItem.setHighlightId(selectionItem.getHighlightId());
        }

        return tradeSelectionItem;
    }

    /**
     * Passing null clears the highlight so the whole trade applies. The change is saved to the
     * store, the header is redrawn, other instances are notified and the list reloads.
     */
    private void selectTradeId(String tradeId) {

        selectedTrade.setHighlightId(tradeId);

        selectionStore.setTrade(selectedTrade);

        updateHeader();

        EventBus.getDefault().post(new PayloadEvent(this, 1));

        reloadFromCache();
    }

    /**
     * Only for a logged-in user. It retitles menu tab 4, stores kind "myzone", notifies the
     * others, hides the header, reloads, and makes every tab but the last one unclickable.
     */
    private void enterMyZone() {

        if (LoginManager.getInstance().isLoggedIn()) {

            dropDownMenu.setTabTitleWithColor("退出收藏", 4, Color.parseColor("#f76120"));

            filterTag = "myzone";

            selectionStore.setKind(filterTag);

            EventBus.getDefault().post(new PayloadEvent(this, 1));

            hideHeader();

            reloadFromCache();

            dropDownMenu.setTabClickableWithoutLast(false);
        }
    }

    /**
     * Also runs when the user is logged out but "myzone" is still set, so the mode can always be
     * left. It undoes each step of enterMyZone and shows the header again if it has tags.
     */
    private void exitMyZone() {

        if (LoginManager.getInstance().isLoggedIn() || filterTag != null) {

            dropDownMenu.setTabTitleWithColor("我的收藏", 4, Color.parseColor("#333333"));

            filterTag = null;

            selectionStore.setKind(filterTag);

            EventBus.getDefault().post(new PayloadEvent(this, 1));

            reloadFromCache();

            if(headerScrollView.getItemCounts() > 0)
                showHeader();

            dropDownMenu.setTabClickableWithoutLast(true);
        }
    }

    @Override
    public void setupDropDownMenu() {

        super.setupDropDownMenu();

        List<String> titles = new ArrayList<>();

        titles.add("职位类别");

        titles.add("涉及城市");

        titles.add("我的收藏");

        dropDownMenu.setMenuAdapter(new DropDownMenuAdapter(titles, getActivity()));

        // The menu-less tab needs a login: without one, this opens the login screen and returns
        // false. With one, isSelected decides whether to enter or leave "myzone" mode.
        dropDownMenu.setOnClickNoMenuTabListner(new DropDownMenu.OnNoMenuTabClickListener() {
            @Override
            public boolean onTabClick(View tabView, boolean isSelected) {

                if (!LoginManager.getInstance().isLoggedIn()) {
                    CommonUtils.startLoginActivity(getActivity());
                    return false;
                }

                if (isSelected){
                    enterMyZone();
                } else {
                    exitMyZone();
                }
                return true;
            }
        });

        updateHeader();

        // Restores "myzone" mode from the store when the menu is built. If the user is no longer
        // logged in, the stored kind is cleared instead and the other instances are told.
        if ("myzone".equals(filterTag)) {

            if (LoginManager.getInstance().isLoggedIn()) {

                dropDownMenu.toggleOpen();

                enterMyZone();
            } else {
                filterTag = null;

                selectionStore.setKind(filterTag);

                EventBus.getDefault().post(new PayloadEvent(this, 1));
            }
        }
    }

    @Override
    public void initViews(View baseView) {

        needsRefresh = false;

        selectionStore = TradeCache.getDefault();

        // The selection is read from the store before super.initViews, so these fields hold the
        // store's values before the base class's view setup runs.
        loadSelection();

        super.initViews(baseView);
    }

    /**
     * Sets a city cell's check from whether selectedCities contains that item; the result is
     * always false.
     */
    @Override
    public boolean onItemBound(SimpleSelectionItem simpleSelectionItem) {

        if (selectedCities != null && selectedCities.contains(simpleSelectionItem)) {

            simpleSelectionItem.isChecked = true;
        } else {
            simpleSelectionItem.isChecked = false;
        }

        return false;
    }

    @Override
    public View createHeaderView() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_view_xyzp_content, null);

        headerScrollView = (XYZPHeaderScrollView) view.findViewById(R.id.header_scroll_view);

        // A tap on the trade's own title clears any highlight. A tap on a secondary item's title
        // highlights that item's id, unless it is already highlighted, in which case the method
        // returns without changes.
        headerScrollView.setDoClickActionListener(new XYZPHeaderScrollView.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {

                if (!tag.equals(selectedTrade.getTitle())) {

                    for (SimpleSelectionItem item : selectedTrade.getSecondaryItems()) {

                        if (item.getTitle().equals(tag)) {

                            if (selectedTrade.getHighlightId() != null && selectedTrade.getHighlightId().equals(item.id)) {
                                return;
                            }

                            selectTradeId(item.id);
                        }
                    }
                } else {

                    if (selectedTrade.getHighlightId() != null) {
                        selectTradeId(null);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered checks keep register and unregister from running twice for this
        // fragment.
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
    }

    /**
     * greenrobot EventBus delivers this on the main thread. Code-1 events from another sender mark
     * this fragment for refresh, and events this fragment posted itself are ignored.
     */
    public void onEventMainThread(PayloadEvent event) {

        if (event.code == 1 && event.payload != this) {

            needsRefresh = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // First brings "myzone" mode in line with the store's kind2, in either direction. Then it
        // re-reads the selection, redraws the header and reloads the list.
        if (needsRefresh) {

            if (filterTag != null && selectionStore.kind2 == null) {
                dropDownMenu.toggleOpen();
                exitMyZone();
            } else if (filterTag == null && "myzone".equals(selectionStore.kind2)) {
                dropDownMenu.toggleOpen();
                enterMyZone();
            }

            loadSelection();

            updateHeader();

            reloadFromCache();

            needsRefresh = false;

        }
    }

    public void loadSelection() {

        // A new list, so adding or removing cities leaves the store's list untouched until
        // saveSelection; the items themselves are shared with it.
        selectedCities = new ArrayList<>(selectionStore.cities);

        selectedTrade = buildTradeItem(selectionStore.trade);

        filterTag = selectionStore.kind2;
    }

    public void saveSelection() {

        selectionStore.setCities(selectedCities);

        EventBus.getDefault().post(new PayloadEvent(this, 1));
    }


    /**
     * Builds the content view for menu tab 0, the trade list, and tab 1, the city grids. Each view
     * is inflated once and reused on later openings, and the last tab has no content view.
     */
    public class DropDownMenuAdapter extends DropDownMenu.MenuAdapter implements AdapterView.OnItemClickListener {

        private List<String> tabNames;
        private Context context;

        SimpleTitleAdapter positionAdapter;
        SimpleSelectionAdapter hotCityAdapter;
        SimpleSelectionAdapter otherCityAdapter;

        private LayoutInflater inflater;

        ListView positionList;

        private View positionView;
        private View cityView;

        private NoScrollGridView hotCityGrid;
        private NoScrollGridView otherCityGrid;

        /**
         * Holds the tab titles and inflates the menu layouts from the given context.
         */
        public DropDownMenuAdapter(List<String> tabNames, Context context) {
            this.tabNames = tabNames;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * The JSON callback can run through onLoaded and onUpdated, and each run rebuilds the list
         * adapter.
         */
        private void bindPositionView(View view) {

            positionList = (ListView) view.findViewById(R.id.list_position);
            positionList.setDividerHeight(0);
            positionList.setOnItemClickListener(this);

            SchoolDataManager.getInstance().loadTestData(new SchoolDataManager.JsonCallback() {
                @Override
                public void onLoaded(JSONObject json) {
                    loadPositions(json);

                }

                @Override
                public void onUpdated(JSONObject json) {
                    loadPositions(json);

                }
            });

            // The trade id doubles as the row index: loadPositions numbers "全部职位" 0 and the i-th
            // class i, so id "3" selects row 3.
            int trade = selectedTrade != null ? Integer.parseInt(selectedTrade.id) : 0;

            ((SimpleTitleAdapter) positionList.getAdapter()).setSelectedPosition(trade);
        }

        /**
         * "全国" excludes every other city. Tapping it, or tapping any city while only "全国" is
         * chosen, replaces the selection with the tapped item, unless that item is already
         * checked. For example, with [全国] chosen, tapping city A gives [A]. Otherwise a tap
         * toggles the city, and adding a sixth one shows a toast and changes nothing. If the
         * selection ends up empty, the first hot-grid item is put back.
         */
        private void toggleSelection(SimpleSelectionItem item) {

            boolean selectedQuotation = selectedCities.size() == 1 && selectedCities.get(0).getTitle().equals("全国");

            if (item.getTitle().equals("全国") || selectedQuotation) {

                if (!item.isChecked) {

                    item.isChecked = true;

                    for (SimpleSelectionItem cityItem : selectedCities) {
                        cityItem.isChecked = false;
                    }

                    selectedCities.clear();

                    selectedCities.add(item);

                    hotCityAdapter.notifyDataSetChanged();
                    otherCityAdapter.notifyDataSetChanged();
                }

            } else if (item.isChecked) {

                item.isChecked = false;

                selectedCities.remove(item);

            } else {

                if (selectedCities.size() >= 5) {
                    CommonUtils.showToast("最多选择5个城市", getActivity());
                    return;
                }
                item.isChecked = true;

                selectedCities.add(item);
            }

            if (selectedCities.size() == 0) {

                SimpleSelectionItem item1 = hotCityAdapter.getItems().get(0);

                selectedCities.add(item1);

                hotCityAdapter.notifyDataSetChanged();
            }
        }


        /**
         * Starts the list with "全部职位" (id "0"), then reads the classes keyed "1", "2" and so on
         * until a key is missing. Keys 1, 2 and 4 would therefore load only 1 and 2. The class
         * whose id matches the selected trade takes over its selection state and becomes
         * selectedTrade. Null JSON leaves the list unchanged.
         */
        private void loadPositions(JSONObject jsonObject) {

            List<SimpleSelectionItem> titleItems = new ArrayList<>();

            if (jsonObject != null) {

                try {

                    titleItems.clear();

                    TradeSelectionItem item = new TradeSelectionItem("全部职位");

                    item.id = String.valueOf(0);

                    titleItems.add(item);

                    if (selectedTrade == null) {
                        selectedTrade = item;
                    }

                    JSONObject tradeJson = jsonObject.getJSONObject("class");

                    for (int i = 1; tradeJson.has(String.valueOf(i)); i++) {


                        TradeSelectionItem selectionItem = new TradeSelectionItem(tradeJson.getJSONObject(String.valueOf(i)));

                        selectionItem.id = String.valueOf(i);

                        if (selectedTrade.id.equals(selectionItem.id)) {
                            selectionItem.updateSelectedData(selectedTrade);
                            selectedTrade = selectionItem;
                        }

                        selectionItem.getSecondaryItems();

                        titleItems.add(selectionItem);
                    }

                    positionAdapter = new SimpleTitleAdapter(context, titleItems);
                    positionList.setAdapter(positionAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


        /**
         * The grid adapters and the JSON load are set up only the first time. Clear resets the
         * selection to the first hot-grid item, and Select marks city tab text 2 and confirms.
         */
        private void bindCityView(View view) {

            hotCityGrid = (NoScrollGridView) view.findViewById(R.id.grid_hot_city);
            otherCityGrid = (NoScrollGridView) view.findViewById(R.id.grid_other_city);

            hotCityGrid.setOnItemClickListener(this);
            otherCityGrid.setOnItemClickListener(this);

            if (hotCityAdapter == null) {
                hotCityAdapter = new SimpleSelectionAdapter(context);
                otherCityAdapter = new SimpleSelectionAdapter(context);

                hotCityAdapter.setListener(XYZPContentListFragment.this);
                otherCityAdapter.setListener(XYZPContentListFragment.this);

                hotCityGrid.setAdapter(hotCityAdapter);
                otherCityGrid.setAdapter(otherCityAdapter);

                SchoolDataManager.getInstance().loadTestData(new SchoolDataManager.JsonCallback() {

                    @Override
                    public void onLoaded(JSONObject json) {
                        loadCities(json);
                    }

                    @Override
                    public void onUpdated(JSONObject json) {
                        loadCities(json);
                    }
                });
            }

            view.findViewById(R.id.button_clear_city).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    for (SimpleSelectionItem item : selectedCities) {
                        item.isChecked = false;
                    }

                    selectedCities.clear();

                    SimpleSelectionItem item = hotCityAdapter.getItems().get(0);

                    selectedCities.add(item);

                    hotCityAdapter.notifyDataSetChanged();
                    otherCityAdapter.notifyDataSetChanged();
                }
            });

            view.findViewById(R.id.button_select_city).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dropDownMenu.getTabTextAt(2).setSelected(true);
                    confirmSelection();
                }
            });

        }


        /**
         * The hot grid gets "全国" first and then cities 0 to 4, so it has up to six items, and item
         * 0 is always "全国". The clear button and refreshCityAdapters rely on that. When nothing is
         * selected yet, "全国" is checked and selected.
         */
        private void loadCities(JSONObject json) {

            List<SimpleSelectionItem> simpleItems = new ArrayList<>();
            List<SimpleSelectionItem> simpleItems1 = new ArrayList<>();

            if (json != null) {

                try {
                    simpleItems1.clear();
                    simpleItems.clear();

                    SimpleSelectionItem item = new SimpleSelectionItem("全国");

                    // Ids come from each title's hashCode, so the same city gets the same id on
                    // every load.
                    item.id = String.valueOf(item.getTitle().hashCode());

                    if (selectedCities.size() == 0) {

                        item.isChecked = true;

                        selectedCities.add(item);
                    } else if (selectedCities.contains(item)) {

                        item.isChecked = true;
                    }

                    simpleItems1.add(item);

                    JSONArray jsonArray = json.getJSONArray("city");

                    // the first five cities go to the hot-city grid, the rest to the other grid
                    for (int i = 0; i < jsonArray.length(); i++) {

                        SimpleSelectionItem selectionItem = new SimpleSelectionItem(jsonArray.getString(i));

                        selectionItem.id = String.valueOf(selectionItem.getTitle().hashCode());

                        if (selectedCities.contains(selectionItem)) {

                            selectionItem.isChecked = true;
                        }

                        if (i <= 4) {
                            simpleItems1.add(selectionItem);
                        } else {
                            simpleItems.add(selectionItem);
                        }
                    }

                    otherCityAdapter.setItems(simpleItems);
                    otherCityAdapter.notifyDataSetChanged();

                    hotCityAdapter.setItems(simpleItems1);
                    hotCityAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Each opening resets the current trade and rebuilds it from the store, so the list
         * reflects the stored trade.
         */
        private View createPositionView() {

            if (selectedTrade != null)
                selectedTrade.reset();

            selectedTrade = buildTradeItem(selectionStore.trade);

            if (positionView == null) {
                positionView = inflater.inflate(R.layout.menu_position_view_layout, null);
                bindPositionView(positionView);
            } else {
                positionList.requestFocus();
            }
            return positionView;
        }


        /**
         * Closes the menu, then saves and announces the cities before the header and list are
         * refreshed from that state.
         */
        private void confirmSelection() {

            dropDownMenu.closeMenu();

            saveSelection();

            updateHeader();

            reloadFromCache();
        }

        /**
         * Each opening starts from the store's cities, so checks toggled during an earlier opening
         * that was not confirmed are dropped. An already built view just has its grids redrawn.
         */
        private View createCityView() {

            selectedCities = new ArrayList<>(TradeCache.getDefault().cities);

            if (cityView == null) {
                cityView = inflater.inflate(R.layout.menu_city_view_layout, null);
                bindCityView(cityView);
            } else {

                refreshCityAdapters();

                otherCityGrid.requestFocus();

                hotCityGrid.requestFocus();

                cityView.requestFocus();
            }

            return cityView;
        }


        @Override
        public int getTabCount() {
            return tabNames != null ? tabNames.size() : 0;
        }

        @Override
        public int getTabType(int tabPosition) {
            // the last tab has no drop-down menu
            return tabPosition == getTabCount() - 1 ? 1 : super.getTabType(tabPosition);
        }

        /**
         * Position 0 gives the trade list, 1 the city picker; any other position gets no view.
         */
        @Override
        public View getContentView(int position, View convertView, View parent) {

            if (position == 0)
                return createPositionView();
            else if (position == 1) {
                return createCityView();
            }

            return null;
        }

        @Override
        public String getTabTitle(int position) {
            return tabNames != null ? tabNames.get(position) : null;
        }

        /**
         * Puts the first hot-grid item back, checked, when the selection is empty, then redraws
         * both grids.
         */
        public void refreshCityAdapters() {

            if (selectedCities.size() == 0) {

                SimpleSelectionItem item = (SimpleSelectionItem) hotCityAdapter.getItem(0);

                item.isChecked = true;

                selectedCities.add((SimpleSelectionItem) hotCityAdapter.getItem(0));
            }

            hotCityAdapter.notifyDataSetChanged();
            otherCityAdapter.notifyDataSetChanged();
        }


        /**
         * The city grids and the trade list share this handler, and the adapter's type decides the
         * branch. A city tap toggles the city and redraws only its own grid; nothing is saved
         * until Select. Tapping a different trade row takes effect at once: the old trade is
         * reset, the new one is stored and announced, and the list reloads. The menu closes after
         * any trade tap.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            BaseAdapter adapter = (BaseAdapter) parent.getAdapter();

            final SimpleSelectionItem item = (SimpleSelectionItem) adapter.getItem(position);

            if (adapter instanceof SimpleSelectionAdapter) {


                toggleSelection(item);

                adapter.notifyDataSetChanged();

            } else if (adapter instanceof SimpleTitleAdapter) {

                SimpleTitleAdapter titleAdapter = (SimpleTitleAdapter) adapter;

                if (position != titleAdapter.getSelectedPosition()) {


                    selectedTrade.reset();

                    selectedTrade = (TradeSelectionItem) item;

                    titleAdapter.setSelectedPosition(position);

                    titleAdapter.notifyDataSetChanged();

                    updateHeader();

                    TradeCache.getDefault().setTrade(selectedTrade);

                    EventBus.getDefault().post(new PayloadEvent(XYZPContentListFragment.this, 1));

                    reloadFromCache();

                }

                dropDownMenu.closeMenu();
            }
        }
    }
}
