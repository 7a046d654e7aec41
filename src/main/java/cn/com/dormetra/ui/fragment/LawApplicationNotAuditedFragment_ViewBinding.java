/*
 * Looks up the two texts and the icon in the inflated view and writes them into the fragment.
 * unbind() clears all three fields and the target, and any later unbind() throws.
 */
package cn.com.dormetra.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Binds the texts and the guide icon of the not-audited legal-aid page.
 */
public class LawApplicationNotAuditedFragment_ViewBinding<T extends LawApplicationNotAuditedFragment> implements Unbinder {
  protected T target;

  @UiThread
  public LawApplicationNotAuditedFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or has the wrong view type, so a
    // layout change shows up at bind time.
    target.textView1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
    target.textView2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'textView2'", TextView.class);
    target.iconBook = Utils.findRequiredViewAsType(source, R.id.icon_book, "field 'iconBook'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textView1 = null;
    target.textView2 = null;
    target.iconBook = null;

    this.target = null;
  }
}
