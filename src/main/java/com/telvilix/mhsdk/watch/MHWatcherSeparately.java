/*
 * Base for watchers that get each event one by one. It passes its own type parameter up so the
 * watched class can be resolved, and its onEvent does nothing by default.
 */
package com.telvilix.mhsdk.watch;

import android.support.annotation.NonNull;

import java.lang.reflect.TypeVariable;

/**
 * Generic description of Watcher-separately. Internal use.
 */
public abstract class MHWatcherSeparately<T extends IMHWatchable>
        extends MHWatcher<T> implements IMHWatcherSeparately<T> {
    private static final TypeVariable TYPE_VARIABLE = MHWatcherSeparately.class.getTypeParameters()[0];

    /**
     * Package-private, so it can only be subclassed from this package.
     */
    MHWatcherSeparately() {
        super(TYPE_VARIABLE);
    }

    /**
     * See {@link IMHWatcherSeparately#onEvent(IMHWatchable, WatchEvent)}
     */
    @Override
    public void onEvent(@NonNull T watchable, WatchEvent event) {
    }
}
