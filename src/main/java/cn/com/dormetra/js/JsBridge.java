/*
 * Exposes named native handlers to the JavaScript page in a BridgeWebView and turns the page's
 * calls into app actions. The constructor registers every handler once. Each handler parses the
 * JSON string the page sends and then does one thing: replies through the callback (getAppData),
 * opens or closes an H5Activity, refreshes the login token, or looks up a contact or group and
 * starts SessionActivity with the matching session id. The contact field is shared between a
 * lookup and the callback that finishes it. activityStack is filled outside this class but emptied
 * here by closeH5Activity. postHandle dismisses the progress display with a text chosen from the
 * message.
 */
package cn.com.dormetra.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.activity.H5Activity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.MHNetworkUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.Stack;

public class JsBridge implements ProgressHandler.IExtraHandler {
    /**
     * Filled by code outside this class. Each call to closeH5Activity removes only the top entry
     * and finishes it only if it is an H5Activity.
     */
    public Stack<Activity> activityStack = new Stack<>();
    /**
     * Static, so one value is shared by every JsBridge, and it is what getAppData reports to the
     * page. It stays null until something assigns it.
     */
    public static String webViewUrl;
    private Context context;
    private BridgeWebView webView;
    private ProgressHandler progressHandler;
    /**
     * Set by startBusiness and callLawyer just before refreshContact, and read again by its onDone
     * callback to star the contact and find its session.
     */
    private MHIContact contact;

    public JsBridge(Context context, BridgeWebView webView) {
        this.context = context;
        this.webView = webView;
        // The context is cast to Activity for the ProgressHandler, so a non-null context must be
        // an Activity. With a null context no handler is registered and progressHandler stays
        // null.
        if (context != null) {
            this.progressHandler = new ProgressHandler((Activity) context, null);
            registerHandlers();
        }
    }

    /**
     * Each call binds one handler name that the page uses in its bridge calls, such as getAppData
     * or openWebView. Registration happens once, from the constructor.
     */
    private void registerHandlers() {
        registerGetAppData();
        registerOpenWebView();
        registerCloseWebView();
        registerCallLawyer();
        registerGetRefreshToken();
        registerStartBusiness();
        registerStartPufaConf();
        registerStartConfByGroupId();
    }

    @Override
    public void preHandle(Message message) {

    }

    @Override
    public void postHandle(Message message) {
        MxLog.verbose(message.what);
        // Both message codes end the progress display with a text. For the first code, a null obj
        // becomes a join-failure message and the obj "UC" becomes a no-permission message; any
        // other string obj is shown as it is.
        switch (message.what) {
            case 20190105:
                String id = (String) message.obj;
                if (id == null) {
                    id = "加入会议失败";
                } else if ("UC".equals(id)) {
                    id = "无权限发起呼叫";
                }
                progressHandler.dismissProgress(id);
                break;
            case 20190107:
                progressHandler.dismissProgress("会议已经结束");
                break;
        }
    }

    private void registerGetAppData() {
        webView.registerHandler("getAppData", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.trace("JsBridge", "model:getAppData");
                //获取token
                String[] userInfo = MHNetworkUtil.getBasicAuthHeaders();
                // The token is the element at index 1 of the header array. A null or empty array
                // gives an empty string.
                String token = userInfo != null && userInfo.length > 0 ? userInfo[1] : "";
                //获取uid
                String uid = String.valueOf(MHCore.getInstance().getContactService().getMyId());
                //构造返回给前端的数据
                JsonObject jsonObject = new JsonObject();
                // The reply is one JSON object with token, uid and webViewUrl, plus a location
                // object of adCode and dn in the isSifa case. It is sent back to the page as a
                // string.
                jsonObject.addProperty("token", token);
                // Location is added only when the runtime reports isSifa. getLocationInfo may run
                // a location request before it returns.
                if (MHAppRuntimeInfo.isSifa()) {
                    jsonObject.add("location", getLocationInfo());
                }
                jsonObject.addProperty("uid", uid);
                jsonObject.addProperty("webViewUrl", webViewUrl);
                MxLog.trace("JsBridge", "AppData is uid=" + uid + ", webViewUrl=" + webViewUrl);
                //返回前端需要的数据
                function.onCallBack(jsonObject.toString());
            }
        });
    }

    private void registerOpenWebView() {
        webView.registerHandler("openWebView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.trace("JsBridge", data);
                // The page sends {"url": ..., "withTitle": ...}, and withTitle defaults to false.
                // A null parse result skips the launch, and this handler never replies through the
                // callback.
                JsonObject jsonObject = GsonUtil.parseObject(data);
                if (jsonObject != null) {
                    String url = GsonUtil.getString(jsonObject, "url");
                    boolean withTitle = GsonUtil.optBoolean(jsonObject, "withTitle", false);
                    MxLog.trace("JsBridge", "openWebView" + url);
                    // The activity is started from the application context rather than an
                    // Activity, which is why FLAG_ACTIVITY_NEW_TASK is added. Android requires
                    // that flag for startActivity outside an Activity.
                    Context context = PhoneCallApplication.getInstance();
                    Intent h5Intent = new Intent(context, H5Activity.class);
                    h5Intent.putExtra("url", url);
                    h5Intent.putExtra("withTitle", withTitle);
                    h5Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(h5Intent);
                }

            }
        });
    }

    private void registerCloseWebView() {
        webView.registerHandler("closeWebView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.trace("JsBridge", "model:closeWebView");
                closeH5Activity();
            }
        });
    }

    public void closeH5Activity() {
        // Posted to the main thread so the pop and finish happen where the UI runs. An empty stack
        // makes the call a no-op.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activityStack.isEmpty()) {
                    return;
                }
                Activity activity = activityStack.pop();
                if (activity != null) {
                    // The class must be exactly H5Activity, not a subclass. Any other activity
                    // popped here is dropped from the stack without being finished.
                    if (activity.getClass().equals(H5Activity.class)) {
                        activity.finish();
                    }
                }
            }
        });
    }

    private void registerCallLawyer() {
        webView.registerHandler("callLawyer", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.trace("JsBridge", "model:callLawyer");
                callLawyer(data);
            }
        });
    }

    private void registerGetRefreshToken() {
        webView.registerHandler("getRefreshToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.trace("JsBridge", "model:getRefreshToken");
                refreshToken();
            }
        });
    }

    public void refreshToken() {
        // A refresh is attempted only when the login service reports that the user is not logged
        // in; otherwise the call does nothing.
        if (!MHCore.getInstance().getLoginService().isLoggedIn()) { //刷新成功后重新加载页面
            MHCore.getInstance().getLoginService().refreshToken(new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject returnValue) {
                    super.onSuccess(returnValue);
                    MxLog.debug("refresh success");
                    if (webView != null) {
                        webView.reload();
                    }
                }

                @Override
                public void onFailure(int code, @Nullable JsonObject extras) {
                    super.onFailure(code, extras);
                    // On failure only the code and extras are logged, and the page is not
                    // reloaded.
                    MxLog.debug("refresh fail", code, extras);
                }
            });
        }
    }

    private void registerStartBusiness() {
        webView.registerHandler("startBusiness", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.trace("JsBridge", "model:startBusiness");
                startBusiness(data);
            }
        });
    }

    public void startBusiness(String data) {
        MxLog.debug("startBusiness", data);
        // Expects JSON such as {"contactId": ..., "businessType": ...}. Empty data, a null parse
        // result or an empty contactId each end the call after a debug log.
        if (TextUtils.isEmpty(data)) {
            MxLog.debug("web json is null");
            return;
        }
        JsonObject jsonObject = GsonUtil.parseObject(data);
        if (jsonObject == null) {
            MxLog.debug("jsonObject is null");
            return;
        }
        String lawyerId = GsonUtil.getString(jsonObject, "contactId");
        final String type = GsonUtil.getString(jsonObject, "businessType");
        if (TextUtils.isEmpty(lawyerId)) {
            MxLog.debug("lawyerId is null");
            return;
        }
        contact = ContactUtil.contactByIdString(lawyerId);
        // Refreshes the contact first. onDone then marks it starred, takes its session and opens
        // SessionActivity with the session id and the businessType string; onError shows a toast
        // through the main thread.
        MHCore.getInstance().getContactService().refreshContact(contact, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onDone() {
                super.onDone();
                contact.setStarred(true);
                MHISession session = MHCore.getInstance().getSessionService().getSession(contact);
                Intent sessionIntent = new Intent(context, SessionActivity.class);
                sessionIntent.putExtra("id", session.getId());
                sessionIntent.putExtra("businessType", type);
                context.startActivity(sessionIntent);
            }

            @Override
            protected void onError(int code) {
                super.onError(code);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        WidgetUtil.showToast("获取律师详失败");
                    }
                });
            }
        });
    }

    private void registerStartPufaConf() {
        webView.registerHandler("startPufaConf", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.trace("JsBridge", "model:startPufaConf");
                startPufaConf(data);
            }
        });
    }

    public void startPufaConf(String data) {
        MxLog.info2("start pufa conf. group id is " + data);
        // The page must send {"groupid": ...}. Empty data shows a toast, while a null parse result
        // or an unknown group returns silently.
        if (TextUtils.isEmpty(data)) {
            WidgetUtil.showToast("获取群号异常");
            return;
        }
        JsonObject jsonObject = GsonUtil.parseObject(data);
        if (jsonObject == null) {
            return;
        }
        String groupId = GsonUtil.getString(jsonObject, "groupid");
        if (GroupUtil.getGroupById(groupId) == null) {
            return;
        }
        // The group is looked up a second time here. The earlier null check is what keeps
        // getSessionByGroup from receiving null.
        MHISession session = SessionUtil.getSessionByGroup(GroupUtil.getGroupById(groupId));
        Intent intent = new Intent(context, SessionActivity.class);
        intent.putExtra("id", session.getId());
        // Unlike startConfByGroupId, this launch adds the extra callType "pufa" next to
        // startImmediately.
        intent.putExtra("startImmediately", true);
        intent.putExtra("callType", "pufa");
        context.startActivity(intent);
    }

    private void registerStartConfByGroupId() {
        webView.registerHandler("startConfByGroupId", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.trace("JsBridge", "model:startConf");
                startConfByGroupId(data);
            }
        });
    }

    public void startConfByGroupId(String data) {
        // Follows the same flow as startPufaConf, from the empty-data toast through the group
        // lookup, but the intent carries no callType extra.
        MxLog.info2("start pufa conf. group id is " + data);
        if (TextUtils.isEmpty(data)) {
            WidgetUtil.showToast("获取群号异常");
            return;
        }
        JsonObject jsonObject = GsonUtil.parseObject(data);
        if (jsonObject == null) {
            return;
        }
        String groupId = GsonUtil.getString(jsonObject, "groupid");
        if (GroupUtil.getGroupById(groupId) == null) {
            return;
        }
        MHISession session = SessionUtil.getSessionByGroup(GroupUtil.getGroupById(groupId));
        Intent intent = new Intent(context, SessionActivity.class);
        intent.putExtra("id", session.getId());
        intent.putExtra("startImmediately", true);
        context.startActivity(intent);
    }

    public void callLawyer(String data) {
        MxLog.debug("callLawyer", data);
        if (TextUtils.isEmpty(data)) {
            MxLog.debug("web json is null");
            return;
        }
        JsonObject jsonObject = GsonUtil.parseObject(data);
        if (jsonObject == null) {
            MxLog.debug("jsonObject is null");
            return;
        }
        // Reads lawyerId, officeUuid, dnUuid, orgdes, locationdn, locationdes, callType and
        // opNumber from the page's JSON. The values are final so that the refresh callback can
        // copy them into the intent.
        String lawyerId = GsonUtil.getString(jsonObject, "lawyerId");
        final String officeUuid = GsonUtil.getString(jsonObject, "officeUuid");
        GsonUtil.getString(jsonObject, "officeDes");
        final String dnUuid = GsonUtil.getString(jsonObject, "dnUuid");
        final String orgDes = GsonUtil.getString(jsonObject, "orgdes");
        final String locationDn = GsonUtil.getString(jsonObject, "locationdn");
        final String locationDes = GsonUtil.getString(jsonObject, "locationdes");
        final String callType = GsonUtil.getString(jsonObject, "callType");
        final String opNumber = GsonUtil.getString(jsonObject, "opNumber");
        // The contact lookup needs lawyerId, so an empty one ends the call. The other values are
        // not checked and go into the intent as they are.
        if (TextUtils.isEmpty(lawyerId)) {
            MxLog.debug("lawyerId is null");
            return;
        }
        contact = ContactUtil.contactByIdString(lawyerId);
        MHCore.getInstance().getContactService().refreshContact(contact, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onDone() {
                super.onDone();
                // The extras reuse the page's own key names, such as orgdes and locationdn, and
                // isShowCallingText is always true.
                contact.setStarred(true);
                MHISession session = MHCore.getInstance().getSessionService().getSession(contact);
                Intent sessionIntent = new Intent(context, SessionActivity.class);
                sessionIntent.putExtra("id", session.getId());
                sessionIntent.putExtra("isShowCallingText", true);
                sessionIntent.putExtra("officeUuid", officeUuid);
                sessionIntent.putExtra("dnUuid", dnUuid);
                sessionIntent.putExtra("orgdes", orgDes);
                sessionIntent.putExtra("locationdn", locationDn);
                sessionIntent.putExtra("locationdes", locationDes);
                sessionIntent.putExtra("callType", callType);
                sessionIntent.putExtra("opNumber", opNumber);
                context.startActivity(sessionIntent);
            }

            @Override
            protected void onError(int code) {
                super.onError(code);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        WidgetUtil.showToast("获取律师详情失败");
                    }
                });
            }
        });
    }

    public JsonObject getLocationInfo() {
        // adCode and dn come from saved preferences first. Only an empty adCode triggers a
        // location lookup, and dn is never filled any other way.
        String adCode = (String) MHAppPreference.getInstance().sifaForSelectCode.getValue();
        MxLog.info2("adCode", adCode);
        String dn = (String) MHAppPreference.getInstance().sifaForSelectDn.getValue();
        if (!TextUtils.isEmpty(dn)) {
            // Keeps the text before the last comma; for example, "a,b,c" becomes "a,b".
            dn = dn.substring(0, dn.lastIndexOf(","));
        }
        //未保存地区编码时通过定位获取
        if (TextUtils.isEmpty(adCode)) {
            int retryCount = 100;
            long sleepMs = 200;
            // requestLocation is given 100 retries with 200 ms between them, and then
            // getLastLocation is read. If it returns null, adCode stays empty.
            LocationUtil.requestLocation(retryCount, sleepMs);
            LocationUtil.DetailLocation detailLocation = LocationUtil.getLastLocation();
            if (null != detailLocation) {
                adCode = detailLocation.districtCode;
            }
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("adCode", adCode);
        jsonObject.addProperty("dn", dn);
        // A missing adCode or dn only triggers a toast. The object is still returned with both
        // properties and goes to the page as it is.
        if (TextUtils.isEmpty(adCode) || TextUtils.isEmpty(dn)) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    WidgetUtil.showToast("获取定位信息失败，请稍后重试");
                }
            });
        }
        MxLog.info2("JsModel Location:" + jsonObject.toString());
        return jsonObject;
    }
}
