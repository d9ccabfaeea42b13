/*
 * Lists internship positions below a drop-down menu with two pages: position category and filter
 * conditions. Every choice is stored in the JobFilterCache singleton. The mode argument splits the
 * behaviour. Mode 0 builds its own InternshipList query and reports filter changes and
 * scroll-to-top to an OnRefreshListener. Other modes use the base request and, after a filter
 * change, update the tab highlights and call reloadFromCache. FilterMenu inflates each menu page
 * the first time it is shown, fills it from SchoolDataManager.loadSxData, and re-syncs it from the
 * cache when reopened. Option picks stay in four pending fields until the confirm button writes
 * them, while a sub-type click is written at once.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.taldatix.shixi.Item.SXOptionItem;
import com.taldatix.shixi.Item.SXSubTypeItem;
import com.taldatix.shixi.Item.SXTypeItem;
import com.taldatix.shixi.Item.SimpleSelectionItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.query.InternshipList;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.SchoolDataManager;
import com.taldatix.shixi.tools.cache.JobFilterCache;
import com.taldatix.shixi.widget.DropDownMenu;
import com.taldatix.shixi.widget.adapter.MenuPositionTypeAdapter;
import com.taldatix.shixi.widget.adapter.SXOptionAdapter;
import com.taldatix.shixi.widget.adapter.SubTypeAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SxPositionListFragment extends DropDownFragment {
    private boolean expandable = true;
    private int topOffset;
    /**
     * Holds the type of the last committed sub-type, or the type found from the cache. The type
     * list's highlight can move away from it without changing it, see onTypeSelected.
     */
    private SXTypeItem selectedType;
    private SXSubTypeItem selectedSubType;
    private OnRefreshListener refreshListener;
    private OnConfirmListener confirmListener;
    /**
     * These four pending option picks are shared by the OptionGrid clicks, the clear button and
     * confirmSelection. Null means no pick for that group.
     */
    private SXOptionItem workDaysOption;
    private SXOptionItem salaryOption;
    private SXOptionItem educationOption;
    private SXOptionItem canRegularOption;
    private FilterCallback filterCallback;
    /**
     * Stays 0 unless onCreate finds a "mode" argument.
     */
    private int mode = 0;

    /**
     * The mode travels in the arguments bundle, so it is restored when the system recreates the
     * fragment. onCreate reads it back.
     */
    public static SxPositionListFragment newInstance(int mode) {
        SxPositionListFragment fragment = new SxPositionListFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupDropDownMenu() {
        super.setupDropDownMenu();
        // The title order fixes the positions getContentView uses: 0 is the category page and 1 is
        // the options page.
        List<String> titles = new ArrayList<>();
        titles.add("职位类别");
        titles.add("筛选条件");
        FilterMenu filterMenu = new FilterMenu(titles, getActivity());
        dropDownMenu.setMenuAdapter(filterMenu);

        dropDownMenu.setOnShowMenuListener(new DropDownMenu.OnShowMenuListener() {
            @Override
            public boolean canShowMenu() {
                // true suppresses the popup: the home tab returns true while it first collapses its
                // app bar. Without a FilterCallback the menu always opens.
                return filterCallback != null ? filterCallback.isMenuEnabled() : false;
            }
        });
    }

    public void setMenuListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Set by the home tab, which hosts this list under its own collapsing app bar.
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    /**
     * The pinned part of the host's collapsed app bar, in pixels.
     */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setFilterCallback(FilterCallback callback) {
        this.filterCallback = callback;
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public BaseRequest createRequest(int page) {
        BaseRequest request;

        if (mode == 0) {
            InternshipList.InternshipListBuilder builder = new InternshipList.InternshipListBuilder();
            // The result is cast back to InternshipList to register this fragment as its listener.
            request = builder.getQuery();
            ((InternshipList)request).setListener(this);

            String city = JobFilterCache.getInstance().getCity();
            // An empty city, or the whole-country value "全国", adds no city parameter. The
            // one-argument URLEncoder.encode uses the platform default charset.
            if (!TextUtils.isEmpty(city) && !"全国".equals(JobFilterCache.getInstance().getCity())) {
                request.putParam("city", URLEncoder.encode(city));
            }
            // For example, page 2 sends page=2 together with homePage=1.
            request.putParam("page", String.valueOf(page));
            request.putParam("homePage", "1");
        } else {
            request = super.createRequest(page);
        }
        return request;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // In mode 0 the list's own refresh is disabled. When scrolling goes idle (state 0) and the first
        // completely visible item is 0, refreshListener is told. Other modes sync the tab highlights
        // from the cache.
        if (mode == 0) {
            // embedded in the home tab, whose own pull-to-refresh is used
            setRefreshEnabled(false);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == 0) {
                        // The cast assumes a LinearLayoutManager. The call returns -1 when no item
                        // is completely visible, so only a fully shown first row counts as the
                        // top.
                        if (((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                            if (refreshListener != null) {
                                refreshListener.onScrolledToTop();
                            }
                        }
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        } else {
            // Runs after super.onViewCreated because syncFilterState reads tab views from
            // dropDownMenu.
            syncFilterState();
        }
    }

    @Override
    public String getUserId() {
        return "sx";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sx_position_content_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // If there are no arguments, mode keeps its default of 0.
        if (args != null) {
            this.mode = args.getInt("mode", 0);
        }
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    /**
     * Highlights the category tab only when the cached sub-type has a non-zero type id, so a
     * sub-type with type id 0 counts as unfiltered. The option tab is highlighted when any of the
     * four cached option values is non-zero.
     */
    public void syncFilterState() {
        JobFilterCache filterCache = JobFilterCache.getInstance();
        SXSubTypeItem subType = filterCache.getSubType();
        // 标记 type
        if (subType != null && subType.getTypeId() != 0) {
            dropDownMenu.getTabTextAt(0).setSelected(true);
        } else {
            dropDownMenu.getTabTextAt(0).setSelected(false);
        }
        // 标记 option
        boolean hasOption = filterCache.getWorkDaysValue() != 0
                || filterCache.getSalaryValue() != 0
                || filterCache.getEducationValue() != 0
                || filterCache.getCanRegularValue() != 0;
        if (hasOption) {
            dropDownMenu.getTabTextAt(2).setSelected(true);
        } else {
            dropDownMenu.getTabTextAt(2).setSelected(false);
        }
    }

    /**
     * Builds the two menu pages. Its getters and setters read and write the outer fragment's
     * pending fields and JobFilterCache, so the menu and the list share one filter state.
     */
    public class FilterMenu extends DropDownMenu.MenuAdapter {
        private List<String> titles;
        private Context context;
        private LayoutInflater inflater;

        private View typeView;
        private ListView typeList;
        private ListView subTypeList;
        private MenuPositionTypeAdapter typeAdapter;
        private SubTypeAdapter subTypeAdapter;

        private View optionView;

        private OptionGrid workDaysGrid;
        private OptionGrid salaryGrid;
        private OptionGrid educationGrid;
        private OptionGrid regularGrid;

        private OptionGrid[] optionGrids;

        public FilterMenu(List<String> titles, Context context) {
            this.titles = titles;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * The key strings match the JobFilterCache option names and the switch cases in
         * OptionGrid, and each dataKey names a JSON array in the loaded data. loadSelections runs
         * before the data arrives so that refresh can mark the cached picks.
         */
        private void initViews(View containerView) {
            workDaysGrid = new OptionGrid((GridView) containerView.findViewById(R.id.grid_work_days), "workDays", "days_a_week");
            salaryGrid = new OptionGrid((GridView) containerView.findViewById(R.id.grid_salary), "salary", "salaryText");
            educationGrid = new OptionGrid((GridView) containerView.findViewById(R.id.grid_education), "education", "educationText");
            regularGrid = new OptionGrid((GridView) containerView.findViewById(R.id.grid_regular), "canRegular", "canRegular");
            optionGrids = new OptionGrid[]{workDaysGrid, salaryGrid, educationGrid, regularGrid};
            loadSelections();

            SchoolDataManager.getInstance().loadSxData(new SchoolDataManager.JsonCallback() {
                @Override
                public void onLoaded(JSONObject json) {
                    try {
                        // Option arrays are read from the "data" object, while applyTypeData
                        // receives the whole response and reads "data" itself.
                        applyOptionData(json.getJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUpdated(JSONObject json) {
                    try {
                        applyOptionData(json.getJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            containerView.findViewById(R.id.button_clear_city).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the pending picks are cleared. The cache keeps the old filter until
                    // confirm, and reopening the page without confirming reloads the picks from
                    // the cache.
                    workDaysOption = null;
                    salaryOption = null;
                    educationOption = null;
                    canRegularOption = null;
                    resetOptions();
                }
            });
            containerView.findViewById(R.id.button_select_city).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelection();
                }
            });
        }

        /**
         * Attaches each sub-kind to its kind by kindId, and sub-kinds whose kind is absent are
         * dropped. It then selects the kind matching the cached sub-type, or the first kind, and
         * builds the sub-type list for it.
         */
        private void applyTypeData(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    selectedSubType = JobFilterCache.getInstance().getSubType();
                    int selectedId = 0;
                    if (selectedSubType != null) {
                        selectedId = selectedSubType.getKindId();
                    }
                    List<SimpleSelectionItem> typeItems = new ArrayList<SimpleSelectionItem>();
                    Map<Integer, SXTypeItem> typeTable = new HashMap<Integer, SXTypeItem>();
                    JSONArray kindArray = jsonObject.getJSONObject("data").getJSONArray("kind");
                    int typePosition = 0;
                    for (int i = 0; i < kindArray.length(); ++i) {
                        SXTypeItem typeItem = new SXTypeItem(kindArray.getJSONObject(i));
                        typeItems.add(typeItem);
                        typeTable.put(typeItem.getId(), typeItem);
                        // Keeps the last index whose id equals the cached kindId. For example, a
                        // cached kindId of 5 with kind ids [3, 5, 7] gives position 1; with no
                        // match the position stays 0.
                        typePosition = selectedId == typeItem.getId() ? i : typePosition;
                    }
                    JSONArray subKindArray = jsonObject.getJSONObject("data").getJSONArray("subKind");
                    for (int i = 0; i < subKindArray.length(); ++i) {
                        SXSubTypeItem subType = new SXSubTypeItem(subKindArray.getJSONObject(i));
                        SXTypeItem parentType = typeTable.get(subType.getKindId());
                        if (parentType != null) {
                            parentType.addSubType(subType);
                        }
                    }
                    typeAdapter = new MenuPositionTypeAdapter(SxPositionListFragment.this.getContext(), typeItems);
                    typeList.setAdapter(typeAdapter);
                    typeAdapter.setSelectedPosition(typePosition);
                    selectedType = (SXTypeItem) typeAdapter.getItem(typeAdapter.getSelectedPosition());

                    subTypeAdapter = new SubTypeAdapter(SxPositionListFragment.this.getContext(), selectedType.getSubTypes());
                    subTypeList.setAdapter(subTypeAdapter);

                    // Sub-types are matched on typeId and the last match wins. With no match,
                    // setSubTypePosition is not called here and the type keeps its current
                    // position.
                    if (selectedSubType != null) {
                        for (int i=0; i <selectedType.getSubTypes().size(); ++i) {
                            if (((SXSubTypeItem) selectedType.getSubTypes().get(i)).getTypeId() == selectedSubType.getTypeId()) {
                                selectedType.setSubTypePosition(i);
                            }
                        }
                    } else {
                        selectedType.setSubTypePosition(0);
                    }
                    subTypeAdapter.setSelectedPosition(selectedType.getSubTypePosition());

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * The first call inflates the page and starts the data load. Later calls reset to the
         * first type and sub-type only when the cache has lost its sub-type. The null check on
         * selectedType skips that reset until applyTypeData has run.
         */
        private View createTypeView() {
            if (typeView == null) {
                typeView = inflater.inflate(R.layout.menu_sx_position_type, null);
                bindListeners();
            } else {
                selectedSubType = JobFilterCache.getInstance().getSubType();
                if (selectedSubType == null && selectedType != null) {
                    selectedType.reset();
                    selectedType = (SXTypeItem) typeAdapter.getItem(0);
                    selectedType.setSubTypePosition(0);
                    typeAdapter.setSelectedPosition(0);
                    subTypeAdapter.setItems(selectedType.getSubTypes());
                    subTypeAdapter.setSelectedPosition(0);
                }
            }
            return typeView;
        }

        /**
         * Each grid replaces its items and then re-marks the pending pick for its group.
         */
        private void applyOptionData(JSONObject json) {
            for (OptionGrid grid : optionGrids) {
                grid.load(json);
                grid.refresh();
            }
        }

        private void resetOptions() {
            for (OptionGrid grid : optionGrids) {
                if (grid != null) {
                    grid.refresh();
                }
            }
        }

        /**
         * Must run after typeView is inflated. It also starts the type data load, so that data
         * arrives only after this page is first opened.
         */
        private void bindListeners() {
            typeList = (ListView) typeView.findViewById(R.id.list_type);
            typeList.setDividerHeight(0);
            subTypeList = (ListView) typeView.findViewById(R.id.list_subtype);
            subTypeList.setDividerHeight(0);

            typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onTypeSelected(position);
                }
            });
            subTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onSubTypeSelected(position);
                }
            });
            SchoolDataManager.getInstance().loadSxData(new SchoolDataManager.JsonCallback() {
                @Override
                public void onLoaded(JSONObject json) {
                    applyTypeData(json);
                }

                @Override
                public void onUpdated(JSONObject json) {
                    applyTypeData(json);
                }
            });
        }

        /**
         * Only changes what is displayed. The local variable shadows the selectedType field, so
         * neither that field nor the cache changes until a sub-type is clicked.
         */
        private void onTypeSelected(int position) {
            typeAdapter.setSelectedPosition(position);
            SXTypeItem selectedType = (SXTypeItem) typeAdapter.getItem(position);
            subTypeAdapter.setItems(selectedType.getSubTypes());
            subTypeAdapter.setSelectedPosition(selectedType.getSubTypePosition());
        }

        private void onSubTypeSelected(int position) {
            subTypeAdapter.setSelectedPosition(position);

            // reset() is called on the previously committed type before the field moves to the
            // type highlighted in the list.
            selectedType.reset();
            selectedType = (SXTypeItem) typeAdapter.getItem(typeAdapter.getSelectedPosition());
            selectedType.setSubTypePosition(position);
            selectedSubType = subTypeAdapter.getItemAt(position);

            // Unlike option picks, a sub-type is written to the cache immediately. It also sets
            // the refresh flag, clears cachedItem and notifies confirmListener, which
            // confirmSelection does not do.
            JobFilterCache.getInstance().setType(selectedSubType);
            AppPreferences.getInstance().setNeedRefresh(true);
            closeMenu();
            if (mode == 0) {
                if (refreshListener != null) {
                    refreshListener.onFilterChanged();
                }
            } else {
                syncFilterState();
                reloadFromCache();
            }
            JobFilterCache.getInstance().cachedItem = null;
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        }

        private void loadSelections() {
            workDaysOption = JobFilterCache.getInstance().getOption("workDays");
            salaryOption = JobFilterCache.getInstance().getOption("salary");
            educationOption = JobFilterCache.getInstance().getOption("education");
            canRegularOption = JobFilterCache.getInstance().getOption("canRegular");
        }

        /**
         * Writes all four pending picks, passing null for any group without a pick, then takes the
         * same mode branch as a sub-type click.
         */
        private void confirmSelection() {
            dropDownMenu.closeMenu();
            JobFilterCache.getInstance().setWorkDays(workDaysOption);
            JobFilterCache.getInstance().setSalary(salaryOption);
            JobFilterCache.getInstance().setEducation(educationOption);
            JobFilterCache.getInstance().setCanRegular(canRegularOption);
            if (mode == 0) {
                if (refreshListener != null) {
                    refreshListener.onFilterChanged();
                }
            } else {
                syncFilterState();
                reloadFromCache();
            }
        }

        private View createOptionView() {
            if (optionView == null) {
                optionView = inflater.inflate(R.layout.menu_sx_select_option, null);
                initViews(optionView);
            } else {
                // On later opens the reload is posted so it runs on a later turn of the UI thread
                // rather than inside getContentView.
                optionView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshSelections();
                    }
                });
            }
            return optionView;
        }

        /**
         * Discards picks that were never confirmed by reloading them from the cache, then re-marks
         * every grid.
         */
        private void refreshSelections() {
            loadSelections();
            resetOptions();
        }

        @Override
        public int getTabCount() {
            return titles != null ? titles.size() : 0;
        }

        @Override
        public View getContentView(int position, View convertView, View parent) {
            if (position == 0) { // 职位类别
                return createTypeView();
            } else if (position == 1) { // 筛选条件
                return createOptionView();
            }
            // Positions other than 0 and 1 get no content view.
            return null;
        }

        @Override
        public String getTabTitle(int position) {
            return titles != null ? titles.get(position) : null;
        }

        /**
         * Binds one GridView to one of the four pending fields, chosen by key. dataKey selects the
         * JSON array used to fill the grid.
         */
        public class OptionGrid implements AdapterView.OnItemClickListener {
            public GridView grid;
            public SXOptionAdapter adapter;
            public String key;
            public String dataKey;

            public OptionGrid(GridView grid, String key, String dataKey) {
                this.grid = grid;
                this.grid.setOnItemClickListener(this);
                adapter = new SXOptionAdapter(context);
                grid.setAdapter(adapter);
                this.key = key;
                this.dataKey = dataKey;
            }

            private SXOptionItem getSelected() {
                SXOptionItem selected = null;
                switch (key) {
                    case "workDays":
                        selected = workDaysOption;
                        break;
                    case "salary":
                        selected = salaryOption;
                        break;
                    case "education":
                        selected = educationOption;
                        break;
                    case "canRegular":
                        selected = canRegularOption;
                        break;
                }
                // Returns null for a key outside the four handled ones.
                return selected;
            }

            public void refresh() {
                if (adapter != null) {
                    adapter.selectItem(getSelected());
                }
            }

            public void load(JSONObject json) {
                List<SXOptionItem> options = new ArrayList<SXOptionItem>();
                if (json != null) {
                    try {
                        options.clear();
                        // A missing dataKey throws JSONException, which is logged, and the adapter
                        // keeps its previous items.
                        JSONArray array = json.getJSONArray(dataKey);
                        for (int n = 0; n < array.length(); ++n) {
                            options.add(new SXOptionItem(array.getJSONObject(n)));
                        }
                        adapter.setItems(options);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SXOptionAdapter adapter = (SXOptionAdapter)parent.getAdapter();
                adapter.setSelectedPosition(position);
                SXOptionItem selected = (SXOptionItem)adapter.getItem(position);
                // Only the pending field changes. The cache is updated in confirmSelection.
                switch (key) {
                    case "workDays":
                        workDaysOption = selected;
                        break;
                    case "salary":
                        salaryOption = selected;
                        break;
                    case "education":
                        educationOption = selected;
                        break;
                    case "canRegular":
                        canRegularOption = selected;
                        break;
                }
            }
        }
    }

    /**
     * When no callback is set, canShowMenu returns false.
     */
    public interface FilterCallback {
        boolean isMenuEnabled();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Used only in mode 0: onFilterChanged replaces the list's own reload, and onScrolledToTop
     * fires from the idle-scroll check.
     */
    public interface OnRefreshListener {
        void onFilterChanged();
        void onScrolledToTop();
    }
}
