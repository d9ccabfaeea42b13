/*
 * Shows the signed-in user's internship applications in three tabs: all, delivered, and read by
 * HR. onViewCreated builds three RecordListFragment pages, shows the loading indicator and sends
 * an authenticated PostListRequest. On success, loadPosts parses the "data" array into PostItems
 * and appends each one to the matching pages, then each page shows or hides its list. Tapping a
 * row turns the post into an InfoItem of the right subtype. That item is handed to
 * ItemDetailActivity through the ItemCache singleton rather than through the Intent.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.PostItem;
import com.taldatix.shixi.Item.SXPositionItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.Item.XYZPItem;
import com.taldatix.shixi.Item.ZPXXItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.api.request.PostListRequest;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.widget.HeaderAdapterWrapper;
import com.taldatix.shixi.widget.ListHeaderFooterHelper;
import com.taldatix.shixi.widget.adapter.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeRecordFragment extends TitleBarFragment {
    private TabLayout tabs;
    private ViewPager pager;

    private FragmentTabAdapter pagerAdapter;
    private RecordListFragment allFragment;
    private RecordListFragment deliveredFragment;
    private RecordListFragment hrReadFragment;

    /**
     * The three page fields are kept because loadPosts writes into them directly. Mode 0, 1 and 2
     * line up with the tab titles added below, and the mode only changes the header hint text.
     */
    private void initTabs() {
        allFragment = new RecordListFragment().setMode(0);
        deliveredFragment = new RecordListFragment().setMode(1);
        hrReadFragment = new RecordListFragment().setMode(2);

        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(allFragment, "全部");
        pagerAdapter.addFragment(deliveredFragment, "已投递");
        pagerAdapter.addFragment(hrReadFragment, "HR已阅");
        pager.setAdapter(pagerAdapter);
        // design-28 TabLayout has no indicator padding setting; the default indicator is used.
        tabs.setupWithViewPager(pager);
    }

    @Override
    public String getTitle() {
        return "简历投递记录";
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        pager = (ViewPager)view.findViewById(R.id.view_pager);
        // A limit of 3 with only three pages keeps every page alive. This matters because
        // RecordListFragment.addItem silently drops posts while a page's adapter has not been
        // created yet.
        pager.setOffscreenPageLimit(3);
    }

    public void loadPosts(JSONObject data) {
        try {
            // getJSONArray throws if "data" is missing or is not an array. The catch below then
            // still updates each page's visibility.
            JSONArray posts = data.getJSONArray("data");
            int count = posts.length();
            for (int i = 0; i < count; i++) {
                PostItem post = new PostItem(posts.getJSONObject(i));
                if (post != null) {
                    // Writing "sx".equals(...) rather than the reverse tolerates a null kind.
                    // Posts of any other kind are skipped on all three tabs.
                    if ("sx".equals(post.getKind())) {
                        allFragment.addItem(post);

                        // Status 0 means delivered. Every other status value, negative ones
                        // included, is filed under HR read.
                        if (post.getStatus() == 0) {
                            deliveredFragment.addItem(post);
                        } else {
                            hrReadFragment.addItem(post);
                        }
                    }
                }
            }
            // Posts are only ever appended, so a second successful request adds the same posts
            // again. After a JSONException, the posts added before it are still shown.
            allFragment.showOrHide();
            deliveredFragment.showOrHide();
            hrReadFragment.showOrHide();
        } catch (JSONException ex) {
            ex.printStackTrace();
            allFragment.showOrHide();
            deliveredFragment.showOrHide();
            hrReadFragment.showOrHide();
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        initTabs();
        // The indicator is hidden in both the success and the error callback.
        showLoading();
        requestPosts();
    }

    public void requestPosts() {
        // If createRequest returns null, nothing is sent and the loading indicator shown in
        // onViewCreated stays up.
        AuthRequest request = createRequest();
        if (request != null) {
            request.setCallback(new AuthRequest.Callback() {
                @Override
                public void onSuccess(JSONObject data) {
                    hideLoading();
                    loadPosts(data);
                }

                @Override
                public void onError(String msg) {
                    // The error path does not call showOrHide, so page visibility is left as the
                    // layout set it.
                    hideLoading();
                }
            });
            request.send();
        }
    }

    public AuthRequest createRequest() {
        PostListRequest.PostListRequestBuilder builder = new PostListRequest.PostListRequestBuilder();
        // Requires a logged-in user, because the result of getUser() is dereferenced without a
        // check.
        builder.setAuth(LoginManager.getInstance().getUser().getAuth());
        return builder.request();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_resume_record;
    }

    /**
     * One tab page. Posts come in through addItem from the parent fragment, and the list appears
     * only once showOrHide finds at least one post.
     */
    public static class RecordListFragment extends BaseFragment {
        private RecyclerView recyclerView;

        private PostAdapter adapter;
        private HeaderAdapterWrapper wrapperAdapter;
        private int mode;

        /**
         * Mode 0 and mode 2 get a fixed hint. Mode 1 leaves the title empty, so its TextView is
         * set to GONE and the header shows only the rest of its layout.
         */
        public View createHeaderView() {
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_resume_record_list, null);
            TextView tvTitle = (TextView)headerView.findViewById(R.id.text_title);
            String title = "";
            if (mode == 0) {
                title = "企业招聘周期一般比较长，请耐心等待人事通知";
            } else if (mode == 2) {
                title = "部分岗位会邀请您完善简历，请关注您的邮箱";
            }
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
            }
            return headerView;
        }

        /**
         * Returns this so it can be chained after the constructor. It must run before the view is
         * created, because initViews reads mode through createHeaderView.
         */
        public RecordListFragment setMode(int mode) {
            this.mode = mode;
            return this;
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_record_list;
        }

        @Override
        public void initViews(View view) {
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new PostAdapter(getContext());
            // The post adapter is wrapped so the header registered through ListHeaderFooterHelper
            // can sit above the post rows.
            wrapperAdapter = new HeaderAdapterWrapper(adapter);
            recyclerView.setAdapter(wrapperAdapter);
            ListHeaderFooterHelper.addHeader(recyclerView, createHeaderView());
        }

        /**
         * Items added before initViews has run are lost. No change is signalled here; the refresh
         * happens in showOrHide.
         */
        public void addItem(PostItem item) {
            if (adapter != null) {
                adapter.addItem(item);
            }
        }

        public void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        public void showOrHide() {
            // The count comes from the inner adapter, so the header row is not counted. A page
            // with only its header is hidden.
            if (adapter != null && adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                refresh();
            } else {
                hide();
            }
        }

        public void hide() {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds posts in arrival order. Each post's layout resource id doubles as its view type.
     */
    public static class PostAdapter extends RecyclerView.Adapter<PostViewHolder> {
        private List<PostItem> items;
        private Context context;

        public PostAdapter(Context context) {
            this.context = context;
            items = new ArrayList<PostItem>();
        }

        @Override
        public void onBindViewHolder(PostViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
            return createItemView(parent, layoutId);
        }

        public PostViewHolder createItemView(ViewGroup parent, int layoutId) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);
            return new PostViewHolder(view);
        }

        public void addItem(PostItem item) {
            items.add(item);
        }

        public void bindItem(PostViewHolder holder, int position) {
            holder.bind(items.get(position), context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Posts with different layouts get separate view types, so RecyclerView never rebinds
            // a holder inflated from another layout.
            return items.get(position).getLayoutId();
        }
    }

    public static class PostViewHolder extends RecyclerView.ViewHolder {
        private PostItem item;

        public PostViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The click listener is reattached on every bind and reads the item field at click time. A
         * recycled holder therefore opens whichever post was bound to it last.
         */
        public void bind(PostItem item, final Context context) {
            this.item = item;
            item.bindView(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PostViewHolder.this.item != null) {
                        InfoItem item = null;
                        // A switch on a String throws NullPointerException if getInfoKind returns
                        // null. An unlisted kind leaves item null, so the click does nothing.
                        switch (PostViewHolder.this.item.getInfoKind()) {
                            case "xjh":
                                item = new XJHItem("");
                                break;
                            case "zpxx":
                                item = new ZPXXItem("");
                                break;
                            case "sx":
                                item = new SXPositionItem("");
                                break;
                            case "xyzp":
                                item = new XYZPItem("");
                                break;
                        }
                        if (item != null) {
                            // Only the display id is copied into the new item. The item then
                            // reaches the detail screen through ItemCache, set before
                            // startActivity, while the Intent carries no extras.
                            item.setArticleId(PostViewHolder.this.item.getDisplayId());
                            final Intent intent = new Intent(context, ItemDetailActivity.class);
                            ItemCache.getInstance().setItem(item);
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
