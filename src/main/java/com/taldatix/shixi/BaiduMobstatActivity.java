package com.taldatix.shixi;

import android.support.v4.app.FragmentActivity;

import com.baidu.mobstat.StatService;

/**
 * Base activity that reports page resume/pause to Baidu mobstat.
 */
public class BaiduMobstatActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
