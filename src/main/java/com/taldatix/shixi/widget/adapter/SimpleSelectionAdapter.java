package com.taldatix.shixi.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taldatix.shixi.Item.SimpleSelectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of selection items (cities, universities, tags). Each item binds its own row; the listener
 * sets the item's checked state just before it is bound.
 */
public class SimpleSelectionAdapter extends BaseAdapter {

    /**
     * Called before an item is bound. Returning true means the listener bound the row itself.
     */
    public interface SelectionListener {
        boolean onItemBound(SimpleSelectionItem item);
    }

    private final Context context;
    private List<SimpleSelectionItem> items = new ArrayList<SimpleSelectionItem>();
    private SelectionListener listener;

    public SimpleSelectionAdapter(Context context) {
        this.context = context;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setItems(List<? extends SimpleSelectionItem> newItems) {
        items = newItems != null ? (List<SimpleSelectionItem>) newItems : new ArrayList<SimpleSelectionItem>();
        notifyDataSetChanged();
    }

    public List<SimpleSelectionItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleSelectionItem item = items.get(position);
        // Item classes may use different row layouts, so a recycled row is reused only for the same one.
        View view = convertView;
        if (view == null || !Integer.valueOf(item.getLayoutId()).equals(view.getTag())) {
            view = LayoutInflater.from(context).inflate(item.getLayoutId(), parent, false);
            view.setTag(item.getLayoutId());
        }
        if (listener == null || !listener.onItemBound(item)) {
            item.bindView(view);
        }
        return view;
    }
}
