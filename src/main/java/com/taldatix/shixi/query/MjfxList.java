/*
 * Interview-experience list query with module mjfx, so its inherited path is mjfx/list.
 * MjfxListBuilder is a standalone builder, not derived from XjhListBuilder. It sets filter params
 * on one query and returns it from getQuery.
 */
package com.taldatix.shixi.query;

import com.taldatix.shixi.api.base.BaseRequest;

/**
 *
 * 名企面经
 */
public class MjfxList extends XjhList {
    @Override
    public String module() {
        return "mjfx";
    }

    public static class MjfxListBuilder {
        /**
         * Initialized by calling create while the builder is being constructed. An overriding
         * create in a subclass therefore runs before that subclass's own fields are set and must
         * not use them.
         */
        MjfxList query = create();

        public void setKind(String kind) {
            // String concatenation turns a null kind into the text "null" instead of skipping the
            // param.
            query.putParam("kind", "" + kind);
        }

        public void setAuth(String auth) {
            query.putParam("auth", auth);
        }

        public void setType(String type) {
            query.putParam("type", type);
        }

        public void setSubtype(String subtype) {
            query.putParam("subtype", subtype);
        }

        public void setKeyword(String keyword) {
            query.putParam("keyword", keyword);
        }

        public void setPage(int page) {
            query.putParam("page", "" + page);
        }

        public void setWorkCategory(String workCategory) {
            query.putParam("workcategory", workCategory);
        }

        public void setYear(String year) {
            query.putParam("year", year);
        }

        public void setCompany(String company) {
            query.putParam("company", company);
        }

        public BaseRequest getQuery() {
            return query;
        }

        public MjfxList create() {
            return new MjfxList();
        }
    }
}
