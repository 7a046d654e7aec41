/*
 * Loads four prompt sounds into one SoundPool in a lazily built shared instance, keeping each
 * type's sound id in an EnumMap; play looks the id up and plays it once at full volume.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.util.MxLog;

import java.util.EnumMap;

/**
 * Short prompt sounds of the body-worn camera variant: photo taken, recording started or stopped,
 * push-to-talk message received. The sounds are loaded once, when the instance is first asked for.
 */
public class VoicePlayerUtil {

    public enum VoiceType {
        TAKE_PICTURE_VOICE_TYPE,
        START_RECORD_VOICE_TYPE,
        STOP_RECORD_VOICE_TYPE,
        PTT_RECEIVE_TYPE
    }

    private static VoicePlayerUtil instance = null;

    private final SoundPool soundPool;
    private final EnumMap<VoiceType, Integer> soundIds = new EnumMap<>(VoiceType.class);

    public static synchronized VoicePlayerUtil getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the shared instance does not hold on to the
            // activity that first asked for it.
            instance = new VoicePlayerUtil(context.getApplicationContext());
        }
        return instance;
    }

    private VoicePlayerUtil(Context context) {
        // At most two sounds play at the same time.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // The three camera sounds load the same resource but get separate ids. load works in the
        // background, so a play right after the first getInstance may stay silent until loading
        // ends.
        soundIds.put(VoiceType.TAKE_PICTURE_VOICE_TYPE, soundPool.load(context, R.raw.voice_start, 1));
        soundIds.put(VoiceType.START_RECORD_VOICE_TYPE, soundPool.load(context, R.raw.voice_start, 1));
        soundIds.put(VoiceType.STOP_RECORD_VOICE_TYPE, soundPool.load(context, R.raw.voice_start, 1));
        soundIds.put(VoiceType.PTT_RECEIVE_TYPE, soundPool.load(context, R.raw.incoming_chat, 1));
    }

    public void play(VoiceType type) {
        Integer soundId = soundIds.get(type);
        MxLog.info2(type, soundId);
        if (soundId != null) {
            // Full left and right volume, priority 1, loop 0 so it plays once, and normal rate.
            soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }
}
