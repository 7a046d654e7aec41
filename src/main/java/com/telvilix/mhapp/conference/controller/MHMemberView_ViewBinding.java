/*
 * Wires MHMemberView's view fields to views found by ID under a source view, and clears them
 * again. The constructor looks up each required view and casts it to the field's type, so a layout
 * missing an ID or using a different view type fails when binding rather than later. unbind resets
 * every field it set to null and drops the target, so any view access after unbind sees nulls.
 * Because it writes package-private and protected fields directly, it must stay in the same
 * package as the view class.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class MHMemberView_ViewBinding<T extends MHMemberView> implements Unbinder {
  /**
   * The bound view; it stays set until unbind, and its being null marks the binding as released.
   */
  protected T target;

  @UiThread
  public MHMemberView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup names the field in its message so a missing or mistyped view can be identified;
    // ivApplyFloorContainer is fetched without a cast because its field is a plain View.
    target.stub_surfaceView = Utils.findRequiredViewAsType(source, R.id.stub_surfaceView, "field 'stub_surfaceView'", ViewStub.class);
    target.layoutTopContainer = Utils.findRequiredViewAsType(source, R.id.layoutTopContainer, "field 'layoutTopContainer'", FrameLayout.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'avatarView'", ImageView.class);
    target.chairmanView = Utils.findRequiredViewAsType(source, R.id.tvChairman, "field 'chairmanView'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'nameView'", TextView.class);
    target.lockIndicator = Utils.findRequiredViewAsType(source, R.id.ivLockIndicator, "field 'lockIndicator'", ImageView.class);
    target.invitingContainer = Utils.findRequiredViewAsType(source, R.id.invitingContainer, "field 'invitingContainer'", ViewGroup.class);
    target.invitingDots = Utils.findRequiredViewAsType(source, R.id.invitingDots, "field 'invitingDots'", ImageView.class);
    target.tv_VideoState = Utils.findRequiredViewAsType(source, R.id.tvVideoState, "field 'tv_VideoState'", TextView.class);
    target.ivVideoOffIndicator = Utils.findRequiredViewAsType(source, R.id.ivVideoOffIndicator, "field 'ivVideoOffIndicator'", ImageView.class);
    target.ivApplyFloorContainer = Utils.findRequiredView(source, R.id.ivApplyFloorContainer, "field 'ivApplyFloorContainer'");
    target.applyFloorView = Utils.findRequiredViewAsType(source, R.id.ivApplyFloor, "field 'applyFloorView'", ImageView.class);
    target.layoutBottomInfoContainer = Utils.findRequiredViewAsType(source, R.id.layoutBottomInfoContainer, "field 'layoutBottomInfoContainer'", ViewGroup.class);
    target.ivConfMute = Utils.findRequiredViewAsType(source, R.id.ivConfMute, "field 'ivConfMute'", ImageView.class);
    target.ivMutedMic = Utils.findRequiredViewAsType(source, R.id.ivMuteMic, "field 'ivMutedMic'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.stub_surfaceView = null;
    target.layoutTopContainer = null;
    target.avatarView = null;
    target.chairmanView = null;
    target.nameView = null;
    target.lockIndicator = null;
    target.invitingContainer = null;
    target.invitingDots = null;
    target.tv_VideoState = null;
    target.ivVideoOffIndicator = null;
    target.ivApplyFloorContainer = null;
    target.applyFloorView = null;
    target.layoutBottomInfoContainer = null;
    target.ivConfMute = null;
    target.ivMutedMic = null;

    // Cleared last so a repeated call hits the state check above.
    this.target = null;
  }
}
