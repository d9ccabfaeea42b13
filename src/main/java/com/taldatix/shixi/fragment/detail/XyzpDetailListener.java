/*
 * Declares what a detail pager's children ask their host: app bar and tabs, favorite and preview
 * state, album thumbnails, positions, apply URL, content and related items. It also inherits the
 * list-select callback.
 */
package com.taldatix.shixi.fragment.detail;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;

import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.fragment.ListSelectFragment;

import java.util.List;

interface XyzpDetailListener extends ListSelectFragment.OnSelectCallback {
    AppBarLayout getAppBarLayout();

    TabLayout getTabLayout();

    boolean isFavorite();

    boolean isPreviewMode();

    List<String> getAlbumThumbs();

    boolean hasPositions();

    boolean hasApplyUrl();

    String getContent();

    List<InfoItem> getOtherItems();
}
