/*
 * Checks host activities that show exactly one fragment chosen from a code or from intent extras,
 * plus the popup's image carousel. Shell.open starts a host with an intent, Shell.shown gives the
 * fragment it displays, and Shell.assertCodes walks a code-to-class map for one host. The carousel
 * test compares page bitmaps pixel by pixel. It finds the page in view by laying out the ViewPager
 * at a fixed size and matching child positions against the scroll offset.
 */
package com.taldatix.shixi.shell_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.taldatix.shixi.shell_jobs.Shell.assertCodes;
import static com.taldatix.shixi.shell_jobs.Shell.open;
import static com.taldatix.shixi.shell_jobs.Shell.shown;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.BulletinActivity;
import com.taldatix.shixi.CitySelectActivity;
import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.OtherDetailActivity;
import com.taldatix.shixi.PopupActivity;
import com.taldatix.shixi.ProfileDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.RegisterFragmentActivity;
import com.taldatix.shixi.ResumeDetailActivity;
import com.taldatix.shixi.fragment.BulletinListFragment;
import com.taldatix.shixi.fragment.CitySelectFragment;
import com.taldatix.shixi.fragment.CollectionFragment;
import com.taldatix.shixi.fragment.FeedbackFragment;
import com.taldatix.shixi.fragment.GroupBulletinFragment;
import com.taldatix.shixi.fragment.MjfxFragment;
import com.taldatix.shixi.fragment.ProfileDetailFragment;
import com.taldatix.shixi.fragment.ResumeInvitationFragment;
import com.taldatix.shixi.fragment.ResumeRecordFragment;
import com.taldatix.shixi.fragment.intention.PhoneAuthFragment;
import com.taldatix.shixi.fragment.resume.AttachmentUploadFragment;
import com.taldatix.shixi.fragment.resume.MyResumeNewFragment;
import com.taldatix.shixi.fragment.search.KeywordSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;
import java.util.Map;

/** The hosts that pick one fragment by their code or extras (ModuleDetailActivity: ModuleDetailHostTest), the popup carousel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentHostsTest extends Shell {

    @Test
    public void otherAndResumeDetailPickTheFragmentOfTheirCode() {
        // A LinkedHashMap keeps the codes in insertion order for assertCodes, and the map is
        // cleared and refilled for the second host.
        Map<Integer, Class<?>> codes = new LinkedHashMap<>();
        codes.put(1, CollectionFragment.class);
        codes.put(2, ResumeRecordFragment.class);
        codes.put(4, MjfxFragment.class);
        codes.put(6, MyResumeNewFragment.class);
        codes.put(8, ResumeInvitationFragment.class);
        codes.put(9, FeedbackFragment.class);
        codes.put(10, AttachmentUploadFragment.class);
        // 11 (AttachmentResumeInfoFragment) shows ResumeManager's resume, which the resume tab loads first.
        assertCodes(OtherDetailActivity.class, codes);

        codes.clear();
        codes.put(10, AttachmentUploadFragment.class);
        // ResumeDetailActivity is only checked for code 10, which maps to the same upload fragment
        // as in OtherDetailActivity.
        assertCodes(ResumeDetailActivity.class, codes);
    }

    @Test
    public void singleFragmentHostsShowTheirFragment() {
        // Fully qualified because the KeywordSearchFragment imported above is a different class
        // from the search package.
        assertEquals(com.taldatix.shixi.fragment.KeywordSearchFragment.class,
                shown(open(KeywordSearchActivity.class, new Intent().putExtra("source", "sx"))).getClass());
        assertEquals(CitySelectFragment.class, shown(open(CitySelectActivity.class, new Intent())).getClass());
        assertEquals(ProfileDetailFragment.class, shown(open(ProfileDetailActivity.class, new Intent())).getClass());
        assertEquals(PhoneAuthFragment.class, shown(open(RegisterFragmentActivity.class, new Intent())).getClass());
        // With showlist true the host shows the list fragment and passes the groupId extra on as a
        // fragment argument, checked as 7 below.
        Fragment list = shown(open(BulletinActivity.class, new Intent().putExtra("showlist", true).putExtra("groupId", 7)));
        assertEquals(BulletinListFragment.class, list.getClass());
        assertEquals(7, list.getArguments().getInt("groupId"));

        // With showlist false the same host shows a single bulletin built from the title, content
        // and time extras.
        FragmentActivity detail = open(BulletinActivity.class, new Intent().putExtra("showlist", false).putExtra("groupId", 7)
                .putExtra("title", "群公告").putExtra("content", "周五下午三点开宣讲会").putExtra("bulletinTime", "2026-12-18 15:00"));
        assertEquals(GroupBulletinFragment.class, shown(detail).getClass());
        // The first argument prints every visible text if the content string is missing.
        assertTrue(AppHost.visibleTexts(detail).toString(), AppHost.visibleTexts(detail).contains("周五下午三点开宣讲会"));
    }

    @Test
    public void popupShowsAnEndlessCarouselOfAlternatingImages() throws Exception {
        FragmentActivity popup = open(PopupActivity.class, new Intent());
        ViewPager pager = popup.findViewById(R.id.fragment_popup_viewpager);
        // Both drawables are decoded so the bitmaps shown by the pages can be compared with
        // sameAs.
        Bitmap login = BitmapFactory.decodeResource(popup.getResources(), R.drawable.login_show_logo);
        Bitmap side = BitmapFactory.decodeResource(popup.getResources(), R.drawable.side_menu_top_logo);

        int start = pager.getCurrentItem();
        // A start item past 1000 leaves pages on both sides, so moving backwards from the start
        // still lands on a valid page.
        assertTrue(start > 1000);
        // The start page shows the login image, while the pages one step right and one step left
        // both show the other image, so the images alternate from item to item.
        assertTrue(current(pager).sameAs(login));
        pager.setCurrentItem(start + 1, false);
        // setCurrentItem is called without smooth scrolling, then pending work runs for 200 ms so
        // the pager can create the new page before it is read.
        AppHost.runUntil(() -> false, 200);
        assertTrue(current(pager).sameAs(side));
        pager.setCurrentItem(start - 1, false);
        AppHost.runUntil(() -> false, 200);
        assertTrue(current(pager).sameAs(side));
    }

    /** The image of the page in view. */
    private static Bitmap current(ViewPager pager) {
        // Exact 480 by 800 measure and layout give the children real positions; without them every
        // left edge stays 0 and no page could be told apart.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The pager places item n at left 480·n and scrolls to the current item, so for item n
            // both values equal 480·n.
            if (child.getLeft() == pager.getScrollX()) {
                // Each page must be an ImageView holding a BitmapDrawable, or these casts throw.
                return ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
            }
        }
        throw new AssertionError("no page in view");
    }
}
