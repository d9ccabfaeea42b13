/*
 * Internship list query. Module sx gives both the path sx/list and the parser module, and the
 * builder adds internship filters.
 */
package com.taldatix.shixi.query;

/**
 * 实习列表
 */
public class InternshipList extends XyzpList {
    @Override
    public String module() {
        return "sx";
    }

    public static class InternshipListBuilder extends XyzpListBuilder {

        public InternshipList newInternshipList() {
            return new InternshipList();
        }

        /**
         * Numeric filters are sent as decimal text, e.g. setDaysAWeek(4) stores days_a_week as
         * "4". Salary, education and can_regular below follow the same rule.
         */
        public void setDaysAWeek(int daysAWeek) {
            query.putParam("days_a_week", String.valueOf(daysAWeek));
        }

        public void setCategory(String category) {
            query.putParam("category", category);
        }

        @Override
        public XyzpList newXyzpList() {
            return newInternshipList();
        }

        public void setSalary(int salary) {
            query.putParam("salary", String.valueOf(salary));
        }

        public void setEducation(int education) {
            query.putParam("education", String.valueOf(education));
        }

        public void setCanRegular(int canRegular) {
            query.putParam("can_regular", String.valueOf(canRegular));
        }

        /**
         * Both factory hooks return an InternshipList, so the query field set up by the base
         * builder has this type.
         */
        @Override
        public XjhList create() {
            return newInternshipList();
        }
    }

}
