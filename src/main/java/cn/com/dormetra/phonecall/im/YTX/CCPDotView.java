/*
 * Draws dotCount circles centred in one row. Each setter stores its value and calls invalidate, so
 * onDraw repaints.
 */
package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under the emoji panel; the selected page's dot is dark.
 */
public class CCPDotView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotCount;
    private int selectedDot;

    public CCPDotView(Context context) {
        super(context);
    }

    public CCPDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotCount(int count) {
        dotCount = count;
        invalidate();
    }

    public void setSelectedDot(int index) {
        selectedDot = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotCount <= 0) {
            return;
        }
        // The radius is half the height, capped at 8 px, and dot centres sit 3 radii apart.
        float radius = Math.min(getHeight() / 2f, 8f);
        float gap = radius * 3;
        // Example: width 100, height 20 and 3 dots give radius 8, gap 24 and startX (100 - 48) / 2
        // = 26, so the centres are at 26, 50 and 74.
        float startX = (getWidth() - gap * (dotCount - 1)) / 2f;
        for (int i = 0; i < dotCount; i++) {
            // A selectedDot outside 0..dotCount-1 leaves every dot light.
            paint.setColor(i == selectedDot ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(startX + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
