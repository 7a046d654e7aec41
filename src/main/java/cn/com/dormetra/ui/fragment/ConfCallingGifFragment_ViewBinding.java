/*
 * The constructor looks up each view in the inflated source, stores it in the fragment's fields
 * and sets the click handlers on it. It keeps the clicked views so that unbind() can detach those
 * handlers later. unbind() nulls the fragment's fields, removes both handlers and drops the
 * target, which makes a second call throw.
 */
package cn.com.dormetra.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Binds the calling page's control bar and its mute and hang-up handlers; unbind() releases them
 * and may be called only once.
 */
public class ConfCallingGifFragment_ViewBinding<T extends ConfCallingGifFragment> implements Unbinder {
  protected T target;

  private View viewMuteMic;

  private View viewHangup;

  @UiThread
  public ConfCallingGifFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if source has no view with this id, so a
    // layout without it fails here rather than later.
    target.layoutConfControlButtonsContainer = Utils.findRequiredView(source, R.id.layoutConfControlButtonsContainer, "field 'layoutConfControlButtonsContainer'");
    view = Utils.findRequiredView(source, R.id.btnCcMuteMic, "field 'btnCcMuteMic' and method 'onClickMuteMic'");
    // One lookup serves both the field and the click handler; castView fails with the description
    // if the view is not a CheckBox.
    target.btnCcMuteMic = Utils.castView(view, R.id.btnCcMuteMic, "field 'btnCcMuteMic'", CheckBox.class);
    viewMuteMic = view;
    // ButterKnife's debouncing listener ignores further taps until the main thread has run the
    // re-enable it posts, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickMuteMic();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCcHangup, "method 'onClickHangup'");
    viewHangup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickHangup();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutConfControlButtonsContainer = null;
    target.btnCcMuteMic = null;

    viewMuteMic.setOnClickListener(null);
    viewMuteMic = null;
    viewHangup.setOnClickListener(null);
    viewHangup = null;

    this.target = null;
  }
}
