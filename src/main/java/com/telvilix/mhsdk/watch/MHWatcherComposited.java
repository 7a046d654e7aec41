/*
 * Passes the class's own type parameter up, so the watched class is resolved from each concrete
 * subclass's type argument.
 */
package com.telvilix.mhsdk.watch;

import java.lang.reflect.TypeVariable;

/**
 * Generic description of Watcher-composited. Internal use.
 */
public abstract class MHWatcherComposited<T extends IMHWatchable>
        extends MHWatcher<T> implements IMHWatcherComposited<T> {
    private static final TypeVariable TYPE_VARIABLE = MHWatcherComposited.class.getTypeParameters()[0];

    public MHWatcherComposited() {
        super(TYPE_VARIABLE);
    }

}
