/*
 * Binds ConferenceDetailFragment's gridView field to the member_grid_pager view and clears it
 * again on unbind.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConferenceDetailFragment_ViewBinding<T extends ConferenceDetailFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ConferenceDetailFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.gridView = Utils.findRequiredViewAsType(source, R.id.member_grid_pager, "field 'gridView'", MHMemberGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gridView = null;

    this.target = null;
  }
}
