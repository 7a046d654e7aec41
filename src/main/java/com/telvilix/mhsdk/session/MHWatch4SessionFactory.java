package com.telvilix.mhsdk.session;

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

public class MHWatch4SessionFactory {
    //<editor-fold desc="watchable">
    static HashMap<String, Class<? extends WatchEventField>> eventFieldTypes = new HashMap<String, Class<? extends WatchEventField>>();

    /**
     * Every add method registers into one shared watch info. Each dispatched event goes to all
     * registered watchers, and each watcher's own dispatch drops the event types it does not know.
     */
    static class WatchableSessionFactory extends MHWatchableObject implements MHISessionFactoryWatchable {

        public void addSessionWatcherOnThread(MHWatch4Session.SessionWatcher w, MHThreadModeEnum mode, long delay) {
            getWatchInfo().watch(w, mode, delay);
        }

        @Override
        public void addWatcher(MHWatch4Session.SessionWatcher wtr) {
            getWatchInfo().watchWithDefaults(wtr);
        }

        @Override
        public void addCombinedWatcher(MHWatch4Session.SessionWatcherCombined wtrComb) {
            getWatchInfo().watchWithDefaults(wtrComb);
        }

        public void addFactoryWatcherOnThread(SessionFactoryWatcher w, MHThreadModeEnum mode, long delay) {
            getWatchInfo().watch(w, mode, delay);
        }

        @Override
        public void addFactoryWatcher(SessionFactoryWatcher wtr) {
            getWatchInfo().watchWithDefaults(wtr);
        }

        @Override
        public void addFactoryWatcherCombined(SessionFactoryWatcherCombined wtrComb) {
            getWatchInfo().watchWithDefaults(wtrComb);
        }

        @Override
        public void addWatcher(MHWatch4ChatLog.ChatLogWatcher wtr) {
            getWatchInfo().watchWithDefaults(wtr);
        }

        /**
         * The bound limits dispatch to the events declared in this file. Other modules'
         * IUnifiedEvent types are separate interfaces and cannot be passed here.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void dispatchEvent(@NonNull T event) {
            getWatchInfo().publish(event);
        }
    }
    //</editor-fold>

    interface IUnifiedEvent {
    }

    public static class CachedSessions {
        //<editor-fold desc="event classes">
        public static class Added extends WatchEventSetAdded<MHISession> implements IUnifiedEvent {
            @Keep
            public Added(MHISession element) {
                // Passing a null cause is the plain case for a change with no stated cause.
                this(element, null);
            }

            @Keep
            public Added(MHISession element, WatchEventCollection.Cause cause) {
                // All three set events carry the name "allCachedSessions". Watchers told apart by
                // name must match this exact string.
                super("allCachedSessions", element, cause);
            }
        }

        public static class Removed extends WatchEventSetRemoved<MHISession> implements IUnifiedEvent {
            @Keep
            public Removed(MHISession element) {
                this(element, null);
            }

            @Keep
            public Removed(MHISession element, WatchEventCollection.Cause cause) {
                super("allCachedSessions", element, cause);
            }
        }

        public static class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep
            public Cleared() {
                // Passing a null cause is the plain case for a clear with no stated cause.
                this(null);
            }

            @Keep
            public Cleared(WatchEventCollection.Cause cause) {
                super("allCachedSessions", cause);
            }
        }
        //</editor-fold>
    }

    /**
     * This is a no-op base class, so subclasses override only the callbacks they need.
     */
    public static class SimpleSessionFactoryWatcher extends SessionFactoryWatcher {
        @Override
        public void onAdded(@NonNull MHISessionFactory target, @NonNull CachedSessions.Added event) {
        }

        @Override
        public void onRemoved(@NonNull MHISessionFactory target, @NonNull CachedSessions.Removed event) {
        }

        @Override
        public void onCleared(@NonNull MHISessionFactory target, @NonNull CachedSessions.Cleared event) {
        }
    }

    public static abstract class SessionFactoryWatcher extends MHSimpleWatcher {

        // Returning true consumes the event before it reaches the typed callbacks.
        public boolean accept(@NonNull MHISessionFactory target, @NonNull WatchEvent event) {
            return false;
        }

        @Override
        public void onEvent(@NonNull IMHWatchable target, @NonNull WatchEvent event) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (target instanceof MHISessionFactory)
                dispatch((MHISessionFactory) target, event);
        }

        public final void dispatch(@NonNull MHISessionFactory target, @NonNull WatchEvent event) {
            // If accept returns true, no typed callback runs.
            if (accept(target, event)) {
            } else {
                // Any event that is not one of the three set types is ignored without notice.
                if (event instanceof CachedSessions.Added) {
                    onAdded(target, (CachedSessions.Added) event);
                } else if (event instanceof CachedSessions.Removed) {
                    onRemoved(target, (CachedSessions.Removed) event);
                } else if (event instanceof CachedSessions.Cleared) {
                    onCleared(target, (CachedSessions.Cleared) event);
                }
            }
        }

        public abstract void onAdded(@NonNull MHISessionFactory target, @NonNull CachedSessions.Added event);

        public abstract void onRemoved(@NonNull MHISessionFactory target, @NonNull CachedSessions.Removed event);

        public abstract void onCleared(@NonNull MHISessionFactory target, @NonNull CachedSessions.Cleared event);
    }

    public static abstract class SessionFactoryWatcherCombined extends MHWatcherComposited<MHISessionFactory> {
    }

    /**
     * A factory watchable also accepts session, chat log and chat content watchers, so one object
     * can be the single registration point.
     */
    public interface MHISessionFactoryWatchable extends MHWatch4Session.MHISessionWatchable, MHWatch4ChatLog.MHIChatLogWatchable, MHWatch4ChatContent.ChatContentWatchable, IMHWatchable {
        void addFactoryWatcher(SessionFactoryWatcher wtr);

        void addFactoryWatcherCombined(SessionFactoryWatcherCombined wtrComb);
    }
}
