/*
 * Tests for microphone permission by starting a real AudioRecord capture from the mic at 44100 Hz,
 * stereo, 16-bit PCM, and checking whether it actually enters the recording state. The recorder is
 * released on both outcomes.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class CheckAudioPermission {

    //音频输入：麦克风
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    //音频采样率
    public static int sampleRate = 44100;
    //录制声道：CHANNEL_IN_STEREO为双声道
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    //音频数据格式：PCM 16位每个样本
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //缓冲区字节大小
    public static int bufferSizeInBytes = 0;

    public static boolean hasRecordPermission(Context context) {
        //计算缓冲区的大小
        bufferSizeInBytes = 0;

        // Recomputed on each call and stored in the shared static field.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRate,
                channelConfig, audioFormat);
        //创建AudioRecord对象
        AudioRecord record = new AudioRecord(audioSource, sampleRate,
                channelConfig, audioFormat, bufferSizeInBytes);
        //开始录音
        try {
            // A failure to start is only logged, because the recording-state check below decides
            // the result.
            record.startRecording();
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }
        //未进入录音状态，说明没有录音权限
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            return false;
        }

        record.stop();
        record.release();
        return true;
    }
}
