/*
 * Defines contact change notification: event classes, a watcher that routes them, and a watchable
 * whose setters publish them. There is one event class per contact field, carrying the field name
 * and its old and new values, plus a value-less photo-set event. A WatchableContact setter reads
 * the current value through a reflective Field, compares it with the new one, writes it and
 * publishes an event on its watch info. A ContactWatcher registered on that watch info receives
 * the event in onEvent, passes it through interceptEvent and then to the single callback matching
 * its class. The static fieldClassByName map pairs each field-name string with its event class.
 * The same strings name the reflected fields and the events, so the three have to stay in step.
 */
package com.telvilix.mhsdk.contact;

import android.location.Location;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.MHIContact.ContactType;
import com.telvilix.mhsdk.contact.MHIContact.MHFriendship;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldBoolean;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldString;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Contact Watch 的相关类定义。
 */
public class MHWatch4Contact {

    /**
     * Contact watchable: adds a typed registration method for ContactWatcher on top of the generic
     * and device-info watchable contracts.
     */
    public interface MHIContactWatchable extends IMHWatchable, MHWatch4DeviceInfo.MHIDeviceInfoWatchable {
        /**
         * Takes only ContactWatcher, so anything registered here already routes contact events to
         * typed callbacks.
         */
        void addWatcher(@NonNull ContactWatcher watcher);
    }

    /**
     * Base watcher for contact events. Subclasses implement one callback per event class. Routing
     * is fixed in dispatchEvent, and the only hook before routing is interceptEvent.
     */
    public static abstract class ContactWatcher extends MHSimpleWatcher {

        /**
         * 是否需要拦截这些事件，如果拦截这些事件，本 watcher 的其它方法都不会被调用。
         *
         * @param model  模型对象
         * @param event  事件
         * @return true 表示拦截这些事件。默认返回 false。
         */
        public boolean interceptEvent(@NonNull MHIContact model, @NonNull WatchEvent event) {
            // Returning false by default lets every event reach its typed callback. An override is
            // asked once per event, so returning true for some events suppresses only those calls.
            return false;
        }

        /**
         * Casting after the instanceof check lets dispatchEvent take a typed MHIContact; a
         * non-contact model ends here with no callback and no error.
         */
        @Override
        public void onEvent(@NonNull IMHWatchable model, @NonNull WatchEvent event) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (model instanceof MHIContact)
                dispatchEvent((MHIContact) model, event);
        }

        /**
         * Final so that interception and routing stay the same for every subclass. An event passed
         * here directly skips the model-type check that onEvent makes.
         */
        public final void dispatchEvent(@NonNull MHIContact model, @NonNull WatchEvent event) {
            // Interception runs before any type test, so a true result drops the event even when
            // it would match no callback at all.
            if (interceptEvent(model, event)) {
                return;
            }
            // None of the event classes in this file extends another, so at most one branch
            // matches and the order of the tests does not change the outcome. An event of any
            // other class falls through every branch and is ignored. Example: a TEL event with old
            // value "100" and new value "200" reaches only onTelChanged.
            if (event instanceof NAME) {
                onNameChanged(model, (NAME) event);
            } else if (event instanceof NICKNAME) {
                onNicknameChanged(model, (NICKNAME) event);
            } else if (event instanceof REMARK) {
                onRemarkChanged(model, (REMARK) event);
            } else if (event instanceof TYPE) {
                onTypeChanged(model, (TYPE) event);
            } else if (event instanceof TP_USERID) {
                onTpUseridChanged(model, (TP_USERID) event);
            } else if (event instanceof SERVER_VERSION_FLAG) {
                onServerVersionFlagChanged(model, (SERVER_VERSION_FLAG) event);
            } else if (event instanceof GENDER) {
                onGenderChanged(model, (GENDER) event);
            } else if (event instanceof TEL) {
                onTelChanged(model, (TEL) event);
            } else if (event instanceof SIGN) {
                onSignChanged(model, (SIGN) event);
            } else if (event instanceof EMAIL) {
                onEmailChanged(model, (EMAIL) event);
            } else if (event instanceof AREA) {
                onAreaChanged(model, (AREA) event);
            } else if (event instanceof FAVORITE) {
                onFavoriteChanged(model, (FAVORITE) event);
            } else if (event instanceof LAST_LOCATION) {
                onLastLocationChanged(model, (LAST_LOCATION) event);
            } else if (event instanceof LAST_LOCATION_ADDRESS) {
                onLastLocationAddressChanged(model, (LAST_LOCATION_ADDRESS) event);
            } else if (event instanceof LAST_REPORTED_TIME) {
                onLastReportedTimeChanged(model, (LAST_REPORTED_TIME) event);
            } else if (event instanceof ONLINE) {
                onOnlineChanged(model, (ONLINE) event);
            } else if (event instanceof FRIENDSHIP) {
                onFriendshipChanged(model, (FRIENDSHIP) event);
            } else if (event instanceof PROFESSION) {
                onProfessionChanged(model, (PROFESSION) event);
            } else if (event instanceof ORGANIZATION) {
                onOrganizationChanged(model, (ORGANIZATION) event);
            } else if (event instanceof DEVICE_INFO) {
                onDeviceInfoChanged(model, (DEVICE_INFO) event);
            } else if (event instanceof SHOW_NAME_AND_TEL) {
                onShowNameAndTelChanged(model, (SHOW_NAME_AND_TEL) event);
            } else if (event instanceof CORRECTION) {
                onCorrectionChanged(model, (CORRECTION) event);
            } else if (event instanceof DN) {
                onDnChanged(model, (DN) event);
            } else if (event instanceof DEFAULT_DN) {
                onDefaultDnChanged(model, (DEFAULT_DN) event);
            } else if (event instanceof UUID){
                onUuidChanged(model, (UUID) event);
            } else if (event instanceof CN) {
                onCnChanged(model, (CN) event);
            } else if (event instanceof ORG_TYPE) {
                onOrgTypeChanged(model, (ORG_TYPE) event);
            } else if (event instanceof TERMINAL_TYPE) {
                onTerminalTypeChanged(model, (TERMINAL_TYPE) event);
            } else if (event instanceof EVENT_CONTACT_PHOTO_SET) {
                onContactPhotoSet(model, (EVENT_CONTACT_PHOTO_SET) event);
            }
        }

        /**
         * Every callback receives the event already cast to its own class, so an implementation
         * needs no cast of its own. A concrete watcher has to implement all of them;
         * SimpleContactWatcher supplies empty ones.
         */
        public abstract void onNameChanged(@NonNull MHIContact model, @NonNull NAME newEvent);

        public abstract void onNicknameChanged(@NonNull MHIContact model, @NonNull NICKNAME newEvent);

        public abstract void onRemarkChanged(@NonNull MHIContact model, @NonNull REMARK newEvent);

        public abstract void onTypeChanged(@NonNull MHIContact model, @NonNull TYPE newEvent);

        public abstract void onTpUseridChanged(@NonNull MHIContact model, @NonNull TP_USERID newEvent);

        public abstract void onServerVersionFlagChanged(@NonNull MHIContact model, @NonNull SERVER_VERSION_FLAG newEvent);

        public abstract void onGenderChanged(@NonNull MHIContact model, @NonNull GENDER newEvent);

        public abstract void onTelChanged(@NonNull MHIContact model, @NonNull TEL newEvent);

        public abstract void onSignChanged(@NonNull MHIContact model, @NonNull SIGN newEvent);

        public abstract void onEmailChanged(@NonNull MHIContact model, @NonNull EMAIL newEvent);

        public abstract void onAreaChanged(@NonNull MHIContact model, @NonNull AREA newEvent);

        public abstract void onFavoriteChanged(@NonNull MHIContact model, @NonNull FAVORITE newEvent);

        public abstract void onLastLocationChanged(@NonNull MHIContact model, @NonNull LAST_LOCATION newEvent);

        public abstract void onLastLocationAddressChanged(@NonNull MHIContact model, @NonNull LAST_LOCATION_ADDRESS newEvent);

        public abstract void onLastReportedTimeChanged(@NonNull MHIContact model, @NonNull LAST_REPORTED_TIME newEvent);

        public abstract void onOnlineChanged(@NonNull MHIContact model, @NonNull ONLINE newEvent);

        public abstract void onFriendshipChanged(@NonNull MHIContact model, @NonNull FRIENDSHIP newEvent);

        public abstract void onProfessionChanged(@NonNull MHIContact model, @NonNull PROFESSION newEvent);

        public abstract void onOrganizationChanged(@NonNull MHIContact model, @NonNull ORGANIZATION newEvent);

        public abstract void onDeviceInfoChanged(@NonNull MHIContact model, @NonNull DEVICE_INFO newEvent);

        public abstract void onShowNameAndTelChanged(@NonNull MHIContact model, @NonNull SHOW_NAME_AND_TEL newEvent);

        public abstract void onCorrectionChanged(@NonNull MHIContact model, @NonNull CORRECTION newEvent);

        public abstract void onDnChanged(@NonNull MHIContact model, @NonNull DN newEvent);

        public abstract void onDefaultDnChanged(@NonNull MHIContact model, @NonNull DEFAULT_DN newEvent);

        public abstract void onUuidChanged(@NonNull MHIContact model, @NonNull UUID newEvent);

        public abstract void onCnChanged(@NonNull MHIContact model, @NonNull CN newEvent);

        public abstract void onOrgTypeChanged(@NonNull MHIContact model, @NonNull ORG_TYPE newEvent);

        public abstract void onTerminalTypeChanged(@NonNull MHIContact model, @NonNull TERMINAL_TYPE newEvent);

        public abstract void onContactPhotoSet(@NonNull MHIContact model, @NonNull EVENT_CONTACT_PHOTO_SET newEvent);
    }

    /**
     * No-op adapter: every callback is empty, so a subclass overrides only the changes it cares
     * about, while interceptEvent and the dispatch chain still come from ContactWatcher.
     */
    public static class SimpleContactWatcher extends ContactWatcher {
        @Override
        public void onNameChanged(@NonNull MHIContact model, @NonNull NAME newEvent) {

        }

        @Override
        public void onNicknameChanged(@NonNull MHIContact model, @NonNull NICKNAME newEvent) {

        }

        @Override
        public void onRemarkChanged(@NonNull MHIContact model, @NonNull REMARK newEvent) {

        }

        @Override
        public void onTypeChanged(@NonNull MHIContact model, @NonNull TYPE newEvent) {

        }

        @Override
        public void onTpUseridChanged(@NonNull MHIContact model, @NonNull TP_USERID newEvent) {

        }

        @Override
        public void onServerVersionFlagChanged(@NonNull MHIContact model, @NonNull SERVER_VERSION_FLAG newEvent) {

        }

        @Override
        public void onGenderChanged(@NonNull MHIContact model, @NonNull GENDER newEvent) {

        }

        @Override
        public void onTelChanged(@NonNull MHIContact model, @NonNull TEL newEvent) {

        }

        @Override
        public void onSignChanged(@NonNull MHIContact model, @NonNull SIGN newEvent) {

        }

        @Override
        public void onEmailChanged(@NonNull MHIContact model, @NonNull EMAIL newEvent) {

        }

        @Override
        public void onAreaChanged(@NonNull MHIContact model, @NonNull AREA newEvent) {

        }

        @Override
        public void onFavoriteChanged(@NonNull MHIContact model, @NonNull FAVORITE newEvent) {

        }

        @Override
        public void onLastLocationChanged(@NonNull MHIContact model, @NonNull LAST_LOCATION newEvent) {

        }

        @Override
        public void onLastLocationAddressChanged(@NonNull MHIContact model, @NonNull LAST_LOCATION_ADDRESS newEvent) {

        }

        @Override
        public void onLastReportedTimeChanged(@NonNull MHIContact model, @NonNull LAST_REPORTED_TIME newEvent) {

        }

        @Override
        public void onOnlineChanged(@NonNull MHIContact model, @NonNull ONLINE newEvent) {

        }

        @Override
        public void onFriendshipChanged(@NonNull MHIContact model, @NonNull FRIENDSHIP newEvent) {

        }

        @Override
        public void onProfessionChanged(@NonNull MHIContact model, @NonNull PROFESSION newEvent) {

        }

        @Override
        public void onOrganizationChanged(@NonNull MHIContact model, @NonNull ORGANIZATION newEvent) {

        }

        @Override
        public void onDeviceInfoChanged(@NonNull MHIContact model, @NonNull DEVICE_INFO newEvent) {

        }

        @Override
        public void onShowNameAndTelChanged(@NonNull MHIContact model, @NonNull SHOW_NAME_AND_TEL newEvent) {

        }

        @Override
        public void onCorrectionChanged(@NonNull MHIContact model, @NonNull CORRECTION newEvent) {

        }

        @Override
        public void onDnChanged(@NonNull MHIContact model, @NonNull DN newEvent) {

        }

        @Override
        public void onDefaultDnChanged(@NonNull MHIContact model, @NonNull DEFAULT_DN newEvent) {

        }

        @Override
        public void onUuidChanged(@NonNull MHIContact model, @NonNull UUID newEvent) {

        }

        @Override
        public void onCnChanged(@NonNull MHIContact model, @NonNull CN newEvent) {

        }

        @Override
        public void onOrgTypeChanged(@NonNull MHIContact model, @NonNull ORG_TYPE newEvent) {

        }

        @Override
        public void onTerminalTypeChanged(@NonNull MHIContact model, @NonNull TERMINAL_TYPE newEvent) {

        }

        /**
         * Left empty like the rest; an override receives only the marker event, since a photo set
         * carries no values to inspect.
         */
        @Override
        public void onContactPhotoSet(@NonNull MHIContact model, @NonNull EVENT_CONTACT_PHOTO_SET newEvent) {

        }
    }

    /**
     * Declares no members of its own; it only fixes the composited watcher's model type to
     * MHIContact.
     */
    public static abstract class ContactWatcherCombined extends MHWatcherComposited<MHIContact> {
    }

    /**
     * 联系人监听结构的实现
     */
    static class WatchableContact extends MHWatchableObject implements MHIContactWatchable {

        /**
         * Resolved once per instance during construction. Each lookup uses the same name string
         * that the matching event class passes to its base and that fieldClassByName uses as its
         * key. Every accessor below reads and writes through these Field objects via
         * NotifiableHelper.
         */
        private final Field nameField = NotifiableHelper.findField(this, "name"),
                nicknameField = NotifiableHelper.findField(this, "nickname"),
                remarkField = NotifiableHelper.findField(this, "remark"),
                typeField = NotifiableHelper.findField(this, "type"),
                tpUseridField = NotifiableHelper.findField(this, "tpUserid"),
                serverVersionFlagField = NotifiableHelper.findField(this, "serverVersionFlag"),
                genderField = NotifiableHelper.findField(this, "gender"),
                telField = NotifiableHelper.findField(this, "tel"),
                signField = NotifiableHelper.findField(this, "sign"),
                emailField = NotifiableHelper.findField(this, "email"),
                areaField = NotifiableHelper.findField(this, "area"),
                favoriteField = NotifiableHelper.findField(this, "favorite"),
                lastLocationField = NotifiableHelper.findField(this, "lastLocation"),
                lastLocationAddressField = NotifiableHelper.findField(this, "lastLocationAddress"),
                lastReportedTimeField = NotifiableHelper.findField(this, "lastReportedTime"),
                onlineField = NotifiableHelper.findField(this, "online"),
                friendshipField = NotifiableHelper.findField(this, "friendship"),
                professionField = NotifiableHelper.findField(this, "profession"),
                organizationField = NotifiableHelper.findField(this, "organization"),
                deviceInfoField = NotifiableHelper.findField(this, "deviceInfo"),
                showNameAndTelField = NotifiableHelper.findField(this, "showNameAndTel"),
                correctionField = NotifiableHelper.findField(this, "correction"),
                dnField = NotifiableHelper.findField(this, "dn"),
                defaultDnField = NotifiableHelper.findField(this, "defaultDn"),
                uuidField = NotifiableHelper.findField(this, "uuid"),
                cnField = NotifiableHelper.findField(this, "cn"),
                orgTypeField = NotifiableHelper.findField(this, "orgType"),
                terminalTypeField = NotifiableHelper.findField(this, "terminalType");

        @Override
        public void addWatcher(@NonNull ContactWatcher watcher) {
            // Registration goes to the shared watch info, so the watcher receives every event
            // published through getWatchInfo(), including those from the setters below.
            getWatchInfo().watchWithDefaults(watcher);
        }

        /**
         * The intersection bound accepts only watch events that also implement the package-private
         * IUnifiedEvent, as every event class in this file does. Publishing goes to the same watch
         * info the setters use, so an EVENT_CONTACT_PHOTO_SET passed here reaches the same
         * watchers as a setter's event.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void fireEvent(@NonNull T evt) {
            getWatchInfo().publish(evt);
        }

        public MHIContact.ContactType getContactType() {
            // The stored Object is cast to ContactType; null is returned as null, while a value of
            // any other type throws ClassCastException.
            return (ContactType) NotifiableHelper.getFieldValue(typeField, this);
        }

        /**
         * Pattern shared by every setter here: read the old value through the getter, and return
         * without writing or publishing when ObjectUtil.objectsEqual reports no change. Otherwise
         * write first and publish second, so a watcher that calls the getter from its callback
         * already sees the new value. Example: with type A, setType(A) does nothing, while
         * setType(B) stores B and publishes TYPE(A, B).
         */
        public void setType(ContactType value) {
            ContactType oldValue = getContactType();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(typeField, this, value);
                TYPE evt = new TYPE(oldValue, value);
                // Published directly instead of through fireEvent; both end in
                // getWatchInfo().publish.
                getWatchInfo().publish(evt);
            }
        }

        /**
         * String getters like this one cast the stored Object, so null passes through unchanged.
         */
        public String getTpUserid() {
            return (String) NotifiableHelper.getFieldValue(tpUseridField, this);
        }

        /**
         * Either value may be null; whether null against null counts as a change is left to
         * ObjectUtil.objectsEqual.
         */
        public void setTpUserid(String value) {
            String oldValue = getTpUserid();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(tpUseridField, this, value);
                TP_USERID evt = new TP_USERID(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getServerVersionFlag() {
            return (String) NotifiableHelper.getFieldValue(serverVersionFlagField, this);
        }

        /**
         * Repeated calls with an equal string publish nothing, so watchers see one
         * SERVER_VERSION_FLAG per real change.
         */
        public void setServerVersionFlag(String value) {
            String oldValue = getServerVersionFlag();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(serverVersionFlagField, this, value);
                SERVER_VERSION_FLAG evt = new SERVER_VERSION_FLAG(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public int getGender() {
            // Unboxes the gender field to int. If the field holds null, the cast throws
            // NullPointerException.
            return (int) NotifiableHelper.getFieldValue(genderField, this);
        }

        /**
         * oldValue comes from getGender, so calling this on a null gender field throws before
         * anything is written. Both ints are boxed for the comparison, and the new value is stored
         * as an Integer. Example: with gender 1, setGender(1) is a no-op, while setGender(2)
         * stores 2 and publishes GENDER(1, 2).
         */
        public void setGender(int value) {
            int oldValue = getGender();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(genderField, this, Integer.valueOf(value));
                GENDER evt = new GENDER(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getTel() {
            return (String) NotifiableHelper.getFieldValue(telField, this);
        }

        /**
         * Example: with tel "100", setTel("200") stores "200" and publishes TEL("100", "200"); a
         * second setTel("200") finds the values equal and returns.
         */
        public void setTel(String value) {
            String oldValue = getTel();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(telField, this, value);
                TEL evt = new TEL(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getSign() {
            return (String) NotifiableHelper.getFieldValue(signField, this);
        }

        /**
         * The write and the publish both happen on the calling thread before this returns, so
         * watchers run synchronously inside the setter only if publish delivers that way.
         */
        public void setSign(String value) {
            String oldValue = getSign();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(signField, this, value);
                SIGN evt = new SIGN(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getEmail() {
            return (String) NotifiableHelper.getFieldValue(emailField, this);
        }

        /**
         * The event is built after the write but from the saved oldValue, so it still reports the
         * email that was replaced.
         */
        public void setEmail(String value) {
            String oldValue = getEmail();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(emailField, this, value);
                EMAIL evt = new EMAIL(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getArea() {
            return (String) NotifiableHelper.getFieldValue(areaField, this);
        }

        /**
         * The new area is stored before publish is called, so if publishing throws, the value
         * stays changed without watchers having been told.
         */
        public void setArea(String value) {
            String oldValue = getArea();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(areaField, this, value);
                AREA evt = new AREA(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public boolean isFavorite() {
            // A null value throws NullPointerException when unboxed.
            return (boolean) NotifiableHelper.getFieldValue(favoriteField, this);
        }

        /**
         * Reads the current flag through isFavorite, so the favorite field must hold a non-null
         * Boolean before the first call, or this throws before writing. Example: with false,
         * setFavorite(true) stores Boolean.TRUE and publishes FAVORITE(false, true).
         */
        public void setFavorite(boolean value) {
            boolean oldValue = isFavorite();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(favoriteField, this, Boolean.valueOf(value));
                FAVORITE evt = new FAVORITE(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public Location getLastLocation() {
            return (Location) NotifiableHelper.getFieldValue(lastLocationField, this);
        }

        /**
         * The LAST_LOCATION event carries both Location objects, so a watcher can compare the
         * previous and new position without reading the model again.
         */
        public void setLastLocation(Location value) {
            Location oldValue = getLastLocation();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(lastLocationField, this, value);
                LAST_LOCATION evt = new LAST_LOCATION(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getLastLocationAddress() {
            return (String) NotifiableHelper.getFieldValue(lastLocationAddressField, this);
        }

        /**
         * Stored apart from lastLocation: each setter publishes only its own event, so a watcher
         * that needs the position and the address together must handle LAST_LOCATION and
         * LAST_LOCATION_ADDRESS separately.
         */
        public void setLastLocationAddress(String value) {
            String oldValue = getLastLocationAddress();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(lastLocationAddressField, this, value);
                LAST_LOCATION_ADDRESS evt = new LAST_LOCATION_ADDRESS(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getLastReportedTime() {
            return (String) NotifiableHelper.getFieldValue(lastReportedTimeField, this);
        }

        /**
         * The reported time is held and compared as a String, so two strings for the same moment
         * in different formats count as a change and publish an event.
         */
        public void setLastReportedTime(String value) {
            String oldValue = getLastReportedTime();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(lastReportedTimeField, this, value);
                LAST_REPORTED_TIME evt = new LAST_REPORTED_TIME(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public boolean isOnline() {
            // A null value throws NullPointerException when unboxed.
            return (boolean) NotifiableHelper.getFieldValue(onlineField, this);
        }

        /**
         * Like setFavorite, this throws from isOnline when the online field holds null. Example:
         * with online true, setOnline(false) stores Boolean.FALSE and publishes ONLINE(true,
         * false).
         */
        public void setOnline(boolean value) {
            boolean oldValue = isOnline();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(onlineField, this, Boolean.valueOf(value));
                ONLINE evt = new ONLINE(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public MHIContact.MHFriendship getFriendship() {
            return (MHFriendship) NotifiableHelper.getFieldValue(friendshipField, this);
        }

        /**
         * The old and new MHFriendship values travel in the FRIENDSHIP event, so a watcher can
         * tell the previous relationship from the new one.
         */
        public void setFriendship(MHFriendship value) {
            MHFriendship oldValue = getFriendship();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(friendshipField, this, value);
                FRIENDSHIP evt = new FRIENDSHIP(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getProfession() {
            return (String) NotifiableHelper.getFieldValue(professionField, this);
        }

        /**
         * Only professionField is touched; a change here never publishes ORGANIZATION or any other
         * event.
         */
        public void setProfession(String value) {
            String oldValue = getProfession();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(professionField, this, value);
                PROFESSION evt = new PROFESSION(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getOrganization() {
            return (String) NotifiableHelper.getFieldValue(organizationField, this);
        }

        /**
         * organization and orgType are separate fields with separate events; setting one never
         * publishes the other's event.
         */
        public void setOrganization(String value) {
            String oldValue = getOrganization();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(organizationField, this, value);
                ORGANIZATION evt = new ORGANIZATION(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        /**
         * The cast unboxes the stored Boolean, so a null field throws NullPointerException here,
         * and also in setShowNameAndTel, which reads the old value through this method.
         */
        public boolean isShowNameAndTel() {
            return (boolean) NotifiableHelper.getFieldValue(showNameAndTelField, this);
        }

        public void setShowNameAndTel(boolean value) {
            boolean oldValue = isShowNameAndTel();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(showNameAndTelField, this, Boolean.valueOf(value));
                SHOW_NAME_AND_TEL evt = new SHOW_NAME_AND_TEL(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        /**
         * The same unboxing rule holds: the field needs a non-null Boolean before this getter or
         * setCorrection is called.
         */
        public boolean isCorrection() {
            return (boolean) NotifiableHelper.getFieldValue(correctionField, this);
        }

        /**
         * Example: with correction false, setCorrection(true) stores Boolean.TRUE and publishes
         * CORRECTION(false, true); a second setCorrection(true) finds the values equal and
         * returns.
         */
        public void setCorrection(boolean value) {
            boolean oldValue = isCorrection();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(correctionField, this, Boolean.valueOf(value));
                CORRECTION evt = new CORRECTION(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getDn() {
            return (String) NotifiableHelper.getFieldValue(dnField, this);
        }

        /**
         * dn and defaultDn are stored and published independently; this setter touches only
         * dnField and publishes only DN.
         */
        public void setDn(String value) {
            String oldValue = getDn();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(dnField, this, value);
                DN evt = new DN(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getDefaultDn() {
            return (String) NotifiableHelper.getFieldValue(defaultDnField, this);
        }

        /**
         * Changing defaultDn leaves dn as it is; a watcher that shows either value has to handle
         * both DN and DEFAULT_DN.
         */
        public void setDefaultDn(String value) {
            String oldValue = getDefaultDn();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(defaultDnField, this, value);
                DEFAULT_DN evt = new DEFAULT_DN(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getUuid() {
            return (String) NotifiableHelper.getFieldValue(uuidField, this);
        }

        /**
         * Builds the nested UUID event class, not java.util.UUID; the value it carries is a plain
         * String.
         */
        public void setUuid(String value) {
            String oldValue = getUuid();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(uuidField, this, value);
                UUID evt = new UUID(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getCn() {
            return (String) NotifiableHelper.getFieldValue(cnField, this);
        }

        /**
         * Like the other String setters, a non-equal value, null included, is written and then
         * published as CN(old, new).
         */
        public void setCn(String value) {
            String oldValue = getCn();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(cnField, this, value);
                CN evt = new CN(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getOrgType() {
            return (String) NotifiableHelper.getFieldValue(orgTypeField, this);
        }

        public void setOrgType(String value) {
            String oldValue = getOrgType();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(orgTypeField, this, value);
                ORG_TYPE evt = new ORG_TYPE(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }

        public String getTerminalType() {
            return (String) NotifiableHelper.getFieldValue(terminalTypeField, this);
        }

        /**
         * Each setter in this class publishes the event class registered under the same name in
         * fieldClassByName, here terminalType paired with TERMINAL_TYPE.
         */
        public void setTerminalType(String value) {
            String oldValue = getTerminalType();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(terminalTypeField, this, value);
                TERMINAL_TYPE evt = new TERMINAL_TYPE(oldValue, value);
                getWatchInfo().publish(evt);
            }
        }
    }

    /**
     * Marker interface with no methods. It bounds fireEvent, and every event class below
     * implements it; being package-private, it can only be implemented inside this package.
     */
    interface IUnifiedEvent {

    }

    //
    // 以下是所有联系人 View 事件类型定义
    //

    /*package*/
    static HashMap<String, Class<? extends WatchEventField>> fieldClassByName = new HashMap<>();

    static {
        // Maps each field-name string to the event class built with that name. The 28 entries
        // cover every field event class in this file; EVENT_CONTACT_PHOTO_SET has no field and is
        // not listed. The map is filled once during class initialization.
        fieldClassByName.put("lastReportedTime", LAST_REPORTED_TIME.class);
        fieldClassByName.put("friendship", FRIENDSHIP.class);
        fieldClassByName.put("gender", GENDER.class);
        fieldClassByName.put("sign", SIGN.class);
        fieldClassByName.put("remark", REMARK.class);
        fieldClassByName.put("dn", DN.class);
        fieldClassByName.put("type", MHWatch4Contact.TYPE.class);
        // The qualified name selects the nested event class rather than java.util.UUID.
        fieldClassByName.put("uuid", MHWatch4Contact.UUID.class);
        fieldClassByName.put("tpUserid", MHWatch4Contact.TP_USERID.class);
        fieldClassByName.put("showNameAndTel", MHWatch4Contact.SHOW_NAME_AND_TEL.class);
        fieldClassByName.put("orgType", MHWatch4Contact.ORG_TYPE.class);
        fieldClassByName.put("nickname", MHWatch4Contact.NICKNAME.class);
        fieldClassByName.put("tel", MHWatch4Contact.TEL.class);
        fieldClassByName.put("defaultDn", MHWatch4Contact.DEFAULT_DN.class);
        fieldClassByName.put("email", MHWatch4Contact.EMAIL.class);
        fieldClassByName.put("lastLocationAddress", MHWatch4Contact.LAST_LOCATION_ADDRESS.class);
        fieldClassByName.put("area", MHWatch4Contact.AREA.class);
        fieldClassByName.put("profession", MHWatch4Contact.PROFESSION.class);
        fieldClassByName.put("lastLocation", MHWatch4Contact.LAST_LOCATION.class);
        fieldClassByName.put("cn", MHWatch4Contact.CN.class);
        fieldClassByName.put("deviceInfo", MHWatch4Contact.DEVICE_INFO.class);
        fieldClassByName.put("serverVersionFlag", MHWatch4Contact.SERVER_VERSION_FLAG.class);
        fieldClassByName.put("terminalType", MHWatch4Contact.TERMINAL_TYPE.class);
        fieldClassByName.put("organization", MHWatch4Contact.ORGANIZATION.class);
        fieldClassByName.put("name", MHWatch4Contact.NAME.class);
        fieldClassByName.put("online", MHWatch4Contact.ONLINE.class);
        fieldClassByName.put("correction", MHWatch4Contact.CORRECTION.class);
        fieldClassByName.put("favorite", MHWatch4Contact.FAVORITE.class);
    }

    public static class NAME extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public NAME(String oldValue, String newValue) {
            super("name", oldValue, newValue);
        }
    }

    public static class NICKNAME extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public NICKNAME(String oldValue, String newValue) {
            super("nickname", oldValue, newValue);
        }
    }

    public static class REMARK extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public REMARK(String oldValue, String newValue) {
            super("remark", oldValue, newValue);
        }
    }

    /**
     * Uses the generic field-event base with ContactType, since the value is not one of the
     * String, int or boolean types that the specialised bases take.
     */
    public static class TYPE extends WatchEventField<ContactType> implements IUnifiedEvent {
        @Keep
        public TYPE(ContactType oldType, ContactType newType) {
            super("type", oldType, newType);
        }
    }

    public static class TP_USERID extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public TP_USERID(String oldValue, String newValue) {
            super("tpUserid", oldValue, newValue);
        }
    }

    public static class SERVER_VERSION_FLAG extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public SERVER_VERSION_FLAG(String oldValue, String newValue) {
            super("serverVersionFlag", oldValue, newValue);
        }
    }

    /**
     * Int-valued to match setGender, which passes the unboxed old value and the new int.
     */
    public static class GENDER extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public GENDER(int oldValue, int newValue) {
            super("gender", oldValue, newValue);
        }
    }

    public static class TEL extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public TEL(String oldValue, String newValue) {
            super("tel", oldValue, newValue);
        }
    }

    public static class SIGN extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public SIGN(String oldValue, String newValue) {
            super("sign", oldValue, newValue);
        }
    }

    public static class EMAIL extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public EMAIL(String oldValue, String newValue) {
            super("email", oldValue, newValue);
        }
    }

    public static class AREA extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public AREA(String oldValue, String newValue) {
            super("area", oldValue, newValue);
        }
    }

    /**
     * Boolean-valued; setFavorite passes the primitive old and new flags.
     */
    public static class FAVORITE extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public FAVORITE(boolean oldValue, boolean newValue) {
            super("favorite", oldValue, newValue);
        }
    }

    /**
     * Carries android.location.Location values through the generic base, the same objects that
     * setLastLocation compared.
     */
    public static class LAST_LOCATION extends WatchEventField<Location> implements IUnifiedEvent {
        @Keep
        public LAST_LOCATION(Location oldLocation, Location newLocation) {
            super("lastLocation", oldLocation, newLocation);
        }
    }

    public static class LAST_LOCATION_ADDRESS extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public LAST_LOCATION_ADDRESS(String oldValue, String newValue) {
            super("lastLocationAddress", oldValue, newValue);
        }
    }

    public static class LAST_REPORTED_TIME extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public LAST_REPORTED_TIME(String oldValue, String newValue) {
            super("lastReportedTime", oldValue, newValue);
        }
    }

    public static class ONLINE extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public ONLINE(boolean oldValue, boolean newValue) {
            super("online", oldValue, newValue);
        }
    }

    /**
     * Generic over MHFriendship, matching the type returned by getFriendship.
     */
    public static class FRIENDSHIP extends WatchEventField<MHFriendship> implements IUnifiedEvent {
        @Keep
        public FRIENDSHIP(MHFriendship oldFriendship, MHFriendship newFriendship) {
            super("friendship", oldFriendship, newFriendship);
        }
    }

    public static class PROFESSION extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public PROFESSION(String oldValue, String newValue) {
            super("profession", oldValue, newValue);
        }
    }

    public static class ORGANIZATION extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public ORGANIZATION(String oldValue, String newValue) {
            super("organization", oldValue, newValue);
        }
    }

    /**
     * Generic over MHDeviceInfo; dispatchEvent routes it to onDeviceInfoChanged.
     */
    public static class DEVICE_INFO extends WatchEventField<MHDeviceInfo> implements IUnifiedEvent {
        @Keep
        public DEVICE_INFO(MHDeviceInfo oldInfo, MHDeviceInfo newInfo) {
            super("deviceInfo", oldInfo, newInfo);
        }
    }

    /**
     * Boolean-valued like CORRECTION, FAVORITE and ONLINE, each built from the primitive flags its
     * setter read and wrote.
     */
    public static class SHOW_NAME_AND_TEL extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public SHOW_NAME_AND_TEL(boolean oldValue, boolean newValue) {
            super("showNameAndTel", oldValue, newValue);
        }
    }

    public static class CORRECTION extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public CORRECTION(boolean oldValue, boolean newValue) {
            super("correction", oldValue, newValue);
        }
    }

    public static class DN extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public DN(String oldValue, String newValue) {
            super("dn", oldValue, newValue);
        }
    }

    public static class DEFAULT_DN extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public DEFAULT_DN(String oldValue, String newValue) {
            super("defaultDn", oldValue, newValue);
        }
    }

    /**
     * Hides java.util.UUID inside MHWatch4Contact; outside code names it MHWatch4Contact.UUID, as
     * fieldClassByName does.
     */
    public static class UUID extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public UUID(String oldValue, String newValue) {
            super("uuid", oldValue, newValue);
        }
    }

    public static class CN extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public CN(String oldValue, String newValue) {
            super("cn", oldValue, newValue);
        }
    }

    public static class ORG_TYPE extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public ORG_TYPE(String oldValue, String newValue) {
            super("orgType", oldValue, newValue);
        }
    }

    public static class TERMINAL_TYPE extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public TERMINAL_TYPE(String oldValue, String newValue) {
            super("terminalType", oldValue, newValue);
        }
    }

    /**
     * Extends the plain WatchEvent rather than a field event. It has no old or new value, only its
     * name, and it is the one event class absent from fieldClassByName.
     */
    public static class EVENT_CONTACT_PHOTO_SET extends WatchEvent implements IUnifiedEvent {
        @Keep
        public EVENT_CONTACT_PHOTO_SET() {
            // The event name is the class name itself rather than a contact field name.
            super("EVENT_CONTACT_PHOTO_SET");
        }
    }

}
