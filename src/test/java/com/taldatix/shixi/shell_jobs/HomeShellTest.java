/*
 * Checks HomeActivity's shell, each test starting it through Shell.home(): the four tab labels,
 * the status-bar colour that changes with the tab, the update check and back. The update test
 * clears the stored check time so the check runs on start. It waits for the dialog tagged update,
 * confirms it, and reads the request queued in DownloadManager through Robolectric's shadows. It
 * then marks the download successful and broadcasts completion, expecting the package installer
 * intent.
 */
package com.taldatix.shixi.shell_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.List;

/** The home shell: its four tabs, the daily update check, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeShellTest extends Shell {

    @Test
    public void fourBottomTabsAndTheProfileTabShowsTheCard() throws Exception {
        HomeActivity home = home().get();
        List<String> texts = AppHost.visibleTexts(home);
        // containsAll ignores order, and the message shows all visible texts on failure.
        assertTrue(texts.toString(), texts.containsAll(List.of("机会", "发现", "简历", "我的")));

        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        // The first tab leaves the status bar opaque white; switching to tab 3 changes it to a
        // green, checked after the profile view appears.
        assertEquals(0xFFFFFFFF, home.getWindow().getStatusBarColor());
        tabs.setCurrentTab(3); // what a tap on the 我的 indicator does
        assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.user_name_text_id) != null, 3000));
        assertEquals(0xFF2BB673, home.getWindow().getStatusBarColor());
        texts = AppHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("张明", "武汉大学", "我的收藏", "设置")));
        // Switching tabs must not start any other activity.
        assertEquals(null, Shell.started(home));
    }

    @Test
    public void homeAsksTheServerForANewerVersionDownloadsItAndOpensTheInstaller() throws Exception {
        // Removing lastchekctime makes the daily check due, so home asks the server as soon as it
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("taldatix_setting", 0).edit().remove("lastchekctime").commit();
        HomeActivity home = home().get();
        Shell.drain(home);
        // The dialog fragment exists before its view does, so both are awaited, allowing 5000 ms
        // for the server round trip.
        assertTrue("update dialog", AppHost.runUntil(() -> dialog(home) != null && dialog(home).getView() != null, 5000));
        TextView message = dialog(home).getView().findViewById(R.id.dialog_message_text_id);
        assertEquals("发现新版本 3.3.0，是否立即更新？", message.getText().toString());

        dialog(home).getView().findViewById(R.id.sure_btn_id).performClick();
        // Confirming queues an in-app download rather than starting another screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // The download id is read from default preferences under downloadId; -1 means none was
        // saved.
        long id = PreferenceManager.getDefaultSharedPreferences(home).getLong("downloadId", -1);
        DownloadManager.Request request = shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        // The shadow of the request exposes its URI and lets the test set the download status.
        ShadowDownloadManager.ShadowRequest download = Shadow.extract(request);
        assertEquals("http://download.internship.example/app/internapp-3.3.0.apk", download.getUri().toString());

        // The system's part: the download completes.
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the same id, and the status was set first, so the receiver sees a
        // finished download.
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The installer is started asynchronously; peeking waits without consuming the intent that
        // the next line takes.
        assertTrue(AppHost.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 3000));
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString(), install.getDataString().endsWith("/Download/jobapp.apk"));
    }

    /**
     * Returns null until a fragment tagged update has been added.
     */
    static DialogFragment dialog(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update");
    }

    @Test
    public void backLeavesForTheLauncherHome() throws Exception {
        HomeActivity home = home().get();
        Shell.drain(home);
        // Back on home does not simply close it; it starts the launcher's home screen instead.
        home.onBackPressed();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
    }
}
