package com.taldatix.shixi.resume_jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import org.robolectric.shadows.ShadowDialog;

/** What a person does on the resume screens: open the online resume, tap, type, pick, return; the start each test shares. */
public abstract class Steps {
    @BeforeClass
    public static void serverFirst() throws Exception {
        AppHost.server().setSplashAd(false);
    }

    @Before
    public void loggedIn() throws Exception {
        Demo.login();
    }

    /** Home with the resume tab shown and its list loaded. */
    static FragmentActivity resumeTab() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        assertTrue("resume list", AppHost.runUntil(() -> {
            ListView list = (ListView) home.findViewById(R.id.list_resume);
            return list != null && list.getAdapter() != null && list.isShown() && list.getCount() > 1;
        }, 8000));
        return home;
    }

    /** The online-resume overview of the first resume, opened by tapping its row in the resume tab. */
    static Activity overview() throws Exception {
        Demo.firstResume();
        FragmentActivity home = resumeTab();
        ListView list = (ListView) home.findViewById(R.id.list_resume);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return started(home);
    }

    /** The activity the given one started last (for a result or not), created and resumed. */
    static Activity started(Activity from) throws Exception {
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        Intent next = forResult != null ? forResult.intent : shadowOf(from).peekNextStartedActivity();
        assertNotNull("a screen was started", next);
        return AppHost.front(from);
    }

    /** Taps a view that starts a screen for a result; the started intent (left in the queue). */
    static Intent tapForResult(Activity activity, View view) {
        view.performClick();
        ShadowActivity.IntentForResult r = shadowOf(activity).peekNextStartedActivityForResult();
        assertNotNull("screen started for a result", r);
        return r.intent;
    }

    /** Runs a picker screen that the caller started, then hands its result back to the caller. */
    static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity finished) throws Exception {
        assertTrue("screen finished", finished.isFinishing());
        ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(r.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.runUntil(() -> false, 100);
    }

    /** Taps the button with the given text in the latest dialog (AlertView sheets and prompts). */
    static void dialogButton(String text) throws Exception {
        AppHost.runUntil(() -> false, 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = Demo.viewWithText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text + " in dialog", button);
        button.performClick();
        AppHost.runUntil(() -> false, 100);
    }

    /** Types into the input of the latest AlertView prompt and taps 完成. */
    static void typeInPrompt(String text) throws Exception {
        AppHost.runUntil(() -> false, 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(text);
        dialogButton("完成");
    }

    /** Picks a start and end date in DuringTimeAtivity (its popup date wheels) and confirms. */
    static void pickDates(Activity during, java.util.Date start, java.util.Date end) throws Exception {
        pickDate(during, R.id.ll_all, start);
        pickDate(during, R.id.ll_all2, end);
        during.findViewById(R.id.more_action_btn_id).performClick();
    }

    private static void pickDate(Activity during, int rowId, java.util.Date date) throws Exception {
        during.findViewById(rowId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ((com.taldatix.shixi.widget.datapicker.view.MyDatePicker) content.findViewById(R.id.datePicker)).setCrruentDate(date);
        content.findViewById(R.id.saveBtn).performClick();
    }

    /** Opens the section's editor from the overview: its "add" prompt, or its add icon once it has entries. */
    static Activity add(Activity overview, int promptId, int iconId) throws Exception {
        (overview.findViewById(promptId).isShown() ? overview.findViewById(promptId) : overview.findViewById(iconId))
                .performClick();
        return started(overview);
    }

    static void type(Activity editor, int fieldId, String text) throws Exception {
        editor.findViewById(fieldId).performClick();
        typeInPrompt(text);
    }

    static void dates(Activity editor, String start, String end) throws Exception {
        Activity during = open(tapForResult(editor, editor.findViewById(R.id.tv_during_Time)));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        pickDates(during, day.parse(start), day.parse(end));
        returnResult(editor, during);
    }

    /** Taps save, waits for the editor to close, and hands the result back to the overview. */
    static void save(Activity overview, Activity editor) throws Exception {
        editor.findViewById(R.id.sure_btn_id).performClick();
        assertTrue("saved and closed", AppHost.runUntil(editor::isFinishing, 8000));
        returnResult(overview, editor);
    }

    static JSONObject stored(String section, String key, String value) throws Exception {
        JSONArray list = Demo.firstResume().getJSONArray(section);
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.getJSONObject(i).optString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }


    /** In an InfoSelectorFragment list shown on the activity: opens the first section, taps its first entry. */
    static String pickFirst(Activity activity) throws Exception {
        assertTrue("selector list", AppHost.runUntil(() -> activity.findViewById(R.id.info_selector_list_view_id) != null
                && ((ListView) activity.findViewById(R.id.info_selector_list_view_id)).getCount() > 0, 8000));
        ListView list = (ListView) activity.findViewById(R.id.info_selector_list_view_id);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.runUntil(() -> false, 200);
        String title = ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.reg_info_text_title_id))
                .getText().toString();
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppHost.runUntil(() -> false, 300);
        return title;
    }
}
