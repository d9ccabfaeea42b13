/*
 * First-level trade entry that holds second-level entries, the chosen ones, and the highlighted
 * id. Every constructor creates both lists before filling them, from a caller's lists or from a
 * JSON "list" array. The getters hand out the live lists, so callers that add to them change this
 * item. updateSelectedData instead copies another item's lists and highlight into fresh lists.
 */
package com.taldatix.shixi.Item;

import com.taldatix.shixi.tools.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeSelectionItem extends SimpleSelectionItem implements Serializable {
    public static final String WHOLESECONDARY = "全部";

    private List<SimpleSelectionItem> secondaryItems;
    private List<SimpleSelectionItem> selectedSecItems;
    /**
     * Null means no entry is highlighted; reset returns it to null without touching either list.
     */
    private String highlightId = null;

    public TradeSelectionItem(String title) {
        super(title);
        initLists();
    }

    public TradeSelectionItem(String firstName, List<SimpleSelectionItem> secondaryItems,List<SimpleSelectionItem> selectedItems, String id ){
        super(firstName);
        initLists();
        if(secondaryItems != null){
            this.secondaryItems.addAll(secondaryItems);
        }

        if(selectedItems != null){
            this.selectedSecItems.addAll(selectedItems);
        }
        // The entries are added into this item's own lists, so later changes to the caller's lists
        // do not show here, but the entry objects are shared.
        this.id = id;
    }

    public TradeSelectionItem(JSONObject jsonObject){
        this.setTitle(CommonUtils.optString(jsonObject, "name", ""));
        initLists();
        try{
            // In this constructor id keeps its "" default. A missing or malformed "list" throws
            // JSONException, which is printed and leaves only the entries parsed before it.
            JSONArray jsonArray = jsonObject.getJSONArray("list");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject secondary = jsonArray.getJSONObject(i);

                SecondaryTradeItem item = new SecondaryTradeItem(secondary);
                secondaryItems.add(item);
            }

        }catch(JSONException e){
            e.printStackTrace();;
        }
    }
    /**
     * 初始化二级分类列表和已选择的分类列表
     */
    private void initLists(){
        this.secondaryItems = new ArrayList<SimpleSelectionItem>();
        this.selectedSecItems = new ArrayList<SimpleSelectionItem>();
    }

    /**
     * 将传入的二级分类添加到选择列表中
     */
    public void addItemToSelected(SimpleSelectionItem item){
        this.selectedSecItems.add(item);
    }


    public String getHighlightId() {
        return highlightId;
    }

    public List<SimpleSelectionItem> getSecondaryItems(){
        return this.secondaryItems;
    }

    public List<SimpleSelectionItem> getSelectedSecItems(){
        return this.selectedSecItems;
    }

    /**
     * 设置此时高亮的选项的id
     */
    public void setHighlightId(String id){
        this.highlightId = id;
    }

    /**
     * 重设高亮分类Id
     */
    public void reset(){
        this.highlightId = null;
    }


    public void updateSelectedData(TradeSelectionItem item){
        // Title and id stay unchanged; only the two lists (copied shallowly) and the highlight id
        // are taken from the other item.
        this.secondaryItems = new ArrayList<SimpleSelectionItem>(item.getSecondaryItems());
        this.selectedSecItems = new ArrayList<SimpleSelectionItem>(item.getSelectedSecItems());
        this.highlightId = item.getHighlightId();
    }

}
