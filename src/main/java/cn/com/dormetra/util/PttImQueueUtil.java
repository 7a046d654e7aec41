/*
 * Plays queued incoming voice chat messages one after another, only while the device is otherwise
 * idle. Callers add items to the queue returned by getPendingQueue, whose first call also
 * registers a TimeClock worker. Each tick polls at most one item, and only when no video
 * recording, PTT screen, call or other voice playback is active. playChatLog marks voice playback
 * as busy in DSJStatusManager, downloads the audio if needed and plays it through a single static
 * MediaPlayer. finishPlayback clears that busy flag, which lets a later tick take the next item.
 * The queue, player and current item are static state shared by all callers.
 */
package cn.com.dormetra.util;

import android.media.MediaPlayer;
import android.net.Uri;

import cn.com.dormetra.MxNotification;
import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.activity.PttIMActivity;

import com.telvilix.mhsdk.im.ChatContentImAudio;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeClock;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import org.linphone.LinphoneManager;

/**
 * 语音消息队列
 *
 */
public class PttImQueueUtil
{
    private static Queue<MHIChatLog> pendingQueue;
    private static MediaPlayer mediaPlayer = null;
    private static MHIChatLog currentChatLog = null;

    private static TimeClock.TimerWorker playbackTimer = new TimeClock.TimerWorker("PttImQueue",
            TimeClock.ThreadMode.TICK_THREAD, 2)
    {
        @Override
        public void onTick()
        {
            // An empty queue makes a tick a no-op.
            if (pendingQueue != null && pendingQueue.size() > 0)
            {
                try
                {
                    // Every branch except the last only logs and leaves the item queued for a
                    // later tick. The isPlayingVoice check holds the queue from playChatLog until
                    // finishPlayback or stopPlayback, including the download and the 500 ms start
                    // delay.
                    if( DSJStatusManager.getInstance().isRecordingVideo() )
                    {
                        MxLog.info2("PttImQueueUtil", "正在录像");
                    }
                    else if (PhoneCallApplication.getTopActivity() != null
                        && PhoneCallApplication.getTopActivity() instanceof PttIMActivity)
                    {
                        MxLog.info2("PttImQueueUtil", "录音过程，不播放");
                    }
                    else if (LinphoneManager.getLc() != null && LinphoneManager.getLc().getCallsNb() > 0)
                    {
                        MxLog.info2("PttImQueueUtil", "正在会议中，不播放");
                    }
                    else if (LinphoneManager.getLc() != null && LinphoneManager.getLc().getCurrentCall() != null)
                    {
                        MxLog.info2("PttImQueueUtil", "来电，不播放");
                    }
                    else if (DSJStatusManager.getInstance().isPlayingVoice())
                    {
                        MxLog.info2("PttImQueueUtil", "正在播放语音，不播放队列语音");
                    }
                    else
                    {
                        //播放队列语音
                        MHIChatLog item = pendingQueue.poll();
                        // An item is discarded once it is 30 * 60 * 1000 = 1,800,000 ms old by its
                        // own timestamp. For example, a message stamped 31 minutes ago is polled
                        // and dropped unplayed, and the next item waits for the following tick.
                        if (item != null && (System.currentTimeMillis() - item.getTimestamp().getTimeInMillis() >= 30 * 60 * 1000))
                        {
                            // 超过最大限定时间的语音消息不播放
                            MxLog.info2("PttImQueueUtil", "语音文件超过最大限定时间");
                        }
                        else if (item != null)
                        {
                            playChatLog(item);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public String toString()
        {
            return "PttImQueueUtil";
        }
    };

    public static Queue<MHIChatLog> getPendingQueue()
    {
        if (pendingQueue == null)
        {
            pendingQueue = new LinkedList<MHIChatLog>();
            // The worker is registered only here, inside the null check, so it is added once, and
            // nothing plays until some caller has fetched the queue.
            TimeClock.getInstance().addWorker(playbackTimer);
        }
        return pendingQueue;
    }

    /**
     * 播放语音消息
     * @param chatLog 语音消息
     */
    public static void playChatLog(final MHIChatLog chatLog)
    {
        // A non-audio item goes through finishPlayback, which clears the busy flag so the queue
        // moves on.
        if ( !(chatLog.getContent() instanceof ChatContentImAudio) )
        {
            finishPlayback();
            return;
        }

        // Set before any asynchronous step, so a tick cannot start another message while this one
        // downloads or waits to start.
        DSJStatusManager.getInstance().setPlayingVoice(true);

        MHChatLogService.getInstance().flushLog(chatLog);

        // Marks the active item; the download callback compares against it, so a download that
        // finishes after playback was stopped or replaced does not start playing.
        currentChatLog = chatLog;

        final ChatContentImAudio content = (ChatContentImAudio) chatLog.getContent();
        final String localPath = content.getLocalPath();
        if (new File(localPath).exists())
        {
            playFile(localPath);
        }
        else
        {
            // 下载
            content.download(new MHOperationCallback.SimpleCallback() {
                @Override
                public void onDone()
                {
                    if (currentChatLog == chatLog)
                    {
                        // The receive tone plays only on this download path, not for files already
                        // stored locally.
                        VoicePlayerUtil.getInstance(PhoneCallApplication.getInstance()).play(VoicePlayerUtil.VoiceType.PTT_RECEIVE_TYPE);
                        playFile(localPath);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    WidgetUtil.showToast("语音文件下载失败");
                    finishPlayback();
                }
            });
        }
    }

    private static void playFile(final String path)
    {
        if (!new File(path).exists())
        {
            finishPlayback();
            MxLog.warn("file not exists:", path);
            return;
        }

        try
        {
            // The earlier player is released now, but the new one is created only 500 ms later on
            // the main thread, so mediaPlayer stays null during that gap.
            releasePlayer();
            // 延迟500毫秒后开始播放
            ThreadUtil.runOnMainThreadDelayed(500L, new Runnable() {
                @Override
                public void run() {
                    mediaPlayer = MediaPlayer.create(PhoneCallApplication.getInstance(), Uri.parse(path));
                    if (mediaPlayer == null)
                    {
                        MxLog.info2("PttImQueueUtil", "播放失败");
                        finishPlayback();
                        return;
                    }
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mediaplayer)
                        {
                            MxLog.info2("PttImQueueUtil", "播放成功");
                            finishPlayback();
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
                    {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra)
                        {
                            MxLog.info2("PttImQueueUtil", "播放失败");
                            finishPlayback();
                            return false;
                        }
                    });

                    mediaPlayer.start();

                    mediaPlayer.setVolume(1.0f, 1.0f);

                    //取消掉notification
                    if (currentChatLog != null && currentChatLog.getSession() != null) {
                        MxNotification.cancel2(currentChatLog.getSession());
                    }
                }
            });
        }
        catch (Exception e)
        {
            MxLog.info2(null, e, "play failed:", new Object[]{path});
            finishPlayback();
        }
    }

    private static void finishPlayback()
    {
        releasePlayer();
        currentChatLog = null;
        DSJStatusManager.getInstance().setPlayingVoice(false);
    }

    /**
     * Same steps as finishPlayback, exposed publicly; clearing currentChatLog also keeps a pending
     * download from starting playback.
     */
    public static void stopPlayback()
    {
        releasePlayer();
        currentChatLog = null;
        DSJStatusManager.getInstance().setPlayingVoice(false);
    }

    public static void releasePlayer()
    {
        try
        {
            // If stop, reset or release throws, the catch below logs it and mediaPlayer is left
            // set.
            if (mediaPlayer != null)
            {
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        catch (Exception e)
        {
            MxLog.info2(null, e, "mediaplayer failed", new Object[0]);
        }
    }
}
