/*
 * These tests drive three widgets through the module screens. Each test starts logged in through
 * Shell's @Before. module(code) opens ModuleDetailActivity for one page and pauses, and tapTab
 * finds a tab title by its exact visible text and clicks the title's parent. Popups, the date
 * picker and the fragment swaps are then checked through what isShown reports and what the
 * fragment managers hold. NATIVE graphics mode is set on the class.
 */
package com.taldatix.shixi.shell_jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.ContactsListFragment;
import com.taldatix.shixi.fragment.MessageListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The widgets' jobs, through the screens that use them: drop-down filter menu, date picker, segmented tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest extends Shell {

    /**
     * The code extra selects the page. These tests use 2 and 3 for the filtered lists and 0 for
     * messages, and flag is always 1.
     */
    private static FragmentActivity module(int code) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(ModuleDetailActivity.class,
                new Intent().putExtra("ACTIONCEODE", code).putExtra("flag", 1)).setup().get();
        // The condition never holds, so this only pauses 500 ms for the page's posted loading.
        AppHost.runUntil(() -> false, 500);
        return activity;
    }

    /** The shown TextView with exactly this text under the root. */
    static TextView text(View root, String text) {
        List<TextView> found = new ArrayList<>();
        find(root, text, found);
        // Gives the first match in depth-first order (a parent before its children), or null when
        // nothing visible carries the text.
        return found.isEmpty() ? null : found.get(0);
    }

    private static void find(View view, String text, List<TextView> found) {
        // A view that is not shown ends the search for its whole subtree, so text inside hidden
        // popups or pages is never matched.
        if (!view.isShown()) {
            return;
        }
        // The comparison is on the full text, so a tab reading "职位类别 ▼" would not match "职位类别".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** A tap on a drop-down tab (the tab is the title's parent). */
    private static void tapTab(Activity activity, String title) throws Exception {
        TextView tab = text(activity.getWindow().getDecorView(), title);
        // On failure, the message lists every visible text, showing what the screen held instead.
        assertNotNull(title + " in " + AppHost.visibleTexts(activity), tab);
        ((View) tab.getParent()).performClick();
        // This pause gives the popup time to open before the caller checks it.
        AppHost.runUntil(() -> false, 300);
    }

    @Test
    public void dropDownMenuOpensItsPopupOverTheListAndClosesOnTheMask() throws Exception {
        FragmentActivity activity = module(2);
        // The drop-down view is both the popup and its mask: it is shown after a tab tap, and a
        // click on it closes it again.
        View target = activity.findViewById(R.id.drop_menu_view_id);
        tapTab(activity, "职位类别");
        assertTrue("popup shown", target.isShown());
        ListView types = target.findViewById(R.id.list_type);
        // The category list is filled after the popup opens, so the test waits up to 3 s for an
        // adapter with at least one row.
        assertTrue(AppHost.runUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0, 3000));

        target.performClick();
        AppHost.runUntil(() -> false, 300);
        assertTrue("popup closed", !target.isShown());
    }

    @Test
    public void datePickerInTheTalkTimeFilterSetsTheChosenDay() throws Exception {
        FragmentActivity activity = module(3);
        View target = activity.findViewById(R.id.drop_menu_view_id);
        tapTab(activity, "宣讲时间");
        assertTrue("popup shown", target.isShown());
        // Tapping the date text reveals the picker layout inside the same popup.
        target.findViewById(R.id.text_date).performClick();
        AppHost.runUntil(() -> false, 200);
        assertTrue(target.findViewById(R.id.layout_pick_date).isShown());
        // The wheels start at today; confirming puts that day on the filter bar and closes the menu.
        List<String> wheels = AppHost.visibleTexts(activity);
        // The wheels show the full day zero-padded as year-month-day, and that string must be
        // among the visible texts.
        assertTrue(wheels.toString(), wheels.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        target.findViewById(R.id.button_confirm_date).performClick();
        AppHost.runUntil(() -> false, 500);
        assertTrue("popup closed", !target.isShown());
        // The filter bar shows only month and day (MM-dd), so the check searches for that shorter
        // form.
        assertNotNull(text(activity.getWindow().getDecorView(), new SimpleDateFormat("MM-dd").format(new Date())));
    }

    @Test
    public void segmentedTabsSwapMessagesAndContacts() throws Exception {
        FragmentActivity activity = module(0);
        // The message fragment is attached later under this tag, so the test waits up to 3 s
        // before touching the radio buttons.
        assertTrue(AppHost.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("messageListFragment") != null, 3000));
        RadioButton contacts = activity.findViewById(R.id.radio_contact_button);
        contacts.performClick();
        AppHost.runUntil(() -> false, 300);
        assertTrue(fragmentIn(activity) instanceof ContactsListFragment);
        ((RadioButton) activity.findViewById(R.id.radio_message_button)).performClick();
        AppHost.runUntil(() -> false, 300);
        assertTrue(fragmentIn(activity) instanceof MessageListFragment);
    }

    /**
     * The list fragment can sit in frame_container inside a top-level fragment's child manager.
     * Those managers are searched first, then the activity's own manager; the result is null if
     * neither holds one.
     */
    private static Object fragmentIn(FragmentActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getChildFragmentManager().findFragmentById(R.id.frame_container) != null) {
                return f.getChildFragmentManager().findFragmentById(R.id.frame_container);
            }
        }
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
