/*
 * Shows a company's profile page: a collapsing header with logo, short name, one-line intro and a
 * city, industry and head-count summary, above two tabs for the full description and the open
 * positions. The company id comes from the fragment arguments in onCreate. Once the view exists,
 * onViewCreated builds the tabs, spaces them out and sends a single company request. bindCompany
 * splits the JSON response: it writes the header fields here, hands the companyInfo object to
 * CompanyContentFragment and turns the positionInfo array into SXPositionItem rows for
 * PositionListFragment. Scrolling the app bar shrinks and fades the logo while the top-bar title
 * fades in.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.Item.SXPositionItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.recruit.CompanyInfoRequest;
import com.taldatix.shixi.recruit.XyzpViewRequest;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.widget.NoScrollListView;
import com.taldatix.shixi.widget.adapter.FragmentTabAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfoFragment extends ShareFragment implements AppBarLayout.OnOffsetChangedListener
{
    private TextView titleView2;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;

    /**
     * 公司Logo
     */
    private ImageView logoView;

    /**
     * 公司简称
     */
    private TextView shortNameView;
    /**
     * 一句话介绍
     */
    private TextView introView;
    /**
     * 城市，行业，人数
     */
    private TextView cityView, typeView, numbersView;
    /**
     * 城市 | 行业 | 人数 汇总
     */
    private TextView companyInfoView;

    /**
     * Read from the "id" argument in onCreate, stays 0 when no arguments were given, and is sent
     * as a string by loadCompany.
     */
    private int companyId;

    /**
     * Both tab fragments are created in setupTabs and placed in the pager, and bindCompany writes
     * its data into these same instances.
     */
    private PositionListFragment positionFragment;
    private CompanyContentFragment contentFragment;

    private FragmentTabAdapter pagerAdapter;

    /**
     * Order matters: the tabs must exist before adjustTabMargins can reach their views, and the
     * request goes out last so the response finds both child fragments already created.
     */
    @Override
    public void onViewCreated()
    {
        super.onViewCreated();
        this.setupTabs();
        this.adjustTabMargins();
        loadCompany();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_sx_company_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null)
        {
            this.companyId = args.getInt("id", 0);
        }
    }

    /**
     * Shared by every instance: the default logo is shown while loading, on failure and for an
     * empty URL, and loaded logos are cached in memory and on disk with EXIF orientation applied.
     */
    private static DisplayImageOptions companyLogoOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_logo)
            .showImageOnFail(R.drawable.default_logo)
            .showImageForEmptyUri(R.drawable.default_logo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Scale is clamped at 0 and used on both axes. Alpha follows the scale but drops to 0 below
     * 0.4, so the logo disappears while still drawn at about a third of its size. For example, 0.5
     * gives scale and alpha 0.5, and 0.35 gives scale 0.35 with alpha 0.
     */
    private void setHeaderScale(float scale)
    {
        if (scale <= 0)
        {
            scale = 0;
        }
        logoView.setScaleX(scale);
        logoView.setScaleY(scale);
        if (scale < 0.4f)
        {
            scale = 0;
        }
        logoView.setAlpha(scale);
    }

    /**
     * Shows the placeholder "暂无" for null or empty text.
     */
    private void setTextOrEmpty(TextView view, String s)
    {
        view.setText(TextUtils.isEmpty(s) ? "暂无" : s);
    }


    /**
     * verticalOffset is 0 with the app bar fully expanded and goes negative as it collapses, so
     * distance is the collapsed height in pixels. The logo factor falls linearly from 1 at 0 px to
     * 0 at 150 px (75 px gives 0.5) and goes negative beyond that, which setHeaderScale clamps.
     * The title stays hidden up to 100 px, then fades in to fully opaque at 200 px (150 px gives
     * 0.5).
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        int distance = -verticalOffset;
        final float alphaValue = 1f - 1f * distance / 150;
        float titleAlpha;
        if (distance < 100)
        {
            titleAlpha = 0;
        } else if (distance > 200)
        {
            titleAlpha = 1;
        } else
        {
            titleAlpha = 1f * (distance - 100) / 100;
        }

        final float finalTitleAlpha = titleAlpha;
        // Both updates are posted to the views' message queues instead of being applied inside the
        // callback.
        logoView.post(new Runnable()
        {
            @Override
            public void run()
            {
                setHeaderScale(alphaValue);
            }
        });

        titleView2.post(new Runnable()
        {
            @Override
            public void run()
            {
                titleView2.setAlpha(finalTitleAlpha);
            }
        });
    }

    /**
     * First tab: the long introduction with a six-line collapse toggle, the full company name, the
     * homepage and comma-separated tags. bindContent writes into the views looked up in initViews,
     * so those lookups must already have happened.
     */
    public static class CompanyContentFragment extends BaseFragment
    {
        TextView introTextView;
        TextView fullNameView;
        TextView homepageView;
        TagGroup tagsView;

        TextView expandView;
        /**
         * Starts false, matching the six-line limit that is applied after layout.
         */
        boolean expanded = false;

        @Override
        public void initViews(View contentView)
        {
            introTextView = (TextView) contentView.findViewById(R.id.text_introduce);
            fullNameView = (TextView) contentView.findViewById(R.id.text_company_full_name);
            homepageView = (TextView) contentView.findViewById(R.id.text_company_url);
            tagsView = (TagGroup) contentView.findViewById(R.id.company_tags_view_id);
            expandView = (TextView) contentView.findViewById(R.id.text_show_content);
        }

        /**
         * Each field is read with an empty-string default, and each empty field gets its own
         * fallback: a placeholder intro, a hidden homepage row, or hidden tag views.
         */
        public void bindContent(JSONObject jsonObject)
        {
            final String intro = CommonUtils.optString(jsonObject, "intro", "");
            final String intro2 = TextUtils.isEmpty(intro) ? "这个公司比较低调，暂无介绍" : intro;
            introTextView.setText(intro2);
            // Intros longer than 6 lines start collapsed, with the expand toggle shown. The line
            // count is known only after layout.
            introTextView.post(new Runnable()
            {
                @Override
                public void run()
                {
            if (introTextView.getLineCount() > 6)
            {
                expandView.setVisibility(View.VISIBLE);
                introTextView.setMaxLines(6);
            } else
            {
                expandView.setVisibility(View.GONE);
            }
                }
            });

            // Clicks alternate between a six-line and a 100-line limit. The arrow drawable needs
            // explicit bounds because setCompoundDrawables draws nothing for a drawable without
            // them.
            expandView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Drawable drawable;
                    if (expanded)
                    {
                        introTextView.setMaxLines(6);
                        expandView.setText("展开");
                        drawable = getResources().getDrawable(R.drawable.icon_company_info_arrow_down);
                    } else
                    {
                        introTextView.setMaxLines(100);
                        expandView.setText("收起");
                        drawable = getResources().getDrawable(R.drawable.icon_company_info_arrow_up);
                    }
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    expandView.setCompoundDrawables(null, null, drawable, null);
                    // Flipped only after the views are updated, so the branch above acts on the
                    // state that was on screen when the user tapped.
                    expanded = !expanded;
                }
            });

            final String fullname = CommonUtils.optString(jsonObject, "fullname", "");
            final String homePage = CommonUtils.optString(jsonObject, "homepage", "");
            final String tags = CommonUtils.optString(jsonObject, "tags", "");

            // The full-name row is shown even when the name is empty.
            fullNameView.setText("公司全称： " + fullname);
            if (TextUtils.isEmpty(homePage))
            {
               homepageView.setVisibility(View.GONE);
            } else
            {
                homepageView.setVisibility(View.VISIBLE);
                homepageView.setText("公司网址： " + homePage);
            }

            // An empty tag string hides both the tag heading (view_tag) and the group. Otherwise
            // "a,b,c" becomes three tags. Split does not trim, so "a, b" yields a tag with a
            // leading space.
            if (TextUtils.isEmpty(tags))
            {
                contentView.findViewById(R.id.view_tag).setVisibility(View.GONE);
                tagsView.setVisibility(View.GONE);
            } else
            {
                String[] tagArray = tags.split(",");
                tagsView.setTags(tagArray);
            }
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.fragment_sx_company_content;
        }
    }

    /**
     * Row adapter for the positions tab; it reports zero rows until setPositions is called.
     */
    public static class PositionAdapter extends BaseAdapter
    {

        private List<SXPositionItem> positions;
        private LayoutInflater inflater;

        /**
         * The context is used only to get the LayoutInflater for row views.
         */
        public PositionAdapter(Context context)
        {
            if (inflater == null)
            {
                inflater = LayoutInflater.from(context);
            }
        }

        private void bindPosition(View view, SXPositionItem item)
        {
            ((TextView) view.findViewById(R.id.title_view_id)).setText(item.getTitle());
            ((TextView) view.findViewById(R.id.text_place)).setText(item.getCity());
            ((TextView) view.findViewById(R.id.text_work_time)).setText(item.getDaysAWeek());
            ((TextView) view.findViewById(R.id.text_active_time)).setText(item.getDateText());
            ((TextView) view.findViewById(R.id.text_salary)).setText(item.getSalaryText());
        }

        /**
         * Used by the click handler to map a tapped row back to its item; the index must be below
         * getCount.
         */
        public SXPositionItem getPosition(int i)
        {
            return positions.get(i);
        }

        /**
         * Keeps the caller's list by reference and tells the attached list view to redraw.
         */
        public void setPositions(List<SXPositionItem> list)
        {
            this.positions = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return positions != null ? positions.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return getPosition(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, so ids cannot tell rows apart; the click handler goes by
            // position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final SXPositionItem position1 = positions.get(position);

            // Recycled rows are rebound in place, and a row is inflated only when convertView is
            // null. Inflating with a null parent ignores the layout params on the row's root
            // element.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_sx_position_of_company, null);
            }
            bindPosition(convertView, position1);
            return convertView;
        }
    }

    /**
     * Second tab: the positions in a NoScrollListView; tapping a row opens ItemDetailActivity.
     */
    public static class PositionListFragment extends ListSelectFragment
    {
        NoScrollListView positionListView;

        private PositionAdapter adapter;

        @Override
        public void initViews(View contentView)
        {
            positionListView = (NoScrollListView) contentView.findViewById(R.id.xjh_list_view_id);

            // initViews or setPositions creates the adapter, whichever runs first. Positions
            // delivered before the view exists are therefore kept and appear once the list is
            // given the same adapter.
            if (adapter == null)
            {
                adapter = new PositionAdapter(this.getContext());
            }
            positionListView.setAdapter(adapter);
            positionListView.setOnItemClickListener(this);
        }

        public void setPositions(List<SXPositionItem> positions, Context context)
        {
            if (adapter == null)
            {
                adapter = new PositionAdapter(context);
            }
            adapter.setPositions(positions);
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.fragment_other_xjh_layout;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
            // The chosen item goes through the ItemCache singleton, not through Intent extras, and
            // is stored before the activity starts.
            ItemCache.getInstance().setItem(adapter.getPosition(position));
            getActivity().startActivity(intent);
        }
    }

    /**
     * The two top-level keys are optional and handled independently, so a response with only
     * positionInfo leaves the header untouched. A JSONException is printed and parsing stops
     * there, while anything already bound stays on screen.
     */
    private void bindCompany(JSONObject jsonObject)
    {
        // Skipped when the fragment is detached or removed, because the response can arrive after
        // the user has left.
        if (!isAdded())
        {
            return;
        }

        try
        {
            if (jsonObject.has("companyInfo"))
            {
                final JSONObject companyInfo = jsonObject.getJSONObject("companyInfo");
                final String shortName = CommonUtils.optString(companyInfo, "shortname", "");
                final String logo = CommonUtils.optString(companyInfo, "logo", "");
                final String shortIntro = CommonUtils.optString(companyInfo, "short_intro", "");
                final String city = CommonUtils.optString(companyInfo, "city", "");
                final String tradeName = CommonUtils.optString(companyInfo, "trade_name", "");
                final String workerNumber = CommonUtils.optString(companyInfo, "worker_number", "");

                ImageLoader.getInstance().displayImage(logo, logoView, companyLogoOptions);
                titleView2.setText(shortName);
                shortNameView.setText(shortName);
                final String shortIntro2 = TextUtils.isEmpty(shortIntro) ? "这个公司比较低调，暂无介绍" : shortIntro;
                introView.setText(shortIntro2);
                StringBuilder infoBuilder = new StringBuilder();

                // Defaults are applied here so the summary line and the three separate fields show
                // the same placeholder. With no city, an industry of X and 50 workers, the summary
                // reads "暂无    |    X    |    50".
                String city2 = TextUtils.isEmpty(city) ? "暂无" : city;
                String tradeName2 = TextUtils.isEmpty(tradeName) ? "暂无" : tradeName;
                String workerNumber2 = TextUtils.isEmpty(workerNumber) ? "暂无" : workerNumber;

                setTextOrEmpty(cityView, city2);
                setTextOrEmpty(typeView, tradeName2);
                setTextOrEmpty(numbersView, workerNumber2);
                infoBuilder.append(city2).append("    |    ").append(tradeName2).append("    |    ").append(workerNumber2);
                companyInfoView.setText(infoBuilder.toString());
                // setupTabs created it earlier, so this normally reuses the instance shown in the
                // first tab.
                if (contentFragment == null)
                {
                    contentFragment = new CompanyContentFragment();
                }
                contentFragment.bindContent(companyInfo);
            }

            if (jsonObject.has("positionInfo"))
            {
                List<SXPositionItem> positions = new ArrayList<>();
                JSONArray positionArray = jsonObject.getJSONArray("positionInfo");
                int len = positionArray.length();
                // An empty array still reaches setPositions and leaves the list with zero rows.
                if (len > 0)
                {
                    for (int i = 0; i < len; ++i)
                    {
                        positions.add(new SXPositionItem(positionArray.getJSONObject(i)));
                    }
                }
                if (positionFragment == null)
                {
                    positionFragment = new PositionListFragment();
                }
                positionFragment.setPositions(positions, getContext());
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * TabLayout's first child is the strip holding one view per tab. Each tab gets a 20 dp left
     * and right margin, converted to pixels for this activity, and requestLayout applies the
     * change. The tabs must already exist, so this runs after setupTabs.
     */
    private void adjustTabMargins()
    {
        LinearLayout layout = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View tab = layout.getChildAt(i);
            ((ViewGroup.MarginLayoutParams) tab.getLayoutParams()).setMargins(CommonUtils.dpToPx(this.getActivity(), 20f), 0, CommonUtils.dpToPx(getActivity(), 20f), 0);
            tab.requestLayout();
        }
    }

    /**
     * The auth token is added only when a user is logged in. Both callbacks dismiss the loading
     * dialog first; an error becomes a toast and a success goes to bindCompany.
     */
    private void loadCompany()
    {
        showLoading();
        CompanyInfoRequest.CompanyInfoBuilder companyInfoBuilder = new CompanyInfoRequest.CompanyInfoBuilder();
        companyInfoBuilder.withId(String.valueOf(this.companyId));
        if (LoginManager.getInstance().isLoggedIn())
        {
            companyInfoBuilder.withAuth(LoginManager.getInstance().getUser().getAuth());
        }

        companyInfoBuilder.withCallback(new XyzpViewRequest.XyzpViewCallback()
        {
            @Override
            public void onError(String errorMessage)
            {
                hideLoading();
                CommonUtils.showToast(errorMessage, CompanyInfoFragment.this.getActivity());
            }

            @Override
            public void onSuccess(JSONObject jsonObject)
            {
                hideLoading();
                bindCompany(jsonObject);
            }
        });

        companyInfoBuilder.build().send();
    }

    /**
     * Tab order follows the addFragment order: details first, positions second. The child fragment
     * manager ties the pages to this fragment's lifecycle.
     */
    private void setupTabs()
    {
        contentFragment = new CompanyContentFragment();
        positionFragment = new PositionListFragment();

        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(contentFragment, "公司详情");
        pagerAdapter.addFragment(positionFragment, "在招职位");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * super.initViews wires the top bar and the share button. The same title view is looked up
     * again here as titleView2 for the scroll fade, and the offset listener is added before any
     * data arrives.
     */
    @Override
    public void initViews(View contentView)
    {
        super.initViews(contentView);

        titleView2 = (TextView) contentView.findViewById(R.id.top_bar_title_id);

        appBarLayout = (AppBarLayout) contentView.findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);

        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tabs);

        logoView = (ImageView) contentView.findViewById(R.id.image_company_logo);
        shortNameView = (TextView) contentView.findViewById(R.id.text_company_short_name);
        introView = (TextView) contentView.findViewById(R.id.text_short_introduce);
        cityView = (TextView) contentView.findViewById(R.id.text_city);
        typeView = (TextView) contentView.findViewById(R.id.text_type);
        numbersView = (TextView) contentView.findViewById(R.id.text_numbers);
        companyInfoView = (TextView) contentView.findViewById(R.id.text_company_info);
    }
}
