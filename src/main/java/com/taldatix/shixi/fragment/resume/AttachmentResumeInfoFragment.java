/*
 * Shows one attachment resume: its name as the title, the user's card info, and a grid of preview
 * images. The resume is read from ResumeManager in onCreate, which openResume in
 * MyResumeNewFragment sets before starting the detail screen. On resume, a pending user's card
 * info is refreshed.
 */
package com.taldatix.shixi.fragment.resume;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taldatix.shixi.Item.MyResumeItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.TitleBarFragment;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.ResumeManager;
import com.taldatix.shixi.widget.CardInfoView;
import com.taldatix.shixi.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class AttachmentResumeInfoFragment extends TitleBarFragment {
    MyResumeItem resumeItem;
    NoScrollGridView imageGrid;
    private CardInfoView cardInfoView;

    private ImageGridAdapter imageAdapter;
    /**
     * Shared by all adapters: a default logo while loading, on failure and for empty URLs, memory
     * and disk caching, EXIF orientation, and RGB_565, which takes 2 bytes per pixel instead of 4
     * for ARGB_8888.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_logo)
            .showImageOnFail(R.drawable.default_logo)
            .showImageForEmptyUri(R.drawable.default_logo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    @Override
    public String getTitle() {
        // Depends on resumeItem, which onCreate sets before the title bar is built.
        return resumeItem.getResumeName();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        cardInfoView = (CardInfoView) view.findViewById(R.id.view_card_info);
        // The card is bound once when the view is built; onResume only asks LoginManager for a
        // refresh.
        cardInfoView.bindCardData(LoginManager.getInstance().getUser().getInfoObject());
        imageGrid = (NoScrollGridView) view.findViewById(R.id.image_grid_view);
        // The adapter keeps the item's URL list and reads it on every count and bind.
        imageAdapter = new ImageGridAdapter(resumeItem.getPreviewImageUrls(), getContext());
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_attachment_resume_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumeItem = ResumeManager.getInstance().getResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh is asked for only while the user is pending.
        if(LoginManager.getInstance().getUser().isPending()) {
            LoginManager.getInstance().refreshCardInfo();
        }
    }

    /**
     * Feeds the grid one ImageView per preview URL.
     */
    public static class ImageGridAdapter extends BaseAdapter {
        private List<String> imageUrls;
        private Context context;

        public ImageGridAdapter(List<String> imageUrls, Context context) {
            this.imageUrls = imageUrls;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list gives zero items, so the grid stays empty instead of failing.
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return imageUrls.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every id is 0, so no stable ids are offered.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Only new views get layout params and scaling; recycled ones keep theirs.
            if (view == null) {
                view = new ImageView(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ImageView) view).setAdjustViewBounds(true);
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Every bind loads again, so a recycled ImageView gets the new URL's image or the
            // default logo in place of the earlier row's picture.
            ImageLoader.getInstance().displayImage(imageUrls.get(i), (ImageView) view, imageOptions);
            return view;
        }
    }
}
