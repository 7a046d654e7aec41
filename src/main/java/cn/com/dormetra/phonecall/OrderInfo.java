/*
 * fromJson builds an order from one JSON object. It copies the top-level fields, then walks the
 * devices array and turns each entry into a BoxInfo filed under its model. Each box's postal
 * details fall back to the order's own address, name and phone, and deviceCount counts the boxes
 * over all models.
 */
package cn.com.dormetra.phonecall;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.GsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * A box order as answered by /contact/fetch/order: the buyer, the postal address and the ordered
 * boxes grouped by model (in the order the answer lists them).
 * Keys read: order_seq, user, mobile, amount, order_time (ms), rec_address, rec_name, rec_phone and
 * devices [{model, sn, id, express_name, express_id, rec_address, rec_name, rec_phone}].
 */
public class OrderInfo {

    public String orderNum;
    public String user;
    public String mobile;
    public String amount;
    public Calendar orderTime;
    public String postAddress;
    public String postName;
    public String postPhone;
    public int deviceCount;
    /**
     * The key is the device's model, or "" when it has none; each list keeps its devices in answer
     * order.
     */
    public LinkedHashMap<String, ArrayList<BoxInfo>> boxes = new LinkedHashMap<>();

    public static class BoxInfo {
        public String sn;
        /**
         * Holds -1 when the device carries no id.
         */
        public long contactId;
        public PostInfo postInfo = new PostInfo();
    }

    public static class PostInfo {
        public String expressName;
        public String expressId;
        public String address;
        public String name;
        public String phone;
    }

    public static OrderInfo fromJson(JsonObject json) {
        OrderInfo info = new OrderInfo();
        info.orderNum = GsonUtil.getString(json, "order_seq");
        info.user = GsonUtil.getString(json, "user");
        info.mobile = GsonUtil.getString(json, "mobile");
        info.amount = GsonUtil.getString(json, "amount");
        info.orderTime = Calendar.getInstance();
        // A missing order_time gives 0, the start of the epoch.
        info.orderTime.setTimeInMillis(GsonUtil.optLong(json, "order_time", 0));
        info.postAddress = GsonUtil.getString(json, "rec_address");
        info.postName = GsonUtil.getString(json, "rec_name");
        info.postPhone = GsonUtil.getString(json, "rec_phone");

        // The has check keeps getJsonArray from being called for a missing key; the order then has
        // no boxes and a deviceCount of 0.
        JsonArray devices = json.has("devices") ? GsonUtil.getJsonArray(json, "devices") : null;
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                // Gson's getAsJsonObject throws IllegalStateException when an entry is not an
                // object.
                JsonObject device = devices.get(i).getAsJsonObject();
                BoxInfo box = new BoxInfo();
                box.sn = GsonUtil.getString(device, "sn");
                box.contactId = GsonUtil.optLong(device, "id", -1);
                box.postInfo.expressName = GsonUtil.getString(device, "express_name");
                box.postInfo.expressId = GsonUtil.getString(device, "express_id");
                // A device without its own rec_address, rec_name or rec_phone takes the order's
                // value, e.g. the order's rec_name.
                box.postInfo.address = GsonUtil.optString(device, "rec_address", info.postAddress);
                box.postInfo.name = GsonUtil.optString(device, "rec_name", info.postName);
                box.postInfo.phone = GsonUtil.optString(device, "rec_phone", info.postPhone);
                // Example: devices of models A, B, A give boxes {A: [first, third], B: [second]}
                // and a deviceCount of 3.
                String model = GsonUtil.optString(device, "model", "");
                ArrayList<BoxInfo> list = info.boxes.get(model);
                if (list == null) {
                    list = new ArrayList<>();
                    info.boxes.put(model, list);
                }
                list.add(box);
                info.deviceCount++;
            }
        }
        return info;
    }
}
