/*
 * Lists the resumes handed in by the caller and reports the one the user taps. setResumes must be
 * called before onViewCreated, since the list is filled only there, using the adapter type from
 * ResumeListFragment. A tap marks that resume selected, passes it to the listener if one is set,
 * then triggers back navigation.
 */
package com.taldatix.shixi.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldatix.shixi.Item.ResumeItem;
import com.taldatix.shixi.R;

import java.util.List;

public class SelectResumeFragment extends TopBarFragment implements AdapterView.OnItemClickListener {

    private ListView resumeList;
    private ResumeListFragment.ResumeAdapter adapter;
    /**
     * The same list is given to the adapter, so a row position is also an index into this list.
     */
    private List<ResumeItem> resumes;

    /**
     * resume select listener
     */
    public interface ResumeSelectListener {
        void onResumeSelected(ResumeItem item);
    }

    private ResumeSelectListener listener;

    @Override
    public void initTopBar() {
        super.initTopBar();
        setTitle("选择简历");
        setLeftText("返回");
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        resumeList = (ListView) rootView.findViewById(R.id.resume_list);
    }

    /**
     * set select listener
     *
     * @param listener
     */
    public void setListener(ResumeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * set all resumes
     *
     * @param resumes
     */
    public void setResumes(List<ResumeItem> resumes) {
        this.resumes = resumes;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        adapter = new ResumeListFragment.ResumeAdapter(getActivity());
        resumeList.setAdapter(adapter);
        resumeList.setOnItemClickListener(this);
        if (resumes != null) {
            adapter.setItems(resumes);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_default_resume_layout;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // Indexes resumes by list position directly, which matches the adapter because the list
        // has no header.
        ResumeItem resume = resumes.get(position);
        // Only the tapped item is flagged; flags already set on other items are not cleared here.
        resume.setSelected(true);
        if (listener != null) {
            listener.onResumeSelected(resume);
        }
        // Navigates back only after the listener has run, so the caller sees the choice before
        // this screen goes away.
        getActivity().onBackPressed();
    }
}
