/*
 * Adds one header or one footer view to a RecyclerView whose adapter is a HeaderAdapterWrapper.
 * With no adapter, or any other adapter type, nothing happens.
 */
package com.taldatix.shixi.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListHeaderFooterHelper
{
    public static void addHeader(RecyclerView recyclerView, View headerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter instanceof HeaderAdapterWrapper) {
            HeaderAdapterWrapper realAdapter = (HeaderAdapterWrapper)adapter;
            // Adding only when the count is zero means a repeated call does not stack a second
            // header; addFooter uses the same rule for footers.
            if (realAdapter.getHeaderViewsCount() == 0) {
                realAdapter.addHeaderView(headerView);
            }
        }
    }

    public static void addFooter(RecyclerView recyclerView, View footerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter instanceof HeaderAdapterWrapper) {
            HeaderAdapterWrapper realAdapter = (HeaderAdapterWrapper)adapter;
            if (realAdapter.getFooterViewsCount() == 0) {
                realAdapter.addFooterView(footerView);
            }
        }
    }
}
