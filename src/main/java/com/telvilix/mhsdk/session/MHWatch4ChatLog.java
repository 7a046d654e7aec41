/*
 * Defines change events for seven chat-log fields and the watcher side that routes them.
 * WatchableChatLog reads and writes each field by reflection. A setter publishes one event with
 * the old and new value through its watch info, and only when the two values differ.
 * ChatLogWatcher.onEvent keeps the events whose parent is an MHIChatLog, shouldSkip may veto them,
 * and dispatch turns each event class into one typed callback. Each field name is repeated as a
 * separate string literal in the event constructors, in eventTypesByField and in the findField
 * calls, so all of them must stay in step.
 */
package com.telvilix.mhsdk.session;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldLong;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MHWatch4ChatLog {
    /**
     * Marker carried by every event class in this file; the bound on notifyEvent admits only types
     * that implement it.
     */
    interface IUnifiedEvent {
    }

    // Maps each watched field name to the event class raised when it changes.
    static HashMap<String, Class<? extends WatchEventField>> eventTypesByField;
    static {
        // Filled once when the class loads. Each key is the literal that the matching event passes
        // as its name and that WatchableChatLog hands to findField, so renaming a field means
        // changing all three places.
        eventTypesByField = new HashMap<>();
        eventTypesByField.put("ex3", EX3.class);
        eventTypesByField.put("type", TYPE.class);
        eventTypesByField.put("ex0", EX0.class);
        eventTypesByField.put("content", CONTENT.class);
        eventTypesByField.put("ex2", EX2.class);
        eventTypesByField.put("status", STATUS.class);
        eventTypesByField.put("ex1", EX1.class);
    }

    public static class EX3 extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public EX3(long oldValue, long newValue) {
            super("ex3", oldValue, newValue);
        }
    };
    public static class EX2 extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public EX2(long oldValue, long newValue) {
            super("ex2", oldValue, newValue);
        }
    };
    public static class EX1 extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public EX1(long oldValue, long newValue) {
            super("ex1", oldValue, newValue);
        }
    };
    public static class EX0 extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public EX0(long oldValue, long newValue) {
            super("ex0", oldValue, newValue);
        }
    };
    public static class CONTENT extends WatchEventField<ChatContent> implements IUnifiedEvent {
        @Keep
        public CONTENT(ChatContent oldValue, ChatContent newValue) {
            super("content", oldValue, newValue);
        }
    };
    public static class STATUS extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public STATUS(int oldValue, int newValue) {
            super("status", oldValue, newValue);
        }
    };
    public static class TYPE extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public TYPE(int oldValue, int newValue) {
            super("type", oldValue, newValue);
        }
    };

    /**
     * Declares none of the named fields itself. Every getter and setter goes through Field handles
     * looked up against this instance.
     */
    static class WatchableChatLog extends MHWatchableObject implements MHIChatLogWatchable {
        /**
         * Each handle is resolved once per instance, while the object is being constructed. The
         * names must match the keys of eventTypesByField.
         */
        private final Field typeField = NotifiableHelper.findField(this, "type");
        private final Field statusField = NotifiableHelper.findField(this, "status");
        private final Field contentField = NotifiableHelper.findField(this, "content");
        private final Field ex0Field = NotifiableHelper.findField(this, "ex0");
        private final Field ex1Field = NotifiableHelper.findField(this, "ex1");
        private final Field ex2Field = NotifiableHelper.findField(this, "ex2");
        private final Field ex3Field = NotifiableHelper.findField(this, "ex3");

        @Override
        public void addWatcher(ChatLogWatcher watcher) {
            // Unlike addCombinedWatcher, which forwards a caller-chosen thread mode and
            // mustHandlePastEventMS to watch, this registration relies on watchWithDefaults.
            getWatchInfo().watchWithDefaults(watcher);
        }

        public void addCombinedWatcher(MHWatch4ChatContent.ChatContentWatcherCombined watcher, MHThreadModeEnum myThreadMode, long mustHandlePastEventMS) {
            getWatchInfo().watch(watcher, myThreadMode, mustHandlePastEventMS);
        }

        /**
         * Publishes the given event directly, without the old/new comparison the setters make. The
         * type bound limits it to WatchEvent subclasses that also implement this file's
         * IUnifiedEvent.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void notifyEvent(@NonNull T notifiable) {
            getWatchInfo().publish(notifiable);
        }

        public int getType() {
            // Casts the reflected value to Integer and unboxes it, so the field behind typeField
            // must hold an int.
            return (Integer) NotifiableHelper.getFieldValue(typeField, this);
        }

        public void setType(int newValue) {
            // The old value is read first so the event can report it. Example: with type 2,
            // setType(5) stores 5 and publishes TYPE(2, 5); calling setType(5) again finds the
            // values equal, so nothing is stored or published.
            int oldValue = getType();
            if(!ObjectUtil.objectsEqual(oldValue, newValue)) {
                // The field is written before the event goes out, so by publish time getType()
                // already returns newValue.
                NotifiableHelper.setFieldValue(typeField, this, newValue);
                getWatchInfo().publish(new TYPE(oldValue, newValue));
            }
        }

        public int getStatus() {
            return (Integer) NotifiableHelper.getFieldValue(statusField, this);
        }

        public void setStatus(int newValue) {
            int oldValue = getStatus();
            if(!ObjectUtil.objectsEqual(oldValue, newValue)) {
                NotifiableHelper.setFieldValue(statusField, this, newValue);
                getWatchInfo().publish(new STATUS(oldValue, newValue));
            }
        }

        public ChatContent getContent() {
            return (ChatContent) NotifiableHelper.getFieldValue(contentField, this);
        }

        public void setContent(ChatContent newValue) {
            ChatContent oldValue = getContent();
            // Equality decides whether anything happens at all: passing a ChatContent that
            // compares equal leaves the stored reference in place and publishes no CONTENT event.
            if(!ObjectUtil.objectsEqual(oldValue, newValue)) {
                NotifiableHelper.setFieldValue(contentField, this, newValue);
                getWatchInfo().publish(new CONTENT(oldValue, newValue));
            }
        }

        public long getEx0() {
            return (Long) NotifiableHelper.getFieldValue(ex0Field, this);
        }

        public void setEx0(long newValue) {
            // Same read, compare, write and publish order as setType. With longs, setting 0 over 0
            // does nothing, while setting 7 over 0 publishes EX0(0, 7); the other ex setters
            // behave the same way.
            long oldValue = getEx0();
            if(!ObjectUtil.objectsEqual(oldValue, newValue)) {
                NotifiableHelper.setFieldValue(ex0Field, this, newValue);
                getWatchInfo().publish(new EX0(oldValue, newValue));
            }
        }

        public long getEx1() {
            return (Long) NotifiableHelper.getFieldValue(ex1Field, this);
        }

        public void setEx1(long newValue) {
            long oldValue = getEx1();
            if(!ObjectUtil.objectsEqual(oldValue, newValue)) {
                NotifiableHelper.setFieldValue(ex1Field, this, newValue);
                getWatchInfo().publish(new EX1(oldValue, newValue));
            }
        }

        public long getEx2() {
            return (Long) NotifiableHelper.getFieldValue(ex2Field, this);
        }

        public void setEx2(long newValue) {
            long oldValue = getEx2();
            if(!ObjectUtil.objectsEqual(oldValue, newValue)) {
                NotifiableHelper.setFieldValue(ex2Field, this, newValue);
                getWatchInfo().publish(new EX2(oldValue, newValue));
            }
        }

        public long getEx3() {
            return (Long) NotifiableHelper.getFieldValue(ex3Field, this);
        }

        public void setEx3(long newValue) {
            long oldValue = getEx3();
            if(!ObjectUtil.objectsEqual(oldValue, newValue)) {
                NotifiableHelper.setFieldValue(ex3Field, this, newValue);
                getWatchInfo().publish(new EX3(oldValue, newValue));
            }
        }
    }

    /**
     * Extends ChatContentWatchable, so an implementer must also fulfil that interface's contract
     * besides addWatcher.
     */
    public interface MHIChatLogWatchable extends MHWatch4ChatContent.ChatContentWatchable, IMHWatchable {
        void addWatcher(ChatLogWatcher watcher);
    }

    /**
     * Only binds the composited watcher base to MHIChatLog; it adds no members.
     */
    public static abstract class ChatLogWatcherCombined extends MHWatcherComposited<MHIChatLog> {}

    /**
     * A subclass implements one callback per field. onEvent filters by the parent's type,
     * shouldSkip can veto an event, and dispatch picks the callback.
     */
    public static abstract class ChatLogWatcher extends MHSimpleWatcher {
        @Override
        public void onEvent(@NonNull IMHWatchable parent, @NonNull WatchEvent event) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (parent instanceof MHIChatLog)
                dispatch((MHIChatLog) parent, event);
        }

        /**
         * @return true to skip the type-specific callback for this event
         */
        public boolean shouldSkip(@NonNull MHIChatLog parent, @NonNull WatchEvent event) {
            // The default lets every event through. Override it to filter; for example, returning
            // true for STATUS events silences onStatusChanged and leaves the other callbacks
            // working.
            return false;
        }

        /**
         * Declared final, so subclasses cannot override it and can shape its result only through
         * shouldSkip and the callbacks.
         */
        final public void dispatch(@NonNull MHIChatLog parent, @NonNull WatchEvent event) {
            if(shouldSkip(parent, event)) {
                return;
            }
            // The seven event classes are unrelated to one another, so at most one branch matches.
            // An event of any other class falls through and gets no callback.
            if (event instanceof TYPE) {
                onTypeChanged(parent, (TYPE) event);
            } else if (event instanceof STATUS) {
                onStatusChanged(parent, (STATUS) event);
            } else if (event instanceof CONTENT) {
                onContentChanged(parent, (CONTENT) event);
            } else if (event instanceof EX0) {
                onEx0Changed(parent, (EX0) event);
            } else if (event instanceof EX1) {
                onEx1Changed(parent, (EX1) event);
            } else if (event instanceof EX2) {
                onEx2Changed(parent, (EX2) event);
            } else if (event instanceof EX3) {
                onEx3Changed(parent, (EX3) event);
            }
        }

        /**
         * Receives the TYPE event, which carries the previous and the new type value.
         */
        abstract public void onTypeChanged(@NonNull MHIChatLog parent, @NonNull TYPE watchEvent);

        abstract public void onStatusChanged(@NonNull MHIChatLog parent, @NonNull STATUS watchEvent);

        abstract public void onContentChanged(@NonNull MHIChatLog parent, @NonNull CONTENT watchEvent);

        abstract public void onEx0Changed(@NonNull MHIChatLog parent, @NonNull EX0 watchEvent);

        abstract public void onEx1Changed(@NonNull MHIChatLog parent, @NonNull EX1 watchEvent);

        abstract public void onEx2Changed(@NonNull MHIChatLog parent, @NonNull EX2 watchEvent);

        abstract public void onEx3Changed(@NonNull MHIChatLog parent, @NonNull EX3 watchEvent);

    }

    /**
     * Gives every callback an empty body, so a subclass overrides only the changes it cares about.
     */
    public static class SimpleChatLogWatcher extends ChatLogWatcher {
        @Override
        public void onTypeChanged(@NonNull MHIChatLog parent, @NonNull TYPE watchEvent) {

        }

        @Override
        public void onStatusChanged(@NonNull MHIChatLog parent, @NonNull STATUS watchEvent) {

        }

        @Override
        public void onContentChanged(@NonNull MHIChatLog parent, @NonNull CONTENT watchEvent) {

        }

        @Override
        public void onEx0Changed(@NonNull MHIChatLog parent, @NonNull EX0 watchEvent) {

        }

        @Override
        public void onEx1Changed(@NonNull MHIChatLog parent, @NonNull EX1 watchEvent) {

        }

        @Override
        public void onEx2Changed(@NonNull MHIChatLog parent, @NonNull EX2 watchEvent) {

        }

        @Override
        public void onEx3Changed(@NonNull MHIChatLog parent, @NonNull EX3 watchEvent) {

        }
    }
}
