// Stand-in for the umeng SDK (share): ShareBoard, the board of share targets. Sharing does nothing.
package com.umeng.socialize.shareboard.dialog;

import android.app.Dialog;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public class ShareBoard {

    /** The context the board was made with. */
    Context b;
    /** The dialog that shows the board. */
    Dialog c;

    public ShareBoard(Context context) {
        this.b = context;
        this.c = new Dialog(context);
    }

    /** Shares to the chosen target; the stand-in does nothing. */
    void doShare(SnsPlatform platform, SHARE_MEDIA media) {
    }
}
