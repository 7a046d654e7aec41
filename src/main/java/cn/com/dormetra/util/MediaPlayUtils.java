/*
 * Builds the SOS sound player from a raw resource and keeps it in a static field.
 */
package cn.com.dormetra.util;

import android.media.MediaPlayer;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;

public class MediaPlayUtils {
    private static MediaPlayer sosPlayer;
    public static MediaPlayer createSosPlayer(){
        MediaPlayer mediaPlayer = null;
        try{
            // On any exception the stack trace is printed and the static field is still returned,
            // so callers may receive null.
            sosPlayer = MediaPlayer.create(PhoneCallApplication.getInstance(), R.raw.sos);
            sosPlayer.prepare();
            mediaPlayer = sosPlayer;
        }catch (Exception e){
            e.printStackTrace();
            mediaPlayer = sosPlayer;
        }

        return mediaPlayer;
    }
}
