/*
 * Opens one of several screens, chosen by the integer ACTIONCEODE extra, inside a sliding-menu
 * activity. createFragment maps the code to a new fragment. onCreate first sets the main content
 * and the behind view that the sliding menu needs. It then shows the fragment in the container, or
 * finishes when the code is unknown.
 */
package com.taldatix.shixi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.taldatix.shixi.fragment.BaseFragment;
import com.taldatix.shixi.fragment.CollectionFragment;
import com.taldatix.shixi.fragment.FeedbackFragment;
import com.taldatix.shixi.fragment.MjfxFragment;
import com.taldatix.shixi.fragment.ResumeInvitationFragment;
import com.taldatix.shixi.fragment.ResumeRecordFragment;
import com.taldatix.shixi.fragment.resume.AttachmentResumeInfoFragment;
import com.taldatix.shixi.fragment.resume.AttachmentUploadFragment;
import com.taldatix.shixi.fragment.resume.MyResumeNewFragment;

public class OtherDetailActivity extends SlidingFragmentActivity {

    private BaseFragment createFragment(int actiontag) {
        BaseFragment retFragment = null;
        // Handled codes are 1, 2, 4, 6, 8, 9, 10 and 11; any other code, including the -1 from a
        // missing extra, returns null. Case order has no effect because every case breaks.
        switch (actiontag) {
        case 1:
            retFragment = new CollectionFragment();
            break;
        case 2:
            retFragment = new ResumeRecordFragment();
            break;
        case 4:
            retFragment = new MjfxFragment();
            break;
        case 10:
            retFragment = new AttachmentUploadFragment();
            break;
        case 11:
            retFragment = new AttachmentResumeInfoFragment();
            break;
        case 6:
            retFragment = new MyResumeNewFragment();
            break;
        case 9:
            retFragment = new FeedbackFragment();
            break;
        case 8:
            retFragment = new ResumeInvitationFragment();
            break;
        }
        return retFragment;
    }

    private void showFragment(int containerId, Fragment fragment) {
        if (fragment != null) {
            // replace leaves only the new fragment in the container; a null fragment is ignored.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(containerId, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_layout);
        // the side menu of a BaseMenuFragment (MjfxFragment's filters) goes into menu_frame
        setBehindContentView(R.layout.menu_frame);
        // Defaults to -1 when the extra is missing, which createFragment turns into null and thus
        // into finish().
        int actiontagstr = getIntent().getIntExtra("ACTIONCEODE", -1);
        BaseFragment fragment = createFragment(actiontagstr);
        if (fragment == null) {
            finish();
        } else {
            showFragment(R.id.container, fragment);
        }
    }
}
