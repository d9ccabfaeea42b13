/*
 * Fills a ViewPager with six ImageViews that alternate between two drawables and lets the user
 * swipe through them without reaching an end. initViews finds the pager, and setupPager builds the
 * images, installs LoopPagerAdapter and jumps to a middle position so swiping works far in both
 * directions. The adapter maps every pager position onto the six images by remainder.
 */
package com.taldatix.shixi.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.taldatix.shixi.R;

import java.util.ArrayList;

public class BannerPopupFragment extends BaseFragment {
    private ViewPager pager;

    private void setupPager() {

        ArrayList<ImageView> images = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ImageView image = new ImageView(getActivity());
            // Odd i gives login_show_logo and even i gives side_menu_top_logo; for example, i = 1
            // gives (1+1)%2 == 0.
            image.setImageResource((i + 1) % 2 == 0 ? R.drawable.login_show_logo : R.drawable.side_menu_top_logo);
            image.setScaleType(ImageView.ScaleType.CENTER);
            images.add(image);
        }
        pager.setAdapter(new LoopPagerAdapter(images));
        // Integer.MAX_VALUE / 2 is 1073741823, and 1073741823 % 6 is 3, so the first page shown is
        // image 3.
        pager.setCurrentItem(Integer.MAX_VALUE / 2);
    }

    @Override
    public void initViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.fragment_popup_viewpager);
        setupPager();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_popup;
    }

    private class LoopPagerAdapter extends PagerAdapter {
        private ArrayList<ImageView> images;

        public LoopPagerAdapter(ArrayList<ImageView> images) {
            this.images = images;
        }

        /**
         * Views are not removed here; instantiateItem detaches an image from its old parent when
         * that image is reused.
         */
        @Override
        public void destroyItem(ViewGroup container, int i, Object o) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            // Position 7 maps to index 1; the negative branch only matters if a negative position
            // arrives.
            int index = i % images.size();
            if (index < 0) {
                index += images.size();
            }
            ImageView image = images.get(index);
            // One ImageView serves many positions and a view can have only one parent, so it is
            // detached from any earlier parent before being added to the container.
            ViewParent parent = image.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(image);
            }
            container.addView(image);
            return image;
        }

        @Override
        public int getCount() {
            // Reports a huge count so the pager never reaches an end in practice.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
