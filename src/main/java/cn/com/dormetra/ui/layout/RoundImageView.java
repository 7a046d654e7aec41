/*
 * An ImageView that clips its normal drawing to a rounded rectangle and can overlay a circular
 * badge with text. draw opens a layer and fills the rounded rectangle with an opaque mask. It then
 * opens a second layer whose paint uses SRC_IN, so when super.draw's output is composited back,
 * only pixels under the mask survive. The badge is drawn after that composite, so the rounded
 * corners do not mask it. Badge placement and colors come from pluggable IBadgePosition and
 * IBadgeColor strategies, with shared static instances as defaults. The bounds used by draw are
 * refreshed on each layout.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telvilix.mhsdk.util.SundryUtil;

/**
 * Rounded Rect AND Badge ImageView.
 *
 */
public class RoundImageView extends ImageView {
    /**
     * Example: with a width of 80 and a badge radius of 12, x = 40 + 24 = 64. The clamp limit is
     * 80 - 12 - 1 = 67, so x stays 64.
     */
    public static IBadgePosition topRightPosition = new IBadgePosition() {
        @Override
        public float getCircleX(RoundImageView v) {
            float x = v.getWidth() * 0.5f + v.badgeRadius * 2;
            x = Math.min(x, v.getWidth() - v.badgeRadius - 1);
            return x;
        }

        @Override
        public float getCircleY(RoundImageView v) {
            return v.getHeight() * 0.25f;
        }
    };

    public static IBadgePosition centerPosition = new IBadgePosition() {
        @Override
        public float getCircleX(RoundImageView v) {
            // Integer division before widening, so a width of 81 gives 40.
            return v.getWidth() / 2;
        }

        @Override
        public float getCircleY(RoundImageView v) {
            return v.getHeight() / 2;
        }
    };

    public static IBadgeColor redBadgeColor = new IBadgeColor() {
        @Override
        public int getCircleColor(RoundImageView v) {
            return Color.RED;
        }

        @Override
        public int getTextColor(RoundImageView v) {
            return Color.WHITE;
        }
    };

    public static IBadgeColor lightRedBadgeColor = new IBadgeColor() {
        @Override
        public int getCircleColor(RoundImageView v) {
            return 0xffef6363;
        }

        @Override
        public int getTextColor(RoundImageView v) {
            return Color.WHITE;
        }
    };

    /**
     * Stays empty until the first layout, so a draw before layout has a zero-size layer.
     */
    private final RectF bounds = new RectF();
    /**
     * Starts as 6 in dp. init passes it through setRectRadius, which stores 6 times density, e.g.
     * 12 px at density 2.
     */
    private float rectRadius = 6.0f; //圆半径(*屏幕密度density)
    private final Paint imagePaint = new Paint();
    private final Paint maskPaint = new Paint();
    
    /** if > 0, draw badge */
    private float badgeRadius = 0; //圆半径(*屏幕密度density)
    private String badgeText =""; //徽章内容
    private final Paint badgePaint = new Paint();
    private IBadgePosition badgePosition = topRightPosition;
    private IBadgeColor badgeColor = redBadgeColor;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        imagePaint.setAntiAlias(true);
        // Used as the second layer's paint, so SRC_IN applies when that layer is composited onto
        // the mask.
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        maskPaint.setAntiAlias(true);
        // Only the mask's alpha matters for SRC_IN. Opaque means the image shows at full strength
        // inside the rounded rectangle.
        maskPaint.setColor(0xFFFFFFFF); // 不透明

        setRectRadius(rectRadius);
        
        badgePaint.setAntiAlias(true);
        badgePaint.setTextAlign(Paint.Align.CENTER);
        // 10 dp badge text size.
        badgePaint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public void setRectRadius(float rectRadius) {
        this.rectRadius = rectRadius * getResources().getDisplayMetrics().density;

        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int w = getWidth();
        final int h = getHeight();
        bounds.set(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        // The mask layer. The rounded rectangle drawn into it decides which of the image's pixels
        // are kept.
        canvas.saveLayer(bounds, maskPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawRoundRect(bounds, rectRadius, rectRadius, maskPaint);
        canvas.saveLayer(bounds, imagePaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.draw(canvas);
        // Composites the image layer onto the mask layer through imagePaint's SRC_IN.
        canvas.restore();

        if(badgeRadius > 0){
            float x = badgePosition.getCircleX(this);
            float y = badgePosition.getCircleY(this);

            badgePaint.setColor(badgeColor.getCircleColor(this));
            canvas.drawCircle(x, y, badgeRadius, badgePaint);

            if(badgeText !=null && badgeText.length()>0){
                badgePaint.setColor(badgeColor.getTextColor(this));
                // The text's y is taken from SundryUtil.getTextBaselineY with the badge paint and
                // the circle center, instead of using the center directly.
                y = SundryUtil.getTextBaselineY(badgePaint, y, y);
                canvas.drawText(badgeText, x, y, badgePaint);
            }
        }
    }

    /**
     * Set badge radius.
     * @param dp radius in the unit of dp.
     */
    public void setBadgeRadius(float dp) {
        // Zero or less hides the badge.
        this.badgeRadius = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /**
     * Set the badge content.
     */
    public void setBadgeText(String badgeText) {
        // Null or empty text draws only the circle.
        this.badgeText = badgeText;
        invalidate();
    }

    public void setBadgePosition(IBadgePosition p) {
        // No invalidate here, so a new position shows only on the next redraw.
        badgePosition = p;
    }

    public void setBadgeColor(IBadgeColor c) {
        // Also no invalidate, so a new color shows only on the next redraw.
        badgeColor = c;
    }

    /** Badge position. */
    public interface IBadgePosition {
        float getCircleX(RoundImageView iv);
        float getCircleY(RoundImageView iv);
    }
    public interface IBadgeColor {
        int getCircleColor(RoundImageView iv);
        int getTextColor(RoundImageView iv);
    }
}
