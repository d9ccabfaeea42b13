package com.taldatix.shixi.chat_jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brivazo.tt.imservice.manager.ContactManager;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.SessionManager;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.SearchGroupActivity;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test-side steps of the chat jobs: the demo user's login through the app's own LoginManager, list taps; the start each test shares. */
public abstract class ChatHost {
    @BeforeClass
    public static void serverFirst() throws Exception {
        AppHost.server().setSplashAd(false);
    }

    @Before
    public void loggedIn() throws Exception {
        loginDemo();
    }

    /**
     * Logs the demo user in to the app (LoginManager.loginWithPassword) and then to chat
     * (LoginManager.loginIMService), and waits for contacts, groups and sessions. The app is started
     * first (its LoginActivity names the chat login server).
     */
    static void loginDemo() throws Exception {
        if (LoginManager.getInstance().isLoggedIn() && IMLoginManager.getInstance().isLoginSuccess()) {
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            AppHost.launch();
            assertTrue("app login", AppHost.logIn("13800138000", "123456"));
        }
        LoginManager.getInstance().loginIMService();
        boolean ok = AppHost.runUntil(() -> IMLoginManager.getInstance().isLoginSuccess()
                && SessionManager.getInstance().isSessionListReady() && IMGroupManager.getInstance().isGroupReady()
                && ContactManager.getInstance().isContactsReady(), 8000);
        assertTrue("chat login " + IMLoginManager.getInstance().getLoginStatus() + " "
                + SessionManager.getInstance().isSessionListReady() + IMGroupManager.getInstance().isGroupReady()
                + ContactManager.getInstance().isContactsReady(), ok);
    }

    /** The chat home as the talk tab's chat icon opens it (ModuleDetail code 0). */
    static Activity chatHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleDetailActivity.class);
        intent.putExtra("ACTIONCEODE", 0);
        return Robolectric.buildActivity(ModuleDetailActivity.class, intent).setup().get();
    }

    /** The chat home's session list, once it shows rows. */
    static ListView sessionList(Activity home) throws Exception {
        assertTrue("sessions listed", AppHost.runUntil(() -> {
            ListView list = (ListView) home.findViewById(R.id.content_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        }, 5000));
        return (ListView) home.findViewById(R.id.content_list);
    }

    /** Creates and resumes the activity that the given one started (the oldest start not yet taken). */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null && intent.getComponent() != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates and resumes the started activity of the given type, passing over other starts. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertTrue("no " + type.getSimpleName() + " started", intent != null);
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The started intent that the activity's next start would be, without taking it. */
    static Intent peek(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }

    /** The row view of each adapter position of the list (as the list would draw it). */
    static java.util.List<View> rows(ListView list) {
        java.util.List<View> rows = new java.util.ArrayList<>();
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            rows.add(row);
        }
        return rows;
    }

    /** Taps (or long-presses) the row of the list that shows the text; fails when there is none. */
    static void tapRow(ListView list, String text, boolean longPress) {
        java.util.List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rowTexts(rows.get(i)).contains(text)) {
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, rows.get(i), i, i);
                } else {
                    list.performItemClick(rows.get(i), i, i);
                }
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of the first row that shows the text, or null. */
    static java.util.List<String> rowTexts(ListView list, String text) {
        for (View row : rows(list)) {
            java.util.List<String> texts = rowTexts(row);
            if (texts.contains(text)) {
                return texts;
            }
        }
        return null;
    }

    /** The texts the row shows (views set GONE or INVISIBLE left out). */
    static java.util.List<String> rowTexts(View row) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(row, texts);
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            String t = ((android.widget.TextView) view).getText().toString().trim();
            if (!t.isEmpty()) {
                texts.add(t);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The search screen as the chat home's search bar opens it, after a search for the keyword. */
    static FragmentActivity search(String keyword) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGroupActivity.class);
        intent.putExtra("search", true);
        FragmentActivity activity = Robolectric.buildActivity(SearchGroupActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.group_search_edit)).setText(keyword);
        activity.findViewById(R.id.group_search_submit).performClick();
        ListView list = (ListView) activity.findViewById(R.id.search_group_listview);
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
        return activity;
    }

    static List<String> firstTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            List<String> t = rowTexts(row);
            texts.add(t.isEmpty() ? "" : t.get(0));
        }
        return texts;
    }

    static void confirm(FragmentActivity activity) throws Exception {
        AppHost.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("alert") != null, 2000);
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert");
        alert.getDialog().findViewById(R.id.sure_btn_id).performClick();
    }
}
