/*
 * Cancels status-bar notifications by chat session from a lazily created singleton that holds an
 * application Context. Each session's notification id comes from its key's hash code. init must
 * run first; IMService.onCreate does this. Until then, cancelling does nothing.
 */
package com.brivazo.tt.imservice.manager;

import android.app.NotificationManager;
import android.content.Context;

/** Status-bar notifications of chat sessions; one notification id per session. */
public class IMNotificationManager {
    private static IMNotificationManager instance;
    /**
     * The application context rather than the given one, so the singleton does not keep a service
     * or activity alive.
     */
    private Context context;

    public static synchronized IMNotificationManager getInstance() {
        if (instance == null) {
            instance = new IMNotificationManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The same key always yields the same id, because String.hashCode depends only on the
     * characters.
     */
    public static int getSessionNotificationId(String sessionKey) {
        return sessionKey.hashCode();
    }

    /** The user opened the session: its notification goes away. */
    public void cancelSessionNotifications(String sessionKey) {
        // Does nothing before init or for a null key, which would otherwise throw in hashCode.
        if (context == null || sessionKey == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(getSessionNotificationId(sessionKey));
        }
    }
}
