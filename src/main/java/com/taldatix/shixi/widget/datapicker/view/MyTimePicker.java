/*
 * Shows a 24-hour time picker built from an hour wheel, a minute wheel and a text line that echoes
 * the chosen time. Setup inflates the layout, fills the text from the current clock time and
 * scrolls each wheel to that hour and minute. When either wheel settles on a row, its callback
 * pairs the new value with the other wheel's stored value. It then rewrites the text and passes
 * both numbers to the optional time-set listener.
 */
package com.taldatix.shixi.widget.datapicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.widget.datapicker.a.NumberWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyTimePicker extends FrameLayout {
    private OnTimeSetListener timeSetListener;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private TextView timeText;
    private Calendar calendar;

    public MyTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

    }

    /**
     * A throwaway Calendar is used only for formatting; "HH:mm" gives zero-padded 24-hour text, so
     * hour 7 and minute 5 become "07:05".
     */
    private String formatTime(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(cal.getTime());
    }

    private void init(Context context) {

        // Attaching to this view must happen before the findViewById calls below, which look up
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.my_timepicker_layout,
                this, true);

        calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        timeText = (TextView) findViewById(R.id.txtTime);
        timeText.setText(formatTime(hour, minute));

        hourWheel = (WheelView) findViewById(R.id.wvHour);
        NumberWheelAdapter hourAdapter = new NumberWheelAdapter(0, 23, context);
        hourWheel.setAdapter(hourAdapter);
        Log.d("dd", hour + "");
        // WheelView subtracts 2 from this position, so the row at hour + 120 becomes the third of
        // five visible rows, the centre one.
        hourWheel.setCurrentItem(hour + 120);

        minuteWheel = (WheelView) findViewById(R.id.wvMinute);
        NumberWheelAdapter minuteAdapter = new NumberWheelAdapter(0, 59, context);
        minuteWheel.setAdapter(minuteAdapter);
        minuteWheel.setCurrentItem(minute + 60);

        hourWheel.setOnItemChangedListener(new WheelView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int currentValue) {
                // The minute is read from the other wheel's stored value, which is set at its
                // first measure and at each of its snaps.
                timeText.setText(formatTime(currentValue, minuteWheel.getCurrentValue()));
                if (timeSetListener != null) {
                    timeSetListener.onTimeSet(currentValue, minuteWheel.getCurrentValue());
                }
            }
        });

        minuteWheel.setOnItemChangedListener(new WheelView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int currentValue) {
                timeText.setText(formatTime(hourWheel.getCurrentValue(), currentValue));
                if (timeSetListener != null) {
                    timeSetListener.onTimeSet(hourWheel.getCurrentValue(), currentValue);
                }
            }
        });

    }

    /**
     * Null stops notifications, because both wheel callbacks check for it first.
     */
    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.timeSetListener = listener;
    }

    public interface OnTimeSetListener {
        public void onTimeSet(int hour, int minute);
    }
}
