/*
 * Shows the brand list as a DropDownFragment page with one drop-down tab that filters it by
 * industry. setupDropDownMenu attaches IndustryMenuAdapter, which builds its list once, on first
 * use, from a "全部" entry followed by FilterDataManager's trades. A pick writes the selection to
 * BrandIndustryCache, updates the tab title, closes the menu and calls refreshData after the cache
 * holds the new value. The tab title and the checked row are also read from that cache, so a
 * stored industry shows again when the menu is rebuilt.
 */
package com.taldatix.shixi.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.BrandIndustrySelectionItem;
import com.taldatix.shixi.Item.NormalItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.FilterDataManager;
import com.taldatix.shixi.tools.cache.BrandIndustryCache;
import com.taldatix.shixi.widget.DropDownMenu;
import com.taldatix.shixi.widget.adapter.CheckedTitleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The "500强网申" page of RecruitTabFragment: the brand list (source "brand",
 * SearchRequestFactory.buildBrand) filtered by the industry kept in BrandIndustryCache.
 */
public class BrandContentListFragment extends DropDownFragment {

    @Override
    public String getUserId() {
        // Names this page's list source "brand".
        return "brand";
    }

    @Override
    public void setupDropDownMenu() {
        super.setupDropDownMenu();
        dropDownMenu.setMenuAdapter(new IndustryMenuAdapter());
    }

    /**
     * One tab, 行业: "全部" (no filter) and the trades of FilterDataManager. A pick is stored in
     * BrandIndustryCache and the list reloads.
     */
    public class IndustryMenuAdapter extends DropDownMenu.MenuAdapter implements AdapterView.OnItemClickListener {

        private View industryView;
        private CheckedTitleAdapter industryAdapter;

        private View getIndustryView() {
            // Built once and kept, so the adapter and its checked row last as long as this menu
            // adapter.
            if (industryView == null) {
                industryView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_position_view_layout, null);
                ListView industryList = (ListView) industryView.findViewById(R.id.list_position);
                industryList.setOnItemClickListener(this);

                List<BaseItem> industries = new ArrayList<>();
                // Position 0 is always 全部, so the trade at index i of getTrades sits at position
                // i+1, and position 0 means no filter.
                industries.add(new NormalItem("", "全部"));
                industries.addAll(FilterDataManager.getInstance().getTrades());
                industryAdapter = new CheckedTitleAdapter(getActivity(), industries);
                industryList.setAdapter(industryAdapter);

                // The stored industry stays selected when the menu is built again.
                String industry = BrandIndustryCache.getInstance().getIndustryName();
                for (int i = 0; i < industries.size(); i++) {
                    // i > 0 skips 全部, so only a trade can be checked here. A null or unmatched
                    // stored name leaves nothing checked.
                    if (i > 0 && industries.get(i).getTitle().equals(industry)) {
                        industryAdapter.setSelectedPosition(i);
                    }
                }
            }
            return industryView;
        }

        @Override
        public int getTabCount() {
            return 1;
        }

        @Override
        public View getContentView(int position, View contentContainer, View popupContainer) {
            return getIndustryView();
        }

        @Override
        public String getTabTitle(int position) {
            String industry = BrandIndustryCache.getInstance().getIndustryName();
            // An empty or null stored name shows the generic 行业 title.
            return industry != null && industry.length() > 0 ? industry : "行业";
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NormalItem item = (NormalItem) industryAdapter.getItem(position);
            industryAdapter.setSelectedPosition(position);
            // "全部" is stored with an empty industry, which buildBrand leaves out of the request.
            String industry = position == 0 ? "" : item.getTitle();
            // Both the filter value and the shown title are stored. For 全部 that is ("", "全部"); for
            // a trade, both are the trade's title.
            BrandIndustryCache.getInstance().setSelection(new BrandIndustrySelectionItem(industry, item.getTitle()));
            // With no filter, the tab shows 行业 rather than 全部, which matches getTabTitle's empty
            // case.
            dropDownMenu.setTabTitle(position == 0 ? "行业" : industry, 0);
            dropDownMenu.closeMenu();
            // The reload runs last, after the cache and the tab title hold the new pick.
            refreshData();
        }
    }
}
