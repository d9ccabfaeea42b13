/*
 * Selection entry for an industry, with a name and up to three logo URLs taken from a JSON "logo"
 * array. The JSON constructor copies array slots 0 to 2 into three fields and ignores later slots.
 * getLogoUrl maps an index back to one of them and prefixes "http:" when the stored value does not
 * start with "http", for example a scheme-relative address beginning with "//".
 */
package com.taldatix.shixi.Item;

import com.taldatix.shixi.tools.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandIndustrySelectionItem extends SimpleSelectionItem {
	private String industry;
	private String name;
	private String logoUrl1;
	private String logoUrl2;
	private String logoUrl3;
	
	public BrandIndustrySelectionItem(String industry, String name) {
		this.industry = industry;
		this.name = name;
	}
	
	public BrandIndustrySelectionItem(JSONObject jsonData){
		industry = CommonUtils.optString(jsonData, "industry", "");
		name = CommonUtils.optString(jsonData, "name", "");
		
		try {
			// A missing or non-array "logo" throws here and is only logged, leaving all three logo
			// fields null while industry and name stay set.
			JSONArray jsonArray = jsonData.getJSONArray("logo");
			for(int i = 0; i < jsonArray.length(); i++){
				String currLogoUrl = jsonArray.optString(i);
				switch (i) {
				case 0:
					logoUrl1 = currLogoUrl;
					break;
				case 1:
					logoUrl2 = currLogoUrl;
					break;
				case 2:
					logoUrl3 = currLogoUrl;
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getIndustry() {
		return industry;
	}
	
	public String getLogoUrl(int index){
		String logoUrl = "";
		switch (index) {
			case 0:
				logoUrl = logoUrl1;
				break;
			case 1:
				logoUrl = logoUrl2;
				break;
			case 2:
				logoUrl = logoUrl3;
			default:
				break;
		}
		if(logoUrl != null && !logoUrl.startsWith("http")){
			logoUrl = "http:" + logoUrl;
		}
		return logoUrl;
	}
	
	public String getName() {
		return name;
	}

}
