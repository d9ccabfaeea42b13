/*
 * An InfoItem whose row shows title, summary text, view and up counts, year with company names,
 * and a logo. updateContentByJson runs the parent parse first, then reads the extra fields. It
 * joins the company names and records the starred flag when present. bindView loads the logo
 * through ImageLoader and, once it arrives, replaces it with a centered square cut. The summary,
 * detail, extra and spanned-title getters all return null, and getSource returns the fixed
 * category.
 */
package com.taldatix.shixi.Item;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MJInfoItem extends InfoItem
{
	String imageUrl;
	String year;
	String companyNames;
	String infoLite;
	int viewCount;
	int upCount;
	
	public MJInfoItem(JSONObject json)
	{
		super(json);
	}
	
	public MJInfoItem(String title)
	{
		super(title);
	}

	@Override
	public String getCategory()
	{
		return "mjfx";
	}

	@Override
	public Spanned getSummary()
	{
		return null;
	}

	@Override
	public void bindView(View convertView)
	{
		TextView textTitle = (TextView)convertView.findViewById(R.id.title_text_id);
		
		// highlighted, logoView and displayOptions are all inherited fields.
		if (highlighted)
			textTitle.setTextColor(Color.parseColor("#666666"));
		else
			textTitle.setTextColor(Color.BLACK);
		
		textTitle.setText(getTitle());
		
		TextView textInfo = (TextView)convertView.findViewById(R.id.infolite_text_id);
		
		textInfo.setText(infoLite);
		
		TextView textCount = (TextView)convertView.findViewById(R.id.view_text_id);
		// Concatenating with an empty string avoids setText(int), which would treat the count as a
		// resource id.
		textCount.setText(""+viewCount);

		textCount = (TextView)convertView.findViewById(R.id.up_text_id);
		textCount.setText(""+upCount);

		textCount = (TextView)convertView.findViewById(R.id.year_text_id);
		textCount.setText(year + " " + companyNames);

		logoView = (ImageView)convertView.findViewById(R.id.image_logo_id);
		
		// Built on first bind and reused while the field keeps it.
		if (displayOptions == null)
		{
			displayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_logo).showImageOnFail(R.drawable.default_logo) // 设置图片加载/解码过程中错误时候显示的图片
					.showImageForEmptyUri(R.drawable.default_logo)// 设置图片Uri为空或是错误的时候显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.build(); // 构建完成
		}
		
		// The listener's only work is on success: it swaps the default display for a square cut.
		// Cancel, failure and start keep whatever ImageLoader shows, such as default_logo on
		// failure.
		ImageLoader.getInstance().displayImage(imageUrl, logoView, displayOptions, new ImageLoadingListener ()
		{
			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				// Cuts a centred square with side equal to the shorter edge. Example: 200x100 gives
				// x=50 and a 100x100 square; 100x200 gives y=50.
				if (!loadedImage.isRecycled())
				{
					// 以相对中点为准裁切图片
					Bitmap croppedBitmap = Bitmap.createBitmap(loadedImage, Math.max(0, (loadedImage.getWidth() - loadedImage.getHeight()) / 2), Math.max(0, (loadedImage.getHeight() - loadedImage.getWidth()) / 2), Math.min(loadedImage.getWidth(), loadedImage.getHeight()), Math.min(loadedImage.getWidth(), loadedImage.getHeight()));
					// Sets the square bitmap on logoView, the field last assigned by bindView.
					logoView.setImageBitmap(croppedBitmap);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
			}

			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
			}});
	}

	@Override
	public Spanned getDetailText()
	{
		return null;
	}

	@Override
	public Spanned getExtraText()
	{
		return null;
	}

	@Override
	public Spanned getSpannedTitle()
	{
		return null;
	}

	@Override
	public String getSource()
	{
		return getCategory();
	}

	public String getYear()
	{
		return year;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.mj_item_layout;
	}

	public int getViewCount()
	{
		return viewCount;
	}

	public int getUpCount()
	{
		return upCount;
	}

	@Override
	public void updateContentByJson(JSONObject json)
	{
		super.updateContentByJson(json);
		
		// A missing "year" yields "2015"; the two counts default to 0.
		year = getStringValueByKeyForJSON(json, "year", "2015");
		viewCount = getIntValueByKeyForJSON(json, "count", 0);
		upCount = getIntValueByKeyForJSON(json, "up", 0);
		
		imageUrl = getStringValueByKeyForJSON(json, "image", "");
		
		// Keeps any infoLite value already set, and reads the key only while the field is empty.
		if (TextUtils.isEmpty(infoLite))
			infoLite = getStringValueByKeyForJSON(json, "infoLite", "");

		// 读取公司名称列表
		try
		{
			// Names are joined with a trailing space after each, so A and B give "A B ". If the
			// array is missing, companyNames keeps its earlier value. If an entry lacks "name",
			// the names before it are kept.
			JSONArray companyArray = json.getJSONArray("companys");
			
			companyNames = "";
			
			if ( companyArray.length() > 0 )
			{
				for (int i = 0; i < companyArray.length(); ++ i)
				{
					JSONObject company = companyArray.getJSONObject(i);
					companyNames += company.getString("name") + " ";
				}
			}
		}
		catch (JSONException e)
		{
		}
		
		// An empty or never-set list shows "无".
		if (TextUtils.isEmpty(companyNames))
			companyNames = "无";
		
		try
		{
			// setSaved is called only when "isStar" is present; otherwise the saved state is left
			// as it was.
			setSaved(json.getBoolean("isStar"));
		}
		catch (JSONException e)
		{
			
		}
	}

	public String getImageUrl2()
	{
		return imageUrl;
	}

	public String getCompanyNames()
	{
		return companyNames;
	}
}
