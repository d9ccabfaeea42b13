/*
 * Shows a dialog with a title and a list of string options and reports which index the user taps.
 * Callers configure it with the chainable setTitle and setOptions before its view is created,
 * because onCreateView reads the title, items and preselected index once through initViews.
 * SelectionAdapter draws each option, gives the last row its own background and marks the
 * preselected row as selected. A tap dismisses the dialog and passes the position and the dialog
 * to the listener.
 */
package com.taldatix.shixi.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatix.shixi.R;

/**
 * 选择对话框的Fragment
 * 
 */
public class SelectionDialogFragment extends DialogFragment implements  
			AdapterView.OnItemClickListener{

	
	private TextView titleView;
	private ListView listView;
	
	public static interface SelectionListener {
		void onOptionSelected(int index, DialogInterface dialog);
	}
	
	
	private int selectedIndex;
	private String[] items;
	private String title;
	private SelectionListener listener;
	
	
	public SelectionDialogFragment() {
		// Uses the app's normal_dialog theme with no system title bar, since the layout has its
		// own title view.
		setStyle(STYLE_NO_TITLE, R.style.normal_dialog);
	}
	
	/**
	 * 初始化View
	 * @param rootView
	 */
	private void initViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.menu_list_id);
		listView.setAdapter(new SelectionAdapter());
		listView.setOnItemClickListener(this);
		titleView = (TextView) rootView.findViewById(R.id.title_view_id);
		// Scrolls the list so the preselected row is in view when the dialog opens.
		listView.setSelection(selectedIndex);
		titleView.setText(title);
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	public SelectionDialogFragment setTitle(String title) {
		this.title = title;
		return this;
	}
	
	/**
	 * 设置列表展示的内容
	 * @param items
	 * @param selectedIndex
	 * @param listener
	 */
	public SelectionDialogFragment setOptions(final String[] items, 
			final int selectedIndex,
			final SelectionListener listener) {
		// Stored only in fields and read when the view is created, so later calls do not update a
		// dialog that is already showing.
		this.items = items;
		this.selectedIndex = selectedIndex;
		this.listener = listener;
		return this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_selection_dialog_layout,
				null);
		initViews(rootView);
		return rootView;
	}
	
	public class SelectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null items array shows an empty list instead of failing.
			return items == null 
					? 0 : items.length;
		}

		@Override
		public Object getItem(int arg0) {
			return items[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int index, View rootView, ViewGroup parent) {
			if(rootView == null) {
				rootView = LayoutInflater.from(getActivity())
						.inflate(R.layout.selection_item_layout, null);
			}
			TextView titleView = (TextView) rootView.findViewById(
					R.id.title_text_id);
			titleView.setText(getItem(index).toString());
			// The last row gets the end background, e.g. with 3 options rows 0 and 1 use
			// selection_item_bg and row 2 uses selection_end_item_bg.
			if(index != getCount() - 1) {
				rootView.setBackgroundResource(R.drawable.selection_item_bg);
			} else {
				rootView.setBackgroundResource(R.drawable.selection_end_item_bg);
			}
			// Selected state is set both ways because a recycled row may carry the state from
			// another position.
			if(index == selectedIndex) {
				rootView.setSelected(true);
			} else {
				rootView.setSelected(false);
			}
			return rootView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		listView.setSelection(selectedIndex);
		if(listener != null) {
			// The listener gets the tapped position, not selectedIndex, along with the dialog that
			// dismiss() has just closed.
			listener.onOptionSelected(position, getDialog());
		}
	}

}
