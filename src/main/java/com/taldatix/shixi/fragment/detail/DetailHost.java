/*
 * Callbacks a detail child view uses to read content, positions, apply targets and the app bar,
 * and to send resumes.
 */
package com.taldatix.shixi.fragment.detail;

import android.support.design.widget.AppBarLayout;

import java.util.List;

interface DetailHost {

    String getContent();

    List<String> getInfoPositions();

    String getApplyUrl();

    void sendResume();

    AppBarLayout getAppBarLayout();

    String getEmail();
}
