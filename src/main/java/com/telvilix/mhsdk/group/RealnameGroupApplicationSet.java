/*
 * Keeps a group's applications both in a hash set and in a SparseArray indexed by id, so they can
 * be iterated or looked up by id.
 */
package com.telvilix.mhsdk.group;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

class RealnameGroupApplicationSet {
    private final HashSet<RealnameGroupApplication> applications = new HashSet<>();
    private final SparseArray<RealnameGroupApplication> applicationsById = new SparseArray<>();

    RealnameGroupApplication getById(int id) {
        return applicationsById.get(id);
    }

    /**
     * Returns a fresh copy, so callers can iterate it while add runs.
     */
    synchronized Set<RealnameGroupApplication> getAll() {
        //读取时，就直接返回一个新副本
        return new HashSet<>(applications);
    }


    synchronized void add(RealnameGroupApplication item){
        if (item==null)
            return;
        applications.add(item);

        // Items with a negative id are kept in the set but are not indexed, so getById cannot find
        // them.
        if (item.getId()>=0)
            applicationsById.put(item.getId(),item);
    }
}
