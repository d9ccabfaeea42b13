/*
 * Shows a two-column grid of listings filtered by drop-down tabs for industry and job type, plus a
 * last tab that switches to the user's favorites. The menu adapter lazily builds an industry list
 * and a category grid from FilterDataManager. It stores each pick in CurrentLocationCache: the
 * industry id in city, the category id in address, and favorites mode in kind. It then closes the
 * menu and calls refreshData(). setupDropDownMenu restores tab highlights and favorites mode from
 * that shared cache, and tapping a listing opens its page in WebPageActivity.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.NormalItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.WebPageActivity;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.FilterDataManager;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.cache.CurrentLocationCache;
import com.taldatix.shixi.widget.DropDownMenu;
import com.taldatix.shixi.widget.GridSpacingItemDecoration;
import com.taldatix.shixi.widget.adapter.CheckedTitleAdapter;
import com.taldatix.shixi.widget.adapter.CitySelectionAdapter;

import java.util.ArrayList;
import java.util.List;

public class BsztFragment extends DropDownFragment {

    /**
     * Built in setupDropDownMenu and kept for the fragment's lifetime, so its lazily inflated
     * filter views are reused each time a tab opens.
     */
    private FilterMenuAdapter menuAdapter;

    /**
     * Only for a logged-in user. Favorites mode locks the other tabs and refreshes with kind
     * "myzone".
     */
    private void showMyZoneTab() {
        if (LoginManager.getInstance().isLoggedIn()) {
            // The orange title marks favorites mode; showAllTab sets the default title back in
            // dark gray on the same tab index.
            dropDownMenu.setTabTitleWithColor("退出收藏", 4, Color.parseColor("#f76120"));

            // Kept in the singleton cache, so a later setupDropDownMenu sees "myzone" and
            // re-enters favorites mode.
            CurrentLocationCache.getInstance().kind = "myzone";

            refreshData();
            dropDownMenu.setTabClickableWithoutLast(false);
        }
    }

    /**
     * Leaves favorites mode: clears kind, unlocks the other tabs and refreshes.
     */
    private void showAllTab() {
        if (LoginManager.getInstance().isLoggedIn()) {
            dropDownMenu.setTabTitleWithColor("我的收藏", 4, Color.parseColor("#333333"));

            CurrentLocationCache.getInstance().kind = null;

            refreshData();
            dropDownMenu.setTabClickableWithoutLast(true);
        }
    }

    @Override
    public void setupDropDownMenu() {
        // Runs the base setup first, because dropDownMenu is used right after and must exist once
        // super returns.
        super.setupDropDownMenu();
        List<String> titles = new ArrayList<>();

        titles.add("公司行业");
        titles.add("职位类型");
        titles.add("我的收藏");

        // Three titles give three tabs; getTabType marks the last one as type 1, and
        // getContentView gives it no content view.
        menuAdapter = new FilterMenuAdapter(titles, getActivity());
        dropDownMenu.setMenuAdapter(menuAdapter);

        // Handles taps on the tab that has no drop-down content. A logged-out user is sent to
        // login and the result is false; a logged-in user switches to favorites on the last tab or
        // back to all listings otherwise.
        dropDownMenu.setOnClickNoMenuTabListner(new DropDownMenu.OnNoMenuTabClickListener() {
            @Override
            public boolean onTabClick(View tab, boolean lastTab) {
                boolean checked = true;

                if (!LoginManager.getInstance().isLoggedIn()) {
                    checked = false;
                    CommonUtils.startLoginActivity(getActivity());
                } else {
                    if (lastTab) {
                        showMyZoneTab();
                    } else {
                        showAllTab();
                    }
                }

                return checked;
            }
        });

        // A cached id of null or "0" leaves the tab unhighlighted; any other value, e.g. city
        // "12", highlights tab text 0.
        if (CurrentLocationCache.getInstance().city != null
                && !"0".equals(CurrentLocationCache.getInstance().city)) {
            setTabSelected(0, 1);
        }

        if (CurrentLocationCache.getInstance().address != null
                && !"0".equals(CurrentLocationCache.getInstance().address)) {
            setTabSelected(2, 1);
        }

        // Favorites mode is restored only for a logged-in user, with toggleOpen called first; if
        // the user has logged out, the leftover kind is cleared instead.
        if ("myzone".equals(CurrentLocationCache.getInstance().kind)) {
            if (LoginManager.getInstance().isLoggedIn()) {
                dropDownMenu.toggleOpen();
                showMyZoneTab();
            } else {
                CurrentLocationCache.getInstance().kind = null;
            }
        }
    }

    /**
     * A value of zero clears the highlight and any other value sets it. Callers pass the chosen
     * list index, so index 0 clears the highlight and index 3 sets it. Does nothing before the
     * menu or that tab text exists.
     */
    public void setTabSelected(int position, int value) {
        if (dropDownMenu != null) {
            TextView tab = dropDownMenu.getTabTextAt(position);
            if (tab != null) {
                if (value == 0) {
                    tab.setSelected(false);
                } else {
                    tab.setSelected(true);
                }
            }
        }
    }

    @Override
    public void setupLayoutManager(RecyclerView recyclerView) {
        // Two columns with 10dp spacing; the column count given to GridSpacingItemDecoration must
        // match the layout manager's 2.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, CommonUtils.dpToPx(
                getActivity(), 10.0F), true));
    }

    @Override
    public void openItemDetail(BaseItem item) {
        // Assumes item is an InfoItem. The page path is bszt- plus the article id with a
        // client=android query, so a logged-in user's auth token is joined with &. For example, id
        // 42 gives ...bszt-42?client=android&auth=<token>.
        Intent intent = new Intent(getActivity(), WebPageActivity.class);

        String bsztUrl = "https://m.internship.example/bszt-" + ((InfoItem) item).getArticleId() + "?client=android";
        if (LoginManager.getInstance().isLoggedIn()) {
            bsztUrl += "&auth=" + LoginManager.getInstance().getUser().getAuth();
        }

        intent.putExtra("targetUrl", bsztUrl);

        startActivity(intent);
    }

    @Override
    public String getUserId() {
        return "bszt";
    }

    /**
     * Menu adapter for the two filter tabs. It is its own item-click listener for both the
     * industry list and the category grid, and onItemClick tells them apart by adapter class.
     */
    public class FilterMenuAdapter extends DropDownMenu.MenuAdapter implements AdapterView.OnItemClickListener {

        private List<String> titles;

        private Context context;

        private LayoutInflater inflater;

        /**
         * Inflated on first request and reused afterwards, so the list keeps its checked entry
         * between openings.
         */
        private View positionView;

        private CheckedTitleAdapter positionAdapter;
        private ListView positionList;

        private View typeView;

        private GridView typeGrid;
        private CitySelectionAdapter typeAdapter;

        public FilterMenuAdapter(List<String> titles, Context context) {
            this.titles = titles;
            this.context = context;

            inflater = LayoutInflater.from(this.context);
        }

        /**
         * initPositionView runs only on the first call, and only after positionView is assigned,
         * because it looks up views inside it.
         */
        private View getPositionView() {
            if (positionView == null) {

                positionView = inflater.inflate(R.layout.menu_position_view_layout, null);
                initPositionView();
            }
            return positionView;
        }

        private void initPositionView() {
            positionList = (ListView) positionView.findViewById(R.id.list_position);
            positionList.setBackgroundColor(Color.BLACK);
            positionList.setDividerHeight(0);
            positionList.setOnItemClickListener(this);

            // Industries feed the first tab; each entry must be a NormalItem for the id match
            // below.
            List<BaseItem> datas = FilterDataManager.getInstance().getTrades();
            positionAdapter = new CheckedTitleAdapter(context, datas);
            positionList.setAdapter(positionAdapter);

            // falls back to the first entry when the cached id is not in the list
            int selection = 0;
            // A null cached id never equals an item id, so the default stays. For example, if the
            // cached city id matches the entry at index 2, that entry is checked and tab text 0 is
            // highlighted.
            String positionId = CurrentLocationCache.getInstance().city;

            for (int i = 0; i < datas.size(); ++i) {
                if (((NormalItem) datas.get(i)).getItemId().equals(positionId)) {
                    selection = i;
                    break;
                }
            }

            setTabSelected(0, selection);
            positionAdapter.setSelectedPosition(selection);
        }

        private View getTypeView() {
            if (typeView == null) {
                // Lazy like the position view; typeView must be assigned before initTypeView reads
                // it.
                typeView = inflater.inflate(R.layout.menu_bszt_type, null);

                initTypeView();
            }
            return typeView;
        }

        private void initTypeView() {
            typeGrid = (GridView) typeView.findViewById(R.id.grid_type);
            typeGrid.setOnItemClickListener(this);

            // Categories feed the second tab. The same id lookup restores the cached address id
            // and defaults to index 0.
            List<BaseItem> datas = FilterDataManager.getInstance().getCategories();

            typeAdapter = new CitySelectionAdapter(context, datas);
            typeGrid.setAdapter(typeAdapter);

            int selection = 0;

            String typeId = CurrentLocationCache.getInstance().address;
            for (int i = 0; i < datas.size(); ++i) {
                if (((NormalItem) datas.get(i)).getItemId().equals(typeId)) {
                    selection = i;
                    break;
                }
            }

            // Category state is shown on tab text 2, the same index setupDropDownMenu uses for a
            // cached address.
            setTabSelected(2, selection);
            typeAdapter.setSelectedPosition(selection);
        }

        @Override
        public int getTabCount() {
            // Null titles mean no tabs.
            return titles != null ? titles.size() : 0;
        }

        @Override
        public int getTabType(int position) {
            // Only the final position returns type 1; with three titles, position 2 gets 1 and
            // positions 0 and 1 get the base type.
            return position == getTabCount() - 1 ? 1 : super
                    .getTabType(position);
        }

        @Override
        public View getContentView(int position, View contentContainer, View popupContainer) {
            View view = null;
            // Positions 0 and 1 get the lazily built views; any other position, such as the
            // favorites tab, gets null.
            if (position == 0) {
                view = getPositionView();
            } else if (position == 1) {
                view = getTypeView();
            }

            return view;
        }

        @Override
        public String getTabTitle(int position) {
            return titles != null ? titles.get(position) : null;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both filter lists hold NormalItem data, so this cast holds for either adapter.
            BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
            NormalItem item = (NormalItem) adapter.getItem(position);
            if (adapter instanceof CheckedTitleAdapter) {
                // Re-tapping the current entry skips the cache and highlight update but still
                // reaches the close and refresh at the end.
                if (((CheckedTitleAdapter) adapter).getSelectedPosition() != position) {
                    ((CheckedTitleAdapter) adapter).setSelectedPosition(position);

                    // The industry id goes into city, the field that setupDropDownMenu and
                    // initPositionView restore from.
                    CurrentLocationCache.getInstance().city = item.getItemId();

                    setTabSelected(0, position);
                }
            } else if (adapter instanceof CitySelectionAdapter) {
                if (((CitySelectionAdapter) adapter).getSelectedPosition() != position) {
                    ((CitySelectionAdapter) adapter).setSelectedPosition(position);

                    // The category id goes into address, the field that setupDropDownMenu and
                    // initTypeView restore from.
                    CurrentLocationCache.getInstance().address = item.getItemId();

                    setTabSelected(2, position);
                }
            }

            // Runs on every tap, changed or not, so the checked mark redraws before the menu
            // closes and the data reloads.
            adapter.notifyDataSetChanged();
            dropDownMenu.closeMenu();
            refreshData();
        }
    }

}
