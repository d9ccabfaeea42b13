/*
 * Base fragment for the resume-editing screens: binds a title bar, a more button and a list view
 * whose single footer holds two titled edit boxes, an other-info row and a logout button, exposing
 * them as protected fields for subclasses. Tapping the title calls the activity's onBackPressed.
 * The title string is kept in a field and reapplied in onResume.
 */
package com.taldatix.shixi.fragment.resume2;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.BaseFragment;

/**
 * 我的简历编辑 基类
 */
public class ResumeEditBaseFragment extends BaseFragment implements
		View.OnClickListener {


	/**
	 * The protected views are set in initViews and stay null until it runs.
	 */
	protected LinearLayout headerContainer;
	protected ListView listView;// 列表内容
	protected TextView titleText;

	protected String title; //顶部标题
	protected LinearLayout descriptionContainer;
	protected TextView descriptionTitle;
	protected EditText descriptionEdit;

	protected LinearLayout secondContainer;
	protected TextView secondTitle;
	protected EditText secondEdit;

	protected RelativeLayout otherInfoLayout;


	protected TextView moreActionButton;



	protected Button logoutButton;



	public ListView getListView(){
		return listView;
	}

	@Override
	public void initViews(View v) {
		titleText = (TextView) v.findViewById(R.id.top_bar_left_text_title_id);

		moreActionButton=(TextView)v.findViewById(R.id.more_action_btn_id);


		listView = (ListView) v.findViewById(R.id.lv_fragment_base_my_res_edit);

		View footer= null;


			footer = View.inflate(getActivity(),
					R.layout.footer_my_resume, null);

		addHeaderFooter(getListView(), null, footer);

		headerContainer = (LinearLayout) v.findViewById(R.id.ll_lv_container);

		descriptionContainer=(LinearLayout)footer.findViewById(R.id.ll_description);
		descriptionTitle=(TextView)footer.findViewById(R.id.tv_description_title);
		descriptionEdit=(EditText)footer.findViewById(R.id.et_description_container);

		secondContainer=(LinearLayout)footer.findViewById(R.id.ll_lv_container_second);
		secondTitle=(TextView)footer.findViewById(R.id.tv_description_title_second);
		secondEdit=(EditText)footer.findViewById(R.id.et_description_container_second);


		otherInfoLayout= (RelativeLayout) footer.findViewById(R.id.rl_otherinfo);

		logoutButton=(Button)footer.findViewById(R.id.logout_btn_id);


		titleText.setOnClickListener(this);
	}

	/**
	 * Each view is added only when the list has none of that kind and the view is not null, so
	 * passing a null header adds just the footer.
	 */
	public void addHeaderFooter(ListView lv, View header, View footer) {

		if (lv.getFooterViewsCount() == 0&&footer!=null) {
			lv.addFooterView(footer);
		}
		if (lv.getHeaderViewsCount() == 0&&header!=null) {
			lv.addHeaderView(header);
		}

	}

	/**
	 * The title is stored even when the view is not bound yet, so onResume can apply it later.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (titleText != null) {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(this.title);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_base_my_res_edit;
	}

	@Override
	public void onClick(View v) {
		if (v == titleText) {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (titleText != null) {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
		}
	}

}
