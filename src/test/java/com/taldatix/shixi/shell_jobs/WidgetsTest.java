package com.taldatix.shixi.shell_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.ContactsListFragment;
import com.taldatix.shixi.fragment.MessageListFragment;
import com.taldatix.shixi.widget.EmailAutoCompleteTextView;
import com.taldatix.shixi.widget.ShareDialog;
import com.taldatix.shixi.widget.datapicker.view.MyTimePicker;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.Item.SXPositionItem;
import com.taldatix.shixi.tools.ItemCache;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The widgets' jobs, through the screens that use them: drop-down filter menu, date picker, segmented tabs, e-mail suggestions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    @BeforeClass
    public static void serverFirst() throws Exception {
        AppHost.server().setSplashAd(false);
    }

    @Before
    public void loggedIn() throws Exception {
        AppHost.registerImService();
        Shell.login();
    }

    private static FragmentActivity module(int code) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(ModuleDetailActivity.class,
                new Intent().putExtra("ACTIONCEODE", code).putExtra("flag", 1)).setup().get();
        AppHost.runUntil(() -> false, 500);
        return activity;
    }

    /** The shown TextView with exactly this text under the root. */
    static TextView text(View root, String text) {
        List<TextView> found = new ArrayList<>();
        find(root, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void find(View view, String text, List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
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
        assertNotNull(title + " in " + AppHost.visibleTexts(activity), tab);
        ((View) tab.getParent()).performClick();
        AppHost.runUntil(() -> false, 300);
    }

    @Test
    public void dropDownMenuOpensItsPopupOverTheListAndClosesOnTheMask() throws Exception {
        FragmentActivity activity = module(2);
        View target = activity.findViewById(R.id.drop_menu_view_id);
        tapTab(activity, "职位类别");
        assertTrue("popup shown", target.isShown());
        ListView types = target.findViewById(R.id.list_type);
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
        target.findViewById(R.id.text_date).performClick();
        AppHost.runUntil(() -> false, 200);
        assertTrue(target.findViewById(R.id.layout_pick_date).isShown());
        // The wheels start at today; confirming puts that day on the filter bar and closes the menu.
        List<String> wheels = AppHost.visibleTexts(activity);
        assertTrue(wheels.toString(), wheels.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        target.findViewById(R.id.button_confirm_date).performClick();
        AppHost.runUntil(() -> false, 500);
        assertTrue("popup closed", !target.isShown());
        assertNotNull(text(activity.getWindow().getDecorView(), new SimpleDateFormat("MM-dd").format(new Date())));
    }

    @Test
    public void segmentedTabsSwapMessagesAndContacts() throws Exception {
        FragmentActivity activity = module(0);
        assertTrue(AppHost.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("messageListFragment") != null, 3000));
        RadioButton contacts = activity.findViewById(R.id.radio_contact_button);
        contacts.performClick();
        AppHost.runUntil(() -> false, 300);
        assertTrue(fragmentIn(activity) instanceof ContactsListFragment);
        ((RadioButton) activity.findViewById(R.id.radio_message_button)).performClick();
        AppHost.runUntil(() -> false, 300);
        assertTrue(fragmentIn(activity) instanceof MessageListFragment);
    }

    private static Object fragmentIn(FragmentActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getChildFragmentManager().findFragmentById(R.id.frame_container) != null) {
                return f.getChildFragmentManager().findFragmentById(R.id.frame_container);
            }
        }
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void shareDialogOffersFourTargetsAndStopsAtWeChatWhereItIsMissing() throws Exception {
        ItemCache.getInstance().setItem(new SXPositionItem(new JSONObject("{\"id\":\"60001\",\"title\":\"Java实习生\"}")));
        FragmentActivity detail = Robolectric.buildActivity(ItemDetailActivity.class).setup().get();
        assertTrue(AppHost.runUntil(() -> text(detail.getWindow().getDecorView(), "Java实习生") != null, 5000));
        detail.findViewById(R.id.bar_menu_share_id).performClick();
        assertTrue("share dialog", AppHost.runUntil(() -> shareDialog() != null, 5000));
        Dialog share = shareDialog();
        GridView grid = share.findViewById(R.id.share_grid_id);
        List<String> targets = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            targets.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.share_menu_item_id)).getText().toString());
        }
        assertEquals(List.of("微信好友", "朋友圈", "QQ空间", "QQ"), targets);

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AppHost.runUntil(() -> false, 200);
        assertTrue(!share.isShowing());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    private static Dialog shareDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ShareDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void emailFieldSuggestsAddressesForTheTypedName() throws Exception {
        org.robolectric.android.controller.ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        EmailAutoCompleteTextView email = new EmailAutoCompleteTextView(activity);
        activity.setContentView(email);
        controller.windowFocusChanged(true);
        email.requestFocus();
        email.setText("bob@");
        AppHost.runUntil(() -> email.isPopupShowing() && email.getAdapter().getCount() == 5, 3000);
        assertTrue(email.isPopupShowing());
        assertEquals(5, email.getAdapter().getCount());
        assertEquals("bob@qq.com", row(email, 0));

        // A tap on the third suggestion.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(android.R.id.list);
        if (list == null) {
            list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        }
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("bob@gmail.com", email.getText().toString());
    }

    @Test
    public void timePickerOpensOnTheCurrentHourAndMinute() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar before = Calendar.getInstance();
        MyTimePicker picker = new MyTimePicker(activity, null);
        activity.setContentView(picker);
        AppHost.runUntil(() -> false, 200);
        Calendar after = Calendar.getInstance();
        // The wheels show five rows; the middle one is the value picked.
        String hour = ((TextView) ((ViewGroup) picker.findViewById(R.id.wvHour)).getChildAt(2)).getText().toString();
        String minute = ((TextView) ((ViewGroup) picker.findViewById(R.id.wvMinute)).getChildAt(2)).getText().toString();
        String shown = ((TextView) picker.findViewById(R.id.txtTime)).getText().toString();
        List<String> now = List.of(String.format("%02d:%02d", before.get(Calendar.HOUR_OF_DAY), before.get(Calendar.MINUTE)),
                String.format("%02d:%02d", after.get(Calendar.HOUR_OF_DAY), after.get(Calendar.MINUTE)));
        assertTrue(shown, now.contains(shown));
        assertTrue(hour + ":" + minute, now.contains(String.format("%02d:%02d", Integer.parseInt(hour), Integer.parseInt(minute))));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String row(EmailAutoCompleteTextView email, int position) {
        ListAdapter adapter = email.getAdapter();
        View view = adapter.getView(position, null, (ViewGroup) email.getParent());
        return ((TextView) view.findViewById(R.id.tv)).getText().toString();
    }
}
