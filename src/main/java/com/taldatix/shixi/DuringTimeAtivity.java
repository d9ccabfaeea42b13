/*
 * Lets the user pick a start and an end date, each from a popup date picker, and returns them to
 * the caller. The current values live in timeValues under "starttime" and "endtime" as
 * "yyyy-MM-dd" strings. onCreate seeds them from the "myDuringTime" extra unless "isNew" is true,
 * and each popup's save button overwrites one key. The confirm button runs validateTimes.
 * saveResult puts the dates in the result intent and finishes only if both are set and the start
 * is not after the end.
 */
package com.taldatix.shixi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.widget.datapicker.view.MyDatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DuringTimeAtivity extends Activity implements View.OnClickListener {

    private TextView confirmButton;
    private TextView backButton;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog saveDialog;
    private MyDatePicker datePicker;
    private TextView startTimeText;
    private TextView endTimeText;
    private ImageView startArrow;
    private ImageView endArrow;

    /**
     * Only the keys "starttime" and "endtime" are used. Values read from the extra may be the
     * literal text "null", which is kept here even though the screen shows a blank.
     */
    public HashMap<String, String> timeValues;
    /**
     * Parses the stored strings in validateTimes. Its pattern matches the one formatDate writes,
     * so picked dates parse back.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private String duringTimeExtra;
    private boolean isNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_during_time_ativity);

        // Tapping the first row opens the start-date popup, and tapping the second opens the
        // end-date popup.
        findViewById(R.id.ll_all).setOnClickListener(this);
        findViewById(R.id.ll_all2).setOnClickListener(this);
        startArrow = (ImageView) findViewById(R.id.iv_arrow);
        startTimeText = (TextView) findViewById(R.id.tvStartTime);
        endTimeText = (TextView) findViewById(R.id.tvEndTime);
        backButton = (TextView) findViewById(R.id.top_bar_left_text_title_id);
        confirmButton = (TextView) findViewById(R.id.more_action_btn_id);
        confirmButton.setText("确定");
        backButton.setText("返回");
        startArrow = (ImageView) findViewById(R.id.iv_arrow);
        endArrow = (ImageView) findViewById(R.id.iv_arrow2);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage("是否保存?");
        dialogBuilder.setPositiveButton("确认保存", saveClickListener);
        dialogBuilder.setNegativeButton("残忍拒绝", saveClickListener);
        saveDialog = dialogBuilder.create();

        timeValues = new HashMap<String, String>();

        // Defaults to false when the extra is missing, so the myDuringTime extra is then read.
        isNew = getIntent().getBooleanExtra("isNew", false);

        if (isNew) {
            startTimeText.setText("");
            endTimeText.setText("");

        } else {
            duringTimeExtra = getIntent().getStringExtra("myDuringTime");
            if (TextUtils.isEmpty(duringTimeExtra)) {
                startTimeText.setText("");
                endTimeText.setText("");
            } else {
                // Extra has the form "start/end"
                String times[] = duringTimeExtra.split("/");
                // The extra must contain a '/': without one, split gives a single element and
                // times[1] throws. With "a/b", start is "a" and end is "b".
                String startTime = times[0];
                String endTime = times[1];
                timeValues.put("starttime", startTime);
                timeValues.put("endtime", endTime);
                // The text "null" marks an unset side and is shown as blank.
                if (startTime.equals("null")) {
                    startTimeText.setText("");
                } else {
                    startTimeText.setText(startTime);
                }
                if (endTime.equals("null")) {
                    endTimeText.setText("");
                } else {
                    endTimeText.setText(endTime);
                }
            }

        }
    }

    DialogInterface.OnClickListener saveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the negative button is handled; a positive press just closes the dialog.
            switch (which) {

                case AlertDialog.BUTTON_NEGATIVE:
                    finish(); // 直接退出
                    break;
            }
        }
    };

    private String formatDate(Date date) {
        // Uses a fresh formatter per call, with the same pattern as DATE_FORMAT.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    private void saveResult() {
        if (validateTimes()) {
            Intent i = new Intent();

            i.putExtra("starttime", timeValues.get("starttime"));
            i.putExtra("endtime", timeValues.get("endtime"));
            // The caller gets isNew as false along with the two date strings.
            i.putExtra("isNew", false);
            setResult(12, i);
            setResult(13, i);
            setResult(14, i);
            setResult(15, i);
            // Each setResult replaces the previous code, so only 16 reaches the caller, together
            // with the intent.
            setResult(16, i);
            finish();
        }
    }

    private boolean validateTimes() {
        boolean isCorrect = true;
        String startDate = timeValues.get("starttime");
        String endDate = timeValues.get("endtime");
        // Checks run in order: missing start, then missing end, then order. Only the first problem
        // found gets a toast.
        if (TextUtils.isEmpty(startDate)) {
            Toast.makeText(this, "开始时间未填写", Toast.LENGTH_SHORT).show();
            isCorrect = false;
        } else if (TextUtils.isEmpty(endDate)) {
            Toast.makeText(this, "结束时间未填写", Toast.LENGTH_SHORT).show();
            isCorrect = false;
        } else {
            try {
                Date start = DATE_FORMAT.parse(startDate);
                Date end = DATE_FORMAT.parse(endDate);
                // Only a strictly later start fails, so equal start and end dates pass.
                if (start.getTime() > end.getTime()) {
                    Toast.makeText(this, "时间填写不正确", Toast.LENGTH_SHORT).show();
                    isCorrect = false;
                }

            } catch (ParseException e) {
                // An unparsable string is only logged here, leaving isCorrect true.
                e.printStackTrace();
            }
        }

        return isCorrect;
    }

    /**
     * 1f is fully opaque. Each call in this class passes 1f, so the window is not dimmed.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = alpha;
        getWindow().setAttributes(wl);
    }

    @Override
    public void onClick(View v) {
        // A new popup view, with its own date picker, is inflated on every click, even for the
        // back and confirm buttons that do not use it.
        final View popupView = getLayoutInflater().inflate(R.layout.dialog_datepicker, null);
        switch (v.getId()) {
            case R.id.top_bar_left_text_title_id:
                finish();
                break;
            case R.id.ll_all:
                startArrow.setImageResource(R.drawable.up);
                // The focusable flag lets the popup take key events such as back, which dismisses
                // it.
                final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

                popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                popupWindow.setAnimationStyle(R.style.dialogAnimation);
                // A transparent background lets outside touches and back dismiss the popup.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow.update();
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                setWindowAlpha(1f);
                // Tapping the popup's root view closes it without changing the start date.
                popupView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        popupWindow.dismiss();
                    }
                });
                Button saveBtn = (Button) popupView.findViewById(R.id.saveBtn);

                // Points the shared datePicker field at this popup's picker, which its save button
                // reads.
                datePicker = (MyDatePicker) popupView.findViewById(R.id.datePicker);
                saveBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null) {
                            String date = formatDate(datePicker.getDate());
                            startTimeText.setText(date);
                            // Stores the text read back from the view, so the shown and stored
                            // start dates stay equal.
                            timeValues.put("starttime", startTimeText.getText().toString());
                            popupWindow.dismiss();
                        }
                    }
                });
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // Runs on every dismissal, whether by save, tap or back, so the arrow
                        // always flips back down.
                        startArrow.setImageResource(R.drawable.down);
                        setWindowAlpha(1f);
                    }
                });
                break;
            case R.id.ll_all2:
                // Same flow as the start popup, but it writes the end label and the "endtime" key.
                endArrow.setImageResource(R.drawable.up);
                final PopupWindow popupWindow2 = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

                popupWindow2.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                popupWindow2.setAnimationStyle(R.style.dialogAnimation);
                popupWindow2.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow2.update();
                popupWindow2.setOutsideTouchable(true);
                popupWindow2.setFocusable(true);
                setWindowAlpha(1f);
                popupView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        popupWindow2.dismiss();
                    }
                });
                Button saveBtn2 = (Button) popupView.findViewById(R.id.saveBtn);

                datePicker = (MyDatePicker) popupView.findViewById(R.id.datePicker);
                saveBtn2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (popupWindow2 != null) {
                            String date = formatDate(datePicker.getDate());
                            endTimeText.setText(date);
                            timeValues.put("endtime", endTimeText.getText().toString());
                            popupWindow2.dismiss();
                        }
                    }
                });
                popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        endArrow.setImageResource(R.drawable.down);
                        setWindowAlpha(1f);
                    }
                });
                break;
            case R.id.more_action_btn_id:
                // Returns a result only if validateTimes passes; otherwise a toast shows and the
                // screen stays open.
                saveResult();

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the save dialog so it cannot outlive the activity's window.
        if (saveDialog != null) {
            saveDialog.dismiss();
            saveDialog = null;
        }
    }
}
