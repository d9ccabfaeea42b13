/*
 * Shows a titled list of item titles and forwards row taps to a listener supplied by the caller.
 * Items, listener and title may be given before the view exists; onViewCreated applies whatever is
 * stored by then. Later setItems calls update the list in place.
 */
package com.taldatix.shixi.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.R;

import java.util.List;

public class ZWSelectorFragment extends TopBarFragment {

    private ListView listView;

    private AdapterView.OnItemClickListener itemClickListener;

    private List<BaseItem> items;

    private String title;

    private ZWSelectorAdapter adapter;

    /**
     * Row padding in pixels, replaced from the zw_text_padding dimension in onViewCreated, so only
     * rows created afterwards use that value. Vertical padding is 1.5 times horizontal; e.g. 32
     * gives 48.
     */
    private int padding = 32;

    public class ZWSelectorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Always null, so click listeners must look items up by position in the list they
            // passed to setItems.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(getContext());
                ((TextView) convertView).setPadding(padding, padding * 3 / 2, padding, padding * 3 / 2);
            }
            ((TextView) convertView).setText(items.get(position).getTitle());
            return convertView;
        }
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        listView = (ListView) contentView.findViewById(R.id.zw_list_view_id);
    }

    public void setItems(List<BaseItem> items,
                         AdapterView.OnItemClickListener itemClickListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
        // Before initViews only the fields are stored; onViewCreated applies them later.
        if (listView != null) {
            listView.setOnItemClickListener(this.itemClickListener);
            adapter.notifyDataSetChanged();
        }
    }

    public void setItemsWithTitle(List<BaseItem> items,
                                  AdapterView.OnItemClickListener itemClickListener, String title) {
        this.title = title;
        setTitle(title);
        setItems(items, itemClickListener);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        if (adapter == null) {
            adapter = new ZWSelectorAdapter();
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // A title set earlier through setItemsWithTitle takes precedence over the default.
        setTitle(title != null ? title : "选择职位");
        padding = (int) getContext().getResources().getDimension(R.dimen.zw_text_padding);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zw_selector_layout;
    }

}
