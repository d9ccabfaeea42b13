/*
 * Shows the detail page for an info item. The page has a header with the title and tags, an HTML
 * body in a WebView, favorite, share, chat and company actions, and a pinned, sectioned list of
 * positions. After the views are bound, loadDetail sends a detail request chosen by category, and
 * its success callback passes the JSON to applyInfoJson. That method updates the item, header,
 * chat button and position adapter, and stores the cleaned body in contentHtml. showHtml then
 * renders that body either at once or, if the enter animation is still running (webLoading), when
 * the animation ends. The loading dialog opened in initViews is dismissed by whichever response,
 * error or render path finishes.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.LSSItem;
import com.taldatix.shixi.Item.PositionSectionItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.Item.XYZPItem;
import com.taldatix.shixi.Item.ZPHItem;
import com.taldatix.shixi.Item.xz.ZZZWInfoItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.request.group.GroupRequest;
import com.taldatix.shixi.recruit.XjhViewRequest;
import com.taldatix.shixi.recruit.ZphViewRequest;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.widget.PinnedSectionListView;
import com.taldatix.shixi.widget.ShareDialog;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.imservice.manager.IMGroupManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情
 * <p/>
 * 招聘、资讯
 * <p/>
 * 经过网络请求获取详细内容
 */
public class InfoDetailFragment2 extends TopBarFragment implements AdapterView.OnItemClickListener

        , Response.ErrorListener, Response.Listener<JSONObject> {


    /**
     * Item being shown; set through setInfo or, failing that, taken from ItemCache in initTopBar.
     * Most methods dereference it without a null check, so it must be present before loadDetail
     * runs.
     */
    private InfoItem info;
    private WebView webView;
    /**
     * Created and shown at the end of initViews; every response, error and render path calls
     * dismiss on it, so repeated dismissals must stay harmless.
     */
    private Dialog loadingDialog;
    private ListView positionListView;
    private ViewGroup positionLayout;
    private ViewGroup headerContainer;

    private ImageButton favoriteButton;
    /**
     * Flattened rows for the position list: section headers interleaved with positions.
     * onItemClick indexes it directly, so it must stay the same list the adapter holds.
     */
    private List<BaseItem> positionItems;
    private ViewGroup liveLayout;
    private PositionAdapter positionAdapter;
    private View addChatLayout;
    /**
     * Chat group id parsed from the detail response's chatGroup object; it keeps its default of 0
     * when the response has no group, and it is what the add-chat button sends.
     */
    private int chatGroupId;


    /**
     * 缓存详情
     */
    private String contentHtml = null;
    /**
     * True from the start to the end of the enter animation; while set, showHtml does nothing and
     * the body waits in contentHtml until the animation-end listener renders it.
     */
    private boolean webLoading = false;
    /**
     * Apply link from the detail response; a non-empty value makes the company button visible and
     * is what openCompanyPage parses.
     */
    private String applyUrl = null;
    /**
     * Live-session data built from the response's live object plus holdtime and universityName
     * taken from the outer data object.
     */
    private LSSItem liveItem;

    /**
     * Asks the server for the group tied to the given id, then hands the parsed group to
     * joinChatGroup. Failures and malformed JSON only dismiss the loading dialog and show a toast.
     */
    private void fetchChatGroup(int id) {
        GroupRequest.Builder builder = new GroupRequest.Builder();
        builder.setInfoId(id);

        builder.setCallback(new GroupRequest.Callback() {
            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    // A missing or non-object "group" key throws here and lands in the catch below
                    // instead of reaching joinChatGroup.
                    GroupEntity group = new GroupEntity(obj.getJSONObject("group"));
                    // Passes the field chatGroupId rather than the parameter; onClick calls this
                    // method with that same field, so both hold the same value.
                    joinChatGroup(chatGroupId, group);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoading();
                    Toast.makeText(getActivity(), "未知异常,稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        GroupRequest request = builder.build();
        request.send();
    }

    /**
     * Joins the current user to the group through the IM member-change endpoint, checking in
     * order: the group is already known locally, the server-side group is full, and the user is
     * logged in. The loading dialog is dismissed on every branch except the not-logged-in one.
     */
    private void joinChatGroup(final int groupId, final GroupEntity entity) {
        // A non-null result means the local IM manager already holds this group, which is taken as
        // proof the user has already joined.
        final GroupEntity group = IMGroupManager.getInstance().findGroup(groupId);
        if (group != null) {
            dismissLoading();
            Toast.makeText(getActivity(), "你已加过该群聊", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // A null entity skips this capacity check and goes on to the join request.
            if (entity != null && entity.getUserCount() >= 100000) {
                dismissLoading();
                Toast.makeText(getActivity(), "亲,这个群满员了", Toast.LENGTH_SHORT).show();
            } else {
                if (LoginManager.getInstance().isLoggedIn()) {
                    // The logged-in user id must be a numeric string, or parseInt throws
                    // NumberFormatException before any request is built.
                    final int myUserId = Integer
                            .parseInt(LoginManager.getInstance().getUser().getUserId());

                    // Request body for the member change: a request user id of 0, the app key, the
                    // target group, modify_type 1, and a one-element list holding the current
                    // user's id.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("req_user_id", 0);
                        jsonObject.put("app_key", "YOUR_APP_KEY");
                        jsonObject.put("group_id", groupId);
                        jsonObject.put("modify_type", 1);

                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(myUserId);
                        jsonObject.put("user_id_list", jsonArray);

                    } catch (JSONException e1) {
                    }

                    // Posted through the shared RequestManager queue; the listener below reads
                    // error_code from the JSON reply.
                    AppJsonRequest jsRequest = new AppJsonRequest(
                            "https://imapi.jobsite.example/query/ChangeMembers",
                            jsonObject, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            dismissLoading();
                            try {
                                int code = response.getInt("error_code");
                                // Only code 0 updates local state: the user is added to the
                                // entity's member list and the group is registered with
                                // IMGroupManager, so the next join attempt hits the already-joined
                                // branch.
                                if (code == 0) {
                                    // 加入成功
                                    entity.addMember(myUserId + "");
                                    IMGroupManager.getInstance().addGroup(entity);

                                    Toast.makeText(getActivity(), "加入成功",
                                            Toast.LENGTH_SHORT).show();

                                } else if (code == 12) {
                                    Toast.makeText(getActivity(), "你没有权限加入该群", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "未知异常,稍后重试",
                                            Toast.LENGTH_SHORT).show();

                                }

                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "未知异常,稍后重试",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A duration of 0 is the value of Toast.LENGTH_SHORT.
                            Toast.makeText(getActivity(), "网络异常", 0).show();
                            dismissLoading();
                        }
                    });
                    RequestManager.getInstance().addRequest(jsRequest);
                }
            }

        }

    }

    /**
     * Adapter for the position list. Rows are either PositionSectionItem headers or ZZZWInfoItem
     * positions, and the pinned-section list asks it which view type to pin.
     */
    private static class PositionAdapter extends BaseAdapter implements PinnedSectionListView.PinnedItemChecker {
        private Context context;
        private List<BaseItem> items;


        public PositionAdapter(Context ctx) {
            context = ctx;
        }

        /**
         * Replaces the list reference and redraws; the adapter holds the caller's list itself, so
         * changes to positionItems made later show up on the next redraw.
         */
        public void setItems(List<BaseItem> newItems) {
            items = newItems;
            notifyDataSetChanged();
        }

        /**
         * Receives a view type, not a row index, so every row whose BaseItem.getType() returns 0
         * is treated as pinnable.
         */
        @Override
        public boolean isItemViewTypePinned(int i) {
            return i == 0;
        }

        public BaseItem getItemAt(int i) {
            return items.get(i);
        }

        @Override
        public int getCount() {
            // Returns 0 until setItems is called, so an empty list never touches the null items
            // field.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Android requires view types in the range 0 to getViewTypeCount()-1, so getType() for
         * these items must return 0 or 1.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = getItemAt(position);
            return item.getType();
        }

        /**
         * Inflates a fresh row on every call and ignores the recycled view; item types other than
         * the two handled ones return the passed-in view unchanged, which may be null.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BaseItem item = getItemAt(i);
            if (item instanceof ZZZWInfoItem) {
                int layoutId = ((ZZZWInfoItem) item).getLayoutId();
                view = LayoutInflater.from(context).inflate(layoutId, null);
                ((ZZZWInfoItem) item).bindView(view);
            } else if (item instanceof PositionSectionItem) {
                view = LayoutInflater.from(context).inflate(((PositionSectionItem) item).getLayoutId(), null);
                ((PositionSectionItem) item).bindView(view);
                // Disabling the section row keeps it from looking pressable; onItemClick also
                // ignores clicks on section rows.
                view.setEnabled(false);
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * Applies a detail response to the page. Each step writes the item, header, favorite icon,
     * chat button, position list and live data in turn. A JSONException anywhere ends the parsing
     * silently, skipping the later steps, but rendering and marking as read still run afterwards.
     */
    private void applyInfoJson(JSONObject jsonObject) {
        dismissLoading();
        try {
            if (jsonObject.has("data")) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                // The item's own fields are filled from the response only when it arrived without
                // a title, so list data that is already present is not overwritten.
                if (TextUtils.isEmpty(info.getTitle())) {
                    info.updateContentByJson(dataJson);
                }
                // Only xjh items carry a separate web link; it defaults to "" when the key is
                // absent.
                if ("xjh".equals(info.getCategory())) {
                    String detailUrl = BaseItem.getStringValueByKeyForJSON(
                            dataJson, "web", "");
                    info.setWebUrl(detailUrl);
                }
                //更新头部
                bindHeaderText();
                contentHtml = dataJson.getString("content");
                //去掉关闭窗口链接和反斜杠
                contentHtml = contentHtml.replace("<a href=\"javascript:window.close();\">[关闭窗口]</a>", "");
                // The regex "\\\\" matches one literal backslash, so every backslash in the body
                // is removed, for example a\"b becomes a"b.
                contentHtml = contentHtml.replaceAll("\\\\", "");
                //添加HTML部分
                contentHtml = "<html><body>" + contentHtml + "</body></html>";
                if (dataJson.has("isSaved")) {
                    info.setSaved(dataJson.getBoolean("isSaved"));
                    updateFavoriteIcon();
                }
                if (dataJson.has("applyUrl")) {
                    applyUrl = BaseItem.getStringValueByKeyForJSON(dataJson,
                            "applyUrl", "");
                }

                //刷新头部状况信息
                refreshHeaderState();

                // JSONObject.getString returns the text "null" for a JSON null, which is the case
                // that disables the button; any other value must be an object with an int id, or
                // the parse throws.
                if (dataJson.has("chatGroup")) {
                    if (dataJson.getString("chatGroup").equals("null") || dataJson.getString("chatGroup") == null) {
                        addChatButton.setEnabled(false);
                        addChatButton.setText("尚未创建群聊");
                    } else {
                        JSONObject groupJs = dataJson.getJSONObject("chatGroup");
                        chatGroupId = groupJs.getInt("id");
                        addChatButton.setEnabled(true);
                        addChatButton.setText("加入群聊");
                    }
                }

                //更新职位信息
                if (dataJson.has("positions")) {
                    JSONArray positionArray = dataJson.getJSONArray("positions");
                    int count = positionArray.length();

                    // An empty array leaves positionLayout with whatever visibility it had; only a
                    // missing key hides it.
                    if (count > 0) {
                        // The list starts as [full-time header, internship header]. Full-time rows
                        // are inserted just before the internship header and internship rows are
                        // appended, so each group keeps its arrival order.
                        positionItems = new ArrayList<BaseItem>();
                        PositionSectionItem fullTimeSection = new PositionSectionItem("全职职位");
                        PositionSectionItem internshipSection = new PositionSectionItem("实习职位");
                        positionItems.add(fullTimeSection);
                        positionItems.add(internshipSection);


                        int l = 0; //全职职位的个数
                        int s = 0; //实习职位的个数
                        // Trace for types 1, 2, 1: start [F, I]; the first gives l=1 and insert at
                        // index 1 → [F, P0, I]; the second gives s=1 and appends → [F, P0, I, P1];
                        // the third gives l=2 and insert at index 2 → [F, P0, P2, I, P1].
                        for (int i = 0; i < count; ++i) {
                            ZZZWInfoItem positionItem = new ZZZWInfoItem(positionArray.getJSONObject(i));
                            //全职还是实习职位
                            int type = positionItem.getType4();
                            if (type == 1) {  //全职
                                ++l;
                                positionItems.add(l, positionItem);
                            } else if (type == 2) {  //实习
                                ++s;
                                // Counted in s and appended after the internship header.
                                positionItems.add(positionItem);
                            } else {
                                // Any type other than 1 or 2 is listed in both sections and
                                // counted in both l and s.
                                ++l;
                                ++s;
                                positionItems.add(l, positionItem);
                                positionItems.add(positionItem);
                            }
                        }
                        // No full-time rows, so the full-time header at index 0 is removed. Every
                        // position raises l or s, so with count>0 both can never be 0.
                        if (l == 0) {
                            positionItems.remove(0);
                            internshipSection.setCount(s);
                        } else if (s == 0) {
                            // s==0 means every position had type 1, so the list is [F, P×count, I]
                            // and the internship header sits at index count+1. For count=3 that is
                            // index 4 in a 5-row list.
                            positionItems.remove(count + 1);
                            fullTimeSection.setCount(l);
                        } else {
                            fullTimeSection.setCount(l);
                            internshipSection.setCount(s);
                        }
                        // The adapter and positionItems now hold the same list, which onItemClick
                        // relies on to map clicks back to items.
                        positionAdapter.setItems(positionItems);
                        positionLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A response without a positions key hides the whole position section.
                    positionLayout.setVisibility(View.GONE);
                }

                if (dataJson.has("live")) {
                    JSONObject object = dataJson.getJSONObject("live");
                    if (object != null) {
                        liveItem = new LSSItem(object);
                        liveItem.setLogoUrl(object.getString("logoUrl"));
                        // holdtime and universityName come from the outer data object, not from
                        // the live object; if either is missing, the throw skips the rest of the
                        // parsing.
                        liveItem.setHoldTime(dataJson.getString("holdtime"));
                        liveItem.setUniversityName(dataJson.getString("universityName"));
                        liveItem.setCompanySourceId(object.getInt("companySourceId"));
                    }
                }

            }
        } catch (JSONException e) {
        }

        // contentTextView is never written in the shown code; its being non-null only marks that
        // views are bound. While the enter animation runs, the body stays cached for the
        // animation-end listener.
        if (contentTextView != null && !webLoading) {
            showHtml(contentHtml);
        }
        // Marks the item as read even when parsing failed part way.
        AppPreferences.getInstance().markReaded(info);
    }


    /**
     * 刷新头部标题和按钮状态
     */
    private void refreshHeaderState() {
        // Runs only after initViews has bound addChatLayout. createHeaderView calls it that early,
        // and applyInfoJson calls it again once applyUrl is known.
        if (info != null && addChatLayout != null) {
            //先刷新按钮状态
            if (info instanceof ZPHItem) {
                setTitle("招聘会信息");
                addChatLayout.setVisibility(View.GONE);
                liveLayout.setVisibility(View.GONE);
            } else {
                setTitle("宣讲会信息");

                addChatLayout.setVisibility(View.VISIBLE);
                // The company button is visible only when the detail response supplied a non-empty
                // applyUrl.
                if (!TextUtils.isEmpty(applyUrl)) {
                    companyButton.setVisibility(View.VISIBLE);
                } else {
                    companyButton.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * 简单更新头部显示状况,完整的信息需要网络下载回来
     */
    private void bindHeaderText() {
        // Writes into the header views that createHeaderView binds. The title is parsed as HTML,
        // and an empty title leaves the previous text in place.
        if (info != null) {
            String title = info.getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(Html.fromHtml(title));
            }
            clickTimeTagView.setText(info.getClickCount());
            sourceTagView.setText(info.getDetailText());
            timeTagView.setText(info.getExtraText());
            keyTagView.setText(info.getSpannedTitle());
            sourceView.setText(info.getSource());
        }
    }


    /**
     * Records the browse for statistics: zph items are reported under a different event id from
     * the rest, and the item is also marked as read here.
     */
    private void recordBrowse() {
        String statId = "1003";

        //检查不同资讯类型
        if ("zph".equals(info.getCategory())) {
            statId = "1005";
        }
        AppPreferences.getInstance().markReaded(info);
        AppPreferences.getInstance().statEvent(info, statId);
    }

    /**
     * Only the category string picks the request: "xjh" uses the talk-detail request, and every
     * other category, including null, uses the other detail request.
     */
    private void loadDetail() {
        if ("xjh".equals(info.getCategory())) { //宣讲会
            loadXjhDetail();
        } else {
            loadZpDetail();
        }
    }

    private void loadXjhDetail() {
        XjhViewRequest.XjhViewBuilder builder = new XjhViewRequest.XjhViewBuilder();
        builder.withId(info.getArticleId());
        // Auth is attached only when logged in, so anonymous users still get the detail, and the
        // response's isSaved is presumably tied to that auth.
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.withAuth(LoginManager.getInstance().getUser().getAuth());
        }

        // Both detail requests share applyInfoJson for success; errors only dismiss the loading
        // dialog and show the server message.
        builder.withCallback(new XjhViewRequest.XjhViewCallback() {
            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(JSONObject obj) {
                applyInfoJson(obj);
            }
        });
        XjhViewRequest request = builder.build();
        request.send();
    }

    /**
     * 加载招聘会详情
     */
    private void loadZpDetail() {
        // Same flow as loadXjhDetail, but through ZphViewRequest.
        ZphViewRequest.ZphViewBuilder builder = new ZphViewRequest.ZphViewBuilder();
        builder.withId(info.getArticleId());
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.withAuth(LoginManager.getInstance().getUser().getAuth());
        }
        // The success path goes through applyInfoJson, like the xjh request.
        builder.withCallback(new ZphViewRequest.ZphViewCallback() {
            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(JSONObject obj) {
                applyInfoJson(obj);
            }
        });

        ZphViewRequest request = builder.build();
        request.send();
    }


    /**
     * 检查企业信息
     */
    private boolean openCompanyPage() {

        // Handles the company button from applyUrl. A link on a fixed host with a path like
        // "/xz-123" opens in-app as an XYZPItem with id "123". A link on any other host opens
        // through CommonUtils.openLink. Returns true only in that external case.
        XYZPItem item = null;
        try {
            // With an empty applyUrl nothing is opened, and the method falls through to return
            // false.
            if (!TextUtils.isEmpty(applyUrl)) {
                URL url = new URL(applyUrl);
                if ("m.jobsite.example".equals(url.getHost())) {
                    String path = url.getPath();
                    // Splitting "/xz-123" on "-" gives ["/xz", "123"]; a path with a different
                    // prefix or a different number of dashes leaves item null, and nothing opens.
                    String[] arr = path.split("-");

                    if (arr.length == 2) {
                        String cat = arr[0];
                        if ("/xz".equals(cat)) {
                            item = new XYZPItem("");
                            String id = arr[1];
                            item.setItemId(id);
                        }
                    }
                } else {
                    // Returning true makes onClick return before super.onClick.
                    CommonUtils.openLink(applyUrl, getActivity());
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The in-app page reads its item from ItemCache, so the item must be stored there before
        // the activity starts.
        if (item != null) {  //站内链接,使用内嵌的方式打开
            Intent intent = new Intent(getActivity(),
                    ItemDetailActivity.class);
            ItemCache.getInstance().setItem(item);
            getActivity().startActivity(intent);
        }

        // Also reached after a malformed URL, which the catch above only logs.
        return false;

    }


    /**
     * Null-safe because a response can arrive before initViews creates the dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    private TextView titleTextView; // 标题
    private TextView sourceTagView;
    private TextView clickTimeTagView; // 点击量
    private TextView timeTagView; // 时间
    private TextView keyTagView; // 关键字
    private TextView sourceView; // 来源
    /**
     * Looked up in initViews and only checked for null before rendering; the body itself is drawn
     * in webView.
     */
    private TextView contentTextView;
    private Button companyButton;
    private Button addChatButton;


    /**
     * Must be called before the fragment's views are built. createHeaderView reads info, and
     * without it initTopBar falls back to ItemCache.
     */
    public InfoDetailFragment2 setInfo(InfoItem item) {
        info = item;
        return this;
    }

    /**
     * Sets up the top bar, resolves the item and starts the detail load. showHtml is a no-op here
     * unless contentHtml already holds a body.
     */
    @Override
    public void initTopBar() {
        super.initTopBar();
        // The cached item is cast to InfoItem, so ItemCache must hold one when setInfo was not
        // used.
        if (info != null) {
            showHtml(contentHtml);
        } else {
            //如果缓存中有该内容,则直接使用
            info = (InfoItem) ItemCache.getInstance().getItem();
        }
        updateFavoriteIcon();

        // Set before any body is loaded so that loadDataWithBaseURL decodes the content as UTF-8.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        recordBrowse();

        // The request fires on every call, and its result reaches applyInfoJson asynchronously.
        loadDetail();

    }

    @Override
    public void initViews(View root) {


        // Binds the views, builds the header and wires the click listeners, then opens the loading
        // dialog that the detail response will close.
        contentTextView = (TextView) root.findViewById(R.id.info_content_view_id);
        addChatLayout = root.findViewById(R.id.action_add_chat_layout_id);
        companyButton = (Button) root.findViewById(R.id.action_show_company_button_id);
        addChatButton = (Button) root.findViewById(R.id.action_add_chat_button_id);
        headerContainer = (ViewGroup) root.findViewById(R.id.header_container_layout_id);
        liveLayout = (ViewGroup) root.findViewById(R.id.lss_live_layout);
        liveLayout.setVisibility(View.GONE); //先隐藏

        View headerView = createHeaderView();
        // createHeaderView returns a view only for XJHItem; any other item ends the hosting
        // activity here, and none of the later listeners get set.
        if (headerView == null) {
            getActivity().finish();
            return;
        }
        headerContainer.addView(headerView);

        // The favorite button's listener is set here and again by id below; both set the same
        // listener on the same view.
        favoriteButton = (ImageButton) root.findViewById(R.id.bar_menu_favorite_id);
        favoriteButton.setOnClickListener(this);

        root.findViewById(R.id.bar_menu_share_id).setOnClickListener(this);
        root.findViewById(R.id.bar_menu_favorite_id).setOnClickListener(this);
        root.findViewById(R.id.action_add_chat_button_id).setOnClickListener(this);
        positionLayout = (ViewGroup) root.findViewById(R.id.position_layout_id);

        positionListView = (ListView) root.findViewById(R.id.zw_list_view_id);
        // Starts empty; applyInfoJson fills it once positions arrive.
        positionAdapter = new PositionAdapter(getContext());
        positionListView.setAdapter(positionAdapter);
        positionListView.setOnItemClickListener(this);
        companyButton.setOnClickListener(this);
        webView = (WebView) root.findViewById(R.id.info_web_view_id);
        // Font size 12 applies to every body loaded later.
        webView.getSettings().setDefaultFontSize(12);

        // The title view is fetched after super.initViews, so it is expected to exist only once
        // the base class has run.
        super.initViews(root);
        View titleView = getTitleView();
        if (titleView != null) {
            titleView.setOnClickListener(this);
        }

        // Opened last, so a failure in the steps above leaves no dialog showing.
        loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        loadingDialog.show();
    }

    /**
     * Volley error path for requests that use this fragment as their listener.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        dismissLoading();
        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
    }

    /**
     * Renders a body once: it is wrapped in a styled div and loaded into the WebView with
     * JavaScript off. Then contentHtml is cleared, so a later call from the animation end does
     * nothing. Null input, an active enter animation or unbound views skip everything.
     */
    public void showHtml(String htmlContent) {
        if (contentTextView != null && !webLoading && htmlContent != null) {

            // The wrapper sets a grey text color and 8px vertical padding for the body.
            String newHtml = "<div id='main-wrapper' style=\"color:#555;  padding:8px 0;\">";
            newHtml += htmlContent;
            newHtml += "</div>";


            // In theme mode 1 the WebView background is made transparent, and a style block
            // forcing #333333 text on p, div and li is placed before the body.
            if (AppPreferences.getInstance().getThemeMode() == 1) {
                webView.setBackgroundColor(0);
                webView.getBackground().setAlpha(0);
                newHtml = "<style>p{color:#333333;} p*{color:#333333;}div{color:#333333;}li{color:#333333;}</style>" + newHtml;
            }
            webView.getSettings().setJavaScriptEnabled(false);
            // With a null base URL, relative links in the body have nothing to resolve against.
            webView.loadDataWithBaseURL(null, newHtml, "text/html", "utf-8", null);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Clears the cache even when the call came from outside with another string.
            contentHtml = null;
        }
    }

    /**
     * Volley listener form of the detail handler; its steps match applyInfoJson line for line.
     */
    @Override
    public void onResponse(JSONObject jsonObject) {
        dismissLoading();
        try {
            if (jsonObject.has("data")) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                if (TextUtils.isEmpty(info.getTitle())) {
                    info.updateContentByJson(dataJson);
                }
                if ("xjh".equals(info.getCategory())) {
                    String detailUrl = BaseItem.getStringValueByKeyForJSON(
                            dataJson, "web", "");
                    info.setWebUrl(detailUrl);
                }
                //更新头部
                bindHeaderText();
                contentHtml = dataJson.getString("content");
                //去掉关闭窗口链接和反斜杠
                contentHtml = contentHtml.replace("<a href=\"javascript:window.close();\">[关闭窗口]</a>", "");
                contentHtml = contentHtml.replaceAll("\\\\", "");
                //添加HTML部分
                contentHtml = "<html><body>" + contentHtml + "</body></html>";
                if (dataJson.has("isSaved")) {
                    info.setSaved(dataJson.getBoolean("isSaved"));
                    updateFavoriteIcon();
                }
                if (dataJson.has("applyUrl")) {
                    applyUrl = BaseItem.getStringValueByKeyForJSON(dataJson,
                            "applyUrl", "");
                }

                //刷新头部状况信息
                refreshHeaderState();

                if (dataJson.has("chatGroup")) {
                    if (dataJson.getString("chatGroup").equals("null") || dataJson.getString("chatGroup") == null) {
                        addChatButton.setEnabled(false);
                        addChatButton.setText("尚未创建群聊");
                    } else {
                        JSONObject groupJs = dataJson.getJSONObject("chatGroup");
                        chatGroupId = groupJs.getInt("id");
                        addChatButton.setEnabled(true);
                        addChatButton.setText("加入群聊");
                    }
                }

                //更新职位信息
                if (dataJson.has("positions")) {
                    // Builds the same sectioned list as applyInfoJson: full-time rows before the
                    // internship header and internship rows after it.
                    JSONArray positionArray = dataJson.getJSONArray("positions");
                    int count = positionArray.length();

                    if (count > 0) {
                        positionItems = new ArrayList<BaseItem>();
                        PositionSectionItem fullTimeSection = new PositionSectionItem("全职职位");
                        PositionSectionItem internshipSection = new PositionSectionItem("实习职位");
                        positionItems.add(fullTimeSection);
                        positionItems.add(internshipSection);


                        int l = 0; //全职职位的个数
                        int s = 0; //实习职位的个数
                        for (int i = 0; i < count; ++i) {
                            ZZZWInfoItem positionItem = new ZZZWInfoItem(positionArray.getJSONObject(i));
                            //全职还是实习职位
                            int type = positionItem.getType4();
                            if (type == 1) {  //全职
                                ++l;
                                positionItems.add(l, positionItem);
                            } else if (type == 2) {  //实习
                                ++s;
                                positionItems.add(positionItem);
                            } else {
                                ++l;
                                ++s;
                                positionItems.add(l, positionItem);
                                positionItems.add(positionItem);
                            }
                        }
                        // Removes whichever header has no rows; s==0 means every position was type
                        // 1.
                        if (l == 0) {
                            positionItems.remove(0);
                            internshipSection.setCount(s);
                        } else if (s == 0) {
                            // The internship header sits at index count+1 when every row is
                            // full-time.
                            positionItems.remove(count + 1);
                            fullTimeSection.setCount(l);
                        } else {
                            fullTimeSection.setCount(l);
                            internshipSection.setCount(s);
                        }
                        positionAdapter.setItems(positionItems);
                        positionLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    positionLayout.setVisibility(View.GONE);
                }

                if (dataJson.has("live")) {
                    JSONObject object = dataJson.getJSONObject("live");
                    if (object != null) {
                        liveItem = new LSSItem(object);
                        liveItem.setLogoUrl(object.getString("logoUrl"));
                        liveItem.setHoldTime(dataJson.getString("holdtime"));
                        liveItem.setUniversityName(dataJson.getString("universityName"));
                        liveItem.setCompanySourceId(object.getInt("companySourceId"));
                    }
                }

            }
        } catch (JSONException e) {
        }

        // A body that arrives during the enter animation waits in contentHtml until the animation
        // ends.
        if (contentTextView != null && !webLoading) {
            showHtml(contentHtml);
        }
        AppPreferences.getInstance().markReaded(info);
    }

    /**
     * Builds the header for XJHItem only and binds its text views; every other item returns null,
     * which initViews treats as a reason to finish.
     */
    public View createHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = null;
        if (info instanceof XJHItem) {  //宣讲会信息
            // Runs before the header text is bound, using applyUrl, which is still null at this
            // point, so the company button starts hidden.
            refreshHeaderState();
            headerView = inflater.inflate(R.layout.xjh_header_layout, null);
            titleTextView = (TextView) headerView.findViewById(R.id.title_view_id);
            sourceTagView = (TextView) headerView.findViewById(R.id.source_tag_view_id);
            clickTimeTagView = (TextView) headerView.findViewById(R.id.click_time_tag_view_id); // 点击量
            timeTagView = (TextView) headerView.findViewById(R.id.time_tag_view_id); // 时间
            keyTagView = (TextView) headerView.findViewById(R.id.key_tag_view_id); // 关键字
            sourceView = (TextView) headerView.findViewById(R.id.source_view_id); // 来源
            bindHeaderText();
        }


        return headerView;
    }


    /**
     * Reads info.isSaved() and favoriteButton without checks, so info must be set and initViews
     * must have run.
     */
    public void updateFavoriteIcon() {
        if (info.isSaved()) {
            favoriteButton.setImageResource(R.drawable.star_white_pressed);
        } else {
            favoriteButton.setImageResource(R.drawable.star_white_normal);
        }
    }

    /**
     * Layout inflated by the base fragment and searched by initViews.
     */
    @Override
    public int getLayoutId() {
        return R.layout.info_show_layout;
    }

    /**
     * Dispatches the top-bar and action clicks. Most cases fall through to super.onClick. The
     * title click, and an external company link, return first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns before super.onClick, so the base class never sees title clicks.
            case R.id.top_bar_title_id: //点击标题返回
                getActivity().onBackPressed();
                return;
            case R.id.bar_menu_share_id:
                ShareDialog shareDialog = new ShareDialog(getActivity());
                shareDialog.setItem(info).show();
                break;

            // Favoriting needs login and a network connection. The icon and toast follow the
            // toggled local state at once, without waiting for a server answer.
            case R.id.bar_menu_favorite_id:
                if (info != null) {
                    if (LoginManager.getInstance().isLoggedIn()) {
                        // When offline, the saved state is left unchanged and only a toast is
                        // shown.
                        if (CommonUtils.isNetworkAvailable(getActivity())) {
                            // favorite() picks add or remove from the saved state before the
                            // toggle, so it is called first
                            AppPreferences.getInstance().favorite(info, (AppPreferences.ActionCallback) null);
                            //切换收藏信息
                            info.toggleSaved();

                            updateFavoriteIcon();
                            //切换收藏成功
                            if (info.isSaved()) {// 表示执行了收藏操作
                                Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT)
                                        .show();
                            } else {//表示执行了取消收藏操作
                                Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            CommonUtils.showToast("当前网络不可用", getActivity());
                        }

                    } else {
                        // Guards against the fragment being detached, where there is no manager to
                        // show the dialog.
                        if (getFragmentManager() != null) {
                            LoginAlertDialogFragment dialog = new LoginAlertDialogFragment();
                            dialog.show(getFragmentManager(), "alert");
                        }

                    }

                }
                break;

            // Sends the stored chatGroupId, which is 0 if the response carried no group; in that
            // case the button was disabled, with its text set, in applyInfoJson.
            case R.id.action_add_chat_button_id:
                if (LoginManager.getInstance().isLoggedIn()) {
                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                        fetchChatGroup(chatGroupId);
                    } else {
                        CommonUtils.showToast("当前网络不可用", getActivity());
                    }
                } else {
                    if (getFragmentManager() != null) {
                        LoginAlertDialogFragment dialog = new LoginAlertDialogFragment();
                        dialog.show(getFragmentManager(), "alert");
                    }
                }
                break;
            case R.id.action_show_company_button_id:
                // External links end handling here; in-app or unparsed links still reach
                // super.onClick.
                if (openCompanyPage()) return;
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    /**
     * Loads the transition animation. On enter it holds back body rendering until the animation
     * ends, and on exit it stops the WebView.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter,
                                       int nextAnim) {
        Animation anim = null;
        try {
            // loadAnimation throws for an id it cannot load, such as 0; the catch then falls back
            // to the base class animation.
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (enter) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Prevents showHtml from loading the WebView while it is still sliding in.
                        webLoading = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        webLoading = false;
                        // Renders any body that arrived during the animation; a null cache makes
                        // this a no-op.
                        showHtml(contentHtml);
                    }
                });
            } else {
                // On exit any in-progress load is stopped and the displayed page cleared.
                if (webView != null) {
                    webView.stopLoading();
                    webView.clearView();
                }
            }
        } catch (Exception e) {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }

    /**
     * 检查招聘弹出不同对话框
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map one-to-one to positionItems, since the adapter shares that list and no list
        // headers are added.
        BaseItem item = positionItems.get(position);
        if (item instanceof PositionSectionItem) {
            return;
        }
        // Applying to a position requires login; otherwise the login prompt is shown and nothing
        // else happens.
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginAlertDialogFragment dialog = new LoginAlertDialogFragment();
            dialog.show(getFragmentManager(), "alert");
        } else {
            ZZZWInfoItem zzzwItem = (ZZZWInfoItem) item;
            // Positions marked as email take the in-app application form, slid up over
            // R.id.container and put on the back stack; the rest open their post URL in an
            // external viewer.
            if (zzzwItem.isEmail()) {
                DoPostFragment df = new DoPostFragment();
                // The form gets the full row list, the item title, the chosen position and a
                // source tag of "app-xjh-" plus the article id.
                df.setData(positionItems, info.getTitle(), (ZZZWInfoItem) item, "app-xjh-" + info.getArticleId());
                getFragmentManager().beginTransaction().addToBackStack("fragment").setCustomAnimations(R.anim.view_bottom_in_animation, 0, 0, R.anim.view_bottom_out_animation)
                        .add(R.id.container, df).commit();
            } else {
                // Uri.parse accepts any string; a URL no app can handle makes startActivity throw
                // ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(zzzwItem.getPostUrl()));
                startActivity(intent);
            }
        }
    }
    /**
     * Ends the statistics page timer, using the package name as the page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), getActivity().getPackageName());
    }

    /**
     * Starts the same statistics page timer that onPause ends, so the two calls stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), getActivity().getPackageName());
    }

}
