/*
 * Brand list query that overrides the path to xyzp/brand-list instead of the inherited
 * module-based one, while module still returns brand for the item parser. Its builder adds an
 * industry filter and redirects both factory hooks to a BrandList.
 */
package com.taldatix.shixi.query;

public class BrandList extends XyzpList {
    @Override
    public String getPath() {
        return "xyzp/brand-list";
    }

    @Override
    public String module() {
        return "brand";
    }

    public static class BrandListBuilder extends XyzpListBuilder {
        public BrandList newBrandList() {
            return new BrandList();
        }

        public void setIndustry(String industry) {
            query.putParam("industry", industry);
        }

        @Override
        public XyzpList newXyzpList() {
            return newBrandList();
        }

        @Override
        public XjhList create() {
            return newBrandList();
        }
    }
}
