// Stand-in for the umeng SDK (share): the timer task of FrameAnimationDialog. Each tick shows the
// next frame; it stops once the dialog is no longer showing.
package com.umeng.socialize.view.frame;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

class e extends TimerTask {

    private final FrameAnimationDialog dialog;
    private final Handler main = new Handler(Looper.getMainLooper());

    e(FrameAnimationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing() || dialog.frameCount <= 0) {
                    cancel();
                    return;
                }
                dialog.currentFrame = (dialog.currentFrame + 1) % dialog.frameCount;
                dialog.frameView.setImageBitmap(dialog.frames.get(dialog.currentFrame));
            }
        });
    }
}
