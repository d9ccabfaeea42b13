/*
 * Shows one of two attachment-resume screens chosen by the ACTIONCEODE extra. It uses the same
 * codes 10 and 11 that OtherDetailActivity uses, but without the sliding menu, and any other code
 * closes the activity at once.
 */
package com.taldatix.shixi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.taldatix.shixi.fragment.BaseFragment;
import com.taldatix.shixi.fragment.TitleBarFragment;
import com.taldatix.shixi.fragment.resume.AttachmentResumeInfoFragment;
import com.taldatix.shixi.fragment.resume.AttachmentUploadFragment;

/**
 * [个人简历详细界面]
 * */
public class ResumeDetailActivity extends FragmentActivity {

    private BaseFragment createFragment(int actiontag) {
        // Typed as TitleBarFragment, so both choices must be TitleBarFragments, returned as the
        // BaseFragment supertype; every code except 10 and 11 yields null.
        TitleBarFragment retFragment = null;
        switch (actiontag) {
            case 10:
                retFragment = new AttachmentUploadFragment();
                break;
            case 11:
                retFragment = new AttachmentResumeInfoFragment();
                break;

        }
        return retFragment;
    }

    private void showFragment(int containerId, Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(containerId, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_layout);

        // Defaults to -1 when the extra is missing, which createFragment maps to null and onCreate
        // then answers with finish().
        int actiontagstr = getIntent().getIntExtra("ACTIONCEODE", -1);
        BaseFragment fragment = createFragment(actiontagstr);
        if (fragment == null) {
            finish();
        } else {
            showFragment(R.id.container, fragment);
        }
    }

}
