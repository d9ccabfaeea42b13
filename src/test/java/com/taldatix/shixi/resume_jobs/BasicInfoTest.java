/*
 * Checks the basic-information part of the online resume in two editors: the section editor opened
 * from the overview, and the full basic-info screen. Both fill their fields through dialogs,
 * prompts, pickers and a date popup, save, wait for the screen to close, and then compare the
 * server's basicInfo record with what was chosen, including how labels such as sex and politics
 * status map to stored numbers. The avatar test feeds a generated PNG back as a gallery result and
 * expects an uploaded face URL. Two further tests check that a non-image file and a short phone
 * number are refused while the screen stays open.
 */
package com.taldatix.shixi.resume_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.MyResumeBasicInfoActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.widget.datapicker.view.MyDatePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

/** Basic information of the online resume: the section editor and the basic-info screen with its avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BasicInfoTest extends Steps {

    /**
     * Reads basicInfo from the first resume, which firstResume creates on the server when the user
     * has none.
     */
    private static JSONObject basic() throws Exception {
        return Demo.firstResume().getJSONObject("basicInfo");
    }

    /** The picker opens with its year wheel's middle row on the year of the date it shows; then the date is picked. */
    private static void pickDate(Activity activity, String date) throws Exception {
        // The date popup is the latest popup window the app opened; settle lets its wheels lay out
        // before they are read.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow();
        AppHost.settle();
        MyDatePicker picker = (MyDatePicker) popup.getContentView().findViewById(R.id.datePicker);
        String shown = ((TextView) picker.findViewById(R.id.txtDate)).getText().toString();
        // Child 2 of the year wheel is the row in the middle. For example, when the picker shows
        // 2003-05-20, that row must read 2003.
        TextView middle = (TextView) ((ViewGroup) picker.findViewById(R.id.wvYear)).getChildAt(2);
        assertEquals(shown.substring(0, 4), middle.getText().toString());
        // The date is set on the picker, and the popup's save button then applies it to the field.
        picker.setCrruentDate(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        popup.getContentView().findViewById(R.id.saveBtn).performClick();
    }

    @Test
    public void sectionEditorSavesBirthDatePoliticsAndOrigin() throws Exception {
        Activity overview = Steps.overview();
        // With no basic info yet the overview shows an add button; otherwise the first row of the
        // existing section opens the editor.
        if (overview.findViewById(R.id.new_add_basic).isShown()) {
            overview.findViewById(R.id.new_add_basic).performClick();
        } else {
            ((ViewGroup) overview.findViewById(R.id.ll_basic_background_container)).getChildAt(0).performClick();
        }
        Activity editor = Steps.started(overview);
        editor.findViewById(R.id.tv_birth_day).performClick();
        pickDate(editor, "2003-05-20");
        editor.findViewById(R.id.tv_status).performClick();
        // 中共党员 is stored as politics_status 2.
        Steps.dialogButton("中共党员");
        editor.findViewById(R.id.tv_origin).performClick();
        Steps.pickFirst(editor);
        // The origin is read back from the field because the first entry in the picker decides the
        // value, and the stored origin must equal it.
        String origin = ((android.widget.TextView) editor.findViewById(R.id.tv_origin)).getText().toString();
        editor.findViewById(R.id.btn_sure).performClick();
        assertTrue("saved and closed", AppHost.runUntil(editor::isFinishing, 8000));

        JSONObject stored = basic();
        assertEquals("2003-05-20", stored.getString("birth_date"));
        assertEquals(2, stored.getInt("politics_status"));
        assertEquals(origin, stored.getString("origin"));
        // Passing the editor's result back lets the overview refresh and show the new birth date
        // line.
        Steps.returnResult(overview, editor);
        assertTrue(Demo.shows(overview, "出生年月：2003-05-20"));
    }

    @Test
    public void basicInfoScreenSavesFieldsAndUploadsTheChosenAvatar() throws Exception {
        // Run for its setup only; the returned overview is not used.
        Steps.overview();
        Activity screen = Robolectric.buildActivity(MyResumeBasicInfoActivity.class).setup().get();
        assertTrue(Demo.shows(screen, "基本信息"));
        screen.findViewById(R.id.tv_phone).performClick();
        Steps.typeInPrompt("13900001111");
        screen.findViewById(R.id.tv_sex).performClick();
        // 女 is stored as sex 2.
        Steps.dialogButton("女");
        screen.findViewById(R.id.tv_birth_day).performClick();
        pickDate(screen, "2004-01-02");
        screen.findViewById(R.id.tv_status).performClick();
        // 共青团员 is stored as politics_status 1.
        Steps.dialogButton("共青团员");
        screen.findViewById(R.id.tv_origin).performClick();
        Steps.pickFirst(screen);
        screen.findViewById(R.id.tv_receive_email).performClick();
        Steps.typeInPrompt("resume@internship.example");

        // A real 64×64 PNG is written to the cache directory so the screen can decode it as the
        // avatar.
        File photo = new File(screen.getCacheDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.header_imageview_id).performClick();
        Steps.dialogButton("从相册中选择");
        // Takes the gallery intent from the queue; it must be ACTION_GET_CONTENT.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Returns the photo's file URI as the gallery result.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // On this screen logout_btn_id is the save button: it stores the fields, uploads the
        // avatar and closes.
        screen.findViewById(R.id.logout_btn_id).performClick();
        assertTrue("saved, uploaded and closed", AppHost.runUntil(screen::isFinishing, 8000));
        JSONObject stored = basic();
        assertEquals("13900001111", stored.getString("phone"));
        assertEquals(2, stored.getInt("sex"));
        assertEquals("2004-01-02", stored.getString("birth_date"));
        assertEquals(1, stored.getInt("politics_status"));
        assertEquals("resume@internship.example", stored.getString("email"));
        // The stored face URL must contain /user/face/, which shows that the avatar was uploaded.
        assertTrue(stored.getString("faceLargeFullUrl").contains("/user/face/"));
    }

    @Test
    public void pickedFileThatIsNotAPictureIsRefused() throws Exception {
        Steps.overview();
        Activity screen = Robolectric.buildActivity(MyResumeBasicInfoActivity.class).setup().get();
        // A text file handed back as the picture must be refused with 获取图片失败, and the screen must
        // not close.
        File notes = new File(screen.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("实习笔记".getBytes("UTF-8"));
        }
        screen.findViewById(R.id.header_imageview_id).performClick();
        Steps.dialogButton("从相册中选择");
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void basicInfoScreenRefusesABadPhoneNumber() throws Exception {
        Steps.overview();
        Activity screen = Robolectric.buildActivity(MyResumeBasicInfoActivity.class).setup().get();
        screen.findViewById(R.id.tv_phone).performClick();
        // Five digits are too few for a phone number.
        Steps.typeInPrompt("12345");
        screen.findViewById(R.id.logout_btn_id).performClick();
        // The condition is never true, so this only lets time pass, up to 300, before the checks
        // below.
        AppHost.runUntil(() -> false, 300);
        assertTrue(!screen.isFinishing());
        // The toast must mention 手机号 (phone number).
        assertTrue(ShadowToast.getTextOfLatestToast().contains("手机号"));
    }
}
