/*
 * Unlike the real ShareSDK, share() reaches no app or network, does nothing while no listener is
 * set, and never calls onError or onCancel.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (social sharing service, not served by any registry): share()
 * sends nothing anywhere and reports completion to the listener on the main thread.
 */
public class Platform {

    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put("platform", name);
                result.put("params", params.toMap());
                l.onComplete(Platform.this, ACTION_SHARE, result);
            }
        });
    }

    /** The share content; keeps what the caller sets. */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setContentType(int type) {
            values.put("shareType", type);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        HashMap<String, Object> toMap() {
            return new HashMap<String, Object>(values);
        }
    }
}
