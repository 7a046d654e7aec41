/*
 * Keeps one app-wide AppManager whose setMuted empties the names set and then applies the mute
 * flag twice. It sends the flag to the conference service. It also sets the Android AudioManager
 * to in-call mode and mutes or unmutes the microphone there.
 */
package com.telvilix.mhapp.conference.others;

import android.media.AudioManager;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

import java.util.HashSet;

/**
 * 软件全局的管理
 */
public class AppManager {
    private static AppManager instance =  new AppManager();
    private HashSet<String> names = new HashSet<>();

    public static AppManager getInstance(){
        return instance;
    }

    /**
     * set microphone muted
     * @param muted muted flag
     */
    public void setMuted(boolean muted){
        names.clear();
        MHCore.getInstance().getConferenceService().muteMic(muted);
        AudioManager am = (AudioManager)MHAppRuntimeInfo.getApplication().getSystemService(MHAppRuntimeInfo.getApplication().AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_CALL);
        am.setMicrophoneMute(muted);
    }
}
