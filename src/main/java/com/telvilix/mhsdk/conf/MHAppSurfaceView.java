/*
 * Hosts two video render targets in one black FrameLayout: a GL2JNIView used for a remote stream
 * and a plain SurfaceView used for the local camera preview, both wrapped in one
 * AndroidVideoWindowImpl. A Holder claims the view through showPreview or showRemote. Either call
 * tells the previous holder about the hand-off, stores a decode runnable that points LinphoneCore
 * at the matching surface, and shows only that surface. The runnable runs at once and again
 * whenever the window reports a surface ready. releaseHolder clears the holder, runnable and mode
 * and hides both surfaces. onLayout reshapes the preview surface to a 4:3 or 3:4 box while the
 * preview mode is active.
 */
package com.telvilix.mhsdk.conf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.display.GL2JNIView;

public class MHAppSurfaceView extends FrameLayout implements MHStreamDescription.DecoderView {
    private GL2JNIView gl2jniView;
    private SurfaceView surfaceView;

    private boolean zOrderMediaOverlay = true;

    private AndroidVideoWindowImpl videoWindowImpl;
    /**
     * Both ready callbacks rerun the current decode runnable, so a LinphoneCore binding attempted
     * before the surface existed is repeated once it does; the destroyed callbacks do nothing.
     */
    AndroidVideoWindowImpl.VideoWindowListener videoWindowListener = new AndroidVideoWindowImpl.VideoWindowListener() {
        @Override
        public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
            if (decodeRunnable != null) {
                decodeRunnable.run();
            } else {
                MxLog.debug("decodeRunnable is null");
            }
        }

        @Override
        public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
        }

        @Override
        public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
            if (decodeRunnable != null) {
                decodeRunnable.run();
            } else {
                MxLog.debug("decodeRunnable is null");
            }
        }

        @Override
        public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
        }
    };

    /**
     * The current owner of this view, or null; showPreview, showRemote and releaseHolder change it
     * and notify the holder being replaced.
     */
    private Holder holder;

    private Runnable decodeRunnable = null;
    /**
     * Tri-state mode: TRUE after showPreview, FALSE after showRemote, null after releaseHolder;
     * onLayout resizes the preview surface only for TRUE.
     */
    private Boolean isPreview = null;

    public MHAppSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

        if (isInEditMode()) {
        }
    }

    @Override
    public String toString() { return "SV@"+Integer.toHexString(hashCode());}

    void initViews(Context context) {

        gl2jniView = new GL2JNIView(context);
        surfaceView = new SurfaceView(context);
        videoWindowImpl = new AndroidVideoWindowImpl(gl2jniView, surfaceView, videoWindowListener);
        MxLog.debug(this, "gl2jniView@"+Integer.toHexString(gl2jniView.hashCode()),
                "surfaceView@"+Integer.toHexString(surfaceView.hashCode()),
                "videoWindowImpl@"+Integer.toHexString(videoWindowImpl.hashCode()));

        // Both surfaces stay hidden until a show call picks one of them.
        gl2jniView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);

        LayoutParams gl2jniViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        LayoutParams surfaceViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // surfaceView is added first, so gl2jniView comes later in child order and is drawn above
        // it.
        addView(surfaceView, surfaceViewLayoutParams);
        addView(gl2jniView, gl2jniViewLayoutParams);

        gl2jniView.setZOrderMediaOverlay(zOrderMediaOverlay);
        surfaceView.setZOrderMediaOverlay(zOrderMediaOverlay);

        this.setBackgroundColor(Color.BLACK);
    }

    /**
     * Stores the decode callback and runs it at once. The callback runs again whenever
     * the rendering or preview surface becomes ready, since the surface may not be ready yet.
     */
    public void setDecoder(Runnable decodeRunnable) {
        MxLog.debug(this, decodeRunnable);
        this.decodeRunnable = decodeRunnable;

        if (decodeRunnable != null) {
            decodeRunnable.run();
        }
    }

    /**
     * Claims the view for the local preview, replacing any other holder, and binds LinphoneCore's
     * preview window to the plain SurfaceView.
     */
    void showPreview(Holder h) {
        MxLog.debug(this, h, this.surfaceView);
        if (holder != h) {
            Holder oldHolder = holder;
            holder = h;
            if (oldHolder != null) {
                oldHolder.onHolderChanged(this, h);
            }
        }

        isPreview = Boolean.TRUE;
        setDecoder(new Runnable() {
            @Override
            public void run() {
                LinphoneCore linphoneCore = LinphoneManager.getLc();
                if (linphoneCore != null) {
                    // If LinphoneCore is not available yet, nothing happens here; the runnable is
                    // retried when a surface-ready callback fires.
                    linphoneCore.setPreviewWindow(surfaceView);
                }
            }
        });

        gl2jniView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Claims the view for a remote stream; windowId and streamId are captured by the runnable, so
     * each retry binds the same pair to this view's video window.
     */
    void showRemote(Holder h, final int windowId, final int streamId) {
        MxLog.debug(this, h, windowId, streamId);
        if (holder != h) {
            Holder oldHolder = holder;
            holder = h;
            if (oldHolder != null) {
                oldHolder.onHolderChanged(this, h);
            }
        }

        isPreview = Boolean.FALSE;
        setDecoder(new Runnable() {
            @Override
            public void run() {
                LinphoneCore linphoneCore = LinphoneManager.getLc();
                if (linphoneCore != null) {
                    linphoneCore.setRemoteWindowId(windowId, videoWindowImpl, streamId);
                }
            }
        });

        gl2jniView.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.GONE);
    }

    /**
     * Releases the view for h; a caller that is not the current holder, while another holder is
     * set, only triggers SundryUtil.checkCondition and changes nothing.
     */
    void releaseHolder(Holder h, boolean shouldKeepSurface) {
        MxLog.debug(this, h, shouldKeepSurface);
        // True only when the current holder releases and asks to keep the surface; the plain &
        // evaluates both sides.
        final boolean needPreviewBack = (h == holder) & shouldKeepSurface;
        if (h != holder && holder != null) {
            SundryUtil.checkCondition(false, "invalid holder");
        } else {
            if (holder != null) {
                Holder oldHolder = holder;
                holder = null;
                oldHolder.onHolderChanged(this, null);
            }

            isPreview = null;
            // Clears the stored runnable, so later surface-ready callbacks only log that it is
            // null.
            setDecoder(null);

            gl2jniView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.GONE);
            if (needPreviewBack) {
                LinphoneCore linphoneCore = LinphoneManager.getLc();
                // The preview is handed back to ConfService's preview view only while LinphoneCore
                // is still drawing it into this view's SurfaceView.
                if (linphoneCore != null && linphoneCore.getPreviewWindow() == surfaceView) {
                    linphoneCore.setPreviewWindow(ConfService.getInstance().getPreviewView());
                }
            }
        }
    }

    /**
     * Updates both surfaces now; the stored field is read only in initViews, which has already run
     * by this point.
     */
    public void setZOrderMediaOverlay(boolean value) {
        zOrderMediaOverlay = value;
        gl2jniView.setZOrderMediaOverlay(value);
        surfaceView.setZOrderMediaOverlay(value);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isInEditMode()) {
            if (Boolean.TRUE == isPreview) {
                // The flag is true in landscape orientation and is inverted when
                // MHAppRuntimeInfo.isDsj() returns true. With a height of 720, true gives a
                // 960x720 preview and false gives 540x720.
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                if (MHAppRuntimeInfo.isDsj()) {
                    isPortrait = !isPortrait;
                }
                ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                int oldWidth = layoutParams.width;
                int oldHeight = layoutParams.height;
                final int width = getWidth();
                final int height = getHeight();
                if (isPortrait) {
                    layoutParams.width = height * 4 / 3;
                } else {
                    layoutParams.width = height * 3 / 4;
                }
                layoutParams.height = height;
                // setLayoutParams requests another layout, so it is only called when the size
                // actually changed; otherwise every layout pass would trigger a new one.
                if (layoutParams.width != oldWidth ||
                        layoutParams.height != oldHeight) {
                    MxLog.verbose("%s size:(%d, %d), preview size:(%d, %d)",
                            this, width, height,
                            layoutParams.width, layoutParams.height);
                    surfaceView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Owners of an MHAppSurfaceView are told which holder took it over, or null when it was
     * released.
     */
    interface Holder {
        void onHolderChanged(MHAppSurfaceView fromView, Holder toHolder);
    }
}
