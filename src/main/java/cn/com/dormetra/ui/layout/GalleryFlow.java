/*
 * A Gallery that gives each child a static transformation based on its distance from the gallery's
 * horizontal center, so off-center children are shifted sideways, pushed back in depth and faded.
 * centerX is recomputed after every measure, size change and layout, and
 * getChildStaticTransformation reads it for each child. Every constructor enables static
 * transformations, so the Gallery asks for them.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.telvilix.mhsdk.util.MxLog;

public class GalleryFlow extends Gallery {

  private final float maxAngle = 45.0f;
  private final float translationX = 260;
  private final float depth = 70;

  private float centerX;

  public GalleryFlow(final Context context) {
    super(context);
    this.setStaticTransformationsEnabled(true);
  }

  public GalleryFlow(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.setStaticTransformationsEnabled(true);
  }

  public GalleryFlow(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    this.setStaticTransformationsEnabled(true);
  }

  private int computeCenter() {
    int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
    // Center of the padded content area. For example, width 500 with 20 px padding on each side
    // gives (460 >> 1) + 20 = 250.
    return (width >> 1) + this.getPaddingLeft();
  }

  private static float getViewCenter(final View view) {
    return view.getLeft() + (view.getWidth() >> 1);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.centerX = this.computeCenter();
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.centerX = this.computeCenter();
  }

  @Override
  protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    super.onLayout(changed, l, t, r, b);
    this.centerX = this.computeCenter();
  }

  /**
   * need a transform matrix to make it to scroll
   */
  @Override
  protected boolean getChildStaticTransformation(final View child, final Transformation transformation) {

    float rotateAngle = 0.0f;
    float scrollOffset;
    if (this.centerX == GalleryFlow.getViewCenter(child)) {
      rotateAngle = 0.0f;

    } else {

      // Scales with how many child widths the child is from center, clamped to plus or minus
      // maxAngle. A 100 px wide child centered at 150 with centerX 250 gives 100 / 100 * 45 = 45.
      rotateAngle = (this.centerX - GalleryFlow.getViewCenter(child)) / child.getWidth() * this.maxAngle;
      if (Math.abs(rotateAngle) > this.maxAngle) {
        rotateAngle = rotateAngle < 0.0f ? -this.maxAngle : this.maxAngle;
      }

    }

    // Signed distance from center as a fraction of centerX, clamped to [-1, 1]. The same child
    // gives (150 - 250) / 250 = -0.4.
    scrollOffset = Math.max(Math.min((GalleryFlow.getViewCenter(child) - this.centerX) / (this.centerX * 1.0f), 1), -1);
    transformation.clear();
    transformation.setTransformationType(Transformation.TYPE_BOTH);
    if (this.centerX == GalleryFlow.getViewCenter(child)) {

      this.applyTransformation(child, transformation, 0.0f, 0.0f);
    } else {

      this.applyTransformation(child, transformation, rotateAngle, scrollOffset);
    }

    // Returning true tells the Gallery to apply the transformation just filled in.
    return true;
  }

  private void applyTransformation(final View view, final Transformation transformation, final float rotateAngle, final float scrollOffset) {
    android.graphics.Camera mCamera = new Camera();
    mCamera.save();
    final Matrix matrix = transformation.getMatrix();
    int centerXx = view.getLeft() + (view.getMeasuredWidth() >> 1);
    int centerYy = view.getMeasuredHeight() >> 1;
    float absRotateAngle = Math.abs(rotateAngle);

    /**
     * here is the arithmetic for dealing with how to change index img position
     */
    MxLog.verbose("transChildView:" + this.getSelectedItemPosition() + "==" + this.centerX + "==" + GalleryFlow.getViewCenter(view) + "==" + scrollOffset + "-----"
          + centerXx);
    // Moves the child by -offset * 260 horizontally and |offset| * 70 into depth. An offset of
    // -0.4 gives a shift of 104 and a depth of 28, so children farther from center move more and
    // appear smaller.
    mCamera.translate(-scrollOffset * this.translationX, 0.0f, Math.abs(scrollOffset) * this.depth);

    mCamera.getMatrix(matrix);
    // Translating before and after by the child's center makes the camera matrix act around that
    // point instead of the view origin.
    matrix.preTranslate(-centerXx, -centerYy);
    matrix.postTranslate(centerXx, centerYy);
    mCamera.restore();

    // Alpha is 1.25 - |offset|. The centered child gets 1.25, an offset of -0.4 gives 0.85, and
    // the clamp at 1 keeps the lowest value at 0.25.
    transformation.setAlpha((1.0f - Math.abs(scrollOffset) + 0.25f));
  }

}
