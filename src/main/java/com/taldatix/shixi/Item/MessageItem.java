/*
 * Shows one notice row: the date text, and the info text with each company name marked by s tags
 * rendered as a dark-colored span via Html.fromHtml. Fields are filled by updateContentByJson
 * after the parent's parse, and date is cut from the time text.
 */
package com.taldatix.shixi.Item;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.R;

import org.json.JSONObject;

public class MessageItem extends BaseItem
{
	public String id;			// "id"
	public String readStatus;	// "isreaded"
	public String kind;			// "kind"
	public String info;			// "info"，公司名用 <s></s> 标记
	public String url;			// "url"
	public String time;			// "time"，格式 yyyy-MM-dd HH:mm:ss
	public String date;	

	public MessageItem(JSONObject json)
	{
		super(json);
	}

	@Override
	public void bindView(View convertView)
	{
		TextView textTitle = (TextView)convertView.findViewById(R.id.text_title_id);
		TextView textDate = (TextView)convertView.findViewById(R.id.text_date_id);
		
		textDate.setText(date);
		
		// Each s pair becomes a font tag with padding spaces inside, so the name stands apart from
		// the surrounding words.
		String html = info.replace("<s>", "<font color=\"#111111\"> ");
		html = html.replace("</s>", " </font>");
		
		Spanned spannedText = Html.fromHtml(html);

		textTitle.setText(spannedText);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.message_item_layout;
	}
	
	@Override
	public void updateContentByJson(JSONObject json)
	{
		super.updateContentByJson(json);
		
		// A null json still reaches the parent's update, but leaves every field here at null.
		if (json == null)
			return;
		
		id = getStringValueByKeyForJSON(json, "id", "0");
		readStatus = getStringValueByKeyForJSON(json, "isreaded", "1");
		kind = getStringValueByKeyForJSON(json, "kind", "0");
		info = getStringValueByKeyForJSON(json, "info", "0");
		url = getStringValueByKeyForJSON(json, "url", "0");
		// Defaults to null so that date stays unset when the key is missing. Otherwise date is the
		// part before the first space, the yyyy-MM-dd part of "yyyy-MM-dd HH:mm:ss".
		time = getStringValueByKeyForJSON(json, "time", null);
		
		if (time !=null){
			date = time.split(" ")[0];
		}
	}
}
