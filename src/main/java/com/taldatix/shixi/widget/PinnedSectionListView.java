/*
 * After the normal rows, draws a copy of the nearest section row at or above the first visible row
 * along the top padding edge, so the section header stays in view while its rows scroll. A row
 * counts as a section when the adapter, unwrapped from any HeaderViewListAdapter, says its view
 * type is pinned. The header view is built from the adapter once per section and cached with its
 * position; setAdapter and a data set observer clear that cache so a changed list rebuilds it.
 * When the next section row reaches the header, the header is shifted up by the overlap.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section rows stay pinned at the top while the rows of their section scroll
 * under them; the next section pushes the pinned one up. The adapter tells which view types are
 * sections.
 */
public class PinnedSectionListView extends ListView {

    /** An adapter whose rows of some view types are section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /** The same as PinnedSectionListAdapter, under the name some adapters implement. */
    public interface PinnedItemChecker extends PinnedSectionListAdapter {
    }

    private boolean showPinned = true;
    private View pinnedView;
    private int pinnedPosition = -1;

    /**
     * The cached header must go when the data changes, because its position may now hold another
     * row or none.
     */
    private final DataSetObserver pinnedObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedView = null;
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedView = null;
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowPinned(boolean show) {
        showPinned = show;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so changes in a dropped adapter
        // no longer clear this list's cache.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(pinnedObserver);
        }
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(pinnedObserver);
        }
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        // With header or footer views the list wraps the adapter in a HeaderViewListAdapter; the
        // section rule is in the wrapped one.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isSection(int position) {
        PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
        ListAdapter adapter = getAdapter();
        // Positions are those of the list's own adapter, header rows included; positions outside
        // it are never sections.
        if (pinnedAdapter == null || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        int viewType = adapter.getItemViewType(position);
        // Header and footer rows of a HeaderViewListAdapter report a negative view type, so the
        // pinned check is never asked about them.
        return viewType >= 0 && pinnedAdapter.isItemViewTypePinned(viewType);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showPinned || getChildCount() == 0 || getPinnedAdapter() == null) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = first;
        // Walks up from the first visible row to the section it belongs to; with first row 7 and a
        // section at 4 it stops at 4.
        while (section >= 0 && !isSection(section)) {
            section--;
        }
        // No section above the first row, or the section row itself is still fully in place.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        // The header comes from a fresh getView call with no recycled view and is reused only
        // while the section stays the same.
        if (pinnedView == null || pinnedPosition != section) {
            pinnedView = getAdapter().getView(section, null, this);
            pinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Exactly the list's content width, and whatever height the header row asks for.
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = pinnedView.getMeasuredHeight();
        pinnedView.layout(0, 0, width, height);
        int offset = 0;
        // Looks for the first section row below the top visible one; if its top is closer than the
        // header height, the header moves up by the difference. Header 40 px, next section 25 px
        // below the padding: offset -15, so the header's bottom meets that row.
        for (int i = 1; i < getChildCount(); i++) {
            if (isSection(first + i)) {
                int nextTop = getChildAt(i).getTop() - getPaddingTop();
                if (nextTop < height) {
                    offset = nextTop - height;
                }
                break;
            }
        }
        // The clip keeps a shifted header from drawing above the top padding; restoring the saved
        // count drops both clip and translation for any later drawing.
        int saveCount = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
