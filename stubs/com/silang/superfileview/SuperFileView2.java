/*
 * Stand-in for SuperFileView2 (a document viewer built on a browser engine), which no registry
 * serves: a plain view that shows the name of the file it is given.
 */
package com.silang.superfileview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class SuperFileView2 extends FrameLayout {

    private final TextView nameView;
    private File file;

    public SuperFileView2(Context context) {
        this(context, null);
    }

    public SuperFileView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(Color.parseColor("#333333"));
        nameView.setTextSize(16);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void displayFile(File file) {
        this.file = file;
        nameView.setText(file != null ? file.getName() : "");
    }

    public void onStopDisplay() {
        file = null;
        nameView.setText("");
    }
}
