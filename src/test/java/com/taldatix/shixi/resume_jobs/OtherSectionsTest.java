/*
 * Adds an entry to each of three resume sections, practice, other info and awards, through their
 * editors. Each test then reads the saved record back from the server and checks that the overview
 * shows it. Practice and other info go through the Steps helpers for adding, typing, dates and
 * saving, and the other-info test also checks that an empty title does not save. Awards are a
 * single object rather than a list: the award editor is left by its top-bar title once the 修改成功
 * toast shows.
 */
package com.taldatix.shixi.resume_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** Practice, other info and awards in the online resume: each editor saves to the server and the overview shows the entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherSectionsTest extends Steps {

    @Test
    public void practice() throws Exception {
        Activity overview = Steps.overview();
        // The two ids are the add button shown while the section is empty and the add icon shown
        // once it has entries.
        Activity editor = Steps.add(overview, R.id.add_new_info_practice, R.id.image_view_add_practice);
        Steps.type(editor, R.id.tv_prac_name, "支教");
        Steps.dates(editor, "2024-07-01", "2024-08-15");
        ((EditText) editor.findViewById(R.id.et_description_prac)).setText("山区小学");
        Steps.save(overview, editor);

        // Looks up the stored practice entry whose practice_name is 支教.
        JSONObject practice = Steps.stored("practice", "practice_name", "支教");
        assertNotNull(practice);
        assertEquals("2024-08-15", practice.getString("end_time"));
        // A partial match is used because the entry's line on the overview may hold more than the
        // name.
        assertTrue(Demo.showsPart(overview, "支教"));
    }

    @Test
    public void otherInfo() throws Exception {
        Activity overview = Steps.overview();
        Activity editor = Steps.add(overview, R.id.add_new_info_otherinfo, R.id.image_view_add_other_info);
        // Saving with no title must leave the editor open.
        editor.findViewById(R.id.sure_btn_id).performClick();
        assertTrue("an empty title is refused", !editor.isFinishing());
        ((EditText) editor.findViewById(R.id.et_description_container)).setText("驾照");
        ((EditText) editor.findViewById(R.id.et_description_container_second)).setText("C1");
        Steps.save(overview, editor);

        // The first field is stored as title and the second as detail.
        JSONObject other = Steps.stored("otherInfo", "title", "驾照");
        assertNotNull(other);
        assertEquals("C1", other.getString("detail"));
        assertTrue(Demo.shows(overview, "驾照"));
    }

    @Test
    public void award() throws Exception {
        Activity overview = Steps.overview();
        Activity editor = Steps.started(clickAward(overview));
        ((EditText) editor.findViewById(R.id.et_description_country)).setText("国家奖学金");
        ((EditText) editor.findViewById(R.id.et_description_school)).setText("三好学生");
        editor.findViewById(R.id.sure_btn_id).performClick();
        // The award editor shows 修改成功 when it saves; the test waits for that toast before going
        // back.
        assertTrue(AppHost.runUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The award editor is closed by tapping its top-bar title, and its result is then passed
        // back to the overview.
        editor.findViewById(R.id.top_bar_left_text_title_id).performClick();
        Steps.returnResult(overview, editor);

        // Awards are stored as one object with national_prize and college_prize.
        JSONObject award = Demo.firstResume().getJSONObject("award");
        assertEquals("国家奖学金", award.getString("national_prize"));
        assertEquals("三好学生", award.getString("college_prize"));
        assertTrue(Demo.showsPart(overview, "国家奖学金"));
    }

    /**
     * While there are no awards, new_add_award is shown; otherwise the section's container itself
     * opens the editor.
     */
    private static Activity clickAward(Activity overview) {
        if (overview.findViewById(R.id.new_add_award).isShown()) {
            overview.findViewById(R.id.new_add_award).performClick();
        } else {
            overview.findViewById(R.id.ll_award_background_container).performClick();
        }
        return overview;
    }
}
