/*
 * Builds a collapsible section: a header row showing a title and the selected item's text, with a
 * GridView of items below it. The constructor inflates the layout, looks up the views, then
 * attaches the header click handler, which needs the container found in bindViews. Clicking the
 * header shows or hides the grid and swaps the arrow drawable; tapping a cell stores its index in
 * the adapter, copies its title into the header and notifies the listener. setItems must run
 * before the selection getters, which dereference the adapter.
 */
package com.taldatix.shixi.widget.c;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.R;

import java.util.List;

public class ExpandableGridMenu implements AdapterView.OnItemClickListener {
	private LayoutInflater inflater;
	private View rootView;
	private GridView gridView;
	private TextView titleView;
	private TextView contentView;
	private View container;
	private OnSectionItemClickListener listener;
	private List<? extends BaseItem> items;
	private GridMenuAdapter adapter;
    /**
     * When true, cells use the taller, padded style; when false they are single-line with an
     * ellipsis.
     */
    private boolean largeText=false;
    private Context context;
    
	public ExpandableGridMenu(Context context) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(getLayoutId(), null);
		bindViews(rootView);
		bindListeners();
	}
	
	public String getSelectedText(){
		if(contentView!=null)return contentView.getText().toString();
		return "";
	}
	
	public void setColumns(int columns){
		gridView.setNumColumns(columns);
	}

	public void bindViews(View view) {
		gridView = (GridView) view.findViewById(R.id.content_grid_layout_id);
		titleView = (TextView) view.findViewById(R.id.expandable_title_text_id);
		contentView = (TextView) view
				.findViewById(R.id.expandable_content_text_id);
		container = view.findViewById(R.id.expandable_container_section_layout_id);
	}
	
	public void setSectionItemListener(OnSectionItemClickListener listener){
		this.listener=listener;
	}

	public void setContentText(String text){
		contentView.setText(text);
	}

	public void setItems(List<? extends BaseItem> items) {
		// Each call builds a new adapter, so the selection goes back to index 0; the header text
		// isn't updated here.
		adapter = createAdapter(items);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		this.items=items;
	}

	public int getLayoutId() {
		return R.layout.expandable_layout;
	}

	public GridMenuAdapter createAdapter(List<? extends BaseItem> items) {
		return new GridMenuAdapter(items);
	}
	
	/**
	 * Does nothing before setItems. An out-of-range position leaves no cell highlighted and sets
	 * the header to an empty string, since getItemAt returns null past the end.
	 */
	public void setSelectedPosition(int position){
		if(adapter!=null){
			adapter.setSelectedIndex(position);
			setContentText(getSelectedTitle());
			adapter.notifyDataSetInvalidated();
		}
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void bindListeners() {
		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}

		});
	}
	
	public int getSelectedPosition(){
		return adapter.selectedIndex;
	}
	
	public List<? extends BaseItem> getItems(){
		return items;
	}
	
	public void toggle(){
        if(isCollapsed())
            expand();
        else
            collapse();
    }
	
	/**
	 * Collapsed is read straight from the grid's visibility, so what the first toggle does depends
	 * on the layout's initial state.
	 */
	public boolean isCollapsed(){
        return gridView.getVisibility()==View.GONE;
    }
	
	public View getRootView(){
		return rootView;
	}
	
	public void expand(){
		gridView.setVisibility(View.VISIBLE);
		contentView.setCompoundDrawablesWithIntrinsicBounds( null,null,context.getResources().getDrawable(R.drawable.down),null);
	}
	
	public void collapse(){
		gridView.setVisibility(View.GONE);
		contentView.setCompoundDrawablesWithIntrinsicBounds( null,null,context.getResources().getDrawable(R.drawable.up),null);
	}
	
	public String getSelectedTitle(){
		BaseItem item=adapter.getItemAt(adapter.selectedIndex);
		return item==null?"":item.getShowTitle();
	}

	public interface OnSectionItemClickListener {
		void onItemSelected(BaseItem item, int position, ExpandableGridMenu parent);
	}
	
	/**
	 * 数据适配器
	 */
	public class GridMenuAdapter extends BaseAdapter {
		
		/**
		 * Reset to 0 by setItems; compared against positions in isSelected to mark the highlighted
		 * cell.
		 */
		int selectedIndex = 0;
		List<? extends BaseItem> items;
		
		public GridMenuAdapter(List<? extends BaseItem> items) {
			setItems(items);
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		public void setItems(List<? extends BaseItem> items) {
			selectedIndex = 0;
			this.items = items;
		}

		public boolean isSelected(int position) {
			return selectedIndex == position;
		}

		public BaseItem getItemAt(int fragmentIndex) {
			return fragmentIndex < getCount() ? items.get(fragmentIndex)
					: null;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on each call and convertView isn't reused, so each
			// invalidate rebuilds every cell.
			View view = inflater.inflate(
					R.layout.right_side_grid_menu_layout, null);
			TextView txtView = (TextView) view
					.findViewById(R.id.text_title_id);
			txtView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) txtView
					.getLayoutParams();
			if(largeText){
				layoutParams.height = context.getResources().getDimensionPixelSize(
						R.dimen.right_side_layout_item_text_large_height);
				// Padding is in raw pixels, 12 on the left and right.
				txtView.setPadding(12, 0, 12, 0);
			}else{
				layoutParams.height = context.getResources().getDimensionPixelSize(
						R.dimen.right_side_layout_item_text_normal_height);
				txtView.setSingleLine(true);
				txtView.setEllipsize(TextUtils.TruncateAt.END);
			}
			// Only the matching cell gets the selected state; fresh cells start unselected, so no
			// reset is needed.
			if (isSelected(position)) {
				txtView.setSelected(true);
			}

			txtView.setText(items.get(position)
					.getShowTitle());

			return view;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast works because setItems only installs adapters from createAdapter, which returns
		// a GridMenuAdapter.
		BaseItem item = (BaseItem) parent.getAdapter().getItem(position);
		((GridMenuAdapter) parent.getAdapter()).setSelectedIndex(position);
		setContentText(getSelectedTitle());
		((GridMenuAdapter) parent.getAdapter()).notifyDataSetInvalidated();
		if(listener!=null)
			listener.onItemSelected(item, position, this);
	}

}
