package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (not served by any registry): with no road data it answers from what it is given: one route straight from the start node to the end node (none when either is missing). The answer arrives on the main thread.
 */
public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean transitSearch(final TransitRoutePlanOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<TransitRouteLine> lines = new ArrayList<TransitRouteLine>();
                if (option.from != null && option.from.location != null && option.to != null && option.to.location != null) {
                    lines.add(new TransitRouteLine(option.from.location, option.to.location));
                }
                listener.onGetTransitRouteResult(new TransitRouteResult(lines));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
