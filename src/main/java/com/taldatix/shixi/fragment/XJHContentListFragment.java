/*
 * Shows the campus-talk list with a drop-down filter bar that has a school tab, a time tab and a
 * favorites tab. The committed filter (items, zone, kind, selectedDate) lives in the shared
 * CampusTalkCache singleton. The fragment keeps working copies in selectedItems, selectedSection
 * and timeFilter, and the inner FilterMenuAdapter edits those copies directly. Each commit writes
 * the copies to the cache, posts a code-0 PayloadEvent carrying this fragment, redraws the header
 * and reloads the list. Other subscribers that receive the event only mark themselves stale, then
 * resync from the cache in onResume.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.SectionItem;
import com.taldatix.shixi.Item.SimpleSelectionItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.SchoolDataManager;
import com.taldatix.shixi.tools.UniversityManager;
import com.taldatix.shixi.tools.cache.CampusTalkCache;
import com.taldatix.shixi.tools.event.PayloadEvent;
import com.taldatix.shixi.widget.DropDownMenu;
import com.taldatix.shixi.widget.TaldatixHorizontalScrollView;
import com.taldatix.shixi.widget.datapicker.view.MyDatePicker;
import com.taldatix.shixi.widget.adapter.SimpleSelectionAdapter;
import com.taldatix.shixi.widget.adapter.SimpleTitleAdapter;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class XJHContentListFragment extends DropDownFragment implements SimpleSelectionAdapter.SelectionListener {
    /**
     * Singleton that holds the committed filter; the fields below are working copies, and only the
     * apply and commit methods write back to it.
     */
    private CampusTalkCache filterStore = CampusTalkCache.getInstance();
    private XJHContentListFragment.FilterMenuAdapter menuAdapter;
    private List<SimpleSelectionItem> selectedItems;
    private SectionItem selectedSection;
    /**
     * Starts as the cache's kind. The values used here are "after", "before", "myzone", or a
     * yyMMdd string produced by formatCompactDate.
     */
    private String timeFilter = filterStore.kind;
    /**
     * Set by onEventMainThread when another poster changed the cache; onResume consumes it and
     * clears it.
     */
    private boolean needsRefresh;
    /**
     * Records whether favorites mode is on, so onResume can compare it with the cache's kind and
     * switch the mode to match.
     */
    private boolean inMyZone;

    /**
     * Does nothing when logged out. The cache's kind becomes "myzone", but timeFilter keeps the
     * previous time choice so exitMyZone can restore it. The header is hidden and every tab except
     * the last is made unclickable.
     */
    private void enterMyZone() {
        if (LoginManager.getInstance().isLoggedIn()) {
            dropDownMenu.setTabTitleWithColor("退出收藏", 4, Color.parseColor("#f76120"));
            filterStore.setKind("myzone");
            EventBus.getDefault().post(new PayloadEvent(this, 0));
            hideHeader();
            reloadFromCache();
            disableTabClicks();
            inMyZone = true;
        }
    }

    private void exitMyZone() {
        if (LoginManager.getInstance().isLoggedIn()) {
            dropDownMenu.setTabTitleWithColor("我的收藏", 4, Color.parseColor("#333333"));
            // timeFilter is "myzone" only when the fragment was created with favorites already
            // active, so there is no time choice to go back to; it falls back to "after" and
            // redraws the header.
            if (timeFilter.equals("myzone")) {
                timeFilter = "after";
                refreshHeader();
            }
            // Restores the time filter kept in timeFilter, posts so other subscribers resync, then
            // reloads and re-enables the tabs.
            filterStore.setKind(timeFilter);
            EventBus.getDefault().post(new PayloadEvent(this, 0));
            reloadFromCache();
            showHeader();
            enableTabClicks();
            // With a specific date held in the cache, updateTabs(false) disables tab 1, the time
            // tab, again.
            if (filterStore.selectedDate != null) {
                updateTabs(false);
            }
            inMyZone = false;
        }
    }

    /**
     * Same writes as applyFilter, but it also switches UniversityManager's current city to the
     * section id. confirmSelection calls both, so two events are posted per commit.
     */
    private void applySelection() {
        if (selectedSection != null) {
            filterStore.setZone(selectedSection);
            UniversityManager.getInstance().selectCityByCode(selectedSection.id);
        }
        filterStore.setItems(selectedItems);
        EventBus.getDefault().post(new PayloadEvent(this, 0));
    }

    private void applyFilter() {
        filterStore.setItems(selectedItems);
        if (selectedSection != null) {
            filterStore.setZone(selectedSection);
        }
        EventBus.getDefault().post(new PayloadEvent(this, 0));
    }

    /**
     * Expects the yyMMdd form written by formatCompactDate; the "20" prefix turns it into
     * yyyyMMdd. "before", "after" and anything unparseable, such as "myzone", give null, and
     * callers substitute a default label. Without includeYear, the year is dropped only when the
     * date falls in the current calendar year.
     */
    private String formatDisplayDate(String value, boolean includeYear) {
        if ("before".equals(value) || "after".equals(value)) {
            return null;
        } else {
            try {
                String fullDate = "20" + value;
                SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
                Date date = yearMonthDayFormat.parse(fullDate);
                if (includeYear) {
                    return isoFormat.format(date);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    return CommonUtils.isSameYear(Calendar.getInstance(), calendar) ? monthDayFormat.format(date) : isoFormat.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Logged-out users are sent to login. The item's saved flag flips only after the callback
     * reports success, so the list never shows a state the favorite call rejected; the item must
     * be an InfoItem.
     */
    private void toggleFavorite(BaseItem item) {
        if (LoginManager.getInstance().isLoggedIn()) {
            AppPreferences.getInstance().favorite((InfoItem) item, new AppPreferences.ActionCallback() {
                @Override
                public void onSuccess(String message) {
                    ((InfoItem) item).toggleSaved();
                    if (((InfoItem) item).isSaved()) {
                        Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            CommonUtils.startLoginActivity(getActivity());
        }
    }

    /**
     * Registers three tab titles; getTabType makes the last one the no-menu tab that this listener
     * handles.
     */
    @Override
    public void setupDropDownMenu() {
        super.setupDropDownMenu();
        ArrayList list = new ArrayList();
        list.add("举办学校");
        list.add("宣讲时间");
        list.add("我的收藏");
        menuAdapter = new XJHContentListFragment.FilterMenuAdapter(list, this.getActivity());
        this.dropDownMenu.setMenuAdapter(this.menuAdapter);
        this.dropDownMenu.setOnClickNoMenuTabListner(new DropDownMenu.OnNoMenuTabClickListener() {
            @Override
            public boolean onTabClick(View view, boolean collapsed) {
                // Returning false after starting login keeps the tab from acting. When logged in,
                // a collapsed tab enters favorites mode and an expanded one leaves it.
                boolean shouldProceed = true;
                if (!LoginManager.getInstance().isLoggedIn()) {
                    CommonUtils.startLoginActivity(XJHContentListFragment.this.getActivity());
                    shouldProceed = false;
                } else {
                    if (collapsed) {
                        XJHContentListFragment.this.enterMyZone();
                    } else {
                        XJHContentListFragment.this.exitMyZone();
                    }
                }
                return shouldProceed;
            }
        });
        this.dropDownMenu.getTabTextAt(0).setSelected(true);
        this.dropDownMenu.getTabTextAt(2).setSelected(true);
        // If the cache already says "myzone" at setup, the favorites tab is toggled open and the
        // mode entered, so the bar matches the list.
        if (timeFilter != null && timeFilter.equals("myzone")) {
            this.dropDownMenu.toggleOpen();
            enterMyZone();
        }

    }

    @Override
    public void initViews(View view) {
        // syncFilterState runs before super.initViews, so selectedItems is filled before any view
        // set-up reads it.
        this.needsRefresh = false;
        this.inMyZone = false;
        this.syncFilterState();
        super.initViews(view);
    }

    @Override
    public boolean onItemBound(SimpleSelectionItem item) {
        if (this.selectedItems != null && this.selectedItems.contains(item)) {
            item.isChecked = true;
        } else {
            item.isChecked = false;
        }
        return false;
    }

    @Override
    public void onItemLongClick(View view, int pos) {
        // A null item is skipped; otherwise the entry must be an XJHItem.
        XJHItem item = (XJHItem) this.adapter.getItem(pos);
        if (null != item) {
            this.toggleFavorite(item);
        }
    }

    /**
     * In favorites mode every tab but the last stays disabled. Otherwise the time tab (1) follows
     * the argument and the school tab (0) is always enabled.
     */
    public void updateTabs(boolean enabled) {
        if (this.dropDownMenu != null) {
            if (filterStore.kind == "myzone") {
                disableTabClicks();
            } else {
                this.dropDownMenu.setTabEnabled(enabled, 1);
                this.dropDownMenu.setTabEnabled(true, 0);
            }
        }
    }

    @Override
    public String getUserId() {
        return "xjh";
    }

    @Override
    public boolean shouldShowHeader() {
        return true;
    }

    @Override
    public View createHeaderView() {
        // Inflated without a parent; headerScrollView is kept for refreshHeader, which fills it
        // right away.
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.header_view_content_list, null);
        this.headerScrollView = (TaldatixHorizontalScrollView) view.findViewById(R.id.header_scroll_view);
        this.refreshHeader();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so that a second onCreate on the same instance does not register it twice.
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
     * Events whose payload is this fragment are ignored; FilterMenuAdapter posts with the
     * fragment as payload too. The reload itself is deferred to onResume.
     */
    public void onEventMainThread(PayloadEvent event) {
        if (event.code == 0 && this != event.payload) {
            needsRefresh = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            this.syncFilterState();
            this.refreshHeader();
            if (inMyZone && !filterStore.kind.equals("myzone")) {
                // The tab is toggled before switching mode so its open state stays paired with
                // inMyZone.
                this.dropDownMenu.toggleOpen();
                this.exitMyZone();
            } else if (!inMyZone && filterStore.kind.equals("myzone")) {
                this.dropDownMenu.toggleOpen();
                this.enterMyZone();
            }
            this.reloadFromCache();
            needsRefresh = false;
        }

    }

    public void syncFilterState() {
        // A copy, so menu edits don't reach the cache until a confirm; filterStore.items must not
        // be null or the ArrayList copy throws.
        this.selectedItems = new ArrayList<>(this.filterStore.items);
        this.selectedSection = this.filterStore.zone;
        // Favorites need a login, so a logged-out user's "myzone" kind is reset to "after" and
        // announced.
        if (!LoginManager.getInstance().isLoggedIn() && filterStore.kind == "myzone") {
            this.filterStore.setKind("after");
            EventBus.getDefault().post(new PayloadEvent(this, 0));
        }

        this.timeFilter = filterStore.kind;
    }

    public void disableTabClicks() {
        this.dropDownMenu.setTabClickableWithoutLast(false);
    }

    public void enableTabClicks() {
        this.dropDownMenu.setTabClickableWithoutLast(true);
    }

    /**
     * Header chips: one per selected school title, or the current city name plus a suffix when
     * nothing is selected. A time chip is added only when the cache has no selectedDate.
     */
    public void refreshHeader() {
        if (this.headerScrollView != null) {
            this.headerScrollView.clearItems();
            if (this.selectedItems != null && this.selectedItems.size() > 0) {
                Iterator iterator = this.selectedItems.iterator();

                while (iterator.hasNext()) {
                    SimpleSelectionItem item = (SimpleSelectionItem) iterator.next();
                    this.headerScrollView.addItem(item.getTitle());
                }
            } else {
                this.headerScrollView.addItem(UniversityManager.getInstance().getCurrentCityName() + "全部高校");
            }

            if (filterStore.selectedDate == null) {
                String label;
                if ("before".equals(this.timeFilter)) {
                    label = "过去";
                } else if ("after".equals(this.timeFilter)) {
                    label = "未来";
                } else {
                    // A date kind is shown without its year when possible. A kind of "myzone"
                    // gives null here and ends up with the future label.
                    label = this.formatDisplayDate(this.timeFilter, false);
                }

                if (label == null) {
                    label = "未来";
                }

                this.headerScrollView.addItem(label);
            }
        }

    }

    /**
     * Supplies the bar's panels: position 0 is the school picker, position 1 the time picker, and
     * the last tab has no panel. Each panel is inflated once and reused, and it edits the outer
     * fragment's working fields directly.
     */
    public class FilterMenuAdapter extends DropDownMenu.MenuAdapter implements View.OnClickListener {
        SimpleTitleAdapter typeAdapter;
        ListView typeList;
        TextView dateText;
        View datePickerLayout;
        MyDatePicker datePicker;
        View zoneView;
        TextView zoneText;
        GridView universityGrid;
        GridView zoneGrid;
        SimpleSelectionAdapter universityAdapter;
        SimpleSelectionAdapter zoneAdapter;
        private View typeView;
        private View sourceView;
        /**
         * The two fixed time choices; in initTypeView, position 0 maps to "after" and position 1
         * to "before".
         */
        List<SimpleSelectionItem> menuItems = new ArrayList<>();
        private List<String> titles;
        private Context context;
        private LayoutInflater inflater;

        public FilterMenuAdapter(List<String> titles, Context context) {
            this.titles = titles;
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.addDefaultTimeItems();
        }

        /**
         * Linear search for the first entry whose title equals the given one and that is a
         * SectionItem; null input or no match returns null.
         */
        private SectionItem findSectionByTitle(List<SimpleSelectionItem> sections, String title) {
            if (null != sections && null != title) {
                Iterator iterator = sections.iterator();

                SimpleSelectionItem item;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    item = (SimpleSelectionItem) iterator.next();
                } while (!title.equals(item.getTitle()) || !(item instanceof SectionItem));

                return (SectionItem) item;
            } else {
                return null;
            }
        }

        private String formatIsoDate(Date date) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(date);
        }

        private void bindViews(View view) {
            this.zoneView = view.findViewById(R.id.view_zone);
            this.zoneText = (TextView) view.findViewById(R.id.text_zone);
            this.universityGrid = (GridView) view.findViewById(R.id.grid_university);
            this.zoneGrid = (GridView) view.findViewById(R.id.list_zone);
            this.universityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    XJHContentListFragment.FilterMenuAdapter.this.selectUniversity(pos);
                }
            });
            this.zoneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    XJHContentListFragment.FilterMenuAdapter.this.selectSection(pos);
                }
            });
            this.zoneView.setOnClickListener(this);
            SchoolDataManager.getInstance().loadSchools(new SchoolDataManager.SelectionCallback() {
                @Override
                public void onLoaded(List<SimpleSelectionItem> sources) {
                    XJHContentListFragment.FilterMenuAdapter.this.addPlaceholderItems(sources);
                }

                @Override
                public void onUpdated(List<SimpleSelectionItem> sources) {
                    XJHContentListFragment.FilterMenuAdapter.this.addPlaceholderItems(sources);
                }
            });
            view.findViewById(R.id.button_clear_uni).setOnClickListener(this);
            view.findViewById(R.id.button_select_uni).setOnClickListener(this);
        }

        /**
         * Replaces the school grid with the section's list and resets the working selection to its
         * first item; the section must have at least one item.
         */
        private void showSection(SectionItem section) {
            List<SimpleSelectionItem> items = section.getItems();
            this.universityAdapter.setItems(items);
            this.zoneText.setText(section.getTitle());
            selectedItems.clear();
            selectedItems.add(items.get(0));
        }

        // Items with numeric ids can be combined; any other item is selected exclusively.
        private void toggleItem(SimpleSelectionItem item) {
            // Example: with ["12"] selected, tapping "34" gives ["12","34"]. Tapping a non-digit
            // item, or tapping anything while a single non-digit item is selected, replaces the
            // whole selection. Tapping an exclusive item that is already checked changes nothing.
            boolean exclusiveSelected = selectedItems.size() == 1 && !CommonUtils.isDigits(selectedItems.get(0).id);
            boolean exclusiveItem = !CommonUtils.isDigits(item.id);
            if (exclusiveItem || exclusiveSelected) {
                if (!item.isChecked) {
                    item.isChecked = true;
                    for (SimpleSelectionItem selected : selectedItems) {
                        selected.isChecked = false;
                    }
                    selectedItems.clear();
                    selectedItems.add(item);
                }
            } else if (item.isChecked) {
                item.isChecked = false;
                selectedItems.remove(item);
            } else {
                item.isChecked = true;
                selectedItems.add(item);
            }

            // Unchecking the last numeric item would leave nothing selected, so the grid's first
            // item is selected again.
            if (selectedItems.size() == 0) {
                selectedItems.add(this.universityAdapter.getItems().get(0));
            }

        }

        /**
         * The parameter shadows the field; the header reads the field, so callers assign the field
         * first.
         */
        private void applyTimeFilter(String timeFilter) {
            filterStore.setKind(timeFilter);
            EventBus.getDefault().post(new PayloadEvent(XJHContentListFragment.this, 0));
            XJHContentListFragment.this.refreshHeader();
            XJHContentListFragment.this.reloadFromCache();
        }

        /**
         * Inserts an empty-titled item at index 1 of each section's list. selectUniversity ignores
         * empty titles, so this slot can't be picked. Every entry must be a SectionItem with at
         * least one item.
         */
        private void addPlaceholderItems(List<SimpleSelectionItem> sections) {
            for (SimpleSelectionItem section : sections) {
                ((SectionItem) section).getItems().add(1, new SimpleSelectionItem(""));
            }

            this.populateLists(sections);
        }

        /**
         * The inverse of formatDisplayDate's parsing: "20" plus this output parses back as
         * yyyyMMdd.
         */
        private String formatCompactDate(Date date) {
            SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
            return format.format(date);
        }

        private void addDefaultTimeItems() {
            menuItems.add(new SimpleSelectionItem("未来"));
            menuItems.add(new SimpleSelectionItem("过去"));
        }

        /**
         * A non-null date is highlighted with a day label, and the list selection is cleared (-1)
         * so neither fixed choice looks active. Null restores the default label and icon.
         */
        private void showDateLabel(String date) {
            Drawable drawable;
            if (null != date) {
                dateText.setTextColor(ContextCompat.getColor(XJHContentListFragment.this.getContext(), R.color.main_color));
                String dayLabel = CommonUtils.dayLabel(date);
                dateText.setText(date + dayLabel);
                typeAdapter.setSelectedPosition(-1);
                drawable = XJHContentListFragment.this.getResources().getDrawable(R.drawable.icon_xjh_calendar_selected);
            } else {
                dateText.setTextColor(Color.parseColor("#5D6773"));
                dateText.setText("具体日期");
                drawable = XJHContentListFragment.this.getResources().getDrawable(R.drawable.icon_xjh_calendar_normal);
            }

            // setCompoundDrawables draws nothing unless bounds are set, so the intrinsic minimum
            // size is applied first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dateText.setCompoundDrawables(null, null, drawable, null);
        }

        /**
         * Creates both adapters on first load only. When no section is chosen yet, it uses the one
         * titled with the current city name, or else the first section, which it also records as
         * city and cache zone. An existing selection is swapped for the loaded object with the
         * same id, so the checked flags land on the instances shown. sections must not be empty.
         */
        private void populateLists(List<SimpleSelectionItem> sections) {
            if (this.zoneAdapter == null) {
                this.zoneAdapter = new SimpleSelectionAdapter(this.context);
                this.zoneGrid.setAdapter(this.zoneAdapter);
            }

            if (this.universityAdapter == null) {
                this.universityAdapter = new SimpleSelectionAdapter(this.context);
                this.universityAdapter.setListener(XJHContentListFragment.this);
                this.universityGrid.setAdapter(this.universityAdapter);
            }

            SectionItem section;
            if (null == XJHContentListFragment.this.selectedSection) {
                section = this.findSectionByTitle(sections, UniversityManager.getInstance().getCurrentCityName());
                if (section != null) {
                    XJHContentListFragment.this.selectedSection = section;
                } else {
                    sections.get(0).isChecked = true;
                    XJHContentListFragment.this.selectedSection = (SectionItem) sections.get(0);
                    UniversityManager.getInstance().selectCityByCode(((SectionItem) XJHContentListFragment.this.selectedSection).id);
                    filterStore.setZone(XJHContentListFragment.this.selectedSection);
                }
            } else {
                XJHContentListFragment.this.selectedSection.isChecked = true;
                for (SimpleSelectionItem item : sections) {
                    if (item.id.equals(((SectionItem) XJHContentListFragment.this.selectedSection).id)) {
                        item.isChecked = true;
                        XJHContentListFragment.this.selectedSection = (SectionItem) item;
                    }
                }
            }

            List<SimpleSelectionItem> sectionItems = XJHContentListFragment.this.selectedSection.getItems();
            // With an empty selection the section's first item is selected; otherwise the loaded
            // items that match are marked checked.
            if (selectedItems.size() == 0) {
                selectedItems.add(sectionItems.get(0));
            } else {
                for (SimpleSelectionItem item : sectionItems) {
                    if (selectedItems.contains(item)) {
                        item.isChecked = true;
                    }
                }
            }

            this.universityAdapter.setItems(sectionItems);
            this.universityAdapter.notifyDataSetChanged();
            this.zoneAdapter.setItems(sections);
            this.zoneAdapter.notifyDataSetChanged();
            if (XJHContentListFragment.this.selectedSection.getTitle() != null) {
                this.zoneText.setText(XJHContentListFragment.this.selectedSection.getTitle());
            }

        }

        /**
         * On reuse the date picker is hidden and the list refocused; in both cases the highlight
         * is resynced from timeFilter.
         */
        private View createTypeView() {
            if (null == this.typeView) {
                this.typeView = this.inflater.inflate(R.layout.menu_type_view_layout, null);
                this.initTypeView();
            } else {
                this.typeList.requestFocus();
                this.datePickerLayout.setVisibility(View.GONE);
            }

            this.updateTypeSelection();
            return this.typeView;
        }

        /**
         * Only switches when the tapped section differs from the current one. The cache zone
         * changes later, on confirmSelection.
         */
        private void selectSection(int pos) {
            SectionItem section = (SectionItem) this.zoneAdapter.getItem(pos);
            if (XJHContentListFragment.this.selectedSection != null && !XJHContentListFragment.this.selectedSection.equals(section)) {
                XJHContentListFragment.this.selectedSection.isChecked = false;
                section.isChecked = true;
                XJHContentListFragment.this.selectedSection = section;
                this.showSection(section);
                this.zoneGrid.setVisibility(View.GONE);
            }

        }

        private void initTypeView() {
            this.typeList = (ListView) this.typeView.findViewById(R.id.list_type);
            this.typeList.setDividerHeight(0);
            this.typeAdapter = new SimpleTitleAdapter(this.context, this.menuItems);
            this.typeList.setAdapter(this.typeAdapter);
            this.typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    // Tapping the highlighted choice just closes the menu. Otherwise the choice is
                    // mapped to a kind and written to the cache only if it differs from the
                    // current kind.
                    if (pos != FilterMenuAdapter.this.typeAdapter.getSelectedPosition()) {
                        FilterMenuAdapter.this.typeAdapter.setSelectedPosition(pos);
                        if (pos == 0) {
                            timeFilter = "after";
                        } else {
                            timeFilter = "before";
                        }

                        if (!timeFilter.equals(filterStore.kind)) {
                            applyTimeFilter(timeFilter);
                        }
                    }
                    XJHContentListFragment.this.dropDownMenu.closeMenu();
                }
            });
            this.dateText = (TextView) this.typeView.findViewById(R.id.text_date);
            this.dateText.setOnClickListener(this);
            this.datePickerLayout = this.typeView.findViewById(R.id.layout_pick_date);
            this.datePicker = (MyDatePicker) this.typeView.findViewById(R.id.datePicker);
            this.typeView.findViewById(R.id.button_cancel_date).setOnClickListener(this);
            this.typeView.findViewById(R.id.button_confirm_date).setOnClickListener(this);
        }

        /**
         * Empty titles are the placeholders added by addPlaceholderItems.
         */
        private void selectUniversity(int pos) {
            SimpleSelectionItem item = (SimpleSelectionItem) this.universityAdapter.getItem(pos);
            if (!TextUtils.isEmpty(item.getTitle())) {
                this.toggleItem(item);
                this.universityAdapter.notifyDataSetChanged();
            }
        }

        /**
         * A date kind is shown in the label with its year. "after", "before" and "myzone" pass
         * null and get the default label; "myzone" also leaves the list without a highlight.
         */
        private void updateTypeSelection() {
            String date = null;
            if (timeFilter.equals("before")) {
                typeAdapter.setSelectedPosition(1);
            } else if (timeFilter.equals("after")) {
                timeFilter = "after";
                typeAdapter.setSelectedPosition(0);
            } else {
                date = formatDisplayDate(timeFilter, true);
            }

            showDateLabel(date);
        }

        /**
         * The first call wires the views and starts loading schools. Later calls throw away
         * unconfirmed edits by reloading the selection from the cache.
         */
        private View createSourceView() {
            if (null == this.sourceView) {
                this.sourceView = this.inflater.inflate(R.layout.menu_source_view_layout, null);
                this.bindViews(this.sourceView);
            } else {
                this.refreshSourceView();
                this.universityGrid.requestFocus();
                this.sourceView.requestFocus();
            }

            return this.sourceView;
        }

        /**
         * Needs selectedSection, which populateLists sets once schools have loaded; an empty cache
         * selection falls back to the section's first item.
         */
        private void refreshSourceView() {
            selectedItems = new ArrayList<>(filterStore.items);
            if (selectedItems.size() == 0) {
                selectedItems.add(XJHContentListFragment.this.selectedSection.getItems().get(0));
            }

            this.universityAdapter.notifyDataSetChanged();
            this.zoneGrid.setVisibility(View.GONE);
        }

        /**
         * The label uses yyyy-MM-dd, while the stored kind uses yyMMdd; applyTimeFilter writes the
         * same kind again, posts, redraws the header and reloads.
         */
        private void confirmDate() {
            this.showDateLabel(this.formatIsoDate(this.datePicker.getDate()));
            XJHContentListFragment.this.dropDownMenu.closeMenu();
            timeFilter = this.formatCompactDate(this.datePicker.getDate());
            filterStore.setKind(timeFilter);
            this.applyTimeFilter(timeFilter);
        }

        /**
         * Commits the working school selection: close the menu, write the items and zone (two
         * events), redraw the header from the working copies, then reload the list.
         */
        private void confirmSelection() {
            XJHContentListFragment.this.dropDownMenu.closeMenu();
            XJHContentListFragment.this.applyFilter();
            XJHContentListFragment.this.applySelection();
            XJHContentListFragment.this.refreshHeader();
            XJHContentListFragment.this.reloadFromCache();
        }

        private void toggleZoneList() {
            // 0 is View.VISIBLE, so this toggles the grid; it only opens once schools have loaded
            // and zoneAdapter exists.
            if (this.zoneGrid.getVisibility() == 0) {
                this.zoneGrid.setVisibility(View.GONE);
            } else if (null != this.zoneAdapter) {
                this.zoneAdapter.notifyDataSetChanged();
                this.zoneGrid.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getTabCount() {
            return this.titles != null ? this.titles.size() : 0;
        }

        @Override
        public int getTabType(int position) {
            // The last tab (favorites) gets type 1 instead of the base type; setupDropDownMenu's
            // no-menu listener handles its clicks.
            return position == this.getTabCount() - 1 ? 1 : super.getTabType(position);
        }

        @Override
        public View getContentView(int position, View convertView, View parent) {
            // Panels exist only for positions 0 and 1; any other position gets null.
            return position == 0 ? this.createSourceView() : (position == 1 ? this.createTypeView() : null);
        }

        @Override
        public String getTabTitle(int position) {
            return this.titles != null ? (String) this.titles.get(position) : null;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.text_date:
                    this.datePickerLayout.setVisibility(View.VISIBLE);
                    this.datePicker.refreshAdapters();
                    break;
                // Clearing resets only the working selection and unmarks the tab; nothing reaches
                // the cache until the select button commits it.
                case R.id.button_clear_uni:
                    XJHContentListFragment.this.selectedItems.clear();
                    XJHContentListFragment.this.selectedItems.add(universityAdapter.getItems().get(0));
                    universityAdapter.notifyDataSetChanged();
                    XJHContentListFragment.this.dropDownMenu.getTabTextAt(0).setSelected(false);
                    break;
                case R.id.button_cancel_date:
                    this.datePickerLayout.setVisibility(View.GONE);
                    break;
                case R.id.button_confirm_date:
                    this.confirmDate();
                    break;
                case R.id.button_select_uni:
                    XJHContentListFragment.this.dropDownMenu.getTabTextAt(0).setSelected(true);
                    this.confirmSelection();
                    break;
                case R.id.view_zone:
                    this.toggleZoneList();
            }

        }
    }
}
