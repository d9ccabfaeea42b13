/*
 * Abstract base for list entries: each holds a title, fills itself from JSON, and exposes a layout
 * id and a bind method. The JSON constructor calls the overridable updateContentByJson, so a
 * subclass override runs before the subclass's own field initializers and constructor body. The
 * static helpers read typed JSON values and return the caller's default when the key is absent or
 * the read fails. Logo binding shares one lazily built DisplayImageOptions across all instances.
 */
package com.taldatix.shixi.Item;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.taldatix.shixi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseItem{
	
	/**
	 * Milliseconds in one day: 24 × 60 × 60 × 1000.
	 */
	static final long ONEDAY = 86400000L;
	
	public static DisplayImageOptions displayImageOptions;
	
	/**
	 * Row kinds reported by getType; the base class reports ITEM.
	 */
	public static final int SECTION = 0;
	public static final int ITEM = 1;
	
	private String title;
	
	public BaseItem(){
		
	}
	
	public boolean beAbleClick(){
		return false;
	}
	
	public int getType(){
		return ITEM;
	}
	
	public BaseItem(String title){
		if(title != null){
			this.title = title;
		}else{
			this.title = "";
		}
	}
	
	public BaseItem(JSONObject jsonData){
		updateContentByJson(jsonData);
	}
	
	public static String getStringValueByKeyForJSON(final JSONObject jsonData, 
			final String key, final String defaultKey){
		String result = defaultKey;
		if(jsonData != null && jsonData.has(key)){
			try{
				String value = jsonData.getString(key);
				// An empty string, or the text "null" that getString yields for a JSON null, keeps
				// the default.
				if(!TextUtils.isEmpty(value) && !"null".equals(value)){
					result = value;
				}
			}catch(Exception e){
				
			}
		}
		return result;
	}
	
	public static int getIntValueByKeyForJSON(final JSONObject jsonData, 
			final String key, final int defaultKey){
		int result = defaultKey;
		if(jsonData != null && jsonData.has(key)){
			try{
				// org.json's getInt also converts numeric strings and truncates doubles; any other
				// value throws and keeps the default.
				result = jsonData.getInt(key);
			}catch(Exception e){
				
			}
		}
		return result;
	}
	
	public static Boolean getBooleanValueByKeyForJSON(final JSONObject jsonData, 
			final String key, final Boolean defaultKey){
		if(jsonData != null && jsonData.has(key)){
			try{
				return jsonData.getBoolean(key);
			}catch(Exception e){
				return defaultKey;
			}
		}
		return defaultKey;
	}
	
	public void updateContentByJson(JSONObject jsonData) {
		try {
			// Only an empty title is filled, so a title already present before this call is not
			// overwritten.
			if(jsonData != null && TextUtils.isEmpty(title) && jsonData.has("title")){
				title = jsonData.getString("title");
			}
		} catch (JSONException e) {
		}
	}
	
	public abstract void bindView(final View itemView);
	
	public abstract int getLayoutId();
	
	public void bindLogoImage(ImageView iconImageView, final String url){
		
		if(displayImageOptions == null){
			displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_logo)
			.showImageOnFail(R.drawable.default_logo)
			.showImageForEmptyUri(R.drawable.default_logo)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.build();
		}
		ImageLoader.getInstance().displayImage(url, iconImageView, displayImageOptions);
	}
	
	public String getShowTitle(){
		return getTitle();
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
