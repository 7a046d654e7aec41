/*
 * Handles a tap on one platform in a share board. It calls dismiss on shareBoard.c, then either
 * shows a network-unavailable toast or passes the platform and its SHARE_MEDIA to
 * ShareBoard.doShare.
 */
package com.umeng.socialize.shareboard.dialog;

import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.DeviceConfig;

class PlatformClickListener implements View.OnClickListener {
    final ShareBoard shareBoard;
    final SnsPlatform platform;


    PlatformClickListener(ShareBoard shareBoard, SnsPlatform platform) {
        this.shareBoard = shareBoard;
        this.platform = platform;
    }

    @Override
    public void onClick(View v) {
        // The dismiss comes first, so the board closes even when the share is refused for lack of
        // network.
        shareBoard.c.dismiss();
        final SHARE_MEDIA media = platform.f;
        //短信分享无需判断网络是否可用
        if (!DeviceConfig.d(shareBoard.b) && media != SHARE_MEDIA.SMS) {
            Toast.makeText(shareBoard.b, "您的网络不可用,请检查网络连接...", Toast.LENGTH_SHORT).show();
        } else {
            shareBoard.doShare(platform, media);
        }
    }

}
