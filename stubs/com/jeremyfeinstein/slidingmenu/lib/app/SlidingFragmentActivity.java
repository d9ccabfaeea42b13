/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (jfeinstein10), which no registry serves: a
 * small working replacement written from this app's callers. A FragmentActivity that owns a
 * SlidingMenu; the view given to setBehindContentView lies over the content while the menu shows,
 * and back closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private final SlidingMenu slidingMenu = new SlidingMenu();

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Call after setContentView. */
    public void setBehindContentView(int layoutResID) {
        View menu = getLayoutInflater().inflate(layoutResID, null);
        menu.setVisibility(View.GONE);
        addContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        slidingMenu.setMenu(menu);
    }

    public void showRightMenu() {
        slidingMenu.showRightMenu();
    }

    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }
}
