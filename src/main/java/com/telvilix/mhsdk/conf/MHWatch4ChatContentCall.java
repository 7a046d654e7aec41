/*
 * Provides change notification for a ChatContentCall's duration, cause and linphoneCall fields.
 * Helper's static setters read the current value through the getter and stop if it equals the new
 * one. Otherwise they write the field reflectively by name and publish a matching DURATION, CAUSE
 * or LINPHONE_CALL event on the object's watch info. Watchers register through Helper.addWatcher,
 * either with defaults or with an explicit thread mode and minimum interval.
 * ChatContentCallWatcher then routes each delivered event to the typed onEvent overload for its
 * class. The field-name strings in the static map, the setters and the event constructors are the
 * same literals, so adding or renaming a watched field means changing all three together.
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

import org.linphone.core.LinphoneCall;

public class MHWatch4ChatContentCall {

    /**
     * Maps each watched field name to the event class fired when that field changes; the keys must
     * match the names passed to NotifiableHelper.findField and to the event constructors.
     */
    static HashMap<String, Class<? extends WatchEventField>> eventClassByName;


    static {
        eventClassByName = new HashMap<>();

        // Each key is the exact string the matching event class passes to super, so a lookup by
        // field name yields the event class that reports that field.
        eventClassByName.put("duration",DURATION.class);
        eventClassByName.put("cause",CAUSE.class);
        eventClassByName.put("linphoneCall", LINPHONE_CALL.class);
    }

    /**
     * Base watcher for ChatContentCall: a subclass implements one onEvent per field event and may
     * override onAnyEvent to see every event before the typed dispatch.
     */
    public static abstract class ChatContentCallWatcher extends MHSimpleWatcher<ChatContentCall>{

        public boolean onAnyEvent(@NonNull ChatContentCall object, @NonNull WatchEvent event){
            return false;
        }

        @Override
        public final void onEvent(@NonNull ChatContentCall object, @NonNull WatchEvent event){
            // Returning true from onAnyEvent consumes the event, so none of the typed overloads
            // run; the default false lets dispatch continue.
            if ( onAnyEvent(object,event))
                return;

            // The three event classes are unrelated siblings, so the test order does not matter;
            // an event of any other class matches no branch and is dropped silently.
            if (event instanceof DURATION)
                onEvent(object, (DURATION) event);
            else if (event instanceof LINPHONE_CALL)
                onEvent(object, (LINPHONE_CALL) event);
            else if (event instanceof CAUSE)
                onEvent(object, (CAUSE) event);
        }

        public abstract void onEvent(@NonNull ChatContentCall object, @NonNull DURATION event);
        public abstract void onEvent(@NonNull ChatContentCall object, @NonNull LINPHONE_CALL event);
        public abstract void onEvent(@NonNull ChatContentCall object, @NonNull CAUSE event);
    }

    /**
     * No-op adapter, so a subclass overrides only the overloads it cares about instead of all
     * three abstract ones.
     */
    public static class SimpleChatContentCallWatcher extends ChatContentCallWatcher{

        @Override
        public void onEvent(@NonNull ChatContentCall object, @NonNull DURATION event) {

        }

        @Override
        public void onEvent(@NonNull ChatContentCall object, @NonNull LINPHONE_CALL event) {

        }

        @Override
        public void onEvent(@NonNull ChatContentCall object, @NonNull CAUSE event) {

        }
    }

    public static abstract class ChatContentCallWatcherCombined extends MHWatcherComposited<ChatContentCall>{

    }

    public interface ChatContentCallWatchable extends IMHWatchable{


        void addChatContentCallWatcher(ChatContentCallWatcher watcher);
        void addChatContentCallWatcher(ChatContentCallWatcher watcher, MHThreadModeEnum threadMode, long minInterval);
        void addChatContentCallWatcher(ChatContentCallWatcherCombined watcher);
        void addChatContentCallWatcher(ChatContentCallWatcherCombined watcher, MHThreadModeEnum threadModeEnum, long l);

    }

    static class Helper{
        /**
         * Registers with an explicit thread mode and minimum interval; the two-argument overloads
         * leave both to watchWithDefaults instead.
         */
        static void addWatcher(ChatContentCall object, ChatContentCallWatcher watcher,MHThreadModeEnum bgMode,long minInterval) {
            object.getWatchInfo().watch(watcher,bgMode, minInterval);
        }

        static void addWatcher(ChatContentCall object, ChatContentCallWatcher watcher) {
            object.getWatchInfo().watchWithDefaults(watcher);
        }

        static void addWatcher(ChatContentCall object, ChatContentCallWatcherCombined watcher,MHThreadModeEnum bgMode,long minInterval) {
            object.getWatchInfo().watch(watcher,bgMode, minInterval);
        }

        static void addWatcher(ChatContentCall object, ChatContentCallWatcherCombined watcher) {
            object.getWatchInfo().watchWithDefaults(watcher);
        }

        private final Field durationField = NotifiableHelper.findField(this,"duration");
        
        private final Field linphoneCallField = NotifiableHelper.findField(this,"linphoneCall");
        
        private final Field causeField = NotifiableHelper.findField(this,"cause");
        

        /**
         * Example: with duration 30, setDuration(obj, 30) returns before any write or event, while
         * setDuration(obj, 45) stores 45 in the field named duration and publishes DURATION(30,
         * 45).
         */
        public static void setDuration(ChatContentCall object, int newValue) {
            int oldValue = object.getDuration();

            
            // The ints are boxed for this comparison; an equal value ends the call here, so
            // watchers never receive an event for a non-change.
            if (ObjectUtil.objectsEqual(oldValue,newValue))
                return;

            // The field is looked up on the object by name at each call and written before
            // publish, so the object already holds newValue when the event is handed to its watch
            // info.
            NotifiableHelper.setFieldValue(NotifiableHelper.findField(object,"duration"), object, newValue);

            object.getWatchInfo().publish(
                    new DURATION(oldValue, newValue));
        }

        public static void setLinphoneCall(ChatContentCall object, LinphoneCall newValue) {
            LinphoneCall oldValue = object.getLinphoneCall();

            
            // LinphoneCall references are compared through ObjectUtil.objectsEqual rather than ==,
            // so what counts as unchanged follows that helper's notion of equality.
            if (ObjectUtil.objectsEqual(oldValue,newValue))
                return;

            NotifiableHelper.setFieldValue(NotifiableHelper.findField(object,"linphoneCall"), object, newValue);

            object.getWatchInfo().publish(
                    new LINPHONE_CALL(oldValue, newValue));
        }

        public static void setCause(ChatContentCall object, int newValue) {
            int oldValue = object.getCause();

            
            if (ObjectUtil.objectsEqual(oldValue,newValue))
                return;

            NotifiableHelper.setFieldValue(NotifiableHelper.findField(object,"cause"), object, newValue);

            object.getWatchInfo().publish(
                    new CAUSE(oldValue, newValue));
        }

    }
    
    /**
     * Empty marker interface, implemented by every event class in this file.
     */
    interface IUnifiedEvent{
    }

    public static class DURATION extends WatchEventFieldInt
            implements IUnifiedEvent{
        @Keep
        public DURATION(int oldValue, int newValue) {
            super("duration", oldValue, newValue);
        }

    }
    
    public static class LINPHONE_CALL extends WatchEventField<LinphoneCall>
            implements IUnifiedEvent{
        @Keep
        public LINPHONE_CALL(LinphoneCall oldValue, LinphoneCall newValue) {
            super("linphoneCall", oldValue, newValue);
        }

    }
    
    public static class CAUSE extends WatchEventFieldInt
            implements IUnifiedEvent{
        @Keep
        public CAUSE(int oldValue, int newValue) {
            super("cause", oldValue, newValue);
        }

    }
    
}
