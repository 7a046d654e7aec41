/*
 * A RelativeLayout that reports every touch reaching its own onTouchEvent as consumed, so touches
 * its children leave unhandled are not passed on to its parent.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CheckBoxContainer extends RelativeLayout {

  public CheckBoxContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CheckBoxContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CheckBoxContainer(Context context) {
    super(context);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }

}
