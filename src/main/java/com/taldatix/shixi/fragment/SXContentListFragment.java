/*
 * Shows a content list with a drop-down filter bar. The tag and city tabs open selection grids,
 * and the last tab has no menu: it switches between the favorites view and "myzone" mode. The
 * chosen tags and cities are working copies of the shared JobTagCache lists. Confirming a menu
 * writes them back to the cache, posts a code 2 PayloadEvent, rebuilds the header chips and tab
 * highlights in updateMenuState, and calls reloadFromCache. Other instances that receive a code 2
 * event set needsRefresh, and their onResume then re-reads the cache and brings the mode into
 * line.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.taldatix.shixi.Item.SimpleSelectionItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.SchoolDataManager;
import com.taldatix.shixi.tools.cache.JobTagCache;
import com.taldatix.shixi.tools.event.PayloadEvent;
import com.taldatix.shixi.widget.DropDownMenu;
import com.taldatix.shixi.widget.NoScrollGridView;
import com.taldatix.shixi.widget.XYZPHeaderScrollView;
import com.taldatix.shixi.widget.adapter.SimpleSelectionAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the SelectionListener of every SimpleSelectionAdapter it creates, so onItemBound
 * decides each grid item's checked state.
 */
public class SXContentListFragment extends DropDownFragment implements SimpleSelectionAdapter.SelectionListener {

    /**
     * Shared singleton cache that holds the saved cities, tags and kind2; initViews fetches it
     * again.
     */
    private JobTagCache filterStore = JobTagCache.getInstance();
    /**
     * Null means the normal list; "myzone" means myzone mode. loadFilters copies it from
     * filterStore.kind2, and showFavorites, showMyZone and setupDropDownMenu write it back through
     * setKind.
     */
    private String zoneKey;

    // the chip strip of the chosen cities and tags, shown as the list header
    private XYZPHeaderScrollView filterTagView;

    /**
     * Working selections that the menus edit and that are saved only on confirm; a list holding
     * only "全国" (or "全部" for tags) counts as no filter in updateMenuState.
     */
    private List<SimpleSelectionItem> selectedCities;
    private List<SimpleSelectionItem> selectedTags;
    /**
     * Set by code 2 events from other senders and cleared only in initViews, so once set, every
     * later onResume re-syncs.
     */
    private boolean needsRefresh = false;

    /**
     * 加载筛选条件
     */
    public void loadFilters() {
        // New list copies, so adding or removing in the menus leaves the cache lists unchanged
        // until saveCities or saveTags; the items themselves are shared, so isChecked changes show
        // on both sides.
        selectedCities = new ArrayList<SimpleSelectionItem>(filterStore.cities);
        selectedTags = new ArrayList<SimpleSelectionItem>(filterStore.tags);
        // zone key
        zoneKey = filterStore.kind2;
    }
    /**
     * 保存城市筛选
     */
    public void saveCities() {
        // Passing this as the payload lets onEventMainThread in this instance skip its own
        // broadcast while other instances mark themselves for refresh.
        filterStore.setCities(selectedCities);
        // 通知其他 fragment 更新
        EventBus.getDefault().post(new PayloadEvent(this, 2));
    }
    /**
     * 保存标签筛选
     */
    public void saveTags() {
        filterStore.setTags(selectedTags);
        // 通知其他 fragment 更新
        EventBus.getDefault().post(new PayloadEvent(this, 2));
    }

////////////////////////////////////////////////// 事件分发 ///////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering the same subscriber twice makes EventBus throw, so the check keeps a
        // repeated onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy stops a destroyed fragment from getting further events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers PayloadEvent to this method on the main thread; the refresh waits for
     * onResume instead of running here.
     */
    public void onEventMainThread(PayloadEvent event) {
        if (event.code == 2) {
            if (event.payload != SXContentListFragment.this) {
                needsRefresh = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 其他页面修改过筛选条件时同步
        if (needsRefresh) {
            // Brings the mode into line with the cache: another page left myzone (kind2 now null)
            // so favorites is shown, or another page entered myzone so myzone is shown; if both
            // already agree, neither branch runs.
            if (zoneKey != null && filterStore.kind2 == null) {
                dropDownMenu.toggleOpen();
                showFavorites();
            } else if (zoneKey == null && "myzone".equals(filterStore.kind2)) {
                dropDownMenu.toggleOpen();
                showMyZone();
            }
            // Runs after the mode switch because showFavorites and showMyZone write kind2, which
            // loadFilters then reads back into zoneKey.
            loadFilters();
            updateMenuState();
            reloadFromCache();
        }
    }

    @Override
    public void initViews(View root) {
        needsRefresh = false;
        // Fetches the singleton again and loads the filters before super.initViews.
        filterStore = JobTagCache.getInstance();
        loadFilters();
        super.initViews(root);
    }

    @Override
    public View createHeaderView() {
        // Inflated with no parent; only the chip strip is kept, because updateMenuState fills it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_view_xyzp_content, null);
        filterTagView = (XYZPHeaderScrollView) view.findViewById(R.id.header_scroll_view);
        return view;
    }

////////////////////////////////////////////// 筛选菜单设置 ///////////////////////////////////
    @Override
    public void setupDropDownMenu() {
        super.setupDropDownMenu();
        // Three tabs; getTabType gives the last one type 1, so it has no drop-down and goes to the
        // no-menu listener below.
        ArrayList<String> tabTitles = new ArrayList<>();
        tabTitles.add("文章标签");
        tabTitles.add("涉及城市");
        tabTitles.add("我的收藏");
        dropDownMenu.setMenuAdapter(new FilterMenuAdapter(tabTitles,getActivity()));
        dropDownMenu.setOnClickNoMenuTabListner(new DropDownMenu.OnNoMenuTabClickListener() {
            @Override
            public boolean onTabClick(View tab, boolean tabSelected) {
                // When logged out it opens the login screen and returns false without changing
                // mode.
                if (!LoginManager.getInstance().isLoggedIn()) {
                    CommonUtils.startLoginActivity(getActivity());
                    return false;
                }
                // A selected last tab enters myzone; deselecting it goes back to favorites.
                if (tabSelected) {
                    showMyZone();
                } else {
                    showFavorites();
                }
                return true;
            }
        });

        // Highlights and chips reflect the loaded filters first. A saved "myzone" mode is then
        // restored only for a logged-in user; otherwise it is cleared in the cache and broadcast,
        // so other instances stay consistent.
        updateMenuState();
        if ("myzone".equals(zoneKey)) {
            if (LoginManager.getInstance().isLoggedIn()) {
                dropDownMenu.toggleOpen();
                showMyZone();
            } else {
                zoneKey = null;
                filterStore.setKind(zoneKey);
                EventBus.getDefault().post(new PayloadEvent(this, 2));
            }
        }
    }

    /**
     * This does nothing when not logged in, unless "myzone" is still active. The filter bar comes
     * back only if chips exist, and the other tabs are made clickable again.
     */
    private void showFavorites() {
        if (LoginManager.getInstance().isLoggedIn() || zoneKey != null) {
            dropDownMenu.setTabTitleWithColor("我的收藏", 4, Color.parseColor("#333333"));
            zoneKey = null;
            filterStore.setKind(zoneKey);
            EventBus.getDefault().post(new PayloadEvent(this, 2));
            // Reloads before the chip count is checked, and the header returns only when
            // updateMenuState has left chips in the strip.
            reloadFromCache();
            if (filterTagView.getItemCounts()>0) {
                showHeader();
            }
            dropDownMenu.setTabClickableWithoutLast(true);
        }
    }
    /**
     * Only runs when logged in. It stores "myzone" in the cache, broadcasts code 2, hides the chip
     * header, reloads the list and makes the other tabs unclickable until favorites is shown
     * again.
     */
    private void showMyZone() {
        if (LoginManager.getInstance().isLoggedIn()) {
            dropDownMenu.setTabTitleWithColor("退出收藏", 4, Color.parseColor("#f76120"));
            zoneKey = "myzone";

            filterStore.setKind(zoneKey);
            EventBus.getDefault().post(new PayloadEvent(this, 2));
            hideHeader();
            reloadFromCache();
            dropDownMenu.setTabClickableWithoutLast(false);
        }
    }
    /**
     * Supplies DropDownMenu with tab titles and content views. Each menu view is inflated once and
     * reused, and this adapter is also the click listener for both city grids.
     */
    public class FilterMenuAdapter extends DropDownMenu.MenuAdapter implements AdapterView.OnItemClickListener {
        private List<String> titles;
        private Context context;
        private LayoutInflater inflater;

        public FilterMenuAdapter(List<String> ts, Context context) {
            titles = ts;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }
        @Override
        public int getTabCount() {
            // Null titles give zero tabs.
            return titles != null ? titles.size() : 0;
        }
        @Override
        public int getTabType(int index) {
            // 最后一个标签没有下拉菜单
            if (index==getTabCount()-1)
                return 1;
            // Every tab except the last keeps the base type.
            return super.getTabType(index);
        }
        @Override
        public View getContentView(int pos, View menu, View parent) {
            // Position 0 is the tag menu and 1 the city menu; the last tab returns null because it
            // has no menu.
            if (pos == 0) {
                return getTagView();
            } else if (pos == 1) {
                return getCityView();
            }
            return null;
        }
        @Override
        public String getTabTitle(int position) {
            return titles != null ? titles.get(position) : null;
        }

        ///////////////////////////////////////// 标签筛选 ///////////////////////////////////////
        private View tagView;
        /**
         * Grid, adapter and view for the tag menu, built on the first getTagView call.
         */
        private NoScrollGridView tagGrid;
        private SimpleSelectionAdapter tagAdapter;

        private void initTagView(View root) {
            tagGrid = (NoScrollGridView) root.findViewById(R.id.grid_tag);
            tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is read from the clicked grid's own adapter, so the handler does
                    // not depend on tagAdapter being set yet.
                    BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
                    SimpleSelectionItem item = (SimpleSelectionItem) adapter.getItem(position);
                    // 跳过空白占位标签
                    boolean validItem = !TextUtils.isEmpty(item.getTitle());
                    if (validItem && adapter instanceof SimpleSelectionAdapter) {
                        toggleTag(item);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            // The adapter and its data load are created only once. Both onLoaded and onUpdated
            // rebuild the items, so the grid can be filled twice if the data manager calls both.
            if (tagAdapter == null) {
                tagAdapter = new SimpleSelectionAdapter(context);
                tagAdapter.setListener(SXContentListFragment.this);
                SchoolDataManager.getInstance().loadCache(new SchoolDataManager.JsonCallback() {
                    @Override
                    public void onLoaded(JSONObject json) {
                        loadTags(json);
                    }
                    @Override
                    public void onUpdated(JSONObject defaultJson) {
                        loadTags(defaultJson);
                    }
                });
            }
            // 清除与确认按钮
            root.findViewById(R.id.button_clear_tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing unchecks every current pick and resets the list to the first grid
                    // item, which loadTags makes the "全部" entry; nothing is saved until confirm.
                    for (SimpleSelectionItem item : selectedTags) {
                        item.isChecked = false;
                    }
                    selectedTags.clear();
                    selectedTags.add(tagAdapter.getItems().get(0));
                    if (tagGrid.getAdapter() instanceof BaseAdapter) {
                        ((BaseAdapter)tagGrid.getAdapter()).notifyDataSetChanged();
                    }
                }
            });
            root.findViewById(R.id.button_select_tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlights the tag tab, then confirmTags closes the menu, saves and
                    // recomputes the highlights.
                    dropDownMenu.getTabTextAt(0).setSelected(true);
                    confirmTags();
                }
            });
        }

        /**
         * Example: with [全部] selected, tapping unchecked "A" takes the first branch (allChoosen),
         * checks A, unchecks 全部 and leaves [A]. With [A, B], tapping 全部 resets to [全部]. Tapping an
         * already checked 全部 does nothing. Any other item is toggled on or off.
         */
        private void toggleTag(SimpleSelectionItem item) {
            boolean allChoosen =
                    selectedTags.size() == 1 && selectedTags.get(0).getTitle().equals("全部");
            // 处理选中"全部"事件
            if (item.getTitle().equals("全部") || allChoosen) {
                if (!item.isChecked) { // 选中
                    item.isChecked = true;
                    // clear all other selection
                    for (SimpleSelectionItem selected : selectedTags) {
                        selected.isChecked = false;
                    }
                    selectedTags.clear();
                    selectedTags.add(item);
                    tagAdapter.notifyDataSetChanged();
                }
            } else {
                if (item.isChecked) {
                    item.isChecked = false;
                    selectedTags.remove(item);
                } else {
                    // 太多
                    if (selectedTags.size() >= 5) {
                        CommonUtils.showToast("最多选择5个标签", getActivity());
                        return;
                    }
                    item.isChecked = true;
                    selectedTags.add(item);
                }
            }
            // 没有选中项时回到"全部"
            if (selectedTags.size() == 0) {
                // Falls back to the first grid item, the "全部" entry.
                selectedTags.add(tagAdapter.getItems().get(0));
            }
        }

        /**
         * Builds the tag grid as "全部", two blank items, then each string in the JSON "tag" array.
         * An item is checked when selectedTags already contains it. A null JSON returns before the
         * adapter is attached.
         */
        private void loadTags(JSONObject json) {
            if (json == null) return;
            try {
                List<SimpleSelectionItem> items = new ArrayList<SimpleSelectionItem>();

                SimpleSelectionItem everything = new SimpleSelectionItem("全部");
                // Like "全国", the id comes from the title, so a saved "全部" matches after reload.
                everything.id = String.valueOf(everything.getTitle().hashCode());
                // 标记选中（如果没有选中任何标签）
                if (selectedTags.size() == 0) {
                    selectedTags.add(everything);
                }
                items.add(everything);
                // The two blank items have empty titles, so the grid click handler ignores them.
                items.add(new SimpleSelectionItem(""));
                items.add(new SimpleSelectionItem(""));

                JSONArray tags = json.getJSONArray("tag");
                for (int i = 0; i < tags.length(); i++) {
                    String tag = tags.getString(i);

                    SimpleSelectionItem item = new SimpleSelectionItem(tag);
                    // The id comes from the tag's hashCode, the same way as for "全部".
                    item.id = String.valueOf(tag.hashCode());
                    // 标记选中（如果选中过）
                    if (selectedTags.contains(item)) {
                        item.isChecked = true;
                    }
                    items.add(item);
                }
                tagAdapter.setItems(items);
            } catch (JSONException e) {
                // On a JSON error the stack trace is logged and the adapter keeps its previous
                // items, but it is still attached below.
                e.printStackTrace();
            }
            tagGrid.setAdapter(tagAdapter);
        }

        private View getTagView() {
            // The first call inflates and wires the view; later calls reuse it and only re-check
            // the selection and focus.
            if (tagView == null) {
                tagView = inflater.inflate(R.layout.menu_tag_view_layout, null);
                initTagView(tagView);
            } else {
                // 重新菜单menu，原数据
                ensureTagSelection();
                tagGrid.requestFocus();
                tagView.requestFocus();
            }
            return tagView;
        }

        /**
         * Makes sure something is checked: an empty selection gets the first adapter item (the
         * "全部" entry), and the grid is then redrawn.
         */
        private void ensureTagSelection() {
            // 确保标签选中
            if (selectedTags.size() == 0) {
                ((SimpleSelectionItem) tagAdapter.getItem(0)).isChecked = true;
                selectedTags.add((SimpleSelectionItem) tagAdapter.getItem(0));
            }
            tagAdapter.notifyDataSetChanged();
        }

        /**
         * Order: close the menu, save to the cache and broadcast, rebuild chips and highlights,
         * then reload the list from the updated cache.
         */
        private void confirmTags() {
            dropDownMenu.closeMenu();
            saveTags();
            updateMenuState();
            reloadFromCache();
        }
        ///////////////////////////////////////// 城市筛选 ///////////////////////////////////////
        private View cityView;
        private NoScrollGridView otherCityGrid;
        private NoScrollGridView hotCityGrid;
        SimpleSelectionAdapter cityAdapterOther;
        SimpleSelectionAdapter cityAdapterHot;
        private View getCityView() {
            // 从缓存重新读取已选城市
            selectedCities = new ArrayList<SimpleSelectionItem>(JobTagCache.getInstance().cities);

            if (cityView == null) {
                cityView = inflater.inflate(R.layout.menu_city_view_layout, null);
                initCityView(cityView);
            } else {
                // 重新菜单menu，原数据
                ensureCitySelection();
                otherCityGrid.requestFocus();
                hotCityGrid.requestFocus();
                cityView.requestFocus();
            }
            return cityView;
        }
        /**
         * An empty selection gets the first hot item, "全国"; both grids are redrawn so their check
         * marks match the list.
         */
        public void ensureCitySelection() {
            // 确保城市（热门）选中
            if (selectedCities.size() == 0) {
                ((SimpleSelectionItem) cityAdapterHot.getItem(0)).isChecked = true;
                selectedCities.add((SimpleSelectionItem) cityAdapterHot.getItem(0));
            }
            cityAdapterHot.notifyDataSetChanged();
            cityAdapterOther.notifyDataSetChanged();
        }
        /**
         * Shared by the hot and other city grids; the item is looked up in whichever adapter
         * belongs to the clicked grid.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
            SimpleSelectionItem item = (SimpleSelectionItem) adapter.getItem(position);
            if (adapter instanceof SimpleSelectionAdapter) {
                toggleCity(item);
                adapter.notifyDataSetChanged();
            }
        }
        private void initCityView(View root) {
            hotCityGrid = (NoScrollGridView) root.findViewById(R.id.grid_hot_city);
            otherCityGrid = (NoScrollGridView) root.findViewById(R.id.grid_other_city);
            hotCityGrid.setOnItemClickListener(this);
            otherCityGrid.setOnItemClickListener(this);
            // Both adapters are created together, so one null check covers both; they are attached
            // before data arrives, and setItems fills them later.
            if (cityAdapterHot == null) {
                cityAdapterHot = new SimpleSelectionAdapter(context);
                cityAdapterOther = new SimpleSelectionAdapter(context);

                cityAdapterHot.setListener(SXContentListFragment.this);
                cityAdapterOther.setListener(SXContentListFragment.this);

                hotCityGrid.setAdapter(cityAdapterHot);
                otherCityGrid.setAdapter(cityAdapterOther);

                // Cities come from SchoolDataManager.loadTestData, and either callback rebuilds
                // both grids.
                SchoolDataManager.getInstance().loadTestData(new SchoolDataManager.JsonCallback() {
                    @Override
                    public void onLoaded(JSONObject json) {
                        loadCities(json);
                    }

                    @Override
                    public void onUpdated(JSONObject defaultJson) {
                        loadCities(defaultJson);
                    }
                });
            }

            // 清除与确认按钮
            root.findViewById(R.id.button_clear_city).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (SimpleSelectionItem item : selectedCities) {
                        item.isChecked = false;
                    }
                    selectedCities.clear();
                    // Resets to the first hot item, "全国", and redraws both grids because the
                    // cleared items may sit in either one.
                    selectedCities.add(cityAdapterHot.getItems().get(0));
                    cityAdapterHot.notifyDataSetChanged();
                    cityAdapterOther.notifyDataSetChanged();
                }
            });
            root.findViewById(R.id.button_select_city).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets tab text 2, the same index updateMenuState uses for the city state,
                    // then confirms.
                    dropDownMenu.getTabTextAt(2).setSelected(true);
                    confirmCities();
                }
            });
        }

        /**
         * Follows the same rules as toggleTag, with "全国" as the catch-all and a cap of five
         * cities; both grids are redrawn because picks can come from either one.
         */
        private void toggleCity(SimpleSelectionItem item) {
            boolean allChoosen =
                    selectedCities.size() == 1 && selectedCities.get(0).getTitle().equals("全国");
            // 处理选中"全国"事件
            if (item.getTitle().equals("全国") || allChoosen) {
                if (!item.isChecked) { // 选中
                    item.isChecked = true;
                    // clear all other selection
                    for (SimpleSelectionItem selected : selectedCities) {
                        selected.isChecked = false;
                    }
                    selectedCities.clear();
                    selectedCities.add(item);
                    cityAdapterHot.notifyDataSetChanged();
                    cityAdapterOther.notifyDataSetChanged();
                }
            } else {
                if (item.isChecked) {
                    item.isChecked = false;
                    selectedCities.remove(item);
                } else {
                    // 太多
                    if (selectedCities.size() >= 5) {
                        // A sixth city is rejected with a toast, and nothing changes.
                        CommonUtils.showToast("最多选择5个城市", getActivity());
                        return;
                    }
                    item.isChecked = true;
                    selectedCities.add(item);
                }
            }
            // 没有选中项时回到"全国"
            if (selectedCities.size() == 0) {
                // Falls back to "全国", the first hot item, when the last city is removed.
                selectedCities.add(cityAdapterHot.getItems().get(0));
                cityAdapterHot.notifyDataSetChanged();
            }
        }

        /**
         * Splits the JSON "city" array: "全国" plus indices 0 to 4 go to the hot grid, and the rest
         * to the other grid. For example, 8 cities give 6 hot items and 3 other items.
         */
        private void loadCities(JSONObject json) {
            List<SimpleSelectionItem> items = new ArrayList<SimpleSelectionItem>();
            List<SimpleSelectionItem> itemsHot = new ArrayList<SimpleSelectionItem>();
            // A null JSON returns before either adapter is touched.
            if (json == null) return;
            try {
                itemsHot.clear();
                items.clear();

                SimpleSelectionItem everything = new SimpleSelectionItem("全国");
                everything.id = String.valueOf(everything.getTitle().hashCode());
                // 标记选中（如果没有选中任何城市）
                if (selectedCities.size() == 0) {
                    everything.isChecked = true;
                    selectedCities.add(everything);
                } else if (selectedCities.contains(everything)) {
                    everything.isChecked = true;
                }
                itemsHot.add(everything);

                JSONArray cities = json.getJSONArray("city");
                for (int i = 0; i < cities.length(); i++) {
                    String city = cities.getString(i);

                    SimpleSelectionItem item = new SimpleSelectionItem(city);
                    item.id = String.valueOf(item.getTitle().hashCode());
                    // 标记选中（如果选中过）
                    if (selectedCities.contains(item)) {
                        item.isChecked = true;
                    }
                    if (i <= 4) { // 前5个当热门
                        itemsHot.add(item);
                    } else {
                        items.add(item);
                    }
                }
                // The other grid is set first, then the hot grid; on a JSON error both keep their
                // earlier items.
                cityAdapterOther.setItems(items);
                cityAdapterHot.setItems(itemsHot);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        private void confirmCities() {
            dropDownMenu.closeMenu();
            saveCities();
            updateMenuState();
            reloadFromCache();
        }
    }

    @Override
    public boolean onItemBound(SimpleSelectionItem item) {
        // The checked state comes from membership in either selection list each time an item is
        // bound, so it follows the lists and not a stale flag.
        if (selectedCities.contains(item) || selectedTags.contains(item)) {
            item.isChecked = true;
        } else {
            item.isChecked = false;
        }
        return false;
    }

    /**
     * Rebuilds the header chips from both lists: city chips first, then tag chips. A list holding
     * only its catch-all item adds no chips and leaves its flag false. Example: cities [全国] and
     * tags [A, B] give chips A and B, with tagIsSelected true and cityIsSelected false.
     */
    private void updateMenuState() {
        boolean cityIsSelected = false;
        boolean tagIsSelected = false;
        filterTagView.clearTags();
        // 更新城市过滤
        if (selectedCities != null && selectedCities.size() > 0 &&
                !(selectedCities.size() == 1 && selectedCities.get(0).getTitle().equals("全国"))) {
            cityIsSelected = true;
            for (SimpleSelectionItem item : selectedCities) {
                filterTagView.addTag(item.getTitle());
            }
        }
        // 更新标签过滤
        if (selectedTags != null && selectedTags.size() > 0 &&
                !(selectedTags.size() == 1 && selectedTags.get(0).getTitle().equals("全部"))) {
            tagIsSelected = true;
            for (SimpleSelectionItem item : selectedTags) {
                String itemTitle = item.getTitle();
                filterTagView.addTag(itemTitle);
            }
        }
        // With no chips the header is hidden; with chips it is shown only outside myzone mode,
        // where showMyZone keeps it hidden.
        if (filterTagView.getItemCounts()==0) {
            hideHeader();
        }else if (zoneKey==null){
            showHeader();
        }
        // Highlights are skipped while dropDownMenu is still null; tab text 0 shows the tag state
        // and tab text 2 the city state.
        if (dropDownMenu!=null){
            dropDownMenu.getTabTextAt(0).setSelected(tagIsSelected);
            // 设置选中一行字体颜色变化
            dropDownMenu.getTabTextAt(2).setSelected(cityIsSelected);
        }
    }



}
