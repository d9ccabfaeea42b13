/*
 * Builds a Dialog in code: a white vertical panel holding an optional title and message, a
 * container for one extra view, and a strip of buttons. Buttons are numbered in order, destructive
 * ones first and then the others, with cancel as -1. Every press dismisses the dialog before
 * calling the listener. An Alert with at most two buttons in total lays them side by side with
 * cancel first; otherwise they stack with cancel last. ActionSheet moves the window to the bottom
 * at full width. The tag lets a shared listener tell dialogs apart.
 */
package com.taldatix.shixi.tools.AlterDialogSet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A choice dialog: a title, a message, an optional extra view (an input form), destructive and
 * other buttons and a cancel button. Style.Alert shows it centred, Style.ActionSheet at the
 * bottom with one button per row. A press dismisses it and tells the listener which button it was
 * (see OnAlertItemClickListener).
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private final Dialog dialog;
    private final LinearLayout root;
    private final FrameLayout extContainer;
    private OnAlertItemClickListener listener;
    private Object tag;

    /**
     * The listener is set later with setOnItemClickListener.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style) {
        this(title, msg, cancel, destructive, others, context, style, null);
    }

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnAlertItemClickListener listener) {
        this.listener = listener;
        dialog = new Dialog(context);
        // The panel draws its own title, so the window's title bar is turned off.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 16 dp is converted to pixels with the screen density; setMarginBottom recomputes the
        // same value.
        int pad = dp(context, 16);
        root.setPadding(pad, pad, pad, pad);

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }
        if (msg != null) {
            TextView msgView = new TextView(context);
            msgView.setText(msg);
            msgView.setTextColor(Color.DKGRAY);
            msgView.setGravity(Gravity.CENTER);
            root.addView(msgView);
        }
        // The container is always added, empty until addExtView is called, so an extra view always
        // lands between the message and the buttons.
        extContainer = new FrameLayout(context);
        root.addView(extContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        // The count includes cancel. A cancel plus one other button gives 2, so an Alert keeps
        // them in a row; a third button makes them stack.
        int count = (destructive != null ? destructive.length : 0) + (others != null ? others.length : 0)
                + (cancel != null ? 1 : 0);
        boolean inRow = style == Style.Alert && count <= 2;
        buttons.setOrientation(inRow ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        root.addView(buttons);

        // In a row, cancel comes first (left); stacked, it is added last (bottom). Its index is -1
        // either way.
        if (inRow && cancel != null) {
            addButton(buttons, cancel, -1, Color.GRAY, inRow);
        }
        // position runs across destructive and other buttons together. With one destructive button
        // and two others, they get 0, 1 and 2.
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) {
                addButton(buttons, text, position++, Color.RED, inRow);
            }
        }
        if (others != null) {
            for (String text : others) {
                addButton(buttons, text, position++, Color.rgb(0x3F, 0x7F, 0xD8), inRow);
            }
        }
        if (!inRow && cancel != null) {
            addButton(buttons, cancel, -1, Color.GRAY, inRow);
        }

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // getWindow may return null. Only ActionSheet changes the window; Alert keeps the dialog's
        // default centred window.
        if (window != null && style == Style.ActionSheet) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addButton(LinearLayout parent, String text, final int position, int color, boolean inRow) {
        Button button = new Button(parent.getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means a listener that calls show on this same AlertView is not
                // closed again straight after.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
            }
        });
        // In a row, width 0 with weight 1 splits the width evenly between buttons; stacked buttons
        // each fill the width.
        LinearLayout.LayoutParams params = inRow
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(button, params);
    }

    private static int dp(Context context, int value) {
        // Rounds to the nearest pixel, for example 16 dp at density 2.0 gives 32 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public AlertView setOnItemClickListener(OnAlertItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Puts a view (an input form, say) between the message and the buttons.
     */
    public AlertView addExtView(View extView) {
        // Only one extra view is kept; a new one replaces the old.
        extContainer.removeAllViews();
        // addView throws if the child still has a parent, so the view is first removed from any
        // earlier one.
        if (extView.getParent() instanceof ViewGroup) {
            ((ViewGroup) extView.getParent()).removeView(extView);
        }
        extContainer.addView(extView);
        return this;
    }

    /**
     * Lifts the dialog by the given pixels, e.g. above a soft keyboard; 0 puts it back.
     */
    public void setMarginBottom(int marginBottom) {
        int pad = dp(root.getContext(), 16);
        // The base padding is rebuilt on each call, so values replace each other rather than
        // adding up: 300 followed by 0 returns to the plain 16 dp.
        root.setPadding(pad, pad, pad, pad + marginBottom);
    }

    public AlertView setCancelable(boolean cancelable) {
        // The back key and outside touches are switched on or off together.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void show() {
        // The isShowing checks make a repeated show or dismiss do nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
