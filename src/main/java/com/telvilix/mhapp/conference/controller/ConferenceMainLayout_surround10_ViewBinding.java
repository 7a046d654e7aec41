/*
 * Butter Knife binding for the ten-slot surround layout. The constructor looks up confMemberView0
 * to confMemberView9 as required views and stores them, in that order, as views10. unbind clears
 * that field and throws on a repeat call.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConferenceMainLayout_surround10_ViewBinding<T extends ConferenceMainLayout_surround10> implements Unbinder {
  protected T target;

  @UiThread
  public ConferenceMainLayout_surround10_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the inflated layout lacks that id or the view is not an MHMemberView,
    // so the layout must contain all ten. The new array replaces the one from the field
    // initializer.
    target.views10 = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.confMemberView0, "field 'views10'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView1, "field 'views10'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView2, "field 'views10'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView3, "field 'views10'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView4, "field 'views10'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView5, "field 'views10'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView6, "field 'views10'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView7, "field 'views10'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView8, "field 'views10'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView9, "field 'views10'", MHMemberView.class));
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A repeat unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only views10 is cleared; memberViews in the surround base still refers to the old array.
    target.views10 = null;

    this.target = null;
  }
}
