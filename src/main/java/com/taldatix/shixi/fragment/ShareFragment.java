/*
 * Adds a share action to top-bar fragments. Tapping the share button asks the server for the share
 * text, link and icon of the current InfoItem, then opens ShareDialog. The icon is downloaded
 * first so it can become the thumbnail: if that download fails or is cancelled the dialog opens
 * without one, and if the request itself fails the local item is shared. One loading dialog covers
 * the request and the download, and subclasses reuse showLoading and hideLoading for their own
 * requests.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.ShareableItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.api.request.ShareInfoRequest;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

public class ShareFragment extends TopBarFragment
{
    /**
     * Must be set through setInfoItem before the share button is tapped, because share calls
     * methods on it directly.
     */
    private InfoItem infoItem;

    private Dialog loadingDialog;

    private void showShareDialog(ShareableItem item)
    {
        new ShareDialog(getActivity()).setItem(item).show();
    }

    /**
     * A null bitmap leaves the thumbnail unset, and the dialog opens either way.
     */
    private void shareWithBitmap(final ShareDialog.ShareItem shareItem, Bitmap bitmap)
    {
        if (bitmap != null)
        {
            shareItem.setThumbnail(bitmap);
        }
        showShareDialog(shareItem);
    }

    public Fragment setInfoItem(InfoItem infoItem)
    {
        this.infoItem = infoItem;
        return this;
    }

    @Override
    public void initViews(View contentView)
    {
        super.initViews(contentView);
        final View shareBtn = contentView.findViewById(R.id.bar_menu_share_id);
        if (shareBtn != null)
        {
            shareBtn.setOnClickListener(this);
        }
    }

    /**
     * The loading dialog stays up through both the request and the icon download. Three of the
     * four image callbacks hide it and then share, and onLoadingStarted does nothing.
     */
    public void share(final InfoItem item)
    {
        this.showLoading();
        ShareInfoRequest.ShareInfoRequestBuilder shareInfoRequestBuilder = new ShareInfoRequest.ShareInfoRequestBuilder();
        shareInfoRequestBuilder.setKind(item.getCategory());
        shareInfoRequestBuilder.setInfoId(item.getArticleId());
        if (LoginManager.getInstance().isLoggedIn())
        {
            shareInfoRequestBuilder.setAuth(LoginManager.getInstance().getUser().getAuth());
        }
        shareInfoRequestBuilder.setCallback(new AuthRequest.Callback()
        {
            @Override
            public void onSuccess(JSONObject jsonObject)
            {
                final String title = CommonUtils.optString(jsonObject, "title", "");
                final String desc = CommonUtils.optString(jsonObject, "desc", "");
                final String iconUrl = CommonUtils.optString(jsonObject, "iconUrl", "");
                final String shareUrl = CommonUtils.optString(jsonObject, "shareUrl", "");
                final ShareDialog.ShareItem shareItem = new ShareDialog.ShareItem(shareUrl, title, null, iconUrl);
                ImageLoader.getInstance().loadImage(iconUrl, new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        hideLoading();
                        shareWithBitmap(shareItem, null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        hideLoading();
                        shareWithBitmap(shareItem, loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        hideLoading();
                        shareWithBitmap(shareItem, null);
                    }
                });
            }

            @Override
            public void onError(String errorMessage)
            {
                // 请求失败，使用本地数据
                hideLoading();
                // The local item must also implement ShareableItem, otherwise this cast throws.
                showShareDialog((ShareableItem) item);
            }
        });
        shareInfoRequestBuilder.request().send();
    }


    /**
     * The base class handles back and more clicks before the share button is checked.
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v.getId() == R.id.bar_menu_share_id)
        {
            share(infoItem);
        }
    }

    /**
     * Only dismisses the dialog: it is kept and shown again by the next showLoading.
     */
    public void hideLoading()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * Created once per fragment on first use, bound to the current activity.
     */
    public void showLoading()
    {
        if (loadingDialog == null)
        {
            loadingDialog = DialogUtils.createLoadingDialog(this.getActivity());
        }
        loadingDialog.show();
    }
}
