/*
 * Builds server requests for contacts, devices, friends, boxes, addresses, location reports and
 * pushes, and hands each one to MHRequestExecutor.execute. No method waits for a result; the
 * result arrives later through the callback passed in. Most methods read the self id from the
 * contact service at call time. Every id is turned into a decimal string with String.valueOf
 * before it goes into a request. The class holds no state of its own, so calls can come in any
 * order; the location helpers first parse raw Gson objects into request beans.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.common.RequestUploadImage;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactRequestUtil {

    /**
     * The self id is read on each call and not cached here; parent is passed through unchanged.
     */
    static void listContacts(String parent, HttpCallback1<RequestListContacts.SuccessRsp> callback) {
        long selfId = MHCore.getInstance().getContactService().getMyId();
        RequestListContacts requestListContacts = new RequestListContacts(String.valueOf(selfId), parent, callback);
        MHRequestExecutor.execute(requestListContacts);
    }

    /**
     * Sets only the id on a single ContactInfo in a singleton set, whereas fetchContactsDetail
     * also sends each contact's server version flag.
     */
    static void fetchContactDetail(@NonNull String contactId, HttpCallback1<RequestContactsDetail.SuccessRsp> callback) {
        RequestContactsDetail.ContactInfo contactInfo = new RequestContactsDetail.ContactInfo();
        contactInfo.id = contactId;
        RequestContactsDetail requestDetail = new RequestContactsDetail(Collections.singleton(contactInfo), callback);
        MHRequestExecutor.execute(requestDetail);
    }

    /**
     * Queries the self address entry with condition type "CC". The JsonCallback is wrapped in an
     * HttpJsonObjectCallback built with true, as in queryAddressDetail, queryAddressOrg and
     * fetchOrder.
     */
    public static void queryAddressDetailWithCorrection( MHOperationCallback.JsonCallback operationCallback) {
        RequestQueryAddressDetailWithCorrection.Conditions conditions = new RequestQueryAddressDetailWithCorrection.Conditions();
        conditions.uid = String.valueOf(MHCore.getInstance().getContactService().getMyId());
        conditions.type = "CC";
        MHRequestExecutor.execute(new RequestQueryAddressDetailWithCorrection("",conditions, new HttpJsonObjectCallback(operationCallback, true)));
    }

    /**
     * Sends the uid asked for together with the self id as a one-element array; the empty first
     * argument matches the other address queries.
     */
    public static void queryAddressDetail(String uid, MHOperationCallback.JsonCallback operationCallback) {
        long spl = MHCore.getInstance().getContactService().getMyId();
        MHRequestExecutor.execute(new RequestQueryAddressDetail("",uid ,new String[]{String.valueOf(spl)}, new HttpJsonObjectCallback(operationCallback, true)));
    }

    /**
     * The self id is passed as a string alongside the same empty first argument the other address
     * queries use.
     */
    public static void queryAddressOrg(MHOperationCallback.JsonCallback operationCallback) {
        String spl = String.valueOf(MHCore.getInstance().getContactService().getMyId());
        MHRequestExecutor.execute(new RequestQueryAddressOrg("",spl, new HttpJsonObjectCallback(operationCallback, true)));
    }

    /**
     * Each element is cast to MHContact, so any other MHIContact implementation throws
     * ClassCastException here. The server version flag goes along with each id, and an empty
     * collection still sends a request with an empty set.
     */
    static void fetchContactsDetail(@NonNull Collection<? extends MHIContact> contactInfos, HttpCallback1<RequestContactsDetail.SuccessRsp> callback) {
        HashSet<RequestContactsDetail.ContactInfo> targetIds = new HashSet<>();
        for (MHIContact contactInfo : contactInfos) {
            MHContact contact = (MHContact)contactInfo;
            RequestContactsDetail.ContactInfo target = new RequestContactsDetail.ContactInfo();
            target.id = String.valueOf(contact.getId());
            target.flag = contact.getServerVersionFlag();
            targetIds.add(target);
        }
        RequestContactsDetail requestDetail = new RequestContactsDetail(targetIds, callback);
        MHRequestExecutor.execute(requestDetail);
    }

    /**
     * Collecting into a HashSet<String> drops repeated ids, so two entries with id 7 send "7"
     * once, and input order is not kept.
     */
    static void fetchDevicesDetail(@NonNull Collection<? extends MHIContact> contactInfos, HttpCallback1<RequestDevicesDetail.SuccessRsp> callback) {
        HashSet<String> targetIds = new HashSet<>();
        for (MHIContact contactInfo : contactInfos) {
            targetIds.add(String.valueOf(contactInfo.getId()));
        }
        RequestDevicesDetail requestDetail = new RequestDevicesDetail(targetIds, callback);
        MHRequestExecutor.execute(requestDetail);
    }

    /**
     * Unlike the typed callbacks used elsewhere, the result comes back to an
     * HttpJsonObjectCallback as a JSON object.
     */
    static void listDevices(HttpJsonObjectCallback callback) {
        long selfId = MHCore.getInstance().getContactService().getMyId();
        RequestListDevices requestListDevices = new RequestListDevices(String.valueOf(selfId), callback);
        MHRequestExecutor.execute(requestListDevices);
    }

    /**
     * MOBILE maps to "PERSON", and every other type, a null type included, maps to "TERMINAL"; a
     * null contact throws NullPointerException.
     */
    private static String contactTypeName(MHIContact contact) {
        return contact.getContactType() == MHIContact.ContactType.MOBILE ? "PERSON" : "TERMINAL";
    }

    static void addFriend(@NonNull MHContact contact, boolean bind, String note,
                          HttpCallback1<RequestAddFriend.SuccessRsp> httpCallback) {
        String fromId = String.valueOf(MHCore.getInstance().getContactService().getMyId());
        String toId = String.valueOf(contact.getId());
        // fromType comes from the self contact, so this needs ContactUtil.currentContact() to be
        // non-null, or contactTypeName throws NullPointerException.
        String fromType = contactTypeName(ContactUtil.currentContact());
        String toType = contactTypeName(contact);
        String fromName = ContactUtil.currentContactName();
        String toName = contact.getNickname();
        // bind true sends "bind"; false passes null for the flag.
        String bindFlag = bind ? "bind" : null;
        MHRequestExecutor.execute(new RequestAddFriend(fromId, toId, fromType, toType, fromName, toName, note, bindFlag, httpCallback));
    }

    static void removeFriend(@NonNull MHContact contact, HttpCallback0 httpCallback) {
        long selfId = MHCore.getInstance().getContactService().getMyId();
        MHRequestExecutor.execute(new RequestRemoveFriend(String.valueOf(selfId), String.valueOf(contact.getId()), httpCallback));
    }

    /**
     * Null entries are skipped, and the LinkedList keeps input order and repeats, so ids 3, 3, 5
     * send "3", "3", "5".
     */
    static void fetchContactsName(Collection<MHIContact> contacts, HttpCallback1<RequestContactsName.SuccessRsp> httpCallback) {
        List<String> targetIds = new LinkedList<>();
        for (MHIContact contact : contacts) {
            if (contact == null) {
                continue;
            }
            targetIds.add(String.valueOf(contact.getId()));
        }
        MHRequestExecutor.execute(new RequestContactsName(targetIds, httpCallback));
    }

    /**
     * The self id comes from ContactUtil.currentUserId(), which reads the same getMyId() the other
     * methods use.
     */
    static void modifyRemark(MHContact contact, String remark, HttpCallback0 callback) {
        String selfId = String.valueOf(ContactUtil.currentUserId());
        String friendId = String.valueOf(contact.getId());
        MHRequestExecutor.execute(new RequestModifyRemark(selfId, friendId, remark, callback));
    }

    static void modifyStar(MHContact contact, boolean star, HttpCallback0 callback) {
        String selfId = String.valueOf(ContactUtil.currentUserId());
        String friendId = String.valueOf(contact.getId());
        // The star state goes into the request as the string "true" or "false".
        MHRequestExecutor.execute(new RequestModifyStar(selfId, friendId, star ? "true" : "false", callback));
    }

    static void modifyUser(MHContact contact, String name, String nickName, HttpCallback0 callback) {
        String uid = String.valueOf(contact.getId());
        // Gson's addProperty stores a null name or nickName as JSON null, so both keys are always
        // present in the body.
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("nickname", nickName);
        MHRequestExecutor.execute(new RequestModifyUser(uid, body, callback));
    }

    static void controlDevices(@NonNull Map<MHIContact, Boolean> contactBooleanMap,
                               HttpCallback1<RequestDeviceControl.SuccessRsp> callback) {
        Set<RequestDeviceControl.ControlInfo> set = new HashSet<>();
        for (Map.Entry<MHIContact, Boolean> contactBooleanEntry : contactBooleanMap.entrySet()) {
            String uid = String.valueOf(contactBooleanEntry.getKey().getId());
            // true selects "UC" and false selects "NC", so {device 9: true} yields
            // ControlInfo("9", "UC"); a null map value throws NullPointerException on unboxing.
            String locType = contactBooleanEntry.getValue() ? "UC":"NC";
            set.add(new RequestDeviceControl.ControlInfo(uid,locType));
        }
        MHRequestExecutor.execute(new RequestDeviceControl(set, callback));
    }


    /**
     * Forwards every field unchanged; gender is a boxed Integer, so it may be null here.
     */
    static void putPersonInfo(String uid, String name, String mobile, Integer gender,String nickName,String  mail,String  telephoneNumber,String employeeNumber,String description,HttpCallback0 callback) {
        MHRequestExecutor.execute(new RequestPutPersonInfo(uid, name, mobile, gender, nickName ,mail,telephoneNumber,employeeNumber,description,callback));
    }

    /**
     * A null or empty array sends nothing, and the callback is then never called. Each element is
     * cast to JsonObject, so an element that is not an object throws ClassCastException.
     */
    public  static void reportLocationTrack(JsonArray locations, HttpJsonObjectCallback callback) {
        if(locations != null && locations.size() > 0) {
            List<RequestReportLocationTrack.LocationBean> locationBeanlist = new ArrayList<>();
            for (int i = 0; i < locations.size(); i++){
                JsonObject location = (JsonObject) locations.get(i);
                 // parseLocationBean returns null only for a null object. The check and the add
                 // each call it, building two beans per element, and only the second bean is kept.
                 if (parseLocationBean(location) != null) {
                    locationBeanlist.add(parseLocationBean(location));
                 }
            }
            MHRequestExecutor.execute(new RequestReportLocationTrack(locationBeanlist, callback));
        }
    }

    /**
     * Same gate as reportLocationTrack: a null or empty array sends nothing and never calls back.
     */
    public  static void reportLocationCorrect(JsonArray locations, HttpJsonObjectCallback callback) {
        if(locations != null && locations.size() > 0) {
            List<RequestReportLocationCorrect.LocationBeanCorrect> locationBeanlistNew = new ArrayList<>();
            for (int i = 0; i < locations.size(); i++){
                JsonObject location = (JsonObject) locations.get(i);
                // The null check calls parseLocationBean, while the added bean comes from
                // parseLocationBeanCorrect; both return null only for a null object.
                if (parseLocationBean(location) != null) {
                    locationBeanlistNew.add(parseLocationBeanCorrect(location));
                }
            }
            MHRequestExecutor.execute(new RequestReportLocationCorrect(locationBeanlistNew,callback));
        }
    }

    /**
     * Missing fields take defaults: longitude and latitude -1, time -1 and loctype 0, with time
     * and loctype turned into strings. For example, {"time":1000,"loctype":2} with no latLonPoint
     * gives a null LocationData, "1000" and "2".
     */
    private static RequestReportLocationTrack.LocationBean  parseLocationBean(JsonObject value) {
        RequestReportLocationTrack.LocationBean locationBean = null;
        if (value != null) {
            RequestReportLocationTrack.LocationData locationData = null;
            // Gson returns null for an absent member, leaving locationData null; a member that is
            // not an object throws ClassCastException.
            JsonObject jsonObject = value.getAsJsonObject("latLonPoint");
            if (jsonObject != null) {
                // The arguments after the "Point" type are passed longitude first, then latitude.
                locationData = new RequestReportLocationTrack.LocationData("Point",
                        GsonUtil.optDouble(jsonObject, "longitude", -1L),
                        GsonUtil.optDouble(jsonObject, "latitude", -1L));
            }
            long time = GsonUtil.optLong(value, "time", -1L);
            int locType = GsonUtil.optInt(value, "loctype",0);
            String timeStr = String.valueOf(time);
            String locTypeStr = String.valueOf(locType);
            locationBean = new RequestReportLocationTrack.LocationBean(locationData, timeStr, locTypeStr);
        }
        return locationBean;
    }

    /**
     * Parses point, time and loctype with the same defaults as parseLocationBean, and adds nine
     * address text fields read by GsonUtil.getString.
     */
    private static RequestReportLocationCorrect.LocationBeanCorrect parseLocationBeanCorrect(JsonObject value) {
        RequestReportLocationCorrect.LocationBeanCorrect locationBeanCorrect = null;
        if (value != null) {
            RequestReportLocationCorrect.LocationDataCorrect locationData = null;
            JsonObject jsonObject = value.getAsJsonObject("latLonPoint");
            if (jsonObject != null) {
                locationData = new RequestReportLocationCorrect.LocationDataCorrect("Point",
                        GsonUtil.optDouble(jsonObject, "longitude", -1L),
                        GsonUtil.optDouble(jsonObject, "latitude", -1L));
            }
            long time = GsonUtil.optLong(value, "time", -1L);
            int locType = GsonUtil.optInt(value, "loctype",0);
            String desc = GsonUtil.getString(value, "desc");
            String country = GsonUtil.getString(value, "country");
            String provCode = GsonUtil.getString(value, "provCode");
            String provName = GsonUtil.getString(value, "provName");
            String cityCode = GsonUtil.getString(value, "cityCode");
            String cityName = GsonUtil.getString(value, "cityName");
            String areaCode = GsonUtil.getString(value, "areaCode");
            String areaName = GsonUtil.getString(value, "areaName");
            String street = GsonUtil.getString(value, "street");
            // The phone number and region are taken from the self contact, not from the location
            // object. This needs a non-null self contact, or it throws NullPointerException.
            String phoneNumberKey = MHCore.getInstance().getContactService().getCurrentContact().getDn();
            String regionKey = MHCore.getInstance().getContactService().getCurrentContact().getUuid();
            String timeStr = String.valueOf(time);
            String locTypeStr = String.valueOf(locType);
            locationBeanCorrect = new RequestReportLocationCorrect.LocationBeanCorrect(locationData, timeStr, locTypeStr,
                     desc,  country,  provCode,  provName,  cityCode,  cityName,  areaCode,  areaName,  street,  phoneNumberKey, regionKey);
        }
        return locationBeanCorrect;
    }

    /**
     * The course id is passed straight through, and the JSON result goes to httpCallback.
     */
    public static void fetchCourseOpNum(String courseId, HttpJsonObjectCallback httpCallback) {
        MHRequestExecutor.execute(new RequestCourseOpNum(courseId, httpCallback));
    }

    /**
     * Wraps the JsonCallback in an HttpJsonObjectCallback built with true, like the address
     * queries.
     */
    public static void fetchOrder(String orderId, MHOperationCallback.JsonCallback httpCallback) {
        MHRequestExecutor.execute(new RequestFetchOrder(orderId, new HttpJsonObjectCallback(httpCallback, true)));
    }

    static void fetchBox(String boxId, HttpCallback0 httpCallback) {
        MHRequestExecutor.execute(new RequestFetchBox(boxId, httpCallback));
    }

    /**
     * Device ids are gathered in a HashSet, so repeats are sent once and order is lost; only the
     * id of toBox is used.
     */
    static void transferDevices(Collection<? extends MHIContact> devices, MHContact toBox, HttpCallback0 httpCallback) {
        String toBoxId = String.valueOf(toBox.getId());
        Collection<String> devNumbers = new HashSet<>();
        for (MHIContact device : devices) {
            devNumbers.add(String.valueOf(device.getId()));
        }
        MHRequestExecutor.execute(new RequestTransferDevices(toBoxId, devNumbers, httpCallback));
    }

    /**
     * Collects user ids the same way as transferDevices; additionalNote goes along unchanged.
     */
    static void addBoxUser(MHContact currentBox, Collection<? extends MHIContact> allUsers, String additionalNote, HttpCallback0 httpCallback) {
        String boxId = String.valueOf(currentBox.getId());
        Collection<String> userIds = new HashSet<>();
        for (MHIContact allUser : allUsers) {
            userIds.add(String.valueOf(allUser.getId()));
        }
        MHRequestExecutor.execute(new RequestBoxUserAdd(boxId, userIds, additionalNote, httpCallback));
    }

    /**
     * Only the box id goes into this request.
     */
    static void acceptBoxUser(MHContact currentBox, HttpCallback0 httpCallback) {
        String boxId = String.valueOf(currentBox.getId());
        MHRequestExecutor.execute(new RequestBoxUserAccept(boxId, httpCallback));
    }

    static void applyBoxUserByScan(MHContact currentBox, HttpCallback0 httpCallback) {
        String boxId = String.valueOf(currentBox.getId());
        MHRequestExecutor.execute(new RequestBoxUserApplyByScan(boxId, httpCallback));
    }

    /**
     * Repeated user ids collapse in the HashSet, as in addBoxUser.
     */
    static void removeBoxUser(MHContact currentBox, Collection<? extends MHIContact> removeUsers, HttpCallback0 httpCallback) {
        String boxId = String.valueOf(currentBox.getId());
        Collection<String> userIds = new HashSet<>();
        for (MHIContact removeUser : removeUsers) {
            userIds.add(String.valueOf(removeUser.getId()));
        }
        MHRequestExecutor.execute(new RequestBoxUserRemove(boxId, userIds, httpCallback));
    }

    /**
     * Reads the self id from MHContactService.getInstance() directly instead of going through
     * MHCore.
     */
    static void fetchMyImAccount(HttpCallback1<RequestMyImAccount.SuccessRsp> callback) {
        String uid = String.valueOf(MHContactService.getInstance().getMyId());
        MHRequestExecutor.execute(new RequestMyImAccount(uid, callback));
    }

    /**
     * The target URL comes from the photo helper for the current contact and is chosen by isThumb;
     * src is handed to RequestUploadImage unchanged.
     */
    static void uploadContactPhoto(boolean isThumb, String src, HttpCallback0 callback) {
        ContactPhotoHelper helper = ContactPhotoHelper.getInstance(ContactUtil.currentContact());
        String url = helper.getImageUrl(isThumb);
        MHRequestExecutor.execute(new RequestUploadImage(url, src, callback));
    }

    /**
     * Ids become strings in input order with repeats kept; a null element throws
     * NullPointerException on toString.
     */
    public static void authPush(Collection<Long> targetContactIds, JsonObject msgContent, CallbackX<RequestAuthPush.SuccessRsp, ?> callbackX) {
        List<String> targetIds = new LinkedList<>();
        for (Long contactId : targetContactIds) {
            targetIds.add(contactId.toString());
        }
        MHRequestExecutor.execute(new RequestAuthPush(targetIds, msgContent, callbackX));
    }
}
