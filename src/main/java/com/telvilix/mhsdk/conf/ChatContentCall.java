/*
 * Chat-log content for an audio or video call record. It holds the call duration, the end cause
 * and, while the call is live, the linphone call object. Both content types share a handler that
 * creates empty instances, and ensureLoaded makes sure the class, and so those types, exist.
 * getDisplayText and getDisplayDetail build display strings from these fields. serialize and
 * deserialize persist duration and cause but never the call. Setters and watcher registration go
 * through MHWatch4ChatContentCall.Helper.
 */
package com.telvilix.mhsdk.conf;

import android.os.SystemClock;

import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import junit.framework.Assert;

import org.linphone.core.LinphoneCall;

public class ChatContentCall extends ChatContent implements MHWatch4ChatContentCall.ChatContentCallWatchable
{
    /**
     * Format version written at the head of the serialized data. deserialize rejects any higher
     * version and reads cause only from version 2 on.
     */
    private static final byte serialVersionUID = 2;

    private static ChatContentType.ChatContentHandler chatContentHandler = new ChatContentType.ChatContentHandler()
    {
        @Override
        public ChatContent create(ChatContentType type)
        {
            // Returns a fresh instance with zero duration and cause and no call; the same handler
            // serves both the audio and the video type.
            return new ChatContentCall();
        }
    };

    public static final ChatContentType TYPE_AUDIO = new ChatContentType(2002, "CALL_AUDIO", chatContentHandler);
    public static final ChatContentType TYPE_VIDEO = new ChatContentType(2004, "CALL_VIDEO", chatContentHandler);

    @NotifiableField
    private int duration;
    //仅通话开始的时候有用
    @NotifiableField
    private transient LinphoneCall linphoneCall;
    @NotifiableField
    private int cause = 0;

    // Calling this loads the class, which creates the content types above.
    static void ensureLoaded()
    {
    }

    @Override
    public String getDisplayText(MHIChatLog log)
    {
        String ret = null;

        if (log.getType() == TYPE_AUDIO.getId())
        {
            if (linphoneCall == null)
            {
                ret = "[语音呼叫]";
            }
            else
            {
                ret = "[语音呼叫中]";
            }
        }
        else
        {
            // Any type other than audio must be video; junit's assertEquals throws an
            // AssertionFailedError on a mismatch.
            Assert.assertEquals(TYPE_VIDEO.getId(), log.getType());
            if (linphoneCall == null)
            {
                ret = "[视频呼叫]";
            }
            else
            {
                ret = "[视频呼叫中]";
            }
        }
        // Only a finished call appends the detail. For a live call getDisplayDetail calls back
        // into this method, so appending here unconditionally would recurse forever.
        if (linphoneCall == null)
        {
            ret += getDisplayDetail(log);
        }

        return ret;
    }

    @Override
    public String getDisplayDetail(MHIChatLog log)
    {
        String ret = null;

        if (linphoneCall != null)
        {
            ret = getDisplayText(log);
        }
        else
        {
            String zRet;
            switch (cause)
            {
                case 1:
                    zRet = "呼叫结束";
                    break;
                case 2:
                    zRet = "已转为多人" + StringResourceUtil.getInstance().getResourceString(R.string.mx_mhapp_meeting_keyword_name);
                    break;
                default:
                    zRet = "呼叫结束";
                    break;
            }

            // Negative durations are written back to the field as 0, so building this text can
            // change state.
            duration = Math.max(0, duration);

            // Example: 3725 seconds gives h=1, m=62%60=2, s=5 and shows hours and minutes,
            // dropping the seconds. 125 gives 2 minutes 5 seconds, and 45 shows seconds only.
            int h = duration / 3600;
            int m = (duration / 60) % 60;
            int s = duration % 60;

            SundryUtil.getAppResources();
            if (h == 0 && m == 0)
            {
                ret = String.format(Locale.getDefault(), "%1$s，通话%2$d秒", zRet, s);
            }
            else if (h == 0)
            {
                ret = String.format(Locale.getDefault(), "%1$s，通话%2$d分%3$d秒", zRet, m, s);
            }
            else
            {
                ret = String.format(Locale.getDefault(), "%1$s，通话%2$d小时%3$d分", zRet, h, m);
            }

        }

        return ret;
    }

    @Override
    protected void serialize(ObjectOutputStream os) throws IOException
    {
        // Fields are written as version, then duration, then cause, and deserialize reads them
        // back in that same order.
        os.writeByte(serialVersionUID);
        os.writeInt(duration);
        os.writeInt(cause);
    }

    @Override
    protected void deserialize(ObjectInputStream is) throws IOException, ClassNotFoundException
    {
        byte version = is.readByte();
        // Duration is read before the version check, so data with a newer version still has its
        // duration consumed before the IOException.
        duration = is.readInt();
        if (version > serialVersionUID)
        {
            throw new IOException();
        }

        // Version 1 data has no cause, so cause keeps its current value, which is 0 on a fresh
        // instance.
        if (version >= 2)
        {
            cause = is.readInt();
        }
    }


    public int getDuration()
    {
        return duration;
    }
    public void setDuration(int duration)
    {
        // Goes through the watch helper, unlike the direct field writes in getDisplayDetail and
        // deserialize.
        MHWatch4ChatContentCall.Helper.setDuration(this,duration);
    }



    void updateDuration(MHIChatLog chatLog)
    {
        // Both branches give a start time on the elapsedRealtime scale, because the next line
        // subtracts it from SystemClock.elapsedRealtime(). The fallback converts the log's
        // wall-clock timestamp: timestamp minus now plus elapsed. Example: a log 10000 ms old with
        // elapsed at 50000 gives 40000.
        long connectTime = (linphoneCall != null) && (linphoneCall.getConnectedTime() > 0) ? linphoneCall.getConnectedTime() : chatLog.getTimestamp().getTimeInMillis() - System.currentTimeMillis() + SystemClock.elapsedRealtime();
        // Milliseconds become whole seconds, bounded between 0 and 31536000 (365*24*3600), so a
        // start time in the future gives 0.
        int time = (int) SundryUtil.clamp(0, (SystemClock.elapsedRealtime() - connectTime) / 1000, 31536000);
        setDuration(time);
    }


    LinphoneCall getLinphoneCall()
    {
        return linphoneCall;
    }
    void setLinphoneCall(LinphoneCall linphoneCall)
    {
        // Goes through the watch helper, like the other setters, instead of assigning the field.
        MHWatch4ChatContentCall.Helper.setLinphoneCall(this,linphoneCall);
    }


    public int getCause()
    {
        return cause;
    }
    void setCause(int cause)
    {
        MHWatch4ChatContentCall.Helper.setCause(this,cause);
    }

    @Override
    public void addChatContentCallWatcher(MHWatch4ChatContentCall.ChatContentCallWatcher chatContentCallWatcher, MHThreadModeEnum threadMode, long delay)
    {
        // Each overload forwards to the helper. The two without threadMode and delay pass neither
        // value.
        MHWatch4ChatContentCall.Helper.addWatcher(this,chatContentCallWatcher,threadMode,delay);
    }

    @Override
    public void addChatContentCallWatcher(MHWatch4ChatContentCall.ChatContentCallWatcher chatContentCallWatcher)
    {
        MHWatch4ChatContentCall.Helper.addWatcher(this,chatContentCallWatcher);
    }

    @Override
    public void addChatContentCallWatcher(MHWatch4ChatContentCall.ChatContentCallWatcherCombined chatContentCallWatcherCombined, MHThreadModeEnum threadMode, long delay)
    {
        MHWatch4ChatContentCall.Helper.addWatcher(this,chatContentCallWatcherCombined,threadMode,delay);
    }

    @Override
    public void addChatContentCallWatcher(MHWatch4ChatContentCall.ChatContentCallWatcherCombined chatContentCallWatcherCombined)
    {
        MHWatch4ChatContentCall.Helper.addWatcher(this,chatContentCallWatcherCombined);
    }
}
