/*
 * Hosts one resume edit fragment chosen by the integer ACTIONKEY extra, which
 * MyNewAddResumeActivity sends as 0 to 8. createFragment maps the key to a new fragment. onCreate
 * shows that fragment in the container, or finishes at once when no fragment matches.
 * onBackPressed gives the fragment the first chance to consume the back key.
 */
package com.taldatix.shixi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.taldatix.shixi.fragment.BaseFragment;
import com.taldatix.shixi.fragment.resume.BasicInfoFragment;
import com.taldatix.shixi.fragment.resume2.AwardEditFragment;
import com.taldatix.shixi.fragment.resume2.JobExpEditFragment;
import com.taldatix.shixi.fragment.resume2.MyResumeCollegeJobFragment;
import com.taldatix.shixi.fragment.resume2.MyResumeEduFragment;
import com.taldatix.shixi.fragment.resume2.OtherInfoEditFragment;
import com.taldatix.shixi.fragment.resume2.PersonalQualFragment;
import com.taldatix.shixi.fragment.resume2.PracticeEditFragment;
import com.taldatix.shixi.fragment.resume2.ProjectEditFragment;

public class MyResumeEditActivity extends FragmentActivity {

    /**
     * Set once in onCreate and kept so onBackPressed can ask it first; it is null when the key
     * matched no case.
     */
    private BaseFragment currentFragment;

    private BaseFragment createFragment(int actionKey) {
        // Any key outside 0 to 8 leaves this null, including the -1 default used when the extra is
        // absent.
        BaseFragment retFragment = null;
        switch (actionKey) {
        case 0:
            retFragment = new MyResumeEduFragment();
            break;
        case 1:
            retFragment = new JobExpEditFragment();
            break;
        case 2:
            retFragment = new ProjectEditFragment();
            break;
        case 3:
            retFragment = new MyResumeCollegeJobFragment();
            break;
        case 4:
            retFragment = new PersonalQualFragment();
            break;
        case 5:
            retFragment = new AwardEditFragment();
            break;
        case 6:
            retFragment = new PracticeEditFragment();
            break;
        case 7:
            retFragment = new OtherInfoEditFragment();
            break;
        case 8:
            retFragment = new BasicInfoFragment();
        }
        return retFragment;
    }

    private void showFragment(int containerId, Fragment fragment) {
        if (fragment != null) {
            // replace rather than add, so the container holds only this fragment; a null fragment
            // is ignored.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(containerId, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first. When onBackPressed returns true, the activity stays
        // open.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 软键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_my_resume_edit);
        int actionKey = getIntent().getIntExtra("ACTIONKEY", -1);
        // A new fragment is built on every onCreate, so a recreated activity replaces whatever the
        // fragment manager restored with a fresh instance.
        currentFragment = createFragment(actionKey);
        if (currentFragment == null) {
            finish();
        } else {
            showFragment(R.id.container, currentFragment);
        }
    }
}
