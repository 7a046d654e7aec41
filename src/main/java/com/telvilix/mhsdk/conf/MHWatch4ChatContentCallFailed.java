/*
 * Provides change notification for a ChatContentCallFailed's release cause and alerting duration.
 * Helper.setCause and Helper.setAlertingDuration read the current value through the getter and
 * stop if it equals the new one. Otherwise they write the named field reflectively and publish a
 * CAUSE or ALERTING_DURATION event carrying both values on the object's watch info.
 * ChatContentCallFailedWatcher offers each delivered event first to onAnyEvent and otherwise
 * forwards it to the overload for its class.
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
import com.telvilix.mhsdk.watch.WatchEventFieldInt;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MHWatch4ChatContentCallFailed {

    static HashMap<String, Class<? extends WatchEventField>> eventClassByName;


    static {
        eventClassByName = new HashMap<>();

        // Keys are the same strings the setters look up and the event constructors pass to super;
        // CAUSE here is this file's own class, distinct from the CAUSE in MHWatch4ChatContentCall.
        eventClassByName.put("cause", CAUSE.class);
        eventClassByName.put("alertingDuration", ALERTING_DURATION.class);
    }

    public static abstract class ChatContentCallFailedWatcher extends MHSimpleWatcher<ChatContentCallFailed>{

        public boolean onAnyEvent(@NonNull ChatContentCallFailed object, @NonNull WatchEvent event){
            return false;
        }

        @Override
        public final void onEvent(@NonNull ChatContentCallFailed object, @NonNull WatchEvent event){
            if ( onAnyEvent(object,event))
                return;

            // Neither event class extends the other, so each event matches at most one branch; any
            // other event is ignored once onAnyEvent has returned false.
            if (event instanceof CAUSE)
                onEvent(object, (CAUSE) event);
            else if (event instanceof ALERTING_DURATION)
                onEvent(object, (ALERTING_DURATION) event);
        }

        public abstract void onEvent(@NonNull ChatContentCallFailed object, @NonNull CAUSE event);
        public abstract void onEvent(@NonNull ChatContentCallFailed object, @NonNull ALERTING_DURATION event);
    }

    /**
     * Empty overloads let a subclass react to only one of the two fields.
     */
    public static class SimpleChatContentCallFailedWatcher extends ChatContentCallFailedWatcher{

        @Override
        public void onEvent(@NonNull ChatContentCallFailed object, @NonNull CAUSE event) {

        }

        @Override
        public void onEvent(@NonNull ChatContentCallFailed object, @NonNull ALERTING_DURATION event) {

        }
    }

    public static abstract class ChatContentCallFailedWatcherCombined extends MHWatcherComposited<ChatContentCallFailed>{

    }

    public interface ChatContentCallFailedWatchable extends IMHWatchable{


        void addChatContentCallFailedWatcher(ChatContentCallFailedWatcher watcher);
        void addChatContentCallFailedWatcher(ChatContentCallFailedWatcher watcher, MHThreadModeEnum threadMode, long minInterval);
        void addChatContentCallFailedWatcher(ChatContentCallFailedWatcherCombined watcher);
        void addChatContentCallFailedWatcher(ChatContentCallFailedWatcherCombined watcher, MHThreadModeEnum threadModeEnum, long l);

    }

    static class Helper{
        /**
         * All four overloads register on the object's own watch info; the ones without thread mode
         * and interval use watchWithDefaults.
         */
        static void addWatcher(ChatContentCallFailed object, ChatContentCallFailedWatcher watcher,MHThreadModeEnum bgMode,long minInterval) {
            object.getWatchInfo().watch(watcher,bgMode, minInterval);
        }

        static void addWatcher(ChatContentCallFailed object, ChatContentCallFailedWatcher watcher) {
            object.getWatchInfo().watchWithDefaults(watcher);
        }

        static void addWatcher(ChatContentCallFailed object, ChatContentCallFailedWatcherCombined watcher,MHThreadModeEnum bgMode,long minInterval) {
            object.getWatchInfo().watch(watcher,bgMode, minInterval);
        }

        static void addWatcher(ChatContentCallFailed object, ChatContentCallFailedWatcherCombined watcher) {
            object.getWatchInfo().watchWithDefaults(watcher);
        }

        private final Field causeField = NotifiableHelper.findField(this,"cause");
        
        private final Field alertingDurationField = NotifiableHelper.findField(this,"alertingDuration");
        

        /**
         * Unlike the int cause in MHWatch4ChatContentCall, the cause here is an
         * IMHConference.ReleaseCause, so the CAUSE event carries those objects as its old and new
         * values.
         */
        public static void setCause(ChatContentCallFailed object, IMHConference.ReleaseCause newValue) {
            IMHConference.ReleaseCause oldValue = object.getCause();

            
            // Causes that ObjectUtil.objectsEqual reports as equal return early, with no field
            // write and no event.
            if (ObjectUtil.objectsEqual(oldValue,newValue))
                return;

            NotifiableHelper.setFieldValue(NotifiableHelper.findField(object,"cause"), object, newValue);

            object.getWatchInfo().publish(
                    new CAUSE(oldValue, newValue));
        }

        /**
         * Example: going from an alertingDuration of 0 to 12 writes 12 and publishes
         * ALERTING_DURATION(0, 12); a second call with 12 does nothing.
         */
        public static void setAlertingDuration(ChatContentCallFailed object, int newValue) {
            int oldValue = object.getAlertingDuration();

            
            if (ObjectUtil.objectsEqual(oldValue,newValue))
                return;

            // Writing before publishing means the object already holds the new value when the
            // event is passed to its watch info.
            NotifiableHelper.setFieldValue(NotifiableHelper.findField(object,"alertingDuration"), object, newValue);

            object.getWatchInfo().publish(
                    new ALERTING_DURATION(oldValue, newValue));
        }

    }
    
    interface IUnifiedEvent{
    }

    public static class CAUSE extends WatchEventField<IMHConference.ReleaseCause>
            implements IUnifiedEvent{
        @Keep
        public CAUSE(IMHConference.ReleaseCause oldValue, IMHConference.ReleaseCause newValue) {
            super("cause", oldValue, newValue);
        }

    }
    
    public static class ALERTING_DURATION extends WatchEventFieldInt
            implements IUnifiedEvent{
        @Keep
        public ALERTING_DURATION(int oldValue, int newValue) {
            super("alertingDuration", oldValue, newValue);
        }

    }
    
}
