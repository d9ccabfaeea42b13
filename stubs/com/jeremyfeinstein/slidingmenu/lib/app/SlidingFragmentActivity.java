/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (jfeinstein10), which no registry serves: a
 * small working replacement written from this app's callers. A FragmentActivity that owns a
 * SlidingMenu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private final SlidingMenu slidingMenu = new SlidingMenu();

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showRightMenu() {
        slidingMenu.showRightMenu();
    }
}
