/*
 * Gives screens access to the chat managers as an Android bound service. Binding returns a binder
 * whose getService yields this instance, and each getter returns the process-wide singleton of one
 * manager. A screen therefore reaches the same objects whether it goes through the service or
 * calls getInstance directly. onCreate passes this service to the notification manager as its
 * context, which cancelling notifications needs.
 */
package com.brivazo.tt.imservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.brivazo.tt.imservice.manager.ContactManager;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.IMMessageManager;
import com.brivazo.tt.imservice.manager.IMNotificationManager;
import com.brivazo.tt.imservice.manager.SessionManager;
import com.brivazo.tt.imservice.manager.UnreadMsgManager;

/** The chat service, bound by IMServiceConnector; it hands out the chat managers. */
public class IMService extends Service {
    private static final String TAG = "IMService";

    /**
     * A local binder, so clients in the same process receive the service object itself rather than
     * a proxy.
     */
    public class IMServiceBinder extends Binder {
        public IMService getService() {
            return IMService.this;
        }
    }

    private final IMServiceBinder binder = new IMServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        IMNotificationManager.getInstance().init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public IMLoginManager getLoginManager() {
        return IMLoginManager.getInstance();
    }

    public SessionManager getSessionManager() {
        return SessionManager.getInstance();
    }

    public IMGroupManager getGroupManager() {
        return IMGroupManager.getInstance();
    }

    public ContactManager getContactManager() {
        return ContactManager.getInstance();
    }

    public IMMessageManager getMessageManager() {
        return IMMessageManager.getInstance();
    }

    public UnreadMsgManager getUnreadMsgManager() {
        return UnreadMsgManager.getInstance();
    }

    public IMNotificationManager getNotificationManager() {
        return IMNotificationManager.getInstance();
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
