/*
 * Lets the user choose how to upload a resume attachment. The computer button replaces the
 * activity's container content with ComputerUploadFragment, using slide animations and a
 * back-stack entry. The phone button starts UploadAttachmentActivity for a result with request
 * code 1. When that activity returns with result code 2, onActivityResult closes this screen
 * through the host activity's back press.
 */
package com.taldatix.shixi.fragment.resume;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.taldatix.shixi.R;
import com.taldatix.shixi.UploadAttachmentActivity;
import com.taldatix.shixi.fragment.TitleBarFragment;
import com.tencent.mm.opensdk.utils.Log;

public class AttachmentUploadFragment extends TitleBarFragment {

    @Override
    public String getTitle() {
        return "上传简历附件";
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        rootView.findViewById(R.id.btn_upload_by_computer).setOnClickListener(this);
        rootView.findViewById(R.id.btn_upload_by_phone).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_upload_attachment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("tag", "requestCode: "+requestCode+" resultCode: "+resultCode);
        // Only this exact pair closes the screen. Request code 1 matches the phone-upload launch
        // below, and any other result leaves the user on this page.
        if (requestCode == 1 && resultCode == 2) getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_upload_by_computer) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The back-stack entry named resume lets the back key return from the computer
            // instructions to this page.
            transaction.addToBackStack("resume");
            transaction.setCustomAnimations(R.anim.info_view_in_animation, R.anim.info_view_left_out_animation,
                    R.anim.info_view_left_in_animation, R.anim.info_view_out_animation);
            transaction.replace(R.id.container, new ComputerUploadFragment()).commit();
        } else if (v.getId() == R.id.btn_upload_by_phone) startActivityForResult(
                new Intent(getActivity(), UploadAttachmentActivity.class), 1);
    }
}
