/*
 * Lets the user send a resume to one job in a list. setData supplies the jobs, company name,
 * preselected job and source tag, and it must run before onViewCreated, which reads them to fill
 * the city grid, the position title and the work-nature toggles, then fetches the user's resumes
 * and post quota. Picking a job or a resume adds a ZWSelectorFragment to the back stack and pops
 * it once an item is chosen. Picking a job also rebuilds the cities and toggles from that job.
 * Posting opens the job's link in a browser for non-email jobs; for email jobs it sends the
 * request behind a loading dialog and refreshes the quota from the reply.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.ResumeItem;
import com.taldatix.shixi.Item.xz.ZZZWInfoItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.api.request.ResumeRequest.ResumeCallback;
import com.taldatix.shixi.api.request.ResumeStateRequest.ResumeStateRequestBuilder;
import com.taldatix.shixi.api.request.XyzpSubmitResumeRequest.XyzpSubmitResumeRequestBuilder;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.LoginManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoPostFragment extends TopBarFragment implements OnItemClickListener {

	private TextView positionTitleView;
	private TextView companyTitleView;
	private GridView cityGrid;
	/**
	 * Job the resume goes to. It is null until setData or the position picker sets it, and the
	 * view helpers fall back to the first entry of positions while it is null.
	 */
	private ZZZWInfoItem selectedJob;
	private Button postButton;
	private TextView fulltimeView;
	private TextView parttimeView;
	private String companyName;
	private CityAdapter cityAdapter;
	/**
	 * setData keeps only ZZZWInfoItem entries here, which is why the casts in the helpers and in
	 * onItemClick hold.
	 */
	private List<BaseItem> positions = new ArrayList<BaseItem>();
	/**
	 * Index into the city adapter's list that is drawn as selected. setupCityGrid resets it and
	 * grid taps overwrite it.
	 */
	private int selectedCityIndex = 0;
	private TextView resumeTitleView;
	/**
	 * Null until loadResumes gets a success reply, then replaced by a new list on each such reply.
	 */
	private List<BaseItem> resumes;
	private ZWSelectorFragment positionPicker;
	/**
	 * Both pickers are built on first open and reused after that, so their item lists are bound at
	 * that first open.
	 */
	private ZWSelectorFragment resumePicker;
	private ResumeItem selectedResume;
	private Dialog loadingDialog;
	/**
	 * Stays 0 until loadResumes reads resume_post_quota, so the blue button background is not
	 * applied before the reply arrives.
	 */
	private int resumePostQuota = 0;
	private TextView alertTextView;
	private String sourceTag;

	/**
	 * Sets the quota banner and the post button's state. A non-negative value shows the remaining
	 * count, and a negative one shows the prompt to complete the resume on a computer. At quota 0,
	 * a job whose isEmail() is false stays postable, because link posts bypass the quota. An email
	 * job, or no job at all, gets the disabled label. For example, quota 0 with an email job gives
	 * "无法投递" and a non-clickable button.
	 */
	private void updatePostState(int resumePostQuota) {
		String postStateText;
		if (resumePostQuota >= 0) {
			postStateText = "你还剩余<font color='#f76120'>" + resumePostQuota + "</font>次投递配额";
		} else {
			postStateText = "请先用电脑查看<font color='#f76120'>http://resume.example/</font>来完善简历";
		}
		alertTextView.setText(Html.fromHtml(postStateText));

		// The button turns blue only when a job is also chosen, but it becomes clickable whenever
		// quota is positive.
		if (resumePostQuota > 0) {
			if (selectedJob != null) {
				postButton.setBackgroundResource(R.drawable.do_post_action_bt_blue_bg);
				Log.d("tag", "uodatePostStateText");
			}
			postButton.setClickable(true);
			postButton.setText("投递简历");
		} else {
			if (selectedJob != null && !selectedJob.isEmail()) {
				// 外链投递不受配额限制
				postButton.setClickable(true);
				postButton.setText("投递简历");
			} else {
				postButton.setText("无法投递");
				postButton.setClickable(false);
			}
		}
	}

	/**
	 * Fills the grid from the job's comma-separated cities and adds a "不限" (any city) entry that
	 * becomes the default selection. With four or more cities it is inserted at index 3, so
	 * "A,B,C,D" becomes [A,B,C,不限,D] with index 3 selected. With two or three cities it is
	 * appended, so "A,B" becomes [A,B,不限] with index 2 selected. A single city gets no extra entry
	 * and index 0.
	 */
	private void setupCityGrid() {
		ZZZWInfoItem job = selectedJob;
		if (job == null && positions.size() > 0) {
			// 未选择职位时取第一个职位
			job = (ZZZWInfoItem) positions.get(0);
		}

		if (job == null) {
			return;
		}

		// onViewCreated creates the adapter, so this step does nothing before that point.
		if (cityAdapter != null) {
			String[] citiesTxt = job.getCities().split(",");
			List<String> lsCity = new ArrayList<String>();
			Collections.addAll(lsCity, citiesTxt);

			selectedCityIndex = 0;

			if (lsCity.size() >= 4) {
				lsCity.add(3, "不限");
				selectedCityIndex = 3;
			} else if (lsCity.size() > 1) {
				lsCity.add("不限");
				selectedCityIndex = lsCity.size() - 1;
			}

			cityAdapter.setCities(lsCity);
		}
	}

	/**
	 * Shows the toggles according to getType4. A value of 1 shows only full-time, 2 shows only
	 * part-time, and any other value shows both with full-time preselected. submitResume later
	 * builds its nature code from these selected states.
	 */
	private void updateNatureSelection() {
		ZZZWInfoItem job = selectedJob;
		if (job == null && positions.size() > 0) {
			// 未选择职位时取第一个职位
			job = (ZZZWInfoItem) positions.get(0);
		}
		if (job != null) {
			if (job.getType4() == 1) {
				// 全职
				fulltimeView.setVisibility(View.VISIBLE);
				parttimeView.setVisibility(View.GONE);
				fulltimeView.setSelected(true);
				parttimeView.setSelected(false);
			} else if (job.getType4() == 2) {
				// 兼职
				fulltimeView.setVisibility(View.GONE);
				parttimeView.setVisibility(View.VISIBLE);
				fulltimeView.setSelected(false);
				parttimeView.setSelected(true);
			} else {
				// 都可以
				fulltimeView.setVisibility(View.VISIBLE);
				parttimeView.setVisibility(View.VISIBLE);
				fulltimeView.setSelected(true);
				parttimeView.setSelected(false);
			}
		}
	}

	private void updateSelectedResume() {
		// An empty list leaves any earlier resume choice and title as they were. Otherwise the
		// first resume becomes the default.
		if (resumes.isEmpty()) {
			return;
		}
		selectedResume = (ResumeItem) resumes.get(0);

		resumeTitleView.setText(selectedResume.getTitle());
	}

	/**
	 * Fetches the resumes and quota, and attaches the login auth only when the user is logged in.
	 * Both callbacks dismiss the loading dialog.
	 */
	private void loadResumes() {
		ResumeStateRequestBuilder build = new ResumeStateRequestBuilder();
		if (LoginManager.getInstance().isLoggedIn()) {
			build.setAuth(LoginManager.getInstance().getUser().getAuth());
		}
		build.setListener(new ResumeCallback() {

			@Override
			public void onError(String error) {
				alertTextView.setText("获取状态异常");
				dismissLoading();
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					// A non-success status, a negative quota or any JSON parse failure all reach
					// updatePostState(-1). That shows the prompt to complete the resume and blocks
					// email jobs.
					String status = response.getString("status").toLowerCase();
					if ("success".equals(status)) {
						resumes = new ArrayList<BaseItem>();
						resumePostQuota = response
								.getInt("resume_post_quota");
						JSONArray resumesArray = response
								.getJSONArray("resumes");
						for (int i = 0; i < resumesArray.length(); i++) {
							ResumeItem item = new ResumeItem(
									resumesArray.getJSONObject(i));
							resumes.add(item);
						}

						updateSelectedResume();
						if (resumePostQuota >= 0) {
							// 成功获取到投递信息
							updatePostState(resumePostQuota);
							dismissLoading();
							return;
						}
					}
				} catch (JSONException e) {
				}
				updatePostState(-1);
				dismissLoading();
			}
		});
		loadingDialog = DialogUtils.createLoadingDialog(getContext());
		// The dialog is shown only while the activity is alive, but the request is sent either
		// way.
		if (!getActivity().isFinishing()) {
			loadingDialog.show();
		}
		build.asBase().send();

	}
	

	/**
	 * The null check is needed because loadingDialog is assigned only when a request starts.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void updatePositionTitle() {
		if (positionTitleView != null) {
			if (selectedJob != null) {
				positionTitleView.setText(selectedJob.getTitle());

			} else {
				positionTitleView.setText("请选择职位");
			}
		}
	}

	/**
	 * Matching entries are appended to the existing positions list, so they build up across calls.
	 * A null argument instead replaces the list with an empty one.
	 */
	public void setData(List<BaseItem> positions, String companyName,
			ZZZWInfoItem job, String sourceTag) {

		if (positions != null) {
			for (BaseItem item : positions) {
				if (item instanceof ZZZWInfoItem) {
					this.positions.add(item);
				}
			}

		} else {
			this.positions = new ArrayList<BaseItem>();
		}

		this.companyName = companyName;
		this.selectedJob = job;
		this.sourceTag = sourceTag;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);

		companyTitleView = (TextView) view.findViewById(R.id.company_title_id);
		cityGrid = (GridView) view.findViewById(R.id.city_grid_id);
		positionTitleView = (TextView) view
				.findViewById(R.id.position_title_id);
		postButton = (Button) view.findViewById(R.id.do_post_action_btn_id);
		fulltimeView = (TextView) view
				.findViewById(R.id.fulltime_title_text_id);
		parttimeView = (TextView) view
				.findViewById(R.id.parttime_title_text_id);
		resumeTitleView = (TextView) view.findViewById(R.id.resume_title_id);
		view.findViewById(R.id.position_select_action_id).setOnClickListener(
				this);

		view.findViewById(R.id.resume_select_action_id).setOnClickListener(
				this);

		// The grid is mirrored here and every new cell is mirrored again in getView. Cell text
		// therefore reads normally while the cell order runs in reverse. This happens only on API
		// 11 and above.
		if (Build.VERSION.SDK_INT >= 11) {
			cityGrid.setRotationY(180);
		}
		// Grid taps go to this listener rather than to the fragment's onItemClick. Redrawing the
		// adapter moves the selected look to the tapped cell.
		cityGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedCityIndex = position;
				cityAdapter.notifyDataSetChanged();
			}
		});

		fulltimeView.setOnClickListener(this);
		parttimeView.setOnClickListener(this);
		postButton.setOnClickListener(this);

		alertTextView = (TextView) view.findViewById(R.id.alert_post_state_text);
		// This banner stays until loadResumes reports a quota.
		String postStateText = "请先用电脑查看<font color='#f76120'>http://resume.example/</font>来完善简历";

		alertTextView.setText(Html.fromHtml(postStateText));
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		companyTitleView.setText(companyName);

		// The adapter is created once per fragment instance and bound to the grid at that moment.
		if (cityAdapter == null) {
			cityAdapter = new CityAdapter(getContext());
			cityGrid.setAdapter(cityAdapter);

		}

		setTitle("投递简历");

		setLeftDrawable(R.drawable.close_action_btn_icon);

		setupCityGrid();

		updatePositionTitle();
		updateNatureSelection();
		// On first display resumePostQuota is still 0, so this step only takes effect once a quota
		// has been loaded. loadResumes' reply sets the final button state.
		if (selectedJob != null && resumePostQuota > 0) {
			postButton.setBackgroundResource(R.drawable.do_post_action_bt_blue_bg);
		}

		loadResumes();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_dopost_layout;
	}

	/**
	 * Holds the city labels and marks the cell at the fragment's selectedCityIndex as selected.
	 * getCount returns 0 until setCities has run.
	 */
	public class CityAdapter extends BaseAdapter {

		private List<String> cities;
		private LayoutInflater inflater;

		public CityAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setCities(List<String> cities) {
			this.cities = cities;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cities != null ? cities.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, and clicks are handled by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled views keep their rotation, so it is applied only when a view is
				// inflated.
				convertView = inflater.inflate(R.layout.city_item_layout, null);
				if (Build.VERSION.SDK_INT >= 11) {
					convertView.setRotationY(180);
				}
			}

			String city = cities.get(position);
			TextView titleView = (TextView) convertView
					.findViewById(R.id.city_title_view_id);

			titleView.setText(city);
			if (position == selectedCityIndex) {
				titleView.setSelected(true);
			} else {
				titleView.setSelected(false);
			}
			return convertView;
		}
	}

	/**
	 * Each nature toggle flips on its own, so both can be selected (nature 3) or both cleared,
	 * which blocks the submit. Taps on any other view go to the TopBarFragment handler.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.position_select_action_id) {
			showPositionPicker();
		} else if (v.getId() == R.id.resume_select_action_id) {
			showResumePicker();
		} else if (v == postButton) {
			submitResume();
		} else if (v == fulltimeView) {
			if (fulltimeView.isSelected()) {
				fulltimeView.setSelected(false);
			} else {
				fulltimeView.setSelected(true);
			}
		} else if (v == parttimeView) {
			if (parttimeView.isSelected()) {
				parttimeView.setSelected(false);
			} else {
				parttimeView.setSelected(true);
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Checks in order that a job, a work nature and a resume are chosen, showing a toast and
	 * returning at the first one missing.
	 */
	private void submitResume() {

		boolean shouldCheckCountVal = true;

		if (selectedJob == null) {
			Toast.makeText(getContext(), "请先选择职位", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!selectedJob.isEmail()) {
			// postUrl不是mail的是外链网址
			shouldCheckCountVal = false;
		}else{
			shouldCheckCountVal = true;
		}
		// The nature code is 1 for full-time only, 2 for part-time only and 3 for both. It stays 0
		// when neither toggle is selected.
		int nature = 0;
		boolean isFull = fulltimeView.isSelected();
		boolean isPart = parttimeView.isSelected();
		if (isFull && isPart) {
			nature = 3;
		} else if (isFull) {
			nature = 1;
		} else if (isPart) {
			nature = 2;
		}

		if (nature == 0) {
			Toast.makeText(getContext(), "请先选择公司性质", Toast.LENGTH_SHORT).show();
			return;
		}

		if (selectedResume == null) {
			Toast.makeText(getContext(), "请先选择用于投递的简历", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Link jobs open getPostUrl() with ACTION_VIEW and then carry on to send the submit
		// request, with no listener and no loading dialog.
		if (!shouldCheckCountVal) {
			startActivity(new Intent("android.intent.action.VIEW",Uri.parse(selectedJob.getPostUrl())));
		}

		XyzpSubmitResumeRequestBuilder builder = new XyzpSubmitResumeRequestBuilder();

		builder.setResumeId(selectedResume.getId() + "");
		builder.setPositionId(selectedJob.getArticleId());
		builder.setPositionName(selectedJob.getTitle());
		builder.setOrigin(sourceTag);
		// getUser() is called without a login check, so this path assumes a logged-in user.
		builder.setAuth(LoginManager.getInstance().getUser().getAuth());
		
		// Only email jobs get a listener. It toasts the outcome and refreshes the quota from
		// resume_post_quota, which defaults to 0 when the key is missing.
		if(shouldCheckCountVal){
			builder.setListener(new ResumeCallback() {

				@Override
				public void onError(String error) {
					Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
					dismissLoading();
				}
	
				@Override
				public void onSuccess(JSONObject response) {
					try {
						String status = response.getString("status").toLowerCase();
						if (status.equals("success")) {
							Toast.makeText(getContext(), "投递成功", Toast.LENGTH_SHORT)
									.show();
							int count = BaseItem.getIntValueByKeyForJSON(response,
									"resume_post_quota", 0);
							if (count >= 0) {
								updatePostState(count);
								dismissLoading();
								return;
							}
						} else {
							// For a non-success status the server's message is toasted, or an
							// empty string if there is no message.
							String message = BaseItem.getStringValueByKeyForJSON(
									response, "message", "");
							Toast.makeText(getContext(), message, Toast.LENGTH_SHORT)
									.show();
						}
	
					} catch (Exception exception) {
	
					}
					dismissLoading();
				}
			});
	
			loadingDialog = DialogUtils.createLoadingDialog(getContext());
			loadingDialog.show();
		}

		builder.asBase().send();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismisses a visible loading dialog so it does not outlive the fragment.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Adds the picker over R.id.container on the back stack, with this fragment as its item
	 * listener, so a pick arrives in onItemClick.
	 */
	private void showPositionPicker() {
		if (positionPicker == null) {
			positionPicker = new ZWSelectorFragment();
			positionPicker.setItems(positions, this);
		}

		getFragmentManager().beginTransaction().addToBackStack("fragment")
				.setCustomAnimations(R.anim.info_view_in_animation,
						R.anim.info_view_out_animation,
						R.anim.info_view_left_in_animation,
						R.anim.info_view_out_animation)
				.add(R.id.container, positionPicker).commit();

	}

	private void showResumePicker() {
		if (resumePicker == null) {
			resumePicker = new ZWSelectorFragment();
			resumePicker.setItemsWithTitle(resumes, new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectedResume = (ResumeItem) resumes.get(position);
					resumeTitleView.setText(selectedResume.getTitle());

					// Popping the back stack removes the picker and returns to this form.
					getFragmentManager().popBackStackImmediate();
				}
			}, "选择投递的简历");
		}

		getFragmentManager().beginTransaction().addToBackStack("fragment")
				.setCustomAnimations(R.anim.info_view_in_animation,
						R.anim.info_view_out_animation,
						R.anim.info_view_left_in_animation,
						R.anim.info_view_out_animation)
				.add(R.id.container, resumePicker).commit();

	}

	/**
	 * Receives clicks from both the city grid and the position picker and tells them apart by
	 * parent. Picking a position closes the picker and rebuilds the title, cities and nature
	 * toggles, which also resets the city selection to its default.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if (cityGrid == parent) {
			selectedCityIndex = position;
			if (cityAdapter != null) {
				cityAdapter.notifyDataSetChanged();
			}
		} else {
			selectedJob = (ZZZWInfoItem) positions.get(position);
			getFragmentManager().popBackStackImmediate();
			updatePositionTitle();

			setupCityGrid();
			updateNatureSelection();

			if (selectedJob != null && resumePostQuota > 0) {
				postButton
						.setBackgroundResource(R.drawable.do_post_action_bt_blue_bg);
			}
		}
	}

}
