/*
 * Company detail screen for a CompanyItem handed in through setCompany: on the first onResume
 * after the views are built it shows the fields already known and requests the full article. This
 * fragment is its own response listener, so onResponse fills the intro, the position and talk
 * lists, and the photo grid. A floating segmented selector over the scroll view stays in step with
 * the scroll both ways, and the programmaticScroll flag keeps a scroll started by code from
 * changing the selection. The top bar also toggles the favorite state and opens a share dialog.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.CompanyItem;
import com.taldatix.shixi.Item.CompanyXJHInfoItem;
import com.taldatix.shixi.Item.CompanyZWInfoItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.Item.ZPHItem;
import com.taldatix.shixi.Item.ZWInfoItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.widget.InfoScrollView;
import com.taldatix.shixi.widget.SegmentedGroup;
import com.taldatix.shixi.widget.ShareDialog;
import com.mingle.ui.PhotoViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfoFragment2 extends TopBarFragment implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener,Response.ErrorListener, Response.Listener<JSONObject>{

    /**
     * Set through setCompany before the fragment is shown; most methods skip their work while it
     * is null.
     */
    private CompanyItem company;//关联的公司对象

    private Dialog progressDialog;
    private ImageView logoImage;
    private AbsoluteLayout mainView;

    private TextView placeText;
    private TextView employeeNumberText;
    private TextView kindText;
    private TextView titleText;
    private TextView introText;
    private ListView positionListView;
    private ListView xjhListView;
    private GridView albumGridView;
    private InfoScrollView scrollView;
    private DisplayImageOptions imageOptions;
    private ImageButton favoriteButton;

    private List<InfoItem> positions;//该公司的招聘岗位
    private List<InfoItem> xjhs;//该公司的宣讲会
    /**
     * Large image URLs in the same order as the grid's small URLs, so a grid position indexes
     * straight into this array.
     */
    private JSONArray albumLargeUrls;//该公司的图片秀，大图的URL

    /**
     * Default y of the section selector; initViews replaces it with a dimension resource.
     */
    private int sectionOriginY = 300;
    /**
     * True while a scroll started by code runs, so updateSectionSelection leaves the selector
     * alone; a finger drag (ACTION_MOVE) clears it.
     */
    private boolean programmaticScroll = false;
    private int[] sectionOffsets = new int[4];
    private View sectionSelector;
    private SegmentedGroup segmentedGroup;
    /**
     * Set in initViews and cleared in onResume after the request, so the detail is fetched once
     * each time the views are built.
     */
    private boolean needsReload;

    /**
     * 加载该公司的详情
     *
     * @param articleId
     */
    private void loadDetail(String articleId, String category) {
        // Requests the "article" endpoint with the item's category as source and its id, plus the
        // auth token when logged in. The signed URL is sent with this fragment as both listeners,
        // so the reply reaches onResponse or onErrorResponse.
        ApiUrl apiUrl = new ApiUrl("article");
        apiUrl.addParam("source", category);
        apiUrl.addParam("id", articleId);
        if (LoginManager.getInstance().isLoggedIn()) {
            apiUrl.addParam("auth", LoginManager.getInstance().getUser().getAuth());
        }
        progressDialog = DialogUtils.createProgressDialog(getActivity());
        progressDialog.show();
        AppJsonRequest request = new AppJsonRequest(apiUrl.buildSignedUrl(), null, this, this);
        RequestManager.getInstance().addRequest(request);
        logStatistics();
    }

    private void hideProgress() {
        // The dialog exists only after a request has started, hence the null check.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void bindCompany() {
        if (company != null) {
            String title = company.getFullName();
            // A missing full name is shown as an empty title.
            if (title == null) {
                title = "";
            }
            titleText.setText(Html.fromHtml(title));
            placeText.setText(company.getSummary());
            employeeNumberText.setText(company.getDetailText());
            kindText.setText(company.getExtraText());

            // The image options are built once and reused by AlbumAdapter for the grid thumbnails,
            // with the default logo shown while loading, on failure and for an empty URL.
            if (imageOptions == null) {
                imageOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.default_logo)
                        .showImageOnFail(R.drawable.default_logo)
                        .showImageForEmptyUri(R.drawable.default_logo)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true)
                        .build();
            }
            ImageLoader.getInstance().displayImage(company.getLogoSource(), logoImage, imageOptions);
            updateFavoriteIcon();
        }
    }

    private void logStatistics() {
        // The event label is the user id (empty when logged out) followed by the company's article
        // id.
        String userId = "";
        if (LoginManager.getInstance().isLoggedIn()) {
            userId = LoginManager.getInstance().getUser().getUserId();
        }
        if (company != null) {
            StatService.onEvent(getActivity(), "1010",
                    userId + " id:"  + company.getArticleId(), 1);

        }
    }

    /*
     设置由哪个公司打开
      */
    public Fragment setCompany(BaseItem company) {
        // The argument must be a CompanyItem or the cast throws; returning this lets the caller
        // chain the call.
        this.company = (CompanyItem) company;
        return this;
    }


    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        needsReload = true;
        sectionOriginY = getResources().getDimensionPixelSize(R.dimen.section_selector_origin_y);
        scrollView = (InfoScrollView) rootView.findViewById(R.id.scroll_view_id);
        logoImage = (ImageView) rootView.findViewById(R.id.image_logo_id);
        titleText = (TextView) rootView.findViewById(R.id.title_text_id);
        placeText = (TextView) rootView.findViewById(R.id.place_text_id);
        employeeNumberText = (TextView) rootView.findViewById(R.id.employee_number_text_id);
        kindText = (TextView) rootView.findViewById(R.id.kind_text_id);
        positionListView = (ListView) rootView.findViewById(R.id.zw_list_view_id);
        xjhListView = (ListView) rootView.findViewById(R.id.xjh_list_view_id);
        albumGridView = (GridView) rootView.findViewById(R.id.album_grid_view_id);
        favoriteButton = (ImageButton) rootView.findViewById(R.id.bar_menu_favorite_id);
        favoriteButton.setOnClickListener(this);

        rootView.findViewById(R.id.bar_menu_share_id).setOnClickListener(this);
        albumGridView.setNumColumns(3);
        albumGridView.setOnItemClickListener(this);
        positionListView.setOnItemClickListener(this);
        xjhListView.setOnItemClickListener(this);

        introText = (TextView) rootView.findViewById(R.id.company_intro_text_id);
        mainView = (AbsoluteLayout) rootView.findViewById(R.id.main_view_id);
        // The selector is not inside the scroll view but laid over it in the AbsoluteLayout at
        // sectionOriginY, so onScrolled can move it by hand.
        sectionSelector = LayoutInflater
                .from(getActivity()).inflate(R.layout.company_section_selector_layout, null);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, sectionOriginY);
        RadioButton radioButton = (RadioButton) sectionSelector.findViewById(R.id.section_index_0);
        // The first button is checked before the listener is attached, so setup does not fire
        // onCheckedChanged and scroll.
        radioButton.setChecked(true);
        segmentedGroup = (SegmentedGroup) sectionSelector.findViewById(R.id.segmented_group);
        segmentedGroup.setOnCheckedChangeListener(this);
        mainView.addView(sectionSelector, params);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    programmaticScroll = false;
                }
                // Returning false leaves the touch to the scroll view; the listener only watches
                // for drags.
                return false;
            }
        });
        scrollView.setScrollViewListener(new InfoScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(ScrollView scrollView, int x, int y, int oldX, int oldY) {
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) sectionSelector.getLayoutParams();
                // The selector moves up with the content and sticks at the top once it would leave
                // the screen, for example an origin of 300 scrolled by 120 puts it at 180 with a
                // transparent background, while scrolled by 350 it is clamped from -50 to 0 and
                // turns white.
                int newY = sectionOriginY - y;
                if (newY < 0) {
                    sectionSelector.setBackgroundColor(Color.WHITE);
                    newY = 0;
                } else {
                    sectionSelector.setBackgroundColor(Color.TRANSPARENT);
                }
                params.y = newY;
                sectionSelector.setLayoutParams(params);
                updateSectionSelection(y);
            }

        });
    }

    /*
    以下代码一下功能：
    获取section对应的位置的Y轴坐标值
    通过当前滚动条所处的Y的位置获取选中的section
     */
    public void updateSectionSelection(int y) {
        if (!programmaticScroll) {
            // The scroll view's single child holds a header at index 0 followed by the four
            // sections at indexes 1 to 4.
            ViewGroup vg = (ViewGroup) scrollView.getChildAt(0);
            int curSectionIndex;
            // Walks from the last section down and stops at the first whose top is at or above the
            // scroll position, for example with tops 400, 900, 1500 and 2100 a y of 1000 stops at
            // index 1. Above the first section's top the loop ends at -1 and the current selection
            // is kept.
            for (curSectionIndex = 3; curSectionIndex >= 0; curSectionIndex--) {
                View v = vg.getChildAt(curSectionIndex + 1);
                if (y < (int) v.getY()) {
                } else {
                    break;
                }
            }
            int checkedId = segmentedGroup.getCheckedRadioButtonId();
            int newCheckedId = -1;
            if (curSectionIndex == 0) {
                newCheckedId = R.id.section_index_0;
            } else if (curSectionIndex == 1) {
                newCheckedId = R.id.section_index_1;
            } else if (curSectionIndex == 2) {
                newCheckedId = R.id.section_index_2;
            } else if (curSectionIndex == 3) {
                newCheckedId = R.id.section_index_3;
            } else {
                newCheckedId = checkedId;
            }
            if (newCheckedId != checkedId) {
                // The listener is detached while the button is checked, so onCheckedChanged does
                // not run and scroll the view back to the section top.
                segmentedGroup.setOnCheckedChangeListener(null);
                RadioButton radioButton = (RadioButton) segmentedGroup.findViewById(newCheckedId);
                radioButton.setChecked(true);
                segmentedGroup.setOnCheckedChangeListener(this);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A failed request only closes the progress dialog; nothing is shown to the user.
        hideProgress();
    }

    public void openInfoItem(InfoItem item) {
        if (item != null) {
            // Held in a final local so the anonymous response listener can pick the item type.
            final String category = item.getCategory();
            // A talk item opens straight away with only its article id; "zw" and "zph" items are
            // first fetched in full below.
            if ("xjh".equals(category)) {
                XJHItem infoItem = new XJHItem("");
                infoItem.setArticleId(item.getArticleId());
                openDetail(infoItem);
            } else if ("zw".equals(category)
                    || "xjh".equals(category)
                    || "zph".equals(category)) {
                ApiUrl apiUrl = new ApiUrl("article");
                apiUrl.addParam("source", item.getCategory());
                apiUrl.addParam("id", item.getArticleId());
                if (LoginManager.getInstance().isLoggedIn()) {
                    apiUrl.addParam("auth", LoginManager.getInstance().getUser().getAuth());
                }
                progressDialog = DialogUtils.createProgressDialog(getActivity());
                progressDialog.show();
                // This request uses its own listeners, not the fragment's onResponse, so the
                // company detail is left untouched. A state other than ok, or a JSON error, closes
                // the dialog and opens nothing.
                AppJsonRequest request = new AppJsonRequest(apiUrl.buildSignedUrl(), null,
                        new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            hideProgress();
                            try {
                                JSONObject stateObj = jsonObject.getJSONObject("state");
                                String state = stateObj.getString("state").toLowerCase();
                                if(state.equals("ok")){
                                    JSONObject infoObj = jsonObject.getJSONObject("info");
                                    InfoItem infoItem = null;
                                    if ("zw".equals(category)) {
                                        infoItem = new ZWInfoItem(infoObj);
                                    } else if ("xjh".equals(category)) {
                                        infoItem = new XJHItem(infoObj);
                                    } else if ("zph".equals(category)) {
                                        infoItem = new ZPHItem(infoObj);
                                    }
                                    openDetail(infoItem);
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideProgress();
                    }
                });
                RequestManager.getInstance().addRequest(request);
            }
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        hideProgress();
        try {
            JSONObject stateObj = jsonObject.getJSONObject("state");
            // The state check ignores case; a reply with any other state only closes the progress
            // dialog.
            String state = stateObj.getString("state").toLowerCase();
            if(state.equals("ok")){
                JSONObject infoObj = jsonObject.getJSONObject("info");
                // The company is updated in place, so the header, favorite icon and share dialog
                // all use the fresh data.
                company.updateContentByJson(infoObj);
                boolean issave = false;
                // The saved flag is optional; without it the company keeps its current saved
                // state.
                if (infoObj.has("issave")) {
                    issave = infoObj.getBoolean("issave");
                    company.setSaved(issave);
                }
                AppPreferences.getInstance().markReaded(company);
                bindCompany();

                String t = company.getIntro();
                if (TextUtils.isEmpty(t)) {
                    t = "暂无公司介绍";
                }
                introText.setText(Html.fromHtml(t));
                introText.postInvalidate();

                // The lists are cleared first so a second load does not repeat entries; the lists
                // come from onViewCreated and must exist by now.
                positions.clear();
                if (infoObj.has("positions")) {
                    JSONArray positionsJson = infoObj.getJSONArray("positions");
                    int len = positionsJson.length();
                    for (int i = 0; i < len; i++) {
                        positions.add(new CompanyZWInfoItem(positionsJson.getJSONObject(i)));
                    }
                }
                InfoItemAdapter positionAdapter = new InfoItemAdapter(positions);
                positionListView.setAdapter(positionAdapter);

                xjhs.clear();
                if (infoObj.has("xjhs")) {
                    JSONArray xjhsJson = infoObj.getJSONArray("xjhs");
                    int len = xjhsJson.length();
                    for (int i = 0; i < len; i++) {
                        // Each talk item gets the company's logo URL.
                        xjhs.add(new CompanyXJHInfoItem(xjhsJson.getJSONObject(i))
                                .withLogoUrl(company.getLogoSource()));
                    }
                }
                InfoItemAdapter xjhAdapter = new InfoItemAdapter(xjhs);
                xjhListView.setAdapter(xjhAdapter);

                // Each album entry adds its small URL to the grid and its large URL, at the same
                // index, to the viewer list.
                albumLargeUrls = new JSONArray();
                List<String> smallUrls = new ArrayList<String>();
                if (infoObj.has("albums")) {
                    JSONArray albumsJson = infoObj.getJSONArray("albums");
                    int len = albumsJson.length();
                    for (int i = 0; i < len; i++) {
                        smallUrls.add(albumsJson.getJSONObject(i).getString("thumbSmallUrl"));
                        albumLargeUrls.put(albumsJson.getJSONObject(i).getString("thumbLargeUrl"));
                    }
                }
                AlbumAdapter albumAdapter = new AlbumAdapter(smallUrls);
                albumGridView.setAdapter(albumAdapter);

                this.scrollView.postInvalidate();
                // The flag is raised before scrolling to the top so the animation does not move
                // the selector.
                programmaticScroll = true;
                this.scrollView.smoothScrollTo(0, 0);

            }
        } catch (JSONException e) {
            // A missing or malformed field in the reply shows a toast saying the details could not
            // be loaded.
            Toast.makeText(getActivity(), "获取详情失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The lists are created here and then reused; onResponse clears and refills them rather
        // than replacing them.
        positions = new ArrayList<InfoItem>();
        xjhs = new ArrayList<InfoItem>();
        setLeftText("公司详情");
        setTitle("公司详情");
    }

    public void openDetail(InfoItem infoItem) {
        if (infoItem != null) {
            Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
            // The item is handed to ItemDetailActivity through ItemCache before the activity
            // starts.
            ItemCache.getInstance().setItem(infoItem);
            getActivity().startActivity(intent);
        }
    }
    public void updateFavoriteIcon() {
        // Both checks are needed because bindCompany can run before the button is found or a
        // company is set.
        if (favoriteButton != null && company!= null) {
            if (company.isSaved()) {
                favoriteButton.setImageResource(R.drawable.star_white_pressed);
            } else {
                favoriteButton.setImageResource(R.drawable.star_white_normal);
            }
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.company_info_layout;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // An unknown id falls back to the first section.
        int index = 0;
        if (checkedId == R.id.section_index_0) {
            index = 0;
        } else if (checkedId == R.id.section_index_1) {
            index = 1;
        } else if (checkedId == R.id.section_index_2) {
            index = 2;
        } else if (checkedId == R.id.section_index_3) {
            index = 3;
        }
        ViewGroup vg = (ViewGroup) scrollView.getChildAt(0);
        // Section index i is child i + 1 of the scroll content, as in updateSectionSelection.
        View v = vg.getChildAt(index + 1);
        int y = (int) v.getY();
        // Marks this scroll as code-driven so its scroll events do not re-select a section midway.
        programmaticScroll = true;
        scrollView.smoothScrollTo(0, y);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.bar_menu_favorite_id) {
            if(company != null){
                // A logged-in user without network only gets a toast; the login prompt below is
                // reached only when logged out.
                if(LoginManager.getInstance().isLoggedIn()){
                    if(CommonUtils.isNetworkAvailable(getActivity())){
                        // The server call goes first, because favorite() picks add or remove from
                        // the current saved state; then the state is toggled locally and the toast
                        // is shown. Its null callback means the result is not reported back here.
                        AppPreferences.getInstance().favorite(company, null);
                        company.toggleSaved();
                        updateFavoriteIcon();
                        if(company.isSaved()){
                            Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        CommonUtils.showToast("当前网络不可用", getActivity());
                    }
                    return;
                }
                // The dialog is shown only while the fragment is attached to a fragment manager.
                if(getFragmentManager() != null){
                    new LoginAlertDialogFragment().show(getFragmentManager(),"alert");
                }
            }
        }else if(view.getId() == R.id.bar_menu_share_id){
            // The share dialog gets the current company, which may still hold only the fields
            // passed to setCompany.
            new ShareDialog(getActivity()).setItem(company).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == albumGridView) {
            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
            // The viewer gets all large URLs as one JSON string plus the tapped index, which
            // matches the grid order.
            intent.putExtra(PhotoViewActivity.EXTRA_PHOTOS, albumLargeUrls.toString());
            intent.putExtra(PhotoViewActivity.EXTRA_INDEX, position);
            startActivity(intent);
        } else {
            InfoItem item = null;
            if (parent == xjhListView) {
                // The adapters wrap these same lists, so the row position indexes them directly.
                item = xjhs.get(position);
            } else if (parent == positionListView) {
                item = positions.get(position);
            }
            openInfoItem(item);
        }
    }

    /**
     * Shows InfoItem rows, letting each item choose its layout and fill its own view; getItem and
     * getItemId are not used, since onItemClick reads the lists directly.
     */
    public class InfoItemAdapter extends BaseAdapter {

        /**
         * The same list object the fragment refills in onResponse, not a copy.
         */
        private List<InfoItem> items;
        private LayoutInflater inflater;

        public InfoItemAdapter(List<InfoItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            InfoItem item = items.get(position);
            if (convertView == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(getActivity());
                }
                // A new row's layout comes from the item at that position; a reused row is bound
                // as it is.
                convertView = inflater.inflate(item.getLayoutId(), null);
            }
            item.bindView(convertView);
            return convertView;
        }
    }

    /**
     * Grid adapter for the album thumbnails, one plain ImageView per URL, loaded with the
     * fragment's shared image options.
     */
    public class AlbumAdapter extends BaseAdapter {

        private List<String> imageUrls;

        public AlbumAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(getActivity());
            } else {
                imageView = (ImageView) convertView;
            }
            // Built here as well in case the grid draws before bindCompany has set the options.
            if (imageOptions == null) {
                imageOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.default_logo)
                        .showImageOnFail(R.drawable.default_logo)
                        .showImageForEmptyUri(R.drawable.default_logo)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true)
                        .build();
            }
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, imageOptions);
            return imageView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fields already known are shown at once, and the full detail is requested only on the
        // first resume after initViews.
        if(company != null && needsReload){
            bindCompany();
            loadDetail(company.getArticleId(), company.getCategory());
            needsReload = false;
        }
    }
}
