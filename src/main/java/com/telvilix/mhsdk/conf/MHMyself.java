/*
 * Models the local participant of a conference, keeping its video state as bits in the shared
 * video status word along with its local video and audio streams. Each status setter reads the
 * word with getVideoStatus, changes one bit or the low two bits, and writes it back with
 * setVideoStatus. Local video streams are rebuilt for all four stream levels whenever the
 * requested label differs. currentDescription tracks the selection last shown, so a new selection
 * of another level first stops or clears the old one. On TV, connecting shows the LOW stream inset
 * in the screen until isSharing clears that area.
 */
package com.telvilix.mhsdk.conf;

import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;

/**
 * Package private
 */
class MHMyself extends MHConfMember implements IMHMyself {

    /**
     * The label given here is passed on as the video status that labels the rebuilt local streams.
     */
    @Override
    @NonNull
    VideoStream createVideoStream(@NonNull MHStreamDescription description, int label, boolean isSelfPreviewStream) {
        return getLocalVideoStream(description, label, isSelfPreviewStream);
    }

    @Override
    @NonNull
    public IMHAudioStream getAudioStream(boolean isLocal) {
        return createAudioStream(isLocal);
    }

    /**
     * Starts at the full size for the model (720 where isModelM1 is true, 1080 otherwise), the
     * same value setEncoderLevel restores at GOOD; later changes go through setEncoderCapability.
     */
    @NotifiableField
    private IMHQosStatusVideo.SizeEnum encoderCapability = (MHAppRuntimeInfo.isModelM1() ? IMHQosStatusVideo.SizeEnum._720 : IMHQosStatusVideo.SizeEnum._1080);

    /**
     * Both audio streams are created once per member, and createAudioStream hands back the same
     * instance for a direction on every call.
     */
    private final AudioStream sendAudioStream = new AudioStream();

    private final AudioStream receiveAudioStream = new AudioStream();

    /**
     * The selection last shown; null before any selection and after resetStreamSelection or
     * parseUserId drops it.
     */
    private MHStreamDescription currentDescription;
    /**
     * True only between isInviting placing the LOW preview inset and isSharing clearing that area,
     * so isSharing undoes it at most once.
     */
    private boolean previewRectApplied = false;

    @Override
    public String toString() {
        return "[myself@" + Integer.toHexString(hashCode()) + " uid/mid=" + getUserId() + "/" + getMemberId() + "]";
    }

    /**
     * The member gets the contact service's own id; the field initialisers have already built both
     * audio streams when the body links their watch info to this member's.
     */
    MHMyself(@NonNull MHConf conf, Integer memberID, String userId) {
        super(conf, MHCore.getInstance().getContactService().getMyId(), memberID, userId);
        sendAudioStream.getWatchInfo().addDependent(getWatchInfo());
        receiveAudioStream.getWatchInfo().addDependent(getWatchInfo());
    }


    /**
     * For example, status 14 (binary 1110) with BAD (1) gives 14 & ~3 = 12, then 12 | 1 = 13.
     * Because & binds tighter than |, the old level bits are cleared before the new ones are set.
     */
    void setVideoLevel(final MHQosVideo.LevelEnum newVideoLevel) {
        // the two lowest status bits carry the upload level
        setVideoStatus(getVideoStatus() & ~3 | newVideoLevel.value);
    }

    /**
     * Hiding clears the 0x4 bit and showing sets it; setCameraOccupied writes the same bit with
     * the opposite sense, so whichever runs later wins.
     */
    void setHidingController(boolean isHidingController) {
        if (isHidingController) {
            setVideoStatus(getVideoStatus() & ~4);
        } else {
            setVideoStatus(getVideoStatus() | 4);
        }
    }

    /**
     * Observed clears the 0x8 bit and not observed sets it, the same bit and sense as
     * setStreaming, so each call overwrites the other.
     */
    void setObservedType(boolean isObservedType) {
        if (isObservedType) {
            setVideoStatus(getVideoStatus() & ~8);
        } else {
            setVideoStatus(getVideoStatus() | 8);
        }
    }

    /**
     * LSD on sets the 0x10 bit and off clears it, keeping the other bits; the off branch logs the
     * value about to be written, the on branch the value before the change.
     */
    void setLsdStatus(boolean lsdStatus) {
        if (!lsdStatus) {
            MxLog.info2("LSD", lsdStatus, "getVideoStatus()", getVideoStatus() & ~0x10);
            setVideoStatus(getVideoStatus() & ~0x10);
        } else {
            MxLog.info2("LSD", lsdStatus, getVideoStatus());
            setVideoStatus(getVideoStatus() | 0x10);
        }
    }

    /**
     * Whether the local user sends video: off sets the 0x8 bit of the video status (video
     * disabled), on clears it.
     */
    void setStreaming(boolean streaming) {
        if (streaming) {
            setVideoStatus(getVideoStatus() & ~8);
        } else {
            setVideoStatus(getVideoStatus() | 8);
        }
    }

    /**
     * Whether the local user sends audio. Kept locally; the conference tells the myself watchers.
     */
    void setAudioEnabled(boolean audioEnabled) {
        MxLog.debug(this, audioEnabled);
        this.audioEnabled = audioEnabled;
    }

    /**
     * Starts true and changes only through setAudioEnabled.
     */
    private boolean audioEnabled = true;

    /**
     * The camera is taken by another user (or free again): sets (or clears) the 0x4 bit of the
     * video status, which means no camera.
     */
    void setCameraOccupied(boolean occupied) {
        if (occupied) {
            setVideoStatus(getVideoStatus() | 4);
        } else {
            setVideoStatus(getVideoStatus() & ~4);
        }
    }

    /**
     * The core changed the encoder level (MHQosVideo.LevelEnum values): at GOOD the encoder
     * capability is the model's full size again, at BAD it drops to CIF, at NONE to NONE.
     */
    void setEncoderLevel(int level) {
        // fromLevel maps any value other than 2 or 1 to NONE, so an unknown level sets the
        // capability to NONE.
        MHQosVideo.LevelEnum videoLevel = MHQosVideo.fromLevel(level);
        if (videoLevel == MHQosVideo.LevelEnum.GOOD) {
            setEncoderCapability(MHAppRuntimeInfo.isModelM1() ? IMHQosStatusVideo.SizeEnum._720 : IMHQosStatusVideo.SizeEnum._1080);
        } else if (videoLevel == MHQosVideo.LevelEnum.BAD) {
            setEncoderCapability(IMHQosStatusVideo.SizeEnum.CIF);
        } else {
            setEncoderCapability(IMHQosStatusVideo.SizeEnum.NONE);
        }
    }

    /**
     * Called before a new stream selection is applied: the description myself was last shown with
     * is released and forgotten, so the new selection binds its view afresh.
     */
    void resetStreamSelection() {
        MxLog.debug(this, currentDescription);
        if (currentDescription != null) {
            // On TV the old view is cleared through parseUserId, which also forgets the
            // description; elsewhere the stream for its level is detached before the reference is
            // dropped.
            if (MHConstants.isTv()) {
                parseUserId();
            } else {
                stopDescriptionStream();
                currentDescription = null;
            }
        }
    }

    @NonNull
    LocalVideoStream getLocalVideoStream(@NonNull MHStreamDescription description, int videoStatus, boolean isSelfPreviewStream) {
        isValidVideoStatus(videoStatus);
        // The cast relies on the call above having stored a LocalVideoStream for every level.
        return (LocalVideoStream) findVideoStream(description.level);
    }

    /**
     * Makes each of HIGH, MEDIUM, LOW and PPT hold a LocalVideoStream labelled videoStatus. A
     * level with no stream, or with one under another label, gets a new stream. For example,
     * streams labelled 3 are all replaced when called with 5 and kept when called with 3 again.
     */
    private void isValidVideoStatus(int videoStatus) {
        VideoStream vS=findVideoStream(MHStreamDescription.LevelEnum.HIGH);
        VideoStream vM=findVideoStream(MHStreamDescription.LevelEnum.MEDIUM);
        VideoStream vL=findVideoStream(MHStreamDescription.LevelEnum.LOW);
        VideoStream vP=findVideoStream(MHStreamDescription.LevelEnum.PPT);

        if(vS==null || vS.getLabel()!= videoStatus) putVideoStream(MHStreamDescription.LevelEnum.HIGH, new LocalVideoStream(this, MHStreamDescription.LevelEnum.HIGH, videoStatus));
        if(vM==null || vM.getLabel()!= videoStatus) putVideoStream(MHStreamDescription.LevelEnum.MEDIUM, new LocalVideoStream(this, MHStreamDescription.LevelEnum.MEDIUM, videoStatus));
        if(vL==null || vL.getLabel()!= videoStatus) putVideoStream(MHStreamDescription.LevelEnum.LOW, new LocalVideoStream(this, MHStreamDescription.LevelEnum.LOW, videoStatus));
        if(vP==null || vP.getLabel()!= videoStatus) putVideoStream(MHStreamDescription.LevelEnum.PPT, new LocalVideoStream(this, MHStreamDescription.LevelEnum.PPT, videoStatus));
    }

    @NonNull
    @Override
    public IMHQosStatusVideo.SizeEnum getEncoderCapability() {
        return encoderCapability;
    }

    private void setEncoderCapability(IMHQosStatusVideo.SizeEnum encoderCapability) {
        MHWatch4Myself.Helper.setEncoderCapability(this, encoderCapability);

    }

    /**
     * The version number is read as a pixel count: 1280*720 = 921600 gives _720, and 640*480 =
     * 307200 gives VGA.
     */
    void setVersion(int version) {
        setEncoderCapability(MHQosVideo.sizeForPixelCount(version));

    }

    @Override
    @NonNull
    public AudioStream createAudioStream(boolean isLocal) {
        return isLocal ? sendAudioStream : receiveAudioStream;
    }

    @Override
    void updateVideoStream(@NonNull MHStreamDescription description) {
        // Only a switch to another level stops the old stream; re-applying the same level just
        // replaces currentDescription. The old stream must be handled before currentDescription is
        // overwritten, because parseUserId and stopDescriptionStream both read it.
        if (currentDescription != null && currentDescription.level != description.level) {
            if (MHConstants.isTv()) {
                parseUserId();
            } else {
                stopDescriptionStream();
            }
        }
        currentDescription = description;
        super.updateVideoStream(description);
    }


    @Override
    void removeVideoStream(@NonNull MHStreamDescription description, boolean isMyself) {
        // The stream stays in place and only its decoder view is cleared; the cast selects the
        // DecoderView overload of setDecoderView for the null argument.
        VideoStream stream = findVideoStream(description.level);
        MxLog.debug(description, stream);
        if (stream != null) {
            stream.setDecoderView((MHStreamDescription.DecoderView) null);
        }
    }

    /**
     * With a current description, clears its view and forgets it; without one, on TV the HIGH
     * stream's window is refreshed. Both callers in this class test currentDescription first, so
     * from them only the first branch runs.
     */
    void parseUserId() {
        MxLog.debug(currentDescription);
        if (currentDescription != null)
        {
            removeVideoStream(currentDescription,true);
            currentDescription =null;
        }
        else if (MHConstants.isTv()) {
            VideoStream vS=findVideoStream(MHStreamDescription.LevelEnum.HIGH);
            if (vS != null) {
                vS.updateWindow();
            }
        }
    }
    /**
     * Needs a non-null currentDescription, which every caller here checks first; a level with no
     * stream is skipped.
     */
    private void stopDescriptionStream() {
        VideoStream stream = findVideoStream(currentDescription.level);
        MxLog.debug(currentDescription, stream);
        if (stream != null) {
            stream.detach();
        }
    }

    /**
     * Labels all local streams -1 before taking the LOW one. The inset takes 40 px from each edge,
     * so a 1920x1080 screen gives (40, 40, 1880, 1040), an area of 1840x1000. The flag is set only
     * when LOW is a LocalVideoStream.
     */
    void isInviting() {
        if (MHConstants.isTv()) {
            isValidVideoStatus(-1);
            VideoStream stream = findVideoStream(MHStreamDescription.LevelEnum.LOW);
            if (stream instanceof LocalVideoStream) {
                Rect rect = MHAppRuntimeInfo.getScreenRect();
                rect.inset(40, 40);
                ((LocalVideoStream)stream).setWinArea(rect);
                previewRectApplied = true;
            }
        }
    }

    /**
     * The conference call connected: on TV the local streams are rebuilt and the LOW preview is
     * shown inset in the screen (isInviting) until a stream selection takes the view over.
     */
    void onConfConnected() {
        MxLog.debug(this);
        isInviting();
    }

    /**
     * Clears the LOW stream's window area only if isInviting set it, then drops the flag so that
     * later calls do nothing.
     */
    void isSharing() {
        if (previewRectApplied) {
            VideoStream stream = findVideoStream(MHStreamDescription.LevelEnum.LOW);
            if (stream instanceof LocalVideoStream) {
                ((LocalVideoStream)stream).setWinArea((Rect) null);
            }
            previewRectApplied = false;
        }
    }

    /**
     * Each overload hands a plain or combined watcher, with or without thread mode and timeout, to
     * MHWatch4Myself.Helper, with this member as the watched object.
     */
    @Override
    public void addMyselfWatcher(MHWatch4Myself.MyselfWatcher watcher, MHThreadModeEnum threadMode, long timeout) {
        MHWatch4Myself.Helper.addWatcher(this, watcher, threadMode, timeout);
    }

    @Override
    public void addMyselfWatcher(MHWatch4Myself.MyselfWatcher watcher) {
        MHWatch4Myself.Helper.addWatcher(this, watcher);
    }

    @Override
    public void addMyselfWatcher(MHWatch4Myself.MyselfWatcherCombined combinedWatcher, MHThreadModeEnum threadMode, long timeout) {
        MHWatch4Myself.Helper.addWatcher(this, combinedWatcher, threadMode, timeout);
    }

    @Override
    public void addMyselfWatcher(MHWatch4Myself.MyselfWatcherCombined combinedWatcher) {
        MHWatch4Myself.Helper.addWatcher(this, combinedWatcher);
    }
}
