package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK (not served by any registry): with no map data it answers from what it is given: the queried city and address, placed at the stand-in location setting (Baidu LocationClient.currentPosition()) converted back to GCJ-02; an empty address finds nothing. Result code 0 means success, as the app reads it. The answer arrives on the main thread.
 */
public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int code);

        void onRegeocodeSearched(RegeocodeResult result, int code);
    }

    private OnGeocodeSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
                String name = query.getLocationName() == null ? "" : query.getLocationName().trim();
                if (name.length() > 0) {
                    LatLng bd = LocationClient.currentPosition();
                    // BD-09 back to GCJ-02, the coordinates AMap answers in.
                    double xPi = Math.PI * 3000.0 / 180.0;
                    double x = bd.longitude - 0.0065;
                    double y = bd.latitude - 0.006;
                    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
                    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
                    String city = query.getCity() == null ? "" : query.getCity();
                    addresses.add(new GeocodeAddress(city + name, new LatLonPoint(z * Math.sin(theta), z * Math.cos(theta))));
                }
                listener.onGeocodeSearched(new GeocodeResult(query, addresses), 0);
            }
        });
    }
}
