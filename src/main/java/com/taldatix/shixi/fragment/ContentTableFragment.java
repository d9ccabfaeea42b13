/*
 * Shows a list whose data comes from one of two sources, picked with a two-button segmented
 * control, and reloads the list when the source or a filter changes. The chosen index is stored
 * through AppPreferences.selectSource and read back by restoreSegment when the views are built,
 * and again from onViewCreated, which onResume calls every time. A nested FilterFragment, created
 * once through createMenuFragment, writes the kind filter into the shared data source object. It
 * reports back through SearchListener, which calls refresh and sets the header title. Favorite
 * toggling needs a login, and it changes the item only after the request reports success.
 */
package com.taldatix.shixi.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.UniversityItem;
import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.ResponseCallback;
import com.taldatix.shixi.tools.UniversityManager;
import com.taldatix.shixi.tools.cache.CampusTalkCache;
import com.taldatix.shixi.tools.cache.JobFairCache;
import com.taldatix.shixi.widget.c.ExpandableGridMenu;
import com.taldatix.shixi.widget.SegmentedGroup;

import java.util.List;

public class ContentTableFragment extends BaseListFragment2 implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ResponseCallback, AppPreferences.ActionCallback {

    /**
     * Holds the single filter fragment. Once it is set, both createMenuFragment and
     * createContentFragment return this same instance.
     */
    public SearchFragment contentFragment;
    private SegmentedGroup segmentedGroup;

    /**
     * Sends the favorite request and flips the item's saved flag only in onSuccess, so the row
     * changes only after the call succeeds. When the user is not logged in, no request is sent and
     * the login dialog opens instead. The item must be an InfoItem, because it is cast both for
     * the request and in the callbacks.
     */
    private void toggleFavorite(BaseItem item) {
        if (LoginManager.getInstance().isLoggedIn()) {
            AppPreferences.getInstance().favorite((InfoItem)item, new AppPreferences.ActionCallback() {
                @Override
                public void onSuccess(String msg) {
                    ((InfoItem)item).toggleSaved();
                    // toggleSaved already ran, so isSaved is the new state: an item that was
                    // unsaved is now true and gets the success toast, and one that was saved gets
                    // the cancel toast.
                    if (((InfoItem)item).isSaved())
                        Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();

                    // Redraws the list so the row shows the new saved state.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String msg) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showLoginAlert();
        }
    }

    private void showLoginAlert() {
            LoginAlertDialogFragment dialog = new LoginAlertDialogFragment();
            dialog.show(getChildFragmentManager(), "alert");
    }


    @Override
    public boolean hasMoreButton() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_content_table_layout;
    }
    
    /**
     * Returns true here. An override that returns false makes initViews hide the segmented control
     * and show the plain title instead.
     */
    public boolean hasSegmentedGroup() {
        return true;
    }

    @Override
    public void initViews(final View layout) {
        super.initViews(layout);

        // Returning false leaves the touch unconsumed, so the layout handles it as usual.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        layout.findViewById(R.id.go_refresh_btn).setOnClickListener(this);
        initRefresh(layout);
        segmentedGroup = (SegmentedGroup) layout.findViewById(R.id.segmented_group);
        if (hasSegmentedGroup()) {
            //默认选中校招或者校园宣讲
            restoreSegment(segmentedGroup);
        } else {
            // With no segmented control, the top bar shows its text title in the control's place.
            segmentedGroup.setVisibility(View.GONE);
            getContentView().findViewById(R.id.top_bar_text_title_id).setVisibility(View.VISIBLE);
        }


        // The list is set up after the segment is restored, so the data source index is already
        // stored when the list first loads.
        initList(layout);
    }

    public void restoreSegment(RadioGroup radioGroup) {

        // Index 0 checks the first button and 1 checks the second. Any other value, such as 2 or
        // -1, falls back to the first button and stores 0, so the preference and the UI agree.
        int index = AppPreferences.getInstance().getSelectedMenuIndex();
        if (index == 0) {
            ((RadioButton)segmentedGroup.findViewById(R.id.radio_xj_button)).setChecked(true);
        } else if (index == 1) {
            ((RadioButton)segmentedGroup.findViewById(R.id.radio_zp_button)).setChecked(true);
        } else {
            ((RadioButton)segmentedGroup.findViewById(R.id.radio_xj_button)).setChecked(true);
            AppPreferences.getInstance().selectSource(0);
        }
        // The listener is attached after setChecked. On the first call from initViews, restoring
        // the saved choice therefore does not fire onCheckedChanged or a refresh.
        segmentedGroup.setOnCheckedChangeListener(this);
        segmentedGroup.setVisibility(View.VISIBLE);
        //显示分段按钮时隐藏标题
        getContentView().findViewById(R.id.top_bar_text_title_id).setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated() {
        ((TextView)
                getContentView().findViewById(R.id.top_bar_text_title_id))
                .setText(AppPreferences.getInstance().getEmptyString());
        // Re-syncs the checked button with the stored index only while the control is shown. This
        // runs on every onResume, because onResume ends by calling this method.
        if (segmentedGroup != null && segmentedGroup.getVisibility() == View.VISIBLE) {
            restoreSegment(segmentedGroup);
        }

        contentView.findViewById(R.id.more_action_btn_id).setVisibility(View.VISIBLE);
    }

    /**
     * Does the reverse of restoreSegment: the first button stores 0, and any other state stores 1.
     */
    public void saveSegment (RadioGroup radioGroup) {

        if (((RadioButton)segmentedGroup.findViewById(R.id.radio_xj_button)).isChecked()) {
            AppPreferences.getInstance().selectSource(0);
        } else {
            AppPreferences.getInstance().selectSource(1);
        }
    }

    @Override
    public void onSuccess(String msg) {

    }

    /**
     * Failures from the ResponseCallback/ActionCallback interfaces show the message as a toast,
     * while onSuccess does nothing.
     */
    @Override
    public void onFailure(String msg) {
        CommonUtils.showToast(msg, getActivity());
    }

    @Override
    public void onMoreClick() {
        // The search screen gets the current source name under the "source" extra.
        Intent intent = new Intent(getActivity(), KeywordSearchActivity.class);
        intent.putExtra("source", AppPreferences.getInstance().getSourceName());
        startActivity(intent);
    }


    @Override
    public SearchFragment createMenuFragment() {
        if (contentFragment == null) {
            contentFragment = createContentFragment();
            // The listener connects the filter fragment to this list: a filter change reloads the
            // list, and a title change goes to headerTitle when that view exists.
            contentFragment.setListener(new SearchListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }

                @Override
                public void onTitleChanged(String title) {
                    if (headerTitle != null)
                        headerTitle.setText(title);
                }
            });
        }
        return contentFragment;
    }

    /**
     * Creates a FilterFragment on first use and returns the cached one after that.
     */
    public SearchFragment createContentFragment() {
        if (contentFragment == null) {
            contentFragment = new FilterFragment();
        }
        return contentFragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // A checkedId that matches neither button keeps index 0.
        int uniIndex = 0;
        //切换数据源，重新刷新
        if (R.id.radio_xj_button == checkedId) {
            uniIndex = 0;
        } else if (R.id.radio_zp_button == checkedId) {
            //切换到招聘会tab时，设置招聘会缓存数据中count = 0
            JobFairCache.getCache().count = 0;
            uniIndex = 1;
        }

        AppPreferences.getInstance().selectSource(uniIndex);
        List<UniversityItem> items1 = UniversityManager.getInstance().getCurrentUniversities();
        if (R.id.radio_xj_button == checkedId) {
            // For the first source, the campus talk cache's count is set to the id of the
            // university at the stored university index. The current university list must hold an
            // entry at that index.
            CampusTalkCache.getInstance().count = items1.get(AppPreferences.getInstance().getUniIndex()).getUniversityId();
        }

        // Resets loadState to 0 before refreshing. Footer paging in onClick and the reload in
        // onResume both need this value.
        loadState = 0;
        refresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.item_more_action_btn_id) {
            BaseItem item = (BaseItem) v.getTag();

        } else if (v == footerView) {
            // The next page loads only when more data exists and loadState is 0, so taps while
            // loadState is non-zero do nothing.
            if (hasMore && loadState == 0) {
                loadNextPage();
            }

        } else if (id == R.id.go_refresh_btn) {
            listView.smoothScrollToPosition(0);

        } else if (id == R.id.favorite_btn_id) {
            // The favorite button's tag carries the row's item.
            BaseItem item = (BaseItem)v.getTag();
            toggleFavorite(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the page pause to StatService, paired with the onResume call below.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);

        // When the source's initialized flag is false, the control's current state is written back
        // as the stored source index.
        if (segmentedGroup.getVisibility() == View.VISIBLE
                && !AppPreferences.getInstance().getDataSource().initialized) {
            saveSegment(segmentedGroup);
        }

        // Stops any pull-to-refresh spinner left running when the screen was left.
        refreshLayout.setRefreshing(false);

        // An empty list clears the initialized flag and reloads, but only when loadState is 0.
        if (adapter != null && adapter.getCount()==0) {
            if (AppPreferences.getInstance().getDataSource() != null)
                AppPreferences.getInstance().getDataSource().initialized = false;

            if (loadState == 0) {
                refresh();
            }
        } else {
            // A non-empty list reloads only when initialized is true. The flag is cleared first,
            // so each true value causes one refresh.
            if (AppPreferences.getInstance().getDataSource() != null && AppPreferences.getInstance().getDataSource().initialized == true) {
                AppPreferences.getInstance().getDataSource().initialized = false;
                refresh();
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        onViewCreated();
    }


    /**
     * Two segmented groups set the filters: the kind group picks all, favorites or hidden, and the
     * time group picks upcoming or past. Each choice writes a kind string into the data source,
     * cast to CampusTalkCache, resets the other group, then asks for a refresh and a new title.
     */
    public static class FilterFragment extends SearchFragment implements RadioGroup.OnCheckedChangeListener, ExpandableGridMenu.OnSectionItemClickListener {

        public ExpandableGridMenu kindFilter;
        public ExpandableGridMenu timeFilter;

        private SegmentedGroup kindGroup;
        private SegmentedGroup timeGroup;

        private boolean firstLoad = true;


        /**
         * Detaches the listener while it checks the button, so a change made in code does not
         * re-enter onCheckedChanged. For example, picking the past-time button sets kind to
         * "before" and then checks the kind group's all button. With the listener attached, that
         * check would set kind back to "after".
         */
        private void checkSilently(RadioGroup radioGroup, int checkId, boolean shouldUpdate) {
            radioGroup.setOnCheckedChangeListener(null);
            ((RadioButton)radioGroup.findViewById(checkId)).setChecked(shouldUpdate);
            radioGroup.setOnCheckedChangeListener(this);
        }

        private void showLoginAlert() {
            LoginAlertDialogFragment dialog = new LoginAlertDialogFragment();
            dialog.show(getChildFragmentManager(), "alert");
        }

        @Override
        public void initViews(View layout) {
            super.initViews(layout);

            kindGroup = (SegmentedGroup) layout.findViewById(R.id.kind_segmented_group);
            timeGroup = (SegmentedGroup) layout.findViewById(R.id.time_segmented_group);
            kindGroup.setOnCheckedChangeListener(this);
            timeGroup.setOnCheckedChangeListener(this);
        }

        @Override
        public void onItemSelected(BaseItem item, int position, ExpandableGridMenu gridMenu) {

            if (kindFilter == gridMenu) {
            } else if (timeFilter == gridMenu) {
            }

            // The refresh and the title update both happen only when a listener is set.
            if (listener != null) { listener.onRefresh(); onKeywordChanged();}
        }

        /**
         * Builds the header title from the kind filter text. A keyword is prefixed with "+", the
         * time filter text is appended unless position 0 is selected, and a label for the kind is
         * added last. Example: with keyword "java", kind text "A", time position 0 and kind
         * "after", the keyword skips the final branch and the title is "java+A".
         */
        @Override
        public void onKeywordChanged() {
            super.onKeywordChanged();

            String title = kindFilter.getSelectedText();

            if (!TextUtils.isEmpty(AppPreferences.getInstance().getDataSource().keyword)) {
                title = AppPreferences.getInstance().getDataSource().keyword + "+" + title;
            }
            if (timeFilter.getSelectedPosition() != 0) {
                title += " , " + timeFilter.getSelectedText();
            }


            // Favorites and hidden always get a label. The past and upcoming labels are added only
            // when no keyword is set.
            if ("myzone".equals(AppPreferences.getInstance().getDataSource().kind)) {//收藏信息
                title += " , " + "收藏信息";
            }else if ("ignore".equals(AppPreferences.getInstance().getDataSource().kind)) {//隐藏信息
                title += " , " + "隐藏信息";
            }else if ("before".equals(AppPreferences.getInstance().getDataSource().kind) && TextUtils.isEmpty(AppPreferences.getInstance().getDataSource().keyword)) {//过去信息
                title += " , " + "过去信息";
            }
            else if (TextUtils.isEmpty(AppPreferences.getInstance().getDataSource().keyword)){//未来信息
                title += " , " + "未来信息";
            }

            if (listener != null)
                listener.onTitleChanged(title);
        }

        /**
         * Removes the base class's expandable views, since the segmented groups take their place
         * here.
         */
        @Override
        public void onViewInitialized() {
            removeExpandableViews();

        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Favorites and hidden both need a login. Without one, the kind group goes back to all
            // silently, the login dialog opens, and the method returns before any refresh.
            if (checkedId == R.id.radio_type_collect_button) {
                if (!LoginManager.getInstance().isLoggedIn()) {
                    checkSilently(kindGroup, R.id.radio_type_all_button, true);
                    showLoginAlert();
                    return;
                }
                ((CampusTalkCache)AppPreferences.getInstance().getDataSource()).kind = "myzone";
                checkSilently(timeGroup, R.id.radio_time_normal_button, true);
            } else if (checkedId == R.id.radio_type_cancel_button ) {
                if (!LoginManager.getInstance().isLoggedIn()) {
                    checkSilently(kindGroup, R.id.radio_type_all_button, true);
                    showLoginAlert();
                    return;
                }
                ((CampusTalkCache)AppPreferences.getInstance().getDataSource()).kind = "ignore";
                checkSilently(timeGroup, R.id.radio_time_normal_button, true);
            } else if (checkedId == R.id.radio_type_all_button) {
                ((CampusTalkCache)AppPreferences.getInstance().getDataSource()).kind = "after";
                // Each kind choice resets the time group to upcoming, and each time choice resets
                // the kind group to all. As a result, "before" is set only from the past-time
                // button.
                checkSilently(timeGroup, R.id.radio_time_normal_button, true);
            } else if (checkedId == R.id.radio_time_normal_button) {
                ((CampusTalkCache)AppPreferences.getInstance().getDataSource()).kind = "after";
                checkSilently(kindGroup, R.id.radio_type_all_button, true);
            } else if (checkedId == R.id.radio_time_out_button) {
                ((CampusTalkCache)AppPreferences.getInstance().getDataSource()).kind = "before";
                checkSilently(kindGroup, R.id.radio_type_all_button, true);
            }

            // The refresh is sent first. The title is rebuilt even without a listener, but it is
            // only delivered when one exists.
            if (listener != null) { listener.onRefresh();}
            onKeywordChanged();
        }


        @Override
        public void onResume() {
            super.onResume();
        }
    }

    /**
     * Implemented in createMenuFragment: onRefresh reloads the list, and onTitleChanged sets the
     * header text.
     */
    public interface SearchListener {
        public void onRefresh();
        public void onTitleChanged(String title);
    }
}
