/*
 * Local user's own camera stream. Outside TV builds it reuses one MHAppSurfaceView across views
 * and drives the preview through that view's surface holder instead of the decoder path in
 * VideoStream. Its window area goes to LinphoneManager's core through scheduleSetLocalWinArea.
 */
package com.telvilix.mhsdk.conf;

import android.graphics.Rect;

import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;

import org.linphone.LinphoneManager;

class LocalVideoStream extends VideoStream {

    LocalVideoStream(MHConfMember user, MHStreamDescription.LevelEnum level, int resId) {
        // Passes a fixed -1 as the second VideoStream argument, where other streams would pass
        // their own value.
        super(user, -1, level, resId);
    }

    /**
     * 特殊, 自己通过SurfaceHolder创建 view add\remove 为同一个view, attachSurface/detachSurface不是同一个surface
     */
    @Override
   void setDecoderView(MHStreamDescription.DecoderView view) {
        // On TV the VideoStream behavior applies unchanged.
        if(MHConstants.isTv()){
            super.setDecoderView(view);
        }else {
            MxLog.debug(this, view);
            // Acts only when the view changes: dropping to null clears the window, and swapping
            // views releases the old holder with false. A first view is simply stored.
            if (decoderView != view) {
                if (decoderView != null) {
                    if (view == null) { //关闭自己的摄像头
                        clearWindow();
                    } else {
                        if(decoderView instanceof MHAppSurfaceView)
                            ((MHAppSurfaceView) decoderView).releaseHolder(surfaceHolder, false);
                    }
                }
            }

            decoderView = view;
        }

    }


    @Override
    void updateWindow() {
        setWinArea(windowRect);
    }

    void setWinArea(Rect windowRect) {
        MxLog.debug(windowRect);
        if (windowRect != null) {
            LinphoneManager.getLc2().scheduleSetLocalWinArea(windowRect);
        } else {
            // A null area is still scheduled, to clear the local window, and the stream is then
            // marked NOT_SELECTED.
            LinphoneManager.getLc2().scheduleSetLocalWinArea(null);
            setStatus(IMHVideoStream.Status.NOT_SELECTED);
        }
    }

    @Override
    void attachSurface() {
        MxLog.debug(this);
        // Status becomes RUNNING only when the view is an MHAppSurfaceView; otherwise it is left
        // unchanged.
        if(decoderView instanceof MHAppSurfaceView){
            ((MHAppSurfaceView) decoderView).showPreview(surfaceHolder);
            setStatus(IMHVideoStream.Status.RUNNING);
        }

    }


    @Override
    void detachSurface() {
        MxLog.debug(this);
        if(decoderView instanceof MHAppSurfaceView){
            ((MHAppSurfaceView) decoderView).releaseHolder(surfaceHolder, true);
        }
        // Marks the stream NOT_SELECTED for any view type, after releasing the holder with true
        // rather than false.
        setStatus(IMHVideoStream.Status.NOT_SELECTED);
    }


}
