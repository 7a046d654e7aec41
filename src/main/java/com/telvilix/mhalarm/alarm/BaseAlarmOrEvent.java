/*
 * Base for every reportable alarm or event: a fixed integer type, an abstract key bean identifying
 * the subject, and a serial number drawn from a static counter when the object is built. Equality
 * and hashing rest on the type plus the key bean. compare orders by ObjectUtil's comparison first
 * and falls back to creation order.
 */
package com.telvilix.mhalarm.alarm;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ObjectUtil;

public abstract class BaseAlarmOrEvent {
    protected final int type;
    @Nullable
    public abstract JsonBean getKeyBean();

    private int serialNumber;

    /**
     * Shared by all subclasses; the first object built gets serial 1, the next 2, and so on.
     */
    private static int nextSerial = 1;

    protected BaseAlarmOrEvent(int type) {
        this.type = type;
        serialNumber = nextSerial++;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseAlarm) {
            BaseAlarm baseAlarm = (BaseAlarm) o;
            return this.getType() == baseAlarm.getType() && ObjectUtil.objectsEqual(this.getKeyBean(), baseAlarm.getKeyBean());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        JsonBean keyBean = getKeyBean();
        if (keyBean == null) {
            // A null key bean hashes to the bare type; otherwise type 453 with key hash h gives
            // 453 ^ h.
            return getType();
        } else {
            return getType() ^ keyBean.hashCode();
        }
    }

    public int getType() {
        return type;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    /**
     * The default null makes ReportApi's callbacks skip forwarding the server response.
     */
    protected MHOperationCallback<JsonObject, JsonObject> getOperationCallback() {
        return null;
    }

    /**
     * 序列号按系统顺序增长
     */
    public static int compare(BaseAlarmOrEvent o1, BaseAlarmOrEvent o2) {
        Integer compare = ObjectUtil.compareObjects(o1, o2);
        if (compare != null) {
            return compare;
        } else {
            // Serials only grow, so the older object sorts first: serial 3 against 7 gives -4.
            return o1.getSerialNumber() - o2.getSerialNumber();
        }
    }
}
