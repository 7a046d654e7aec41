/*
 * Keeps three live sets of contacts (favorites, boxes and mobiles) up to date through a watcher
 * registered on the shared contact factory when the manager is built. An Added or Removed event is
 * dispatched only when a set actually changes. The two getters return read-only views of the sets.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MHContactManager extends MHWatch4ContactManager.WatchableContactManager implements MHIContactManager, IMHWatchable {


    static private MHContactManager instance = new MHContactManager();

    static MHContactManager getInstance() {
        return instance;
    }

    @NotifiableSet
    private final HashSet<MHContact> favorites = new HashSet<>();
    @NotifiableSet
    private final HashSet<MHContact> boxes = new HashSet<>();
    @NotifiableSet
    private final HashSet<MHContact> mobiles = new HashSet<>();

    /**
     * Field initializers run before the constructor body, so watcher is already assigned when it
     * is registered here.
     */
    private MHContactManager() {
        MHContactFactory.instance.addContactWatcher(watcher, MHThreadModeEnum.POSTING, 0);
    }

    /**
     * Read-only views backed by the live sets, so later changes show through them.
     */
    Set<MHContact> getFavorites() {
        return Collections.unmodifiableSet(favorites);
    }
    Set<MHContact> getBoxes() {
        return Collections.unmodifiableSet(boxes);
    }

    private MHWatch4Contact.ContactWatcher watcher = new MHWatch4Contact.SimpleContactWatcher() {

        @Override
        public void onFavoriteChanged(@NonNull MHIContact source, @NonNull MHWatch4Contact.FAVORITE field) {
            MHContact contact = (MHContact) source;
            if (contact.isFavorite()) {
                if (favorites.add(contact)) {
                    MHContactManager.this.dispatchEvent(new MHWatch4ContactManager.FAVORITES_SET.Added(contact));
                }
            } else {
                if (favorites.remove(contact)) {
                    MHContactManager.this.dispatchEvent(new MHWatch4ContactManager.FAVORITES_SET.Removed(contact));
                }
            }
        }

        @Override
        public void onTypeChanged(@NonNull MHIContact source, @NonNull MHWatch4Contact.TYPE field) {
            MHContact contact = (MHContact) source;
            if (contact.isBox()) {
                if (boxes.add(contact)) {
                    MHContactManager.this.dispatchEvent(new MHWatch4ContactManager.BOXES_SET.Added(contact));
                }
                if (mobiles.remove(contact)) {
                    MHContactManager.this.dispatchEvent(new MHWatch4ContactManager.MOBILES_SET.Removed(contact));
                }
            } else if (contact.isMobile()) {
                if (mobiles.add(contact)) {
                    MHContactManager.this.dispatchEvent(new MHWatch4ContactManager.MOBILES_SET.Added(contact));
                }
                if (boxes.remove(contact)) {
                    MHContactManager.this.dispatchEvent(new MHWatch4ContactManager.BOXES_SET.Removed(contact));
                }
            }
        }
    };
}
