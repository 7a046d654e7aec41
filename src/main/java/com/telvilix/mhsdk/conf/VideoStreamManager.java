/*
 * updateStreams compares the new set of descriptions with the ones applied last, matching them by
 * participant identity and level, and then reuses, creates or removes each member's VideoStream.
 * labelFor chooses each label in this order: the server's selected label, the global label, the
 * stream's current label, and finally the lowest free label. Core callbacks find streams by label
 * through findByLabel, which skips local streams, and reselect moves one stream's current level by
 * a step, then returns the whole selection to be sent again. The state is held in plain,
 * unsynchronized collections.
 */
package com.telvilix.mhsdk.conf;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Package private. Keeps the video streams of one conference in step with the stream selection
 * the app made (loadStream): it creates, rebinds and drops the members' VideoStreams, gives each
 * remote stream a label (the id of the stream on the SIP call), numbers the stream selection
 * requests, and applies the core's stream events (frames received, size changed, local window).
 * In eGov conferences the server chooses the labels (global mss and mss responses).
 */
class VideoStreamManager {

    /**
     * The owning conference; updateStreams uses it only for logging.
     */
    @NonNull
    private final MHConf conf;

    /**
     * Version counters of the selected (multi-stream) and the unselected selection requests.
     */
    private int selectedVersion = 0;
    /**
     * Both counters start at 0, so the first nextVersion of each kind returns 1, and the two kinds
     * advance independently.
     */
    private int unselectedVersion = 0;

    /**
     * Labels the server gave per member id: from the global mss (updateLabel) and from the mss
     * response (select). A selection wins over a global label.
     */
    private final Map<Integer, Integer> globalLabels = new HashMap<>();
    /**
     * Cleared only by clearSelections, while globalLabels is cleared by reset.
     */
    private final Map<Integer, Integer> selectedLabels = new HashMap<>();

    /**
     * The descriptions applied last, and the stream each of them is shown on.
     */
    private final Map<MHStreamDescription, VideoStream> streams = new HashMap<>();

    /**
     * Labels of the streams that a selection being applied keeps.
     */
    private final Set<Integer> keptLabels = new HashSet<>();

    VideoStreamManager(@NonNull MHConf conf) {
        this.conf = conf;
    }

    /**
     * Forgets the labels of the global mss before a new one is applied.
     */
    void reset() {
        globalLabels.clear();
    }

    void updateLabel(int memberId, int label) {
        // Overwrites any earlier label for the member; two members may end up with the same label.
        globalLabels.put(memberId, label);
    }

    void select(int memberId, int label) {
        selectedLabels.put(memberId, label);
    }

    void clearSelections() {
        selectedLabels.clear();
    }

    /**
     * The version of the last selection request of the given kind.
     */
    int getVersion(boolean selected) {
        // Reads the counter without advancing it.
        return selected ? selectedVersion : unselectedVersion;
    }

    /**
     * Advances and returns the version for a new selection request of the given kind.
     */
    int nextVersion(boolean selected) {
        // Pre-increment returns the new value: after three selected requests it gives 3, while the
        // unselected counter keeps its own count.
        return selected ? ++selectedVersion : ++unselectedVersion;
    }

    /**
     * Applies a new stream selection. A description of the same member and level as one applied
     * before keeps its stream (only the view is rebound); a new one gets a stream with a label;
     * the ones left out are dropped from their member.
     */
    void updateStreams(@NonNull Set<MHStreamDescription> descriptions) {
        MxLog.debug(conf, descriptions);
        // Copied first because streams is cleared and rebuilt below, and matched entries are
        // removed from the copy as they are reused.
        Map<MHStreamDescription, VideoStream> previous = new HashMap<>(streams);
        streams.clear();
        keptLabels.clear();
        // keptLabels is filled before any new label is chosen, so labelFor never hands out a label
        // that a surviving stream still holds, even though streams is empty at this point.
        for (Map.Entry<MHStreamDescription, VideoStream> entry : previous.entrySet()) {
            // findSame matches on participant and level rather than on equals, so a changed
            // description for the same member and level still counts as kept.
            if (findSame(descriptions, entry.getKey()) != null) {
                keptLabels.add(entry.getValue().getLabel());
            }
        }

        for (MHStreamDescription description : descriptions) {
            // Descriptions for other participant types are skipped, so they get no stream and are
            // not stored.
            if (!(description.participant instanceof MHConfMember)) {
                continue;
            }
            MHConfMember member = (MHConfMember) description.participant;
            MHStreamDescription old = findSame(previous.keySet(), description);
            // Removing the match from previous leaves exactly the dropped descriptions in it once
            // the loop ends.
            VideoStream stream = old != null ? previous.remove(old) : null;
            // Reuse needs three things: a previous stream, a member that still holds that stream
            // for this level, and, for remote members, a label that labelFor keeps. A server label
            // that differs from the stream's label forces a new stream.
            if (stream != null && stream == member.findVideoStream(description.level)
                    && (member.isMyself() || stream.getLabel() == labelFor(member, stream.getLabel()))) {
                member.updateVideoStream(description);
            } else {
                // Passing -1 skips the keep-current branch, so a remote member gets the server
                // label or the lowest free one.
                int label = labelFor(member, -1);
                stream = member.createVideoStream(description, label, member.isMyself());
                member.updateVideoStream(description);
            }
            // Stored once its label is chosen, so later labelFor calls in this loop count that
            // label as used.
            streams.put(description, stream);
        }

        // what is left was not selected again
        for (MHStreamDescription description : previous.keySet()) {
            // The cast holds because only MHConfMember descriptions ever entered streams, and
            // previous is a copy of streams.
            MHConfMember member = (MHConfMember) description.participant;
            // Guards against a leftover whose member and level were re-added in this pass, e.g.
            // two old entries for one member and level.
            if (findSame(streams.keySet(), description) == null) {
                member.removeVideoStream(description, member.isMyself());
            }
        }
    }

    /**
     * The server's label for the member if there is one; otherwise the current label when it is
     * set, or the smallest label (from 1) no other applied stream uses. Myself has -1 unless the
     * server gave one.
     */
    private int labelFor(@NonNull MHConfMember member, int current) {
        // selectedLabels is checked first, so an mss response overrides the global mss for the
        // same member.
        Integer label = selectedLabels.get(member.getMemberId());
        if (label == null) {
            label = globalLabels.get(member.getMemberId());
        }
        if (label != null) {
            return label;
        }
        // The local member gets no generated label.
        if (member.isMyself()) {
            return -1;
        }
        // Keeps a positive existing label; updateStreams passes the stream's own label here to
        // test whether it would stay.
        if (current > 0) {
            return current;
        }
        // Takes the union of kept labels and labels already assigned in this pass, e.g. with 1, 2
        // and 4 used the loop returns 3.
        Set<Integer> used = new HashSet<>(keptLabels);
        for (VideoStream stream : streams.values()) {
            used.add(stream.getLabel());
        }
        int free = 1;
        while (used.contains(free)) {
            free++;
        }
        return free;
    }

    @Nullable
    private static MHStreamDescription findSame(@NonNull Set<MHStreamDescription> descriptions, @NonNull MHStreamDescription description) {
        for (MHStreamDescription d : descriptions) {
            // Participant identity plus equal level; other description fields are ignored.
            if (d.participant == description.participant && d.level == description.level) {
                return d;
            }
        }
        return null;
    }

    @Nullable
    private VideoStream findByLabel(int label) {
        for (VideoStream stream : streams.values()) {
            // Local streams never match, so a remote stream that shares a local label is still
            // found; the first match in map iteration order wins.
            if (stream.getLabel() == label && !(stream instanceof LocalVideoStream)) {
                return stream;
            }
        }
        return null;
    }

    /**
     * The core set (rect) or cleared (null) the local preview window: the shown local streams run
     * or stop.
     */
    void onLocalWinAreaUpdated(@NonNull MHConf conf, @Nullable Rect rect) {
        MxLog.debug(conf, rect);
        for (VideoStream stream : streams.values()) {
            // Only local streams bound to a decoder view change status; all other streams keep
            // theirs.
            if (stream instanceof LocalVideoStream && stream.getDecoderView() != null) {
                stream.setStatus(rect != null ? IMHVideoStream.Status.RUNNING : IMHVideoStream.Status.NOT_SELECTED);
            }
        }
    }

    /**
     * The first frames of the stream with the label arrived.
     */
    void onStreamReceived(int label) {
        VideoStream stream = findByLabel(label);
        MxLog.debug(label, stream);
        // A stream that is not shown stays NOT_SELECTED even when frames arrive, while LOADING and
        // LOAD_TIMEOUT both move to RUNNING.
        if (stream != null && stream.getStatus() != IMHVideoStream.Status.NOT_SELECTED) {
            stream.setStatus(IMHVideoStream.Status.RUNNING);
        }
    }

    /**
     * The picture size of the stream with the label changed (a SizeEnum value).
     */
    void onVideoSizeChanged(int label, int newSize) {
        VideoStream stream = findByLabel(label);
        MxLog.debug(label, newSize, stream);
        if (stream != null) {
            // The raw code goes to the QoS object as is; an unknown label is ignored.
            stream.getQosVideo().setSizeByValue(newSize);
        }
    }

    /**
     * The core asks to raise (action 1) or lower (any other action) the level it receives the
     * stream with the label at. The description's current level moves one step between LOW and
     * its chosen level. Returns the selection to send again, or null when nothing changed.
     */
    @Nullable
    Set<MHStreamDescription> reselect(int label, int action) {
        // Kept in ascending order, so a change of one index is a change of one level.
        List<MHStreamDescription.LevelEnum> order = new ArrayList<>();
        order.add(MHStreamDescription.LevelEnum.LOW);
        order.add(MHStreamDescription.LevelEnum.MEDIUM);
        order.add(MHStreamDescription.LevelEnum.HIGH);
        for (Map.Entry<MHStreamDescription, VideoStream> entry : streams.entrySet()) {
            MHStreamDescription description = entry.getKey();
            // Other labels and local streams are skipped, so only the first remote stream with
            // this label is handled.
            if (entry.getValue().getLabel() != label || entry.getValue() instanceof LocalVideoStream) {
                continue;
            }
            int current = order.indexOf(description.currentLevel);
            int max = order.indexOf(description.level);
            // A level outside LOW, MEDIUM and HIGH ends the call without any change.
            if (current < 0 || max < 0) {
                return null;
            }
            // Raising stops at the chosen level and lowering stops at LOW: with MEDIUM current and
            // HIGH chosen, action 1 gives HIGH, and a second action 1 gives HIGH again, which
            // returns null.
            int next = action == 1 ? Math.min(current + 1, max) : Math.max(current - 1, 0);
            if (next == current) {
                return null;
            }
            MxLog.debug(description, order.get(next));
            // The description is changed in place, so the stored key itself carries the new level
            // into the returned set.
            description.currentLevel = order.get(next);
            // Returns a copy of every applied description, not just the changed one, to be sent as
            // the full selection.
            return new HashSet<>(streams.keySet());
        }
        // No remote stream has this label.
        return null;
    }
}
