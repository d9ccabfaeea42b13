/*
 * Brand row built on XYZPItem: the superclass constructor parses the shared fields from the JSON,
 * and only after it returns does this constructor read brandName. bindView fills the logo image,
 * the brand name, a date text and a company text, taking all but the brand name from helpers
 * inherited from XYZPItem. The source tag it reports is a fixed string, and the row uses its own
 * layout.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;

import org.json.JSONObject;

public class BrandListItem extends XYZPItem {
	
	private String brandName;

	public BrandListItem(JSONObject jsonData) {
		super(jsonData);
		brandName = CommonUtils.optString(jsonData, "brandName", "");
	}

	@Override
	public void bindView(View itemView) {
		ImageView logoImage = (ImageView)itemView.findViewById(R.id.item_icon_image_id);
		loadLogo(logoImage);
		
		TextView brandNameText = (TextView)itemView.findViewById(R.id.text_brand_name);
		brandNameText.setText(brandName);
		TextView dateText = (TextView)itemView.findViewById(R.id.text_counts);
		dateText.setText(getDateText());
		TextView companyText = (TextView)itemView.findViewById(R.id.text_company_name);
		companyText.setText(getDisplayCompany());
		
	}
	
	@Override
	public String getSource() {
		return "brand";
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.item_brand_list;
	}

}
