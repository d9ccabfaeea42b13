/*
 * Checks ModuleDetailActivity through the Shell helpers: one fragment class per code from 0 to 9,
 * with codes 1 and 8 both leading to RecruitTabFragment. It also checks back on the code-7 screen.
 * The first press keeps the activity open and shows a toast, the second finishes it, and the test
 * expects no user to be logged in afterwards.
 */
package com.taldatix.shixi.shell_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.taldatix.shixi.shell_jobs.Shell.assertCodes;
import static com.taldatix.shixi.shell_jobs.Shell.open;
import static com.taldatix.shixi.shell_jobs.Shell.shown;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.GroupChatFragment;
import com.taldatix.shixi.fragment.JobExpFragment;
import com.taldatix.shixi.fragment.RecruitTabFragment;
import com.taldatix.shixi.fragment.TalkTabFragment;
import com.taldatix.shixi.fragment.intention.PersonalInfoFragment;
import com.taldatix.shixi.fragment.login.ValidatePhoneFragment;
import com.taldatix.shixi.fragment.search.CitySearchFragment;
import com.taldatix.shixi.fragment.search.KeywordSearchFragment;
import com.taldatix.shixi.fragment.search.XjhSearchFragment;
import com.taldatix.shixi.tools.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** ModuleDetailActivity: the fragment of each code, and back offered to the nested fragment first (BackStackHelper). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleDetailHostTest extends Shell {

    @Test
    public void moduleDetailPicksTheFragmentOfItsCode() {
        // A LinkedHashMap keeps the codes in order, so assertCodes checks them from 0 upward.
        Map<Integer, Class<?>> codes = new LinkedHashMap<>();
        codes.put(0, GroupChatFragment.class);
        codes.put(1, RecruitTabFragment.class);
        codes.put(2, CitySearchFragment.class);
        codes.put(3, XjhSearchFragment.class);
        codes.put(4, JobExpFragment.class);
        codes.put(5, TalkTabFragment.class);
        codes.put(6, ValidatePhoneFragment.class);
        codes.put(7, PersonalInfoFragment.class);
        codes.put(8, RecruitTabFragment.class);
        codes.put(9, KeywordSearchFragment.class);
        assertCodes(ModuleDetailActivity.class, codes);
    }

    @Test
    public void backInModuleDetailGoesToTheNestedFragmentFirst() {
        // Code 7 shows PersonalInfoFragment, the nested fragment that gets the back press.
        FragmentActivity activity = open(ModuleDetailActivity.class, new Intent().putExtra("ACTIONCEODE", 7));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The first press is consumed by showing this toast instead of finishing.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // After the second press finishes the screen, no user is expected to be logged in.
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

}
