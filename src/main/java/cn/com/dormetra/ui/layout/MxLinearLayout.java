/*
 * A LinearLayout that logs each layout pass and then passes the same arguments to an optional
 * OnLayoutListener, so callers can react once the children are placed.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.telvilix.mhsdk.util.MxLog;
import cn.com.dormetra.util.WidgetUtil;

public class MxLinearLayout extends LinearLayout {

  public MxLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public MxLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MxLinearLayout(Context context) {
    super(context);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    MxLog.debug(changed, l, t, r, b);
    super.onLayout(changed, l, t, r, b);
    // Called after super.onLayout, so the children's positions are already set. With no listener,
    // there is no callback.
    if (layoutListener != null) {
      layoutListener.onLayout(changed, l, t, r, b);
    }
  }

  WidgetUtil.OnLayoutListener layoutListener;

  public void setOnLayoutListener(WidgetUtil.OnLayoutListener layoutListener) {
    this.layoutListener = layoutListener;
  }

}
