package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.IMInterface;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.AudioUtil;
import cn.com.dormetra.util.DSJStatusManager;

import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.im.ImChatLog;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.File;

/**
 * Body camera push-to-talk: opened by the PTT key, records a voice message at once and sends it to
 * the default PTT group when the key is released (or "send" is tapped); back cancels. While it
 * records, DSJStatusManager reports audio recording, so further PTT presses and the voice queue wait.
 */
public class PttIMActivity extends BaseActivity {

    private static final long MAX_DURATION_MS = 60 * 1000;
    private static final int MIN_DURATION_MS = 1000;

    private MHISession session;
    private MediaRecorder recorder;
    private String audioPath;
    private long startTime;
    private TextView stateView;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed >= MAX_DURATION_MS) {
                stopAndSend();
                return;
            }
            stateView.setText(String.format("正在录音 %d\"", elapsed / 1000));
            ThreadUtil.runOnMainThreadDelayed(500, this);
        }
    };

    @Override
    public int getResID() {
        return R.layout.activity_ptt_im;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        stateView = (TextView) findViewById(R.id.tv_ptt_state);
        MHIGroup group = GroupUtil.getGroupById(AppPreference.getInstance().defaultPptGroup.getValue());
        if (group == null) {
            showToast("请先设置默认对讲群组");
            finish();
            return;
        }
        session = SessionUtil.getSessionByGroup(group);
        ((TextView) findViewById(R.id.tv_ptt_group)).setText(group.getName());
        startRecording();
    }

    @Override
    public void setListener(Activity activity) {
        super.setListener(activity);
        findViewById(R.id.btn_ptt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAndSend();
            }
        });
        findViewById(R.id.btn_ptt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The PTT key reaches the app as volume-up.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            stopAndSend();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        if (recorder != null) {
            releaseRecorder();
            new File(audioPath).delete();
        }
        super.onDestroy();
    }

    private void startRecording() {
        File dir = new File(SundryUtil.getFilesDirPath(true), "ptt_audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        audioPath = new File(dir, "ptt_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = AudioUtil.startRecord(audioPath);
        if (recorder == null) {
            showToast("无法录音");
            finish();
            return;
        }
        startTime = System.currentTimeMillis();
        DSJStatusManager.getInstance().setRecordingAudio(true);
        ThreadUtil.runOnMainThread(tick);
    }

    private void releaseRecorder() {
        ThreadUtil.removeMainThreadCallbacks(tick);
        AudioUtil.stopRecord(recorder);
        recorder = null;
        DSJStatusManager.getInstance().setRecordingAudio(false);
    }

    private void cancel() {
        if (recorder != null) {
            releaseRecorder();
            new File(audioPath).delete();
        }
        finish();
    }

    /**
     * Clips under a second are dropped; others are sent like a voice message of the chat.
     */
    private void stopAndSend() {
        if (recorder == null) {
            return;
        }
        final int duration = (int) (System.currentTimeMillis() - startTime);
        releaseRecorder();
        if (duration < MIN_DURATION_MS) {
            showToast("录音时间太短");
            new File(audioPath).delete();
            finish();
            return;
        }
        final MHIChatLog log = ImChatLog.newAudioLog(session, System.currentTimeMillis() / 1000, audioPath, "amr", duration, 0);
        IMInterface.sendAudio(audioPath, duration, session, new MHOperationCallback.MHProgressCallback<Object, Object>() {
            @Override
            public void onSuccess(Object payload) {
                MHChatLogService.getInstance().setLogStatus(log, 1);
            }

            @Override
            public void onFailure(int reason, Object payload) {
                MxLog.warn("sendAudio failed", reason, payload);
                MHChatLogService.getInstance().setLogStatus(log, 2);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        finish();
    }
}
