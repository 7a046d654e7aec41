/*
 * Keeps two shared maps from box contacts to their order details, rebuilt from a device-list
 * response. fetchBoxOrders asks ContactRequestUtil.listDevices for the list. On success it clears
 * and refills devicesByContact from the "devices" array and useDevicesByContact from "usedevices",
 * then hands the result on to super.onSuccess. parseDevices resolves each entry to a contact
 * through MHContactFactory and updates that contact's name and device info in place. It pairs each
 * contact with a BoxOrderInfo built by fromJson. Both maps are LinkedHashMaps, so they keep the
 * order of the response arrays.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;

import java.util.LinkedHashMap;

public class BoxOrderInfo {
    /**
     * Boxes from the "devices" array of the last successful fetch, keyed by contact in response
     * order; the whole content is replaced on each fetch.
     */
    public static LinkedHashMap<MHIContact, BoxOrderInfo> devicesByContact = new LinkedHashMap<>();
    /**
     * Boxes from the "usedevices" array of the last successful fetch, kept and replaced the same
     * way as devicesByContact.
     */
    public static LinkedHashMap<MHIContact, BoxOrderInfo> useDevicesByContact = new LinkedHashMap();

    public String address;
    public String receiver;
    public String receiverPhone;
    public String startTime;
    public String endTime;
    public String comboId;
    public String comboName;
    public String orderId;
    public String expressId;
    public String expressName;

    /**
     * Each field is read from its own key. address, receiver and receiverPhone have a second
     * source: when the primary key gives null, the "rec_" key is read instead.
     */
    public static BoxOrderInfo fromJson(JsonObject json) {
        BoxOrderInfo info = new BoxOrderInfo();
        info.address = GsonUtil.getString(json, "address");
        info.receiver = GsonUtil.getString(json, "receiver");
        info.receiverPhone = GsonUtil.getString(json, "receiver_phone");
        info.startTime = GsonUtil.getString(json, "st_time");
        info.endTime = GsonUtil.getString(json, "end_time");
        info.comboId = GsonUtil.getString(json, "combo_id");
        info.comboName = GsonUtil.getString(json, "combo_name");
        info.orderId = GsonUtil.getString(json, "oid");
        info.expressId = GsonUtil.getString(json, "express_id");
        info.expressName = GsonUtil.getString(json, "express_name");
        // The primary key wins when both are present. For example, JSON with "receiver":"A" and
        // "rec_name":"B" gives receiver "A"; with only "rec_name":"B" it gives "B".
        if (info.address == null) {
            info.address = GsonUtil.getString(json, "rec_address");
        }
        if (info.receiver == null) {
            info.receiver = GsonUtil.getString(json, "rec_name");
        }
        if (info.receiverPhone == null) {
            info.receiverPhone = GsonUtil.getString(json, "rec_phone");
        }
        return info;
    }

    public static void fetchBoxOrders(final MHOperationCallback.JsonCallback callback) {
        ContactRequestUtil.listDevices(
                new HttpJsonObjectCallback(callback, true) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        // The clear runs before the has() check, so a response without "devices"
                        // leaves the map empty rather than keeping the old entries.
                        devicesByContact.clear();
                        if (result.has("devices")) {
                            JsonArray deviceArray = GsonUtil.getJsonArray(result, "devices");
                            devicesByContact.putAll(parseDevices(deviceArray));
                        }
                        useDevicesByContact.clear();
                        if (result.has("usedevices")) {
                            JsonArray deviceArray = GsonUtil.getJsonArray(result, "usedevices");
                            useDevicesByContact.putAll(parseDevices(deviceArray));
                        }
                        // This runs only after both maps are rebuilt, so code reached from it sees
                        // the new contents.
                        super.onSuccess(result);
                    }
                }
        );
    }

    /**
     * Entries whose id has no contact, or whose contact already has a type other than box, are
     * skipped. The result map keeps array order.
     */
    private static LinkedHashMap<MHIContact, BoxOrderInfo> parseDevices(JsonArray deviceArray) {
        LinkedHashMap<MHIContact, BoxOrderInfo> devices = new LinkedHashMap<>();
        try {
            for (int i = 0; i < deviceArray.size(); i++) {
                JsonObject device = deviceArray.get(i).getAsJsonObject();
                // A missing "id" gives -1, which is still passed to getContact; the entry is
                // dropped only if that returns null.
                final long deviceId = GsonUtil.optLong(device, "id", -1);
                MHContact box = MHContactFactory.getInstance().getContact(deviceId);
                if (box == null) {
                    continue;
                }

                // A contact with no type yet is marked as a box; a typed contact is only updated
                // when it is a box, and typed contacts that are not boxes are left out of the
                // result.
                if (box.getContactType() == null) {
                    box.setType(MHIContact.ContactType.BOX);
                } else if (!box.isBox()) {
                    continue;
                }

                if (device.has("name")) {
                    box.setName(GsonUtil.getString(device, "name"));
                }
                if (device.has("nickname")) {
                    box.setNickname(GsonUtil.getString(device, "nickname"));
                }
                // Each device-info field is set only when its key is present, so an absent key
                // keeps the value the contact already had.
                MHDeviceInfo deviceInfo = box.getDeviceInfo();
                if (deviceInfo != null) {
                    if (device.has("sn")) {
                        deviceInfo.setSn(GsonUtil.getString(device, "sn"));
                    }
                    if (device.has("model")) {
                        deviceInfo.setModel(GsonUtil.getString(device, "model"));
                    }
                    if (device.has("last_register")) {
                        deviceInfo.setLastRegisterTime(GsonUtil.getString(device, "last_register"));
                    }
                    if (device.has("dcstatus")) {
                        deviceInfo.setUnderControlFromMode(GsonUtil.getString(device, "dcstatus"));
                    }
                }

                // The order details are parsed from the same device object, so one array element
                // supplies both the contact updates and its BoxOrderInfo.
                devices.put(box, fromJson(device));

            }
        } catch (Exception e) {
            // An exception, for example from getAsJsonObject on an element that is not an object,
            // ends the whole loop. Entries already added are still returned.
            MxLog.error(null, e, "retrieveMyDevicesByJson error", new Object[0]);
        }

        return devices;
    }
}
