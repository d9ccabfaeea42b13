/*
 * Wraps a ServiceConnection to IMService for a screen. connect starts the binding and creates the
 * service if needed. On connection the service is taken from the binder and onIMServiceConnected
 * is called; disconnect unbinds and clears it. Subclasses supply both callbacks.
 */
package com.brivazo.tt.imservice.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivazo.tt.imservice.service.IMService;

/** Binds IMService for a screen; onIMServiceConnected runs once getIMService() can be used. */
public abstract class IMServiceConnector {
    private IMService imService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof IMService.IMServiceBinder) {
                imService = ((IMService.IMServiceBinder) service).getService();
            }
            // Also runs when the binder is not an IMServiceBinder, in which case getIMService()
            // stays null.
            onIMServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            imService = null;
            IMServiceConnector.this.onServiceDisconnected();
        }
    };

    public boolean connect(Context context) {
        return context.bindService(new Intent(context, IMService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void disconnect(Context context) {
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound,
            // for example on a second disconnect; that case is swallowed.
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // never bound
        }
        imService = null;
    }

    /** null until the service is bound. */
    public IMService getIMService() {
        return imService;
    }

    public abstract void onIMServiceConnected();

    public abstract void onServiceDisconnected();
}
