/*
 * City entry that keeps a list of UniversityItem entries and shows its title in a single text
 * view. The title constructor seeds the list with one fixed first university entry. The JSON
 * constructor leaves the list null until addUniversity first creates it.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CityItem extends BaseItem {
	
	// 保存本市中的所有学校
	private List<UniversityItem> universities;
	private String cityName;

	public CityItem(String title){
		super(title);
		
		UniversityItem tempItem = new UniversityItem("全部");
		addUniversity(tempItem);
		
	}
	
	public CityItem(JSONObject jsonData) {
		super(jsonData);
	}

	public List<UniversityItem> getUniversities() {
		// Returns null for a JSON-built city that never had a university added.
		return universities;
	}
	
	public void addUniversity(UniversityItem university) {
		if(universities == null){
			universities = new ArrayList<UniversityItem>();
		}
		universities.add(university);
	}
	
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public String getCityName() {
		return cityName;
	}

	@Override
	public void bindView(View itemView) {
		TextView itemTitleView = (TextView)itemView.findViewById(R.id.city_title_view_id);
		itemTitleView.setText(getTitle());
	}

	@Override
	public int getLayoutId() {
		return R.layout.city_item_layout;
	}

}
