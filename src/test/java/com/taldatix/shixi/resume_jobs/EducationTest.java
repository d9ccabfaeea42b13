/*
 * Checks the education section of the online resume. The add test fills school and degree through
 * prompts and dialogs, gets the major from its own picker screen and the dates from the range
 * screen, passing each result back to the editor. It then checks the record the server stored
 * under educationInfo and the overview entry. The other tests check that the range screen refuses
 * an end before the start, and that an entry created on the server can be opened and deleted from
 * the overview. eduNamed looks entries up by college name, and null means that none is left.
 */
package com.taldatix.shixi.resume_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.DuringTimeAtivity;
import com.taldatix.shixi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;

/** Education in the online resume, with the date range picker and the major picker it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EducationTest extends Steps {

    /**
     * Walks the first resume's educationInfo and returns the first entry whose college_name
     * matches, or null when none does.
     */
    private static JSONObject eduNamed(String school) throws Exception {
        JSONArray edu = Demo.firstResume().getJSONArray("educationInfo");
        for (int i = 0; i < edu.length(); i++) {
            if (school.equals(edu.getJSONObject(i).optString("college_name"))) {
                return edu.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void addedEducationIsStoredAndShownInTheOverview() throws Exception {
        Activity overview = Steps.overview();
        // tapAdd returns the overview after tapping, and started gives the editor that tap opened.
        Activity editor = Steps.started(tapAdd(overview));
        assertTrue(Demo.shows(editor, "教育背景"));

        editor.findViewById(R.id.tv_school).performClick();
        Steps.typeInPrompt("珞珈大学");
        editor.findViewById(R.id.tv_dopla).performClick();
        // 硕士 is stored as degree 5.
        Steps.dialogButton("硕士");

        Intent major = Steps.tapForResult(editor, editor.findViewById(R.id.tv_major));
        FragmentActivity majors = (FragmentActivity) Steps.open(major);
        // The major picker's fields may appear only after the screen has set up, so the test waits
        // for the type field first.
        assertTrue(AppHost.runUntil(() -> majors.findViewById(R.id.tv_major_type) != null, 3000));
        majors.findViewById(R.id.tv_major_type).performClick();
        Steps.pickFirst(majors);
        majors.findViewById(R.id.tv_major_name).performClick();
        Steps.typeInPrompt("计算机科学");
        // more_action_btn_id confirms the major, and the picker's result is then passed back to
        // the editor.
        majors.findViewById(R.id.more_action_btn_id).performClick();
        Steps.returnResult(editor, majors);
        assertTrue(Demo.shows(editor, "计算机科学"));

        Intent range = Steps.tapForResult(editor, editor.findViewById(R.id.tv_during_Time));
        // A new entry opens the range screen with isNew set.
        assertTrue(range.getBooleanExtra("isNew", false));
        Activity during = Steps.open(range);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Steps.pickDates(during, day.parse("2022-09-01"), day.parse("2025-06-30"));
        Steps.returnResult(editor, during);
        // The editor shows the range as start, 至, end.
        assertTrue(Demo.shows(editor, "2022-09-01至2025-06-30"));

        editor.findViewById(R.id.tv_rank).performClick();
        // 前10% is stored as rank 1.
        Steps.dialogButton("前10%");
        editor.findViewById(R.id.sure_btn_id).performClick();
        assertTrue("saved", AppHost.runUntil(editor::isFinishing, 8000));

        JSONObject stored = eduNamed("珞珈大学");
        assertNotNull(stored);
        assertEquals("计算机科学", stored.getString("major_name"));
        assertEquals(5, stored.getInt("degree"));
        assertEquals("2022-09-01", stored.getString("start_time"));
        assertEquals("2025-06-30", stored.getString("end_time"));
        // The rank stored for 前10% must be 1.
        assertEquals(1, stored.getInt("rank"));
        Steps.returnResult(overview, editor);
        assertTrue(Demo.shows(overview, "珞珈大学"));
    }

    /**
     * The section shows add_new_info_edu while it is empty, and image_view_add_edu once it has
     * entries; the tap goes to whichever is shown.
     */
    private static Activity tapAdd(Activity overview) {
        (overview.findViewById(R.id.add_new_info_edu).isShown() ? overview.findViewById(R.id.add_new_info_edu)
                : overview.findViewById(R.id.image_view_add_edu)).performClick();
        return overview;
    }

    @Test
    public void dateRangeWithTheEndBeforeTheStartIsRefused() throws Exception {
        // myDuringTime passes an existing range as start/end, and the screen opens showing the
        // start date.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DuringTimeAtivity.class)
                .putExtra("myDuringTime", "2024-09-01/2025-06-30");
        Activity during = Steps.open(intent);
        assertTrue(Demo.shows(during, "2024-09-01"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The end date lies before the start date, so the screen must stay open and show 时间填写不正确.
        Steps.pickDates(during, day.parse("2025-09-01"), day.parse("2025-06-30"));
        assertTrue(!during.isFinishing());
        assertEquals("时间填写不正确", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletedEducationLeavesTheResumeAndTheOverview() throws Exception {
        JSONObject resume = Demo.firstResume();
        // The entry is created through the server, so the delete test does not rely on the add
        // flow.
        Demo.post("resume/update?section=educationInfo", new JSONObject().put("resume_id", resume.getInt("id"))
                .put("college_name", "待删学院").put("major_name", "历史").put("degree", 4).put("rank", 2)
                .put("start_time", "2020-09-01").put("end_time", "2024-06-30"));
        Activity overview = Steps.overview();
        android.view.View row = Demo.viewWithText(overview.findViewById(R.id.ll_edu_background_container), "待删学院");
        // The text view is not the clickable part, so the loop climbs to the nearest parent with a
        // click listener, which is the row.
        while (!row.hasOnClickListeners()) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        Activity editor = Steps.started(overview);
        assertTrue(Demo.shows(editor, "待删学院"));
        editor.findViewById(R.id.more_action_btn_id).performClick();
        // Deleting asks for confirmation, and the positive button confirms it.
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("deleted and closed", AppHost.runUntil(editor::isFinishing, 8000));

        // The entry is gone from the server and, after the result is passed back, from the
        // overview as well.
        assertEquals(null, eduNamed("待删学院"));
        Steps.returnResult(overview, editor);
        assertTrue(!Demo.shows(overview, "待删学院"));
    }
}
