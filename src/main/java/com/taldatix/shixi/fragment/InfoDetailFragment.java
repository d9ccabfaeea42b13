/*
 * Shows one interview-experience article: onViewCreated takes the item given to setItem or,
 * failing that, the one in ItemCache, and loadDetail fetches its detail while a loading dialog is
 * shown and the scroll view stays transparent. On success, bindDetail fills the text, logo,
 * company and position views. It turns the article body back into text through decodeInfo and
 * inflateToString. Then loadRecommend fills the list below, and its callbacks show the scroll view
 * and dismiss the dialog. The up and down buttons send one PUT vote per article, and the favorite
 * button calls AppPreferences.favorite with this fragment as the callback that flips the saved
 * state.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.MJInfoItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.recruit.MjfxViewRequest;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面试详情页面碎片
 */
public class InfoDetailFragment extends TopBarFragment implements AppPreferences.ActionCallback{

	private TextView contentText ;
	private TextView titleText ;
	private TextView otherText ;
	private TextView yearText ;
	private TextView positionText ;
	private TextView companyText ;
	private ImageButton favoriteButton ;
	private ListView listView ;

	private ImageView logoImage ;
	private Button upButton ;
	private Button downButton ;
	/**
	 * Recommendation list read by ItemAdapter; created in onViewCreated and only appended to,
	 * inside a synchronized block, by loadRecommend.
	 */
	private List<MJInfoItem> items ;
	private ItemAdapter adapter ;
	private View scrollView ;
	private InfoItem item ;
	/**
	 * Created in loadDetail; while it is showing, favorite taps are ignored; dismissProgress
	 * closes it.
	 */
	private Dialog progressDialog;

	/**
	 * Vote totals from the detail JSON or a vote response, drawn onto the buttons by
	 * refreshCounts.
	 */
	private int downCount = 0 ;
	private int upCount = 0 ;

	/**
	 * 对base64_解码后的面经详情内容进行还原,压缩的内容进行解码及解压缩
	 */
	public static String inflateToString(byte[] decodeInfo) throws IOException {
		// Drops the first 26 bytes before inflating, so input shorter than 26 bytes fails with
		// NegativeArraySizeException; e.g. 100 input bytes give 74 compressed bytes and 75 padded
		// bytes.
		byte[] compressed = new byte[decodeInfo.length - 26];
		for (int _i=26; _i<decodeInfo.length ; _i++)
		{
			compressed[_i - 26] = decodeInfo[_i];
		}
		// One extra zero byte is appended after the compressed data before it is handed to the
		// inflater.
		byte[] padded = new byte[compressed.length+1];
		System.arraycopy(compressed, 0, padded, 0, compressed.length);
		padded[compressed.length] = 0;
		ByteArrayInputStream _inputStream = new ByteArrayInputStream(padded);
		// With its default Inflater, InflaterInputStream expects zlib-wrapped deflate data; bytes
		// are copied one at a time until read returns -1.
		InflaterInputStream _zipStream = new InflaterInputStream(_inputStream);
		ByteArrayOutputStream _unzipResult = new ByteArrayOutputStream(512);
		while (true)
		{
			int _read = _zipStream.read();
			if (_read == -1)
			{
				break;
			}
			_unzipResult.write(_read);
		}
		_unzipResult.close();
		return _unzipResult.toString("UTF-8");
	}

	/**
	 * 设置绑定根据详情接口的到的数据进行刷新界面
	 */
	private void bindDetail(JSONObject object){
		try {
			// The item is updated from the JSON before it is marked read, so markReaded sees the
			// refreshed fields.
			item.updateContentByJson(object);

			AppPreferences.getInstance().markReaded(item); //本地更新标记为已读

			// getString throws if encodeInfo is absent, and the catch at the end then skips all
			// the view updates below.
			String content = decodeInfo(object.getString("encodeInfo")) ;
			downCount = BaseItem.getIntValueByKeyForJSON(object, "down", 0);
			upCount = BaseItem.getIntValueByKeyForJSON(object, "up", 0);
			// These casts require the item passed in to be an MJInfoItem at runtime; missing keys
			// fall back to the item's own values.
			String year = BaseItem.getStringValueByKeyForJSON(object, "year", ((MJInfoItem)item).getYear());
			String other =  "阅读 " + ((MJInfoItem) item).getViewCount() + "  赞 " + BaseItem.getIntValueByKeyForJSON(object, "up", ((MJInfoItem) item).getUpCount());

			String logoImageUrl = BaseItem.getStringValueByKeyForJSON(object, "image", ((MJInfoItem)item).getImageUrl2());

			contentText.setText(Html.fromHtml(content));
			titleText.setText(item.getTitle());
			otherText.setText(other);
			yearText.setText(year);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.mj_default_logo)
					.showImageOnFail(R.drawable.mj_default_logo)
					.showImageForEmptyUri(R.drawable.mj_default_logo)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build() ;

			ImageLoader.getInstance().displayImage(logoImageUrl, logoImage, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					// Scales the bitmap to the view's width and keeps its aspect ratio; e.g. a
					// 200x100 bitmap in a 400-wide view becomes 400x200.
					logoImage.setImageBitmap(Bitmap.createScaledBitmap(bitmap, view.getWidth(),
							view.getWidth() * bitmap.getHeight() / bitmap.getWidth(), true));
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});

			String companyName = ((MJInfoItem) item).getCompanyNames() ;
			// A non-empty companys array replaces the item's names with the joined names, each
			// followed by a space, e.g. "A B "; an absent or empty array keeps the item's value.
			if(object.has("companys")){
				JSONArray companyArray = object.getJSONArray("companys");
				if(companyArray.length() > 0){
					companyName = "" ;
					for(int i = 0 ; i < companyArray.length() ; i ++ ){
						JSONObject companyObject = companyArray.getJSONObject(i) ;
						companyName += companyObject.getString("name") + " " ;
					}
				}
			}

			companyText.setText(companyName);

			// 发现isStar字段才刷新收藏状态
			if (object.has("isStar")) {
				item.setSaved(object.getBoolean("isStar"));
			}

			// Stays "无" unless workCategorys has at least one entry.
			String position = "无" ;
			if(object.has("workCategorys")){
				JSONArray tagJaArray = object.getJSONArray("workCategorys");
				if(tagJaArray.length() > 0){
					position = "" ;
					for(int i = 0 ; i < tagJaArray.length() ; i ++ ){
						JSONObject tagObject = tagJaArray.getJSONObject(i) ;
						position += tagObject.getString("name") + " " ;
					}
				}
			}
			positionText.setText(position);
			// refreshCounts rewrites otherText using upCount, which is 0 when the JSON has no up
			// key, so the text set above is replaced.
			refreshCounts();
			refreshFavoriteIcon();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 投票请求
	 * @param up true为赞, false为踩
	 */
	private void vote(boolean up){
		// Any stored entry for this article, even an empty string, counts as a vote already cast.
		if(AppPreferences.getInstance().getUpOrDownIfPresent(item.getArticleId()) != null){
			Toast.makeText(getActivity(), "你已评价过", Toast.LENGTH_SHORT).show() ;
		}else{
			String sValue = up? "up=1": "down=1";
			// The vote is recorded before the request is sent, so later taps hit the check above
			// whatever the request's outcome.
			AppPreferences.getInstance().addUpOrDown(item.getArticleId(), "");
			ApiUrl apiUrl = new ApiUrl();
			apiUrl.setUrlPath("https://mobile.interview.example/mjfx/", item.getArticleId());

			if (LoginManager.getInstance().isLoggedIn()) {
				apiUrl.addParam("auth", LoginManager.getInstance().getUser().getAuth());
			}

			// Sends the form-style string up=1 or down=1 as the PUT body; counts change only
			// through the success branch below.
			JsonRequest<JSONObject> request = new JsonRequest<JSONObject>(Request.Method.PUT, apiUrl.buildSignedUrl(), sValue,new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) { //response
					try {
						// The state check ignores case, so "OK" and "ok" both pass; on any other
						// state, or a JSON error, the counts stay as they were.
						if(response.getJSONObject("state").getString("state").toLowerCase().equals("ok")){
							downCount = BaseItem.getIntValueByKeyForJSON(response.getJSONObject("info"), "down", 0);
							upCount = BaseItem.getIntValueByKeyForJSON(response.getJSONObject("info"), "up", 0);
							refreshCounts(); //刷新UI
							Toast.makeText(getActivity(), "评价成功", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
					}
				}
			},new Response.ErrorListener() { //error
				@Override
				public void onErrorResponse(VolleyError volleyError) {

				}
			}){
				@Override
				protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
					try {
						String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
						// Text before the first brace is dropped, e.g. "xy{...}" becomes "{...}";
						// with no brace, indexOf gives -1, the string is kept, and parsing ends in
						// a ParseError.
						int start = jsonString.indexOf("{"); //跳过"{"之前的内容
						if (start > 0) {
							jsonString  = jsonString.substring(start);
						}
						return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
					} catch (UnsupportedEncodingException e) {
						return Response.error(new ParseError(e));
					} catch (JSONException je) {
						return Response.error(new ParseError(je));
					}
				}
			} ;
			RequestManager.getInstance().addRequest(request); //加入请求队列
		}
	}

	/**
	 * 根据ID加载详情内容
	 */
	private void loadDetail(String mjID){
		// auth is added only for a logged-in user; the same callback serves both cases.
		MjfxViewRequest.MjfxViewBuilder builder = new MjfxViewRequest.MjfxViewBuilder().withId(mjID);
		if (LoginManager.getInstance().isLoggedIn()) {
			builder.withAuth(LoginManager.getInstance().getUser().getAuth());
		}
		builder.withCallback(new MjfxViewRequest.MjfxViewCallback() {
			@Override
			public void onSuccess(JSONObject object) {
				bindDetail(object);
				loadRecommend();
			}

			@Override
			public void onError(String error) {
				// On failure nothing calls loadRecommend, so this branch itself shows the scroll
				// view and closes the dialog.
				CommonUtils.showToast(error, getActivity());
				if (Build.VERSION.SDK_INT >= 11) {
					scrollView.setAlpha(1);
				}
				dismissProgress();
			}
		});

		// The dialog is shown and the view event logged before the request goes out;
		// loadRecommend's callbacks or onError dismiss it later.
		progressDialog = DialogUtils.createLoadingDialog(getActivity());
		progressDialog.show();
		logView();
		builder.build().send();
	}

	/**
	 * 详情接口数据还是经过加密，需要进行用rc加密方式还原原数据
	 */
	private String decodeInfo(String content){//聚合加密要求步骤解析
		String info_decoded = "";
		// The first 12 and last 20 characters form the key source (tail first), and the middle is
		// the payload; e.g. a 100-character string gives a payload of characters 12 to 79, 68
		// characters long.
		String _tempTail = content.substring(content.length() - 20) ;
		String _tempHead = content.substring(0, 12);
		String keySource = _tempTail + _tempHead;
		String payload = content.substring(12, content.length()-20);
		String keyHead = keySource.substring(0, 16);
		keyHead = CommonUtils.md5(keyHead);
		keyHead=keyHead.toLowerCase();
		String keyTail = keySource.substring(16);
		keyTail = CommonUtils.md5(keyTail);
		keyTail = keyTail.toLowerCase();
		// The first 4 payload characters are hashed with keyHead to give a second digest.
		String saltHash = payload.substring(0, 4);
		saltHash=keyHead+saltHash;
		saltHash=CommonUtils.md5(saltHash);
		saltHash=saltHash.toLowerCase();
		// The key is the two lowercased digests joined together, keyHead first.
		String rc4Key = keyHead+saltHash;
		// The payload after its first 4 characters is Base64 without padding and holds the cipher
		// bytes.
		byte[] cipherBytes = Base64.decode(payload.substring(4), Base64.NO_PADDING);

		int keyLength=rc4Key.length();
		int[] keyTable = new int[256];
		int[] sbox = new int[256];
		// RC4 key scheduling: keyTable repeats the key characters in a cycle, e.g. with a
		// 64-character key index 70 uses character 6, and sbox starts as the identity.
		for (int _i=0; _i<=255; _i++)
		{
			keyTable[_i] = rc4Key.charAt(_i%keyLength);
			sbox[_i] = _i;
		}
		int _t=0;
		// Scrambles sbox with a running index _t, swapping entries once per position.
		for (int _i=0; _i<256; _i++)
		{
			_t=(_t+sbox[_i]+keyTable[_i]) % 256;
			int _temp = sbox[_i];
			sbox[_i] = sbox[_t];
			sbox[_t] = _temp;
		}
		byte[] plainBytes = new byte[cipherBytes.length];

		int _i=0;
		int _j=0;
		// RC4 output stage: each step advances _i, moves _j, swaps, and XORs the cipher byte with
		// sbox[(sbox[_i]+sbox[_j])%256].
		for (int _m=0; _m<cipherBytes.length; _m++)
		{
			_i=_i+1;
			_i=_i % 256;
			_j=(_j+sbox[_i]) % 256;
			int _temp=sbox[_i];
			sbox[_i] = sbox[_j];
			sbox[_j] = _temp;
			int _k=(sbox[_i]+sbox[_j])%256;
			plainBytes[_m] = (byte)(cipherBytes[_m]^sbox[_k]);
		}
		try {
			// An IOException from inflating leaves the result as the empty string, so bindDetail
			// shows empty content.
			info_decoded = inflateToString(plainBytes);//加密后的数据解压缩
		} catch (IOException e) {
			e.printStackTrace();
		}

		return info_decoded ;
	}

	/**
	 * 阅读事件上报
	 */
	private void logView(){
		// Reports a stat event for this item each time loadDetail runs.
		AppPreferences.getInstance().statEvent(item, "1011");
	}

	/**
	 * Returns this so it can be chained at creation; it must run before onViewCreated, or the item
	 * is taken from ItemCache.
	 */
	public Fragment setItem(InfoItem item){
		this.item = item ;
		return this ;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		contentText = (TextView) view.findViewById(R.id.content_text_id) ;
		titleText = (TextView) view.findViewById(R.id.title_text_id) ;
		otherText = (TextView) view.findViewById(R.id.other_text_id) ;
		yearText = (TextView) view.findViewById(R.id.year_text_id) ;
		companyText = (TextView) view.findViewById(R.id.company_text_id) ;
		positionText = (TextView) view.findViewById(R.id.position_text_id) ;
		logoImage = (ImageView) view.findViewById(R.id.image_logo_id) ;
		upButton = (Button) view.findViewById(R.id.up_button_id) ;
		downButton = (Button) view.findViewById(R.id.down_button_id) ;
		logoImage.setScaleType(ImageView.ScaleType.FIT_XY);

		scrollView = view.findViewById(R.id.scroll_view_id) ;
		favoriteButton = (ImageButton) view.findViewById(R.id.bar_menu_favorite_id) ;
		favoriteButton.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.list_view_id) ;
		// Hidden until a request finishes; below API 11 setAlpha is not called and the content
		// shows at once.
		if(Build.VERSION.SDK_INT >= 11){
			scrollView.setAlpha(0);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen recommendation is passed to ItemDetailActivity through ItemCache, not
				// through intent extras.
				MJInfoItem item = (MJInfoItem) parent.getAdapter().getItem(position) ;
				Intent intent = new Intent(getActivity(), ItemDetailActivity.class) ;
				ItemCache.getInstance().setItem(item);
				getActivity().startActivity(intent);
			}
		});

		upButton.setOnClickListener(this);
		downButton.setOnClickListener(this);
	}

	@Override
	public void onSuccess(String userToken) {
		// Called back by AppPreferences.favorite; the local saved flag is flipped, so it assumes
		// the server toggled the same state.
		item.toggleSaved();
		refreshFavoriteIcon();
		if (item.isSaved()) {
			Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(String errorMsg) {
		Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 根据数据，刷新收藏UI界面
	 */
	public void refreshFavoriteIcon() {
		if (item.isSaved()) {
			favoriteButton.setImageResource(R.drawable.star_white_pressed);
		} else {
			favoriteButton.setImageResource(R.drawable.star_white_normal);
		}
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();

		items = new ArrayList<MJInfoItem>() ;

		setLeftText("面经详情");
		setTitle("面经详情");
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		// Falls back to the cached item when setItem was not called; loadDetail then needs it to
		// be non-null.
		if(item == null){
			item = (InfoItem) ItemCache.getInstance().getItem();
		}
		loadDetail(item.getArticleId());
	}

	@Override
	public int getLayoutId() {
		return R.layout.mj_info_layout ;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v == upButton){
			vote(true);
		}else if(v == downButton){
			vote(false);
		}else if(favoriteButton == v){
			// Favorite taps are ignored while the loading dialog is up, since the saved state may
			// still be replaced by isStar.
			if(progressDialog != null && progressDialog.isShowing()){
				return;
			}
			if (LoginManager.getInstance().isLoggedIn()) {
				AppPreferences.getInstance().favorite(item, this); //收藏或取消
			} else {
				showLoginDialog(); //显示登录提示
			}
		}
	}

	private void showLoginDialog() {
		new LoginAlertDialogFragment().show(getChildFragmentManager(), "alert");
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 加载推荐,以供用户选择查看其他的
	 */
	private void loadRecommend(){
		// Asks for the lite form of the list; each response is appended to items, which is never
		// cleared.
		ApiUrl url = AppPreferences.getInstance().buildListRequest(1);
		url.addParam("lite", "1");

		AppJsonRequest request = new AppJsonRequest(url.buildSignedUrl(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(response.getJSONObject("state").getString("state").toLowerCase().equals("ok")){
						synchronized (items) {

							JSONArray array = response.getJSONArray("info");
							for (int i = 0 ; i < array.length() ; i ++ ) {
								JSONObject object = array.getJSONObject(i);
								items.add(new MJInfoItem(object));
							}

						}
						// The adapter is told to refresh after the block, and the scroll view
						// returns to the top so the article, not the list, is in view.
						adapter.notifyDataSetChanged();
						((ScrollView)scrollView).scrollTo(0, 0);
					}
				} catch (JSONException e) {
				}

				// Runs after the try block, so the view is shown and the dialog dismissed even
				// when the response is not ok or fails to parse.
				if(Build.VERSION.SDK_INT >= 11){
					scrollView.setAlpha(1);
				}
				dismissProgress();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissProgress();
				Toast.makeText(getActivity(), "网络异常 加载推荐条目失败", Toast.LENGTH_SHORT).show();
				if(Build.VERSION.SDK_INT >= 11){
					scrollView.setAlpha(1);
				}
			}
		}) ;
		RequestManager.getInstance().addRequest(request);
	}

	/**
	 * 刷新文字统计 点赞数和阅读数等
	 */
	private void refreshCounts(){
		// Guards against a call before initViews has assigned the buttons; the view count comes
		// from the item and the like count from upCount.
		if (upButton != null) {
			String other =  "阅读 " +
					((MJInfoItem) item).getViewCount() + "  赞 " + upCount;
			upButton.setText(upCount+"");
			downButton.setText(downCount + "");
			otherText.setText(other);
		}
	}

	/**
	 * 推荐界面弹出ListView源
	 */
	public class ItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row returns id 0; rows are found by position through getItem.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and both text views are rebound each time so no stale data
			// shows.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.mj_other_item_layout, null) ;
			}

			TextView textView = (TextView) convertView.findViewById(R.id.title_text_id) ;
			TextView otherText = (TextView) convertView.findViewById(R.id.other_text_id) ;

			MJInfoItem item = (MJInfoItem) getItem(position) ;
			textView.setText(item.getTitle());
			String other = "阅读 " + item.getViewCount() + "  赞 " + item.getUpCount() ;
			otherText.setText(other);
			return convertView;
		}
	}
}
