/*
 * Turns one live-broadcast JSON entry into fields, then fills a list row from them. The
 * constructor reads the fields and sets the status text. bindView first sizes the cover and its
 * frame to a 16:9 box based on screen width. It then fills the logo, date and time, company name,
 * countdown and pass icon, and finally loads the cover. Every date and time text comes from
 * holdTime, parsed with shared static formats. The cover goes through ImageLoader with one static
 * options object, built once. Its displayer resizes each bitmap to 16:9 and rounds the corners.
 */
package com.taldatix.shixi.Item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.widget.LiveCoverImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveItem extends BaseItem
{
	/**
	 * Null until the first loadCover call builds it; every LiveItem after that reuses the same
	 * options and the same AspectRatioDisplayer.
	 */
	public static DisplayImageOptions coverOptions;
	
	protected int liveId;
	protected String title;
	protected int state;
	protected String coverImageUrl;
	protected String logoUrl;
	protected int totalClicks;
	protected boolean hasPasscard;

	private String shortName;
	private String fullName;

    private String statusText;
    private String holdTime;
	
	/**
	 * holdTime is expected as "yyyy-MM-dd HH:mm:ss". Any text that fails to parse leaves the date,
	 * time and countdown texts at their fallbacks.
	 */
	private static final SimpleDateFormat 
			dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), 
			monthDayFormat = new SimpleDateFormat("MM-dd"),
			hourMinuteFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Forces each loaded bitmap to a 16:9 shape before rounding. createScaledBitmap stretches the
	 * whole image rather than cutting part of it away. For example, 1920x1000 (ratio 1.92) becomes
	 * 1777x1000, and 1000x1000 becomes 1000x562.
	 */
	public static class AspectRatioDisplayer extends RoundedBitmapDisplayer
	{
		private final float aspectRatio = 16.0f / 9.0f;
		
		public AspectRatioDisplayer(int roundPixels)
		{
			super(roundPixels);
		}
	
	    /**
	     * Only ImageView targets are accepted. The wrapper drawable reports the bitmap's own pixel
	     * size as its intrinsic size.
	     */
	    public void setRoundedDrawable(Bitmap bitmap, ImageAware imageAware) 
	    {
	        if (!(imageAware instanceof ImageViewAware)) 
	        {
	            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
	        }
	        imageAware.setImageDrawable(new SizedRoundedDrawable(bitmap, cornerRadius, margin));
	    }
		
	    @Override
	    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) 
	    {
	    	int originHeight = bitmap.getHeight();
	    	int originWidth = bitmap.getWidth();
	    	
	    	// The division is done in double, so a tall image keeps its fractional ratio instead
	    	// of truncating to 0.
	    	float originRatio = (float) (originWidth * 1.0 / originHeight);	// 原图片比例
	    	
	    	int newWidth = originWidth, newHeight = originHeight;
	    	
	    	boolean needCropping = false;
	    	
	    	if (originRatio > aspectRatio)	// 图片比较宽时，按比例缩小宽度
	    	{
	    		needCropping = true;
	    		newWidth = (int)(newHeight * aspectRatio);
	    	}
	    	else if (originRatio < aspectRatio) // 图片比较高时，按比例缩小高度
	    	{
	    		needCropping = true;
	    		newHeight = (int)(newWidth / aspectRatio);
	    	}
	    	
	    	if (needCropping)
	    	{
	    		// If the bitmap is already recycled, nothing is set and the view keeps whatever it
	    		// showed before.
	    		if (!bitmap.isRecycled())
	    			setRoundedDrawable(Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false), imageAware);
	    	}
	    	else
	    	{
	    		setRoundedDrawable(bitmap, imageAware);
	    	}
	    }	    
	}
	
	/**
	 * Takes its width and height from the bitmap at construction and reports them as its intrinsic
	 * size, overriding the parent's.
	 */
	public static class SizedRoundedDrawable extends RoundedBitmapDisplayer.RoundedDrawable
	{
		private int width, height;
		
		public SizedRoundedDrawable(Bitmap bitmap, int cornerRadius, int margin)
		{
			super(bitmap, cornerRadius, margin);
			
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}

		@Override
		public void draw(Canvas canvas)
		{
			super.draw(canvas);
		}

		@Override
		public int getIntrinsicHeight()
		{
			return height;
		}

		@Override
		public int getIntrinsicWidth()
		{
			return width;
		}
	}

	/**
	 * Each cover gets half the screen width minus 40dp, and 9/16 of that as height. Example: a
	 * 1080px screen at density 3 gives (1080 − 120) / 2 = 480 by 270.
	 */
	private void adjustLayoutSize(View convertView, ImageView imageLive, FrameLayout imageLayout)
	{
		ViewGroup.LayoutParams baseLayoutParams;
		Context context = convertView.getContext();

		int width = (CommonUtils.getScreenWidth((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)) 
				- CommonUtils.dpToPx(context, 20 * 2.0F)) / 2;
		int height = width * 9 / 16;
		
		// 调整图片显示大小
		baseLayoutParams = imageLive.getLayoutParams();
		// When a view has no layout params yet, new ones are created with the target size;
		// otherwise the existing ones are changed in place.
		if (baseLayoutParams == null)
			baseLayoutParams = new ViewGroup.LayoutParams(width, height);
		else
		{
			baseLayoutParams.width = width;
			baseLayoutParams.height = height;
		}
		imageLive.setLayoutParams(baseLayoutParams);

		// 调整布局的大小，让图片不会把边框撑大
		baseLayoutParams = imageLayout.getLayoutParams();
		// The frame is given exactly the same size as the image.
		if (baseLayoutParams == null)
			baseLayoutParams = new ViewGroup.LayoutParams(width, height);
		else
		{
			baseLayoutParams.width = width;
			baseLayoutParams.height = height;
		}
		
		imageLayout.setLayoutParams(baseLayoutParams);
	}

	/**
	 * Plain fields fall back to defaults when a key is missing. holdTime and both company names
	 * are read inside one try block. So a missing "xjh" object also leaves shortName and fullName
	 * null, and a missing "company" leaves both names null.
	 */
	public LiveItem(JSONObject json)
	{
		liveId = getIntValueByKeyForJSON(json, "id", 0);
		title = getStringValueByKeyForJSON(json, "name", "");
		hasPasscard = getBooleanValueByKeyForJSON(json, "hasPasscard", false);
		totalClicks = getIntValueByKeyForJSON(json, "totalClicks", 0);
		state = getIntValueByKeyForJSON(json, "state", 0);
		coverImageUrl = getStringValueByKeyForJSON(json, "coverImageUrl", "");
		logoUrl = getStringValueByKeyForJSON(json, "logoUrl", "");

		try
		{
			holdTime = json.getJSONObject("xjh").getString("holdtime");
			
			shortName = json.getJSONObject("company").getString("shortname");
			fullName = json.getJSONObject("company").getString("fullname");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Must run after state is set, since the status text depends only on state.
		updateStatus();
	}

    /**
     * Counts whole minutes from now until holdTime, rounding up. It shows "正在直播" once that count
     * goes negative, and otherwise styled "DD天HH时MM分" text. Example: 90061 seconds gives 1501
     * minutes plus 1 for the remainder, so 1502, which is 1 day, 1 hour and 2 minutes:
     * "01天01时02分".
     */
    public SpannableString buildCountdownText(Context context)
	{
		long totalMinutes = 0;
		
		if (holdTime != null)
		{
			try
			{
				Date endDate = dateTimeFormat.parse(holdTime);			
				// Both times are cut to whole seconds before subtracting.
				long diffSeconds = endDate.getTime() / 1000 - Calendar.getInstance().getTimeInMillis() / 1000;
	
				totalMinutes = diffSeconds  / 60;
				
				// Only a positive remainder rounds up. With a diff of −30 s, Java's remainder is
				// −30 and 30/60 is 0, so the result is 0 and a zero countdown shows. "正在直播"
				// appears only from 60 s past the start. A parse failure or a null holdTime also
				// leaves 0.
				if (diffSeconds % 60 > 0)
					totalMinutes ++;
			}
			catch (Exception e)
			{
				
			}
		}

		SpannableString spanableInfo = null;
		
		// 开播时间已过
		if (totalMinutes < 0)
		{
			spanableInfo = new SpannableString("正在直播");
			// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; the span covers all four characters.
			spanableInfo.setSpan(new TextAppearanceSpan(context, R.style.CountDownEnd), 0, 4, 33);
		}
		else
		{
			int days = (int) (totalMinutes / (24 * 60));
			int hours = (int) (totalMinutes / 60 % 24);
			long minutes = totalMinutes % 60;

			String timeLeftText = String.format("%02d天%02d时%02d分", days, hours, minutes);
			spanableInfo = new SpannableString(timeLeftText);
			// Offsets assume each field is two digits followed by one unit character: digits at
			// 0–2, 3–5 and 6–8, and units at 2, 5 and 8.
			spanableInfo.setSpan(new TextAppearanceSpan(context, R.style.CountDownNumber), 0, 2, 33);
			spanableInfo.setSpan(new TextAppearanceSpan(context, R.style.CountDownText), 2, 3, 33);
			spanableInfo.setSpan(new TextAppearanceSpan(context, R.style.CountDownNumber), 3, 5, 33);
			spanableInfo.setSpan(new TextAppearanceSpan(context, R.style.CountDownText), 5, 6, 33);
			spanableInfo.setSpan(new TextAppearanceSpan(context, R.style.CountDownNumber), 6, 8, 33);
			spanableInfo.setSpan(new TextAppearanceSpan(context, R.style.CountDownText), 8, 9, 33);
		}

		return spanableInfo;
	}
	/**
	 * State 3 or 6 means live, 2 means upcoming, and any other value, 0 included, falls to replay.
	 */
	public void updateStatus()
	{
		if (state == 3 || state == 6)
			statusText = "正在直播";
		else if (state == 2)
			statusText = "即将直播";
		else
			statusText = "精彩回看";
	}

	/**
	 * Uses getLogoUrl, so a protocol-relative logo URL is completed before binding.
	 */
	public void bindTimeAndLogo(View convertView)
	{
		ImageView logo = (ImageView)convertView.findViewById(R.id.image_logo);
		TextView liveTimeText = (TextView)convertView.findViewById(R.id.text_live_time);
		
		bindLogoImage(logo, getLogoUrl());
		
		liveTimeText.setText(getDateTimeText());
	}

	/**
	 * 显示封面
	 * 
	 * @param imageCover
	 * @param coverUrl
	 */
	public void loadCover(ImageView imageCover, String coverUrl)
	{
		if (coverOptions == null)
		{
			coverOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_default_cover) // 设置图片在下载期间显示的图片
					.showImageOnFail(R.drawable.icon_default_cover) // 设置图片加载/解码过程中错误时候显示的图片
					.showImageForEmptyUri(R.drawable.icon_default_cover)// 设置图片Uri为空或是错误的时候显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new AspectRatioDisplayer(8)).build(); // 设置显示圆角图片
		}

		ImageLoader.getInstance().displayImage(coverUrl, imageCover, coverOptions);
	}

	public String getCompanyName()
	{
		// Falls back to fullName whenever CommonUtils rejects shortName. fullName can itself be
		// null if the JSON lacked the company object.
		return CommonUtils.isNotNullString(shortName)?shortName:fullName;
	}
	
	/**
	 * Sizes are set before the cover is loaded. The image_live view in item_live must be a
	 * LiveCoverImageView, or the cast below throws ClassCastException.
	 */
	@Override
	public void bindView(View convertView)
	{
		ImageView imageCover = (ImageView) convertView.findViewById(R.id.image_live);
		imageCover.setScaleType(ImageView.ScaleType.CENTER);

		FrameLayout imageLayout = (FrameLayout) convertView.findViewById(R.id.layout_image);
		
		TextView companyShortName = (TextView) convertView.findViewById(R.id.text_company_short_name);
		TextView textCountdown = (TextView) convertView.findViewById(R.id.text_countdown);

		adjustLayoutSize(convertView, imageCover, imageLayout);
		
		bindTimeAndLogo(convertView);
		
		companyShortName.setText(getCompanyName());		
		textCountdown.setText(buildCountdownText(convertView.getContext()));

		Drawable iconPass = convertView.getResources().getDrawable(R.drawable.icon_live_pass_small);
		// setCompoundDrawables draws with the bounds as given, so they are set here to the icon's
		// minimum size.
		iconPass.setBounds(0, 0, iconPass.getMinimumWidth(), iconPass.getMinimumHeight());

		if (hasPasscard())
			textCountdown.setCompoundDrawables(null, null, iconPass, null);
		else
			textCountdown.setCompoundDrawables(null, null, null, null);

		imageCover.setAdjustViewBounds(true);
		LiveCoverImageView coverImageView = ((LiveCoverImageView)imageCover);
		coverImageView.setMaskDrawable(convertView.getResources().getDrawable(R.drawable.bg_live_mask_view_corner));

		loadCover(imageCover, getCoverUrl());
	}

	public String getClicksText()
	{
		return totalClicks + "人";
	}

	public String getCoverUrl()
	{
		// A URL starting with "//" gets "http:" prepended. The field itself is rewritten, so later
		// calls return the completed URL without adding the prefix again.
		if (coverImageUrl.startsWith("//"))
			coverImageUrl = "http:" + coverImageUrl;

		return coverImageUrl;
	}

	public String getLogoUrl()
	{
		if (logoUrl.startsWith("//"))
			logoUrl = "http:" + logoUrl;

		return logoUrl;
	}

	public boolean hasPasscard()
	{
		return hasPasscard;
	}

	/**
	 * Measures the offset from today's local midnight. [0, 1 day) gives "今天", [1, 2 days) gives
	 * "明天", and [−1 day, 0) gives "昨天"; anything else gives "MM-dd". The largest constant,
	 * 172,800,000 ms, still fits in an int.
	 */
	public String getDateText()
	{
		String text = "";

		if (holdTime == null)
			return text;

		try
		{
			Date date = dateTimeFormat.parse(holdTime);			
			Calendar calendar = Calendar.getInstance();

			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long offset = date.getTime() - calendar.getTimeInMillis();

			if (offset >= 0 && offset < 24 * 60 * 60 * 1000 * 2)
			{
				if (offset < 24 * 60 * 60 * 1000)
					text = "今天";
				else
					text = "明天";
			}
			else if (offset < 0 && offset >= -24 * 60 * 60 * 1000)
			{
				text = "昨天";
			}
			else
				text = monthDayFormat.format(date);
		}
		catch (ParseException e)
		{

		}

		return text;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.item_live;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	/**
	 * Returns "HH:mm" from holdTime, or an empty string when holdTime is null or unparsable.
	 */
	public String getTimeText()
	{
		String text = "";

		if (holdTime == null)
			return text;

		try
		{
			Date date = dateTimeFormat.parse(holdTime);
			
			text = hourMinuteFormat.format(date);
		}
		catch (ParseException e)
		{

		}

		return text;
	}

	/**
	 * With no usable holdTime, both parts are empty and the result is a single space.
	 */
	public String getDateTimeText()
	{
		return getDateText() + " " + getTimeText();
	}
}
