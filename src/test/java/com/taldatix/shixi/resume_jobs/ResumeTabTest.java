/*
 * Checks the resume list on the home screen's resume tab against the resumes the server stores. It
 * covers creating a resume, then copying, renaming, making default and deleting through a row's
 * action sheet. action finds a row by its shown name and taps one entry of the sheet that row
 * opens. byName reads the stored list through Demo.resumes to confirm each change. Each step waits
 * with AppHost.runUntil until the list reflects the server.
 */
package com.taldatix.shixi.resume_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The resume tab of the home screen: list, create, copy, rename, delete and set the default resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResumeTabTest extends Steps {

    private static ListView list(FragmentActivity home) {
        return (ListView) home.findViewById(R.id.list_resume);
    }

    /** Rows of resumes (the footer with the add buttons not counted). */
    private static int rows(FragmentActivity home) {
        // Footer rows hold the add buttons, so they are not resumes: a count of 4 with 1 footer
        // means 3 resumes.
        return list(home).getCount() - list(home).getFooterViewsCount();
    }

    /** Taps the "more" button of the row showing the given resume name, then the action in the sheet. */
    private static void action(FragmentActivity home, String resumeName, int actionId) throws Exception {
        View title = Demo.viewWithText(list(home), resumeName);
        assertNotNull(resumeName + " shown", title);
        View row = title;
        // Climbs from the title text to the list's direct child, which is the whole row and holds
        // the more button.
        while (row.getParent() != list(home)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.image_more_action).performClick();
        // Runs the main loop for 200 ms with a condition that never holds, giving the sheet time
        // to show.
        AppHost.runUntil(() -> false, 200);
        Fragment sheet = null;
        // Searches top-level fragments and their child fragments. The last DialogFragment met
        // wins, and a top-level one overrides its children.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                sheet = child instanceof DialogFragment ? child : sheet;
            }
            sheet = f instanceof DialogFragment ? f : sheet;
        }
        assertNotNull("action sheet", sheet);
        Dialog dialog = ((DialogFragment) sheet).getDialog();
        View button = dialog.findViewById(actionId);
        assertTrue(button.isShown());
        button.performClick();
    }

    private static JSONObject byName(String name) throws Exception {
        JSONArray all = Demo.resumes();
        for (int i = 0; i < all.length(); i++) {
            // Returns the first stored resume with exactly that name, or null when none matches.
            if (name.equals(all.getJSONObject(i).getString("resume_name"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void addOnlineResumeCreatesItAndTheListShowsIt() throws Exception {
        Demo.firstResume();
        int before = Demo.resumes().length();
        FragmentActivity home = Steps.resumeTab();
        assertEquals(before, rows(home));

        home.findViewById(R.id.text_add_online_resume).performClick();
        assertTrue(AppHost.runUntil(() -> rows(home) == before + 1, 8000));
        JSONArray after = Demo.resumes();
        assertEquals(before + 1, after.length());
        // The test expects the new resume to be appended, so it reads the one at index before.
        String name = after.getJSONObject(before).getString("resume_name");
        assertTrue(AppHost.runUntil(() -> Demo.shows(home, name), 3000));
    }

    @Test
    public void copyRenameSetDefaultAndDeleteFromTheActionSheet() throws Exception {
        String original = Demo.firstResume().getString("resume_name");
        FragmentActivity home = Steps.resumeTab();

        action(home, original, R.id.text_action_copy);
        // A copy is expected under the original's name plus the （副本） suffix.
        String copyName = original + "（副本）";
        assertTrue("copy listed", AppHost.runUntil(() -> Demo.shows(home, copyName), 8000));
        assertNotNull(byName(copyName));

        action(home, copyName, R.id.text_action_rename);
        Dialog alert = ShadowDialog.getLatestDialog();
        ((EditText) alert.findViewById(R.id.etName)).setText("投递专用");
        Demo.viewWithText(alert.getWindow().getDecorView(), "完成").performClick();
        assertTrue("renamed", AppHost.runUntil(() -> Demo.shows(home, "投递专用"), 8000));
        JSONObject renamed = byName("投递专用");
        assertNotNull(renamed);

        action(home, "投递专用", R.id.text_action_default);
        // byName gives null until the rename is stored, and getInt then throws; the catch turns
        // that into another poll.
        assertTrue("default stored", AppHost.runUntil(() -> {
            try {
                return byName("投递专用").getInt("is_default") == 1;
            } catch (Exception e) {
                return false;
            }
        }, 8000));

        int before = rows(home);
        action(home, "投递专用", R.id.text_action_delete);
        // Both the row count and the name must change, so dropping some other row does not pass.
        assertTrue("row gone", AppHost.runUntil(() -> rows(home) == before - 1 && !Demo.shows(home, "投递专用"), 8000));
        // The deletion is checked on the server too: no stored resume keeps the name.
        assertEquals(null, byName("投递专用"));
    }
}
