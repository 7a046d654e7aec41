/*
 * A GridView that returns focus-search results only for the six standard directions and keeps no
 * selected item while it is unfocused. It also notifies an optional listener after each layout.
 * measuring is true only while super.onMeasure runs.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import com.telvilix.mhsdk.util.MxLog;
import cn.com.dormetra.util.WidgetUtil;

public class MxGridView extends GridView {

  private boolean measuring;
  private ArrayList<Integer> focusDirections = new ArrayList<Integer>();

  public MxGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initFocusDirections();
  }

  public MxGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initFocusDirections();
  }

  public MxGridView(Context context) {
    super(context);
    initFocusDirections();
  }

  /**
   * Up, down, left, right, forward and backward are the only directions focusSearch lets through.
   */
  private void initFocusDirections() {
    focusDirections.add(View.FOCUS_UP);
    focusDirections.add(View.FOCUS_DOWN);
    focusDirections.add(View.FOCUS_LEFT);
    focusDirections.add(View.FOCUS_RIGHT);
    focusDirections.add(FOCUS_FORWARD);
    focusDirections.add(FOCUS_BACKWARD);
  }

  @Override
  public View focusSearch(int direction) {
    View view = super.focusSearch(direction);
    // Any other direction value gives null, even if the superclass found a view.
    if (!isFocusDirection(direction)) {
      view = null;
    }
    return view;
  }

  @Override
  public View focusSearch(View focused, int direction) {
    View view = super.focusSearch(focused, direction);
    if (!isFocusDirection(direction)) {
      view = null;
    }
    return view;
  }

  private boolean isFocusDirection(int direction) {
    return focusDirections.contains(direction);
  }

  @Override
  public void setSelection(int position) {
    // Without focus, the requested position is replaced by INVALID_POSITION, so selection set from
    // code only takes effect while the grid holds focus.
    if (hasFocus()) {
      super.setSelection(position);
    } else {
      super.setSelection(INVALID_POSITION);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    MxLog.debug();
    // Set only for the length of the superclass measure pass, and also cleared at the start of
    // each layout.
    measuring = true;
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measuring = false;
  }


  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    MxLog.debug(changed, l, t, r, b);
    measuring = false;
    super.onLayout(changed, l, t, r, b);

    // The listener runs after super.onLayout, so the children are already positioned when it is
    // called.
    if (layoutListener != null) {
      layoutListener.onLayout(changed, l, t, r, b);
    }
  }

  WidgetUtil.OnLayoutListener layoutListener;
  public void setOnLayoutListener(WidgetUtil.OnLayoutListener layoutListener) {
    this.layoutListener = layoutListener;
  }
}
