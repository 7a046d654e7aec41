/*
 * Tells a factory why an object is being created and carries the step that fills it.
 * CreatedByCursor tags the object as loaded and copies the cursor's current row into it through an
 * IPersistence. CreatedByBatch carries a set of ids and fills nothing. The factory calls onCreated
 * on the fresh object before publishing it.
 */
package com.telvilix.mhsdk.util;

import android.database.Cursor;

import com.telvilix.mhsdk.watch.WatchEventCollection;

import java.util.Set;

/**
 * Tells a factory why an object is being created, and fills the new object accordingly.
 * source is the cause given with the "added" event of the new object: LOAD for objects read
 * from the database, so the persistence does not write them back.
 */
public abstract class ObjectCreatingInfo<T> {
    /**
     * Null for CreatedByBatch, which passes no cause.
     */
    public final WatchEventCollection.Cause source;

    protected ObjectCreatingInfo(WatchEventCollection.Cause source) {
        this.source = source;
    }

    /**
     * Called with the new object before it is published.
     */
    public abstract void onCreated(T created);

    /**
     * Fills an object from the current row of a cursor.
     */
    public interface IPersistence<T> {
        void fillFromCursor(T object, Cursor cursor);
    }

    /**
     * The object comes from the current row of a database cursor.
     */
    public static class CreatedByCursor<T> extends ObjectCreatingInfo<T> {
        private final IPersistence<T> persistence;
        private final Cursor cursor;

        public CreatedByCursor(IPersistence<T> persistence, Cursor cursor) {
            super(WatchEventCollection.Cause.LOAD);
            this.persistence = persistence;
            // The cursor is only read here, never moved or closed, so it must still be on the
            // right row when onCreated runs, and its owner must close it.
            this.cursor = cursor;
        }

        @Override
        public void onCreated(T created) {
            persistence.fillFromCursor(created, cursor);
        }
    }

    /**
     * The object is one of a batch of new ids, created empty; its data is fetched afterwards.
     */
    public static class CreatedByBatch<T> extends ObjectCreatingInfo<T> {
        /**
         * Stored as given, so later changes to the caller's set are visible here.
         */
        public final Set<Long> ids;

        public CreatedByBatch(Set<Long> ids) {
            super(null);
            this.ids = ids;
        }

        @Override
        public void onCreated(T created) {
        }
    }
}
