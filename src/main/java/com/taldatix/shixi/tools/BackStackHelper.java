package com.taldatix.shixi.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Utility to dispatch back button presses to nested fragments.
 */
public class BackStackHelper {

    /**
     * Only a fragment that is visible, has the user-visible hint set and implements
     * BackPressHandler is asked. Null gives false.
     */
    public static boolean dispatchBack(Fragment fragment) {
        if (fragment != null && fragment.isVisible() && fragment.getUserVisibleHint() && fragment instanceof BackPressHandler) {
            return ((BackPressHandler) fragment).handleBackPress();
        }
        return false;
    }

    /**
     * Starts at the activity's support fragment manager.
     */
    public static boolean dispatchBack(FragmentActivity activity) {
        return dispatchBack(activity.getSupportFragmentManager());
    }

    /**
     * Offers the press to the fragments from top to bottom, then pops this
     * manager's own back stack if it is not empty.
     */
    public static boolean dispatchBack(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            // Walks from the last fragment to the first, so the most recently added fragment is
            // asked first.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                if (dispatchBack(fragments.get(i))) {
                    return true;
                }
            }

            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return true;
            }

            // False means neither a fragment nor this manager consumed the press.
            return false;
        }

        return false;
    }

}
