/*
 * Returns a group's members in pages: first the owner, then cached members, then rows from a
 * database cursor obtained through MHGroupFactory, skipping contacts already returned.
 * loadedContacts records each contact handed out, and a group watcher removes contacts from it
 * when they leave or change visibility, so addUnique no longer skips them. In paging mode the
 * cursor stays open between pages; release closes it, removes the watcher and clears the cached
 * count. Calls from other threads are split into batches of at most 200, each run synchronously on
 * the service thread.
 */
package com.telvilix.mhsdk.group;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.FinalizeTracer;
import com.telvilix.mhsdk.util.LoaderUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

class MHGroupMemberLoader implements MHIGroupMemberLoader {

    @NonNull
    private final MHGroup group;
    private final boolean includeHidden;

    /**
     * Also forces paging mode in loadContacts.
     */
    private final boolean trackFinalize;
    /**
     * When true the cursor stays open between pages; otherwise each page releases it once done.
     */
    private boolean paging;

    /** Call from service thread */
    private final Cursor[] cursors = new Cursor[]{null};

    /** Call from service thread */
    private final HashSet<MHIContact> loadedContacts = new HashSet<>();

    /** Cached total member count. Null or less than 0 means not counted. */
    @Nullable
    private Integer cachedCount;

    /**
     * Static, so it holds only the cursor array and not the loader; it closes any cursor still
     * open when FinalizeTracer runs it.
     */
    private static final class FinalizedRunnable implements Runnable{
        final Cursor[] cursors;
        FinalizedRunnable(Cursor[] cursors) {
            this.cursors = cursors;
        }
        @Override
        public void run() {
            MxLog.debug("[close], finalized");
            if (cursors[0] != null) {
                cursors[0].close();
                cursors[0] = null;
            }
        }
    }

    MHGroupMemberLoader(@NonNull MHGroup group, boolean includeHidden, boolean trackFinalize) {
        this.group = group;
        this.includeHidden = includeHidden;
        this.trackFinalize = trackFinalize;
        if (trackFinalize) {
            FinalizeTracer.track(this, new FinalizedRunnable(this.cursors));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @NonNull
    @Override
    public LinkedHashSet<MHIContact> loadContacts(int pageSize) {
        // paging is reset from trackFinalize on each call; on the service thread the whole request
        // is read as one page.
        paging = trackFinalize;
        MxLog.debug(group, pageSize, paging);
        if (ThreadUtil.isServiceThread()) {
            return loadFirstPage(pageSize);
        }

        int restSize = pageSize;
        // Off the service thread, requests over 200 switch to paging so the cursor survives
        // between batches.
        paging = paging || pageSize > 200;

        // Example: pageSize 450 gives batches of 200, 200 and 50 with a 100 ms pause between,
        // stopping early once a batch returns fewer contacts than requested.
        int limit = Math.min(200, restSize);
        restSize -= limit;

        LinkedHashSet<MHIContact> batch = loadContactsAsync(limit);

        LinkedHashSet<MHIContact> loaded = new LinkedHashSet<>(batch);
        while (restSize > 0 && batch.size() >= limit) {
             /* pause between batches */
            ThreadUtil.sleep(100);
            limit = Math.min(200, restSize);
            restSize -= limit;
            batch = loadNextPageAsync(limit);
            loaded.addAll(batch);
        }
        // Paging forced only by size leaves no tracker to close the cursor, so release it here.
        if (paging && !trackFinalize) {
            ThreadUtil.callOnServiceThreadSync(new Callable() {
                @Override
                public Object call() throws Exception {
                    MHGroupMemberLoader.this.release();
                    return null;
                }
            });
        }

        return loaded;
    }

    @NonNull
    private LinkedHashSet<MHIContact> loadContactsAsync(final int limit) {
        // Blocks the caller until the service thread has read the first batch.
        return ThreadUtil.callOnServiceThreadSync(new Callable() {
            @Override
            public Object call() throws Exception {
                return loadInBackground();
            }
            public LinkedHashSet<MHIContact> loadInBackground(){
                return MHGroupMemberLoader.this.loadFirstPage(limit);
            }
        });
    }



    @NonNull
    private LinkedHashSet<MHIContact> loadFirstPage(int pageSize) {
        // Starts over: forgets earlier results and closes any old cursor. release also removes the
        // watcher, so the watcher is registered again afterwards, with POSTING mode, before
        // reading.
        ThreadUtil.assertServiceThread();
        loadedContacts.clear();
        release();
        group.watch(groupWatcher, MHThreadModeEnum.POSTING, 0L);
        LinkedHashSet<MHIContact> results = loadPage(pageSize);
        if (!paging) {
            release();
        }
        return results;
    }

    @NonNull
    private LinkedHashSet<MHIContact> loadNextPageAsync(final int pageSize) {
        return ThreadUtil.callOnServiceThreadSync(new Callable() {
            @Override
            public Object call() throws Exception {
                return loadInBackground();
            }
            public LinkedHashSet<MHIContact> loadInBackground(){
                return loadMore2(pageSize);
            }
        });
    }



    @NonNull
    private LinkedHashSet<MHIContact> loadMore2(int pageSize) {
        ThreadUtil.assertServiceThread();
        // In non-paging mode the cursor was already released, so loadPage starts again from the
        // owner and cached members, skipping contacts in loadedContacts.
        if (!paging) {
            MxLog.warn("call loadMore() in non-paging mode");
        }
        LinkedHashSet<MHIContact> results = loadPage(pageSize);
        if (!paging) {
            release();
        }
        return results;
    }

    @NonNull
    private LinkedHashSet<MHIContact> loadPage(int pageSize) {
        LinkedHashSet<MHIContact> results = new LinkedHashSet<>();

        // Stops for a non-positive size, or once as many distinct contacts have been handed out as
        // the group's member count.
        if (pageSize <= 0 || this.loadedContacts.size() >= this.group.getMemberCount()) {
            return results;
        }

        // With no open cursor the owner and cached members fill the page first; the database is
        // queried only if they fall short and the cache does not already hold all members.
        if (this.cursors[0] == null) {
            MHIContact contact = group.getOwner();
            addUnique(results, contact);
            if (results.size() >= pageSize) {
                return results;
            }

            boolean finished = false;
            for (MHIContact item : group.getCachedMembers()) {
                addUnique(results, item);
                if (results.size() < pageSize) {
                    continue;
                }
                finished = true;
                break;
            }

            if (finished) {
                /* Page filled from cached members */
                return results;
            }

            if (group.getCachedMemberCount() >= group.getMemberCount()) {
                return results;
            }

             /* Exclude loaded members in the query only when not paging
              * and few members are loaded. */
            if (this.paging || this.loadedContacts.size() > 32) {
                // Without an exclude list the query has no limit either, and addUnique drops
                // repeats.
                this.cursors[0] = MHGroupFactory.getInstance()
                        .queryMembersCursor(this.group, this.includeHidden,
                                null, null);
            } else {
                HashSet<Long> uids = new HashSet<>();
                for (MHIContact item2 : this.loadedContacts) {
                    uids.add(item2.getId());
                }
                this.cursors[0] = MHGroupFactory.getInstance()
                        .queryMembersCursor(this.group, this.includeHidden,
                                uids, pageSize - results.size());
            }
        }

         /* load partial data from database cursor */
        while (results.size() < pageSize) {
            // Reads at most 200 rows per call; repeats are skipped, so a read may add fewer and
            // the loop reads again until the page is full or the cursor returns nothing.
            final int limit = Math.min(200, pageSize - results.size());
            List<MHIContact> items = MHGroupFactory.getInstance()
                    .loadMembers(this.group, this.includeHidden, this.cursors[0], limit);
            if (items == null || items.isEmpty()) {
                break;
            }
            for (MHIContact item : items) {
                addUnique(results, item);
                if (results.size() >= pageSize) {
                    return results;
                }
            }
            if (pageSize >= 200) {
                // Progress is reported only for pages of 200 or more.
                LoaderUtil.reportProgress(this, results.size(), getTotalCount());
            }
        }

        return results;
    }

    private final MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher(){
        @Override
        public void onMembersRemoved(@NonNull MHIGroup group, MHWatch4Group.CachedMembers.Removed event){
            loadedContacts.remove(event.item);
        }

        @Override
        public void onMembersUpdated(@NonNull MHIGroup group, MHWatch4Group.CachedMembers.Updated event){
            MemberInfo newInfo = event.newValue;
            MemberInfo oldInfo = event.oldValue;
            // With hidden members excluded, a member who stops being normal leaves loadedContacts;
            // with them included, one who stops being pending does.
            if (!MHGroupMemberLoader.this.includeHidden &&
                    oldInfo.isNormalMember() && !newInfo.isNormalMember()) {
                loadedContacts.remove(event.item);
            }
            if (MHGroupMemberLoader.this.includeHidden &&
                    oldInfo.isPending() && !newInfo.isPending()) {
                loadedContacts.remove(event.item);
            }
        }
    };

    /**
     * Can be called repeatedly: a second call finds no cursor. Clearing cachedCount makes the next
     * getTotalCount count again.
     */
    public void release(){
        groupWatcher.removeAll();
        if (this.cursors[0] != null) {
            this.cursors[0].close();
            this.cursors[0] = null;
        }
        this.cachedCount = null;
    }

    public int getTotalCount() {
        if (this.cachedCount != null && this.cachedCount >= 0) {
            return this.cachedCount;
        }
        // With an open cursor its row count is used; otherwise the factory counts, and a -1 from
        // it is stored but treated as not counted on the next call.
        if (this.cursors[0] != null) {
            this.cachedCount = this.cursors[0].getCount();
        } else {
            this.cachedCount = MHGroupFactory.getInstance().countMembers(this.group, this.includeHidden);
        }
        MxLog.debug(this.cachedCount);
        return this.cachedCount;
    }

    private void addUnique(Collection<MHIContact> results, MHIContact item){
        // Null and already seen contacts are dropped; an accepted contact goes into the page and
        // into loadedContacts.
        if (item == null || results.contains(item) || loadedContacts.contains(item)) {
            return;
        }
        results.add(item);
        loadedContacts.add(item);
    }


}
