/*
 * Holds, in one process-wide instance, the resume being edited and the entry currently opened for
 * editing. The get*Item methods hand out either a new blank entry for id 0 or an existing one. The
 * save* methods put an edited entry back into the resume's list, and the delete* methods remove
 * one by id. setResume must be called first, since all of these methods read the resume's lists.
 */
package com.taldatix.shixi.tools;

import com.taldatix.shixi.Item.LanguageAbilityItem;
import com.taldatix.shixi.Item.MyResumeBaseInfoItem;
import com.taldatix.shixi.Item.MyResumeCollegeJobItem;
import com.taldatix.shixi.Item.MyResumeEduItem;
import com.taldatix.shixi.Item.MyResumeItem;
import com.taldatix.shixi.Item.MyResumeJobExpItem;
import com.taldatix.shixi.Item.MyResumeOtherInfoItem;
import com.taldatix.shixi.Item.MyResumePracticeItem;
import com.taldatix.shixi.Item.MyResumeProExpItem;
import com.taldatix.shixi.Item.PerQualItem;

import java.util.ArrayList;

/**
 * 管理当前用户选中的简历相关信息
 * */
public class ResumeManager {
    private static ResumeManager instance;
    private MyResumeItem resume;
    /**
     * eduItem and the other item fields remember the last entry handed out by their getter.
     */
    private MyResumeEduItem eduItem;

    private MyResumeJobExpItem jobExpItem;
    private MyResumeProExpItem proExpItem;
    private MyResumeCollegeJobItem collegeJobItem;
    private MyResumeBaseInfoItem baseInfo;
    private PerQualItem perQual;
    private ArrayList<LanguageAbilityItem> languageAbilities;

    private ResumeManager () {

    }

    /**
     * Creates the instance lazily; synchronized so that two threads calling at once get the same
     * object.
     */
    public static synchronized ResumeManager getInstance() {
        if (instance == null) {
            instance = new ResumeManager();
        }
        return instance;
    }

    /**
     * Unlike the other getters, a nonzero id is compared with each education's getId instead of
     * being used as a list position; no match leaves eduItem null.
     */
    public MyResumeEduItem getEduItem(int id) {
        if (id == 0) {
            eduItem = new MyResumeEduItem();
        } else {
            eduItem = null;
            for (MyResumeEduItem item : resume.educations) {
                if (item.getId() == id) {
                    eduItem = item;
                    break;
                }
            }
        }
        return eduItem;
    }

    public void setBaseInfo(MyResumeBaseInfoItem baseInfo) {
        this.baseInfo = baseInfo;
    }

    /**
     * Replaces the first entry with the same id at its own position, or else appends. With ids [4,
     * 7, 9], saving an item with id 7 puts it at index 1, and an id not present lands at the end.
     * saveEdu, saveJobExp, saveOtherInfo, savePractice and saveProExp follow the same rule on
     * their own lists.
     */
    public void saveCollegeJob(MyResumeCollegeJobItem item) {
        boolean saved = false;

        for (int i = 0; i < resume.collegeJobs.size(); i++) {
            if (resume.collegeJobs.get(i).getId() == item.getId()) {
                resume.collegeJobs.remove(i);
                resume.collegeJobs.add(i, item);
                saved = true;
                break;
            }
        }

        if (!saved) {
            resume.collegeJobs.add(item);
        }
    }

    public void saveEdu(MyResumeEduItem item) {
        boolean saved = false;
        for (int i = 0; i < resume.educations.size(); i++) {
            if (resume.educations.get(i).getId() == item.getId()) {
                resume.educations.remove(i);
                resume.educations.add(i, item);
                saved = true;
                break;
            }
        }
        if (!saved) {
            resume.educations.add(item);
        }
    }

    public void setResume(MyResumeItem resume) {
        this.resume = resume;
    }


    public void saveJobExp(MyResumeJobExpItem item) {
        boolean saved = false;

        for (int i = 0; i < resume.jobExperiences.size(); i++) {
            if (resume.jobExperiences.get(i).getId() == item.getId()) {
                resume.jobExperiences.remove(i);
                resume.jobExperiences.add(i, item);
                saved = true;
                break;
            }
        }

        if (!saved) {
            resume.jobExperiences.add(item);
        }
    }

    public void saveOtherInfo(MyResumeOtherInfoItem item) {
        boolean saved = false;

        for (int i = 0; i < resume.otherInfos.size(); i++) {
            if (resume.otherInfos.get(i).getId() == item.getId()) {
                resume.otherInfos.remove(i);
                resume.otherInfos.add(i, item);
                saved = true;
                break;
            }
        }

        if (!saved) {
            resume.otherInfos.add(item);
        }
    }

    public void savePractice(MyResumePracticeItem item) {
        boolean saved = false;

        for (int i = 0; i < resume.practices.size(); i++) {
            if (resume.practices.get(i).getId() == item.getId()) {
                resume.practices.remove(i);
                resume.practices.add(i, item);
                saved = true;
                break;
            }
        }
        if (!saved) {
            resume.practices.add(item);
        }
    }

    public void saveProExp(MyResumeProExpItem item) {
        boolean saved = false;

        for (int i = 0; i<resume.projectExperiences.size(); i++) {
            if (resume.projectExperiences.get(i).getId() == item.getId()) {
                resume.projectExperiences.remove(i);
                resume.projectExperiences.add(i, item);
                saved = true;
                break;
            }
        }
        if (!saved) {
            resume.projectExperiences.add(item);
        }
    }

    public void setPerQual(PerQualItem perQual) {
        this.perQual = perQual;
    }

    /**
     * A null argument becomes an empty list, so after any call getLanguageAbilities returns
     * non-null; before the first call it returns null.
     */
    public void setLanguageAbilities(ArrayList<LanguageAbilityItem> abilities) {
        if (abilities == null)
            this.languageAbilities = new ArrayList<LanguageAbilityItem>();
        else
            this.languageAbilities = abilities;
    }


    public MyResumeItem getResume() {
        return resume;
    }

    /**
     * A nonzero id is used as a position in jobExperiences, not compared with entry ids. For id 2
     * with three entries the third is returned. For id 5 the field keeps its previous value, which
     * is returned unchanged. Position 0 cannot be reached this way, since 0 means a new entry.
     */
    public MyResumeJobExpItem getJobExpItem(int id) {
        if (id == 0) {
            jobExpItem = new MyResumeJobExpItem();
        } else if (id < resume.jobExperiences.size()) {
            jobExpItem = resume.jobExperiences.get(id);
        }
        return jobExpItem;
    }

    /**
     * Returns the resume's getId, or 0 when no resume has been set.
     */
    public int getResumeCount() {
        return resume != null ? resume.getId() : 0;
    }

    /**
     * Same position rule as getJobExpItem, with proExpItem keeping its last value when id is out
     * of range.
     */
    public MyResumeProExpItem getProExpItem(int id) {
        if (id == 0) {
            proExpItem = new MyResumeProExpItem();
        } else if (id < resume.projectExperiences.size()) {
            proExpItem = resume.projectExperiences.get(id);
        }
        return proExpItem;
    }

    /**
     * Same position rule again; collegeJobItem keeps its last value when id is out of range.
     */
    public MyResumeCollegeJobItem getCollegeJobItem(int id) {
        if (id == 0) {
            collegeJobItem = new MyResumeCollegeJobItem();
        } else if (id < resume.collegeJobs.size()) {
            collegeJobItem = resume.collegeJobs.get(id);
        }

        return collegeJobItem;
    }

    public PerQualItem getPerQual() {
        return perQual;
    }

    /**
     * Same position rule, but the result is a local variable, so an out-of-range id returns null
     * instead of an earlier entry; getOtherInfoItem behaves the same.
     */
    public MyResumePracticeItem getPracticeItem(int id) {
        MyResumePracticeItem item = null;
        if (id == 0) {
            item = new MyResumePracticeItem();
        } else if (id < resume.practices.size()) {
            item = resume.practices.get(id);
        }

        return item;
    }

    public ArrayList<LanguageAbilityItem> getLanguageAbilities() {
        return languageAbilities;
    }

    public MyResumeOtherInfoItem getOtherInfoItem(int id) {
        MyResumeOtherInfoItem item= null;
        if (id == 0) {
            item = new MyResumeOtherInfoItem();
        } else if (id < resume.otherInfos.size()) {
            item = resume.otherInfos.get(id);
        }
        return item;
    }

    /**
     * Removes only the first entry whose id matches and stops; an absent id changes nothing. The
     * other delete methods do the same on their own lists.
     */
    public void deleteEdu(int id) {
        for (int i = 0; i<resume.educations.size(); i++) {
            if (resume.educations.get(i).getId() == id) {
                resume.educations.remove(i);
                break;
            }
        }
    }

    public void deleteJobExp(int id) {
        for (int i = 0; i<resume.jobExperiences.size(); i++) {
            if (resume.jobExperiences.get(i).getId() == id) {
                resume.jobExperiences.remove(i);
                break;
            }
        }
    }

    public void deleteProExp(int id) {
        for (int i = 0; i<resume.projectExperiences.size(); i++) {
            if (resume.projectExperiences.get(i).getId() == id) {
                resume.projectExperiences.remove(i);
                break;
            }
        }
    }

    public void deleteCollegeJob(int id) {
        for (int i = 0; i<resume.collegeJobs.size(); i++) {
            if (resume.collegeJobs.get(i).getId() == id) {
                resume.collegeJobs.remove(i);
                break;
            }
        }
    }

    public void deletePractice(int id) {
        for (int i = 0; i<resume.practices.size(); i++) {
            if (resume.practices.get(i).getId() == id) {
                resume.practices.remove(i);
                break;
            }
        }
    }

    public void deleteOtherInfo(int id) {
        for(int i = 0; i<resume.otherInfos.size(); i++) {
            if (resume.otherInfos.get(i).getId() == id) {
                resume.otherInfos.remove(i);
                break;
            }
        }
    }

}
