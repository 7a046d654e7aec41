/*
 * Adds the two full-screen-only fields to the member-view binding; they are bound after the base
 * fields and nulled in unbind.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class MHMemberFullScreenView_ViewBinding<T extends MHMemberFullScreenView> extends MHMemberView_ViewBinding<T> {
  @UiThread
  public MHMemberFullScreenView_ViewBinding(T target, View source) {
    super(target, source);

    target.imgRemoteNetBad = Utils.findRequiredViewAsType(source, R.id.img_network_bad, "field 'imgRemoteNetBad'", ImageView.class);
    target.resolutionView = Utils.findRequiredViewAsType(source, R.id.tvResolutionTopRight, "field 'resolutionView'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is read before super.unbind, which clears this.target and throws on a repeat
    // call; the local copy is the only way left to null these fields.
    T target = this.target;
    super.unbind();

    target.imgRemoteNetBad = null;
    target.resolutionView = null;
  }
}
