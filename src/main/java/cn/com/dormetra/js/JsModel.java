/*
 * Exposes a set of methods to JavaScript running in an Android WebView so page scripts can open
 * chat sessions, open or close pages, read the login token, own id and saved region, and start
 * lawyer or business contacts. Session launches all follow one path: resolve a contact, group or
 * session id through the SDK utilities, then start SessionActivity with the session id under the
 * "id" extra, plus any page data as further extras. Page navigation is handed to the host through
 * the JsCallBack supplied at construction. The context and the contact field are shared by every
 * call, and the contact field is overwritten by each contact lookup. postHandle turns progress
 * messages into the text shown when the progress indicator is dismissed.
 */
package cn.com.dormetra.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.MHNetworkUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.Serializable;
import java.util.Stack;

/**
 * Serves as the ProgressHandler extra handler: postHandle chooses the dismiss text from msg.what,
 * and preHandle does nothing.
 */
public class JsModel implements ProgressHandler.IExtraHandler, Serializable {

    /**
     * Both values are passed to LocationUtil.requestLocation in getLocation, interval first and
     * duration second, so the whole window is two intervals long.
     */
    private final int mIntervalTime = 100;   //定位请求时间间隔
    private final int mDurationTime = 200;   //定位总时长

    /**
     * Used as the launch context for every SessionActivity start; when it is not null the
     * constructor casts it to Activity, so it must be an Activity.
     */
    private Context context;
    private JsCallBack jsCallBack;
    /**
     * Shared by all contact-based calls: the onDone callbacks in callLawyer and startBusiness read
     * this field rather than a local copy, so they act on whatever the most recent lookup stored.
     */
    private MHIContact contact;
    private ProgressHandler mHandler;

    private static JsModel instance;

    public static final String IM_MESSAGE = "im_message";
    //法律意见
    public static final String TYPE_LEGAL_ADVICE = "type_legal_advice";
    public static final String TYPE_MAIL_ADVICE = "type_mail_advice";
    //身份鉴证批示
    public static final String TYPE_IDENTIFY_ADVICE = "type_identify_advice";
    //语音咨询
    public static final String  AUDIO_CALL = "audio_call";
    //在线调解
    public static final String TYPE_MEDIATE_ADVICE = "type_mediate_advice";
    public static final String TYPE_NOTARIZATION_ADVICE = "type_notarization_advice";
    //视频咨询
    public static final String VIDEO_CALL = "video_call";
    //援助
    public static final String  TYPE_LEGAL_HELP = "type_legal_help";


    /**
     * mHandler is created only for a non-null context; with a null context it stays null, and
     * postHandle dereferences it.
     */
    public JsModel(Context context, JsCallBack jsCallBack){
        this.context = context;
        this.jsCallBack = jsCallBack;
        if (context != null){
            mHandler = new ProgressHandler((Activity)context,null){};
        }

    }

    /**
     * Creates the instance on the first call while holding the class lock; later calls return that
     * same object and ignore the context and callback they pass.
     */
    public static JsModel getInstance(Context context,JsCallBack jsCallBack) {
        synchronized (JsModel.class){
            if (JsModel.instance == null) {
                instance = new JsModel(context,jsCallBack);
            }

            return instance;
        }
    }

    public Stack<Activity> activityStack = new Stack<>();

    @Override
    public void preHandle(Message msg) {

    }

    @Override
    public void postHandle(Message msg) {
        MxLog.verbose(msg.what);
        switch (msg.what){
            // For this code msg.obj must be a String: null gets a default failure text, the exact
            // value "UC" gets a no-permission text, and any other string is shown as it is.
            case 20190105:
                //UC是特殊处理
                String obj = (String) msg.obj;
                if (obj == null){
                    obj = "加入会议失败";
                }else if ("UC".equals(obj)){
                    obj = "无权限发起呼叫";
                }
                mHandler.dismissProgress(obj);
                break;
            // Other msg.what values are logged above and then ignored.
            case 20190107:
                mHandler.dismissProgress("会议已经结束");
                break;
        }
    }

    /**
     * The uid is shown as a toast before the lookup, even when no session matches; with no match
     * nothing else happens.
     */
    @JavascriptInterface
    public void startSessionActivity(int uid){
        WidgetUtil.showNumberToast(uid);
        MHISession session = SessionUtil.getSessionById(uid);
        if (session != null){
            Intent intent = new Intent(context,SessionActivity.class);
            intent.putExtra("id",session.getId());
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void startSessionActivityByGroupName(String groupName){
        WidgetUtil.showToast(groupName);
        // A null or empty name is toasted and then skipped, so no group scan runs.
        if (!TextUtils.isEmpty(groupName)){
            startSessionByGroupName(groupName);
        }
    }

    /**
     * Silent when either the group or its session cannot be found.
     */
    @JavascriptInterface
    public void startSessionActivityByGroupId(String groupId){
        WidgetUtil.showToast(groupId);
        MHIGroup group = GroupUtil.getGroupById(groupId);
        if (group != null){
            MHISession session = SessionUtil.getSessionByGroup(group);
            if (session != null){
                Intent intent = new Intent(context,SessionActivity.class);
                intent.putExtra("id",session.getId());
                context.startActivity(intent);
            }
        }
    }

    /**
     * The found contact is stored in the shared field, replacing the one from any earlier call.
     */
    @JavascriptInterface
    public void startSessionActivityByContactId(long contactId){
        WidgetUtil.showToast("联系人" + contactId);
        contact = ContactUtil.contactById(contactId);
        if (contact != null){
            MHISession session = SessionUtil.getSessionByContact(contact);
            if (session != null){
                Intent intent = new Intent(context,SessionActivity.class);
                intent.putExtra("id",session.getId());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Expects an object such as {"url":"a.html"}; withTitle defaults to false, so that input calls
     * openPage("a.html", false). Input that does not parse to an object is only logged.
     */
    @JavascriptInterface
    public void openWebView(String data){
        MxLog.debug("openWebView json:" + data);
        JsonObject json = GsonUtil.parseObject(data);
        if (json != null){
            String url = GsonUtil.getString(json,"url");
            boolean withTitle = GsonUtil.optBoolean(json,"withTitle",false);
            jsCallBack.openPage(url,withTitle);
        }else {
            MxLog.debug("openWebView json is null");
        }
    }

    /**
     * Overload that takes the two values directly, without JSON; it calls openPage on the bridge
     * thread itself.
     */
    @JavascriptInterface
    public void openWebView(String url, boolean withTitle){
        MxLog.trace("openWebView" + url);
        jsCallBack.openPage(url,withTitle);
    }

    /**
     * WebView bridge methods run on a background thread, so closing the view is posted to the main
     * thread.
     */
    @JavascriptInterface
    public void closeWebView(){
        MxLog.trace("model:closeWebView");
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                jsCallBack.closeView();
            }
        });

    }

    /**
     * Returns the second element of the basic-auth header array; a null or empty array yields an
     * empty string instead.
     */
    @JavascriptInterface
    public String getToken(){
        String[] token = MHNetworkUtil.getBasicAuthHeaders();
        MxLog.debug("getToken");
        if (token != null && token.length>0){
            return token[1];
        }else {
            return "";
        }
    }

    /**
     * Requests a refresh only when isLoggedIn reports false; success or failure is only logged and
     * nothing is returned to the page.
     */
    @JavascriptInterface
    public void getRefreshToken(){
        if (!MHCore.getInstance().getLoginService().isLoggedIn()) {
            MHCore.getInstance().getLoginService().refreshToken(new MHOperationCallback.JsonCallback(){
                @Override
                public void onSuccess(@Nullable JsonObject data) {
                    super.onSuccess(data);
                    MxLog.info2("refresh success");
                }

                @Override
                public void onFailure(int errorCode, @Nullable JsonObject detail) {
                    super.onFailure(errorCode, detail);
                    MxLog.info2("refresh fail",errorCode,detail);
                }
            });

        }
    }

    /**
     * Returns the id as a decimal string, so the page gets every digit of the long; a JavaScript
     * number would lose precision above 2^53.
     */
    @JavascriptInterface
    public String getUid(){
        long uid = MHCore.getInstance().getContactService().getMyId();
        return String.valueOf(uid);
    }

    /**
     * Scans saved groups, skipping dismissed groups and groups the user is not a member of; the
     * first case-sensitive name match ends the loop, whether or not that group has a session.
     */
    private void startSessionByGroupName(String groupName){
        for (MHIGroup group : MHCore.getInstance().getGroupService().getSavedGroups()){
            if (!group.isDismissed() && group.isSelfMember()){
                if (group.getName().equals(groupName)){
                    MHISession session = SessionUtil.getSessionByGroup(group);
                    if (session != null){
                        Intent intent = new Intent(context,SessionActivity.class);
                        intent.putExtra("id",session.getId());
                        context.startActivity(intent);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Takes a JSON object keyed by lawyerId plus office, org, location, callType and opNumber
     * strings. The contact is first marked as a favourite through the SDK, and only when that
     * finishes does the session open with isShowCallingText set and the other values forwarded as
     * extras. Locals are final because the anonymous callback captures them.
     */
    @JavascriptInterface
    public void callLawyer(String json){
        MxLog.info2("callLawyer",json);
        if (!TextUtils.isEmpty(json)){
            JsonObject jsonObject = GsonUtil.parseObject(json);
            if (jsonObject != null){
                String contactId = GsonUtil.getString(jsonObject,"lawyerId");
                final String officeUuid = GsonUtil.getString(jsonObject,"officeUuid");
                GsonUtil.getString(jsonObject,"officeDes");
                final String dnUuid = GsonUtil.getString(jsonObject,"dnUuid");
                final String orgdes = GsonUtil.getString(jsonObject,"orgdes");
                final String locationdn = GsonUtil.getString(jsonObject,"locationdn");
                final String locationdes = GsonUtil.getString(jsonObject,"locationdes");
                final String callType = GsonUtil.getString(jsonObject,"callType");
                final String opNumber = GsonUtil.getString(jsonObject,"opNumber");
                if (!TextUtils.isEmpty(contactId)){

                    // Looks up the contact by its string id and stores it in the shared field,
                    // which onDone reads later.
                    contact = ContactUtil.contactByIdString(contactId);
                    //收藏地址本
                    MHCore.getInstance().getContactService().setFavorite(contact, true, new MHOperationCallback.SimpleCallback() {
                        @Override
                        protected void onDone() {
                            super.onDone();
                            //修改状态为收藏
                            contact.setStarred(true);
                            MHISession session = SessionUtil.getSessionByContact(contact);
                            Intent intent = new Intent(context,SessionActivity.class);
                            intent.putExtra("id",session.getId());
                            intent.putExtra("isShowCallingText",true);
                            intent.putExtra("officeUuid",officeUuid);
                            intent.putExtra("dnUuid",dnUuid);
                            intent.putExtra("orgdes",orgdes);
                            intent.putExtra("locationdn",locationdn);
                            intent.putExtra("locationdes",locationdes);
                            intent.putExtra("callType",callType);
                            intent.putExtra("opNumber",opNumber);
                            context.startActivity(intent);
                        }

                        @Override
                        protected void onError(int errorCode) {
                            super.onError(errorCode);
                            // The failure toast is posted to the main thread, since the callback's
                            // thread is not fixed by this code.
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    WidgetUtil.showToast("获取律师详情失败");
                                }
                            });
                        }
                    });
                }else {
                    MxLog.info2("lawyerId is null");
                }
            }else {
                MxLog.info2("jsonObject is null");
            }
        }else {
            MxLog.info2("web json is null");
        }
    }

    /**
     * Follows the same favourite-then-open flow as callLawyer, but reads contactId and forwards
     * only businessType as an extra.
     */
    @JavascriptInterface
    public void startBusiness(String json){
        MxLog.info2("startBusiness",json);
        if (!TextUtils.isEmpty(json)){
            JsonObject jsonObject = GsonUtil.parseObject(json);
            if (jsonObject != null){
                String contactId = GsonUtil.getString(jsonObject,"contactId");
                final String businessType = GsonUtil.getString(jsonObject,"businessType");
                if (!TextUtils.isEmpty(contactId)){

                    contact = ContactUtil.contactByIdString(contactId);
                    //收藏地址本
                    MHCore.getInstance().getContactService().setFavorite(contact, true, new MHOperationCallback.SimpleCallback() {
                        @Override
                        protected void onDone() {
                            super.onDone();
                            //修改状态为收藏
                            contact.setStarred(true);
                            MHISession session = SessionUtil.getSessionByContact(contact);
                            Intent intent = new Intent(context,SessionActivity.class);
                            intent.putExtra("id",session.getId());
                            intent.putExtra("businessType",businessType);
                            context.startActivity(intent);
                        }

                        @Override
                        protected void onError(int errorCode) {
                            super.onError(errorCode);
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    WidgetUtil.showToast("获取律师详失败");
                                }
                            });
                        }
                    });
                }else {
                    MxLog.info2("lawyerId is null");
                }
            }else {
                MxLog.info2("jsonObject is null");
            }
        }else {
            MxLog.info2("web json is null");
        }
    }

    /**
     * Builds {"adCode":..., "dn":...} from saved preferences and falls back to a fresh fix only
     * for the code. Gson writes a null value as JSON null.
     */
    @JavascriptInterface
    public String getLocation(){
        String adCode = (String)MHAppPreference.getInstance().sifaForSelectCode.getValue();
        MxLog.debug("adCode",adCode);

        String dn = (String)MHAppPreference.getInstance().sifaForSelectDn.getValue();
        if (!TextUtils.isEmpty(dn)){
            // Keeps everything before the last comma, so "x,y,z" becomes "x,y".
            dn = dn.substring(0, dn.lastIndexOf(","));
        }

        //SP中没有保存区划代码时重新定位
        if (!MHAppRuntimeInfo.isLocationUnsupported() && TextUtils.isEmpty(adCode)){
            LocationUtil.requestLocation(mIntervalTime,mDurationTime);
            LocationUtil.DetailLocation location = LocationUtil.getLastLocation();
            if (location != null){
                adCode = location.districtCode;
            }
        }

        JsonObject json = new JsonObject();
        json.addProperty("adCode",adCode);
        json.addProperty("dn",dn);

        // The page still gets the JSON when either value is empty; the toast is the only signal,
        // and it is posted to the main thread.
        if (TextUtils.isEmpty(adCode) || TextUtils.isEmpty(dn)){
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    WidgetUtil.showToast("获取定位信息失败，请稍后重试");
                }
            });
        }

        MxLog.debug("JsModel Location:" + json.toString());

        return json.toString();
    }

    /**
     * Opens the group's session with startImmediately set to true.
     */
    @JavascriptInterface
    public void startPufaConf(String groupId){
        MxLog.debug("start pufa conf. group id is " + groupId);
        MHIGroup group = GroupUtil.getGroupById(groupId);
        if (group != null){
            MHISession session = SessionUtil.getSessionByGroup(group);
            Intent intent = new Intent(context,SessionActivity.class);
            intent.putExtra("id",session.getId());
            intent.putExtra("startImmediately",true);
            context.startActivity(intent);
        }
    }

    /**
     * Implemented by the page host: closeView is always called on the main thread, and openPage is
     * called on the bridge thread.
     */
    public interface JsCallBack{
        void openPage(String url, boolean withTitle);
        void closeView();
    }
}
