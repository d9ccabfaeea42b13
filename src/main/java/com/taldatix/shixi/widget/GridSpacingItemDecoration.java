/*
 * Computes per-item insets for a grid RecyclerView from the item's column. The reversed flag picks
 * between two schemes: one pads the outer edges, the other keeps them flush.
 */
package com.taldatix.shixi.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private boolean isReversed;

    private int spanCount;

    private int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean isReversed) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.isReversed = isReversed;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (isReversed) {
            // Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left 30, 20, 10 and
            // right 10, 20, 30. Every cell loses 40 px and the outer edges keep full spacing.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = spacing + 10;
            } else {
                outRect.top = spacing;
            }
        } else {
            // With the same numbers unreversed, left is 0, 10, 20 and right is 20, 10, 0. Every
            // cell loses 20 px and the outer edges stay flush.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // First-row items keep top 0 here, while the reversed branch gives them spacing + 10.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
