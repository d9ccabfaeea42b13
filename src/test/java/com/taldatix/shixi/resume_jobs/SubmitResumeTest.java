/*
 * Posts a resume to positions of five item kinds from their detail screens, then checks the post
 * the server records, read back from home/post-list. detail sets the item in ItemCache and builds
 * ItemDetailActivity from an intent without extras. Each kind's screen has its own apply flow.
 * secondResume ensures a second resume exists, so tests can show that the chosen resume, not the
 * first, is posted. panel, listIn and applyPanel find the fragments these flows show, and every
 * step waits with AppHost.runUntil on the screen or on a toast.
 */
package com.taldatix.shixi.resume_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.OtherDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.parser.ItemListParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Submitting a resume to a position, and the delivery records that list it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmitResumeTest extends Steps {

    /** The detail screen of an item, opened as a list row (sx, parsed from a list reply) or a link opens it (the item in ItemCache). */
    private static FragmentActivity detail(String kind, String id) throws Exception {
        // For sx, the item comes from ItemListParser run on a minimal list reply that holds only
        // the id, as a list row would supply it. Other kinds are built by CommonUtils.createItem
        // from kind and id.
        Object item = "sx".equals(kind)
                ? new ItemListParser("sx").parse(new JSONObject("{\"data\":[{\"id\":\"" + id + "\"}]}")).get(0)
                : CommonUtils.createItem(kind, id);
        // The item is set before the activity is built, since the intent carries no extras.
        ItemCache.getInstance().setItem((com.taldatix.shixi.Item.InfoItem) item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class);
        return Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
    }

    private static JSONObject lastPost() throws Exception {
        JSONArray posts = Demo.get("home/post-list").getJSONArray("data");
        // Takes element 0 as the post just made. An empty list gives null, so the callers'
        // getString calls then throw.
        return posts.length() == 0 ? null : posts.getJSONObject(0);
    }

    @Test
    public void internshipSubmittedFromThePickerShowsInTheDeliveryRecords() throws Exception {
        Demo.firstResume();
        FragmentActivity detail = detail("sx", "60002");
        assertTrue("detail loaded", AppHost.runUntil(() -> Demo.showsPart(detail, "实习"), 8000));
        // The position name is read from the screen so the delivery records can be matched against
        // it later.
        String position = ((android.widget.TextView) detail.findViewById(R.id.text_position_name)).getText().toString();
        detail.findViewById(R.id.text_post_resume).performClick();
        // Tapping post opens a list of resumes, and the first stored resume must be named there.
        assertTrue("resumes listed", AppHost.runUntil(() -> detail.findViewById(R.id.xjh_list_view_id) != null
                && ((ListView) detail.findViewById(R.id.xjh_list_view_id)).getCount() > 0, 8000));
        String resumeName = Demo.resumes().getJSONObject(0).getString("resume_name");
        assertTrue(Demo.shows(detail, resumeName));
        detail.findViewById(R.id.post_resume_view_id).performClick();
        assertTrue(AppHost.runUntil(() -> "投递成功".equals(ShadowToast.getTextOfLatestToast()), 8000));

        JSONObject post = lastPost();
        assertEquals("sx", post.getString("kind"));
        assertEquals("60002", post.getString("position_id"));

        Intent records = new Intent(RuntimeEnvironment.getApplication(), OtherDetailActivity.class)
                .putExtra("ACTIONCEODE", 2);
        Activity list = Robolectric.buildActivity(OtherDetailActivity.class, records).setup().get();
        assertTrue(Demo.shows(list, "简历投递记录"));
        assertTrue("record listed", AppHost.runUntil(() -> Demo.showsPart(list, position), 8000));
    }

    /** Makes sure the user has two resumes (setup through the server); the second one. */
    private static JSONObject secondResume() throws Exception {
        Demo.firstResume();
        // Asks the server once for another resume when fewer than two exist, then takes index 1
        // without checking the count again.
        if (Demo.resumes().length() < 2) {
            Demo.get("resume/update?section=resume");
        }
        return Demo.resumes().getJSONObject(1);
    }

    @Test
    public void campusTalkPositionGetsTheResumeChosenInTheSelector() throws Exception {
        JSONObject chosen = secondResume();
        FragmentActivity detail = detail("xjh", "20003");
        android.view.View panel = applyPanel(detail);
        ListView positions = (ListView) panel.findViewById(R.id.xjh_list_view_id);
        assertTrue("positions and default resume", AppHost.runUntil(() -> positions.getCount() > 0
                && Demo.showsPart(detail, "已选择："), 8000));
        panel.findViewById(R.id.post_resume_view_id).performClick();
        // Posting before a position is picked is refused with 请选择职位.
        assertEquals("请选择职位", ShadowToast.getTextOfLatestToast());

        String position = ((com.taldatix.shixi.Item.xz.ZZZWInfoItem) positions.getItemAtPosition(0)).getTitle();
        assertTrue(Demo.shows(detail, position));
        positions.performItemClick(positions.getChildAt(0), 0, 0);
        panel.findViewById(R.id.default_resume_text_id).performClick();
        assertTrue("resume selector", AppHost.runUntil(() -> Demo.shows(detail, "选择简历"), 3000));
        ListView resumes = (ListView) detail.findViewById(R.id.resume_list);
        // Row 1 of the selector is expected to be the second stored resume; the next check
        // confirms it by name.
        resumes.performItemClick(resumes.getChildAt(1), 1, 1);
        assertTrue(AppHost.runUntil(() -> Demo.showsPart(detail, "已选择：" + chosen.optString("resume_name")), 3000));
        panel.findViewById(R.id.post_resume_view_id).performClick();
        assertTrue(AppHost.runUntil(() -> "投递成功".equals(ShadowToast.getTextOfLatestToast()), 8000));

        JSONObject post = lastPost();
        assertEquals("xjh", post.getString("kind"));
        assertEquals(position, post.getString("positionName"));
        // The post must carry the chosen resume's id, not the default's.
        assertEquals(chosen.getInt("id"), post.getInt("resume_id"));
    }

    /** Taps the detail's apply button once it shows and returns the resume panel it opens. */
    private static android.view.View applyPanel(FragmentActivity detail) throws Exception {
        assertTrue("apply button", AppHost.runUntil(() -> detail.findViewById(R.id.do_post_action_view_id) != null
                && detail.findViewById(R.id.do_post_action_view_id).isShown(), 8000));
        detail.findViewById(R.id.do_post_action_view_id).performClick();
        // The ResumePickerFragment2 exists only after the tap, and its view is needed to reach the
        // list and buttons.
        assertTrue("panel", AppHost.runUntil(() -> panel(detail) != null && panel(detail).getView() != null, 3000));
        return panel(detail).getView();
    }

    private static android.support.v4.app.Fragment panel(FragmentActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.taldatix.shixi.fragment.ResumePickerFragment2) {
                return f;
            }
        }
        return null;
    }

    /** The ListView of the given id inside the topmost fragment of that class. */
    private static ListView listIn(FragmentActivity activity, Class<?> type, int listId) {
        ListView found = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Each match overwrites the last, so the last matching fragment with a view wins; null
            // means none is showing.
            if (type.isInstance(f) && f.getView() != null) {
                found = (ListView) f.getView().findViewById(listId);
            }
        }
        return found;
    }

    @Test
    public void jobFairPositionIsPostedWithTheResumeChosenInDoPost() throws Exception {
        JSONObject chosen = secondResume();
        FragmentActivity detail = detail("zph", "30004");
        assertTrue("positions", AppHost.runUntil(() -> Demo.shows(detail, "前端开发工程师"), 8000));
        ListView positions = (ListView) detail.findViewById(R.id.zw_list_view_id);
        // Scans every row and keeps the last one titled 前端开发工程师; if none matches, row stays -1.
        int row = -1;
        for (int i = 0; i < positions.getCount(); i++) {
            Object item = positions.getItemAtPosition(i);
            if (item instanceof com.taldatix.shixi.Item.xz.ZZZWInfoItem
                    && "前端开发工程师".equals(((com.taldatix.shixi.Item.xz.ZZZWInfoItem) item).getTitle())) {
                row = i;
            }
        }
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one: row 5 with first visible 3 is child 2.
        positions.performItemClick(positions.getChildAt(row - positions.getFirstVisiblePosition()), row, row);
        // Picking the position shows the quota line and the 投递简历 button.
        assertTrue("quota shown", AppHost.runUntil(() -> Demo.showsPart(detail, "次投递配额"), 8000));
        assertTrue(Demo.shows(detail, "投递简历"));

        detail.findViewById(R.id.resume_select_action_id).performClick();
        Class<?> selector = com.taldatix.shixi.fragment.ZWSelectorFragment.class;
        assertTrue("resume list", AppHost.runUntil(() -> listIn(detail, selector, R.id.zw_list_view_id) != null
                && listIn(detail, selector, R.id.zw_list_view_id).getChildCount() > 1, 3000));
        ListView resumes = listIn(detail, selector, R.id.zw_list_view_id);
        assertTrue(Demo.shows(detail, chosen.getString("resume_name")));
        resumes.performItemClick(resumes.getChildAt(1), 1, 1);
        String name = chosen.getString("resume_name");
        // The selector closes after the pick, so its list disappears and the chosen name then
        // shows on the detail.
        assertTrue("resume chosen", AppHost.runUntil(() -> listIn(detail, selector, R.id.zw_list_view_id) == null
                && Demo.shows(detail, name), 3000));
        // The quota is read just before posting. Afterwards the screen must show one less: for
        // example, 5 becomes 你还剩余4次投递配额.
        String before = Demo.get("xz/resume-state").getString("resume_post_quota");
        detail.findViewById(R.id.do_post_action_btn_id).performClick();
        assertTrue(AppHost.runUntil(() -> "投递成功".equals(ShadowToast.getTextOfLatestToast()), 8000));

        JSONObject post = lastPost();
        // This zph item is expected to post with kind xyzp and origin app-xjh-30004.
        assertEquals("xyzp", post.getString("kind"));
        assertEquals("前端开发工程师", post.getString("positionName"));
        assertEquals(chosen.getInt("id"), post.getInt("resume_id"));
        assertEquals("app-xjh-30004", post.getString("origin"));
        String left = String.valueOf(Integer.parseInt(before) - 1);
        assertTrue(AppHost.runUntil(() -> Demo.showsPart(detail, "你还剩余" + left + "次投递配额"), 3000));
    }

    @Test
    public void campusRecruitmentAsksWhichResumeThenPostsItAndMakesItTheDefault() throws Exception {
        JSONObject chosen = secondResume();
        FragmentActivity detail = detail("xyzp", "40001");
        assertTrue("apply button", AppHost.runUntil(() -> detail.findViewById(R.id.do_post_action_btn_id) != null
                && Demo.shows(detail, "投递简历"), 8000));
        detail.findViewById(R.id.do_post_action_btn_id).performClick();
        assertTrue("post menu", AppHost.runUntil(() -> detail.findViewById(R.id.send_resume_btn_id).isShown(), 3000));
        ((android.widget.EditText) detail.findViewById(R.id.position_edit_id)).setText("管培生");
        detail.findViewById(R.id.send_resume_btn_id).performClick();

        // Sending opens a dialog holding the resume list; polling for its list view ensures the
        // dialog read next is that one.
        assertTrue("resume selector", AppHost.runUntil(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.resume_list_id) != null;
        }, 8000));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView resumes = (ListView) dialog.findViewById(R.id.resume_list_id);
        int row = -1;
        // Finds the chosen resume's row by id rather than by position.
        for (int i = 0; i < resumes.getCount(); i++) {
            if (((com.taldatix.shixi.Item.ResumeItem) resumes.getItemAtPosition(i)).getId() == chosen.getInt("id")) {
                row = i;
            }
        }
        resumes.performItemClick(resumes.getChildAt(row), row, row);
        dialog.findViewById(R.id.sure_btn_id).performClick();
        assertTrue(AppHost.runUntil(() -> "简历投递成功".equals(ShadowToast.getTextOfLatestToast()), 8000));

        JSONObject post = lastPost();
        assertEquals("xyzp", post.getString("kind"));
        assertEquals("管培生", post.getString("positionName"));
        assertEquals(chosen.getInt("id"), post.getInt("resume_id"));
        // Posting must also make the chosen resume the default. The poll reads the stored list
        // until its is_default is 1, and a read error counts as not yet.
        assertTrue("made the default", AppHost.runUntil(() -> {
            try {
                JSONArray all = Demo.resumes();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getInt("id") == chosen.getInt("id")) {
                        return all.getJSONObject(i).getInt("is_default") == 1;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }, 5000));
    }

    @Test
    public void recruitmentNoticePositionIsPostedWithItsTypeAndCities() throws Exception {
        Demo.firstResume();
        FragmentActivity detail = detail("zpxx", "40006");
        android.view.View panel = applyPanel(detail);
        ListView positions = (ListView) panel.findViewById(R.id.xjh_list_view_id);
        assertTrue("positions and default resume", AppHost.runUntil(() -> positions.getChildCount() > 0
                && Demo.showsPart(detail, "已选择："), 8000));
        com.taldatix.shixi.Item.xz.ZZZWInfoItem job = (com.taldatix.shixi.Item.xz.ZZZWInfoItem) positions.getItemAtPosition(0);
        positions.performItemClick(positions.getChildAt(0), 0, 0);
        panel.findViewById(R.id.post_resume_view_id).performClick();
        assertTrue(AppHost.runUntil(() -> "投递成功".equals(ShadowToast.getTextOfLatestToast()), 8000));

        JSONObject post = lastPost();
        assertEquals("zpxx", post.getString("kind"));
        assertEquals(job.getTitle(), post.getString("positionName"));
        // The type is compared as text with getType4 of the listed position, and the city string
        // with its getCities.
        assertEquals(String.valueOf(job.getType4()), post.getString("type"));
        assertEquals(job.getCities(), post.getString("city"));
    }
}
