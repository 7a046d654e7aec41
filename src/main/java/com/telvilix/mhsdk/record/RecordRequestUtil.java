/*
 * Static entry points that each build one request object for a server operation and pass it to
 * MHRequestExecutor. Each wraps the caller's JsonCallback in an HttpJsonObjectCallback so the JSON
 * reply reaches the caller. Listing calls fix their paging arguments, and calls scoped to the
 * current user read its id from MHCore's contact service at call time, so MHCore must be ready
 * first. checkContactOnline is the only method that parses the reply itself: it turns it into a
 * ContactOnlineBean and reduces it to online or offline callbacks on its own listener.
 */
package com.telvilix.mhsdk.record;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordRequestUtil {
    /**
     * Asks for two conference types in one request, sent with the fixed paging strings "1", "20"
     * and "5".
     */
    public static void listLawHistoryRecords(MHOperationCallback.JsonCallback callback) {
        Set<String> confType =new HashSet<>();
        confType.add("accuratelaw");
        confType.add("publicitylaw");
        MHRequestExecutor.execute(new RequestListLawHistoryRecord("1","20","5",confType,new HttpJsonObjectCallback(callback, true)));
    }

    public static void listMediationHistoryRecords( MHOperationCallback.JsonCallback callback) {
        // The long id is sent as its decimal string, so 1024 becomes "1024".
        long userId = MHCore.getInstance().getContactService().getMyId();
        MHRequestExecutor.execute(new RequestListMetiationHistoryRecord(String.valueOf(userId),"1","20","5",new HttpJsonObjectCallback(callback, true)));
    }

    public static void listAdvisoryHistoryRecords(MHOperationCallback.JsonCallback callback){
        // Passes "30" in the second paging slot, where the other lists pass "20".
        MHRequestExecutor.execute(new RequestListAdvisoryHistoryRecord("1","30","5",new HttpJsonObjectCallback(callback, true)));
    }

    /**
     * opNumber is forwarded as given, with no check in this method.
     */
    public static void querySingleLawHelpHistoryRecord(String opNumber,MHOperationCallback.JsonCallback callback){
        MHRequestExecutor.execute(new RequestSingleLawHelpHistoryRecord(opNumber,new HttpJsonObjectCallback(callback, true)));
    }

    public static void querySingleLawHistoryRecord(String opNumber,MHOperationCallback.JsonCallback callback){
        MHRequestExecutor.execute(new RequestSingleLawHistoryRecord(opNumber,new HttpJsonObjectCallback(callback, true)));
    }

    public static void querySingleMediationHistoryRecord(String opNumber,MHOperationCallback.JsonCallback callback){
        // Unlike the other single-record queries, the mediation lookup also sends the current
        // user's id.
        long userId = MHCore.getInstance().getContactService().getMyId();
        MHRequestExecutor.execute(new RequestSingleMediationHistoryRecord(String.valueOf(userId),opNumber,new HttpJsonObjectCallback(callback, true)));
    }

    public static void querySingleAdvisoryHistoryRecord(String opNumber,MHOperationCallback.JsonCallback callback){
        MHRequestExecutor.execute(new RequestSingleAdvisoryHistoryRecord(opNumber,new HttpJsonObjectCallback(callback, true)));
    }

    public static void querySingleNotarizationAdvisoryHistoryRecord(String opNumber,MHOperationCallback.JsonCallback callback){
        MHRequestExecutor.execute(new RequestSingleNOtarizationAdvisoryHistoryRecord(opNumber,new HttpJsonObjectCallback(callback, true)));
    }


    public static void queryConfHistoryRecordsByOpNumber(String opNumber ,MHOperationCallback.JsonCallback callback){
        MHRequestExecutor.execute(new RequestConfHistoryRecordByOpMumber(opNumber,new HttpJsonObjectCallback(callback, true)));
    }

    /**
     * RequestAddHistoryRecord's validate requires lawUID, lawfirmuuid and consulttype to be
     * non-empty and checks none of the other arguments.
     */
    public static void addHistoryRecord(String lawUID,String lawfirmuuid,String orguuid,String orgdes,String locationdn,String locationdes,String consulttype ,MHOperationCallback.JsonCallback callback) {
        MHRequestExecutor.execute(new RequestAddHistoryRecord(lawUID,lawfirmuuid,orguuid,orgdes,locationdn,locationdes,consulttype,new HttpJsonObjectCallback(callback, true)));
    }


    /**
     * Posts to the same path as addHistoryRecord, but sends no organisation description, location
     * or consult type fields.
     */
    public static void addAdvisoryHistoryRecord(String lawUID,String lawfirmuuid,String orgUUID,MHOperationCallback.JsonCallback callback) {
        MHRequestExecutor.execute(new RequestAddAdvisoryHistoryRecordNew(lawUID,lawfirmuuid,orgUUID,new HttpJsonObjectCallback(callback, true)));
    }

    public static void addNotaryAdvisoryHistoryRecord(String lawUID,String qrcode,String deviceid,MHOperationCallback.JsonCallback callback) {
        MHRequestExecutor.execute(new RequestAddNotaryAdvisoryHistoryRecordNew(lawUID,qrcode,deviceid,new HttpJsonObjectCallback(callback, true)));
    }


    /**
     * Checks one user: the id goes into a one-element set because the request sends a queryList.
     */
    public static void checkContactOnline(String consulttype,final String userId,final ContactOnline listener) {

        Set<String> userIdSet = new HashSet<>();
        userIdSet.add(userId);
        MHRequestExecutor.execute(new RequestContactOnline(consulttype,userIdSet, new HttpJsonObjectCallback(new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject response) {
                // Runs the base JsonCallback handling before inspecting the reply.
                super.onSuccess(response);
                // A null or JSON-null body is reported as offline.
                if (response != null && !response.isJsonNull()) {
                    ContactOnlineBean bean = GsonUtil.getGson().fromJson(response, ContactOnlineBean.class);
                    // A null list and an empty list both fall through to onOffline.
                    if (bean!= null && bean.getUserstatusList() != null && bean.getUserstatusList().size() > 0) {
                        List<ContactOnlineBean.Data.Userstatus> userstatusList = bean.getUserstatusList();
                        for (ContactOnlineBean.Data.Userstatus userstatus : userstatusList) {
                            // The ids are compared as strings, so the server must return userid in
                            // the same form the caller passed, for example "1024" and not "01024".
                            if (userId.equals(userstatus.getUid()) && userstatus.isOnline()) {
                                // The return ends the scan at the first entry for this user that
                                // is online.
                                listener.onOnline();
                                return;
                            } else {
                                listener.onOffline();
                            }
                        }
                    } else {
                        listener.onOffline();
                    }
                } else {
                    listener.onOffline();
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable JsonObject errorResponse) {
                // Any request failure is reported to the listener as offline, so onOnline fires
                // only for a matching online entry.
                super.onFailure(errorCode, errorResponse);
                listener.onOffline();
            }
        },true)));

    }

    /**
     * 查询律助的咨询记录 代理律师身份查询
     * @param lawaidStatus
     * @param callback
     */
    public static void listAgentAllLawHelpHistoryRecords(String lawaidStatus, MHOperationCallback.JsonCallback callback){
        // Queries as agent: the current user's id fills agentUID, with page "1", cnt "20" and
        // pagecnt "5".
        long userId = MHCore.getInstance().getContactService().getMyId();
        MHRequestExecutor.execute(new RequestAgentAllLawHelpHistoryRecord(String.valueOf(userId),lawaidStatus,"1","20","5",new HttpJsonObjectCallback(callback, true)));
    }

    /**
     * 查询律助的咨询记录 申请人身份查询
     * @param lawaidStatus
     * @param callback
     */
    public static void listApplicantAllLawHelpHistoryRecords(String lawaidStatus,MHOperationCallback.JsonCallback callback){
        // Uses the same search path as the agent query, but puts the current id in applicantUID.
        long  userId = MHCore.getInstance().getContactService().getMyId();
        MHRequestExecutor.execute(new RequestApplicantAllLawHelpHistoryRecord(String.valueOf(userId),lawaidStatus,"1","20","5",new HttpJsonObjectCallback(callback, true)));
    }

    public static void listNotarizationAdvisoryHistoryRecords(MHOperationCallback.JsonCallback callback){

        // Uses the same paging strings as the law and mediation lists.
        MHRequestExecutor.execute(new RequestListNotarizationAdvisoryHistoryRecord("1","20","5",new HttpJsonObjectCallback(callback, true)));
    }

    /**
     * Listener for checkContactOnline; both methods are called from within the HTTP callback.
     */
    public interface ContactOnline {
        void onOnline();
        void onOffline();
    }

}
