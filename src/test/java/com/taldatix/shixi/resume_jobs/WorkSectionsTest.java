/*
 * Exercises three resume editors end to end under Robolectric with the inherited Steps helpers.
 * Each test opens the resume overview, reaches an editor through Steps.add, fills it by clicks,
 * dialog choices and typing, and saves. It then reads back what the server stored and checks that
 * the overview shows the entry. The last test confirms a half-filled editor stays open, stores
 * nothing and raises a toast, and it relies on Steps.stored answering null when no entry matches.
 */
package com.taldatix.shixi.resume_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** Job, project and student-work sections of the online resume: each editor saves to the server and the overview shows the entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkSectionsTest extends Steps {

    @Test
    public void jobExperience() throws Exception {
        Activity overview = Steps.overview();
        // Steps.add is given the overview and two view ids and returns the editor activity they
        // lead to; the same pair opens the editor again in the incomplete-entry test.
        Activity editor = Steps.add(overview, R.id.add_new_info_jobexperience, R.id.image_view_add_job_exp);
        editor.findViewById(R.id.tv_type).performClick();
        // The click opens a choice dialog and Steps.dialogButton presses the button with that
        // label, so the type is never typed as text.
        Steps.dialogButton("实习");
        Steps.type(editor, R.id.tv_companyname, "星河科技");
        editor.findViewById(R.id.tv_companyscale).performClick();
        // Picked from a dialog by label, but the server receives a number for it, which the
        // assertion on company_scale below checks.
        Steps.dialogButton("100-300人");
        Steps.type(editor, R.id.tv_position_name, "后端实习生");
        // Steps.dates sets start and end together, and the start string comes back unchanged in
        // start_time.
        Steps.dates(editor, "2025-07-01", "2025-09-30");
        ((EditText) editor.findViewById(R.id.et_description_container)).setText("接口开发");
        // Saving has to happen before Steps.stored and Demo.showsPart, because both read the
        // result of the save.
        Steps.save(overview, editor);

        JSONObject job = Steps.stored("jobExperience", "company_name", "星河科技");
        assertNotNull(job);
        assertEquals("后端实习生", job.getString("position_name"));
        // The scale is stored as the integer 3, not as the label text chosen in the dialog.
        assertEquals(3, job.getInt("company_scale"));
        assertEquals("2025-07-01", job.getString("start_time"));
        assertTrue(Demo.showsPart(overview, "星河科技"));
    }

    @Test
    public void projectExperience() throws Exception {
        Activity overview = Steps.overview();
        Activity editor = Steps.add(overview, R.id.add_new_info_project, R.id.image_view_add_contest);
        Steps.type(editor, R.id.tv_project_name, "校园导航");
        Steps.type(editor, R.id.tv_project_source, "课程设计");
        editor.findViewById(R.id.tv_project_scale).performClick();
        Steps.dialogButton("4-10");
        Steps.type(editor, R.id.tv_position_name, "组长");
        Steps.dates(editor, "2024-03-01", "2024-06-30");
        ((EditText) editor.findViewById(R.id.et_description_project)).setText("地图与路线");
        Steps.save(overview, editor);

        JSONObject project = Steps.stored("projectExperience", "project_name", "校园导航");
        assertNotNull(project);
        assertEquals("组长", project.getString("position_name"));
        // Project entries are checked on end_time, so together with the job test both date fields
        // are covered.
        assertEquals("2024-06-30", project.getString("end_time"));
        assertTrue(Demo.showsPart(overview, "校园导航"));
    }

    @Test
    public void collegeJob() throws Exception {
        Activity overview = Steps.overview();
        FragmentActivity editor = (FragmentActivity) Steps.add(overview, R.id.add_new_info_collegejob,
                R.id.image_view_add_college_job);
        editor.findViewById(R.id.tv_college_name).performClick();
        // The college is chosen rather than typed: pickFirst takes the first offered option and
        // returns its text, so the later comparison holds whatever the list contains.
        String college = Steps.pickFirst(editor);
        Steps.type(editor, R.id.tv_org_name, "学生会");
        Steps.type(editor, R.id.tv_position_name, "宣传部长");
        Steps.dates(editor, "2023-09-01", "2024-07-01");
        Steps.save(overview, editor);

        // This section stores the organisation under department and the role under position,
        // unlike the job section's position_name.
        JSONObject job = Steps.stored("collegeJob", "department", "学生会");
        assertNotNull(job);
        assertEquals(college, job.getString("college_name"));
        assertEquals("宣传部长", job.getString("position"));
        assertTrue(Demo.showsPart(overview, "宣传部长"));
    }

    @Test
    public void incompleteJobExperienceIsNotSent() throws Exception {
        Activity overview = Steps.overview();
        Activity editor = Steps.add(overview, R.id.add_new_info_jobexperience, R.id.image_view_add_job_exp);
        Steps.type(editor, R.id.tv_companyname, "半途公司");
        // Only the company name is set before confirming; the type, scale, position and dates are
        // left empty.
        editor.findViewById(R.id.sure_btn_id).performClick();
        // The condition never holds, so this just runs pending work for 500 ms, giving any save or
        // finish time to happen before the checks.
        AppHost.runUntil(() -> false, 500);
        assertTrue(!editor.isFinishing());
        assertEquals(null, Steps.stored("jobExperience", "company_name", "半途公司"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
