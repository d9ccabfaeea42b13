/*
 * Process-wide holder of one Volley RequestQueue plus helpers around it: queue creation with an
 * optional host rewrite, cancellation, cache clearing and size reporting, and statistics events.
 * init must supply a Context before any call that builds the queue or reads the context. The queue
 * is built lazily by the first addRequest or enqueue and reused after that. Every queue routes its
 * URLs through rewriteUrl, so setting the taldatix.server system property redirects all traffic
 * without touching request code.
 */
package com.taldatix.shixi.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.taldatix.shixi.Item.BaseItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestManager {
    private static RequestManager instance = new RequestManager();
    private RequestQueue queue;
    private Context context;
    /**
     * Maps the source name from AppPreferences to the event id that sendListStat reports under.
     */
    private Map<String, String> channelIds = new HashMap<>();

    private RequestManager() {
        VolleyLog.DEBUG = false;
        VolleyLog.setTag("app_volley");

        channelIds.clear();
        channelIds.put("xjh", "1002");
        channelIds.put("zph", "1004");
        channelIds.put("zw", "1006");
        channelIds.put("mjfx", "1008");
        channelIds.put("gs", "1010");
        channelIds.put("xz", "1012");
    }

    public static RequestManager getInstance() {
        if (instance == null) instance = new RequestManager();
        return instance;
    }

    private String currentChannelId() {
        String key = AppPreferences.getInstance().getSourceName();
        // An unknown source name, or one mapped to an empty id, falls back to 1002; for example
        // source zph yields 1004 and source brand yields 1002.
        String channelId = "1002";
        if (channelIds.containsKey(key)) {
            channelId = channelIds.get(key);
        }
        if (TextUtils.isEmpty(channelId)) {
            channelId = "1002";
        }
        return channelId;
    }

    public void init(Context c) {
        context = c;
    }

    public void addRequest(Request<?> r) {
        // A newly made Volley queue is already running; on an existing one start() is called again
        // so a queue halted by release() resumes. enqueue skips this restart.
        if (null == queue) {
            queue = newQueue(context);
        } else {
            queue.start();
        }
        queue.add(r);
    }

    public void clearCacheEntry(String key) {
        if (queue != null) {
            // Before the queue exists there is nothing to remove, and empty keys are ignored.
            if (!TextUtils.isEmpty(key)) {
                queue.getCache().remove(key);
            }
        }
    }

    public String getAppVersionName() {
        PackageManager pm = context.getPackageManager();
        String versionName = null;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Null when the package lookup fails.
        return versionName;
    }

    public void enqueue(Request<?> r) {
        if (queue == null) {
            queue = newQueue(context);
        }
        queue.add(r);
    }

    public void sendListStat() {
        if (context != null) {
            // A logged-out user sends an empty nickname, so the label starts with the two spaces,
            // as in "  list:xjh".
            String nickname = LoginManager.getInstance().isLoggedIn() ?
                    LoginManager.getInstance().getUser().getName() : "";
            StatService.onEvent(
                    context,
                    currentChannelId(),
                    (nickname + "  list:" + AppPreferences.getInstance().getSourceName()),
                    1
            );
            // A second event with fixed id and label accompanies every list event.
            StatService.onEvent(context, "2000", "action", 1);
        }
    }

    public void clearExpiredCache() {
    }

    /**
     * @return size of the volley and image disk caches in kilobytes
     */
    public String getCacheSize() {
        File downloadCache = new File(context.getCacheDir(), "volley");
        long downloadCacheKb = CommonUtils.getDirSize(downloadCache);
        long imageCacheKb = CommonUtils.getDirSize(ImageLoader.getInstance().getDiskCache().getDirectory());
        // The two sizes are added before dividing by 1024, so rounding down happens once, on the
        // total.
        long totalKb = (downloadCacheKb + imageCacheKb) / 1024;
        return totalKb + "kb";
    }

    public void clearAllCache() {
        if (queue != null) {
            queue.getCache().clear();
        }
        ImageLoader.getInstance().clearDiskCache();
    }

    public void clearImageCache() {
        if (queue != null) {
            // Only requests tagged "image" are cancelled, then the image loader's memory and disk
            // caches are both cleared.
            queue.cancelAll("image");
        }
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * Cancels every queued request; requests carry no tag, so all are matched.
     */
    public void cancelAll() {
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    /**
     * Cancels the queued list-page requests (ItemListRequest) only; other requests go on.
     */
    public void cancelListRequests() {
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return request instanceof ItemListRequest;
                }
            });
        }
    }

    public void release() {
        if (queue != null) {
            // The queue object is kept; addRequest restarts it, while enqueue adds to it without
            // restarting.
            queue.stop();
        }
    }

    /**
     * The only place a queue is made. Its HurlStack sends every URL through rewriteUrl.
     */
    private static RequestQueue newQueue(Context context) {
        return Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return RequestManager.rewriteUrl(originalUrl);
            }
        }));
    }

    /**
     * With the system property taldatix.server set (e.g. http://127.0.0.1:8080), the scheme, host
     * and port of the URL are replaced by the server's; unset, the URL is returned as written.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("taldatix.server");
        if (server == null || server.trim().length() == 0 || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        try {
            // A server value that is not a valid URL lands in the catch and leaves the URL
            // unchanged; a server without a port contributes only its host.
            java.net.URL target = new java.net.URL(server.trim());
            int end = start + 3;
            while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
                end++;
            }
            return target.getProtocol() + "://" + target.getAuthority() + url.substring(end);
        } catch (java.net.MalformedURLException e) {
            return url;
        }
    }

    public static class ItemListListener implements Response.ErrorListener, Response.Listener<List<BaseItem>> {
        private ResponseCallback listener;

        public ItemListListener(ResponseCallback l) {
            listener = l;
        }

        @Override
        public void onResponse(List<BaseItem> response) {
            if (listener != null) {
                listener.onError(response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (listener != null) {
                listener.onCancel(error);
            }
        }
    }
}
