/*
 * Base for fragments with a back button and a title supplied by getTitle. initViews first looks up
 * both views in the content view, then wires the back click and sets the title. It also owns a
 * loading dialog that is dropped after each hide and dismissed when the fragment is destroyed.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.DialogUtils;

public abstract class TitleBarFragment extends BaseFragment implements View.OnClickListener
{
    public abstract String getTitle();

    private TextView titleView;
    private ImageView backImage;

    private Dialog loadingDialog;

    private void initBackButton()
    {
        if (backImage != null)
        {
            backImage.setOnClickListener(this);
        }

        // A null title leaves the layout's own text in place.
        if (titleView != null && getTitle() != null)
        {
            titleView.setText(getTitle());
        }
    }

    @Override
    public void initViews(View contentView)
    {
        this.initTopBar();
        this.initBackButton();
    }

    public void initTopBar()
    {
        titleView = (TextView) getContentView().findViewById(R.id.top_bar_title_id);
        backImage = (ImageView) getContentView().findViewById(R.id.top_bar_left_image_back);
    }

    public void goBack()
    {
        this.getActivity().onBackPressed();
    }

    public void showLoading()
    {
        if (loadingDialog == null)
        {
            loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        }
        loadingDialog.show();
    }

    /**
     * Clearing the reference makes the next showLoading build a new dialog.
     */
    public void hideLoading()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view == backImage)
        {
            this.goBack();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        hideLoading();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only when the host has a sliding menu: swiping it open is disabled each time this
        // fragment resumes.
        if (getSlidingActivity() != null)
        {
            getSlidingActivity().getSlidingMenu().setSlidingEnabled(false);
        }
    }
}
