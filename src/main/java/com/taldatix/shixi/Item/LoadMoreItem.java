/*
 * A "load more" row whose label the constructor picks from a kind key. bindView writes that label
 * into the row's text view, and getKind returns the key unchanged.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.R;

public class LoadMoreItem extends BaseItem {

    public static String notAddFriendKey = "notaddfriend";
    public static String alreadyAddFriendKey = "alreadyaddfriend";

    public static String notAddGroupKey = "notaddgroup";
    public static String alreadyAddGroupKey = "alreadyaddgroup";

    public static String notAddHrsKey = "notaddhrs";
    public static String alreadyAddHrsKey = "alreadyaddhrs";

    String loadMoreText;
    String kind;

    public LoadMoreItem(String notAddFriendKey) {
        // The raw key is kept so callers can use getKind to tell which list this row extends.
        this.kind=notAddFriendKey;
        // The not-added and already-added keys of each pair give the same label. Any other key,
        // the HR keys or an unknown one, falls to the HR label, and a null key throws on equals.
        if (notAddFriendKey.equals(LoadMoreItem.notAddFriendKey)||notAddFriendKey.equals(LoadMoreItem.alreadyAddFriendKey)) {
            this.loadMoreText = "查看更多联系人";
        }else if (notAddFriendKey.equals(LoadMoreItem.notAddGroupKey)||notAddFriendKey.equals(LoadMoreItem.alreadyAddGroupKey)) {
            this.loadMoreText = "查看更多群";
        } else {
            this.loadMoreText = "查看更多HR";
        }
    }

    public String getKind(){
        return this.kind;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_search_group_load_more_layout;
    }

    @Override
    public void bindView(View view) {
        TextView loadMoreTextView = (TextView) view.findViewById(R.id.load_more_text_id);
        loadMoreTextView.setText(this.loadMoreText);
    }


}
