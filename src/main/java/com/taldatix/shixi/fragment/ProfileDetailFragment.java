/*
 * Shows the logged-in user's account details (card info, email and phone) from the User held by
 * LoginManager. When that user's info object is not loaded yet, it is fetched with MyInfoTask and
 * the views are filled when the reply arrives; otherwise they are filled at once. A tap on the
 * update-password row swaps in UpdatePasswordFragment with a back-stack entry.
 */
package com.taldatix.shixi.fragment;

import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.account.MyInfoTask;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.user.User;
import com.taldatix.shixi.widget.CardInfoView;

import org.json.JSONObject;

public class ProfileDetailFragment extends TitleBarFragment {

    private CardInfoView cardInfoView;

    private View bindEmailLayout;

    private TextView emailView;

    private TextView phoneView;

    private User user;

    @Override
    public String getTitle() {
        return "个人账号";
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        emailView = (TextView) view.findViewById(R.id.email_text_id);
        phoneView = (TextView) view.findViewById(R.id.phone_text_id);
        view.findViewById(R.id.update_pass_action_id).setOnClickListener(this);
        cardInfoView = (CardInfoView) view.findViewById(R.id.view_card_info);
        bindEmailLayout = view.findViewById(R.id.layout_bind_email);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The user is read once per view creation and kept for the request callback and onResume.
        user = LoginManager.getInstance().getUser();
        if (user.getInfoObject() == null) {
            initBackButton();
        } else {
            refreshInfo();
        }
    }

    private void refreshInfo() {
        cardInfoView.bindCardData(user.getInfoObject());
        // Email and phone may be empty or the literal text "null"; both count as missing. A
        // missing email hides the whole email row, while a missing phone leaves a single space in
        // its view.
        if (TextUtils.isEmpty(user.getEmail()) || "null".equals(user.getEmail())) {
            bindEmailLayout.setVisibility(View.GONE);
        } else {
            emailView.setText(user.getEmail());
            bindEmailLayout.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(user.getPhone()) || "null".equals(user.getPhone())) {
            phoneView.setText(" ");
        } else {
            phoneView.setText(user.getPhone());
        }
    }

    // 资料未加载时先向服务器请求用户信息
    public void initBackButton() {
        MyInfoTask.MyInfoBuilder builder = new MyInfoTask.MyInfoBuilder();
        builder.setAuth(user.getAuth());
        builder.setCallback(new AuthRequest.Callback() {
            @Override
            public void onSuccess(JSONObject object) {
                // Updates the shared User from the reply and clears its pending flag before the
                // views are redrawn, so onResume stops asking LoginManager for a refresh.
                user.updateFromJson(object);
                user.setPending(false);
                refreshInfo();
            }

            @Override
            public void onError(String message) {

            }
        });
        builder.asBase().send();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_detail_layout;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.update_pass_action_id: {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.info_view_in_animation, R.anim.info_view_left_out_animation, R.anim.info_view_left_in_animation, R.anim.info_view_out_animation);
                transaction.replace(R.id.container, new UpdatePasswordFragment());
                // The back-stack entry lets Back return to this screen; commitAllowingStateLoss
                // commits even after the activity has saved its state.
                transaction.addToBackStack("detail");
                transaction.commitAllowingStateLoss();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks LoginManager to refresh card info for as long as the user is still
        // marked pending.
        if (user.isPending()) {
            LoginManager.getInstance().refreshCardInfo();
        }
    }
}
