package com.taldatix.shixi.fragment.search;

import com.taldatix.shixi.tools.AppPreferences;

/**
 * XJH search screen. The mode is set and the source switched before the base onViewCreated runs.
 */
public class XjhSearchFragment extends BaseSearchFragment {

    @Override
    public void onViewCreated() {
        // switch the shared data source to the XJH mode
        AppPreferences.getInstance().setMode(8);
        AppPreferences.getInstance().switchSource();
        super.onViewCreated();
    }

    @Override
    public String getSearchType() {
        return "xjh";
    }
}
