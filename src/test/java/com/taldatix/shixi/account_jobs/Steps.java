package com.taldatix.shixi.account_jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RegistrationManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** A person's steps on the account screens, through the app's own views and managers; the start each test shares. */
public abstract class Steps {
    static ReplacementServer server;

    @BeforeClass
    public static void serverFirst() throws Exception {
        server = AppHost.server();
        server.setSplashAd(false);
    }

    @Before
    public void freshStart() {
        LoginManager.getInstance().logout();
        ShadowToast.reset();
        forgetStarted();
    }

    /** The login form as the launcher shows it, once the splash's last pending step has passed. */
    static Activity loginForm() throws Exception {
        long start = SystemClock.uptimeMillis();
        Activity activity = AppHost.launch();
        if (!AppHost.runUntil(() -> shown(activity, R.id.login_layout_id), 8000)) {
            throw new AssertionError("no login form");
        }
        // The splash schedules its step twice (ad loaded, chat service bound; 1 s or 5 s): the later one
        // would act on a login made before it runs.
        AppHost.runUntil(() -> SystemClock.uptimeMillis() - start > 5300, 30000);
        return activity;
    }

    /** The chat logs in as the user the app has just logged in, as after every login. */
    static void chatLoggedInAsTheUser() throws Exception {
        assertTrue("chat login", AppHost.runUntil(() -> IMLoginManager.getInstance().isLoginSuccess() && String.valueOf(
                IMLoginManager.getInstance().getLoginId()).equals(LoginManager.getInstance().getUser().getUserId()), 8000));
    }

    /** Forgets the activities started so far (the host keeps one list for the whole app). */
    static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the server has sent a (new) SMS/mail code to the key and returns it. */
    static String code(ReplacementServer server, String key, String before) throws InterruptedException {
        AppHost.runUntil(() -> server.lastCode(key) != null && !server.lastCode(key).equals(before), 8000);
        return server.lastCode(key);
    }

    /** The intent of the next activity the given one started, if it is of the type. */
    static Intent started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && type.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    /** Waits for the activity to start one of the type; then creates it as the host does. */
    static Activity follow(Activity from, Class<?> type) throws Exception {
        if (!AppHost.runUntil(() -> started(from, type) != null, 10000)) {
            throw new AssertionError(type.getSimpleName() + " not started; toast: " + toast());
        }
        return AppHost.front(from);
    }

    /** Picks an option in the SelectionDialogFragment that the fragment has shown. */
    static void pick(Fragment host, int index) throws InterruptedException {
        host.getChildFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("selection");
        Dialog window = dialog.getDialog();
        ListView list = (ListView) window.findViewById(R.id.menu_list_id);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        AppHost.runUntil(() -> false, 200);
    }

    /** Fills the personal-info form (PersonalInfoFragment, tag "personal") and taps continue. */
    static void completePersonalInfo(FragmentActivity activity, String name, String university, String email)
            throws Exception {
        AppHost.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("personal") != null
                && !RegistrationManager.getInstance().isLoading(), 8000);
        Fragment personal = activity.getSupportFragmentManager().findFragmentByTag("personal");
        type(activity, R.id.realname_edit_id, name);
        type(activity, R.id.university_edit_id, university);
        type(activity, R.id.email_edit_id, email);
        tap(activity, R.id.sex_layout_id);
        pick(personal, 0);
        tap(activity, R.id.education_layout_id);
        pick(personal, 1);
        tap(activity, R.id.graduation_layout_id);
        pick(personal, 2);
        tap(activity, R.id.major_layout_id);
        AppHost.runUntil(() -> shown(activity, R.id.sub_list_id), 3000);
        ListView majors = (ListView) activity.findViewById(R.id.sub_list_id);
        majors.performItemClick(majors.getAdapter().getView(0, null, majors), 0, 0);
        AppHost.runUntil(() -> false, 300);
        personal.getView().findViewById(R.id.continue_btn_id).performClick();
    }

    /** Logs in with the app's own password login (md5 as the form sends it); true on success. */
    static boolean passwordLogin(String account, String password) throws InterruptedException {
        return AppHost.logIn(account, password);
    }

    /** A new account made by the app's SMS quick login (the server makes a user for a new phone). */
    static void quickLogin(ReplacementServer server, String phone) throws InterruptedException {
        String before = server.lastCode(phone);
        RegistrationManager.getInstance().sendVerifyCode(phone, null);
        String code = code(server, phone, before);
        final Boolean[] result = new Boolean[1];
        LoginManager.getInstance().register(phone, code, new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(Object response) {
                result[0] = true;
            }

            @Override
            public void onFailure(Object response) {
                result[0] = false;
            }
        });
        AppHost.runUntil(() -> result[0] != null, 8000);
        if (!Boolean.TRUE.equals(result[0])) {
            throw new AssertionError("quick login failed");
        }
    }
}
