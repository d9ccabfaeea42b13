/*
 * List query for module zph, so requests go to zph/list and are parsed as zph items. The builder
 * only makes create return a ZphList.
 */
package com.taldatix.shixi.query;

import com.taldatix.shixi.api.base.BaseRequest;

public class ZphList extends XjhList {
    @Override
    public String module() {
        return "zph";
    }

    public static class ZphListBuilder extends XjhListBuilder {

        public ZphList newZphList() {
            return new ZphList();
        }

        @Override
        public BaseRequest getQuery() {
            return query;
        }

        @Override
        public XjhList create() {
            return newZphList();
        }
    }
}
