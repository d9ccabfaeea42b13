package com.taldatix.shixi.fragment.detail;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;

import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.fragment.ListSelectFragment;

import java.util.List;

interface XyzpDetailListener extends ListSelectFragment.OnSelectCallback {
    AppBarLayout getAppBarLayout();

    TabLayout getTabLayout();

    boolean isLoaded();

    boolean isPreviewMode();

    List getItems();

    boolean hasPositions();

    String getTitleText();

    List<InfoItem> getInfoItems();
}
