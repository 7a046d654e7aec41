/*
 * Provides change notification for the encoder capability of a Myself object.
 * Helper.setEncoderCapability compares the stored IMHQosStatusVideo.SizeEnum with the new one,
 * writes the encoderCapability field reflectively when they differ, and publishes an
 * ENCODER_CAPABILITY event with both values. MyselfWatcher routes that event to its typed overload
 * after onAnyEvent has had the chance to consume it.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MHWatch4Myself {

    static HashMap<String, Class<? extends WatchEventField>> eventClassByName;


    static {
        eventClassByName = new HashMap<>();

        // The only watched field here; the key equals the name used by setEncoderCapability and by
        // the ENCODER_CAPABILITY constructor.
        eventClassByName.put("encoderCapability",ENCODER_CAPABILITY.class);
    }

    /**
     * Typed on the IMHMyself interface, while Helper's methods take the concrete MHMyself.
     */
    public static abstract class MyselfWatcher extends MHSimpleWatcher<IMHMyself>{

        public boolean onAnyEvent(@NonNull IMHMyself object, @NonNull WatchEvent event){
            return false;
        }

        @Override
        public final void onEvent(@NonNull IMHMyself object, @NonNull WatchEvent event){
            if ( onAnyEvent(object,event))
                return;

            // An event that is not ENCODER_CAPABILITY, or one consumed by onAnyEvent returning
            // true, reaches no typed overload.
            if (event instanceof ENCODER_CAPABILITY)
                onEvent(object, (ENCODER_CAPABILITY) event);
        }

        public abstract void onEvent(@NonNull IMHMyself object, @NonNull ENCODER_CAPABILITY event);
    }

    public static class SimpleMyselfWatcher extends MyselfWatcher{

        @Override
        public void onEvent(@NonNull IMHMyself object, @NonNull ENCODER_CAPABILITY event) {

        }
    }

    public static abstract class MyselfWatcherCombined extends MHWatcherComposited<IMHMyself>{

    }

    public interface IMHMyselfWatchable extends IMHWatchable{


        void addMyselfWatcher(MyselfWatcher watcher);
        void addMyselfWatcher(MyselfWatcher watcher, MHThreadModeEnum threadMode, long minInterval);
        void addMyselfWatcher(MyselfWatcherCombined watcher);
        void addMyselfWatcher(MyselfWatcherCombined watcher, MHThreadModeEnum threadModeEnum, long l);

    }

    static class Helper{
        /**
         * Registrations go to the MHMyself object's own watch info, the same one
         * setEncoderCapability publishes on.
         */
        static void addWatcher(MHMyself object, MyselfWatcher watcher, MHThreadModeEnum bgMode, long minInterval) {
            object.getWatchInfo().watch(watcher,bgMode, minInterval);
        }

        static void addWatcher(MHMyself object, MyselfWatcher watcher) {
            object.getWatchInfo().watchWithDefaults(watcher);
        }

        static void addWatcher(MHMyself object, MyselfWatcherCombined watcher, MHThreadModeEnum bgMode, long minInterval) {
            object.getWatchInfo().watch(watcher,bgMode, minInterval);
        }

        static void addWatcher(MHMyself object, MyselfWatcherCombined watcher) {
            object.getWatchInfo().watchWithDefaults(watcher);
        }

        private final Field encoderCapabilityField = NotifiableHelper.findField(this,"encoderCapability");
        

        /**
         * Example: changing the capability from a value A to a different value B writes B and
         * publishes ENCODER_CAPABILITY(A, B); passing A again leaves both the field and the
         * watchers untouched.
         */
        public static void setEncoderCapability(MHMyself object, IMHQosStatusVideo.SizeEnum newValue) {
            IMHQosStatusVideo.SizeEnum oldValue = object.getEncoderCapability();

            
            if (ObjectUtil.objectsEqual(oldValue,newValue))
                return;

            // The field is written before publish, so the object already holds newValue when the
            // event is handed to its watch info.
            NotifiableHelper.setFieldValue(NotifiableHelper.findField(object,"encoderCapability"), object, newValue);

            object.getWatchInfo().publish(
                    new ENCODER_CAPABILITY(oldValue, newValue));
        }

    }
    
    interface IUnifiedEvent{
    }

    public static class ENCODER_CAPABILITY extends WatchEventField<IMHQosStatusVideo.SizeEnum>
            implements IUnifiedEvent{
        @Keep
        public ENCODER_CAPABILITY(IMHQosStatusVideo.SizeEnum oldValue, IMHQosStatusVideo.SizeEnum newValue) {
            super("encoderCapability", oldValue, newValue);
        }

    }
    
}
