/*
 * Shows a job-experience entry on the discovery screen. Before the parent binds the row, the
 * right-hand column is forced to the screen width minus 119dp. After binding, the title color is
 * overridden.
 */
package com.taldatix.shixi.Item;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;

import org.json.JSONObject;

public class DiscoveryQZJYItem extends JobExpItem {

    public DiscoveryQZJYItem(JSONObject jsonObj) {
        super(jsonObj);
    }

    //强制设置layout_right宽度
    private void adjustLayoutWidth(View convertView){
        // For example, a 1080px screen at density 3 gives 1080 - 357 = 723px for the column.
        WindowManager wm = (WindowManager) convertView.getContext().getSystemService(Context.WINDOW_SERVICE);
        int windowWidth = CommonUtils.getScreenWidth(wm);
        RelativeLayout layout_right = (RelativeLayout) convertView.findViewById(R.id.layout_right);

        int width = windowWidth - CommonUtils.dpToPx(convertView.getContext(), 119.0F);
        ViewGroup.LayoutParams layoutParams = layout_right.getLayoutParams();
        // The view may have no layout params yet, so new ones are created with a wrap-content
        // height.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
            layoutParams.width = width;
        }
        layout_right.setLayoutParams(layoutParams);
    }

    @Override
    public void bindView(View view) {
        adjustLayoutWidth(view);
        super.bindView(view);

        // Runs after the parent's binding, so this color replaces any color the parent set. The
        // null check lets the layout omit the title view.
        TextView mTitleTextView = (TextView) view.findViewById(R.id.text_title);
        if (mTitleTextView != null){
            mTitleTextView.setTextColor(Color.parseColor("#111111"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_discovery_qzjy;
    }
}
