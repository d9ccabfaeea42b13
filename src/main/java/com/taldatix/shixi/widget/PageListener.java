/*
 * Marker interface that is a ViewPager page-change listener with no members of its own.
 */
package com.taldatix.shixi.widget;

import android.support.v4.view.ViewPager;

public interface PageListener extends ViewPager.OnPageChangeListener
{
}
