/*
 * WeChat article query with path mjfx/wechat-article, module jobexp for parsing, and its own
 * plain-http base URL. Its builder adds a type filter that takes either an int or a string, and
 * writes the key param.
 */
package com.taldatix.shixi.query;

public class WechatArticleList extends XjhList {
    @Override
    public String getPath() {
        return "mjfx/wechat-article";
    }

    @Override
    public String getBaseUrl() {
        return "http://api.jobsite.example/";
    }

    @Override
    public String module() {
        return "jobexp";
    }

    public static class WechatArticleBuilder extends XjhListBuilder {

        public WechatArticleBuilder setType(int type) {
            // The int overload stores the decimal text, so setType(2) and setType("2") produce the
            // same param.
            query.putParam("type", String.valueOf(type));
            return this;
        }

        public WechatArticleBuilder setType(String type) {
            query.putParam("type", type);
            return this;
        }

        public WechatArticleList newWechatArticleList() {
            return new WechatArticleList();
        }

        @Override
        public XjhList create() {
            return newWechatArticleList();
        }

        @Override
        public void setKey(String key) {
            query.putParam("key", key);
        }
    }
}
