/*
 * Keeps three live sets of cached groups, those marked favourite, realname and saved, and
 * dispatches an Added or Removed event whenever one of those sets actually changes. A single
 * instance is built in the static initializer. Its constructor seeds the sets from the groups the
 * factory returns, then subscribes to the factory for added, removed and cleared groups, and to
 * group events for favourite, realname and saved changes. Each callback re-reads the group's
 * current flags, so the sets follow the groups' state rather than the event payload.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.HashSet;
import java.util.Set;

public class GroupManager extends MHWatch4GroupManager.WatchableGroupManager implements MHIGroupManager, IMHWatchable {

    private static GroupManager instance;

    static {
        instance = new GroupManager();
    }

    static GroupManager getInstance() {
        return instance;
    }

    @NotifiableSet
    private final HashSet<MHGroup> favoriteGroups = new HashSet<>();

    @NotifiableSet
    private final HashSet<MHGroup> realnameGroups = new HashSet<>();

    @NotifiableSet
    private final HashSet<MHGroup> savedGroups = new HashSet<>();

    /**
     * Java runs field initialisers before the constructor body, so both watcher fields below are
     * already non-null when they are registered here.
     */
    private GroupManager() {
        for (MHGroup group : MHGroupFactory.instance.filterGroups(null,null,null,null,null)) {
            updateFavoriteGroup(group, false);
            updateRealnameAndSavedGroups(group,false);
        }
        MHGroupFactory.instance.addWatcher(factoryWatcher, MHThreadModeEnum.POSTING, 0);
        MHGroupFactory.instance.watch(groupWatcher, MHThreadModeEnum.POSTING, 0);
    }


    private MHWatch4GroupFactory.GroupFactoryWatcher factoryWatcher = new MHWatch4GroupFactory.SimpleGroupFactoryWatcher() {
        @Override
        public void onGroupAdded(@NonNull MHIGroupFactory groupFactory, MHWatch4GroupFactory.CachedGroups.Added added) {
            updateFavoriteGroup((MHGroup) added.item, false);
            updateRealnameAndSavedGroups((MHGroup) added.item, false);
        }

        @Override
        public void onGroupRemoved(@NonNull MHIGroupFactory groupFactory, MHWatch4GroupFactory.CachedGroups.Removed removed) {
            updateFavoriteGroup((MHGroup) removed.item, true);
            updateRealnameAndSavedGroups((MHGroup) removed.item, true);
        }

        @Override
        public void onGroupsCleared(@NonNull MHIGroupFactory groupFactory, @NonNull MHWatch4GroupFactory.CachedGroups.Cleared cleared) {
            // Empties all three sets without dispatching per-group Removed events, unlike the
            // removal path.
            clear();
        }
    };

    private MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public void onFavouriteChanged(@NonNull MHIGroup group, @NonNull MHWatch4Group.FAVOURITE event) {
            updateFavoriteGroup((MHGroup) group, false);
        }

        @Override
        public void onRealnameChanged(@NonNull MHIGroup group, @NonNull MHWatch4Group.FLAG_REALNAME event) {
            updateRealnameAndSavedGroups((MHGroup)group, false);
        }

        @Override
        public void onSavedChanged(@NonNull MHIGroup group, @NonNull MHWatch4Group.FLAG_SAVED event) {
            updateRealnameAndSavedGroups((MHGroup)group, false);
        }
    };


    /**
     * Returns a copy, so the caller can iterate or modify it while the manager's own set keeps
     * changing.
     */
    public Set<MHGroup> getRealnameGroups() {
        return new HashSet<>(realnameGroups);
    }

    public Set<MHGroup> getSavedGroups() {
        return new HashSet<>(savedGroups);
    }


    private void clear() {
        MxLog.warn();
        favoriteGroups.clear();
        realnameGroups.clear();
        savedGroups.clear();
    }

    /**
     * Adds the group only when it is not being removed and is currently a favourite; otherwise
     * removes it. An event is sent only if HashSet.add or remove reports a change. For example, a
     * favourite group that is already in the set produces no second Added event. Membership
     * depends on MHGroup's equals and hashCode.
     */
    private void updateFavoriteGroup(MHGroup entity, boolean isRemove) {
        if (!isRemove && entity.isFavourite()) {
            if (favoriteGroups.add(entity)) {
                dispatchEvent(new MHWatch4GroupManager.FAVORITE_GROUPS_SET.Added(entity));
            }
        } else {
            if (favoriteGroups.remove(entity)) {
                dispatchEvent(new MHWatch4GroupManager.FAVORITE_GROUPS_SET.Removed(entity));
            }
        }
    }
    /**
     * Applies the same rule to two sets independently, so a realname change also re-checks the
     * saved set. Since add or remove on an unchanged set returns false, that re-check dispatches
     * nothing for the flag that did not change.
     */
    private void updateRealnameAndSavedGroups(MHGroup entity, boolean isRemove) {
        if (!isRemove && entity.isRealnameGroup()) {
            if (realnameGroups.add(entity)) {
                dispatchEvent(new MHWatch4GroupManager.REALNAME_GROUPS_SET.Added(entity));
            }
        } else {
            if (realnameGroups.remove(entity)) {
                dispatchEvent(new MHWatch4GroupManager.REALNAME_GROUPS_SET.Removed(entity));
            }
        }
        if (!isRemove && entity.isSaved()) {
            if (savedGroups.add(entity)) {
                dispatchEvent(new MHWatch4GroupManager.SAVED_GROUPS_SET.Added(entity));
            }
        } else {
            if (savedGroups.remove(entity)) {
                dispatchEvent(new MHWatch4GroupManager.SAVED_GROUPS_SET.Removed(entity));
            }
        }
    }


}
