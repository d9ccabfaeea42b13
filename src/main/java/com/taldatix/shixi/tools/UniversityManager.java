/*
 * Keeps the app-wide list of cities with their universities, plus the selected city and university
 * index, in a lazily created singleton. init must be called first, because loading and cache
 * writing use its context. loadData reads the cached JSON in the app cache directory, or on first
 * run the bundled universities.json asset, and requests fresh data when the cache is missing or
 * older than an hour. parse is the ItemParser handed to each request, and it rebuilds the list and
 * rewrites the cache. Among the ResponseCallback methods, onSuccess marks loading, onError
 * installs a parsed list and restores the saved city and university, and onCancel retries.
 */
package com.taldatix.shixi.tools;

import android.content.Context;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.CityItem;
import com.taldatix.shixi.Item.UniversityItem;
import com.taldatix.shixi.tools.cache.CampusTalkCache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UniversityManager implements ItemParser, ResponseCallback {
	private static UniversityManager instance;
	private OnDataLoadedListener listener;
	private boolean loading = false;
	/**
	 * Defaults to the second city until a saved city is restored.
	 */
	private int cityIndex = 1;
	private int universityIndex = 0;
	private Context context;
	private List<CityItem> cities = new ArrayList<CityItem>();
	/**
	 * A relative name that is appended to the cache directory path, hence the leading slash.
	 */
	private static String cacheFileName = "/universties.json";
	/**
	 * Counts cancelled requests for onCancel's retry limit.
	 */
	private int retryCount = 0;
	/**
	 * One hour in milliseconds, 3,600,000; an older cache file triggers a refresh.
	 */
	private static long cacheDuration = 1000 * 60 * 60;

	private UniversityManager() {
	}

	public static UniversityManager getInstance() {
		if (instance == null) {
			instance = new UniversityManager();
		}
		return instance;
	}

	/**
	 * City order follows part.key, and part.data maps each key to the name given to CityItem,
	 * while the key itself is stored as the city name. A university goes to the city matching its
	 * type name, or to every city when that is 00; others are dropped. Any failure returns an
	 * empty list and skips the cache write.
	 */
	private List<BaseItem> parseUniversities(JSONObject rootObject, boolean writeToFile) {
		List<BaseItem> list = new ArrayList<BaseItem>();
		try {
			JSONObject cityDic = rootObject.getJSONObject("part").getJSONObject("data");
			JSONArray cityKeys = rootObject.getJSONObject("part").getJSONArray("key");
			Map<String, CityItem> cityItems = new LinkedHashMap<String, CityItem>();
			for (int i = 0, n = cityKeys.length(); i < n; i++) {
				String key = cityKeys.getString(i);
				String city = cityDic.getString(key);
				CityItem item = new CityItem(city.toString());
				item.setCityName(key);
				cityItems.put(key, item);
			}
			JSONArray universties = rootObject.getJSONObject("uni").getJSONArray("data");
			for (int i = 0, n = universties.length(); i < n; i++) {
				JSONObject uobj = universties.getJSONObject(i);
				UniversityItem item = new UniversityItem(uobj);
				CityItem cityItem = cityItems.get(item.getTypeName());
				if (cityItem != null) {
					cityItem.addUniversity(item);
				} else if (item.getTypeName().equals("00")) {
					// The same UniversityItem instance is shared by all cities.
					for (CityItem city : cityItems.values()) {
						city.addUniversity(item);
					}
				}
			}
			list = new LinkedList<BaseItem>(cityItems.values());
		} catch (Exception e) {
			return list;
		}
		if (writeToFile) {
			saveCacheAsync(rootObject);
		}
		return list;
	}

	private void refreshIfStale(File cacheFile) {
		// Refreshes when there is no file or when it was last modified cacheDuration or more ago,
		// for example a file written 61 minutes ago.
		boolean needRefresh = !(cacheFile != null && cacheFile.exists() && (System.currentTimeMillis() - cacheFile.lastModified() < cacheDuration));
		if (needRefresh) {
			requestUniversities();
		}
	}

	/**
	 * Writes on a new thread and skips the write when the stored text already equals the new JSON,
	 * which also leaves the modification time that refreshIfStale reads unchanged. On any error
	 * the file is deleted, so the next loadData falls back to the asset.
	 */
	private void saveCacheAsync(final JSONObject rootObject) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String folder = context.getCacheDir().getAbsolutePath();
				File cacheFile = new File(folder + cacheFileName);
				try {
					boolean needWrite = true;
					if (cacheFile.exists()) {
						InputStream is = new FileInputStream(cacheFile);
						// readStream closes this stream.
						String oldString = CommonUtils.readStream(is);
						if (oldString != null && oldString.length() > 0) {
							if (oldString.equals(rootObject.toString())) {
								needWrite = false;
							}
						}
					}
					if (needWrite) {
						BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cacheFile)));
						try {
							w.write(rootObject.toString());
							w.flush();
						} finally {
							w.close();
						}
					}
				} catch (Exception e) {
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
				}
			}
		}).start();
	}

	/**
	 * Compares code with the short names of the current city's universities, as filtered for
	 * getCurrentUniversities; returns an empty string when none match or no city is selected.
	 */
	public String getUniversityName(String code) {
		List<UniversityItem> items = getCurrentUniversities();
		if (items != null) {
			for (UniversityItem item : items) {
				if (item.getShortName().equals(code)) {
					return item.getTitle();
				}
			}

		}

		return "";
	}

	/**
	 * Returns null when no city is selected; otherwise returns a new list of that city's
	 * universities for which matchesFlags(type) is true.
	 */
	public List<UniversityItem> getUniversitiesByType(int type) {
		List<UniversityItem> result = null;
		CityItem cityItem = getCurrentCity();
		if (cityItem != null) {
			List<UniversityItem> items = cityItem.getUniversities();
			result = new ArrayList<UniversityItem>();
			for (UniversityItem item : items) {
				if (item.matchesFlags(type)) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * Responses parsed here always refresh the cache file.
	 */
	@Override
	public List<BaseItem> parse(JSONObject jsonObject) {
		return parseUniversities(jsonObject, true);
	}

	/**
	 * Loading runs synchronously on the calling thread, apart from the background cache write and
	 * any network request.
	 */
	public void init(Context context) {
		this.context = context;
		loadData();

	}

	@Override
	public void onSuccess(Object data) {
		// called as the request starts: isLoading() tells waiting screens the data is on its way
		loading = true;
	}

	/**
	 * The manager is both parser and callback of the request; onSuccess is called directly, so
	 * loading is already true when the request is queued.
	 */
	public void requestUniversities() {
		RequestManager.ItemListListener listener = new RequestManager.ItemListListener(this);
		ApiUrl url = new ApiUrl("universities");
		url.setSigned(true);
		ItemListRequest request = new ItemListRequest(url.buildSignedUrl(), null, listener, listener, this);
		onSuccess(null);
		RequestManager.getInstance().addRequest(request);
	}

	/**
	 * Also resets the university selection, and saves the city name only when the index points at
	 * an existing city.
	 */
	public void setCityIndex(int cityIndex) {
		this.cityIndex = cityIndex;
		this.universityIndex = 0;
		CityItem cityItem = getCurrentCity();
		if (cityItem != null) {
			AppPreferences.getInstance().setCity(cityItem.getCityName());
		}
	}

	/**
	 * Receives a list built by parseUniversities, so the cast holds CityItem objects. The listener
	 * is told before the saved city is restored, so it runs with the previous cityIndex. The saved
	 * uniIndex then picks from the type-8 universities of the restored city to set
	 * CampusTalkCache.count.
	 */
	@Override
	public void onError(Object data) {
		loading = false;
		cities = (List<CityItem>) data;
		if (listener != null) {
			listener.onDataLoaded();
		}
		String defaultCode = AppPreferences.getInstance().getCity();
		if (cities != null) {
			for (int i = 0; i < cities.size(); i++) {
				// If no city matches the saved code, cityIndex keeps its current value.
				if (defaultCode.equals(cities.get(i).getCityName())) {
					setCityIndex(i);
					break;
				}
			}
		}
		List<UniversityItem> items = getUniversitiesByType(8);
		int uniIndex = AppPreferences.getInstance().getUniIndex();
		if (items != null && uniIndex >= 0 && uniIndex < items.size()) {
			UniversityItem university = items.get(uniIndex);
			CampusTalkCache.getInstance().count = university.getUniversityId();
		}
	}

	/**
	 * An unknown code changes nothing, not even the saved preference.
	 */
	public void selectCityByCode(String code) {
		int c = cities.size();
		for (int i = 0; i < c; i++) {
			if (cities.get(i).getCityName().equals(code)) {
				cityIndex = i;
				universityIndex = 0;
				AppPreferences.getInstance().setCity(code);
				break;
			}
		}
	}

	/**
	 * Without a cache file, the asset is parsed and written as the first cache before fresh data
	 * is requested, and an asset failure only requests. An existing cache is parsed without
	 * rewriting it and is refreshed only if it is stale.
	 */
	public void loadData() {

		String folder = context.getCacheDir().getAbsolutePath();
		File cacheFile = new File(folder + cacheFileName);
		if (!cacheFile.exists()) {
			try {
				InputStream is = context.getAssets().open("universities.json");
				String json = CommonUtils.readStream(is);
				JSONObject jsonObject = new JSONObject(json);
				List<BaseItem> list = parseUniversities(jsonObject, true);
				onError(list);
				//下载最新的城市数据
				requestUniversities();
			} catch (Exception e) {
				requestUniversities();
			}

		} else {
			try {
				InputStream is = new FileInputStream(cacheFile);
				String json = CommonUtils.readStream(is);
				JSONObject jsonObject = new JSONObject(json);
				List<BaseItem> list = parseUniversities(jsonObject, false);
				onError(list);
			} catch (Exception e) {
				// An unreadable cache is deleted and loadData runs again, this time taking the
				// asset path.
				cacheFile.delete();
				loadData();
				return;
			}
			refreshIfStale(cacheFile);
		}
	}

	@Override
	public void onCancel(Object data) {
		// The post-increment lets counts 0 to 3 through, so four retries follow before the fifth
		// cancel gives up.
		if (retryCount++ < 4) {
			requestUniversities();
		} else {
			// no more retries: waiting screens go on with the data they have
			loading = false;
		}
	}

	public List<UniversityItem> getCurrentUniversities() {
		List<UniversityItem> result = null;
		CityItem currentCity = getCurrentCity();
		if (currentCity != null) {
			List<UniversityItem> items = currentCity.getUniversities();
			result = new ArrayList<UniversityItem>();
			for (UniversityItem item : items) {
				if (item.matchesFlags(8)) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * Returns null when there is no list or when cityIndex is past its end.
	 */
	public CityItem getCurrentCity() {
		CityItem currentCity = null;
		if (cities != null) {
			currentCity = cities.size() > cityIndex ? cities.get(cityIndex) : null;
		}
		return currentCity;
	}

	public String getCurrentCityName() {
		CityItem currentCity = getCurrentCity();
		return currentCity != null ? currentCity.getTitle() : "";
	}

	/**
	 * Returns null when nothing is selected, unlike getCurrentCityName, which returns an empty
	 * string.
	 */
	public String getCurrentUniversityName() {
		UniversityItem item = getCurrentUniversity();
		return item != null ? item.getTitle() : null;
	}

	public UniversityItem getCurrentUniversity() {
		CityItem currentCity = getCurrentCity();
		List<UniversityItem> items = getCurrentUniversities();
		// items is non-null whenever a current city exists, and the size check is reached only in
		// that case.
		return (currentCity != null && items.size() > universityIndex) ? items.get(getUniversityIndex()) : null;
	}

	public boolean isLoading() {
		return loading;
	}

	public List<CityItem> getCities() {
		return cities;
	}

	public int getUniversityIndex() {
		return universityIndex;
	}

	public int getCityIndex() {
		return cityIndex;
	}

	public static interface OnDataLoadedListener {
		public void onDataLoaded();
	}

}
