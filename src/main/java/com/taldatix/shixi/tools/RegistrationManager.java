/*
 * Keeps registration state in one process-wide instance: phone and code parameters, form answers
 * gathered step by step into a JSON object, cached selector lists, and a constants object fetched
 * once for the forms. Network steps report back through ResultListener with an action name.
 * submitStudentInfo and validateCode park their listener in the shared callback field and clear it
 * after it fires, so each result is delivered once and a newer call replaces an older pending
 * listener; the other steps call the listener they are given. initRegParams or reset must run
 * before the parameters and list cache hold anything.
 */
package com.taldatix.shixi.tools;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.account.PhoneBindWechatTask;
import com.taldatix.shixi.account.PreBindWechatTask;
import com.taldatix.shixi.account2.AccountRequest;
import com.taldatix.shixi.account2.PhoneValidationRequest;
import com.taldatix.shixi.account2.PreQuickLoginRequest;
import com.taldatix.shixi.account2.StudentInfoRequest;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.api.request.ConstRequest;
import com.taldatix.shixi.fragment.intention.SelectorFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册流程用于存储各个步骤表单
 */
public class RegistrationManager implements Response.ErrorListener, Response.Listener<JSONObject> {

    private static RegistrationManager instance;
    /**
     * Null until initRegParams or reset runs. Until then getParam returns "" and putParam drops
     * the value.
     */
    private Map<String, String> regParams;
    /**
     * Once set, loadBaseInfo answers from it without a request; neither reset nor initRegParams
     * clears it.
     */
    private JSONObject baseInfo;

    /**
     * Selector choices per key; null until initRegParams or reset runs, and getListCache returns
     * null until then.
     */
    private Map<String, List<SelectorFragment.SelectableItem>> listCache;

    /**
     * action names the step, such as "sendcode" or "validatecode". errMsg may also carry text on
     * success, for example the server reply passed on by sendcode.
     */
    public interface ResultListener {
        void onResult(String action, boolean success, String errMsg);
    }

    private ResultListener callback, baseInfoCallback;
    private JSONObject postData;


    /**
     * True only while a constants request is in flight. Both reply paths act only while it is set
     * and then clear it, so a reply that arrives after another has finished is ignored.
     */
    private boolean loadingBase = false;

    private RegistrationManager() {
    }

    public static RegistrationManager getInstance() {
        if (instance == null) {
            instance = new RegistrationManager();
        }
        return instance;
    }

    public String getParam(String key) {
        return regParams != null ? regParams.get(key) : "";
    }

    public void putParam(String key, String value) {
        if (regParams != null) {
            regParams.put(key, value);
        }
    }

    /**
     * With a pending listener, reports a network error under an empty action and leaves that
     * listener in place. Otherwise, while constants are loading, it calls loadBaseInfo again,
     * which sends a new request because baseInfo is still null.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (callback != null) {
            callback.onResult("", false, "网络异常");
        } else {
            if (loadingBase) {
                loadBaseInfo();
            }
        }
    }

    /**
     * Fails at once with "请先登录" when no user is logged in. Otherwise it sends everything gathered
     * by putData along with the user's auth.
     */
    public void submitStudentInfo(final ResultListener l) {
        this.callback = l;

        if (!LoginManager.getInstance().isLoggedIn()) {
            if (callback != null) {
                callback.onResult("studentregister", false, "请先登录");
                callback = null;
            }
            return;
        }

        StudentInfoRequest.StudentInfoBuilder b = new StudentInfoRequest.StudentInfoBuilder()
                .withAuth(LoginManager.getInstance().getUser().getAuth());

        b.withParams(postData);
        b.withCallback(new StudentInfoRequest.StudentInfoCallback() {
            @Override
            public void onError(String err) {
                if (callback != null) {
                    callback.onResult("studentregister", false, err);
                    callback = null;
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (callback != null) {
                    callback.onResult("studentregister", true, "信息保存成功");
                    callback = null;
                }
            }
        });
        b.build().send();
    }

    /**
     * Dispatches on the lower-cased act.act value. A regbaseinfo reply is accepted only while
     * loadingBase is set. authemail and register succeed when state.state is "ok" and otherwise
     * use exception.ex or "服务器异常"; newmember fails with exception.ex. A field read without a has
     * check, if missing, raises a JSONException that is caught below, and then no listener is
     * called.
     */
    @Override
    public void onResponse(JSONObject resp) {
        try {
            String act = resp.getJSONObject("act").getString("act").toLowerCase();


            if ("regbaseinfo".equals(act) && loadingBase) {
                loadingBase = false;
                baseInfo = resp.getJSONObject("data");
                if (baseInfoCallback != null) baseInfoCallback.onResult(act, true, "");
            } else if ("authemail".equals(act) || "register".equals(act)) {
                boolean success = false;
                String errMsg = "";
                if (resp.getJSONObject("state").getString("state").toLowerCase().equals("ok")) {
                    errMsg = "验证码已发送到你的邮箱!请注意查收";
                    success = true;
                } else {
                    if (resp.has("exception")) {
                        errMsg = resp.getJSONObject("exception").getString("ex");
                    } else {
                        errMsg = "服务器异常";
                    }
                }

                if (callback != null) {
                    callback.onResult(act, success, errMsg);
                    callback = null;
                }
            } else if ("newmember".equals(act)) {

                String errMsg = "";
                boolean success = true;
                if ("ok".equals(resp.getJSONObject("state").getString("state").toLowerCase())) {
                } else {
                    success = false;
                    errMsg = resp.getJSONObject("exception").getString("ex");
                }

                if (callback != null) {
                    callback.onResult(act, success, errMsg);
                    callback = null;
                }
            }
        } catch (JSONException e) {

        }
    }


    /**
     * Stores phone and rc only when both are non-null, and starts an empty list cache and empty
     * form data, discarding earlier answers.
     */
    public void initRegParams(String phone, String rc) {
        regParams = new HashMap<>();
        if (phone != null && rc != null) {
            regParams.put("phone", phone);
            regParams.put("rc", rc);
        }
        listCache = new HashMap<>();
        postData = null;
        postData = new JSONObject();

    }

    /**
     * On success, marks the login manager logged in and fills the user from the returned JSON
     * before notifying l; this step does not use the shared callback.
     */
    public void validateForWechat(final String phone, final String rc, String union_id, final ResultListener l) {
        PhoneBindWechatTask.PhoneBindWechatBuilder b = new PhoneBindWechatTask.PhoneBindWechatBuilder();
        b.setPhone(phone);
        b.setRc(rc);
        b.setUnionId(union_id);
        b.setCallback(new PhoneBindWechatTask.PhoneBindCallback() {
            @Override
            public void onError(String msg) {
                if (l != null)
                    l.onResult("validateforwechat", false, msg);
            }

            @Override
            public void onSuccess(JSONObject user) {
                LoginManager.getInstance().setLoggedIn();
                LoginManager.getInstance().getUser().updateFromJson(user);
                if (l != null)
                    l.onResult("validateforwechat", true, "");

            }
        });

        b.build().send();
    }

    /**
     * "cityhot" answers are stored under "city". An org.json put with a null value removes the
     * key, and a JSONException (such as one for a NaN number) is swallowed, leaving the key
     * unchanged.
     */
    public void putData(String key, Object value) {
        if (key.equals("cityhot")) // 热点城市id放到city里
            key = "city";
        if (postData == null) postData = new JSONObject();

        try {
            postData.put(key, value);
        } catch (JSONException e) {
        }
    }

    /**
     * Clears the same state as initRegParams without storing phone or rc; baseInfo and both
     * listeners are kept.
     */
    public void reset() {
        regParams = new HashMap<>();
        listCache = new HashMap<>();
        postData = null;
        postData = new JSONObject();
    }

    public void putDataString(String key, String value) {
        putData(key, value);
    }

    public void putListCache(String key, List<SelectorFragment.SelectableItem> items) {
        if (listCache != null) {
            listCache.put(key, items);
        }
    }

    public boolean isLoading() {
        return loadingBase;
    }

    public JSONObject getPostData() {
        return postData;
    }

    /**
     * "position" and "cityhot" are read as arrays and every other key as an object; a missing key,
     * a wrong type or no baseInfo gives null.
     */
    public Object getBaseField(String key) {
        if (baseInfo == null) return null;
        try {

            if ("position".equals(key) || "cityhot".equals(key)) {
                return baseInfo.getJSONArray(key);
            } else {
                return baseInfo.getJSONObject(key);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void setBaseInfoCallback(ResultListener l) {
        this.baseInfoCallback = l;
    }

    /**
     * Reports to the given listener directly, so overlapping calls each receive their own result;
     * sendVerifyCode works the same way.
     */
    public void bindPhoneForWechat(String phone, final ResultListener l) {
        PreBindWechatTask.PreBindWechatBuilder b = new PreBindWechatTask.PreBindWechatBuilder();
        b.setPhone(phone);

        b.withCallback(new AccountRequest.AccountRequestCallback() {
            @Override
            public void onSuccess(String msg) {
                if (l != null)
                    l.onResult("bindphoneforwechat", true, msg);
            }

            @Override
            public void onError(String msg) {
                if (l != null)
                    l.onResult("bindphoneforwechat", false, msg);
            }
        });
        b.getApi().send();
    }

    public void sendVerifyCode(String phone, final ResultListener l) {
        PreQuickLoginRequest.PreQuickLoginBuilder b = new PreQuickLoginRequest.PreQuickLoginBuilder();
        b.setPhone(phone);
        b.withCallback(new AccountRequest.AccountRequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (l != null) {
                    l.onResult("sendcode", true, result);
                }
            }

            @Override
            public void onError(String err) {
                if (l != null) {
                    l.onResult("sendcode", false, err);
                }
            }
        });
        b.getApi().send();
    }

    /**
     * Uses the shared callback slot and requests validation with usage "register"; the listener is
     * cleared after its single result.
     */
    public void validateCode(String phone, String rc, ResultListener l) {
        this.callback = l;


        PhoneValidationRequest.PhoneValidationBuilder b = new PhoneValidationRequest.PhoneValidationBuilder();
        b.setPhone(phone);
        b.setRc(rc);
        b.setUsage("register");

        b.withCallback(new AccountRequest.AccountRequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onResult("validatecode", true, result);
                    callback = null;
                }
            }

            @Override
            public void onError(String err) {
                if (callback != null) {
                    callback.onResult("validatecode", false, err);
                    callback = null;
                }
            }
        });
        b.getApi().send();
    }

    /**
     * With constants cached, reports success at once under an empty action. Otherwise it requests
     * five constant groups and sets loadingBase before sending, so the reply handlers accept the
     * answer.
     */
    public void loadBaseInfo() {
        if (baseInfo != null) {
            if (baseInfoCallback != null) baseInfoCallback.onResult("", true, "");
        } else {
            ConstRequest.ConstRequestBuilder b = new ConstRequest.ConstRequestBuilder();
            b.setType("cityhot,major,position,trade,college");
            b.setCallback(new AuthRequest.Callback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        String status = result.getString("status");
                        if (status.toLowerCase().equals("success") && loadingBase) {
                            loadingBase = false;
                            baseInfo = result;
                            if (baseInfoCallback != null)
                                baseInfoCallback.onResult("regbaseinfo", true, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the success check. If loadingBase is still set, the status was
                    // not "success" in any letter case or could not be read, so failure is
                    // reported. A status of "Success" stores the result and clears the flag, which
                    // skips this block.
                    if (loadingBase) {
                        loadingBase = false;
                        if (baseInfoCallback != null)
                            baseInfoCallback.onResult("regbaseinfo", false, "服务器异常");
                    }
                }

                @Override
                public void onError(String msg) {
                    if (loadingBase) {
                        loadingBase = false;
                        if (baseInfoCallback != null)
                            baseInfoCallback.onResult("regbaseinfo", false, "网络异常");
                    }
                }
            });
            loadingBase = true;
            b.asBase().send();
        }
    }

    public List<SelectorFragment.SelectableItem> getListCache(String key) {
        return listCache != null ? listCache.get(key) : null;
    }


}
