/*
 * Keeps conferences reachable by conference id, session number and linphone call, along with a
 * record of the keys each one was indexed under. Adding stores a snapshot of those keys and fills
 * only the indexes whose key is present: a non-empty id, a non-negative number, a non-null call.
 * Removal goes by the snapshot, not the conference's current values, so entries are cleared even
 * after the conference's id or call has changed. update re-indexes a conference already held so
 * lookups follow its new keys.
 */
package com.telvilix.mhsdk.conf;

import android.util.SparseArray;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.linphone.core.LinphoneCall;

/**
 * Package-private set of conf objects, indexed by id, number and call.
 */
class ConfSet {
    /**
     * Maps each held conference to its snapshot of keys; contains, getConfs and update use it to
     * decide membership.
     */
    private final HashMap<MHConf, ConfSet.ConfKeys> confKeysByConf = new HashMap<>();
    private final HashMap<String, MHConf> confsById = new HashMap<>();
    private final SparseArray<MHConf> confsByNumber = new SparseArray<>();
    private final HashMap<LinphoneCall, MHConf> confsByCall = new HashMap<>();

    synchronized Set<MHConf> getConfs() {
        // Returns a copy, so callers can iterate over it while conferences are added or removed.
        return new HashSet<>(confKeysByConf.keySet());
    }

    public boolean contains(MHConf conf) {
        return confKeysByConf.containsKey(conf);
    }

    MHConf getConfById(String confId) {
        return confsById.get(confId);
    }

    MHConf getConfByNumber(int num) {
        return confsByNumber.get(num);
    }

    MHConf getConfByCall(LinphoneCall call) {
        return confsByCall.get(call);
    }

    synchronized void add(MHConf conf) {
        MxLog.debug(conf);
        if (conf == null) {
            return;
        }
        putIndexes(conf);
    }

    private void putIndexes(MHConf conf) {
        // The snapshot records the keys at this moment, so a later removal clears exactly the
        // index entries written here.
        confKeysByConf.put(conf, new ConfSet.ConfKeys(conf.getId(), conf.getSessionId(), conf.getConfExtraInfo(), conf.getCurrentCall()));
        if (!StringUtil.isEmpty(conf.getId())) {
            confsById.put(conf.getId(), conf);
        }
        if (conf.getSessionId() >= 0) {
            confsByNumber.put(conf.getSessionId(), conf);
        }
        if (conf.getCurrentCall() != null) {
            confsByCall.put(conf.getCurrentCall(), conf);
        }
    }

    synchronized void remove(MHConf conf) {
        MxLog.debug(conf);
        if (conf == null) {
            return;
        }
        removeIndexes(conf);
    }

    private void removeIndexes(MHConf conf) {
        ConfSet.ConfKeys cks = confKeysByConf.remove(conf);
        if (cks != null) {
            confsById.remove(cks.confId);
            // Keys that were never indexed, such as a negative number or a null call, are ignored
            // by SparseArray.remove and HashMap.remove.
            confsByNumber.remove(cks.number);
            confsByCall.remove(cks.call);
        }
    }

    /**
     * Conferences not already held are ignored, so update never adds one. Otherwise it clears the
     * old keys and indexes the current ones.
     */
    synchronized void update(MHConf conf) {
        if (!confKeysByConf.containsKey(conf)) {
            return;
        }
        removeIndexes(conf);
        putIndexes(conf);
    }

    /**
     * Immutable snapshot of a conference's index keys, taken when it was added or updated.
     */
    private class ConfKeys {
        final String confId;
        final int number;
        final String label;
        final LinphoneCall call;

        ConfKeys(String confId, int number, String label, LinphoneCall call) {
            this.confId = confId;
            this.number = number;
            this.label = label;
            this.call = call;
        }
    }
}
