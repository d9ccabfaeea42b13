/*
 * Profile tab that shows the avatar, name and university of the logged-in user, or a login prompt,
 * and turns taps on its rows into activity launches. onResume re-runs onViewCreated, so the header
 * reflects a login or logout made on another screen. Setting, detail and feedback pass the login
 * check; any other row opens the login screen when nobody is logged in. The collection row's
 * result comes back through onActivityResult, which can switch the home activity's menu.
 */
package com.taldatix.shixi.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.OtherDetailActivity;
import com.taldatix.shixi.ProfileDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.SettingActivity;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.cache.CampusTalkCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProfileFragment extends BaseMenuFragment {
    private TextView userNameView, universityView;
    private ImageView avatarView;

    @Override
    public void initViews(View view) {
        super.initViews(view);
        avatarView = (ImageView) view.findViewById(R.id.chat_image);
        userNameView = (TextView) view.findViewById(R.id.user_name_text_id);
        universityView = (TextView) view.findViewById(R.id.university_text_id);
        view.findViewById(R.id.action_detail_id).setOnClickListener(this);
        view.findViewById(R.id.action_setting_id).setOnClickListener(this);
        view.findViewById(R.id.action_feedback_id).setOnClickListener(this);
        view.findViewById(R.id.action_collection_id).setOnClickListener(this);
        view.findViewById(R.id.action_resumerecord_id).setOnClickListener(this);
        view.findViewById(R.id.action_courses_id).setOnClickListener(this);
        view.findViewById(R.id.action_resume_invitation).setOnClickListener(this);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        if (LoginManager.getInstance().isLoggedIn()) {
            // The avatar is cached in memory and on disk, and a failed load or an empty URL shows
            // the default head icon.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageOnFail(R.drawable.default_head_icon)
                    .showImageForEmptyUri(R.drawable.default_head_icon)
                    .build();
            ImageLoader.getInstance().displayImage(LoginManager.getInstance().getUser().getFaceLargeFullUrl(), avatarView, options);
            userNameView.setText(LoginManager.getInstance().getUser().getName());
            universityView.setVisibility(View.VISIBLE);
            universityView.setTextColor(Color.parseColor("#999999"));
            universityView.setText(LoginManager.getInstance().getUser().getUniversityName());
        } else {
            // Logged out: a login prompt replaces the name and the university line is hidden.
            userNameView.setText("点击登录");
            avatarView.setImageResource(R.drawable.default_head_icon);
            universityView.setVisibility(View.GONE);
        }
    }

    @Override
    public SearchFragment createMenuFragment() {
        return null;
    }

    @Override
    public boolean hasMoreButton() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the collection launch in onClick. With result code 1 it sets the
        // talk cache kind and, inside HomeActivity only, calls handleMenuClick with a null view
        // and index 0.
        if (requestCode == 1 && resultCode == 1) {
            CampusTalkCache.getInstance().kind = "myzone";
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity instanceof HomeActivity) {
                HomeActivity activity = (HomeActivity) fragmentActivity;
                activity.handleMenuClick(null, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        // The login check comes before the switch. Rows outside the first three reach it only when
        // logged in; otherwise the login screen opens instead.
        if (id == R.id.action_setting_id || id == R.id.action_detail_id || id == R.id.action_feedback_id || LoginManager.getInstance().isLoggedIn()) {
            Intent intent = null;
            switch (id) {
                case R.id.action_setting_id:
                    // Started for a result with code 100, while onActivityResult acts only on code
                    // 1.
                    startActivityForResult(new Intent(getActivity(), SettingActivity.class), 100);
                    break;
                case R.id.action_detail_id:
                    // Detail passes the check above without a login, so login is tested again
                    // here.
                    if (LoginManager.getInstance().isLoggedIn()) {
                        startActivity(new Intent(getActivity(), ProfileDetailActivity.class));
                    } else {
                        CommonUtils.startLoginActivity(getActivity());
                    }
                    break;
                case R.id.action_feedback_id:
                    // Feedback only builds its intent and is started plainly after the switch; the
                    // next three rows start for a result and return.
                    intent = new Intent(getActivity(), OtherDetailActivity.class);
                    intent.putExtra("ACTIONCEODE", 9);
                    break;
                case R.id.action_collection_id:
                    intent = new Intent(getActivity(), OtherDetailActivity.class);
                    // Request code 1 is the one onActivityResult handles.
                    intent.putExtra("ACTIONCEODE", 1);
                    startActivityForResult(intent, 1);
                    return;
                case R.id.action_resume_invitation:
                    intent = new Intent(getActivity(), OtherDetailActivity.class);
                    intent.putExtra("ACTIONCEODE", 8);
                    // Invitation and resume record share request code 130.
                    startActivityForResult(intent, 130);
                    return;
                case R.id.action_resumerecord_id:
                    intent = new Intent(getActivity(), OtherDetailActivity.class);
                    intent.putExtra("ACTIONCEODE", 2);
                    startActivityForResult(intent, 130);
                    return;
            }
            if (intent != null)
                startActivity(intent);
        } else {
            CommonUtils.startLoginActivity(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-running onViewCreated refreshes the header every time this fragment comes back to the
        // front.
        onViewCreated();
    }
}
