/*
 * Binds one remote video stream of a conference member to a decoder view and tracks whether that
 * stream is shown. On TV devices it works out a screen rectangle for the view and schedules the
 * current call's decoder window there. It schedules that window again whenever the TV surface
 * reports a layout change. On app devices it asks an MHAppSurfaceView to show the remote label and
 * media id through its own holder. Status becomes LOADING when display is requested and the stream
 * is not already RUNNING. A delayed service-thread task turns a LOADING that outlasts the
 * configured maximum into LOAD_TIMEOUT.
 */
package com.telvilix.mhsdk.conf;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;

import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.NotifiableField;

import java.util.Locale;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

class VideoStream extends MHWatch4VideoStream.WatchableVideoStream implements IMHVideoStream {

    /**
     * The participant returned by getMemberAttachTo.
     */
    private final MHConfMember member;
    private final int mediaId;
    private final MHStreamDescription.LevelEnum level;
    private MHQosVideo qosVideo;
    /**
     * The label serves as the call id for the decoder-window calls and as the id for showRemote
     * and setRemoteWindowId.
     */
    private final int label;
    /**
     * Starts as NOT_SELECTED; change it only through setStatus so the load-timeout task is
     * scheduled or cancelled with it.
     */
    @NotifiableField
    private Status status = Status.NOT_SELECTED;

    /**
     * May be null; the instanceof checks below are false for null, so those branches are skipped
     * when no view is bound.
     */
    MHStreamDescription.DecoderView decoderView;
    /**
     * A null value means no window is selected: updateWindow then unsets the decoder window and
     * the layout listener ignores layouts.
     */
    Rect windowRect = null;

    VideoStream(MHConfMember member, int mediaId, MHStreamDescription.LevelEnum level, int label) {
        this.member = member;
        this.mediaId = mediaId;
        this.level = level;
        this.label = label;
    }

    @Override
    public String toString() {
        // For label 3 and media id 7 this gives "Stream@<hex hash>:<level>[lbl/mid=3/7]".
        return String.format(Locale.getDefault(), "Stream@%s:%s[lbl/mid=%d/%d]", Integer.toHexString(hashCode()), level, label, mediaId);
    }

    @Override
    public MHStreamDescription.LevelEnum getLevel() {
        return level;
    }

    @Override
    public int getLabel() {
        return label;
    }

    MHStreamDescription.DecoderView getDecoderView() {
        return decoderView;
    }

    /**
     * clearWindow runs only when a different view replaces a non-null one, and it runs before the
     * assignment so it releases the old view still held in the field; passing the same view again
     * changes nothing.
     */
    void setDecoderView(MHStreamDescription.DecoderView decoderView) {
        MxLog.debug(this, decoderView);
        if (this.decoderView != decoderView) {
            // release old decoder view
            if (this.decoderView != null) {
                clearWindow();
            }
        }

        this.decoderView = decoderView;
    }

    /**
     * Releases the holder or the layout listener of the current view and drops it, but leaves
     * windowRect and status as they are.
     */
    void detach() {
        MxLog.debug(this);
        if (decoderView instanceof MHAppSurfaceView) {
            ((MHAppSurfaceView) decoderView).releaseHolder(surfaceHolder, false);
        } else if (decoderView instanceof MHTVSurfaceView){
            ((MHTVSurfaceView) decoderView).unregisterOnLayoutListener(layoutListener);
        }
        decoderView = null;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public IMHParticipant getMemberAttachTo() {
        return member;
    }

    @NonNull
    public MHQosVideo getQosVideo() {
        // Built on first use and cached, so this stream's watch info is added as a dependent of
        // the QoS watch info only once.
        if (qosVideo == null) {
            qosVideo = new MHQosVideo(this);
            qosVideo.getWatchInfo().addDependent(getWatchInfo());
        }
        return qosVideo;
    }

    @NonNull
    @Override
    public IMHQosStatusVideo getQosStatus() {
        // Both QoS getters return the same cached object.
        return getQosVideo();
    }

    @NonNull
    @Override
    public IMHQosStatus getQosStatus_2() {
        return getQosVideo();
    }

    /**
     * setDecoderView must have bound a view first, because both paths read decoderView.
     */
    void attach() {
        if (MHConstants.isTv()) {
            // On TV the rectangle is adjusted by the TV surface, and the layout listener is
            // registered before the window is scheduled.
            windowRect = computeViewRect();
            if (decoderView instanceof MHTVSurfaceView) {
                MHTVSurfaceView tvSurfaceView = (MHTVSurfaceView) decoderView;
                windowRect = tvSurfaceView.adjustDecoderViewRect(windowRect);
                tvSurfaceView.registerOnLayoutListener(layoutListener);
            }
            updateWindow();
        } else {
            attachSurface();
        }
    }

    void updateWindow() {
        LinphoneCall call = LinphoneManager.getLc2().getCurrentCall();
        if (call == null) {
            // With no current call nothing is scheduled and the status stays as it was.
            return;
        }

        int callId = label;
        int priority = getPriority();
        MxLog.debug(callId, windowRect, priority, mediaId);
        if (windowRect != null) {
            // A stream that is already RUNNING keeps its status, so redrawing it does not restart
            // the load timeout.
            if (getStatus() != Status.RUNNING) {
                setStatus(Status.LOADING);
            }
            call.scheduleSetDecoderWindow(false, callId, priority, windowRect, mediaId);
        } else {
            setStatus(Status.NOT_SELECTED);
            call.scheduleUnsetDecoderWin(false, callId);
        }
    }

    /**
     * windowRect is cleared first so that updateWindow takes its unset branch and sets
     * NOT_SELECTED.
     */
    void clearWindow() {
        windowRect = null;
        if (MHConstants.isTv()) {
            updateWindow();
            if (decoderView instanceof MHTVSurfaceView) {
                ((MHTVSurfaceView) decoderView).unregisterOnLayoutListener(layoutListener);
            }
        } else {
            detachSurface();
        }
    }

    private int getPriority() {
        return 5;
    }

    /**
     * Acts only while a window is set, so a late layout cannot show a stream that was cleared.
     */
    private MHTVSurfaceView.OnLayoutListener layoutListener = new MHTVSurfaceView.OnLayoutListener() {
        @Override
        public void onLayout3(boolean changed, int l, int t, int r, int b) {
            if (windowRect != null) {
                Rect rect = computeViewRect();
                if (decoderView instanceof MHTVSurfaceView) {
                    MHTVSurfaceView tvSurfaceView = (MHTVSurfaceView) decoderView;
                    // The same adjustment as in attach is applied, so the comparison with
                    // windowRect is between rectangles of the same kind.
                    rect = tvSurfaceView.adjustDecoderViewRect(rect);
                }
                // The window is scheduled again when the layout reports a change or when the
                // rectangle moved.
                if (changed || !ObjectUtil.objectsEqual(rect, windowRect)) {
                    MxLog.debug(this, changed, l, t, r, b);
                    windowRect = rect;
                    updateWindow();
                }
            }
        }
    };

    /**
     * Uses the TV surface's preferred rectangle when it returns one. Otherwise it uses the view's
     * bounds on screen, so decoderView must be a View here. For example, a view at (100,50) of
     * size 640x360 gives Rect(100,50,740,410).
     */
    private Rect computeViewRect() {
        Rect rect;
        if (decoderView instanceof MHTVSurfaceView) {
            rect = ((MHTVSurfaceView) decoderView).getPreferWindowRect();
            if (rect != null) {
                return rect;
            }
        }

        // fall back to the view's bounds on screen
        int[] location = new int[2];
        View decorRootView = (View) decoderView;
        decorRootView.getLocationOnScreen(location);
        int viewWidth = decorRootView.getWidth();
        int viewHeight = decorRootView.getHeight();
        rect = new Rect(location[0], location[1], location[0] + viewWidth, location[1] + viewHeight);
        return rect;
    }


    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Only a stream still LOADING times out; one that reached RUNNING or was deselected in
            // the meantime keeps its status.
            if (getStatus() == Status.LOADING) {
                setStatus(Status.LOAD_TIMEOUT);
            }
        }
    };
    @Override
    public void setStatus(Status status) {
        // Setting the current status again does nothing, so a repeated LOADING does not push the
        // timeout back.
        if (this.status != status) {
            MxLog.debug(this, this.status, status);
            super.setStatus(status);
            if (status == Status.LOADING) {
                // The preference holds seconds: a value of 10 schedules the timeout task after
                // 10000 ms.
                ThreadUtil.runOnServiceThreadDelayed((Integer) MHSDKPreference.getInstance().videoStreamMaxLoadingSecond.getValue() * 1000, loadTimeoutTask);
            } else {
                // Any status other than LOADING cancels a pending timeout.
                ThreadUtil.removeServiceThreadCallbacks(loadTimeoutTask);
            }
        }
    }

    MHAppSurfaceView.Holder surfaceHolder = new MHAppSurfaceView.Holder() {
        @Override
        public void onHolderChanged(MHAppSurfaceView surfaceView, MHAppSurfaceView.Holder holder) {
            MxLog.debug(VideoStream.this, holder);
            // When the surface this stream uses gets another holder, the stream lets go of that
            // view; setDecoderView(null) also clears its window.
            if (surfaceView == decoderView && holder != this) {
                setDecoderView(null);
            }
        }
    };
    void attachSurface() {
        MxLog.debug(this);
        LinphoneCore lc = LinphoneManager.getLc();
        // Without a core or an app surface view nothing is shown and the status does not change.
        if (lc != null && decoderView instanceof MHAppSurfaceView) {
            MHAppSurfaceView surfaceView = (MHAppSurfaceView) decoderView;
            surfaceView.showRemote(surfaceHolder, label, mediaId);
            if (getStatus() != Status.RUNNING) {
                setStatus(Status.LOADING);
            }
        }
    }

    void detachSurface() {
        MxLog.debug(this);
        if (decoderView instanceof MHAppSurfaceView) {
            ((MHAppSurfaceView) decoderView).releaseHolder(surfaceHolder, false);
        }
        // NOT_SELECTED also cancels any pending load timeout.
        setStatus(Status.NOT_SELECTED);
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            lc.setRemoteWindowId(label, null, 0L);
        }
    }

}
