/*
 * Butter Knife binding for the six-slot surround layout: it fills views6 from confMemberView0 to
 * confMemberView5 and clears it again on unbind.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConferenceMainLayout_surround6_ViewBinding<T extends ConferenceMainLayout_surround6> implements Unbinder {
  protected T target;

  @UiThread
  public ConferenceMainLayout_surround6_ViewBinding(T target, View source) {
    this.target = target;

    // Every id is required, and the order sets slot order, so confMemberView0 becomes slot 0 with
    // the MEDIUM stream.
    target.views6 = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.confMemberView0, "field 'views6'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView1, "field 'views6'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView2, "field 'views6'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView3, "field 'views6'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView4, "field 'views6'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView5, "field 'views6'", MHMemberView.class));
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // memberViews in the base still points at the old array after this.
    target.views6 = null;

    this.target = null;
  }
}
