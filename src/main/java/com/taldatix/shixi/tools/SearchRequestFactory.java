/*
 * Builds the list request for one page of one list type from filter state kept in the app's caches
 * and preferences. create dispatches on the type string to a builder method; each reads its own
 * cache, copies only non-empty filter values into a query builder, sets the page and, for most
 * types, the logged-in user's auth, then returns the built query. Keywords and some city, tag and
 * industry names are URL-encoded, while ids, kinds and other values are passed as stored.
 */
package com.taldatix.shixi.tools;

import android.text.TextUtils;

import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.fragment.SXContentListFragment;
import com.taldatix.shixi.query.BrandList;
import com.taldatix.shixi.query.BsztList;
import com.taldatix.shixi.query.InternshipList;
import com.taldatix.shixi.query.MjfxList;
import com.taldatix.shixi.query.XjhList;
import com.taldatix.shixi.query.XyzpList;
import com.taldatix.shixi.query.ZphList;
import com.taldatix.shixi.tools.cache.BrandIndustryCache;
import com.taldatix.shixi.tools.cache.CampusTalkCache;
import com.taldatix.shixi.tools.cache.CurrentLocationCache;
import com.taldatix.shixi.tools.cache.JobFilterCache;
import com.taldatix.shixi.tools.cache.JobTagCache;
import com.taldatix.shixi.tools.cache.LocationCache;
import com.taldatix.shixi.tools.cache.TradeCache;

import java.net.URLEncoder;

public class SearchRequestFactory {
    /**
     * One of xjh, zph, xyzp, mjfx, bszt, sx or brand; any other value makes create return null.
     */
    String type;
    /**
     * Set only on XjhList requests, and in buildInternship its runtime type also chooses which
     * filter cache is read.
     */
    ResponseCallback listener;
    int page;


    public SearchRequestFactory(String type, int page,
                                ResponseCallback l) {
        this.type = type;
        this.page = page;
        listener = l;
    }

    private BaseRequest buildForType() {
        BaseRequest request = null;
        if ("xjh".equals(type)) {
            request = buildXjh();
        } else if ("zph".equals(type)) {
            request = buildZph();
        } else if ("xyzp".equals(type)) {
            request = buildXyzp();
        } else if ("mjfx".equals(type)) {
            request = buildMjfx();
        } else if ("bszt".equals(type)) {
            request = buildBszt();
        } else if ("sx".equals(type)) {
            request = buildInternship();
        } else if ("brand".equals(type)) {
            request = buildBrand();
        }
        return request;
    }

    public BaseRequest create() {
        BaseRequest request = buildForType();
        // Only XjhList instances receive the listener; other requests are returned without it.
        if (request instanceof XjhList) {
            ((XjhList) request).setListener(listener);
        }
        return request;
    }

    /**
     * Shared by the mjfx and bszt builders. Fields map as city to type, district to subtype,
     * address to workCategory, province to year, county to company, keyword to keyword and kind to
     * kind. Empty fields are left unset.
     */
    public void applyLocation(MjfxList.MjfxListBuilder q, LocationCache filter) {
        q.setPage(page);
        if (LoginManager.getInstance().isLoggedIn()) {
            q.setAuth(LoginManager.getInstance().
                    getUser().getAuth());
        }
        if (!TextUtils.isEmpty(filter.city)) {
            q.setType(filter.city);
        }
        if (!TextUtils.isEmpty(filter.district)) {
            q.setSubtype(filter.district);
        }
        if (!TextUtils.isEmpty(filter.address)) {
            q.setWorkCategory(filter.address);
        }
        if (!TextUtils.isEmpty(filter.province)) {
            q.setYear(filter.province);
        }
        if (!TextUtils.isEmpty(filter.county)) {
            q.setCompany(filter.county);
        }
        if (!TextUtils.isEmpty(filter.keyword)) {
            // The keyword is the only location field that is URL-encoded.
            q.setKeyword(URLEncoder.encode(filter.keyword));
        }
        if (!TextUtils.isEmpty(filter.kind)) {
            q.setKind(filter.kind);
        }
    }

    public void applyCampusFilter(XjhList.XjhListBuilder q) {
        // The current data source must be a CampusTalkCache or the cast throws ClassCastException,
        // which affects both xjh and zph.
        CampusTalkCache c =
                (CampusTalkCache) AppPreferences
                        .getInstance().getDataSource();
        q.setPage(page);
        // without a selected zone the current city is used
        if (TextUtils.isEmpty(c.zoneId)) {
            q.setZone(AppPreferences.getInstance().getCity());
        } else {
            q.setZone(c.zoneId);
        }
        if (!TextUtils.isEmpty(c.kind)) {
            q.setKind(c.kind);
        }
        if (!TextUtils.isEmpty(c.idList)) {
            q.setUnivId(c.idList);
        }
        if (!TextUtils.isEmpty(c.keyword)) {
            q.setKey(URLEncoder.encode(c.keyword));
        }
        if (LoginManager.getInstance().isLoggedIn()) {
            q.setAuth(LoginManager.getInstance().getUser().getAuth());
        }
    }

    public BaseRequest buildXjh() {
        XjhList.XjhListBuilder q = new XjhList.XjhListBuilder();
        applyCampusFilter(q);
        return q.getQuery();
    }

    public BaseRequest buildZph() {
        ZphList.ZphListBuilder q = new ZphList.ZphListBuilder();
        // ZphListBuilder is accepted here only because it is assignable to XjhListBuilder, so zph
        // reuses the campus-talk filters.
        applyCampusFilter(q);
        return q.getQuery();
    }

    public BaseRequest buildXyzp() {
        XyzpList.XyzpListBuilder q = new XyzpList.XyzpListBuilder();
        // The default TradeCache supplies highlightId as the trade and tradeText as the type,
        // while the city text and keyword are URL-encoded.
        TradeCache c = TradeCache.getDefault();
        q.setPage(page);
        if (LoginManager.getInstance().isLoggedIn()) {
            q.setAuth(LoginManager.getInstance().getUser().getAuth());
        }
        if (!TextUtils.isEmpty(c.cityText)) {
            q.setCity(URLEncoder.encode(c.cityText));
        }
        if (!TextUtils.isEmpty(c.highlightId)) {
            q.setTrade(c.highlightId);
        }
        if (!TextUtils.isEmpty(c.kind2)) {
            q.setKind(c.kind2);
        }
        if (!TextUtils.isEmpty(c.tradeText)) {
            q.setType(c.tradeText);
        }
        if (!TextUtils.isEmpty(c.keyword)) {
            q.setKey(URLEncoder.encode(c.keyword));
        }
        return q.getQuery();
    }

    public BaseRequest buildInternship() {
        InternshipList.InternshipListBuilder q = new InternshipList.InternshipListBuilder();
        JobFilterCache c = JobFilterCache.getInstance();
        q.setPage(page);
        if (LoginManager.getInstance().isLoggedIn()) {
            q.setAuth(LoginManager.getInstance().getUser().getAuth());
        }
        if (listener instanceof SXContentListFragment) {
            // The recruitment screen's internship page keeps its cities, tags and favourites in JobTagCache.
            JobTagCache t = JobTagCache.getInstance();
            if (!TextUtils.isEmpty(t.cityText)) {
                q.setCity(URLEncoder.encode(t.cityText));
            }
            if (!TextUtils.isEmpty(t.tagText)) {
                q.setType(URLEncoder.encode(t.tagText));
            }
            if (!TextUtils.isEmpty(t.kind2)) {
                q.setKind(t.kind2);
            }
        } else {
            // A city equal to 全国 is left out, just like an empty one.
            if (!TextUtils.isEmpty(c.getCity()) && !"全国".equals(c.getCity())) {
                q.setCity(URLEncoder.encode(c.getCity()));
            }
            if (!TextUtils.isEmpty(c.getType())) {
                q.setCategory(c.getType());
            }
            // The numeric filters use 0 for unset, so only non-zero values are added.
            if (c.getWorkDaysValue() != 0) {
                q.setDaysAWeek(c.getWorkDaysValue());
            }
            if (c.getSalaryValue() != 0) {
                q.setSalary(c.getSalaryValue());
            }
            if (c.getEducationValue() != 0) {
                q.setEducation(c.getEducationValue());
            }
            if (c.getCanRegularValue() != 0) {
                q.setCanRegular(c.getCanRegularValue());
            }
        }
        // The keyword always comes from JobFilterCache, whichever cache supplied the other
        // filters.
        if (!TextUtils.isEmpty(c.keyword)) {
            q.setKey(URLEncoder.encode(c.keyword));
        }
        return q.getQuery();
    }

    public BaseRequest buildMjfx() {
        MjfxList.MjfxListBuilder q = new MjfxList.MjfxListBuilder();
        // mjfx reads LocationCache's default instance, while bszt below reads
        // CurrentLocationCache.
        applyLocation(q, LocationCache.getDefault());
        return q.getQuery();
    }

    public BaseRequest buildBszt() {
        BsztList.BsztListBuilder q = new BsztList.BsztListBuilder();
        // BsztListBuilder can be passed only because it is assignable to MjfxListBuilder, so bszt
        // shares the location field mapping.
        applyLocation(q, CurrentLocationCache.getInstance());
        return q.getQuery();
    }

    public BaseRequest buildBrand() {
        BrandList.BrandListBuilder q = new BrandList.BrandListBuilder();
        q.setPage(page);
        BrandIndustryCache c = BrandIndustryCache.getInstance();
        // Brand lists set no auth, unlike the other types.
        if (CommonUtils.isNotNullString(c.getIndustryName())) {
            q.setIndustry(URLEncoder.encode(c.getIndustryName()));
        }
        if (!TextUtils.isEmpty(c.keyword)) {
            q.setKey(URLEncoder.encode(c.keyword));
        }
        return q.getQuery();
    }


}
