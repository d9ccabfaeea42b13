/*
 * Builds a discovery screen as a RecyclerView with six fixed rows: a greeting and menu row, then
 * five content sections, each showing items in a HorizontalGridView. When the view is created, the
 * fragment sets up the adapter and then requests discovery data. The adapter parses the JSON reply
 * into one list per section and hands each list to a single cached view holder per row. Taps on
 * grid items, section show-all links and menu entries open a module detail screen by numeric code,
 * an item detail screen, or a web page. LoginManager is read at those moments to choose the
 * greeting name and to append an auth parameter to some URLs.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.DiscoveryBSZTItem;
import com.taldatix.shixi.Item.DiscoveryQZJYItem;
import com.taldatix.shixi.Item.DiscoveryZYCPItem;
import com.taldatix.shixi.Item.HotXJHItem;
import com.taldatix.shixi.Item.SimpleStringItem;
import com.taldatix.shixi.Item.SuperResumeItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.WebPageActivity;
import com.taldatix.shixi.request.promo.DiscoverRequest;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.widget.HorizontalGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private DiscoveryAdapter adapter;
    /**
     * Counts requests sent so far. onViewCreated raises it to 1 after the first send, and each
     * retry raises it again after resending.
     */
    private int adRetryCount = 0;

    /**
     * Sends the discovery request. A success reply goes straight to the adapter, so the adapter
     * must already exist before this is called.
     */
    private void loadAd() {
        DiscoverRequest.Builder builder = new DiscoverRequest.Builder();
        builder.setCallback(new DiscoverRequest.Callback() {
            @Override
            public void onSuccess(JSONObject result) {
                adapter.parseData(result);
            }

            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    Log.i("tag", "AdHomepageAPI error: " + error);
                }
                // Retries while the count is below 3. If callbacks arrive after send returns, the
                // trace is: the first send sets the count to 1, an error resends and sets it to 2,
                // a second error resends and sets it to 3, and a third error stops retrying. That
                // is three requests in total.
                if (adRetryCount < 3) {
                    loadAd();
                    adRetryCount++;
                }
            }
        });
        builder.asBase().send();
    }


    /**
     * Creates the adapter and attaches it to the view found in initViews. It must run before
     * loadAd, because parseData uses both the adapter and recyclerView.
     */
    private void setupRecyclerView() {
        adapter = new DiscoveryAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens the fixed resume page in WebPageActivity. The same base URL and query appear in
     * ItemListAdapter.onItemClick for resume items that have no id.
     */
    private void openResumeHelpPage() {
        Intent intent = new Intent(getActivity(), WebPageActivity.class);
        String url = "http://m.careers.example/jlcr-App" + "?client=android&app=sx";
        intent.putExtra("targetUrl", url);
        startActivity(intent);
    }

    /**
     * Starts ModuleDetailActivity with the given code under the "ACTIONCEODE" extra and a constant
     * flag of 1. The codes used in this class are 3 for the menu xjh entry and the default
     * section, 4 for the qzjy entry and the career section, and 9 for the bszt entry and the
     * written-test section.
     */
    public void openModuleDetail(int moduleActionCode) {
        Intent intent = new Intent(getActivity(), ModuleDetailActivity.class);
        intent.putExtra("ACTIONCEODE", moduleActionCode);
        intent.putExtra("flag", 1);
        startActivity(intent);
    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.discovery_recycler_view);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setupRecyclerView();
        // The counter is raised only after the first send. While this send is pending, an error
        // retry sees a count of 1, not 0.
        loadAd();
        adRetryCount++;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discovery;
    }

    @Override
    public void onResume(){
        super.onResume();
        if(adapter!=null&&adapter.guideHolder!=null) {
            adapter.guideHolder.updateWelcome();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows exactly six rows, each with its own view type equal to its position. Each view type
     * has one holder instance, created lazily and reused for the adapter's lifetime. Section data
     * lives in lists that parseData clears and refills in place, so every holder and grid adapter
     * keeps pointing at the same list objects.
     */
    public class DiscoveryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private List<BaseItem> hotXjhItems = new ArrayList<>();
        private List<BaseItem> hotArticleItems = new ArrayList<>();
        private List<BaseItem> resumeItems = new ArrayList<>();
        private List<BaseItem> careerItems = new ArrayList<>();
        private List<BaseItem> writtenTestItems = new ArrayList<>();
        private List<BaseItem> zycpItems = new ArrayList<>();
        /**
         * Row positions. Each constant also equals the view type that getItemViewType returns for
         * that row.
         */
        private int typeGuide = 0;
        private int typeHotXjh = 1;
        private int typeResume = 2;
        private int typeCareer = 3;
        private int typeWrittenTest = 4;
        private int typeZycp = 5;
        /**
         * One holder per row, kept so that parseData can bind data even before the RecyclerView
         * has asked for the row.
         */
        private MenuViewHolder guideHolder;
        private HotSectionViewHolder hotXjhHolder;
        private ResumeViewHolder resumeHolder;
        private ZycpViewHolder zycpHolder;
        private WrittenTestViewHolder writtenTestHolder;
        private CareerViewHolder careerHolder;
        private Context context;

        public DiscoveryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            BaseViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    if (guideHolder == null)
                        guideHolder = new MenuViewHolder(inflater.inflate(R.layout.view_holder_content_guide, parent, false));
                    viewHolder = guideHolder;
                    break;
                case 1:
                    if (hotXjhHolder == null)
                        hotXjhHolder = new HotSectionViewHolder(inflater.inflate(R.layout.view_holder_hot_xjh_or_xz, parent, false));
                    viewHolder = hotXjhHolder;
                    break;
                case 2:
                    if (resumeHolder == null) {
                        resumeHolder = new ResumeViewHolder(inflater.inflate(R.layout.view_holder_jlcr, parent, false));
                    }
                    viewHolder = resumeHolder;
                    break;
                case 3:
                    if (careerHolder == null) {
                        careerHolder = new CareerViewHolder(inflater.inflate(R.layout.view_holder_hot_xjh_or_xz, parent, false));
                    }
                    viewHolder = careerHolder;
                    break;
                case 4:
                    if (writtenTestHolder == null) {
                        writtenTestHolder = new WrittenTestViewHolder(inflater.inflate(R.layout.view_holder_jlcr, parent, false));
                    }
                    viewHolder = writtenTestHolder;
                    break;
                case 5:
                    if (zycpHolder == null) {
                        zycpHolder = new ZycpViewHolder(inflater.inflate(R.layout.view_holder_zycp, parent, false));
                    }
                    viewHolder = zycpHolder;
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            if (position == typeGuide) {
                holder.bindItems(position, null);
            } else if (position == typeHotXjh) {
                holder.bindItems(position, hotXjhItems);
            } else if (position == typeResume) {
                holder.bindItems(position, resumeItems);
            } else if (position == typeCareer) {
                holder.bindItems(position, careerItems);
            } else if (position == typeWrittenTest) {
                holder.bindItems(position, writtenTestItems);
            } else if (position == typeZycp) {
                holder.bindItems(position, zycpItems);
            }

        }

        /**
         * Replaces each section's list only when its key is present in the reply. Absent keys
         * leave the earlier data in place. The status check is case-insensitive, so "SUCCESS" also
         * passes. A missing "status" or a malformed section throws JSONException. Sections parsed
         * before the failure keep their new data, later ones are skipped, and notifyDataSetChanged
         * still runs after the catch.
         */
        public void parseData(JSONObject result) {
            try {
                if ("success".equals(result.getString("status").toLowerCase())) {

                    if (result.has("hotArticle")) {
                        hotArticleItems.clear();
                        JSONArray articles = result.getJSONArray("hotArticle");
                        for (int i = 0, len = articles.length(); i < len; i++) {
                            hotArticleItems.add(new SimpleStringItem(articles.getJSONObject(i)));
                        }
                    }


                    if (result.has("hotXjh")) {
                        hotXjhItems.clear();
                        JSONArray array = result.getJSONArray("hotXjh");
                        for (int i = 0, len = array.length(); i < len; i++) {
                            hotXjhItems.add(new HotXJHItem(array.getJSONObject(i)));
                        }
                        // Creates the holder here if the RecyclerView has not yet done so. Passing
                        // recyclerView as the inflate parent only supplies layout params, because
                        // attach is false. The 0 passed to bindItems is ignored by
                        // HotSectionViewHolder.
                        if (hotXjhHolder == null) {
                            hotXjhHolder = new HotSectionViewHolder(LayoutInflater.from(context).inflate(R.layout.view_holder_hot_xjh_or_xz, recyclerView, false));
                        }
                        hotXjhHolder.bindItems(0, hotXjhItems);
                    }

                    if (result.has("jlcrList")) {

                        resumeItems.clear();
                        JSONArray jlcrList = result.getJSONArray("jlcrList");
                        for (int i = 0; i < jlcrList.length(); i++) {
                            resumeItems.add(new SuperResumeItem(jlcrList.getJSONObject(i)));
                        }

                        if (resumeHolder == null) {
                            resumeHolder = new ResumeViewHolder(LayoutInflater.from(context).inflate(R.layout.view_holder_jlcr, recyclerView, false));
                        }
                        // Has a visible effect only the first time a non-empty list arrives. Later
                        // calls only reset the title, and the grid keeps reading the same
                        // resumeItems object, which was refilled above.
                        resumeHolder.bindItems(0, resumeItems);
                    }

                    if (result.has("qzjyList")) {
                        careerItems.clear();
                        JSONArray qzjyList = result.getJSONArray("qzjyList");
                        for (int i = 0; i < qzjyList.length(); i++) {
                            careerItems.add(new DiscoveryQZJYItem(qzjyList.getJSONObject(i)));
                        }
                        if (careerHolder == null) {
                            careerHolder = new CareerViewHolder(LayoutInflater.from(context).inflate(R.layout.view_holder_hot_xjh_or_xz, recyclerView, false));
                        }
                        careerHolder.bindItems(0, careerItems);
                    }

                    if (result.has("bsztList")) {

                        writtenTestItems.clear();
                        JSONArray bsztList = result.getJSONArray("bsztList");
                        for (int i = 0; i < bsztList.length(); i++) {
                            writtenTestItems.add(new DiscoveryBSZTItem(bsztList.getJSONObject(i)));
                        }

                        if (writtenTestHolder == null) {
                            writtenTestHolder = new WrittenTestViewHolder(LayoutInflater.from(context).inflate(R.layout.view_holder_jlcr, recyclerView, false));
                        }
                        writtenTestHolder.bindItems(0, writtenTestItems);
                    }

                    if (result.has("zycpList")) {
                        zycpItems.clear();
                        JSONArray writtenList = result.getJSONArray("zycpList");
                        for (int i = 0; i < writtenList.length(); i++) {
                            zycpItems.add(new DiscoveryZYCPItem(writtenList.getJSONObject(i)));
                        }

                        if (zycpHolder == null) {
                            zycpHolder = new ZycpViewHolder(LayoutInflater.from(context).inflate(R.layout.view_holder_zycp, recyclerView, false));
                        }
                        zycpHolder.bindItems(0, zycpItems);
                    }
                } else {
                    Log.i("tag", "data error");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Rebinds all six rows, including after a failed status or a JSON error.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Always six rows, whether or not data has arrived. Sections without data show only
            // their title.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = 0;
            if (position == typeGuide) {
                viewType = 0;
            } else if (position == typeHotXjh) {
                viewType = 1;
            } else if (position == typeCareer) {
                viewType = 3;
            } else if (position == typeWrittenTest) {
                viewType = 4;
            } else if (position == typeZycp) {
                viewType = 5;
            } else if (position == typeResume) {
                viewType = 2;
            }
            return viewType;
        }
    }

    /**
     * Guide row: a greeting plus four menu entries. It never displays list data, so bindItems does
     * nothing.
     */
    public class MenuViewHolder extends BaseViewHolder implements View.OnClickListener {

        private TextView welcomeText;

        public MenuViewHolder(View itemView) {
            super(itemView);
            welcomeText=(TextView) itemView.findViewById(R.id.text_welcome);
            // Sets the greeting at construction. onResume calls updateWelcome again to pick up
            // login changes.
            updateWelcome();
            itemView.findViewById(R.id.text_menu_xjh).setOnClickListener(this);
            itemView.findViewById(R.id.text_menu_jlcr).setOnClickListener(this);
            itemView.findViewById(R.id.text_menu_qzjy).setOnClickListener(this);
            itemView.findViewById(R.id.text_menu_bszt).setOnClickListener(this);

        }
        /**
         * Uses the logged-in user's name when LoginManager reports a login, and a fixed default
         * name otherwise.
         */
        public void updateWelcome(){
            if(welcomeText!=null){
                String nickname="同学";
                if(LoginManager.getInstance().isLoggedIn()){
                    nickname=LoginManager.getInstance().getUser().getName();
                }
                welcomeText.setText("Hi，"+nickname+"，来发现我们吧！");
            }
        }
        @Override
        public void bindItems(int position, List<BaseItem> items) {
        }

        @Override
        public void onClick(View v) {
            // Three menu entries open module details by code. The resume entry opens the same web
            // page as the resume section's show-all link.
            switch (v.getId()) {
                case R.id.text_menu_xjh: {
                    openModuleDetail(3);
                    break;
                }
                case R.id.text_menu_jlcr: {
                    openResumeHelpPage();
                    break;
                }
                case R.id.text_menu_qzjy: {
                    openModuleDetail(4);
                    break;
                }
                case R.id.text_menu_bszt: {
                    openModuleDetail(9);
                    break;
                }
            }
        }
    }


    /**
     * Resume section: one grid line, and show-all opens the resume web page.
     */
    public class ResumeViewHolder extends HotSectionViewHolder {

        public ResumeViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public String getTitle() {
            return "简历超人";
        }

        @Override
        public void onShowAllClick() {
            openResumeHelpPage();
        }

        @Override
        public int getLineCount() {
            return 1;
        }
    }

    /**
     * Career section: same layout as the xjh section, but three grid lines, and show-all opens
     * module code 4.
     */
    public class CareerViewHolder extends HotSectionViewHolder {

        public CareerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public String getTitle() {
            return "求职经验";
        }

        @Override
        public void onShowAllClick() {
            openModuleDetail(4);
        }

        @Override
        public int getLineCount() {
            return 3;
        }
    }

    /**
     * Written-test section: uses the resume layout with one grid line, and show-all opens module
     * code 9.
     */
    public class WrittenTestViewHolder extends HotSectionViewHolder {

        public WrittenTestViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public String getTitle() {
            return "笔试真题";
        }

        @Override
        public void onShowAllClick() {
            openModuleDetail(9);
        }

        @Override
        public int getLineCount() {
            return 1;
        }
    }

    public class ZycpViewHolder extends HotSectionViewHolder {

        public ZycpViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public String getTitle() {
            return "职业测评";
        }

        /**
         * Opens the evaluation page in WebPageActivity. A logged-in user's auth value is appended
         * as a second query parameter, because the base URL already carries "?client=android".
         */
        @Override
        public void onShowAllClick() {
            Intent intent = new Intent(getActivity(), WebPageActivity.class);
            String url="https://m.careers.example/zycp?client=android";
            if(LoginManager.getInstance().isLoggedIn()) {
                url=url+"&auth="+LoginManager.getInstance().getUser().getAuth();
            }
            intent.putExtra("targetUrl", url);
            startActivity(intent);
        }

        @Override
        public int getLineCount() {
            return 1;
        }
    }

    /**
     * Base section row, and by default the xjh section: a title, a show-all link and a
     * HorizontalGridView. Subclasses change only getTitle, getLineCount and onShowAllClick.
     */
    public class HotSectionViewHolder extends BaseViewHolder implements View.OnClickListener {

        private HorizontalGridView hotList;
        private List<BaseItem> items;
        private TextView titleView;
        private ItemListAdapter itemAdapter;

        public HotSectionViewHolder(View itemView) {
            super(itemView);
            hotList = (HorizontalGridView) itemView.findViewById(R.id.hot_content_list);
            titleView = (TextView) itemView.findViewById(R.id.text_hot_title);

            itemView.findViewById(R.id.text_show_all_content).setOnClickListener(this);
            // getLineCount is called from the constructor, so subclass overrides run before their
            // own constructors. All overrides here return constants, so this is harmless.
            hotList.setLineCount(getLineCount());
        }

        public String getTitle() {
            return "宣讲会";
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_show_all_content: {
                    onShowAllClick();
                    break;
                }
            }
        }

        @Override
        public void bindItems(int position, List<BaseItem> items) {
            titleView.setText(getTitle());
            if (this.itemAdapter == null && items != null && items.size() > 0) {
                this.items = items;
                itemAdapter = new ItemListAdapter(getContext(), items);
                hotList.setAdapter(itemAdapter);
            }
        }

        public int getLineCount() {
            return 4;
        }

        public void onShowAllClick() {
            openModuleDetail(3);
        }

    }

    /**
     * Supplies the cells of one section grid from a shared list. The item's runtime type decides
     * both the cell binding and where a tap leads.
     */
    public class ItemListAdapter extends BaseAdapter {
        List<BaseItem> items = new ArrayList<>();
        private Context context;

        public ItemListAdapter(Context context, List<BaseItem> items) {
            this.items = items;
            this.context = context;
        }

        /**
         * An xjh item is passed to ItemDetailActivity by building an XJHItem that carries only the
         * article id and storing it in ItemCache before the start; the intent itself has no
         * extras. Other types are turned into a URL for WebPageActivity. For example, a resume id
         * of 42 gives ".../jlcr-App/42?client=android&app=sx", and an id of 0 gives
         * ".../jlcr-App?client=android&app=sx".
         */
        public void onItemClick(int position) {
            BaseItem discoveryItem = (BaseItem) getItem(position);
            if (discoveryItem != null) {
                if (discoveryItem instanceof HotXJHItem) {
                    XJHItem xjhItem = new XJHItem("");
                    xjhItem.setArticleId(String.valueOf(((HotXJHItem) discoveryItem).getItemId()));
                    Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
                    ItemCache.getInstance().setItem(xjhItem);
                    getActivity().startActivity(intent);
                } else {
                    String targetUrl = "";
                    if (discoveryItem instanceof SuperResumeItem) {
                        if(((SuperResumeItem) discoveryItem).getResumeId()!=0) {
                            targetUrl = "http://m.careers.example/jlcr-App/" + ((SuperResumeItem) discoveryItem).getResumeId();
                        }else{
                            targetUrl = "http://m.careers.example/jlcr-App";
                        }
                        targetUrl = targetUrl + "?client=android&app=sx";
                    } else if (discoveryItem instanceof DiscoveryQZJYItem) {
                        targetUrl = ((DiscoveryQZJYItem) discoveryItem).getArticleUrl();
                    } else if (discoveryItem instanceof DiscoveryBSZTItem) {
                        targetUrl = "https://m.careers.example/bszt-" + ((DiscoveryBSZTItem) discoveryItem).getArticleId() + "?client=android";
                        if (LoginManager.getInstance().isLoggedIn()) {
                            targetUrl = targetUrl + "&auth=" + LoginManager.getInstance().getUser().getAuth();
                        }
                    } else if (discoveryItem instanceof DiscoveryZYCPItem) {
                        targetUrl = ((DiscoveryZYCPItem) discoveryItem).getUrlWithClient();
                    }
                    // Nothing opens when no URL was produced, for example for an unlisted item
                    // type or an empty article URL.
                    if (!TextUtils.isEmpty(targetUrl)) {
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("targetUrl", targetUrl);
                        startActivity(intent);
                    }
                }
            }
        }

        /**
         * Sizes a ranked xjh cell so that its right part fills the screen minus 89dp, and writes
         * the 1-based rank. For example, if 89dp converts to 267px on a 1080px-wide screen, the
         * right layout gets 813px and position 0 shows "1".
         */
        public void bindRankView(int position, View view) {
            int screenWidth = CommonUtils.getScreenWidth((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_right);
            int maxWidth = CommonUtils.dpToPx(context, 89.0F);
            int parentWidth = screenWidth - maxWidth;
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(parentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams.width = parentWidth;
            }
            layout.setLayoutParams(layoutParams);

            TextView textView = (TextView) view.findViewById(R.id.text_order);
            textView.setText(String.valueOf(position + 1));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list instead of throwing. onItemClick relies on this check
            // before acting.
            return items.size() > 0 ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BaseItem item = items.size() > 0 ? items.get(position) : null;
            View view = convertView;
            if (items.size() > 0) {
                view = convertView;
                if (convertView == null) {
                    // A recycled view is reused as-is. A new one is inflated from the item's own
                    // layout with no parent, so the root's XML layout params are not applied.
                    view = LayoutInflater.from(getContext()).inflate(items.get(position).getLayoutId(), null);
                }
            }
            if (item instanceof HotXJHItem) {
                bindRankView(position, view);
            }
            item.bindView(view);

            // The listener is set again on every call, so a recycled view always reports its
            // current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });
            return view;
        }
    }


    /**
     * Common base for all rows, so the adapter can hand any holder its section list. The position
     * argument is passed through but unused by every holder shown here.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindItems(int position, List<BaseItem> items);
    }
}
