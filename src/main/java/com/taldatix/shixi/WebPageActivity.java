package com.taldatix.shixi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.Item.BSZTItem;
import com.taldatix.shixi.Item.ShareableItem;
import com.taldatix.shixi.fragment.LoginAlertDialogFragment;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来打开一个新的Url地址
 */
public class WebPageActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Found in initViews and released in onDestroy, after which it is null.
	 */
	private WebView webView;
	private TextView titleView;
	/**
	 * Saved state of the shown page, as last reported by /pageReady star_info or by a successful
	 * favorite toggle; it seeds the BSZTItem built on each favorite click.
	 */
	private boolean favorite;

	private ImageButton favoriteButton;
	private ImageButton shareButton;
	private View topBar;
	private ImageView backImage;

	/**
	 * setupWebView runs as soon as the WebView is found, so the client is in place before onCreate
	 * loads any address. Share, favorite and the back image start hidden until /pageReady or the
	 * live extra reveals them.
	 */
	private void initViews(){
		this.webView = (WebView) this.findViewById(R.id.webview_id);
		setupWebView();

		this.titleView = (TextView) this.findViewById(R.id.top_bar_title_id);
		this.favoriteButton = (ImageButton) this.findViewById(R.id.bar_menu_favorite_id);
		this.shareButton = (ImageButton) this.findViewById(R.id.bar_menu_share_id);

		topBar = findViewById(R.id.layout_top_bar);
		backImage = (ImageView) findViewById(R.id.image_back);

		this.favoriteButton.setVisibility(View.GONE);
		this.shareButton.setVisibility(View.GONE);
		backImage.setVisibility(View.GONE);

        this.titleView.setOnClickListener(this);
        this.favoriteButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		findViewById(R.id.top_bar_left_text_title_id).setOnClickListener(this);
	}

	private void showLoginAlert(){
		if (getSupportFragmentManager() != null) {
			(new LoginAlertDialogFragment()).show(getSupportFragmentManager(), "alert");
		}
	}


	// 自动播放视频
	private void autoPlayVideo(int time){
		// A negative time skips playback; 0 plays from the start.
		if (time < 0) {
			return;
		}
		if (webView != null) {
			// Three separate javascript: loads run in the page: start the first video element,
			// seek it to time seconds, then log.
			webView.loadUrl("javascript:document.getElementsByTagName('video')[0].play();");
			webView.loadUrl("javascript:document.getElementsByTagName('video')[0].currentTime=" + time + ";");
			webView.loadUrl("javascript:console.log('do play end');");
			Log.i("tag", "auto play:" + time);
		}
	}

	private void showShareDialog(final ShareableItem item){
		new ShareDialog(this).setItem(item).show();
	}

	/**
	 * A null bitmap from a failed or cancelled load still opens the dialog, just without a
	 * thumbnail.
	 */
	private void shareWithBitmap(final ShareDialog.ShareItem shareItem, final Bitmap bitmap){
		if(bitmap != null)
			shareItem.setThumbnail(bitmap);
		showShareDialog(shareItem);
	}

	private void updateFavoriteIcon(boolean favorite){
		if(favorite){
			favoriteButton.setImageResource(R.drawable.star_white_pressed);
		}else{
			favoriteButton.setImageResource(R.drawable.star_white_normal);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.webpage_activity_layout);
		initViews();

		// 直播界面
		if (getIntent().getIntExtra("live", 0) != 0) {
			topBar.setVisibility(View.GONE);
			backImage.setVisibility(View.VISIBLE);
		}

		String targetUrl = getIntent().getStringExtra("targetUrl");
		if (!TextUtils.isEmpty(targetUrl)) {
			this.loadUrl(targetUrl);
		} else {
			// 处理第三方启动情形
			Intent intent = getIntent();
			if (intent.getData() != null) {
				try {
					// Splits the query at the first "=" only, so for a query "url=a?b=c" qs[1] is
					// "a?b=c"; a query with no "=" throws here, is caught, and the activity still
					// finishes.
					String[] qs = intent.getData().getQuery().split("=", 2);
					CommonUtils.openLink(qs[1], this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWebView();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (this.titleView != null) {
			this.titleView.setText(title);
		}
	}

	private void setupWebView(){
		if (webView != null) {
			// JavaScript must stay enabled for the javascript: calls made by autoPlayVideo.
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.getSettings().setAllowFileAccess(true);
			this.webView.getSettings().setDomStorageEnabled(true);
			this.webView.setWebViewClient(webViewClient);
			this.webView.setWebChromeClient(new WebChromeClient());
		}
	}

	private boolean handleCustomUrl(final String url){
		boolean consumed = false;
		try {
			if (url.startsWith("taldatix://")) {
				URL uu = new URL(null, url, new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL url) throws IOException {
						return null;
					}
				});
				
				String path = uu.getPath();
				String data = uu.getQuery();

				if ("taldatix".equals(uu.getProtocol())) {
					consumed = true;
					// Flag 0 is Base64.DEFAULT, and the decoded bytes become a string in the
					// platform charset, which serves as each handler's JSON argument.
					String content = new String(Base64.decode(data, 0));
					if ("/reloadPage".equals(path)) {
						webView.reload();
					} else if ("/pageReady".equals(path)) {
						handlePageReady(content);
					} else if ("/loginAlert".equals(path)){
						showLoginAlert();
					} else if ("/delete".equals(path)) {
						// /delete reloads contacts, reports the deletion to the caller with result
						// code -1 (RESULT_OK), and closes the screen.
						com.brivazo.tt.imservice.manager.ContactManager.getInstance().reloadContacts();
						Intent t = new Intent();
						t.putExtra("deletefriend", 1);
						setResult(-1, t);
						finish();
					} else if ("/accept".equals(path)) {
						com.brivazo.tt.imservice.manager.ContactManager.getInstance().reloadContacts();
					} else if ("/share".equals(path)) {
						handleShare(content);
						consumed = true;
					} else if ("/videoStart".equals(path)) {
						handleVideoStart(content);
						consumed = true;
					} else {
						// Unknown command paths are only logged but still consumed, so the WebView
						// never tries to load them.
						Log.i("tag", "url:" + uu + " query:" + content);
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return consumed;
	}
	
	private WebViewClient webViewClient = new WebViewClient() {
		
		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
			// Any certificate error cancels the load instead of proceeding.
			sslErrorHandler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleCustomUrl(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	};

	private void handleVideoStart(final String content){
		Log.i("tag", "query:" + content);
		try {
			JSONObject jsonObj = new JSONObject(content);
			// pathTime is the number of seconds to seek to; a missing or non-numeric value throws,
			// and nothing plays.
			int pathTime = jsonObj.getInt("pathTime");
			Log.i("tag", "send msg");
			autoPlayVideo(pathTime);
			Log.i("tag", "send msg ok");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears history before destroying the view; setting the field to null lets onBackPressed and
	 * the back click see that the view is gone.
	 */
	private void releaseWebView(){
		if (webView != null) {
			webView.clearHistory();
			webView.destroy();
			webView = null;
		}
	}

	private void handleShare(String content){
		// The fields stay null if content is not JSON; shareUrl alone is then replaced with "".
		// The dialog opens only when the logo load completes, fails or is cancelled, and each of
		// these paths goes through shareWithBitmap.
		String title = null;
		String logo = null;
		String shareUrl = null;
		try {
			JSONObject json = new JSONObject(content);
			Log.i("tag", "" + json.toString());
			title = CommonUtils.optString(json, "title", "");
			logo = CommonUtils.optString(json, "logo", "");
			shareUrl = CommonUtils.optString(json, "shareUrl", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(TextUtils.isEmpty(shareUrl)) {
			shareUrl = "";
		}
		final ShareDialog.ShareItem shareItem = new ShareDialog.ShareItem(shareUrl, title, null, logo);

		ImageLoader.getInstance().loadImage(logo, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				shareWithBitmap(shareItem, null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				shareWithBitmap(shareItem, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				shareWithBitmap(shareItem, null);
			}
		});
	}

	/**
	 * Applies the page's title and button visibility. An absent share or star key counts as false
	 * and hides that button, and the favorite icon updates only when star is true and star_info
	 * carries state. A value that is not a boolean throws and stops the rest; for example, a bad
	 * share value leaves both buttons as they were.
	 */
	private void handlePageReady(String content){
		try {
			JSONObject json = new JSONObject(content);
			if (json.has("title")) {
				setTitle(json.getString("title"));
			}

			boolean shareEnable = false, starEnable = false;
			if (json.has("share")) {
				shareEnable = json.getBoolean("share");
			}
			if (json.has("star")) {
				starEnable = json.getBoolean("star");
			}

			if (shareEnable) {
				this.shareButton.setVisibility(View.VISIBLE);
			} else {
				this.shareButton.setVisibility(View.GONE);
			}

			if (starEnable) {
				this.favoriteButton.setVisibility(View.VISIBLE);
				if (json.has("star_info")) {
					JSONObject favorite = json.getJSONObject("star_info");
					if (favorite.has("state")) {
						this.favorite = favorite.getBoolean("state");
						updateFavoriteIcon(this.favorite);
					}
				}
			} else {
				this.favoriteButton.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the logged-in user's auth token only to own-host pages that lack an "auth=" parameter:
	 * a URL that already has "?" gets "&auth=<token>", and one without gets "?auth=<token>".
	 */
	public void loadUrl(String url){
		if (LoginManager.getInstance().isLoggedIn() && isOwnPage(url)) {
			if (!url.contains("auth=")) {
				// 自动添加登录信息
				String auth = LoginManager.getInstance().getUser().getAuth();
				if (url.contains("?")) {
					url += "&auth=" + auth;
				} else {
					url += "?auth=" + auth;
				}
			}
		}
		this.webView.loadUrl(url);
	}
	
	/**
	 * The login is added only to the app's own pages: this screen can be started by other apps
	 * with any address.
	 */
	private static boolean isOwnPage(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && OWN_HOSTS.contains(host);
	}

	/**
	 * Compared with the parsed host by exact string equality, so subdomains and any other hosts
	 * never receive the token.
	 */
	private static final List<String> OWN_HOSTS = Arrays.asList(
			"m.internship.example", "m.careers.example", "m.jobsite.example", "m.campus-chat.example");

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// Both the left title and the floating back image step back through page history, and
		// close the screen only when no history remains.
		if(R.id.top_bar_left_text_title_id == view.getId()
				|| R.id.image_back == view.getId()) {
			if (webView != null) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		} else if(view == this.shareButton) {
			// The page allowed sharing (/pageReady share:true): the page itself is shared.
			java.util.Map<String, String> page = new java.util.HashMap<String, String>();
			page.put("shareUrl", webView.getUrl());
			page.put("title", titleView.getText().toString());
			handleShare(new JSONObject(page).toString());
		} else if(view == this.favoriteButton) {
            // Favoriting requires a login; otherwise the login dialog appears.
            if (!LoginManager.getInstance().isLoggedIn()) {
                showLoginAlert();
            } else {
                String url = this.webView.getUrl();
                try {
                    URL u = new URL(url);
                    String path = u.getPath();
                    if(!TextUtils.isEmpty(path)){
                        // The page path must look like /<category>-<id>; for example, /bszt-42
                        // gives category bszt and id 42. A path with more or fewer dashes, or any
                        // other category, does nothing.
                        String[] strings = path.substring(1).split("-");
                        if(strings.length == 2){
                            String category = strings[0];
                            String id = strings[1];
                            if ("bszt".equals(category)) {
                                final BSZTItem item = new BSZTItem("");
                                item.setArticleId(id);
                                // The item carries the current saved state into
                                // AppPreferences.favorite; on success, toggleSaved flips it, the
                                // field and icon follow, and a toast names the new state.
                                item.setSaved(favorite);
                                AppPreferences.getInstance().favorite(item, new AppPreferences.ActionCallback() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        item.toggleSaved();
										favorite = item.isSaved();
										updateFavoriteIcon(favorite);
                                        if(item.isSaved()){
                                            Toast.makeText(getBaseContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(getBaseContext(), "取消收藏", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    @Override
                                    public void onFailure(String errMsg) {
                                        // On failure the saved state and icon stay unchanged, and
                                        // the error message is shown.
                                        Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
	}
}
