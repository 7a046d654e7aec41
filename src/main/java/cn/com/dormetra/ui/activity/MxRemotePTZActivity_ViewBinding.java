/*
 * Binds MxRemotePTZActivity's PTZ direction pad by id and routes six buttons through one
 * debouncing listener to target.onClick; unbind drops the pad field and every listener, and it can
 * run only once.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.ui.ControlPanel;

/**
 * Binds the PTZ direction pad and routes the zoom, location, menu and camera buttons to onClick.
 */
public class MxRemotePTZActivity_ViewBinding<T extends MxRemotePTZActivity> implements Unbinder {
  /**
   * Each id must be present in the layout, otherwise the constructor throws while binding.
   */
  private static final int[] CLICK_IDS = {R.id.iv_key_zoom_reduce, R.id.iv_key_zoom_increase, R.id.btn_set_location,
      R.id.btn_menu, R.id.btn_change_camera_front, R.id.btn_change_camera_behind};

  protected T target;

  /**
   * Holds the views that were found, so that unbind can remove their listeners.
   */
  private final View[] clickViews = new View[CLICK_IDS.length];

  @UiThread
  public MxRemotePTZActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mKeyDirectionGroupPTZ = Utils.findRequiredViewAsType(source, R.id.cp_key_direction_group_ptz, "field 'mKeyDirectionGroupPTZ'", ControlPanel.class);
    View.OnClickListener listener = new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    };
    for (int i = 0; i < CLICK_IDS.length; i++) {
      (clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onClick'")).setOnClickListener(listener);
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled at the end of unbind, so calling it a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mKeyDirectionGroupPTZ = null;
    for (View view : clickViews) view.setOnClickListener(null);

    target = null;
  }
}
