/*
 * Shows the user's saved items, loaded once from the server, filtered locally by kind and keyword,
 * and opens the matching detail screen when one is tapped. createLoader supplies the request and
 * onDataLoaded stores the reply in allItems. filterItems then rebuilds the shared items list from
 * allItems and shows the note layout when nothing matches. kind is read in onViewCreated and is
 * used by filterItems, so filtering relies on that call having happened first.
 */
package com.taldatix.shixi.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.CompanyItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.MJInfoItem;
import com.taldatix.shixi.Item.SXXXItem;
import com.taldatix.shixi.Item.SaveItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.Item.XYZPItem;
import com.taldatix.shixi.Item.ZPHItem;
import com.taldatix.shixi.Item.ZPXXItem;
import com.taldatix.shixi.Item.ZWInfoItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.WebPageActivity;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.query.HomeSaveList;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.LoginManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionSearchFragment extends ListDataFragment {

    private TextView keywordEdit;
    private View searchTopBarView;
    private String keyword;
    private String kind;
    /**
     * Every parsed SaveItem except those in category "regulation"; filterItems copies from this
     * into the inherited items list.
     */
    private List<BaseItem> allItems;
    private View noteLayout;

    @Override
    public AuthRequest createLoader() {
        // Builds a HomeSaveList query over all saved items, authenticated with the current user's
        // auth token, so a logged-in user is needed here.
        HomeSaveList.HomeSaveListBuilder builder = new HomeSaveList.HomeSaveListBuilder();
        builder. selectAll();
        builder.setAuth(LoginManager.getInstance().getUser().getAuth());
        return (AuthRequest) builder.asBase();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        searchTopBarView = rootView.findViewById(R.id.search_top_bar_view);
        searchTopBarView.setOnClickListener(this);
        keywordEdit = (TextView) rootView.findViewById(R.id.keyword_search_edit);
        noteLayout = rootView.findViewById(R.id.note_layout_id);
    }

    @Override
    public void onItemSelected(Object obj) {
        // The list holds only SaveItem objects, so the cast matches what onDataLoaded adds.
        SaveItem saveItem = (SaveItem)obj;
        InfoItem infoItem = null;
        switch (saveItem.kind){
            case "regulation":
            case "position":
                // The id is the part after the first hyphen of the URL path, for example a path of
                // "/abc-123" gives "abc-123" and then "123". A malformed URL or a path with no
                // hyphen throws, is printed, and no screen opens.
                try {
                    URL url = new URL(saveItem.getUrl());
                    String path = url.getPath();
                    String idStr = path.substring(1).split("-")[1];
                    XYZPItem xyzpItem = new XYZPItem("");
                    xyzpItem.setItemId(idStr);
                    Intent intent = new Intent(getActivity(),ItemDetailActivity.class);
                    // The item is passed to ItemDetailActivity through the ItemCache singleton
                    // rather than as an intent extra, so it must be cached before the activity
                    // starts.
                    ItemCache.getInstance().setItem(xyzpItem);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "bszt":
                Intent intent = new Intent(getActivity(),WebPageActivity.class);
                String url = "https://m.campus.example/bszt-"+saveItem.iid+"?client=android";
                // The auth token is appended only for a logged-in user; otherwise the page is
                // opened without it.
                if(LoginManager.getInstance().isLoggedIn()){
                    url += "&auth="+ LoginManager.getInstance().getUser().getAuth();
                }
                intent.putExtra("targetUrl", url);
                startActivity(intent);
                break;
            case "xjh":
                infoItem = new XJHItem("");
                break;
            case "zph":
                infoItem = new ZPHItem("");
                break;
            case "gs":
                infoItem = new CompanyItem("");
                break;
            case "mjfx":
                infoItem = new MJInfoItem("");
                break;
            case "zw":
                infoItem = new ZWInfoItem("");
                break;
            case "zpxx":
                infoItem = new ZPXXItem("");
                break;
            case "sx":
                infoItem = new SXXXItem("");
                break;
            default:
                infoItem = null;
                break;
        }
        // Kinds handled above, and unknown kinds, leave infoItem null and skip this step; the rest
        // open a detail item that carries only the saved item's iid.
        if(infoItem != null){
            infoItem.setArticleId(saveItem.iid);
            openItemDetail(infoItem);
        }
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    @Override
    public void onDataLoaded(JSONObject json) {
        // allItems keeps the full unfiltered list, so filterItems can be rerun with another kind or
        // keyword without a reload.
        allItems = new ArrayList<BaseItem>();
        try{
            JSONArray data = json.getJSONArray("data");
            int len = data.length();
            for(int i = 0;i < len;++i){
                SaveItem saveItem = new SaveItem(data.getJSONObject(i));
                // Keeps every item whose category is not "regulation"; a "zph" item already passes
                // the first test.
                if(!"regulation".equals(saveItem.getCategory()) || "zph".equals(saveItem.getCategory())){
                    allItems.add(saveItem);
                }

            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        filterItems();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The kind filter comes from the hosting activity's intent extra "kind"; "all" disables it
        // in filterItems.
        kind = getActivity().getIntent().getStringExtra("kind");
        keywordEdit.setText(keyword);
        keywordEdit.setHint("");
        // Hidden until filterItems decides whether the result is empty.
        noteLayout.setVisibility(View.GONE);
    }

    //这个方法是本地过滤
    public void filterItems(){
        // Rebuilds the visible list from allItems. Kind "all" matches every type. A null keyword
        // matches every title. Otherwise the keyword must be a case-sensitive substring of the
        // title or the info.
        items.clear();
        for(BaseItem baseItem : allItems){
            SaveItem saveItem = (SaveItem)baseItem;
            if(kind.equals(saveItem.getCategory()) || kind.equals("all")){
                if(keyword == null || (saveItem.getTitle().indexOf(keyword) >= 0 || saveItem.getInfo().indexOf(keyword) >= 0)){
                    items.add(saveItem);
                }
            }
        }
        // The note layout doubles as the empty-result message.
        if(items.size() > 0){
            noteLayout.setVisibility(View.GONE);
        }else{
            noteLayout.setVisibility(View.VISIBLE);
        }
        // The list view may not exist yet when data arrives; then only the items list is updated.
        if(getListView() != null){
            ((BaseAdapter)getListView().getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_collection_search_content_layout;
    }

    @Override
    public void onClick(View v) {
        // The top search bar acts as a back button, returning to the previous screen.
        if(v.getId() == R.id.search_top_bar_view){
            getActivity().onBackPressed();
        }
    }
}
