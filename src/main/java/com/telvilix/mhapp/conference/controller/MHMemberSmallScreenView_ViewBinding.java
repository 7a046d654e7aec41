/*
 * ButterKnife binding for the small-window view: after the base binding it requires theShowArea in
 * the source view, and unbind clears that field after the base unbind.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class MHMemberSmallScreenView_ViewBinding<T extends MHMemberSmallScreenView> extends MHMemberView_ViewBinding<T> {
  @UiThread
  public MHMemberSmallScreenView_ViewBinding(T target, View source) {
    super(target, source);

    target.theShowArea = Utils.findRequiredView(source, R.id.theShowArea, "field 'theShowArea'");
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.theShowArea = null;
  }
}
