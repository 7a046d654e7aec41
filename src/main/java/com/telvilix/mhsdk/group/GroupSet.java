/*
 * Keeps an in-memory set of groups with two lookup maps, one keyed by getId and one by getChatid,
 * guarded by the instance lock in the synchronized methods. The keys of each group are recorded
 * when it is stored, so a removal can clear the old index entries even after the group's id or
 * chat id has changed. refreshGroup re-indexes a group whose keys changed. getGroups and
 * getFirstKeys return copies that callers can iterate without holding the lock.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Contract;

/**
 * Indexes groups by two keys, the id and the chat id, kept in step with the per-group record
 * of the keys used at insertion. Empty keys are not indexed.
 */
class GroupSet {

    /**
     * Maps each group to the keys it was indexed under; lookups rely on MHGroup's equals and
     * hashCode.
     */
    private final HashMap<MHGroup, GroupKeys> keysByGroup = new HashMap<>();
    private final HashMap<String, MHGroup> groupsByFirstKey = new HashMap<>();
    private final HashMap<String, MHGroup> groupsBySecondKey = new HashMap<>();

    private class GroupKeys {
        final String firstKey;
        final String secondKey;

        GroupKeys(String firstKey, String secondKey) {
            this.firstKey = firstKey;
            this.secondKey = secondKey;
        }
    }

    public int size() {
        return keysByGroup.size();
    }

    synchronized Set<MHGroup> getGroups() {
        return new HashSet<>(keysByGroup.keySet());
    }

    synchronized Set<String> getFirstKeys() {
        return new HashSet<>(groupsByFirstKey.keySet());
    }

    synchronized MHGroup getGroupByFirstKey(String key) {
        return groupsByFirstKey.get(key);
    }

    synchronized MHGroup getGroupBySecondKey(String key) {
        return groupsBySecondKey.get(key);
    }

    @Contract
    synchronized boolean put(MHGroup group) {
        MxLog.debug(group);
        // A null group is logged and rejected with false.
        return group != null && putGroup(group);
    }

    private synchronized boolean putGroup(@NonNull MHGroup group) {
        boolean changed;
        GroupKeys keys = keysByGroup.get(group);
        // If the keys are unchanged there is nothing to do, and the false result tells the caller
        // the set did not change.
        if (keys != null && ObjectUtil.objectsEqual(keys.firstKey, group.getId())
                && ObjectUtil.objectsEqual(keys.secondKey, group.getChatid())) {
            changed = false;
        } else {
            keysByGroup.put(group, new GroupKeys(group.getId(), group.getChatid()));
            if (!StringUtil.isEmpty(group.getId())) {
                groupsByFirstKey.put(group.getId(), group);
            }
            if (!StringUtil.isEmpty(group.getChatid())) {
                groupsBySecondKey.put(group.getChatid(), group);
            }
            changed = true;
        }
        return changed;
    }

    private synchronized void removeGroup(MHGroup group) {
        // Removes index entries by the stored keys, not by the group's current ones.
        GroupKeys keys = keysByGroup.remove(group);
        if (keys != null) {
            groupsByFirstKey.remove(keys.firstKey);
            groupsBySecondKey.remove(keys.secondKey);
        }
    }

    synchronized void refreshGroup(MHGroup group) {
        // Only groups already present are re-indexed. With id g1 and chat c1 stored and the chat
        // id now c2, the c1 entry is dropped and c2 is added.
        if (keysByGroup.containsKey(group)) {
            removeGroup(group);
            putGroup(group);
        }
    }

    synchronized void clear() {
        keysByGroup.clear();
        groupsByFirstKey.clear();
        groupsBySecondKey.clear();
    }
}
