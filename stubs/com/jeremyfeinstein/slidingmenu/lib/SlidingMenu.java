/*
 * Stand-in for SlidingMenu (jfeinstein10), which no registry serves: a small working replacement
 * written from this app's callers. It keeps whether sliding is enabled and shows or hides the menu
 * view; opening the menu needs sliding enabled.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.view.View;

public class SlidingMenu {

    private boolean slidingEnabled = true;
    private boolean rightMenuShowing;
    private View menu;

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public void setMenu(View view) {
        menu = view;
    }

    /** Opens the right menu; with sliding disabled the content stays in front. */
    public void showRightMenu() {
        if (slidingEnabled) {
            rightMenuShowing = true;
            if (menu != null) {
                menu.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Closes the menu, bringing the content back to the front. */
    public void showContent() {
        rightMenuShowing = false;
        if (menu != null) {
            menu.setVisibility(View.GONE);
        }
    }

    public boolean isMenuShowing() {
        return rightMenuShowing;
    }
}
