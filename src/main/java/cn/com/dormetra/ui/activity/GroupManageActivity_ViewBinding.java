/*
 * Looks up nine views of GroupManageActivity in the given source view and stores them in the
 * activity's fields; unbind clears those fields again. The constructor must run after the layout
 * is inflated. Every lookup is required, so a missing view id throws during construction with the
 * field named in the message.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Binds GroupManageActivity's rows and switches; its click listeners are set by the activity itself.
 */
public class GroupManageActivity_ViewBinding<T extends GroupManageActivity> implements Unbinder {
  /**
   * The bound activity. unbind sets it to null, which marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public GroupManageActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The two switches and the two name labels are cast to CheckBox and TextView, while the layout
    // rows are kept as plain View.
    target.switchOpenShareid = Utils.findRequiredViewAsType(source, R.id.switch_open_shareid, "field 'switchOpenShareid'", CheckBox.class);
    target.layoutOpenShareId = Utils.findRequiredView(source, R.id.RelativeLayoutOpenShareId, "field 'layoutOpenShareId'");
    target.layoutPendingMenbers = Utils.findRequiredView(source, R.id.layout_pending_members, "field 'layoutPendingMenbers'");
    target.switchOpenConfAuthority = Utils.findRequiredViewAsType(source, R.id.switch_open_conference_authority, "field 'switchOpenConfAuthority'", CheckBox.class);
    target.layoutTransferOwner = Utils.findRequiredView(source, R.id.layout_transfer_owner, "field 'layoutTransferOwner'");
    target.layoutSetMainClass = Utils.findRequiredView(source, R.id.layout_group_main_class, "field 'layoutSetMainClass'");
    target.layoutSetMainLecture = Utils.findRequiredView(source, R.id.layout_group_main_lecture, "field 'layoutSetMainLecture'");
    target.tvMainClass = Utils.findRequiredViewAsType(source, R.id.tv_main_class_name, "field 'tvMainClass'", TextView.class);
    target.tvMainLecture = Utils.findRequiredViewAsType(source, R.id.tv_main_lecture_name, "field 'tvMainLecture'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing, because target was nulled at the end of the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.switchOpenShareid = null;
    target.layoutOpenShareId = null;
    target.layoutPendingMenbers = null;
    target.switchOpenConfAuthority = null;
    target.layoutTransferOwner = null;
    target.layoutSetMainClass = null;
    target.layoutSetMainLecture = null;
    target.tvMainClass = null;
    target.tvMainLecture = null;

    this.target = null;
  }
}
