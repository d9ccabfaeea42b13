/*
 * Runs two flows in the resume tab. The first writes a PDF and a decoy file to external storage,
 * picks the PDF through the app's file picker and uploads it. It then checks the server's stored
 * resume, the new list entry, the card on its detail screen and that its preview image reaches the
 * image loader's disk cache. The second edits the profile card from the online-resume overview and
 * reads the saved values back from user/my-info. Results pass between activities with
 * Steps.tapForResult, Steps.open and Steps.returnResult, so each screen is driven in the order the
 * app would launch it.
 */
package com.taldatix.shixi.resume_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.CardInfoEditActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.UploadAttachmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Uploading an attachment resume from the phone, and editing the profile card from the online resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentAndCardTest extends Steps {

    @Test
    public void attachmentChosenOnThePhoneIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without read permission on external storage the picker cannot list the files written
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File cv = new File(Environment.getExternalStorageDirectory(), "my_cv.pdf");
        cv.getParentFile().mkdirs();
        Files.write(cv.toPath(), "%PDF-1.4 resume of the demo user".getBytes(StandardCharsets.UTF_8));
        // A one-byte notes.txt is placed next to the PDF so the picker's file filter can be
        // checked: it must show my_cv.pdf and hide notes.txt.
        Files.write(new File(cv.getParentFile(), "notes.txt").toPath(), new byte[]{1});
        // Makes sure one resume already exists, so the upload is added next to it.
        Demo.firstResume();
        FragmentActivity home = Steps.resumeTab();

        home.findViewById(R.id.text_add_attachment_resume).performClick();
        Activity detail = Steps.started(home);
        assertTrue(Demo.shows(detail, "上传简历附件"));
        // The upload button starts the uploader for a result, and tapForResult hands back that
        // intent.
        Intent upload = Steps.tapForResult(detail, detail.findViewById(R.id.btn_upload_by_phone));
        Activity uploader = Steps.open(upload);
        // The uploader starts the file picker for a result on its own; the intent is only peeked
        // at here, not taken from the queue.
        Intent pick = shadowOf(uploader).peekNextStartedActivityForResult().intent;
        Activity picker = Steps.open(pick);
        assertTrue(Demo.shows(picker, "my_cv.pdf"));
        assertTrue("the filter hides other files", !Demo.shows(picker, "notes.txt"));
        View row = Demo.viewWithText(picker.getWindow().getDecorView(), "my_cv.pdf");
        ListView files = (ListView) row.getParent();
        // The row's child index is passed as the adapter position, which matches while the list
        // shows its first row at the top.
        files.performItemClick(row, files.indexOfChild(row), 0);
        // Hands the picker's result back to the uploader, which then holds the chosen file.
        Steps.returnResult(uploader, picker);

        // The count before upload is the index the new entry gets when the server appends it. For
        // example, with one earlier resume, before is 1 and the upload is read from index 1.
        int before = Demo.resumes().length();
        uploader.findViewById(R.id.btn_sure).performClick();
        assertTrue("uploaded and closed", AppHost.runUntil(uploader::isFinishing, 8000));
        // The uploader closes with result code 2, and the stored entry must have type 2.
        assertEquals(2, shadowOf(uploader).getResultCode());
        JSONObject stored = Demo.resumes().getJSONObject(before);
        assertEquals(2, stored.getInt("type"));
        // Delivering the uploader's result to the detail screen makes that screen finish too.
        Steps.returnResult(detail, uploader);
        assertTrue("back from the upload screen", detail.isFinishing());

        // The upload is a resume of its own: listed as 附件, it opens with the card and its preview.
        assertTrue("listed", AppHost.runUntil(() -> Demo.shows(home, "my_cv.pdf") && Demo.shows(home, "附件"), 8000));
        ListView list = (ListView) home.findViewById(R.id.list_resume);
        // Opens the new entry by its position, which is the same before index.
        list.performItemClick(list.getChildAt(before), before, before);
        Activity view = Steps.started(home);
        assertTrue(AppHost.runUntil(() -> Demo.shows(view, "my_cv.pdf") && Demo.shows(view, "张明"), 8000));
        // The preview grid holds exactly one image.
        assertEquals(1, ((AdapterView<?>) view.findViewById(R.id.image_grid_view)).getCount());
        // The card reads as on the overview, with the preview below it on screen.
        for (int id : new int[]{R.id.text_name, R.id.text_college_info, R.id.text_phone, R.id.text_email}) {
            assertTrue("card text has a width", view.findViewById(id).getWidth() > 0);
        }
        // The grid's top edge must lie above the bottom of the window, so the preview can be seen
        // without scrolling.
        int[] at = new int[2];
        view.findViewById(R.id.image_grid_view).getLocationInWindow(at);
        assertTrue("preview on screen", at[1] < view.getWindow().getDecorView().getHeight());
        // The preview URL comes from the server's stored record, and finding it in ImageLoader's
        // disk cache shows the image was downloaded.
        String preview = stored.getJSONArray("previewImageUrls").getString(0);
        assertTrue("preview served", AppHost.runUntil(() -> ImageLoader.getInstance().getDiskCache().get(preview) != null, 8000));
    }

    @Test
    public void uploadWithoutAChosenFileAsksForOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity uploader = Steps.open(new Intent(RuntimeEnvironment.getApplication(), UploadAttachmentActivity.class));
        uploader.findViewById(R.id.btn_sure).performClick();
        assertEquals("请选择附件简历", ShadowToast.getTextOfLatestToast());
        assertTrue(!uploader.isFinishing());
    }

    @Test
    public void cardEditedFromTheOnlineResumeIsStored() throws Exception {
        // On first open the overview card must already show the demo user's name, school line and
        // phone.
        Activity overview = Steps.overview();
        assertTrue("card on first open", AppHost.runUntil(() -> Demo.shows(overview, "张明")
                && Demo.shows(overview, "武汉大学/本科/2027届") && Demo.shows(overview, "手机：13800138000"), 8000));
        overview.findViewById(R.id.text_edit_info).performClick();
        Activity card = Steps.started(overview);
        assertTrue(card instanceof CardInfoEditActivity);
        // Waits until the form has loaded the card from the server, so the edits below are made on
        // top of the loaded values.
        assertTrue("card filled", AppHost.runUntil(() -> Demo.shows(card, "小名片")
                && ((EditText) card.findViewById(R.id.university_edit_id)).getText().length() > 0, 8000));
        ((EditText) card.findViewById(R.id.university_edit_id)).setText("江城理工大学");
        ((EditText) card.findViewById(R.id.email_edit_id)).setText("card@internship.example");
        // The continue button must be enabled with the edited values before it is tapped.
        assertTrue(card.findViewById(R.id.continue_btn_id).isEnabled());
        card.findViewById(R.id.continue_btn_id).performClick();
        assertTrue("saved and closed", AppHost.runUntil(card::isFinishing, 8000));

        // Reads the profile straight from the server, so the check does not rely on what the
        // screen shows.
        JSONObject info = Demo.get("user/my-info");
        assertTrue(info.toString(), info.toString().contains("江城理工大学"));
        assertTrue(info.toString().contains("card@internship.example"));
    }
}
