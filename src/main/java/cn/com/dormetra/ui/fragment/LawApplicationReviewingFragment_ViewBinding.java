/*
 * Sets the fragment's single icon field from the inflated view and clears it again in unbind().
 * unbind() throws if it is called after the target has already been dropped.
 */
package cn.com.dormetra.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Binds the guide icon of the reviewing legal-aid page.
 */
public class LawApplicationReviewingFragment_ViewBinding<T extends LawApplicationReviewingFragment> implements Unbinder {
  protected T target;

  @UiThread
  public LawApplicationReviewingFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.iconBook = Utils.findRequiredViewAsType(source, R.id.icon_book, "field 'iconBook'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Afterwards the fragment holds no reference to the icon view.
    target.iconBook = null;

    this.target = null;
  }
}
