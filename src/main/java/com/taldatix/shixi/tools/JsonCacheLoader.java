/*
 * Keeps one JSON document per set of keys in the app cache directory, passes it to a CacheCallback
 * and refreshes it from the server. Keys added with addKey name both the file (joined by '_' plus
 * .json) and the request type (joined by ','), so at least one key must be added before load,
 * buildCacheName or buildRequest. load reads the cached file or, when there is none, the bundled
 * asset, reports it through onLoaded, then fetches remotely if the file was missing or is older
 * than the expiry. A successful fetch is written back and reported through onUpdated. Every write
 * runs on a new thread.
 */
package com.taldatix.shixi.tools;

import android.content.Context;

import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.api.request.ConstRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCacheLoader {
    // cached data older than 12 hours is fetched again
    private static long cacheExpireMillis = 12 * 3600 * 1000;
    private Context context;
    /**
     * Empty until the first addKey; each addKey rebuilds it from the whole key list.
     */
    private String cacheName = "";
    private List<String> keys = new ArrayList<>();
    private CacheCallback callback;

    public JsonCacheLoader(Context context) {
        this.context = context;
    }

    private void refreshIfExpired(File cache) {
        // A null or absent file always triggers a fetch; otherwise the limit is 12 * 3600 * 1000 =
        // 43,200,000 ms, so a file last modified that long ago or longer is refetched.
        boolean shouldUpdate = cache == null
                || !cache.exists()
                || System.currentTimeMillis() - cache.lastModified() >= cacheExpireMillis;
        if (shouldUpdate) {
            fetchRemote();
        }
    }

    private void saveToFile(final JSONObject data) {
        // The write runs off the calling thread, so a loadData right after it may still see the
        // old file or none.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rootPath = context.getCacheDir()
                        .getAbsolutePath();
                File dataFile = new File(rootPath + "/"
                        + cacheName);
                try {
                    if (dataFile.exists()) {
                        String s = CommonUtils
                                .readStream(new FileInputStream(
                                        dataFile));
                        // Identical content is not rewritten, which also leaves the file's
                        // modification time, and so its expiry clock, where it was.
                        if (s != null && s.length() > 0 && s.equals(data.toString())) {
                            return;
                        }
                    }
                    BufferedWriter bw = new BufferedWriter(
                            new OutputStreamWriter(
                                    new FileOutputStream(dataFile)));
                    try {
                        bw.write(data.toString());
                        bw.flush();
                    } finally {
                        bw.close();
                    }
                } catch (Exception e) {
                    // Any read or write failure removes the file so a half-written document is not
                    // read back; the next load then falls back to the asset.
                    if (dataFile.exists()) {
                        dataFile.delete();
                    }
                }
            }
        }).start();
    }

    // reads the cache file, or the bundled asset of the same name when there is no cache yet
    private void loadData(boolean refreshOnLoad) {
        String rootPath = context.getCacheDir().getAbsolutePath();
        File dataFile = new File(rootPath + "/" + cacheName);
        if (!dataFile.exists()) {
            try {
                InputStream is = context.getAssets().open(
                        cacheName);
                String content = CommonUtils.readStream(is);
                JSONObject obj = new JSONObject(content);
                // The asset copy is stored so later loads read the cache instead; the remote fetch
                // below is still made directly when refreshOnLoad is set.
                saveToFile(obj);
                if (callback != null) {
                    callback.onLoaded(obj, keys);
                }
                if (refreshOnLoad) {
                    fetchRemote();
                }
            } catch (Exception e) {
                // Without a readable asset nothing is reported locally, and only the remote fetch
                // can deliver data.
                if (refreshOnLoad) {
                    fetchRemote();
                }
            }
        } else {
            try {
                String content = CommonUtils
                        .readStream(new FileInputStream(
                                dataFile));
                JSONObject obj = new JSONObject(content);
                if (callback != null) {
                    callback.onLoaded(obj, keys);
                }
            } catch (Exception e) {
                // An unparseable cache file is deleted and load starts over, which now takes the
                // asset branch; the return skips the expiry check on the deleted file.
                e.printStackTrace();
                dataFile.delete();
                load();
                return;
            }
            if (refreshOnLoad) {
                refreshIfExpired(dataFile);
            }
        }
    }

    private void updateCacheName() {
        cacheName = buildCacheName();
    }

    private void fetchRemote() {
        AuthRequest.Builder o = buildRequest();
        o.setCallback(new AuthRequest.Callback() {

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // A response without a status string throws JSONException, which is only
                    // printed, so neither callback fires.
                    String status = data.getString("status")
                            .toLowerCase();
                    // The status is compared case-insensitively. Any other status falls back to
                    // the local copy, as an error does.
                    if ("success".equals(status)) {
                        saveToFile(data);
                        if (callback != null) {
                            callback.onUpdated(data, keys);
                        }
                    } else {
                        // refreshOnLoad is false here and in onError, so falling back to local
                        // data cannot start another fetch and loop.
                        loadData(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                loadData(false);
            }

        });
        BaseRequest request = o.asBase();
        request.getFullUrl();
        request.send();
    }

    public String buildCacheName() {
        final StringBuilder b = new StringBuilder();
        for (String s : keys) {
            b.append(s).append("_");
        }
        // With keys cityhot, zone, university and tag the builder holds
        // cityhot_zone_university_tag_ and the last character is cut, giving
        // cityhot_zone_university_tag.json; with no keys substring(0, -1) throws.
        return b.substring(0, b.length() - 1) + ".json";
    }

    public void setCallback(CacheCallback callback) {
        this.callback = callback;
    }

    public void addKey(String s) {
        keys.add(s);
        updateCacheName();
    }

    public void load() {
        loadData(true);
    }

    public AuthRequest.Builder buildRequest() {
        ConstRequest.ConstRequestBuilder o = new ConstRequest.ConstRequestBuilder();
        StringBuilder keyString = new StringBuilder();
        for (String key : keys) {
            keyString.append(key).append(",");
        }
        // The trailing comma is cut the same way, so those four keys give the type
        // cityhot,zone,university,tag.
        o.setType(keyString.substring(0, keyString.length() - 1));
        return o;
    }

    public static interface CacheCallback {
        /**
         * onLoaded carries local data from the cache file or asset, onUpdated data just fetched
         * and saved; both receive the loader's own key list.
         */
        void onLoaded(JSONObject data, List<String> keys);

        void onUpdated(JSONObject data, List<String> keys);
    }
}
