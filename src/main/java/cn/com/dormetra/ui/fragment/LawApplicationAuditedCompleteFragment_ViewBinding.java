/*
 * Fills the fragment's two icon fields from the inflated view at construction. unbind() nulls them
 * and drops the target, so a repeated unbind() throws IllegalStateException.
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
 * Binds the guide and call-lawyer icons of the completed legal-aid page.
 */
public class LawApplicationAuditedCompleteFragment_ViewBinding<T extends LawApplicationAuditedCompleteFragment> implements Unbinder {
  protected T target;

  @UiThread
  public LawApplicationAuditedCompleteFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted description if the id is missing or the view
    // is not an ImageView.
    target.iconBook = Utils.findRequiredViewAsType(source, R.id.icon_book, "field 'iconBook'", ImageView.class);
    target.iconInitialCall = Utils.findRequiredViewAsType(source, R.id.icon_initial_call, "field 'iconInitialCall'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconBook = null;
    target.iconInitialCall = null;

    this.target = null;
  }
}
