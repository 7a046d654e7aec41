/*
 * Queues video window layout requests for a call, one per label with the local preview under -1,
 * and applies them in batches so shown windows are repositioned without passing through
 * overlapping states. The add methods fill a shared queue. execDecoder drains it unless a
 * transaction is open, then handles removals, moves already shown windows, adds new ones, and
 * records what is applied in currentWindows. Moves that would overlap are retried after parking
 * windows off screen, and finally the largest overlapping windows are set to z-order 0. Subclasses
 * supply the actual core or call commands through doExec and doUnset.
 */
package org.linphone.core;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.MxLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public abstract class TvDecoderParams {

    /**
     * Requests smaller than this in either dimension are parked off screen instead of shown;
     * moveOutOfScreen produces exactly 64 by 64, so a parked window is not parked again.
     */
    private final static int MIN_WIDTH = 64;
    private final static int MIN_HEIGHT = 64;

    /**
     * One-element array used both as the monitor and as the mutable flag; there is no nesting
     * count, so one endTransaction closes any number of begins.
     */
    private final static boolean[] inTransaction = {false};
    /**
     * Windows currently applied, keyed by label; exec only stores entries with a non-null rect, so
     * every value here has one.
     */
    @SuppressLint("UseSparseArrays")
    private final static HashMap<Integer, TvDecoderParams> currentWindows = new HashMap<>();
    /**
     * Pending requests keyed by label; a newer request for the same label replaces the older one
     * but keeps its original place in the order.
     */
    private final static LinkedHashMap<Integer, TvDecoderParams> tvDecoderParamsQueue = new LinkedHashMap<>();
    /**
     * Largest-area windows computed by execDecoder and read by exec to decide whether a window
     * goes to z-order 0.
     */
    private static HashSet<TvDecoderParams> biggestWindows;

    /**
     * Call that currentWindows belongs to; a different call clears them.
     */
    private static LinphoneCall currentCall;

    final int label;
    final Rect rect;

    private TvDecoderParams(int label, Rect rect) {
        this.label = label;
        // Copied so that moveOutOfScreen, which edits rect in place, does not change the caller's
        // Rect.
        this.rect = rect == null ? null : new Rect(rect);
    }

    private boolean isSet() {
        return rect != null;
    }

    private boolean isUnset() {
        return !isSet();
    }

    private void exec(LinphoneCore lc, LinphoneCall call) {
        if (lc == null || call == null) return;

        if (rect != null) {

            // A largest window that overlaps any other applied window is set to z-order 0.
            boolean shouldHide = biggestWindows.contains(this) && intersectsWithCurrentWindows(this);

            // When the label is already applied, z-order is set before repositioning; for a new
            // label it is set only after doExec.
            if (shouldHide && currentWindows.containsKey(label)) {
                lc.setWinZorder(label, 0);
                shouldHide = false;
            }

            // Parking here also covers LocalDecoderParams, whose doExec has no size check.
            if (rect.width() < MIN_WIDTH || rect.height() < MIN_HEIGHT) {
                moveOutOfScreen();
            }

            doExec(lc, call);

            // Stored under its label, replacing any earlier entry, so later overlap checks see the
            // new position.
            currentWindows.put(label, this);

            if (shouldHide) {
                lc.setWinZorder(label, 0);
            }

        } else {
            doExec(lc, call);
            currentWindows.remove(label);
        }
    }

    /**
     * Clears the window via doUnset and forgets the label while keeping the rect, so move can
     * re-create it afterwards.
     */
    private void unset(LinphoneCore lc, LinphoneCall call) {
        if (lc == null || call == null) return;

        doUnset(lc, call);
        currentWindows.remove(label);
    }

    /**
     * While a transaction is open execDecoder leaves the queue untouched, so requests added
     * meanwhile are applied together by the first execDecoder after endTransaction.
     */
    public static void beginTransaction() {
        synchronized (inTransaction) {
            MxLog.verbose();
            inTransaction[0] = true;
        }
    }
    public static void endTransaction() {
        synchronized (inTransaction) {
            MxLog.verbose();
            inTransaction[0] = false;
        }
    }

    /**
     * Does nothing when the queue is empty or a transaction is open; if the call is ended or
     * released, or the core or call is null, the drained requests are dropped.
     */
    public static void execDecoder(LinphoneCore lc, LinphoneCall call) {
        if (tvDecoderParamsQueue.size() == 0) return;

        LinkedHashMap<Integer, TvDecoderParams> paramsQueue;


        synchronized (inTransaction) {
            if (inTransaction[0]) {
                MxLog.verbose("inTransaction");
                return;
            }
            synchronized (tvDecoderParamsQueue) {
                // Snapshot and clear under the queue lock so add calls from other threads land in
                // the next batch.
                paramsQueue = new LinkedHashMap<>(tvDecoderParamsQueue);
                tvDecoderParamsQueue.clear();
            }
        }


        // Windows of a previous call are forgotten without being unset.
        if (call != currentCall) {
            currentWindows.clear();
            currentCall = call;
        }

        LinphoneCall.State state = call == null ? null : call.getState();
        if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.CallReleased) {
            MxLog.error("invalid state:", state);
            return;
        }
        if (lc == null || call == null) {
            MxLog.error("invalid core or call:", lc, call);
            return;
        }


        synchronized (currentWindows) {
            if (!paramsQueue.isEmpty()) {
                MxLog.debug("开始：\ncurrent:", currentWindows, "\nto exec:", paramsQueue);

                // Removals go first: they free space for moves, and findTheBiggest below needs
                // every remaining rect to be non-null.
                if (unsetUnavailableWindows(paramsQueue, lc, call) != 0) {
                    MxLog.debug("unset后：\ncurrent:", currentWindows, "\nto exec:", paramsQueue);
                }

                // Includes pending requests so exec judges size against the layout being built.
                biggestWindows = findTheBiggest(currentWindows.values(), paramsQueue.values());

                LinkedHashMap<Integer, TvDecoderParams> toAdd = new LinkedHashMap<>(), toMove = new LinkedHashMap<>();
                groupToAddOrMove(paramsQueue, toAdd, toMove);
                MxLog.debug("分类：\ncurrent:", currentWindows, "\nto add:", toAdd, "\nto move:", toMove);

                move(toMove, lc, call);

                MxLog.debug("移动后：\ncurrent:", currentWindows);

                add(toAdd, lc, call);

                MxLog.debug("增加后：\ncurrent:", currentWindows);


                // Final pass over the settled layout: each largest window that overlaps another is
                // set to z-order 0, which also covers overlaps left by add, since add does no
                // overlap check.
                biggestWindows = findTheBiggest(currentWindows.values());
                for (TvDecoderParams params : biggestWindows) {
                    if (intersectsWithCurrentWindows(params)) {
                        lc.setWinZorder(params.label, 0);
                    }
                }

            }
        }
    }

    /**
     * Zero width or height becomes null, turning the request into a removal; e.g.
     * Rect(10,10,10,50) has width 0.
     */
    private static Rect arrangeRect(Rect rect) {
        if (rect != null && (rect.width() == 0 || rect.height() == 0)) {
            MxLog.warn("unset due to size is 0", rect);
            return null;
        }
        return rect;
    }

    /**
     * Queues a remote window request under its label, replacing any pending one for that label.
     */
    static void addRemoteDecoderParams(boolean isP2P, int label, int wincap, Rect rect, int memberid) {
        rect = arrangeRect(rect);
        synchronized (tvDecoderParamsQueue) {
            TvDecoderParams params = new RemoteDecoderParams(isP2P, label, wincap, rect, memberid);
            tvDecoderParamsQueue.put(label, params);
        }
    }

    static void addLocalDecoderParams(Rect rect) {
        rect = arrangeRect(rect);
        synchronized (tvDecoderParamsQueue) {
            TvDecoderParams params = new LocalDecoderParams(rect);
            tvDecoderParamsQueue.put(-1, params);
        }
    }

    /**
     * Executes and drops each pending removal from the batch, returning how many there were.
     */
    private static int unsetUnavailableWindows(LinkedHashMap<Integer, TvDecoderParams> params, LinphoneCore lc, LinphoneCall call) {
        int count = 0;
        Iterator<TvDecoderParams> it = params.values().iterator();
        while (it.hasNext()) {
            TvDecoderParams tvDecoderParams = it.next();
            if (tvDecoderParams.isUnset()) {
                tvDecoderParams.exec(lc, call);
                it.remove();
                count++;
            }
        }
        return count;
    }

    /**
     * Splits by whether the label is already applied, then empties params.
     */
    private static void groupToAddOrMove(Map<Integer, TvDecoderParams> params, Map<Integer, TvDecoderParams> toAdd, Map<Integer, TvDecoderParams> toMove) {
        for (TvDecoderParams tvDecoderParams : params.values()) {
            if (currentWindows.containsKey(tvDecoderParams.label)) {
                toMove.put(tvDecoderParams.label, tvDecoderParams);
            } else {
                toAdd.put(tvDecoderParams.label, tvDecoderParams);
            }
        }
        params.clear();
    }

    /**
     * Tries a move order that never overlaps; with two or more blocked, parks them off screen and
     * retries, and as a last resort unsets and re-creates them. Example: A and B swapping places
     * block each other, but once both are parked, each target is free. A single leftover is simply
     * moved.
     */
    private static void move(Map<Integer, TvDecoderParams> toMove, LinphoneCore lc, LinphoneCall call) {
        moveWithoutShrinking(toMove, lc, call);
        if (toMove.isEmpty()) {
            MxLog.verbose("well done! 没有缩放");
        } else {
            if (toMove.size() == 1) {
                MxLog.verbose("only 1 left:", toMove.values().iterator().next());
            } else {
                for (TvDecoderParams mTvDecoderParams : toMove.values()) {
                    // The clone has the same label, so exec replaces the applied entry with an
                    // off-screen one while toMove keeps the target rect.
                    TvDecoderParams params = mTvDecoderParams.clone();
                    params.moveOutOfScreen();
                    params.exec(lc, call);
                }

                moveWithoutShrinking(toMove, lc, call);

                if (toMove.isEmpty()) {
                    MxLog.verbose("well done!!");
                    return;
                }
            }

            // Still blocked: clear them all, then the loop below re-creates each at its target.
            if (toMove.size() > 1) {
                MxLog.warn("bad:", toMove);

                for (TvDecoderParams mTvDecoderParams : toMove.values()) {
                    mTvDecoderParams.unset(lc, call);
                }
            }

            for (TvDecoderParams mTvDecoderParams : toMove.values()) {
                mTvDecoderParams.exec(lc, call);
            }

            toMove.clear();
        }
    }

    private static void add(Map<Integer, TvDecoderParams> toAdd, LinphoneCore lc, LinphoneCall call) {
        for (TvDecoderParams tvDecoderParams : toAdd.values()) {
            tvDecoderParams.exec(lc, call);
        }
        toAdd.clear();
    }

    /**
     * Repeats passes until one moves nothing, since each move can free space for a window blocked
     * earlier; moved entries leave toMove.
     */
    private static void moveWithoutShrinking(Map<Integer, TvDecoderParams> toMove, LinphoneCore lc, LinphoneCall call) {
        boolean moved = true;
        while (moved) {
            moved = false;
            Iterator<TvDecoderParams> it = toMove.values().iterator();
            while (it.hasNext()) {
                TvDecoderParams mTvDecoderParams = it.next();
                if (validOverlay(mTvDecoderParams)) {
                    mTvDecoderParams.exec(lc, call);
                    it.remove();
                    moved = true;
                }
            }
        }
    }

    /**
     * True when the layout, with decoder replacing the applied entry of its label, has no
     * intersecting pair. Every pair is checked, so an overlap between two other applied windows
     * also returns false.
     */
    private static boolean validOverlay(TvDecoderParams decoder) {
        HashSet<TvDecoderParams> set = new HashSet<>();
        set.add(decoder);
        set.addAll(currentWindows.values());
        set.remove(currentWindows.get(decoder.label));
        Iterator<TvDecoderParams> it = set.iterator();
        while (it.hasNext()) {
            TvDecoderParams decoder1 = it.next();
            // Removing each element before scanning the rest checks every unordered pair once.
            it.remove();
            if (decoder1 == null) {
                continue;
            }
            for (TvDecoderParams decoder2 : set) {
                if (decoder2 != null && intersects(decoder1, decoder2)) {
                    MxLog.verbose(decoder1, decoder2);
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Collects all entries with the largest width*height, ties included; e.g. areas 100, 400, 400
     * give the two 400 entries. Every rect must be non-null.
     */
    @SafeVarargs
    private static HashSet<TvDecoderParams> findTheBiggest(Collection<TvDecoderParams>... set) {

        int max = 0;
        HashSet<TvDecoderParams> biggest = new HashSet<>();
        for (Collection<TvDecoderParams> col : set) {
            for (TvDecoderParams decoderParams : col) {
                int area = decoderParams.rect.width() * decoderParams.rect.height();
                if (area > max) {
                    max = area;
                    biggest.clear();
                    biggest.add(decoderParams);
                } else if (area == max) {
                    biggest.add(decoderParams);
                }
            }
        }
        return biggest;
    }

    /**
     * Android Rect.intersects is strict, so rects that only share an edge do not count.
     */
    private static boolean intersects(TvDecoderParams decoderParams1, TvDecoderParams decoderParams2) {
        return decoderParams1.rect.intersects(decoderParams2.rect.left, decoderParams2.rect.top, decoderParams2.rect.right, decoderParams2.rect.bottom);
    }

    /**
     * Compares by identity, so the entry itself is skipped but another entry with an equal rect
     * still counts.
     */
    private static boolean intersectsWithCurrentWindows(TvDecoderParams decoderParams) {
        for (TvDecoderParams decoderParamsInList : currentWindows.values()) {
            if (decoderParams != decoderParamsInList && intersects(decoderParams, decoderParamsInList)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Parks the window 64 by 64 left of the screen at height label*128, so different labels never
     * collide; e.g. label 2 gives left -128, top 256, right -64, bottom 320.
     */
    void moveOutOfScreen() {
        MxLog.verbose("移出屏幕外", this);
        rect.left = -128;
        rect.right = -64;
        rect.top = label * 128;
        rect.bottom = rect.top + 64;
    }

    @Override
    protected abstract TvDecoderParams clone();

    /**
     * Issues the core or call command for rect, clearing the window when rect is null.
     */
    abstract void doExec(@NonNull LinphoneCore lc, @NonNull LinphoneCall call);

    abstract void doUnset(@NonNull LinphoneCore lc, @NonNull LinphoneCall call);


    private static class RemoteDecoderParams extends TvDecoderParams {
        final boolean isP2P;
        final int wincap;
        final int memberid;

        RemoteDecoderParams(boolean isP2P, int label, int wincap, Rect rect, int memberid) {
            super(label, rect);
            this.isP2P = isP2P;
            this.wincap = wincap;
            this.memberid = memberid;
        }

        @Override
        protected RemoteDecoderParams clone() {
            return new RemoteDecoderParams(isP2P, label, wincap, rect, memberid);
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "Remote[lbl/cap/mid=%d/%d/%d/%s]", label, wincap, memberid, rect);
        }

        @Override
        public void doExec(@NonNull LinphoneCore lc, @NonNull LinphoneCall call) {
            if (rect != null) {

                if (rect.width() < MIN_WIDTH || rect.height() < MIN_HEIGHT) {
                    moveOutOfScreen();
                }
                // The call takes position plus size, so width and height are derived from the
                // rect.
                call.setDecoderWindow(isP2P, label, wincap, rect.left, rect.top, rect.width(), rect.height(), memberid);
            } else {
                call.unSetDecoderWin(isP2P, label);
            }
        }

        @Override
        void doUnset(@NonNull LinphoneCore lc, @NonNull LinphoneCall call) {
            call.unSetDecoderWin(isP2P, label);
        }
    }

    /**
     * Local preview window under label -1; an area of 0,0,0,0 clears it.
     */
    private static class LocalDecoderParams extends TvDecoderParams {
        LocalDecoderParams(Rect rect) {
            super(-1, rect);
        }

        @Override
        protected LocalDecoderParams clone() {
            return new LocalDecoderParams(rect);
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "Local[%s]", rect);
        }

        @Override
        public void doExec(@NonNull LinphoneCore lc, @NonNull LinphoneCall call) {
            if (rect != null) {
                lc.setLocalWinArea(rect.left, rect.top, rect.width(), rect.height());
            } else {
                lc.setLocalWinArea(0, 0, 0, 0);
            }
        }

        @Override
        void doUnset(@NonNull LinphoneCore lc, @NonNull LinphoneCall call) {
            lc.setLocalWinArea(0, 0, 0, 0);
        }
    }
}
