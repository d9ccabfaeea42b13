/*
 * Shows one of two bulletin fragments in the activity's single container, chosen by the "showlist"
 * intent extra. When that extra is true or absent, the list fragment gets the group id. Otherwise
 * the group id goes to the single-bulletin fragment together with the title, content and
 * bulletinTime extras.
 */
package com.taldatix.shixi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.taldatix.shixi.fragment.BulletinListFragment;
import com.taldatix.shixi.fragment.GroupBulletinFragment;

public class BulletinActivity extends FragmentActivity {
    /**
     * Read once from the intent in onCreate; defaults to true, so an intent without the extra
     * opens the list.
     */
    private boolean showList;
    private int groupId;
    private String title;
    private String content;
    private String bulletinTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_layout);
        showList = getIntent().getBooleanExtra("showlist",true);
        // A missing groupId extra becomes 0 and is forwarded unchanged to either fragment.
        groupId = getIntent().getIntExtra("groupId",0);
        if(showList) {
            BulletinListFragment fragment = new BulletinListFragment();
            Bundle args = new Bundle();
            args.putInt("groupId",groupId);
            fragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace rather than add, so whatever the container already holds is swapped out
            // instead of stacked under a second fragment.
            transaction.replace(R.id.container,fragment);
            transaction.commit();
        }else{
            title = getIntent().getStringExtra("title");
            content = getIntent().getStringExtra("content");
            bulletinTime = getIntent().getStringExtra("bulletinTime");
            GroupBulletinFragment fragment = new GroupBulletinFragment();
            Bundle args = new Bundle();
            args.putInt("groupId",groupId);
            args.putString("title",title);
            args.putString("content",content);
            args.putString("bulletinTime",bulletinTime);
            fragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container,fragment);
            transaction.commit();
        }
    }

}
