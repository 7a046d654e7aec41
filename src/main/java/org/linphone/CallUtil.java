/*
 * Static helpers that keep call audio in step across three places: the preferences in
 * MHLinphonePreference, the Android system stream volume, and the LinphoneCore returned by
 * LinphoneManager.getLc(). The auto answer, mute and silence flags are read and written through
 * the preferences, and setAutoAnswer also picks the ring file. Volumes are clamped to the system
 * stream range, saved as CONF_VOLUME and mapped to a core play level. Silence sets play level 0
 * with a -20 gain. Steps that need the core are skipped when getLc returns null, but preferences
 * and the system volume are still written.
 */
package org.linphone;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

import org.linphone.core.LinphoneCore;

public class CallUtil {

    public static boolean isAutoAnswer() {
        return (Boolean) MHLinphonePreference.getInstance().AUTO_ANSWER.getValue();
    }

    public static void setAutoAnswer(boolean auto) {
        LinphoneCore core = LinphoneManager.getLc();
        if (core != null) {
            // A silent RING_LEVEL takes priority over the auto flag; otherwise auto false selects
            // the normal ring and auto true selects the auto-answer sound.
            if (((Integer) MHLinphonePreference.getInstance().RING_LEVEL.getValue())
                    .intValue() == LinphoneManager.SOUND_SILENCE) {
                LinphoneManager.getLc().setRing(
                        LinphoneManager.m_sRingSilenceFile);
            } else if (!auto) {
                core.setRing(LinphoneManager.m_sRingSoundFile);
            } else {
                core.setRing(LinphoneManager.m_sAutoAnswerSoundFile);
            }
        }

        // persist the auto answer state
        MHLinphonePreference.getInstance().AUTO_ANSWER.setValue(Boolean.valueOf(auto));
    }

    /**
     * Set the audio volume to 0
     */
    public static void setAudioSilence() {
        AudioManager mAudioManager = (AudioManager) MHAppRuntimeInfo
                .getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Only STREAM_SYSTEM is set to zero, and flag 0 shows no volume UI; CONF_VOLUME is left
        // unchanged.
        mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
        LinphoneCore core = LinphoneManager.getLc();
        if (core != null) {
            core.setPlayLevel(0);
            core.setPlaybackGain(-20.0F);
        }
    }

    public static void adjustVolume(Activity activity, int i) {
        AudioManager audioManager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        int oldVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_SYSTEM);
        int maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        MxLog.info2(new Object[] { "oldVolume" + oldVolume });

        // For example, old 5 with i = 3 and max 7 gives 8, clamped to 7; old 1 with i = -3 gives
        // -2, clamped to 0.
        int nextVolume = oldVolume + i;
        if (nextVolume > maxVolume) {
            nextVolume = maxVolume;
        }
        if (nextVolume < 0) {
            nextVolume = 0;
        }

        MxLog.info2(new Object[] { "nextVolume" + nextVolume });
        MHLinphonePreference.getInstance().CONF_VOLUME
                .setValue(Integer.valueOf(nextVolume));
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, nextVolume, 0);

        // Full silence is applied only when the volume was already 0 and stays 0; stepping from 2
        // down to 0 goes through setAudioLevelByVolume(0), which gives play level 40 with gain 4.
        if (oldVolume == 0 && nextVolume == 0) {
            LinphoneCore core = LinphoneManager.getLc();
            if (core != null) {
                core.setPlayLevel(0);
                core.setPlaybackGain(-20.0F);
            }
        } else {
            setAudioLevelByVolume(nextVolume);
        }
        MxLog.info2(new Object[] { "当前音量 "
                + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) });
    }

    public static void setAutoMute(boolean auto) {
        // This only stores the flag; no audio setting changes here.
        MHLinphonePreference.getInstance().AUTO_MUTE.setValue(Boolean.valueOf(auto));
    }

    public static boolean isAutoMute() {
        return ((Boolean) MHLinphonePreference.getInstance().AUTO_MUTE.getValue())
                .booleanValue();
    }

    public static boolean isAutoSilence() {
        return (Boolean) MHLinphonePreference.getInstance().AUTO_SILENCE.getValue();
    }

    public static void setAutoSilence(boolean auto) {
        MHLinphonePreference.getInstance().AUTO_SILENCE.setValue(Boolean
                .valueOf(auto));
    }

    private static void setAudioLevelByVolume(int volume) {
        // A linear mapping truncated to int: volume 0 gives 40, and volume 7 gives 64.5, truncated
        // to 64. The gain is always 4 on this path.
        int level = (int) (volume * 3.5 + 40);
        LinphoneCore core = LinphoneManager.getLc();
        if (core != null) {
            core.setPlayLevel(level);
            core.setPlaybackGain(4.0F);
        } else {
            MxLog.warn(new Object[] { "Linphone not init" });
        }
        MxLog.debug(new Object[] { Integer.valueOf(volume),
                Integer.valueOf(level) });
    }

    public static void initAudioVolumeAndLevel() {
        // Reading the configured volume also writes it to the system stream before it is mapped to
        // a play level.
        int volume = getConfVolume();
        setAudioLevelByVolume(volume);
    }

    private static int getConfVolume() {
        AudioManager audioManager = (AudioManager) MHAppRuntimeInfo
                .getApplication().getSystemService(Context.AUDIO_SERVICE);
        // -1 marks that no volume has been saved yet.
        int savedVolume = ((Integer)MHLinphonePreference.getInstance().CONF_VOLUME
                .getValueOr((Integer)(-1))).intValue();
        MxLog.debug(new Object[] { "savedVolume", Integer.valueOf(savedVolume) });
        int maxVolume;
        if (savedVolume == -1) {
            maxVolume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            // The fallback is 82 * 0.25 - 10 = 10.5, truncated to 10, or 88 * 0.25 - 10 = 12, then
            // clamped to 0..maxVolume.
            double num = MHAppRuntimeInfo.isModelM1() ? 82 : 88;
            num = num * 0.25 - 10;
            savedVolume = (int) num;
            if (savedVolume < 0) {
                savedVolume = 0;
            }
            if (savedVolume > maxVolume) {
                savedVolume = maxVolume;
            }
            MxLog.debug(new Object[] { "savedVolume", Integer.valueOf(savedVolume) });
        }
        // The computed fallback is written to the system stream but not saved to CONF_VOLUME, so
        // it is recomputed on each call until a volume is saved.
        audioManager
                .setStreamVolume(AudioManager.STREAM_SYSTEM, savedVolume, 0);

        return savedVolume;
    }

    // true 静音
    public static void initConfVolume(boolean muted) {
        MxLog.debug(new Object[] { Boolean.valueOf(muted) });
        // The muted path zeroes the system stream and silences the core; the unmuted path does the
        // same as initAudioVolumeAndLevel.
        if (muted) {
            setAudioSilence();
        } else {
            int volume = getConfVolume();
            setAudioLevelByVolume(volume);
        }
    }

}
