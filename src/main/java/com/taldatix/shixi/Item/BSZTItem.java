/*
 * An InfoItem shown as a row with company name, work name and logo, parsed from JSON. JSON flows
 * through the superclass constructor into this updateContentByJson, which first passes the object
 * up to InfoItem and then reads year, count, logo, company and work name with defaults. bindView
 * finds three views by id, and loadLogo shows the logo URL through the shared ImageLoader with one
 * default drawable for loading, failure and an empty URL. The fixed category string also serves as
 * the source.
 */
package com.taldatix.shixi.Item;

import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class BSZTItem extends InfoItem {
	
	int count;
	String year;
	String workName;
	String logo;
	String companyName;

	public BSZTItem(String title) {
		super(title);
	}

	public BSZTItem(JSONObject jsonData) {
		super(jsonData);
	}

	@Override
	public int getLayoutId() {
		return R.layout.bszt_item_layout;
	}

	@Override
	public void loadLogo(ImageView logoImage) {
		// The options are built on the first call while still null and kept for later calls, with
		// memory and disk caching turned on.
		if(displayOptions == null){
			displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_logo)
			.showImageOnFail(R.drawable.default_logo)
			.showImageForEmptyUri(R.drawable.default_logo)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.build();
		}
		ImageLoader.getInstance().displayImage(logo, logoImage, displayOptions);
	}

	@Override
	public void bindView(View itemView) {
		TextView titleText = (TextView)itemView.findViewById(R.id.title_text_id);
		TextView descText = (TextView)itemView.findViewById(R.id.sub_title_text_id);
		
		titleText.setText(companyName);
		descText.setText(workName);
		ImageView logoImage = (ImageView)itemView.findViewById(R.id.image_logo_id);
		
		loadLogo(logoImage);
	}
	
	@Override
	public String getSource() {
		return getCategory();
	}
	
	@Override
	public void updateContentByJson(JSONObject jsonData) {
		super.updateContentByJson(jsonData);
		// A missing or empty year falls back to a fixed year string, and a missing count falls
		// back to 0.
		year = getStringValueByKeyForJSON(jsonData, "year", "2015");
		count = getIntValueByKeyForJSON(jsonData, "count", 0);
		logo = getStringValueByKeyForJSON(jsonData, "logo", "");
		companyName = getStringValueByKeyForJSON(jsonData, "company_name", "");
		workName = getStringValueByKeyForJSON(jsonData, "work_name", "");
	}

	@Override
	public Spanned getSpannedTitle() {
		return null;
	}

	@Override
	public Spanned getSummary() {
		return null;
	}

	@Override
	public Spanned getDetailText() {
		return null;
	}

	@Override
	public Spanned getExtraText() {
		return null;
	}

	@Override
	public String getCategory() {
		return "bszt";
	}
}
