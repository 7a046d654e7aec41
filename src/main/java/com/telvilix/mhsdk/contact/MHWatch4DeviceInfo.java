/*
 * Provides the watch plumbing for device info: five scalar fields (adminId, sn, model,
 * lastRegisterTime, underControl) and a users set. WatchableDeviceInfo reads and writes each field
 * through a reflected Field handle, and publishes a field event only when the value actually
 * changes. DeviceInfoWatcher checks the source type, applies filterEvent, then routes each event
 * to one callback by class. fieldClasses maps each field name to its event class, and each event
 * class passes that same name to its base class.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldBoolean;
import com.telvilix.mhsdk.watch.WatchEventFieldLong;
import com.telvilix.mhsdk.watch.WatchEventFieldString;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

import java.lang.reflect.Field;
import java.util.HashMap;

@SuppressWarnings("unused") public class MHWatch4DeviceInfo {
/**
 * Marker implemented by this file's event classes; dispatchEvent's bound uses it to reject events
 * from other watch files.
 */
interface IUnifiedEvent {}

    /**
     * Five entries are registered, one per field event. The users set has no entry because its
     * events are set events, not field events.
     */
    static HashMap<String, Class<? extends WatchEventField>> fieldClasses = new HashMap<>();

    static {
        // Each key must match the name string passed by the event class's constructor below; for
        // example, "adminId" here and in ADMIN_ID.
        fieldClasses.put("adminId", MHWatch4DeviceInfo.ADMIN_ID.class);
        fieldClasses.put("lastRegisterTime", MHWatch4DeviceInfo.LAST_REGISTER_TIME.class);
        fieldClasses.put("model", MHWatch4DeviceInfo.MODEL.class);
        fieldClasses.put("sn", MHWatch4DeviceInfo.SN.class);
        fieldClasses.put("underControl", MHWatch4DeviceInfo.UNDER_CONTROL.class);
    }

    public interface MHIDeviceInfoWatchable extends IMHWatchable {}
    static class WatchableDeviceInfo extends MHWatchableObject implements MHIDeviceInfoWatchable {
        /**
         * Each handle is looked up by name once per instance, during construction, through
         * NotifiableHelper; every getter and setter below goes through these handles.
         */
        private final Field adminIdField = NotifiableHelper.findField(this, "adminId");
        private final Field snField = NotifiableHelper.findField(this, "sn");
        private final Field modelField = NotifiableHelper.findField(this, "model");
        private final Field lastRegisterTimeField = NotifiableHelper.findField(this, "lastRegisterTime");
        private final Field underControlField = NotifiableHelper.findField(this, "underControl");

        /**
         * Bounded to this file's events; the setters below call publish directly and take the same
         * route.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void dispatchEvent(@NonNull  T evt) {
            getWatchInfo().publish(evt);
        }

        public long getAdminId() {
            // The stored value is cast to long, which unboxes it.
            return (long) NotifiableHelper.getFieldValue(adminIdField, this);
        }
        /**
         * Reads the old value first, writes only when ObjectUtil.objectsEqual reports a
         * difference, and publishes after the write. Setting 7 over 7 does nothing; setting 7 over
         * 5 stores 7 and publishes ADMIN_ID(5, 7).
         */
        public void setAdminId(long val) {
            long oldVal = getAdminId();
            if(!ObjectUtil.objectsEqual(oldVal, val)) {
                NotifiableHelper.setFieldValue(adminIdField, this, val);
                getWatchInfo().publish(new MHWatch4DeviceInfo.ADMIN_ID(oldVal, val));
            }
        }
        public String getSn() {
            return (String) NotifiableHelper.getFieldValue(snField, this);
        }
        /**
         * Same compare, write, publish order as setAdminId, so a repeated value publishes no SN
         * event.
         */
        public void setSn(String val) {
            String oldVal = getSn();
            if(!ObjectUtil.objectsEqual(oldVal, val)) {
                NotifiableHelper.setFieldValue(snField, this, val);
                getWatchInfo().publish(new MHWatch4DeviceInfo.SN(oldVal, val));
            }
        }
        public String getModel() {
            return (String) NotifiableHelper.getFieldValue(modelField, this);
        }
        /**
         * Publishes MODEL with the old and new strings only on a real change.
         */
        public void setModel(String val) {
            String oldVal = getModel();
            if(!ObjectUtil.objectsEqual(oldVal, val)) {
                NotifiableHelper.setFieldValue(modelField, this, val);
                getWatchInfo().publish(new MHWatch4DeviceInfo.MODEL(oldVal, val));
            }
        }
        /**
         * The time is held and compared as a String, not as a number or date.
         */
        public String getLastRegisterTime() {
            return (String) NotifiableHelper.getFieldValue(lastRegisterTimeField, this);
        }
        /**
         * The old value is read before the write so the event carries both values; equal strings
         * publish nothing.
         */
        public void setLastRegisterTime(String val) {
            String oldVal = getLastRegisterTime();
            if(!ObjectUtil.objectsEqual(oldVal, val)) {
                NotifiableHelper.setFieldValue(lastRegisterTimeField, this, val);
                getWatchInfo().publish(new MHWatch4DeviceInfo.LAST_REGISTER_TIME(oldVal, val));
            }
        }
        public boolean isUnderControl() {
            return (boolean) NotifiableHelper.getFieldValue(underControlField, this);
        }
        /**
         * Going from false to true publishes UNDER_CONTROL(false, true); setting the current value
         * again publishes nothing.
         */
        public void setUnderControl(boolean val) {
            boolean oldVal = isUnderControl();
            if(!ObjectUtil.objectsEqual(oldVal, val)) {
                NotifiableHelper.setFieldValue(underControlField, this, val);
                getWatchInfo().publish(new MHWatch4DeviceInfo.UNDER_CONTROL(oldVal, val));
            }
        }
    }

    public abstract static class DeviceInfoWatcherCombined extends MHWatcherComposited<MHIDeviceInfo> {}
    /**
     * Empty implementations of all eight callbacks, so a subclass overrides only what it needs.
     */
    public static class SimpleDeviceInfoWatcher extends DeviceInfoWatcher {
        @Override public void onAdminIdChanged(@NonNull MHIDeviceInfo o, @NonNull ADMIN_ID evt) {}
        @Override public void onUsersAdded(@NonNull MHIDeviceInfo o, @NonNull USERS_SET.Added evt) {}
        @Override public void onUsersRemoved(@NonNull MHIDeviceInfo o, @NonNull USERS_SET.Removed evt) {}
        @Override public void onUsersCleared(@NonNull MHIDeviceInfo o, @NonNull USERS_SET.Cleared evt) {}
        @Override public void onSnChanged(@NonNull MHIDeviceInfo o, @NonNull SN evt) {}
        @Override public void onModelChanged(@NonNull MHIDeviceInfo o, @NonNull MODEL evt) {}
        @Override public void onLastRegisterTimeChanged(@NonNull MHIDeviceInfo o, @NonNull MHWatch4DeviceInfo.LAST_REGISTER_TIME evt) {}
        @Override public void onUnderControlChanged(@NonNull MHIDeviceInfo o, @NonNull UNDER_CONTROL evt) {}
    }

    public abstract static class DeviceInfoWatcher extends MHSimpleWatcher {

/**
 * Return true to drop an event before routing; by default every event is kept.
 */
public boolean filterEvent(@NonNull MHIDeviceInfo o, @NonNull final WatchEvent evt) {
    return false;
}

@Override public void onEvent(@NonNull IMHWatchable o, @NonNull final WatchEvent evt) {
    // Raw watchers are also given the events of other watchables on the same watch info.
    if (o instanceof MHIDeviceInfo)
        dispatch((MHIDeviceInfo) o, evt);
}

/**
 * Checks event classes in this order: adminId, the three users-set events, sn, model,
 * lastRegisterTime, underControl. It calls the first match only, and an event of any other class
 * calls nothing. None of the setters here publishes USERS_SET events.
 */
final public void dispatch(@NonNull MHIDeviceInfo o, @NonNull final WatchEvent evt){
    if (filterEvent(o, evt)) {
        return;
    }
    if (evt instanceof ADMIN_ID) {
        onAdminIdChanged(o, (ADMIN_ID) evt);
    }
    else if (evt instanceof USERS_SET.Added) {
        onUsersAdded(o, (USERS_SET.Added) evt);
    }
    else if (evt instanceof USERS_SET.Removed) {
        onUsersRemoved(o, (USERS_SET.Removed) evt);
    }
    else if (evt instanceof USERS_SET.Cleared) {
        onUsersCleared(o, (USERS_SET.Cleared) evt);
    }
    else if (evt instanceof SN) {
        onSnChanged(o, (SN) evt);
    }
    else if (evt instanceof MODEL) {
        onModelChanged(o, (MODEL) evt);
    }
    else if (evt instanceof MHWatch4DeviceInfo.LAST_REGISTER_TIME) {
        onLastRegisterTimeChanged(o, (MHWatch4DeviceInfo.LAST_REGISTER_TIME) evt);
    }
    else if (evt instanceof UNDER_CONTROL) {
        onUnderControlChanged(o, (UNDER_CONTROL) evt);
    }
}

public abstract void onAdminIdChanged(@NonNull MHIDeviceInfo o, @NonNull ADMIN_ID evt);
public abstract void onUsersAdded(@NonNull MHIDeviceInfo o, @NonNull USERS_SET.Added evt);
public abstract void onUsersRemoved(@NonNull MHIDeviceInfo o, @NonNull USERS_SET.Removed evt);
public abstract void onUsersCleared(@NonNull MHIDeviceInfo o, @NonNull USERS_SET.Cleared evt);
public abstract void onSnChanged(@NonNull MHIDeviceInfo o, @NonNull SN evt);
public abstract void onModelChanged(@NonNull MHIDeviceInfo o, @NonNull MODEL evt);
public abstract void onLastRegisterTimeChanged(@NonNull MHIDeviceInfo o, @NonNull MHWatch4DeviceInfo.LAST_REGISTER_TIME evt);
public abstract void onUnderControlChanged(@NonNull MHIDeviceInfo o, @NonNull UNDER_CONTROL evt);
    }

    /**
     * Events for the users set of contacts, each tagged with the set name; Added and Removed carry
     * the contact, and Cleared carries none.
     */
    public static class USERS_SET {
        static public final String name = "users";
        static public class Added extends WatchEventSetAdded<MHIContact> implements IUnifiedEvent {
            /**
             * The one-argument form records a null cause; the two-argument form passes the
             * caller's cause through.
             */
            @Keep public Added(MHIContact element) {
                super(USERS_SET.name, element, null);
            }
            @Keep public Added(MHIContact element, WatchEventCollection.Cause cause) {
                super(USERS_SET.name, element, cause);
            }
        }

        static public class Removed extends WatchEventSetRemoved<MHIContact> implements IUnifiedEvent {
            @Keep public Removed(MHIContact element) {
                super(USERS_SET.name, element, null);
            }
            @Keep public Removed(MHIContact element, WatchEventCollection.Cause cause) {
                super(USERS_SET.name, element, cause);
            }
        }

        static public class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep public Cleared() {
                super(USERS_SET.name, null);
            }
            @Keep public Cleared(WatchEventCollection.Cause cause) {
                super(USERS_SET.name, cause);
            }
        }

    }

    /**
     * Field-change event carrying the old and new adminId as longs; setAdminId builds it only when
     * the value changes.
     */
    static public class ADMIN_ID extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep public ADMIN_ID(long old_value, long new_value) {
            super("adminId", old_value, new_value);
        }
    }

    /**
     * Carries the old and new sn strings under the name "sn", which matches its fieldClasses key.
     */
    static public class SN extends WatchEventFieldString implements IUnifiedEvent {
        @Keep public SN(String old_value, String new_value) {
            super("sn", old_value, new_value);
        }
    }

    static public class MODEL extends WatchEventFieldString implements IUnifiedEvent {
        @Keep public MODEL(String old_value, String new_value) {
            super("model", old_value, new_value);
        }
    }

    /**
     * A String-typed field event, matching the String getter and setter for lastRegisterTime.
     */
    static public class LAST_REGISTER_TIME extends WatchEventFieldString implements IUnifiedEvent {
        @Keep public LAST_REGISTER_TIME(String old_value, String new_value) {
            super("lastRegisterTime", old_value, new_value);
        }
    }

    /**
     * A boolean field event; its old value is the one read by isUnderControl before the write.
     */
    static public class UNDER_CONTROL extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep public UNDER_CONTROL(boolean old_value, boolean new_value) {
            super("underControl", old_value, new_value);
        }
    }

}
