/*
 * Variant of the interview-experience list whose module is bszt, so the inherited path becomes
 * bszt/list. The builder only swaps in a BsztList as the created query and exposes it.
 */
package com.taldatix.shixi.query;

import com.taldatix.shixi.api.base.BaseRequest;

public class BsztList extends MjfxList {
    @Override
    public String module() {
        return "bszt";
    }

    public static class BsztListBuilder extends MjfxListBuilder {

        public BsztList newBsztList() {
            return new BsztList();
        }

        @Override
        public BaseRequest getQuery() {
            return query;
        }

        @Override
        public MjfxList create() {
            return newBsztList();
        }

    }
}
