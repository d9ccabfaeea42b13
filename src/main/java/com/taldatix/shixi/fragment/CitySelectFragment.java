/*
 * Lets the user pick the city for the job filter. The header shows the city from JobFilterCache,
 * or the nationwide label when none is set, and a grid lists that label followed by the hot cities
 * returned by SchoolDataManager. The data callback can arrive as onLoaded or onUpdated, and each
 * one reparses the data and replaces the grid's names. A tap on a different city writes it to
 * JobFilterCache, and the activity then finishes as described at onItemClick.
 */
package com.taldatix.shixi.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.CityItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.cache.JobFilterCache;
import com.taldatix.shixi.tools.SchoolDataManager;
import com.taldatix.shixi.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySelectFragment extends TitleBarFragment implements AdapterView.OnItemClickListener{
	
	@Override
	public String getTitle() {
		return "当前城市";
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		currentCityText = (TextView)rootView.findViewById(R.id.text_current_city);
		hotCityGrid = (NoScrollGridView)rootView.findViewById(R.id.grid_hot_city);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_city_select;
	}
	
	private TextView currentCityText;
	private NoScrollGridView hotCityGrid;
	CityNameAdapter adapter;
	 
	private String currentCity;
	
	/**
	 * Builds a fresh list on each call, always with the nationwide entry at index 0, followed by
	 * each hotCity entry in array order.
	 */
	private void parseHotCities(JSONObject data){
		List<CityItem> city = new ArrayList<CityItem>();
		List<String> cityNameList = new ArrayList<String>();
		try {
			if(data != null) {
				cityNameList.clear();
				city.clear();
				cityNameList.add("全国");
				// A missing city or hotCity key throws before setCityNames runs, so the grid keeps
				// whatever it showed before.
				JSONArray hotCityArray = data.getJSONObject("city").getJSONArray("hotCity");
				for(int i = 0 ; i<hotCityArray.length() ; i++){
					
					cityNameList.add(hotCityArray.optString(i));
				}
				adapter.setCityNames(cityNameList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		
		hotCityGrid.setOnItemClickListener(this);
		adapter = new CityNameAdapter(getContext());
		hotCityGrid.setAdapter(adapter);
		
		currentCity = JobFilterCache.getInstance().getCity();
		// A null or empty cached city falls back to the nationwide label, so currentCity is never
		// empty when onItemClick runs.
		if(TextUtils.isEmpty(currentCity)){
			currentCity = "全国";
		}
		currentCityText.setText(currentCity);
		
		SchoolDataManager.getInstance().loadSxData(new SchoolDataManager.JsonCallback() {
			
			@Override
			public void onUpdated(JSONObject json) {
				try {
					parseHotCities(json.getJSONObject("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoaded(JSONObject json) {
				try {
					parseHotCities(json.getJSONObject("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public class CityNameAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List<String> cityNames;
		
		public CityNameAdapter(Context context){
			if(inflater == null){
				inflater = LayoutInflater.from(context);
			}
		}
		
		public String getCityName(int index){
			return cityNames.get(index);
		}
		
		/**
		 * Keeps the caller's list reference rather than a copy, then redraws the grid.
		 */
		public void setCityNames(List<String> cityNames){
			this.cityNames = cityNames;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return cityNames != null ? cityNames.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getCityName(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The highlight comes from comparing with the city stored in JobFilterCache, not with
		 * currentCity; when nothing is stored, no cell is highlighted, the nationwide one
		 * included.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String cityName = cityNames.get(position);
			View root = convertView;
			if(root == null){
				root = inflater.inflate(R.layout.item_selection_city, null);
			}
			
			TextView itemTextView = (TextView)root.findViewById(R.id.item_text_id);
			LinearLayout outerLayout = (LinearLayout)root.findViewById(R.id.outer_layout);
			String current = JobFilterCache.getInstance().getCity();
			if(TextUtils.isEmpty(current) || !cityName.equals(current)){
				outerLayout.setBackgroundResource(R.drawable.bg_selection_city);
				itemTextView.setTextColor(Color.parseColor("#6C7582"));
			} else {
				outerLayout.setBackgroundResource(R.drawable.bg_selection_city_choose);
				itemTextView.setTextColor(Color.parseColor("#31C27C"));
			}
			itemTextView.setText(cityName);
			return root;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String cityName = ((CityNameAdapter)parent.getAdapter()).getCityName(position);
		// Saves only when a different city is tapped; tapping the current one just closes. The
		// activity always finishes, and RESULT_OK is set only after a change.
		if(!TextUtils.isEmpty(currentCity) && !cityName.equals(currentCity)){
			JobFilterCache.getInstance().setCity(cityName);
			getActivity().setResult(Activity.RESULT_OK);
		}
		getActivity().finish();
	}
}
