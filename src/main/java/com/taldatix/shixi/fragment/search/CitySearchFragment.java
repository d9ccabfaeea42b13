/*
 * Search screen of type "sx" built on the shared search base, with an extra city button in the
 * toolbar. The city comes from JobFilterCache and falls back to a fixed label when empty. Picking
 * a city opens a selection activity for a result; on return the label is refreshed and the list
 * reloaded. On resume and on filter confirmation the bar shows the cached subtype's title if one
 * is set, otherwise it resets the search when there is no keyword.
 */
package com.taldatix.shixi.fragment.search;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.CitySelectActivity;
import com.taldatix.shixi.Item.SXSubTypeItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.SxPositionListFragment;
import com.taldatix.shixi.tools.cache.JobFilterCache;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.event.MarkerEvent;

import de.greenrobot.event.EventBus;

public class CitySearchFragment extends BaseSearchFragment {
    private TextView cityView;

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        cityView = (TextView) rootView.findViewById(R.id.text_tool_bar_city);
        cityView.setOnClickListener(this);
    }

    @Override
    public void onViewCreated() {
        // switch the shared data source to the SX mode
        AppPreferences.getInstance().setMode(64);
        AppPreferences.getInstance().switchSource();
        updateCityText();
        super.onViewCreated();
    }

    @Override
    public String getSearchType() {
        return "sx";
    }

    @Override
    public int getHintColor() {
        return Color.parseColor("#89919B");
    }

    /**
     * Unlike the base version this leaves hasKeyword unchanged, keeps the clear button hidden and
     * draws the keyword in dark text.
     */
    @Override
    public void showKeyword() {

        quitSearchView.setVisibility(View.VISIBLE);
        keywordView.setText(AppPreferences.getInstance().getDataSource().keyword);
        keywordView.setTextColor(Color.parseColor("#333333"));
        clearView.setVisibility(View.GONE);
    }

    @Override
    public void showHint() {
        hasKeyword = false;
        quitSearchView.setVisibility(View.VISIBLE);
        keywordView.setText(R.string.sx_content_search_hint);
        keywordView.setTextColor(getHintColor());
        clearView.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sx_container;
    }

    @Override
    public boolean handleBackPress() {
        // Posts a MarkerEvent, then lets the base clear the keyword; the base's return value is
        // passed on.
        EventBus.getDefault().post(new MarkerEvent());
        return super.handleBackPress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one openCitySelect uses; on return the city label and result list
        // are refreshed from the cache.
        if ((requestCode == 0) && (requestCode == 0)) {
            updateCityText();
            if (resultFragment != null) {
                resultFragment.reloadFromCache();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The quit button acts as back here, unlike the base class, where it resets the search.
        if (v.getId() == R.id.text_quit_search)
            getActivity().onBackPressed();
        else if (v.getId() == R.id.text_tool_bar_city) {
            openCitySelect();
        } else {
            super.onClick(v);
        }
    }

    private void openCitySelect() {
        Intent intent = new Intent(getActivity(), CitySelectActivity.class);
        startActivityForResult(intent, 0);
    }


    private void updateCityText() {
        String cityName = JobFilterCache.getInstance().getCity();
        // A null or empty city falls back to a fixed default label.
        if (TextUtils.isEmpty(cityName))
            cityName = "\u5168\u56fd";
        cityView.setText(cityName);
    }

    @Override
    public void onConfirm() {
        SXSubTypeItem sxSubTypeItem = JobFilterCache.getInstance().getSubType();
        // A subtype with type id 0 counts as none: e.g. a cached subtype with id 0 and no keyword
        // leads to resetSearch.
        if (sxSubTypeItem != null && sxSubTypeItem.getTypeId() != 0)
            keywordView.setText(sxSubTypeItem.getTitle());
        else if (TextUtils.isEmpty(AppPreferences.getInstance().getDataSource().keyword)) {
            resetSearch();
        }
    }

    @Override
    public void onResume() {
        // The base onResume has already shown the keyword or hint; a set subtype title then
        // overwrites the bar text.
        super.onResume();
        SXSubTypeItem sxSubTypeItem = JobFilterCache.getInstance().getSubType();
        if (sxSubTypeItem != null && sxSubTypeItem.getTypeId() != 0)
            keywordView.setText(sxSubTypeItem.getTitle());
        else if (TextUtils.isEmpty(AppPreferences.getInstance().getDataSource().keyword)) {
            resetSearch();
        }
        // The cast below holds because getSearchType returns "sx", so attachResultFragment created
        // an SxPositionListFragment.
        quitSearchView.setVisibility(View.VISIBLE);
        ((SxPositionListFragment) resultFragment).syncFilterState();
    }
}
