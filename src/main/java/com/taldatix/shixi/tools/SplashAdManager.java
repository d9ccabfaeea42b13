/*
 * Supplies the splash ad image through a SplashAdCallback. Ad data is a JSON object keyed by
 * yyyy-MM-dd dates, each entry holding imageUrl, title and url, and readAdField reads today's
 * entry. The data is cached as mobile-splash.json in the app cache dir and counts as valid only if
 * last modified today; otherwise fetchAdData requests fresh data, saves it on a background thread
 * and preloads every entry's image into Universal Image Loader's disk cache. setContext and
 * setCallback must be called before loadSplash, and results may arrive at once or later from the
 * request or image loader.
 */
package com.taldatix.shixi.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.taldatix.shixi.request.promo.HomepageAdRequest;
import com.taldatix.shixi.request.promo.SplashAdRequest;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class SplashAdManager {
	private static SplashAdManager instance;
	private JSONObject adData;
	private static String cacheName = "mobile-splash";
	/**
	 * Both the data keys and isToday's comparison use this pattern, so keys must match it exactly,
	 * including zero-padded month and day.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public interface SplashAdCallback {
		public void onResult(boolean sucess, Bitmap bitmap);
	}

	private SplashAdCallback callback;
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();
	private Context context;

	private SplashAdManager() {
	}

	public static SplashAdManager getInstance() {
		if (instance == null) {
			instance = new SplashAdManager();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setCallback(SplashAdCallback callback) {
		this.callback = callback;
	}

	/**
	 * Plain string equality against today's formatted date, so any key in another form never
	 * counts as today.
	 */
	public boolean isToday(String dateStr) {
		Date currentDate = new Date();
		String currentDateStr = dateFormat.format(currentDate);
		return currentDateStr.equals(dateStr);
	}

	/**
	 * Reports only when a same-day cache was read: the disk-cached image first, else a download of
	 * today's imageUrl, else false; when loadCache fetched instead, fetchAdData's handlers report.
	 * The return value is false on every path.
	 */
	public boolean loadSplash() {
		if (loadCache()) {
			Bitmap cachedBitmap = getCachedBitmap();
			if (cachedBitmap != null) {
				callback.onResult(true, cachedBitmap);
			} else {
				if (!TextUtils.isEmpty(getImageUrl())) {
					ImageLoader.getInstance().loadImage(getImageUrl(), displayOptions, loadingListener);
				} else {
					callback.onResult(false, null);
				}
			}
		}
		return false;
	}

	/**
	 * True only when a same-day cache file was parsed into adData; a missing, stale or unreadable
	 * file triggers fetchAdData, the unreadable one being deleted first.
	 */
	public boolean loadCache() {
		boolean needUpdateAd = false;
		String fileRoot = context.getCacheDir().getAbsolutePath();
		File cacheFile = new File(fileRoot + "/" + cacheName + ".json");
		if (!cacheFile.exists()) {
			fetchAdData();
		} else {
			if (isCacheExpired(cacheFile)) {
				fetchAdData();
			} else {
				try {
					String cachedData = CommonUtils.readStream(new FileInputStream(cacheFile));
					adData = new JSONObject(cachedData);
					needUpdateAd = true;
				} catch (Exception e) {
					cacheFile.delete();
					fetchAdData();
				}
			}
		}
		return needUpdateAd;
	}

	public Bitmap getCachedBitmap() {
		DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
		// Returns null when today's image has not been downloaded yet; decodeFile can also return
		// null for a file it cannot decode.
		File file = diskCache.get(getImageUrl());
		if (file != null) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return null;
	}

	private boolean isCacheExpired(File cacheFile) {
		// get the last modification information
		Date modifyDate = new Date(cacheFile.lastModified());
		Log.i("tag", "modifyDate: " + modifyDate.getTime());
		Log.i("tag", "isToday: " + isToday(dateFormat.format(modifyDate)));
		// Expired means last modified on any other day, so data fetched late in the evening
		// expires at the next midnight.
		return !isToday(dateFormat.format(modifyDate));
	}

	private String getImageUrl() {
		return readAdField("imageUrl");
	}

	public String getTitle() {
		return readAdField("title");
	}

	public String getUrl() {
		return readAdField("url");
	}

	/**
	 * A null adData, a missing entry for today or a missing field all yield an empty string.
	 */
	private String readAdField(String name) {
		if (adData != null) {
			Date date = new Date();
			String dateStr = dateFormat.format(date);
			String result = "";
			try {
				result = adData.getJSONObject(dateStr).getString(name);
			} catch (Exception e) {
			}
			return result;
		}
		return "";
	}

	public void clearCache() {
		String fileRoot = context.getCacheDir().getAbsolutePath();
		File cacheFile = new File(fileRoot + "/" + cacheName + ".json");
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
		// With adData cleared, every readAdField call returns empty until new data arrives.
		adData = null;
	}

	/**
	 * Blocks overlapping fetches; both request handlers reset it.
	 */
	private boolean updating = false;

	public void fetchAdData() {
		Log.i("tag", "updateCurrentAdData");
		// Calls made while a request is in flight are dropped, and that request's result is what
		// gets reported.
		if (!updating) {
			updating = true;
			SplashAdRequest.Builder splashAdRequest = new SplashAdRequest.Builder();
			splashAdRequest.setZone(AppPreferences.getInstance().getCity());
			splashAdRequest.setCallback(new HomepageAdRequest.Callback() {
				@Override
				public void onSuccess(JSONObject response) {
					// The old file is removed before saveAdCache writes the new response.
					clearCache();
					adData = response;
					saveAdCache();
					// loadAdImages reports once: today's image, or false when today has none.
					loadAdImages();
					updating = false;
				}

				@Override
				public void onError(VolleyError error) {
					if (callback != null) {
						callback.onResult(false, null);
					}
					updating = false;
				}
			});
			splashAdRequest.asBase().send();
		}
	}

	private void loadAdImages() {
		// Walks every dated entry so other days' images are predownloaded; only today's entry is
		// wired to loadingListener and so to the callback.
		Iterator<String> iterator = adData.keys();
		boolean callBackTrigged = false;
		try {
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object value = adData.get(key);
				if (value instanceof JSONObject) {
					JSONObject adObject = (JSONObject) value;
					if (adObject.has("imageUrl")) {
						ImageLoadingListener listener = null;
						String url = adObject.getString("imageUrl");
						if (isToday(key)) {
							listener = loadingListener;
							callBackTrigged = true;
						}
						DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
						File file = diskCache.get(url);
						// Other days load with a null listener just to fill the disk cache;
						// today's image already on disk is reported at once through
						// getCachedBitmap.
						if (file == null) {
							ImageLoader.getInstance().loadImage(url, displayOptions, listener);
						} else if (listener != null && callback != null) {
							callback.onResult(true, getCachedBitmap());
						}
					}
				}
			}
		} catch (Exception e) {
		}

		// Reports false when no today entry with an imageUrl was seen, including when a JSON error
		// ends the walk before reaching it.
		if (!callBackTrigged && callback != null) {
			callback.onResult(false, null);
		}
	}

	/**
	 * Shared by loadSplash and loadAdImages: failure and cancellation report false, completion
	 * hands over the decoded bitmap.
	 */
	private ImageLoadingListener loadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (callback != null) {
				callback.onResult(false, null);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			if (callback != null) {
				callback.onResult(true, loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			if (callback != null) {
				callback.onResult(false, null);
			}
		}
	};

	private void saveAdCache() {
		// Writes the JSON on its own thread, reading adData when the thread runs rather than when
		// it starts.
		new Thread(new Runnable() {
			public void run() {
				if (adData != null) {
					String fileRoot = context.getCacheDir().getAbsolutePath();
					File cacheFile = new File(fileRoot + "/" + cacheName + ".json");
					BufferedWriter writer = null;
					try {
						writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
								cacheFile)));
						writer.write(adData.toString());
						writer.flush();
						writer.close();
					} catch (Exception e) {
						if (writer != null) {
							try {
								writer.close();
							} catch (Exception ignored) {
							}
						}
						// Deleting a partial file keeps it from being taken as today's cache by
						// loadCache.
						if (cacheFile.exists()) {
							cacheFile.delete();
						}
					}
				}
			};
		}).start();

	}

}
