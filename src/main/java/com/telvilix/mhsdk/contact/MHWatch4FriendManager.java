/*
 * Defines the events and watchers for a friend manager's two watched sets: the friend set, tagged
 * "friends", and the friendship request set, tagged "ALL_REQUESTS". WatchableFriendManager
 * registers watchers on its watch info and publishes these set events through dispatchEvent. A
 * FriendManagerWatcher gets each published event in onEvent and keeps it only when the source is
 * an MHFriendManager. It then lets filter veto the event and routes it by event class to one of
 * six callbacks. The callbacks share three names, and the argument type alone tells friend events
 * from request events.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

import java.util.HashMap;

/**
 * 对于 MHFriendManager 实例, 观察类的集合<br/>
 *
 */

public class MHWatch4FriendManager {
    /**
     * Joins the contact, device info and friendship request watchable interfaces, so one object
     * exposes all of their watcher registrations.
     */
    public static interface MHFriendManagerWatchable
            extends MHWatch4Contact.MHIContactWatchable,
            MHWatch4DeviceInfo.MHIDeviceInfoWatchable,
            MHWatch4FriendshipRequest.MHFriendshipRequestWatchable,
            IMHWatchable
    {
    }

    /**
     * Maps a field name to its field event class; no static block here fills it, so it starts
     * empty.
     */
    static HashMap<String, Class<? extends WatchEventField>> fieldClasses = new HashMap<String, Class<? extends WatchEventField>>();


    /**
     * Implements all six callbacks as no-ops, so a subclass overrides only the events it needs.
     */
    static public class SimpleFriendManagerWatcher extends FriendManagerWatcher {
        @Override
        public void onFriendAdded(@NonNull MHFriendManager watchable, @NonNull FriendSet.Added args) {

        }

        @Override
        public void onFriendRemoved(@NonNull MHFriendManager watchable, @NonNull FriendSet.Removed args) {

        }

        @Override
        public void onFriendCleared(@NonNull MHFriendManager watchable, @NonNull FriendSet.Cleared args) {

        }

        /**
         * This overload takes a request event, not a friend event. dispatch picks it by the static
         * type of its argument, so merging or renaming the overloads changes which events arrive
         * here.
         */
        @Override
        public void onFriendAdded(@NonNull MHFriendManager watchable, @NonNull FriendshipRequests.Added args) {

        }

        @Override
        public void onFriendRemoved(@NonNull MHFriendManager watchable, @NonNull FriendshipRequests.Removed args) {

        }

        @Override
        public void onFriendCleared(@NonNull MHFriendManager watchable, @NonNull FriendshipRequests.Cleared args) {

        }

    }


    static public abstract class FriendManagerWatcher extends MHSimpleWatcher {
        @Override
        public void onEvent(@NonNull IMHWatchable watchable, @NonNull WatchEvent arg) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (watchable instanceof MHFriendManager)
                dispatch((MHFriendManager) watchable, arg);
        }

        /**
         * Return true to drop an event before any callback runs; the default keeps every event.
         */
        public boolean filter(@NonNull MHFriendManager friendManager, @NonNull WatchEvent val) { return false; }

        /**
         * Final, so the filter-then-route order can't be bypassed. At most one callback fires. An
         * event of any other class, such as a field event, matches no branch and is dropped
         * without error.
         */
        public final void dispatch(@NonNull MHFriendManager watchable, @NonNull WatchEvent event) {
            if (filter(watchable, event)) return;

            if (event instanceof FriendSet.Added) {
                FriendSet.Added e = (FriendSet.Added) event;
                onFriendAdded(watchable, e);
            }

            else if (event instanceof FriendSet.Removed) {
                FriendSet.Removed e = (FriendSet.Removed) event;
                onFriendRemoved(watchable, e);
            }

            else if (event instanceof FriendSet.Cleared) {
                FriendSet.Cleared e = (FriendSet.Cleared) event;
                onFriendCleared(watchable, e);
            }

            else if (event instanceof FriendshipRequests.Added) {
                // The cast gives e the request type, so Java overload resolution calls the request
                // variant of onFriendAdded, not the friend one.
                FriendshipRequests.Added e = (FriendshipRequests.Added) event;
                onFriendAdded(watchable, e);
            }

            else if (event instanceof FriendshipRequests.Removed) {
                FriendshipRequests.Removed e = (FriendshipRequests.Removed) event;
                onFriendRemoved(watchable, e);
            }

            else if (event instanceof FriendshipRequests.Cleared) {
                FriendshipRequests.Cleared e = (FriendshipRequests.Cleared) event;
                onFriendCleared(watchable, e);
            }
        }

        /**
         * One abstract callback per set event; a subclass must implement all six or extend
         * SimpleFriendManagerWatcher.
         */
        public abstract void onFriendAdded(@NonNull MHFriendManager watchable, @NonNull FriendSet.Added args);
        public abstract void onFriendRemoved(@NonNull MHFriendManager watchable, @NonNull FriendSet.Removed args);
        public abstract void onFriendCleared(@NonNull MHFriendManager watchable, @NonNull FriendSet.Cleared args);
        public abstract void onFriendAdded(@NonNull MHFriendManager watchable, @NonNull FriendshipRequests.Added args);
        public abstract void onFriendRemoved(@NonNull MHFriendManager watchable, @NonNull FriendshipRequests.Removed args);
        public abstract void onFriendCleared(@NonNull MHFriendManager watchable, @NonNull FriendshipRequests.Cleared args);
    }

    static public abstract class FriendManagerWatcherCombined extends MHWatcherComposited<MHFriendManager> {
    }

    /**
     * Friend manager, contact and request watchers are all added to the one watch info returned by
     * getWatchInfo.
     */
    static class WatchableFriendManager extends MHWatchableObject implements MHFriendManagerWatchable
    {
        /** 使用指定的线程模式, 增加一个监听
        * */
        public void addFriendManagerWatcherWithMode(
                FriendManagerWatcher watcher,
                MHThreadModeEnum mhtme,
                long switching_delay_ms
        ) {
            // The thread mode and the switching delay in milliseconds pass unchanged to the watch
            // info.
            getWatchInfo().watch(watcher, mhtme, switching_delay_ms);
        }

        /** 增加一个默认线程模式的监听
        * */
        public void addFriendManagerWatcher(FriendManagerWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        /** 增加一个默认线程模式的联系人监听
         * */
        @Override
        public void addWatcher(MHWatch4Contact.ContactWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        /** 使用指定的线程模式, 增加一个监听
        * */
        public void addFriendshipRequestWatcherWithMode(
                MHWatch4FriendshipRequest.FriendshipRequestWatcher watcher,
                MHThreadModeEnum mhtme,
                long switching_delay_ms
        ) {
            // Request watchers join the same watch info. Their onEvent passes on only events whose
            // source is an MHFriendshipRequest, so this object's set events never reach onRead or
            // onPending.
            getWatchInfo().watch(watcher, mhtme, switching_delay_ms);
        }

        /** 增加一个默认线程模式的监听
        * */
        public void addFriendshipRequestWatcher(MHWatch4FriendshipRequest.FriendshipRequestWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        // ------------------------------------- 派发事件 -------------------------------------------

        /** 发送一个观察事件过去
         * */
        protected <T extends WatchEvent & IUnifiedEvent> void dispatchEvent(@NonNull T event) {
            // The bound requires both WatchEvent and the IUnifiedEvent marker, so only marked
            // events, such as the six set events below, compile here. The event goes straight to
            // publish.
            getWatchInfo().publish(event);
        }
    }


    /**
     * Marker that admits an event type to dispatchEvent; it declares no methods.
     */
    interface IUnifiedEvent {
    }


    /**
     * Events for the friend set, each tagged "friends". The one-argument constructors pass a null
     * cause; the two-argument ones pass the given cause.
     */
    static public class FriendSet {
        static public class Added extends WatchEventSetAdded<MHIContact> implements IUnifiedEvent {
            @Keep
            public Added(MHIContact contact) { super("friends", contact, null); }

            @Keep
            public Added(MHIContact contact, WatchEventCollection.Cause cause) { super("friends", contact, cause); }
        }

        static public class Removed extends WatchEventSetRemoved<MHIContact> implements IUnifiedEvent {
            @Keep
            public Removed(MHIContact contact) { super("friends", contact, null); }

            @Keep
            public Removed(MHIContact contact, WatchEventCollection.Cause cause) {super("friends", contact, cause); }
        }

        /**
         * Carries no element, only the "friends" tag and an optional cause.
         */
        static public class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep
            public Cleared() { super("friends", null); }

            @Keep
            public Cleared(WatchEventCollection.Cause cause) { super("friends", cause); }
        }
    }


    /**
     * Events for the request set, tagged "ALL_REQUESTS", with the same null-cause convention as
     * FriendSet.
     */
    static public class FriendshipRequests {
        static public class Added extends WatchEventSetAdded<MHFriendshipRequest> implements IUnifiedEvent {
            @Keep
            public Added(MHFriendshipRequest addedObj) { super("ALL_REQUESTS", addedObj, null); }

            @Keep
            public Added(MHFriendshipRequest addedObj, WatchEventCollection.Cause cause) { super("ALL_REQUESTS", addedObj, cause); }
        }

        static public class Removed extends WatchEventSetRemoved<MHFriendshipRequest> implements IUnifiedEvent {
            @Keep
            public Removed(MHFriendshipRequest removedObj) { super("ALL_REQUESTS", removedObj, null); }

            @Keep
            public Removed(MHFriendshipRequest removedObj, WatchEventCollection.Cause cause) { super("ALL_REQUESTS", removedObj, cause); }
        }

        static public class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep
            public Cleared() { super("ALL_REQUESTS", null); }

            @Keep
            public Cleared(WatchEventCollection.Cause cause) { super("ALL_REQUESTS", cause); }
        }
    }
}
