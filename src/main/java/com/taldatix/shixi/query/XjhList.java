/*
 * Base list query for the xjh module. The path is the module plus /list, so subclasses usually
 * only override module. send builds an ItemListRequest over the full URL with an ItemListParser
 * for the same module, sets its retry policy and queues it on the shared RequestManager, routing
 * the outcome to the optional ResponseCallback. XjhListBuilder creates one query through its
 * create hook, writes filter params onto it and returns it from getQuery.
 */
package com.taldatix.shixi.query;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.api.base.ApiRequest;
import com.taldatix.shixi.api.base.BaseRequest;
import com.taldatix.shixi.tools.ItemListRequest;
import com.taldatix.shixi.tools.parser.ItemListParser;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResponseCallback;

import java.util.List;

/**
 * 校季会列表
 */
public class XjhList extends ApiRequest {
    private ResponseCallback listener;

    @Override
    public String getPath() {
        // For example, the default module xjh gives xjh/list, and a subclass returning zph gives
        // zph/list.
        return module() + "/list";
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    public String module() {
        return "xjh";
    }

    @Override
    public void send() {
            Request<List<BaseItem>> request = new ItemListRequest(getFullUrl(), null, new Response.Listener<List<BaseItem>>() {
                @Override
                public void onResponse(List<BaseItem> response) {
                    if (listener != null) {
                        listener.onError(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null) {
                        listener.onCancel(error);
                    }
                }
            }, new ItemListParser(module()));
            // The first attempt times out after 3000 ms. Each retry adds the current timeout times
            // the multiplier of 1, doubling it, so at most four attempts run with timeouts of
            // 3000, 6000, 12000 and 24000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 1f));
        if (listener != null) {
            listener.onSuccess(null);
        }
        RequestManager.getInstance().addRequest(request);

    }

    public static class XjhListBuilder {
        /**
         * Filled by create during construction. Subclasses override create, or a helper it calls,
         * so this field holds their own query type; these overrides run before the subclass's
         * fields exist.
         */
        XjhList query = create();

        public XjhListBuilder setListener(ResponseCallback listener) {
            query.setListener(listener);
            return this;
        }

        public void setKind(String kind) {
            query.putParam("kind", "" + kind);
        }

        public void setAuth(String auth) {
            query.putParam("auth", auth);
        }

        public void setKey(String keyword) {
            query.putParam("key", keyword);
        }

        public void setPage(int page) {
            query.putParam("page", "" + page);
        }

        public void setZone(String zone){
            query.putParam("zone", zone);
        }

        public BaseRequest getQuery() {
            return query;
        }

        public XjhList create() {
            return new XjhList();
        }

        public void setUnivId(String univId) {
            query.putParam("univ_id", univId);
        }
    }
}
