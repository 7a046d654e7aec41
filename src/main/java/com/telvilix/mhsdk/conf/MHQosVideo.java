/*
 * Holds the video QoS state of one stream: the stream it is bound to, fixed at construction, and a
 * notifiable size written through MHWatch4QosVideo.Helper. Static helpers turn core values into a
 * LevelEnum or a size, fromLevel by exact value and the pixel-count methods by thresholds.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;

/**
 * Package private
 */
class MHQosVideo extends MHQosStatus implements IMHQosStatusVideo {

	@Override
	public IMHStream getAttachedStream() {
		return attachedStream;
	}

	@Override
	public IMHQosStatusVideo.SizeEnum getSize() {
		return size;
	}

	void setSize(IMHQosStatusVideo.SizeEnum newSize) {
		MHWatch4QosVideo.Helper.setSize(this, newSize);
	}

	@NotifiableField
	private IMHQosStatusVideo.SizeEnum size;

	private final IMHStream attachedStream;

    /**
     * The value is mapped through SizeEnum.fromValue; since sizeFromValue is marked nullable,
     * setSize may receive null.
     */
    void setSizeByValue(int size) {
        setSize(MHQosVideo.sizeFromValue(size));
    }

	MHQosVideo(VideoStream stream) {
		this.attachedStream = stream;
	}

	/**
	 * The values 2, 1 and 0 fit in the two low bits that MHMyself.setVideoLevel writes into the
	 * video status.
	 */
	public static enum LevelEnum {
		GOOD(2), BAD(1), NONE(0);

        public final int value;

        LevelEnum(int value) {
            this.value = value;
        }
	}

	/**
	 * The level with the given value (2, 1 or 0, as the core reports the encoder level); NONE for
	 * any other value.
	 */
	@NonNull
	static LevelEnum fromLevel(int value) {
		// Linear search over the three constants; a value such as 7 or -1 matches none of them and
		// yields NONE.
		for (LevelEnum level : LevelEnum.values()) {
			if (level.value == value) {
				return level;
			}
		}
		return LevelEnum.NONE;
	}

	/**
	 * Each threshold is width times height of a standard size, checked from largest down. For
	 * example, 1000000 is below 2073600 but at least 921600, so it gives _720. 300000 is below
	 * 307200 but at least 101376, so it gives CIF.
	 */
	@NonNull
	static IMHQosStatusVideo.SizeEnum sizeForPixelCount(int talkInfo) {
		IMHQosStatusVideo.SizeEnum size;
		if (talkInfo >= 1920 * 1080) size = IMHQosStatusVideo.SizeEnum._1080;
		else if (talkInfo >= 1280 * 720) size = IMHQosStatusVideo.SizeEnum._720;
		else if(talkInfo >= 640 * 480) size = IMHQosStatusVideo.SizeEnum.VGA;
		else if(talkInfo >= 352 * 288) size = IMHQosStatusVideo.SizeEnum.CIF;
        else if(talkInfo >= 176 * 144) size = IMHQosStatusVideo.SizeEnum.QCIF;
		else size = IMHQosStatusVideo.SizeEnum.NONE;
		return size;
	}

    @Nullable
	private static IMHQosStatusVideo.SizeEnum sizeFromValue(int size) {
		return IMHQosStatusVideo.SizeEnum.fromValue(size);
	}

    /**
     * Same thresholds, collapsed: at least 307200 is GOOD, at least 25344 is BAD, and anything
     * less, including 0 or negatives, is NONE.
     */
    @NonNull
	static LevelEnum levelForPixelCount(int talkInfo) {
		LevelEnum size;
        if(talkInfo >= 1920 * 1080) size = LevelEnum.GOOD;
		else if(talkInfo >= 1280 * 720) size = LevelEnum.GOOD;
		else if(talkInfo >= 640 * 480) size = LevelEnum.GOOD;
		else if(talkInfo >= 352 * 288) size = LevelEnum.BAD;
        else if(talkInfo >= 176 * 144) size = LevelEnum.BAD;
		else size = LevelEnum.NONE;
		return size;
	}


    /**
     * Timed overloads pass thread mode and timeout on; the others use the helper's plain add
     * methods.
     */
    @Override
    public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher, MHThreadModeEnum threadMode, long timeout) {
        MHWatch4QosVideo.Helper.addWatcherTimed(this,watcher,threadMode,timeout);
    }

    @Override
    public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher) {
        MHWatch4QosVideo.Helper.addWatcher(this,watcher);
    }

    @Override
    public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined combinedWatcher, MHThreadModeEnum threadMode, long timeout) {
        MHWatch4QosVideo.Helper.addCombinedWatcherTimed(this, combinedWatcher, threadMode, timeout);
    }

    @Override
    public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined combinedWatcher) {
        MHWatch4QosVideo.Helper.addCombinedWatcher(this, combinedWatcher);
    }

}
