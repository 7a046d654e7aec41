/*
 * SurfaceView used as a decoder view, with a translucent holder whichever constructor builds it.
 * Its own layout passes and its parent's layouts are relayed to registered listeners. The setters
 * store a preferred window rectangle and decoder offsets, which adjustDecoderViewRect applies.
 * That method shifts a decoder rectangle by the offsets, optionally moves odd left and top edges
 * to even values, and clamps edges the shift pushed off screen.
 */
package com.telvilix.mhsdk.conf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

import java.util.HashSet;
import java.util.Set;

public class MHTVSurfaceView extends SurfaceView implements MHStreamDescription.DecoderView {

    /**
     * A HashSet, so a listener registered twice is kept once and the order of calls is not fixed.
     */
    Set<OnLayoutListener> layoutListeners = new HashSet<OnLayoutListener>();


    public MHTVSurfaceView(Context context) {
        super(context);
        configureHolder();
    }

    public MHTVSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureHolder();
    }

    public MHTVSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureHolder();
    }

    void configureHolder() {
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public String toString() {
        return "SV@" + Integer.toHexString(hashCode());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutListeners != null)
        {
            for (OnLayoutListener listener:layoutListeners
                 ) {
                listener.onLayout3(changed, left, top, right, bottom);
            }
        }
    }

    /**
     * Reports a parent layout with changed false and all four coordinates -1, which sets it apart
     * from a real layout of this view.
     */
    public void onParentLayout() {
        if (layoutListeners != null)
        {
            for (OnLayoutListener listener:layoutListeners
                 ) {
                listener.onLayout3(false, -1, -1, -1, -1);
            }
        }
    }

    public void registerOnLayoutListener(OnLayoutListener listener) {
        layoutListeners.add(listener);
    }

    public void unregisterOnLayoutListener(OnLayoutListener listener) {
        layoutListeners.remove(listener);
    }

    interface OnLayoutListener {
        void onLayout3(boolean layoutChanged, int left, int top, int right, int bottom);
    }

    private Rect preferWindowRect = null;

    public Rect getPreferWindowRect() {
        return preferWindowRect;
    }

    public void setPreferWindowRect(Rect preferWindowRect) {
        this.preferWindowRect = preferWindowRect;
    }

    /**
     * A null positiveAlignStart turns off the even alignment; true moves odd edges up by one,
     * false down by one.
     */
    private Boolean positiveAlignStart = null;
    private int decoderOffsetLeft = 0;
    private int decoderOffsetTop = 0;
    private int decoderOffsetRight = 0;
    private int decoderOffsetBottom = 0;

    public void setDecoderOffset(Boolean positiveAlignStart, int decoderOffsetLeft, int decoderOffsetTop, int decoderOffsetRight, int decoderOffsetBottom) {
        this.positiveAlignStart = positiveAlignStart;
        this.decoderOffsetLeft = decoderOffsetLeft;
        this.decoderOffsetTop = decoderOffsetTop;
        this.decoderOffsetRight = decoderOffsetRight;
        this.decoderOffsetBottom = decoderOffsetBottom;
    }

    public Rect adjustDecoderViewRect(Rect decoderViewRect)
    {
        if (decoderViewRect == null) {
            return null;
        }

        int screenWidth = MHAppRuntimeInfo.getScreenRect().width();
        int screenHeight = MHAppRuntimeInfo.getScreenRect().height();
        // A rectangle of the full screen size is returned as the same object, unshifted, whatever
        // its position; only width and height are compared.
        if (decoderViewRect.width() == screenWidth && decoderViewRect.height() == screenHeight) {
            return decoderViewRect;
        }

        final Rect adjustedDecoderViewRect;
        adjustedDecoderViewRect = new Rect(decoderViewRect);
        adjustedDecoderViewRect.left += this.decoderOffsetLeft;
        adjustedDecoderViewRect.top += this.decoderOffsetTop;
        adjustedDecoderViewRect.right += this.decoderOffsetRight;
        adjustedDecoderViewRect.bottom += this.decoderOffsetBottom;

        if (this.positiveAlignStart != null)
        {
            // Java's % keeps the sign, so a negative odd edge also has a nonzero remainder and is
            // moved. For example, left 101 becomes 102 with true and 100 with false, and -3
            // becomes -2 with true.
            int sign = this.positiveAlignStart ? 1 : -1;
            adjustedDecoderViewRect.left += adjustedDecoderViewRect.left % 2 == 0 ? 0 : sign;
            adjustedDecoderViewRect.top += adjustedDecoderViewRect.top % 2 == 0 ? 0 : sign;
        }

        // An edge is clamped only when the original edge was on screen, so the shift cannot push
        // an inside edge out. For example, left 0 with offset -5 returns to 0, while an original
        // left of -10 keeps its shift. On a 1920-wide screen, right 1915 plus offset 10 is cut
        // back to 1920.
        if (adjustedDecoderViewRect.left < 0 && decoderViewRect.left >= 0) {
            adjustedDecoderViewRect.left = 0;
        }

        if (adjustedDecoderViewRect.top < 0 && decoderViewRect.top >= 0) {
            adjustedDecoderViewRect.top = 0;
        }

        if (adjustedDecoderViewRect.right > screenWidth && decoderViewRect.right <= screenWidth) {
            adjustedDecoderViewRect.right = screenWidth;
        }

        if (adjustedDecoderViewRect.bottom > screenHeight && decoderViewRect.bottom <= screenHeight) {
            adjustedDecoderViewRect.bottom = screenHeight;
        }

        return adjustedDecoderViewRect;
    }

}
