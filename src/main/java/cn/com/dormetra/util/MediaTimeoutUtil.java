/*
 * Shows a toast describing why the user left a conference when that conference reports a
 * disconnection. One static watcher serves every conference; the two register methods add it to or
 * remove it from a conference, and both ignore null.
 */
package cn.com.dormetra.util;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.MHWatch4Conf;

/**
 * 更改媒体超时导致退出会议的描述
 *
 * 1. 被踢出会议
 * 2. 主动退出会议
 * 3. 结束会议
 * 4. 会议异常
 */
public class MediaTimeoutUtil {

    /**
     * 持久化监听
     */
    private static MHWatch4Conf.ConfWatcher watcher = new MHWatch4Conf.SimpleConfWatcher(){

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED conference_disconnected) {
            IMHMyself myself = conference.getMyself();
            if (myself != null) {
                String cause = myself.getCause();
                // Causes are checked in this order: a kick prefix, then normal clearing, then a
                // media timeout, then an ended conference. If none of them match, or myself is
                // null, no toast is shown.
                if (cause.startsWith("KICK_FROM_CONFER@")) {
                    WidgetUtil.showToast("您已被请出会议");
                } else if (cause.equals("NORMAL_CLEARING")) {
                    WidgetUtil.showToast("您已退出会议");
                } else {
                    if (conference.getReleaseCause() == IMHConference.ReleaseCause.MEDIA_TIMEOUT) {
                        WidgetUtil.showToast("网络异常，已退出会议");
                    } else if (conference.isEnded()) {
                        WidgetUtil.showToast("会议结束，已退出会议");
                    }
                }
            }
        }
    };

    public static void registerWatcher(IMHConference conference) {
        if (conference != null)
            conference.addConfWatcher(watcher);
    }

    public static void unregisterWatcher(IMHConference conference) {
        // Removes the same static watcher instance that registerWatcher added, so calls should be
        // paired for each conference.
        if (conference != null)
            conference.removeWatcher(watcher);
    }
}
