/*
 * Butter Knife binding for the picture-in-picture layout. The constructor finds each required view
 * by id, casts it and stores it in the target's fields, and it connects the checkbox to
 * onShowSmallChecked. unbind clears those fields, detaches the listener, and throws if it is
 * called a second time.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConferenceMainLayout_pip_ViewBinding<T extends ConferenceMainLayout_pip> implements Unbinder {
  protected T target;

  private View viewShowSmallIndicator;

  @UiThread
  public ConferenceMainLayout_pip_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.layoutBottomContainer = Utils.findRequiredViewAsType(source, R.id.layoutBottomContainer, "field 'layoutBottomContainer'", ViewGroup.class);
    target.layoutSmallConfMemberContainer = Utils.findRequiredViewAsType(source, R.id.layoutSmallConfMemberContainer, "field 'layoutSmallConfMemberContainer'", ViewGroup.class);
    // The checkbox is also kept in viewShowSmallIndicator so unbind can still remove its listener
    // after the target's field has been cleared.
    view = Utils.findRequiredView(source, R.id.btnShowSmallIndicator, "field 'btnShowSmallIndicator' and method 'onShowSmallChecked'");
    target.btnShowSmallIndicator = Utils.castView(view, R.id.btnShowSmallIndicator, "field 'btnShowSmallIndicator'", CheckBox.class);
    viewShowSmallIndicator = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onShowSmallChecked(button, isChecked);
      }
    });
    // The order of the ids sets the array order, so confMemberView0 becomes index 0, the large
    // view. This replaces the array created by the field initializer.
    target.memberViews = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.confMemberView0, "field 'memberViews'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView1, "field 'memberViews'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView2, "field 'memberViews'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView3, "field 'memberViews'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView4, "field 'memberViews'", MHMemberView.class),
        Utils.findRequiredViewAsType(source, R.id.confMemberView5, "field 'memberViews'", MHMemberView.class));
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Null target means unbind already ran; a second call fails here instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutBottomContainer = null;
    target.layoutSmallConfMemberContainer = null;
    target.btnShowSmallIndicator = null;
    target.memberViews = null;

    ((CompoundButton) viewShowSmallIndicator).setOnCheckedChangeListener(null);
    // Dropping the reference lets the view be collected once the layout is gone.
    viewShowSmallIndicator = null;

    this.target = null;
  }
}
