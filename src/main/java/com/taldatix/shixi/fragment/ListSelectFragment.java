/*
 * Base for list screens that react to item clicks and hand the chosen item to a callback.
 * Subclasses handle the clicks; the callback is stored through a setter that returns this, so
 * calls can be chained.
 */
package com.taldatix.shixi.fragment;

import android.support.v4.app.Fragment;
import android.widget.AdapterView;

public abstract class ListSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private OnSelectCallback listener;

    public OnSelectCallback getListener() {
        return listener;
    }

    public ListSelectFragment setListener(OnSelectCallback l) {
        listener = l;
        return this;
    }

    public static interface OnSelectCallback {
        void onSelect(Fragment fragment, int window, Object obj, String title);
    }

}
