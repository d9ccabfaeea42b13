/*
 * Represents one assessment card on the discovery screen. The constructor reads the title, image,
 * count, info and link from JSON. bindView sizes the card to half the usable screen width and
 * fills in the image, title, info and count. getUrlWithClient builds the link with client
 * parameters appended.
 */
package com.taldatix.shixi.Item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;

import org.json.JSONObject;

public class DiscoveryZYCPItem extends InfoItem {

    private String title;
    private String imageUrl;
    private String num;
    private String info;
    private String url;

    /**
     * Reads the fields directly and does not pass the object to a parent constructor, so inherited
     * fields keep their defaults.
     */
    public DiscoveryZYCPItem(JSONObject jsonObject){
        title = getStringValueByKeyForJSON(jsonObject, "title", "");
        imageUrl = getStringValueByKeyForJSON(jsonObject, "image", "");
        num = getStringValueByKeyForJSON(jsonObject, "num", "");
        info = getStringValueByKeyForJSON(jsonObject, "info", "");
        url = getStringValueByKeyForJSON(jsonObject, "url", "");
    }

    //强制设置layout_content宽度为屏幕减去边距后的一半
    private void adjustLayoutWidth(View convertView){
        WindowManager wm = (WindowManager) convertView.getContext().getSystemService(Context.WINDOW_SERVICE);
        int windowWidth = CommonUtils.getScreenWidth(wm);
        LinearLayout layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);

        // 36dp of margins is removed before halving so that two cards fit side by side. For
        // example, 1080px at density 3 gives (1080 - 108) / 2 = 486px.
        int width = (windowWidth - CommonUtils.dpToPx(convertView.getContext(), 36.0F))/2;
        ViewGroup.LayoutParams layoutParams = layout_content.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
            layoutParams.width = width;
        }
        layout_content.setLayoutParams(layoutParams);
    }

    @Override
    public void bindView(View view) {
        adjustLayoutWidth(view);
        ImageView imageView = (ImageView)view.findViewById(R.id.image_view);
        String picUrl = imageUrl;
        // Addresses without a scheme, such as those beginning with "//", get "http:" prefixed.
        // Anything already starting with "http", including https, is kept as is.
        if (!picUrl.startsWith("http")){
            picUrl = "http:" + picUrl;
        }
        bindLogoImage(imageView, picUrl);

        TextView textView = (TextView) view.findViewById(R.id.text_title);
        textView.setText(title);

        textView = (TextView) view.findViewById(R.id.text_info);
        textView.setText(info);

        textView = (TextView) view.findViewById(R.id.text_counts);
        // num is shown followed by a fixed suffix; an empty count shows the suffix alone.
        textView.setText(num+"已测");
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_discovery_zycp;
    }

    public String getUrlWithClient(){
        // Appends the client and app query parameters, then prefixes "http:" when the stored link
        // lacks a scheme, the same way bindView does for the image.
        String url = this.url + "?client=android&app=sx";
        if (!url.startsWith("http")){
            return "http:" + url;
        }
        return url;
    }
}
