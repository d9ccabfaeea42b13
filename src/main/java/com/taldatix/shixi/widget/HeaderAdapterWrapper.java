/*
 * Wraps a RecyclerView adapter so that header views come first, then the wrapped rows, then footer
 * views; each outer position is mapped to one of these three ranges by subtraction. Each header
 * and footer gets its own negative view type taken from its index, and onCreateViewHolder turns
 * that type back into the view. Wrapped rows keep the wrapped adapter's view types, ids and
 * binding, with the position shifted down by the header count. An observer forwards the wrapped
 * adapter's change notices shifted up by the header count. Adding or removing a header or footer
 * refreshes everything.
 */
package com.taldatix.shixi.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that shows header views before and footer views after the rows of the
 * adapter it wraps. Changes of the wrapped adapter are passed on, shifted by the header count.
 */
public class HeaderAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types of headers and footers: negative, so they never meet an item adapter's types
    // (BaseListFragment uses layout ids, 0x7f......, as view types).
    private static final int TYPE_HEADER_BASE = -400000;
    /**
     * Header index i gets type -400000+i and footer index j gets -200000+j, so up to 200000
     * headers stay below the footer range.
     */
    private static final int TYPE_FOOTER_BASE = -200000;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<View>();
    private final List<View> footerViews = new ArrayList<View>();

    public HeaderAdapterWrapper(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
        // Registered once for the wrapper's whole life. Range notices move up by the current
        // header count so they land on outer positions.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is not shifted but sent as a full refresh.
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return innerAdapter;
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    public void addHeaderView(View view) {
        // Null and duplicate views are ignored; a view listed twice would be needed in two places
        // at once.
        if (view != null && !headerViews.contains(view)) {
            headerViews.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeHeader(View view) {
        if (headerViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        if (view != null && !footerViews.contains(view)) {
            footerViews.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeFooter(View view) {
        if (footerViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // For example, 2 headers, 10 rows and 1 footer give 13 positions.
        return headerViews.size() + innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = headerViews.size();
        // With 2 headers and 10 rows, position 1 gets header type -399999, position 5 is wrapped
        // row 3, and position 12 is footer 0 with type -200000.
        if (position < headers) {
            return TYPE_HEADER_BASE + position;
        }
        int inner = innerAdapter.getItemCount();
        if (position < headers + inner) {
            return innerAdapter.getItemViewType(position - headers);
        }
        return TYPE_FOOTER_BASE + position - headers - inner;
    }

    @Override
    public long getItemId(int position) {
        int headers = headerViews.size();
        // Headers and footers have no stable id.
        if (position >= headers && position < headers + innerAdapter.getItemCount()) {
            return innerAdapter.getItemId(position - headers);
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer types also lie above the header base, so the footer test must come first;
        // otherwise a footer's type would be read as a header's.
        if (viewType >= TYPE_FOOTER_BASE && viewType < 0) {
            // Subtracting the base recovers the index: type -199999 gives footer 1.
            return new FixedViewHolder(detach(footerViews.get(viewType - TYPE_FOOTER_BASE)));
        }
        if (viewType >= TYPE_HEADER_BASE && viewType < 0) {
            return new FixedViewHolder(detach(headerViews.get(viewType - TYPE_HEADER_BASE)));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headers = headerViews.size();
        // Header and footer holders show their fixed view as it is, so only wrapped rows are
        // bound.
        if (position >= headers && position < headers + innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, position - headers);
        }
    }

    /** A header or footer view may still sit in an old parent (a previous holder's list). */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A view without layout params gets full width and wrapped height when it is added to the
        // list.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
