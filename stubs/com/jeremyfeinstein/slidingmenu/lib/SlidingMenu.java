/*
 * Stand-in for SlidingMenu (jfeinstein10), which no registry serves: a small working replacement
 * written from this app's callers. It keeps whether sliding is enabled and whether the right menu
 * is showing; opening the menu needs sliding enabled.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public class SlidingMenu {

    private boolean slidingEnabled = true;
    private boolean rightMenuShowing;

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    /** Opens the right menu; with sliding disabled the content stays in front. */
    public void showRightMenu() {
        if (slidingEnabled) {
            rightMenuShowing = true;
        }
    }

    public boolean isMenuShowing() {
        return rightMenuShowing;
    }
}
