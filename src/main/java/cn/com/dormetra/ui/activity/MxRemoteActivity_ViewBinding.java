/*
 * Binds MxRemoteActivity's menu key, direction pad and PTZ row by id, and attaches one shared
 * debouncing listener to every id in CLICK_IDS; that listener forwards the clicked view to
 * target.onClick. unbind clears the fields and the listeners and can run only once. iv_key_menu is
 * both bound to ivEduMenu and listed as a click id, so it receives the listener as well.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.ui.ControlPanel;

/**
 * Binds the remote's menu key, direction pad and PTZ row, and routes the @OnClick keys to onClick.
 */
public class MxRemoteActivity_ViewBinding<T extends MxRemoteActivity> implements Unbinder {
  /**
   * Every id here must exist in the layout, because findRequiredView throws when a view is
   * missing.
   */
  private static final int[] CLICK_IDS = {R.id.iv_key_power, R.id.iv_key_volume_reduce, R.id.iv_key_volume_increase,
      R.id.iv_key_back, R.id.iv_key_ptz, R.id.iv_key_keypad, R.id.iv_key_hangup, R.id.iv_key_mute, R.id.iv_key_answer,
      R.id.iv_key_menu};

  protected T target;

  /**
   * Keeps the views found by the constructor so that unbind detaches the listener from exactly
   * those views.
   */
  private final View[] clickViews = new View[CLICK_IDS.length];

  @UiThread
  public MxRemoteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.ivEduMenu = Utils.findRequiredView(source, R.id.iv_key_menu, "field 'ivEduMenu'");
    target.mKeyDirectionGroup = Utils.findRequiredViewAsType(source, R.id.cp_key_direction_group, "field 'mKeyDirectionGroup'", ControlPanel.class);
    target.layoutSetPTZ = Utils.findRequiredViewAsType(source, R.id.ll_set_ptz, "field 'layoutSetPTZ'", LinearLayout.class);
    View.OnClickListener listener = new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    };
    for (int i = 0; i < CLICK_IDS.length; i++) {
      clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onClick'");
      clickViews[i].setOnClickListener(listener);
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivEduMenu = null;
    target.mKeyDirectionGroup = null;
    target.layoutSetPTZ = null;
    for (View view : clickViews) view.setOnClickListener(null);

    this.target = null;
  }
}
