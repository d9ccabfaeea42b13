/*
 * Campus recruitment list query with module xyzp, giving the path xyzp/list. Its builder routes
 * create through newXyzpList, so subclass builders can override that one hook. It also adds
 * chainable type, trade and city filters.
 */
package com.taldatix.shixi.query;

import com.taldatix.shixi.api.base.BaseRequest;

public class XyzpList extends XjhList {
    @Override
    public String module() {
        return "xyzp";
    }

    public static class XyzpListBuilder extends XjhListBuilder {

        public XyzpList newXyzpList() {
            return new XyzpList();
        }

        public XyzpListBuilder setType(String type) {
            query.putParam("type", type);
            return this;
        }

        public XyzpListBuilder setTrade(String trade) {
            query.putParam("trade", trade);
            return this;
        }

        public XyzpListBuilder setCity(String city) {
            query.putParam("city", city);
            return this;
        }

        @Override
        public BaseRequest getQuery() {
            return query;
        }

        @Override
        public XjhList create() {
            return newXyzpList();
        }
    }
}
