/*
 * Shows the user's resume as sections: education, job experience, projects, college jobs,
 * practice, award, basic info, personal qualities and other info. Each section appears either as a
 * filled view or as an "add" prompt. When the activity is created, refreshResume binds every
 * section from the resume held by the ResumeManager singleton. Tapping an add prompt or an
 * existing entry goes through an edit* helper, which opens MyResumeEditActivity with an action key
 * that picks the edit fragment and a request code from 10 to 18 that names the section. When that
 * screen returns, onActivityResult rereads only that section from ResumeManager and reruns its
 * visibility helper, so edited data travels through the singleton rather than through the result
 * intent.
 */
package com.taldatix.shixi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.AwardItem;
import com.taldatix.shixi.Item.MyResumeBaseInfoItem;
import com.taldatix.shixi.Item.MyResumeCollegeJobItem;
import com.taldatix.shixi.Item.MyResumeEduItem;
import com.taldatix.shixi.Item.MyResumeItem;
import com.taldatix.shixi.Item.MyResumeJobExpItem;
import com.taldatix.shixi.Item.MyResumeOtherInfoItem;
import com.taldatix.shixi.Item.MyResumePracticeItem;
import com.taldatix.shixi.Item.MyResumeProExpItem;
import com.taldatix.shixi.Item.PerQualItem;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.ResumeManager;
import com.taldatix.shixi.view.NewResumeAwardView;
import com.taldatix.shixi.view.NewResumeBasicInfoView;
import com.taldatix.shixi.view.NewResumeCollegeView;
import com.taldatix.shixi.view.NewResumeEduView;
import com.taldatix.shixi.view.NewResumeJobView;
import com.taldatix.shixi.view.NewResumeOtherView;
import com.taldatix.shixi.view.NewResumePerQualView;
import com.taldatix.shixi.view.NewResumePracticeView;
import com.taldatix.shixi.view.NewResumeProjectView;
import com.taldatix.shixi.widget.CardInfoView;

import java.util.List;

public class MyNewAddResumeActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;

    /**
     * Add prompts for the list sections: each one is shown while its list is null or empty and
     * hidden once entries exist, as the update*Visibility helpers decide.
     */
    private TextView eduAddText, practiceAddText, projectAddText, collegeJobAddText, jobExpAddText, // 点击添加TextView
            otherInfoAddText;

    private NewResumeEduView eduView;
    private NewResumePerQualView perQualView;
    private NewResumePracticeView practiceView;
    private NewResumeJobView jobView;
    private NewResumeCollegeView collegeView;
    private NewResumeAwardView awardView;
    private NewResumeOtherView otherView;
    private NewResumeProjectView projectView;
    private NewResumeBasicInfoView basicInfoView;

    /**
     * Add entry for the award section, shown in place of awardView only while the resume's award
     * is null.
     */
    private RelativeLayout awardLayout;

    /**
     * Add entry for personal qualities, shown while the resume's personalQuality is null or
     * reports isEmpty().
     */
    private RelativeLayout perQualLayout;

    /**
     * Add entry for basic info, swapped with basicInfoView depending on whether the base info
     * reports isBlank().
     */
    private RelativeLayout basicLayout;

    private CardInfoView cardInfoView;
    private TextView titleText;

    private List<MyResumeOtherInfoItem> otherInfoItems;
    /**
     * Content layouts paired one to one with the add texts above; each is visible exactly when its
     * add text is hidden, and contestLayout belongs to the project section.
     */
    private View eduInfoLayout, jobExpInfoLayout, contestLayout, collegeJobInfoLayout, practiceInfoLayout,
            otherInfoLayout;

    /**
     * Row adapter for other-info entries: getCount reads the otherInfos list of ResumeManager's
     * current resume and reports 0 when that list is null.
     */
    BaseAdapter otherInfoAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and a layout is inflated only when none is
            // offered; both text fields are overwritten for every position, so no stale text
            // survives reuse.
            if (convertView == null) {
                convertView = View.inflate(MyNewAddResumeActivity.this, R.layout.my_resume_content_otherinfo, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_title_famousremark)).setText(otherInfoItems.get(position)
                    .getTitle());
            ((TextView) convertView.findViewById(R.id.tv_famousremark_description)).setText(otherInfoItems
                    .get(position).getDetail());
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // getItem gives null for every position, so only the position, which getItemId also
            // returns, identifies a row.
            return null;
        }

        @Override
        public int getCount() {
            if (ResumeManager.getInstance().getResume().otherInfos == null) {
                return 0;
            }
            return ResumeManager.getInstance().getResume().otherInfos.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_new_add_resume);
        backButton = (ImageView) findViewById(R.id.top_bar_left_image_back);
        eduAddText = (TextView) findViewById(R.id.add_new_info_edu);
        practiceAddText = (TextView) findViewById(R.id.add_new_info_practice);
        projectAddText = (TextView) findViewById(R.id.add_new_info_project);
        collegeJobAddText = (TextView) findViewById(R.id.add_new_info_collegejob);
        jobExpAddText = (TextView) findViewById(R.id.add_new_info_jobexperience);
        otherInfoAddText = (TextView) findViewById(R.id.add_new_info_otherinfo);
        awardLayout = (RelativeLayout) findViewById(R.id.new_add_award);
        perQualLayout = (RelativeLayout) findViewById(R.id.add_new_perqual);
        basicLayout = (RelativeLayout) findViewById(R.id.new_add_basic);
        titleText = (TextView) findViewById(R.id.top_bar_title_id);
        eduView = (NewResumeEduView) findViewById(R.id.ll_edu_background_container);
        perQualView = (NewResumePerQualView) findViewById(R.id.ll_perqual_background_container);
        practiceView = (NewResumePracticeView) findViewById(R.id.ll_prac_background_container);
        jobView = (NewResumeJobView) findViewById(R.id.ll_jobexperience_background_container);
        collegeView = (NewResumeCollegeView) findViewById(R.id.ll_collogejob_background_container);
        awardView = (NewResumeAwardView) findViewById(R.id.ll_award_background_container);
        otherView = (NewResumeOtherView) findViewById(R.id.otherinfo_container_id);
        projectView = (NewResumeProjectView) findViewById(R.id.ll_pro_background_container);
        basicInfoView = (NewResumeBasicInfoView) findViewById(R.id.ll_basic_background_container);
        cardInfoView = (CardInfoView) findViewById(R.id.view_card_info);

        eduInfoLayout = findViewById(R.id.layout_education_info);
        jobExpInfoLayout = findViewById(R.id.layout_job_exp_info);
        contestLayout = findViewById(R.id.layout_contest);
        collegeJobInfoLayout = findViewById(R.id.layout_college_job_info);
        practiceInfoLayout = findViewById(R.id.layout_practice_info);
        otherInfoLayout = findViewById(R.id.layout_other_info);
        // The back image and all add entries share this activity as their listener, and onClick
        // tells them apart by view id.
        backButton.setOnClickListener(this);
        eduAddText.setOnClickListener(this);
        practiceAddText.setOnClickListener(this);
        projectAddText.setOnClickListener(this);
        collegeJobAddText.setOnClickListener(this);
        jobExpAddText.setOnClickListener(this);
        awardLayout.setOnClickListener(this);
        otherInfoAddText.setOnClickListener(this);
        perQualLayout.setOnClickListener(this);
        basicLayout.setOnClickListener(this);

        // Each list section also has an add image, which onClick maps to the same edit helper as
        // that section's add text.
        findViewById(R.id.image_view_add_edu).setOnClickListener(this);
        findViewById(R.id.image_view_add_job_exp).setOnClickListener(this);
        findViewById(R.id.image_view_add_contest).setOnClickListener(this);
        findViewById(R.id.image_view_add_college_job).setOnClickListener(this);
        findViewById(R.id.image_view_add_practice).setOnClickListener(this);
        findViewById(R.id.image_view_add_other_info).setOnClickListener(this);

        // Binding runs only after every view has been looked up, because refreshResume writes to
        // each of them.
        refreshResume(ResumeManager.getInstance().getResume());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 加载用户基础信息
        if (LoginManager.getInstance().getUser().isBlank()) {
            LoginManager.getInstance().refreshCardInfo();
        }
    }

    /**
     * 开启一个编辑页面
     * 
     * @param mActionkey
     *            页面MyResumeEditActivity的标志
     * @param mtempinfoItem
     *            代表对象
     * @param requestCode
     *            申请码，用来区分返回是哪里
     */
    private void startEditActivity(final int mActionkey, Parcelable mtempinfoItem, final int requestCode) {
        // MyResumeEditActivity reads ACTIONKEY to pick its fragment and finishes at once on an
        // unknown key; requestCode comes back in onActivityResult to choose which section to
        // refresh.
        Intent intent = new Intent(this, MyResumeEditActivity.class);
        intent.putExtra("ACTIONKEY", mActionkey);
        intent.putExtra("editedItem", mtempinfoItem);
        startActivityForResult(intent, requestCode);
    }

    /** 编辑教育经历 */
    private void editEdu(MyResumeEduItem tempInfoedu) {
        // A null item, as sent by onClick's add entries, is replaced by
        // ResumeManager.getEduItem(0); action key 0 makes the edit screen show
        // MyResumeEduFragment, and request code 10 refreshes the education section on return.
        startEditActivity(0,
                (tempInfoedu == null) ? ResumeManager.getInstance().getEduItem(0) : tempInfoedu,
                10);
    }

    /** 添加/编辑工作经历 */
    private void editJobExp(MyResumeJobExpItem tempInfoJob) {
        // Action key 1 opens JobExpEditFragment, and request code 11 refreshes the job-experience
        // section.
        startEditActivity(1,
                (tempInfoJob == null) ? ResumeManager.getInstance().getJobExpItem(0) : tempInfoJob,
                11);
    }

    /** 添加/编辑项目经历 */
    private void editProject(MyResumeProExpItem tempInfoproject) {
        // Action key 2 opens ProjectEditFragment, and request code 12 refreshes the project
        // section.
        startEditActivity(2,
                (tempInfoproject == null) ? ResumeManager.getInstance().getProExpItem(0) : tempInfoproject,
                12);
    }

    /** 添加/编辑校内职务 */
    private void editCollegeJob(MyResumeCollegeJobItem tempInfocollegeJob) {
        // Action key 3 opens MyResumeCollegeJobFragment, and request code 13 refreshes the
        // college-job section.
        startEditActivity(3,
                (tempInfocollegeJob == null) ? ResumeManager.getInstance().getCollegeJobItem(0) : tempInfocollegeJob,
                13);
    }

    /** 添加/编辑实习实践 */
    private void editPractice(MyResumePracticeItem tempInfopractice) {
        // Action key 6 opens PracticeEditFragment and request code 14 refreshes practice; keys are
        // not in section order, so each key must match the case in
        // MyResumeEditActivity.createFragment.
        startEditActivity(6,
                (tempInfopractice == null) ? ResumeManager.getInstance().getPracticeItem(0) : tempInfopractice,
                14);
    }

    /** 添加/编辑其它信息 */
    private void editOtherInfo(MyResumeOtherInfoItem tempInfoOtherInfo) {
        // Action key 7 opens OtherInfoEditFragment, and request code 15 refreshes the other-info
        // section.
        startEditActivity(7,
                (tempInfoOtherInfo == null) ? ResumeManager.getInstance().getOtherInfoItem(0) : tempInfoOtherInfo,
                15);
    }

    /** 国家荣誉 */
    private void editAward(AwardItem award) {
        // Unlike the list sections, a null award becomes a fresh AwardItem instead of an item from
        // ResumeManager; action key 5 opens AwardEditFragment and request code 16 refreshes the
        // award.
        startEditActivity(5,
                (award == null) ? new AwardItem() : award, 16);
    }

    /** 性格特征 */
    private void editPerQual(PerQualItem item) {
        // The item is handed over by storing it in ResumeManager before the screen starts, while
        // the intent's editedItem extra is null; action key 4 opens PersonalQualFragment, and
        // request code 17 reads getPerQual() back.
        PerQualItem peritem = (item == null ? new PerQualItem() : item);
        ResumeManager.getInstance().setPerQual(peritem);
        startEditActivity(4, null, 17);
    }

    private void editBasicInfo(MyResumeBaseInfoItem item) {
        // Same hand-over through ResumeManager as editPerQual; action key 8 opens
        // BasicInfoFragment, and request code 18 refreshes basic info.
        MyResumeBaseInfoItem peritem = (item == null ? new MyResumeBaseInfoItem() : item);
        ResumeManager.getInstance().setBaseInfo(peritem);
        startEditActivity(8, null, 18);
    }

    /**
     * Binds every section from the given resume and attaches listeners that pass the tapped entry
     * to the matching edit helper; each list section sets its items first and then runs its
     * visibility helper.
     */
    private void refreshResume(MyResumeItem mresume) {
        if (titleText != null) {
            titleText.setText(mresume.getResumeName());
        }
        // The card is filled from the logged-in user in LoginManager, not from mresume.
        cardInfoView.bindCardData(LoginManager.getInstance().getUser().getInfoObject());
        cardInfoView.loadHeaderImage(LoginManager.getInstance().getUser().getFaceLargeFullUrl());
        // 教育背景
        eduView.setItems(mresume.educations);
        eduView.setOnItemClickListener(new NewResumeEduView.EduItemClickListener() {

            @Override
            public void onItemClick(View view, MyResumeEduItem item) {
                editEdu(item);
            }

        });
        updateEduVisibility(mresume);
        // 实习/工作经历
        jobView.setItems(mresume.jobExperiences);
        jobView.setOnItemClickListener(new NewResumeJobView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, MyResumeJobExpItem item) {
                editJobExp(item);
            }

        });
        updateJobExpVisibility(mresume);
        // 项目经历
        projectView.setItems(mresume.projectExperiences);
        projectView.setOnItemClickListener(new NewResumeProjectView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, MyResumeProExpItem item) {
                editProject(item);
            }
        });
        updateProjectVisibility(mresume);
        // 校内职务
        collegeView.setItems(mresume.collegeJobs);
        collegeView.setOnItemClickListener(new NewResumeCollegeView.CollegeJobItemClickListener() {

            @Override
            public void onItemClick(View view, MyResumeCollegeJobItem item) {
                editCollegeJob(item);
            }
        });
        updateCollegeJobVisibility(mresume);
        // 实习实践
        practiceView.setItems(mresume.practices);
        practiceView.setOnItemClickListener(new NewResumePracticeView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, MyResumePracticeItem item) {
                editPractice(item);
            }
        });
        updatePracticeVisibility(mresume);
        // 国家荣誉
        updateAwardVisibility(mresume);
        awardView.setItem(mresume.award);
        awardView.setOnItemClickListener(new NewResumeAwardView.AwardItemClickListener() {

            @Override
            public void onItemClick(View view, AwardItem item) {
                editAward(item);
            }
        });
        // 基本信息
        updateBasicVisibility(mresume);
        basicInfoView.setItem(mresume.baseInfo);
        basicInfoView.setOnItemClickListener(new NewResumeBasicInfoView.BasicInfoItemClickListener() {

            @Override
            public void onItemClick(View view, MyResumeBaseInfoItem item) {
                editBasicInfo(item);
            }
        });
        // 性格特征
        updatePerQualVisibility(mresume);
        PerQualItem mItem = mresume.personalQuality;
        perQualView.setItem(mItem);
        perQualView.setOnItemClickListener(new NewResumePerQualView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, PerQualItem item) {
                editPerQual(item);
            }
        });
        // 其它信息
        otherView.setItems(mresume.otherInfos);
        otherView.setOnItemClickListener(new NewResumeOtherView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, MyResumeOtherInfoItem item) {
                editOtherInfo(item);
            }
        });
        updateOtherInfoVisibility(mresume);
    }

    /**
     * Used only after basic info is edited (request 18): besides swapping the add entry and the
     * view, it rebinds the view with bindItem, whereas refreshResume uses setItem plus
     * updateBasicVisibility.
     */
    private void updateBasicInfoVisibility(MyResumeBaseInfoItem baseInfo) {
        if (baseInfo.isBlank()) {
            basicLayout.setVisibility(View.VISIBLE);
            basicInfoView.setVisibility(View.GONE);
        } else {
            basicLayout.setVisibility(View.GONE);
            basicInfoView.setVisibility(View.VISIBLE);
        }
        basicInfoView.bindItem(baseInfo);
    }

    private void updatePerQualVisibility(MyResumeItem mresume) {
        // Only the add entry is toggled here, and perQualView keeps its visibility, unlike the
        // award and basic sections, which swap two views.
        if (mresume.personalQuality == null || mresume.personalQuality.isEmpty()) {
            // 如果性格特征为空，说明没有编辑个性化信息
            perQualLayout.setVisibility(View.VISIBLE);
        } else {
            perQualLayout.setVisibility(View.GONE);
        }
    }

    private void updateOtherInfoVisibility(MyResumeItem mresume) {
        // A null list and an empty list both count as empty; for example, an empty otherInfos
        // shows otherInfoAddText and hides otherInfoLayout.
        if (mresume.otherInfos == null || mresume.otherInfos.size() <= 0) {
            otherInfoAddText.setVisibility(View.VISIBLE);
            otherInfoLayout.setVisibility(View.GONE);
        } else {
            otherInfoAddText.setVisibility(View.GONE);
            otherInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateEduVisibility(MyResumeItem mresume) {
        // 控制添加教育经历区域的显隐
        if (mresume.educations == null || mresume.educations.size() <= 0) {
            // 如果教育经历为空，说明没有编辑教育信息
            eduAddText.setVisibility(View.VISIBLE);
            eduInfoLayout.setVisibility(View.GONE);
        } else {
            eduAddText.setVisibility(View.GONE);
            eduInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updatePracticeVisibility(MyResumeItem mresume) {
        // 控制添加实践经历区域的显隐
        if (mresume.practices == null || mresume.practices.size() <= 0) {
            practiceInfoLayout.setVisibility(View.GONE);
            practiceAddText.setVisibility(View.VISIBLE);
        } else {
            practiceInfoLayout.setVisibility(View.VISIBLE);
            practiceAddText.setVisibility(View.GONE);
        }
    }

    private void updateJobExpVisibility(MyResumeItem mresume) {
        // 控制添加工作经历区域的显隐
        if (mresume.jobExperiences == null || mresume.jobExperiences.size() <= 0) {
            // 实习/工作经历信息为空时，显示添加实习/工作经历按钮
            jobExpAddText.setVisibility(View.VISIBLE);
            jobExpInfoLayout.setVisibility(View.GONE);
        } else {
            jobExpAddText.setVisibility(View.GONE);
            jobExpInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateProjectVisibility(MyResumeItem mresume) {
        // 控制添加项目经历区域的显隐
        if (mresume.projectExperiences == null || mresume.projectExperiences.size() <= 0) {
            // 项目经历信息为空时，显示添加项目经历按钮
            contestLayout.setVisibility(View.GONE);
            projectAddText.setVisibility(View.VISIBLE);
        } else {
            contestLayout.setVisibility(View.VISIBLE);
            projectAddText.setVisibility(View.GONE);
        }
    }

    private void updateCollegeJobVisibility(MyResumeItem mresume) {
        // 控制添加校内经历区域的显隐
        if (mresume.collegeJobs == null || mresume.collegeJobs.size() <= 0) {
            // 校内职务信息为空时，显示添加校内职务按钮
            collegeJobInfoLayout.setVisibility(View.GONE);
            collegeJobAddText.setVisibility(View.VISIBLE);
        } else {
            collegeJobInfoLayout.setVisibility(View.VISIBLE);
            collegeJobAddText.setVisibility(View.GONE);
        }
    }

    private void updateAwardVisibility(MyResumeItem mresume) {
        // 控制添加国家荣誉区域的显隐
        if (mresume.award == null) {
            // 如果AwardItem为空，说明用户没有编辑(没有）国家荣誉，列表第一部分显示
            awardLayout.setVisibility(View.VISIBLE);
            awardView.setVisibility(View.GONE);
        } else {
            // 添加后，两个控制布局互换
            awardLayout.setVisibility(View.GONE);
            awardView.setVisibility(View.VISIBLE);
        }
    }

    private void updateBasicVisibility(MyResumeItem mresume) {
        // 控制基本信息部分是否显示
        if (mresume.baseInfo.isBlank()) {
            basicInfoView.setVisibility(View.GONE);
            basicLayout.setVisibility(View.VISIBLE);
        } else {
            basicInfoView.setVisibility(View.VISIBLE);
            basicLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are never read: the matching section is refreshed after any return
        // from the edit screen, always from ResumeManager; for example, code 12 reloads
        // projectExperiences and toggles contestLayout against projectAddText.
        super.onActivityResult(requestCode, resultCode, data);
        // 根据请求码刷新对应区域
        if (requestCode == 10) {
            // 教育经历
            eduView.setItems(ResumeManager.getInstance().getResume().educations);
            updateEduVisibility(ResumeManager.getInstance().getResume());
        } else if (requestCode == 11) {
            // 工作经历
            jobView.setItems(ResumeManager.getInstance().getResume().jobExperiences);
            updateJobExpVisibility(ResumeManager.getInstance().getResume());
        } else if (requestCode == 12) {
            // 项目经历
            projectView.setItems(ResumeManager.getInstance().getResume().projectExperiences);
            updateProjectVisibility(ResumeManager.getInstance().getResume());
        } else if (requestCode == 13) {
            // 校内职务
            collegeView.setItems(ResumeManager.getInstance().getResume().collegeJobs);
            updateCollegeJobVisibility(ResumeManager.getInstance().getResume());
        } else if (requestCode == 14) {
            // 实践经历
            practiceView.setItems(ResumeManager.getInstance().getResume().practices);
            updatePracticeVisibility(ResumeManager.getInstance().getResume());
        } else if (requestCode == 15) {
            // 其它信息
            otherView.setItems(ResumeManager.getInstance().getResume().otherInfos);
            updateOtherInfoVisibility(ResumeManager.getInstance().getResume());
        } else if (requestCode == 16) {
            // 国家荣誉
            awardView.setItem(ResumeManager.getInstance().getResume().award);
            updateAwardVisibility(ResumeManager.getInstance().getResume());
        } else if (requestCode == 17) {
            // 个性特征
            perQualView.setItem(ResumeManager.getInstance().getPerQual());
            // Mirrors updatePerQualVisibility but reads ResumeManager.getPerQual(), the object
            // editPerQual stored, instead of the resume's personalQuality field.
            if (ResumeManager.getInstance().getPerQual() != null && !ResumeManager.getInstance().getPerQual().isEmpty()) {
                perQualLayout.setVisibility(View.GONE);
            } else {
                perQualLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 18) {
            // 基本信息
            updateBasicInfoVisibility(ResumeManager.getInstance().getResume().getBaseInfo());
        }
    }

    @Override
    public void onClick(View v) {
        // Every add trigger passes null, so the edit helper supplies its default item; existing
        // entries reach the same helpers through the listeners set in refreshResume.
        switch (v.getId()) {
        case R.id.top_bar_left_image_back:
            finish();
            break;

        case R.id.new_add_award:
            editAward((AwardItem) null);
            break;
        case R.id.add_new_perqual:
            editPerQual((PerQualItem) null);
            break;
        case R.id.add_new_info_edu:
        case R.id.image_view_add_edu:
            editEdu((MyResumeEduItem) null);
            break;
        case R.id.add_new_info_project:
        case R.id.image_view_add_contest:
            editProject((MyResumeProExpItem) null);
            break;
        case R.id.add_new_info_collegejob:
        case R.id.image_view_add_college_job:
            editCollegeJob((MyResumeCollegeJobItem) null);
            break;
        case R.id.add_new_info_jobexperience:
        case R.id.image_view_add_job_exp:
            editJobExp((MyResumeJobExpItem) null);
            break;
        case R.id.add_new_info_otherinfo:
        case R.id.image_view_add_other_info:
            editOtherInfo((MyResumeOtherInfoItem) null);
            break;
        case R.id.add_new_info_practice:
        case R.id.image_view_add_practice:
            editPractice((MyResumePracticeItem) null);
            break;
        case R.id.new_add_basic:
            editBasicInfo((MyResumeBaseInfoItem) null);
            break;
        }

    }

}
