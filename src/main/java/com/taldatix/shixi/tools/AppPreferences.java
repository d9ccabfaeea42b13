/*
 * Holds app-wide settings and per-user marks in one singleton backed by the private
 * "taldatix_setting" SharedPreferences file, and sends the network calls that star or save an
 * item. init must run first. It opens the preferences, hands them to several caches, restores the
 * data source from the saved menu index and loads the alert, user-alert, up/down and read-id sets
 * into memory. The alert, user-alert and up/down mutators change the in-memory set and then
 * rewrite the whole set at once. On Honeycomb and later a set is stored as a string set, and on
 * older systems as a comma-joined string under a different key. favorite and toggleStar queue
 * Volley requests through RequestManager and report the outcome only through ActionCallback.
 */
package com.taldatix.shixi.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.baidu.mobstat.StatService;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.cache.BrandIndustryCache;
import com.taldatix.shixi.tools.cache.CampusTalkCache;
import com.taldatix.shixi.tools.cache.CurrentLocationCache;
import com.taldatix.shixi.tools.cache.JobFairCache;
import com.taldatix.shixi.tools.cache.JobFilterCache;
import com.taldatix.shixi.tools.cache.JobTagCache;
import com.taldatix.shixi.tools.cache.JobTypeCache;
import com.taldatix.shixi.tools.cache.LocationCache;
import com.taldatix.shixi.tools.cache.PageIndexCache;
import com.taldatix.shixi.tools.cache.PrefsCache;
import com.taldatix.shixi.tools.cache.StateCache;
import com.taldatix.shixi.tools.cache.TradeCache;
import com.taldatix.shixi.tools.user.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {
	/**
	 * Receives the outcome of favorite or toggleStar: onSuccess always gets an empty string, and
	 * onFailure gets the server's message or a fixed network-error text.
	 */
	public interface ActionCallback {
		void onSuccess(String message);

		void onFailure(String error);
	}

	/**
	 * Categories whose read ids are loaded and saved. markReaded can add other categories in
	 * memory, but saveReaded writes only these.
	 */
	public static final String[] SECTION_KEYS = { "xjh", "zph", "mjfx", "gs",
			"xz", "jobexp" };
	/**
	 * Mode value set by setMode. switchSource maps it to a menu index.
	 */
	private int sourceCode = 0;
	private String sourceName = "sx";
	private String[] sourceNames = {};
	/**
	 * Read article ids keyed by category, filled by loadReaded and markReaded.
	 */
	private Map<String, Set<String>> readedIds = new HashMap<>();
	private Map<String, Integer> iconIds = new HashMap<>();
	private Map<String, String> titles = new HashMap<>();
	private Context context;
	/**
	 * Cache picked by selectSource. It becomes null when switchSource meets an unknown mode.
	 */
	private PrefsCache dataSource;
	private SharedPreferences prefs;
	private Set<String> alertIds = new HashSet<String>();
	private Set<String> alertUserIds = new HashSet<String>();
	private Set<String> upOrDownIds = new HashSet<String>();
	/**
	 * Created eagerly, so the null check in getInstance only matters if this field is cleared.
	 */
	private static AppPreferences instance = new AppPreferences();
	private int menuIndex = 0;
	private boolean needRefresh = false;

	private AppPreferences() {
	}

	public static synchronized AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences();
		}
		return instance;
	}

	/**
	 * Rewrites the whole user-alert set. Each API level uses its own key, matching what
	 * loadAlertUsers reads first.
	 */
	private void saveAlertUsers() {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				editor.putStringSet("needalertuserset_new", alertUserIds);
			} else {
				editor.putString("needalertuserset",
						TextUtils.join(",", alertUserIds));
			}
			editor.commit();
		}

	}

	private void saveUpOrDown() {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				editor.putStringSet("upordownset_new", upOrDownIds);
			} else {
				editor.putString("upordownset",
						TextUtils.join(",", upOrDownIds));
			}
			editor.commit();
		}

	}

	/**
	 * Has no null check, so it needs init to have set prefs first. selectSource calls it on every
	 * selection.
	 */
	private void saveMenuIndex() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("SelectedMenuIndex", menuIndex);
		editor.commit();
	}

	private int loadMenuIndex() {
		// The default 6 makes a first run select JobFilterCache in selectSource.
		return prefs.getInt("SelectedMenuIndex", 6);
	}

	/**
	 * Asks the server to flip the star to the opposite of item.isSaved(): a saved item sends
	 * toggleStar=0 and an unsaved one sends toggleStar=1. The URL is the item's category path plus
	 * its article id, with the auth token added when logged in.
	 */
	private void toggleStar(final InfoItem item,final ActionCallback callback) {
		String param = item.isSaved() ? "toggleStar=0" : "toggleStar=1";
		ApiUrl api = new ApiUrl();
		api.setUrlPath("https://mobile.jobboard.example/" + item.getCategory() + "/",
				item.getArticleId());
		if (LoginManager.getInstance().isLoggedIn()) {
			api.addParam("auth", LoginManager.getInstance().getUser().getAuth());
		}

		// Method 2 is Volley's PUT, and the param string is sent as the raw request body.
		JsonRequest<JSONObject> request = new JsonRequest<JSONObject>(
				2, api.buildSignedUrl(),param,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Success is state.state equal to "ok" in any letter case. A missing
							// state object or key goes to the JSONException branch.
							String state = response.getJSONObject("state")
									.getString("state");
							state = state.toLowerCase();
							if ("ok".equals(state)) {
								if(callback!=null){
									callback.onSuccess("");
								}

							} else {
								// A non-ok reply without a message key also throws, so the caller
								// gets the network-error text instead.
								String message = response.getString("message");
								if(callback!=null){
									callback.onFailure(message);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(callback!=null){
								callback.onFailure("网络异常");
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if(callback!=null){
							callback.onFailure("网络异常");
						}

					}
				}) {
			// JsonRequest leaves response parsing to subclasses, so the body is decoded here with
			// the charset from the response headers.
			@Override
			protected Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				Response<JSONObject> result;
				try {
					String json = new String(response.data,
							HttpHeaderParser
									.parseCharset(response.headers));
					// skip anything the server sends before the JSON body
					int location = json.indexOf("{");
					// Only a positive index trims. For a body "ab{...}" the first two characters
					// are dropped. A body with no brace is kept whole, and JSONObject then fails
					// into a ParseError.
					if (location > 0) {
						json = json.substring(location);
					}
					result = Response
							.success(new JSONObject(json),
									HttpHeaderParser
											.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					result = Response.error(new ParseError(e));
				} catch (JSONException je) {
					result = Response.error(new ParseError(je));
				}
				return result;
			}
		};
		RequestManager.getInstance().addRequest(request);
	}
	/**
	 * Maps section keys to a drawable and a display title. getIcon returns 0 and getTitle returns
	 * an empty string for any key not put here.
	 */
	private void initIcons() {
		iconIds.put("xjh", R.drawable.save_1);
		titles.put("xjh", "宣讲会");
		iconIds.put("zph", R.drawable.save_2);
		titles.put("zph", "招聘会");
		iconIds.put("xyzp", R.drawable.save_7);
		titles.put("xyzp", "校园招聘");
		iconIds.put("sxxx", R.drawable.save_8);
		titles.put("sxxx", "实习信息");
		iconIds.put("zw", R.drawable.save_3);
		titles.put("zw", "招聘职位");
		iconIds.put("mjfx", R.drawable.save_4);
		titles.put("mjfx", "面经分享");
		iconIds.put("bszt", R.drawable.save_6);
		titles.put("bszt", "笔试真题");
		iconIds.put("gs", R.drawable.save_5);
		titles.put("gs", "公司");

		iconIds.put("regulation", R.drawable.save_5);
		titles.put("regulation", "校园招聘");
		iconIds.put("position", R.drawable.save_3);
		titles.put("position", "招聘职位");
	}

	/**
	 * Restores the read ids per section. A section holding more than 30 ids is emptied. The result
	 * is written back at once so the trimmed state persists.
	 */
	private void loadReaded() {
		String[] sections = SECTION_KEYS;

		if (prefs != null) {

			for (String key : sections) {
				Set<String> keyReaded = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

					// Copies into a new HashSet because the set returned by getStringSet must not
					// be modified.
					keyReaded = new HashSet<>(prefs.getStringSet(
							key + "readed_new", new HashSet<String>()));
				} else {
					keyReaded = new HashSet<>();
					String ids = prefs.getString(key + "readed", "");
					String[] idsss = ids.split(",");
					if (idsss.length > 0) {
						for (int i = 0; i < idsss.length; i++) {
							keyReaded.add(idsss[i]);
						}
					}
				}
				// For example, 31 stored ids are cleared to none, while exactly 30 are kept.
				if (keyReaded.size() > 30) { // max 30
					keyReaded.clear();
				}
				readedIds.put(key, keyReaded);
			}
			saveReaded();
		}
	}

	/**
	 * On Honeycomb and later this reads the string-set key first. When that yields nothing, and
	 * always on older systems, it falls back to the comma-joined key, so a set stored in the
	 * string form is still found.
	 */
	private void loadUpOrDown() {
		if (prefs != null) {
			upOrDownIds.clear();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				upOrDownIds = new HashSet<>(prefs.getStringSet("upordownset_new",
						new HashSet<String>()));
			}
			if (upOrDownIds.size() == 0) {
				String ids = prefs.getString("upordownset", "");
				String[] idsss = ids.split(",");
				if (idsss.length > 0) {
					for (int i = 0; i < idsss.length; i++) {
						upOrDownIds.add(idsss[i]);
					}
				}
			}

		}
	}

	/**
	 * Same two-step load as loadUpOrDown, for the user ids whose alerts are on.
	 */
	private void loadAlertUsers() {
		if (prefs != null) {
			alertUserIds.clear();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				alertUserIds = new HashSet<>(prefs.getStringSet("needalertuserset_new",
						new HashSet<String>()));
			}
			if (alertUserIds.size() == 0) {
				String ids = prefs.getString("needalertuserset", "");
				String[] idsss = ids.split(",");
				if (idsss.length > 0) {
					for (int i = 0; i < idsss.length; i++) {
						alertUserIds.add(idsss[i]);
					}
				}
			}

		}
	}

	/**
	 * Same two-step load for alert ids, which are stored as decimal strings of the int ids.
	 */
	private void loadAlertIds() {
		if (prefs != null) {
			alertIds.clear();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				alertIds = new HashSet<>(prefs.getStringSet("needalertset_new",
						new HashSet<String>()));
			}
			if (alertIds.size() == 0) {
				String ids = prefs.getString("needalertset", "");
				String[] idsss = ids.split(",");
				if (idsss.length > 0) {
					for (int i = 0; i < idsss.length; i++) {
						alertIds.add(idsss[i]);
					}
				}
			}

		}
	}

	/**
	 * Rewrites the whole alert-id set under the key that matches the API level.
	 */
	private void saveAlertIds() {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				editor.putStringSet("needalertset_new", alertIds);
			} else {
				editor.putString("needalertset",
						TextUtils.join(",", alertIds));
			}
			editor.commit();
		}

	}

	public int getMode() {
		return this.sourceCode;
	}

	/**
	 * Returns 0 for a key that initIcons did not register.
	 */
	public int getIcon(String key) {
		if (iconIds.containsKey(key)) {
			return iconIds.get(key);
		} else {
			return 0;
		}

	}

	public String getEmptyString() {
		return "";
	}

	public void setMode(int sourceCode) {
		this.sourceCode = sourceCode;
	}

	/**
	 * must be called before use data
	 */
    public void init(Context ctx) {
		this.context = ctx;
		// Every cache initialised below and every later read or write here uses this one private
		// preferences file.
		prefs = ctx.getSharedPreferences("taldatix_setting", Context.MODE_PRIVATE);

		CampusTalkCache.getInstance().init(prefs);
		TradeCache.getDefault().init(prefs);
		BrandIndustryCache.getInstance().init(prefs);
		JobFilterCache.getInstance().init(prefs);
		JobTagCache.getInstance().init(prefs);
		// sourceNames must be loaded before selectSource, because selectSource sets menuIndex and
		// sourceName only for indexes inside this array.
		sourceNames = ctx.getResources().getStringArray(R.array.source_names);
        selectSource(loadMenuIndex());
		initIcons();
		// Copies the saved trade id, "0" when none is saved, into LocationCache.city.
		// buildListRequest later sends it as the type parameter.
		LocationCache.getDefault().city = getTradeId();

		loadAlertIds();
		loadAlertUsers();
		loadUpOrDown();
		loadReaded();
	}


	/**
	 * Reports true until setNotFirst runs, and also when init has not run yet.
	 */
	public boolean isFirstLaunch() {
		if (prefs != null) {
			return prefs.getBoolean("isfirst", true);
		} else {
			return true;
		}

	}

    public void setNotFirst() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isfirst", false);
		editor.commit();
	}

    /**
     * True when the id is not in the alert set. The int is compared as its decimal string, the
     * same form addAlert stores.
     */
    public boolean isAlertFree(int alertId) {
		return !alertIds.contains(String.valueOf(alertId));

	}


	/**
	 * Returns true at most once per 24 hours and records the current time when it does. With the
	 * stored default of 0 the first call is always true. Example: if the last check was at T, a
	 * call at T plus 23 hours returns false and a call at T plus 25 hours returns true.
	 */
	public boolean shouldCheckUpdate() {
		long savedTime = prefs.getLong("lastchekctime", 0l);
		long now = System.currentTimeMillis();
		long DAY24 = 24 * 60 * 60 * 1000;
		if (now - savedTime > DAY24) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("lastchekctime", now);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}


	public boolean isXjhGuidanceShown() {
		if (prefs != null) {
			return prefs.getBoolean("xjhguidance", false);
		} else {
			return false;
		}
	}


	/**
	 * Adds the id to the set and saves the whole set immediately.
	 */
	public void addAlertUser(int userId) {
		alertUserIds.add(String.valueOf(userId));
		saveAlertUsers();

	}

	/**
	 * Saves the city and clears the splash-ad cache only when the new value differs from the
	 * stored one, whose default is "wh". city must not be null, because equals is called on it.
	 */
	public void setCity(String city) {
		if (dataSource instanceof CampusTalkCache) {
		}

		final String OLD_CITY = getCity();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("city", city);
		editor.commit();
		if (!city.equals(OLD_CITY)) {
			SplashAdManager.getInstance().clearCache();
		}
	}

	public void setNeedRefresh(boolean value) {
		this.needRefresh = value;
	}

	public void addAlert(int alertId) {
		alertIds.add(String.valueOf(alertId));
		saveAlertIds();

	}

	public void removeAlert(int alertId) {
		alertIds.remove(String.valueOf(alertId));
		saveAlertIds();

	}
	/**
	 * Does nothing before init. getTradeId returns "0" until a value is stored.
	 */
	public void setTradeId(String tradeId)
	{
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("tradeId", tradeId);
			editor.commit();
		}
	}

	/**
	 * Maps menu indexes 0 to 9 to their caches, and any other index keeps the current dataSource.
	 * menuIndex and sourceName change only when the index lies inside sourceNames, yet menuIndex
	 * is saved in every case, so an out-of-range index just re-saves the old value.
	 */
	public void selectSource(int index) {
		if (index == 0) {
			dataSource = CampusTalkCache.getInstance();
		} else if (index == 1) {
			dataSource = JobFairCache.getCache();
		} else if (index == 4) {
			dataSource = TradeCache.getDefault();
		} else if (index == 3) {
			dataSource = LocationCache.getDefault();
		} else if (index == 5) {
			dataSource = CurrentLocationCache.getInstance();
		} else if (index == 2) {
			dataSource = JobTypeCache.getInstance();
		} else if (index == 6) {
			dataSource = JobFilterCache.getInstance();
		} else if (index == 7) {
			dataSource = StateCache.getInstance();
		} else if (index == 8) {
			dataSource = PageIndexCache.getInstance();
		} else if (index == 9) {
			dataSource = BrandIndustryCache.getInstance();
		}
		if (index < sourceNames.length) {
			menuIndex = index;
			this.sourceName = sourceNames[index];
		}
		saveMenuIndex();
	}

	/**
	 * Accepts only "xjh", "xyzp" and "sx", which map to menu indexes 0, 4 and 6. Other names
	 * return with nothing changed. selectSource may then replace sourceName with the entry from
	 * sourceNames.
	 */
	public void setSource(String sourceName) {
		int index = 0;
		if ("xjh".equals(sourceName)) {
			index = 0;
		} else if ("xyzp".equals(sourceName)) {
			index = 4;
		} else if ("sx".equals(sourceName)) {
			index = 6;
		} else {
			return;
		}
		this.sourceName = sourceName;
		selectSource(index);
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * Maps sourceCode to a menu index: 2 to 4, 8 to 0, 32 to 5, 64 to 6, 128 to 7 and 512 to 9.
	 * Any other code clears dataSource and sourceName and saves nothing.
	 */
	public void switchSource() {
		int index = 0;
		switch (sourceCode) {
		case 2:
			index = 4;
			break;
		case 8:
			index = 0;
			break;
		case 32:
			index = 5;
			break;
		case 64:
			index = 6;
			break;
		case 128:
			index = 7;
			break;
		case 512:
			index = 9;
			break;
		default:
			dataSource = null;
			this.sourceName = "";
			index = -1;
			break;
		}

		if (index >= 0) {
			selectSource(index);
		}

	}

	public String getTitle(String sectionKey) {
		if (titles.containsKey(sectionKey)) {
			return titles.get(sectionKey);
		} else {
			return "";
		}

	}

	/**
	 * Changes memory only and marks the item as highlighted. The id reaches preferences only after
	 * a later saveReaded, and only for SECTION_KEYS categories.
	 */
	public void markReaded(InfoItem item) {
		Set<String> keyReaded = readedIds.get(item.getCategory());
		if (keyReaded == null) {
			keyReaded = new HashSet<String>();
			readedIds.put(item.getCategory(), keyReaded);
		}
		keyReaded.add(item.getArticleId());
		item.highlighted = true;
	}

	/**
	 * A hit also sets item.highlighted, so a check alone can change how the item is shown.
	 */
	public boolean isReaded(InfoItem item) {
		Set<String> keyReaded = readedIds.get(item.getCategory());
		if (keyReaded != null) {
			if (keyReaded.contains(item.getArticleId())) {
				item.highlighted = true;
				return true;
			}
		}
		return false;
	}
	/**
	 * Stores only the id and rewrites the whole set at once.
	 */
	public void addUpOrDown(String id,String upOrDown)
	{
		upOrDownIds.add(id);
		saveUpOrDown();
	}
	/**
	 * Returns the id itself when it is stored and null otherwise, so callers only test the result
	 * for null.
	 */
	public Object getUpOrDownIfPresent(String aticleId)
	{
		if(upOrDownIds.contains(aticleId)){
			return aticleId;
		}else{
			return  null;
		}
	}
	/**
	 * Writes every SECTION_KEYS section in a single commit, under the key that matches the API
	 * level.
	 */
	public void saveReaded() {
		String[] sections=SECTION_KEYS;
		if (prefs != null && readedIds != null) {
			SharedPreferences.Editor editor = prefs.edit();
			for (String key: sections) {
				Set<String> keyReaded=readedIds.get(key);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					editor.putStringSet(key+"readed_new", keyReaded);
				} else {
					editor.putString(key+"readed",
							TextUtils.join(",",keyReaded));
				}
			}

			editor.commit();
		}
	}

	public boolean isAlertUserFree(int userId) {
		return !alertUserIds.contains(String.valueOf(userId));
	}

	public void removeAlertUser(int userId) {
		alertUserIds.remove(String.valueOf(userId));
		saveAlertUsers();
	}

	public void setXjhGuidanceShown() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("xjhguidance", true);
		editor.commit();
	}

	public boolean isXyzpGuidanceShown() {
		if (prefs != null) {
			return prefs.getBoolean("xyzpguidance", false);
		} else {
			return false;
		}
	}

	public void setXyzpGuidanceShown() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("xyzpguidance", true);
		editor.commit();
	}

	public int getSelectedMenuIndex() {
		return menuIndex;
	}

	public boolean isNeedRefresh() {
		return needRefresh;
	}

	public int getThemeMode() {
		return prefs.getInt("thememode", 0);
	}

	public String getCity() {
		return prefs.getString("city", "wh");
	}

	public PrefsCache getDataSource() {
		return dataSource;
	}

	/**
	 * Only the "xjh" source has a stored index. Every other source, or a missing prefs, gives 0.
	 */
	public int getUniIndex() {
		if (prefs != null) {
			if ("xjh".equals(getSourceName())) {
				return prefs.getInt("uniindex", 0);
			} else {
				return 0;
			}

		} else {
			return 0;
		}
	}

	public String getTradeId() {
		String result="0";
		if (prefs != null) {
			result=prefs.getString("tradeId", "0");
		}
		return result;
	}

	/**
	 * Sends two StatService events. The first uses the action with a label of the user id (empty
	 * when logged out) plus the article id, for example "42 id:1001". The second is a fixed "2000"
	 * event. Nothing is sent before init sets context, or without an item or a non-empty action.
	 */
	public final void statEvent(InfoItem item, String action) {
		if (context != null && item != null && !TextUtils.isEmpty(action)) {
			String userId = "";
			if (LoginManager.getInstance().isLoggedIn()) {
				userId = LoginManager.getInstance().getUser().getUserId();
			}
			StatService.onEvent(context, action, userId + " id:"
					+ item.getArticleId(), 1);
			StatService.onEvent(context, "2000", "action", 1);
		}
	}

	/**
	 * Items in "mjfx" and "bszt" use toggleStar. Every other item calls the save endpoint with
	 * action del when already saved and add otherwise, along with the item id, category and
	 * source. Success is a status of "success" in any letter case.
	 */
	public void favorite(final InfoItem item, final ActionCallback callback) {
		if ("mjfx".equals(item.getCategory())||"bszt".equals(item.getCategory())) {
			toggleStar(item, callback);
		} else {
			ApiUrl api = new ApiUrl();
			api.setUrlPath("https://api.jobboard.example/home/", "save");

			if (item.isSaved()) {
				api.addParam("action", "del");
			} else {
				api.addParam("action", "add");
			}
			api.addParam("info_id", item.getArticleId());
			api.addParam("kind", item.getCategory());
			api.addParam("category", item.getSource());

			// Adds auth whenever a user object exists, unlike toggleStar, which checks isLoggedIn.
			User currentUser = LoginManager.getInstance().getUser();
			if (currentUser != null) {
				api.addParam("auth", currentUser.getAuth());
			}

			AppJsonRequest req = new AppJsonRequest(
					api.buildSignedUrl(), null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								String resp = response.getString("status")
										.toLowerCase();
								if ("success".equals(resp)) {

									if (callback != null) {
										callback.onSuccess("");
									}

								} else {
									String message = response
											.getString("message");
									if (callback != null) {
										callback.onFailure(message);
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (callback != null) {
									callback.onFailure("网络异常");
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (callback != null) {
								callback.onFailure("网络异常");
							}

						}
					});
			RequestManager.getInstance().addRequest(req);
		}

	}

	/**
	 * Builds the list URL from LocationCache, adding each non-empty field under its own parameter
	 * name: city as type, district as subtype, address as workcategory, province as year and
	 * county as company. For example, page 2 with only city "3" set gives page=2 and type=3. Only
	 * keyword is URL-encoded.
	 */
	public ApiUrl buildListRequest(int page) {
		ApiUrl api = new ApiUrl();
		api.setUrlPath("https://mobile.jobboard.example/", "mjfx");
		api.addParam("page", "" + page);
		if (LoginManager.getInstance().isLoggedIn()) {
			api.addParam("auth", LoginManager.getInstance().getUser().getAuth());
		}
		if (!TextUtils.isEmpty(LocationCache.getDefault().city)) {
			api.addParam("type", LocationCache.getDefault().city);
		}
		if (!TextUtils.isEmpty(LocationCache.getDefault().district)) {
			api.addParam("subtype", LocationCache.getDefault().district);
		}
		if (!TextUtils.isEmpty(LocationCache.getDefault().address)) {
			api.addParam("workcategory", LocationCache.getDefault().address);
		}
		if (!TextUtils.isEmpty(LocationCache.getDefault().province)) {
			api.addParam("year", LocationCache.getDefault().province);
		}
		if (!TextUtils.isEmpty(LocationCache.getDefault().county)) {
			api.addParam("company", LocationCache.getDefault().county);
		}
		if (!TextUtils.isEmpty(LocationCache.getDefault().keyword)) {
			api.addParam("keyword",
					URLEncoder.encode(LocationCache.getDefault().keyword));
		}
		if (!TextUtils.isEmpty(LocationCache.getDefault().kind)) {
			api.addParam("kind", LocationCache.getDefault().kind);
		}

		return api;
	}
}
