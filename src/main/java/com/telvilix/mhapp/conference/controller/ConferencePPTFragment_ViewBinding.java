/*
 * Looks up the fragment's views by id on a layout root, stores them on the fragment, and sends
 * clicks on three of them to the fragment's onClick; unbind undoes all of it. The constructor
 * finds each required view, casts it to the field's type and assigns it to target. The three
 * clickable views are also kept in fields here, so unbind can detach their listeners after the
 * target's fields are cleared. Call unbind only once after construction: it clears target at the
 * end, so a second call throws.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConferencePPTFragment_ViewBinding<T extends ConferencePPTFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the clickable view separately from target.hideCameraView so unbind can still reach it to
   * remove the listener.
   */
  private View viewHideCamera;

  private View viewShowCamera;

  private View viewPpt;

  @UiThread
  public ConferencePPTFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id, and the description string goes
    // into that error.
    view = Utils.findRequiredView(source, R.id.hideCameraView, "field 'hideCameraView' and method 'onClick'");
    target.hideCameraView = Utils.castView(view, R.id.hideCameraView, "field 'hideCameraView'", ImageView.class);
    viewHideCamera = view;
    // The debouncing listener filters out rapid repeat clicks before doClick forwards the clicked
    // view to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.showCameraView, "field 'showCameraView' and method 'onClick'");
    target.showCameraView = Utils.castView(view, R.id.showCameraView, "field 'showCameraView'", ImageView.class);
    viewShowCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // ivShowNoPPT and cameraView get no listener, so unbind only nulls their fields.
    target.ivShowNoPPT = Utils.findRequiredViewAsType(source, R.id.ivShowNoPPT, "field 'ivShowNoPPT'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.pptView, "field 'pptView' and method 'onClick'");
    target.pptView = Utils.castView(view, R.id.pptView, "field 'pptView'", MHMemberPPTView.class);
    viewPpt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.cameraView, "field 'cameraView'", MHMemberView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, and the view fields below are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.hideCameraView = null;
    target.showCameraView = null;
    target.ivShowNoPPT = null;
    target.pptView = null;
    target.cameraView = null;

    // The anonymous listeners hold a reference to target, so they are detached from the views
    // before the references are dropped.
    viewHideCamera.setOnClickListener(null);
    viewHideCamera = null;
    viewShowCamera.setOnClickListener(null);
    viewShowCamera = null;
    viewPpt.setOnClickListener(null);
    viewPpt = null;

    this.target = null;
  }
}
