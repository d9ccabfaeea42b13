/*
 * Announcement entry parsed from JSON and shown as a title, a byline carrying the formatted
 * publish time, and HTML-rendered content. updateContentByJson reads the fields and turns
 * postTime, a count of seconds, into two display strings: one down to the minute and one as
 * yyyy-MM-dd. Both formatters are static and shared by every instance.
 */
package com.taldatix.shixi.Item;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BulletineItem extends BaseItem{
	
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private long postTime; // 该公告的发表时间
	private String heading; // 公告的标题
	private String publishTime; // 公告的发表时间(精确到分钟)
	private String publishDate; // yyyy-MM-dd
	private int id;
	private String content; // 公告的内容
	
	public BulletineItem(JSONObject jsonData) {
		super(jsonData);
	}

	public String getContent() {
		return content;
	}

	public int getId() {
		return id;
	}

	@Override
	public void bindView(View itemView) {
		TextView titleView = (TextView)itemView.findViewById(R.id.title_text_id);
		TextView userAndDateView = (TextView)itemView.findViewById(R.id.user_and_date_text_id);
		TextView contentView = (TextView)itemView.findViewById(R.id.content_text_id);
		
		titleView.setText(getTitle());
		userAndDateView.setText("公司管理员  " + publishTime);
		contentView.setText(Html.fromHtml(content));
	}
	
	@Override
	public void updateContentByJson(JSONObject jsonData) {
		super.updateContentByJson(jsonData);
		heading = getStringValueByKeyForJSON(jsonData, "title", "");
		content = getStringValueByKeyForJSON(jsonData, "content", "");
		postTime = getIntValueByKeyForJSON(jsonData, "postTime", 0);
		id = getIntValueByKeyForJSON(jsonData, "id", 0);
		// postTime is in seconds, so it is scaled to milliseconds; for example 1000 becomes
		// 1,000,000 ms. A missing postTime gives 0, which formats as the epoch in the device time
		// zone.
		Date date = new Date(postTime * 1000);
        publishTime = dateTimeFormat.format(date);
        publishDate = dateFormat.format(date);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.bulletine_item_layout;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getHeading() {
		return heading;
	}
	
	

}
