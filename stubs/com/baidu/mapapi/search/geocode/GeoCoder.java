package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (not served by any registry): with no map data it answers from what it is given: the address (city and address) at the position of the stand-in location setting (LocationClient.currentPosition()); an empty address is not found. The answer arrives on the main thread.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(final GeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                String address = option.address == null ? "" : option.address.trim();
                LatLng location = address.length() == 0 ? null : LocationClient.currentPosition();
                String full = (option.city == null ? "" : option.city) + address;
                listener.onGetGeoCodeResult(new GeoCodeResult(full, location));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
