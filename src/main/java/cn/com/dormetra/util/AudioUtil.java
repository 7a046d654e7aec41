/*
 * Starts and stops a MediaRecorder. The caller holds the recorder returned by startRecord and must
 * pass it to stopRecord, which releases it.
 */
package cn.com.dormetra.util;

import android.media.MediaRecorder;

import com.telvilix.mhsdk.util.MxLog;

/**
 * Records voice messages (AMR narrow band) for the chat.
 */
public class AudioUtil {

    /**
     * Starts recording into path; null when the recorder could not start.
     */
    public static MediaRecorder startRecord(String path) {
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and file, then
            // prepare and start. A step out of order throws.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            return recorder;
        } catch (Exception e) {
            MxLog.error(e);
            // Releasing here frees the microphone and the native recorder when any step fails.
            recorder.release();
            return null;
        }
    }

    public static void stopRecord(MediaRecorder recorder) {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded
            MxLog.warn(e);
        }
        // Runs also when stop threw, so the recorder is freed in both cases.
        recorder.release();
    }
}
