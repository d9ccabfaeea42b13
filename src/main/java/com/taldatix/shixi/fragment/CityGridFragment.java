/*
 * Dialog that lists the cities from UniversityManager in a grid and marks the one at the stored
 * city index as selected. A tap stores the new index, dismisses the dialog, and reports the
 * position and whether it differs from the previous index. The listener is found on attach,
 * checked in order: parent fragment, target fragment, then the context.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.taldatix.shixi.Item.CityItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.UniversityManager;

import java.util.List;

/**
 * A grid dialog fragment which picks up one city.
 */
public class CityGridFragment extends DialogFragment 
implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * cityChanged is false when the tapped index equals the stored one.
	 */
	public interface CitySelectListener{
		public void onCitySelected(int index, boolean cityChanged);
	}
	
	/**
	 * An adapter fits for grid display.
	 */
	public class CityGridAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<CityItem> cities;
		
		public CityGridAdapter(Context context){
			inflater = LayoutInflater.from(context);
			// Reads the city list once, at construction; getCount reports 0 when it is null.
			cities = UniversityManager.getInstance().getCities();
		}

		@Override
		public int getCount() {
			return cities != null ? cities.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when one is given; the selected state is set every time because a
		 * recycled view keeps the state of its previous row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View useView = null;
			if(convertView == null){
				useView = inflater.inflate(R.layout.city_item_layout, null);
			} else {
				useView = convertView;
			}
			cities.get(position).bindView(useView);
			TextView cityTitleView = (TextView)useView.findViewById(R.id.city_title_view_id);
			// Compares against the index held in UniversityManager, so the highlighted cell
			// follows that shared value.
			if(position == UniversityManager.getInstance().getCityIndex()){
				cityTitleView.setSelected(true);
			} else {
				cityTitleView.setSelected(false);
			}
			return useView;
		}
	}
	
	private GridView gridView;
	private CitySelectListener listener;
	
	public CityGridFragment(){
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(getParentFragment() instanceof CitySelectListener){
			listener = (CitySelectListener)getParentFragment();
		} else if(getTargetFragment() instanceof CitySelectListener){
			listener = (CitySelectListener)getTargetFragment();
		} else if(context instanceof CitySelectListener){
			listener = (CitySelectListener)context;
		}
	}
	
	private void setupGrid(){
		gridView.setAdapter(new CityGridAdapter(getContext()));
		gridView.setOnItemClickListener(this);
	}

	public void initViews(View root) {
		gridView = (GridView)root.findViewById(R.id.city_grid_id);
		setupGrid();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.city_show_layout, null);
		initViews(rootView);
		return rootView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The old index is read before setCityIndex overwrites it; for example, with an old index
		// of 2, tapping 2 gives changed=false and tapping 5 gives changed=true.
		int index = UniversityManager.getInstance().getCityIndex();
		UniversityManager.getInstance().setCityIndex(position);
		dismiss();
		boolean changed = true;
		if(index == position){
			changed = false;
		}
		// With no listener found in onAttach, the selection is still saved but no one is notified.
		if(listener != null){
			listener.onCitySelected(position, changed);
		}
	}
}
