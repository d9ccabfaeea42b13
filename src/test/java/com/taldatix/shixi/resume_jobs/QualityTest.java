/*
 * Drives the personal-quality screens of the first resume through Robolectric and checks two
 * things: what the server stores under personalQuality, and what the screens show. openRow opens
 * the overview, then the quality list, then one ability editor, and returns all three. saved and
 * Steps.returnResult then hand each finished screen's result back up the chain in order: editor to
 * list, list to overview. Stored data is read through quality, which goes through Demo.firstResume
 * on every call. Two tests wrap a save or a delete in AppHost.networkDown to check that a failed
 * request leaves one stored copy, or keeps the entry.
 */
package com.taldatix.shixi.resume_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.ResumeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal qualities of the online resume: language, IT skills, certificates, character and hobbies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QualityTest extends Steps {

    /** The personal-quality editor, opened from the overview; row position picks the ability screen. */
    private static Activity[] openRow(int row) throws Exception {
        Activity overview = Steps.overview();
        // With no qualities yet, the overview shows the add prompt; otherwise the first row in the
        // container is tapped. Either tap starts the quality list.
        if (overview.findViewById(R.id.add_new_perqual).isShown()) {
            overview.findViewById(R.id.add_new_perqual).performClick();
        } else {
            ((ViewGroup) overview.findViewById(R.id.ll_perqual_background_container)).getChildAt(0).performClick();
        }
        Activity qualities = Steps.started(overview);
        ListView rows = (ListView) qualities.findViewById(R.id.lv_fragment_base_my_res_edit);
        // Waits for at least five rows, because the tests pick rows 0 to 4.
        assertTrue(AppHost.runUntil(() -> rows.getChildCount() > 4, 3000));
        rows.performItemClick(rows.getChildAt(row), row, row);
        // Index 0 is the overview, 1 the quality list and 2 the ability editor. peek leaves the
        // intent queued, so Steps.returnResult can pop it when the editor closes.
        return new Activity[]{overview, qualities, Steps.open(
                org.robolectric.Shadows.shadowOf(qualities).peekNextStartedActivityForResult().intent)};
    }

    private static JSONArray quality(String name) throws Exception {
        // Calls Demo.firstResume on each call, so every read reflects the stored resume at that
        // moment.
        return Demo.firstResume().getJSONObject("personalQuality").getJSONArray(name);
    }

    /** Saves with the screen's save button, waits for it to close and hands the result back. */
    private static void saved(Activity[] screens) throws Exception {
        screens[2].findViewById(R.id.logout_btn_id).performClick();
        // The test takes the screen finishing within 8 s as the sign that the save went through.
        assertTrue("saved and closed", AppHost.runUntil(screens[2]::isFinishing, 8000));
        // Delivers the editor's result to the quality list, the screen that started it for a
        // result.
        Steps.returnResult(screens[1], screens[2]);
    }

    /** Picks the language and its speaking and writing levels on the language editor. */
    private static void chooseLanguage(Activity edit, String language, String verbal, String writing) throws Exception {
        edit.findViewById(R.id.rl_language_type).performClick();
        Steps.dialogButton(language);
        edit.findViewById(R.id.rl_language_vabal).performClick();
        Steps.dialogButton(verbal);
        edit.findViewById(R.id.rl_language_writing).performClick();
        Steps.dialogButton(writing);
    }

    @Test
    public void languageAbility() throws Exception {
        Activity[] s = openRow(0);
        s[2].findViewById(R.id.add_new_info_edu).performClick();
        Activity edit = Steps.open(org.robolectric.Shadows.shadowOf(s[2]).peekNextStartedActivityForResult().intent);
        // Saving before a language is picked must be refused with the 请选择语言类型 toast.
        edit.findViewById(R.id.logout_btn_id).performClick();
        assertEquals("请选择语言类型", ShadowToast.getTextOfLatestToast());
        // Levels are stored as numbers: as asserted below, 良好 for speaking becomes verbal 2, and
        // 精通 for writing becomes writing 3.
        chooseLanguage(edit, "日语", "良好", "精通");
        edit.findViewById(R.id.logout_btn_id).performClick();
        assertTrue("saved and closed", AppHost.runUntil(edit::isFinishing, 8000));
        Steps.returnResult(s[2], edit);
        assertTrue(Demo.showsPart(s[2], "日语"));

        // The test takes the last element of languageAbility as the entry just saved.
        JSONObject stored = quality("languageAbility").getJSONObject(quality("languageAbility").length() - 1);
        assertEquals("日语", stored.getString("language"));
        assertEquals(2, stored.getInt("verbal"));
        assertEquals(3, stored.getInt("writing"));
        // The top bar's left text closes the language list. Its result then goes to the quality
        // list, which shows language and both levels joined into one line.
        s[2].findViewById(R.id.top_bar_left_text_title_id).performClick();
        Steps.returnResult(s[1], s[2]);
        assertTrue(Demo.showsPart(s[1], "日语听说良好读写精通"));
    }

    @Test
    public void languageSavedAgainAfterAFailedUploadIsStoredOnce() throws Exception {
        Activity[] s = openRow(0);
        s[2].findViewById(R.id.add_new_info_edu).performClick();
        Activity edit = Steps.open(org.robolectric.Shadows.shadowOf(s[2]).peekNextStartedActivityForResult().intent);
        chooseLanguage(edit, "德语", "一般", "良好");
        // The network is down only inside this block; closing the resource brings it back before
        // the retry.
        try (AutoCloseable down = AppHost.networkDown()) {
            edit.findViewById(R.id.logout_btn_id).performClick();
            AppHost.settle();
        }
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.logout_btn_id).performClick();
        assertTrue("saved and closed", AppHost.runUntil(edit::isFinishing, 8000));

        // Counts the 德语 entries across the whole array. A count of one means the failed first
        // attempt left no second copy.
        int german = 0;
        for (int i = 0; i < quality("languageAbility").length(); i++) {
            german += "德语".equals(quality("languageAbility").getJSONObject(i).getString("language")) ? 1 : 0;
        }
        assertEquals(1, german);
    }

    @Test
    public void itSkills() throws Exception {
        Activity[] s = openRow(1);
        ((EditText) s[2].findViewById(R.id.et_description_container)).setText("Java");
        ((EditText) s[2].findViewById(R.id.et_description_container_se)).setText("SQL");
        saved(s);
        JSONArray it = quality("itAbility");
        // Two filled fields give two itAbility entries, in field order.
        assertEquals(2, it.length());
        assertEquals("Java", it.getJSONObject(0).getString("skill"));
        // The first skill is stored with ability 1, and the list shows it with the 精通 prefix.
        assertEquals(1, it.getJSONObject(0).getInt("ability"));
        assertEquals("SQL", it.getJSONObject(1).getString("skill"));
        assertTrue(Demo.showsPart(s[1], "精通Java"));
    }

    @Test
    public void certificate() throws Exception {
        Activity[] s = openRow(2);
        ((EditText) s[2].findViewById(R.id.et_description_container)).setText("英语六级");
        saved(s);
        assertEquals("英语六级", quality("certificate").getString(0));
        assertTrue(Demo.shows(s[1], "英语六级"));
    }

    @Test
    public void certificateStaysWhenItsDeleteFails() throws Exception {
        // Seeds one certificate on the server before the screens open, so the editor starts with
        // 会计证 to delete.
        Demo.post("resume/update?section=certificate", new JSONObject()
                .put("resume_id", Demo.firstResume().getInt("id")).put("data", new JSONArray().put("会计证")));
        Activity[] s = openRow(2);
        try (AutoCloseable down = AppHost.networkDown()) {
            // The delete asks for confirmation in an AlertDialog; its positive button runs the
            // delete while the network is down.
            s[2].findViewById(R.id.more_action_btn_id).performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            AppHost.settle();
        }
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // The failed delete must leave the in-memory list in ResumeManager unchanged, not only the
        // screen.
        assertEquals(java.util.Arrays.asList("会计证"), ResumeManager.getInstance().getPerQual().certificates);
        s[2].findViewById(R.id.top_bar_left_text_title_id).performClick();
        Steps.returnResult(s[1], s[2]);
        assertTrue(Demo.shows(s[1], "会计证"));
    }

    @Test
    public void character() throws Exception {
        Activity[] s = openRow(3);
        ((EditText) s[2].findViewById(R.id.et_description_container)).setText("细心");
        saved(s);
        assertEquals("细心", quality("character").getString(0));
        assertTrue(Demo.shows(s[1], "细心"));
    }

    @Test
    public void hobby() throws Exception {
        Activity[] s = openRow(4);
        s[2].findViewById(R.id.logout_btn_id).performClick();
        // An empty hobby is refused with a toast and the editor stays open, so the same screen is
        // filled and saved next.
        assertEquals("请填写兴趣爱好", ShadowToast.getTextOfLatestToast());
        ((EditText) s[2].findViewById(R.id.et_description_container)).setText("羽毛球");
        saved(s);
        assertEquals("羽毛球", quality("hobby").getString(0));
        assertTrue(Demo.shows(s[1], "羽毛球"));
    }
}
