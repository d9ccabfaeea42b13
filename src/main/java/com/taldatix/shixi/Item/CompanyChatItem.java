/*
 * Represents one company chat entry in a list. updateContentByJson reads the id, name, avatar URL
 * and creator id from a JSON object. bindView then writes the name, starts an asynchronous avatar
 * load through the shared image loader, and shows the HR label only when a creator id is present.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class CompanyChatItem extends BaseItem {

    /**
     * Shared by every instance and built lazily on the first loadAvatar call, so all chat avatars
     * use the same placeholder and caching options. Because it is public and static, replacing it
     * anywhere changes every row.
     */
    public static DisplayImageOptions displayOptions;
    private int chatId;
    private String chatName;
    private String avatarUrl;
    private int creatorId;

    public CompanyChatItem(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public int getLayoutId() {
        return R.layout.company_chat_item_layout;
    }


    public void loadAvatar(ImageView imageView) {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_logo)
                    .showImageOnFail(R.drawable.default_logo)
                    .showImageForEmptyUri(R.drawable.default_logo)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        // An empty avatar URL falls to the showImageForEmptyUri image, so an entry without an
        // avatar still shows the default logo.
        ImageLoader.getInstance().displayImage(avatarUrl, imageView, displayOptions);
    }

    @Override
    public void updateContentByJson(JSONObject jsonObj) {
        // A null object leaves every field at its previous value, which is zero or null on a fresh
        // item.
        if (jsonObj != null) {
            chatId = getIntValueByKeyForJSON(jsonObj, "id", 0);
            chatName = getStringValueByKeyForJSON(jsonObj, "name", "");
            avatarUrl = getStringValueByKeyForJSON(jsonObj, "avatar", "");
            creatorId = getIntValueByKeyForJSON(jsonObj, "creator", 0);
        }
    }

    @Override
    public void bindView(View view) {
        TextView chatNameText = (TextView) view.findViewById(R.id.chat_name_text_id);
        ImageView imageView = (ImageView) view.findViewById(R.id.uni_icon_image_id);
        chatNameText.setText(chatName);
        loadAvatar(imageView);

        TextView hrText = (TextView) view.findViewById(R.id.hr_text_id);
        // The creator id defaults to 0 when the key is absent, so only a positive id reveals the
        // label. INVISIBLE keeps the label's space, so the row layout does not shift between the
        // two cases.
        if (creatorId > 0) {
            hrText.setVisibility(View.VISIBLE);
        } else {
            hrText.setVisibility(View.INVISIBLE);
        }
    }

}
