/*
 * The constructor looks up each view by id in source and assigns it to the activity's matching
 * field; it fails when a view is missing or has another type. unbind sets the same fields and the
 * target back to null, and calling it a second time throws. Ids and field names do not always
 * match, so the pairs below must change together with the layout or the activity.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Binds the advice record's lawyer, asker and result fields and its recall row.
 */
public class AdvisoryDetatilActivity_ViewBinding<T extends AdvisoryDetatilActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AdvisoryDetatilActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field name when the id is missing, and again
    // when the view cannot be cast to the given class.
    target.personName = Utils.findRequiredViewAsType(source, R.id.tv_person_name, "field 'personName'", TextView.class);
    target.personPosition = Utils.findRequiredViewAsType(source, R.id.tv_person_position, "field 'personPosition'", TextView.class);
    target.personAddress = Utils.findRequiredViewAsType(source, R.id.tv_person_address, "field 'personAddress'", TextView.class);
    // Bound from text_time, unlike the tv_ ids around it.
    target.personTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'personTime'", TextView.class);
    target.personPhone = Utils.findRequiredViewAsType(source, R.id.text_name_phone, "field 'personPhone'", TextView.class);
    target.askPersonName = Utils.findRequiredViewAsType(source, R.id.tv_ask_person_name, "field 'askPersonName'", TextView.class);
    target.askPersonSex = Utils.findRequiredViewAsType(source, R.id.tv_person_sex, "field 'askPersonSex'", TextView.class);
    target.askPersonAddress = Utils.findRequiredViewAsType(source, R.id.tv_ask_person_address, "field 'askPersonAddress'", TextView.class);
    target.askEndingContent = Utils.findRequiredViewAsType(source, R.id.tv_ask_ending_content, "field 'askEndingContent'", TextView.class);
    // The field name has to stay spelled as the activity declares it, since the assignment targets
    // that field directly.
    target.advisoryConpletedNum = Utils.findRequiredViewAsType(source, R.id.text_iv_advisory_conpleted, "field 'advisoryConpletedNum'", TextView.class);
    // The only RelativeLayout here, so this id must keep pointing at a RelativeLayout in the
    // layout.
    target.rlAdvisoryRecall = Utils.findRequiredViewAsType(source, R.id.rl_advisory_recall, "field 'rlAdvisoryRecall'", RelativeLayout.class);
    target.recordIcon = Utils.findRequiredViewAsType(source, R.id.mx_history_record_icon, "field 'recordIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.personName = null;
    target.personPosition = null;
    target.personAddress = null;
    target.personTime = null;
    target.personPhone = null;
    target.askPersonName = null;
    target.askPersonSex = null;
    target.askPersonAddress = null;
    target.askEndingContent = null;
    target.advisoryConpletedNum = null;
    target.rlAdvisoryRecall = null;
    target.recordIcon = null;

    // Clearing the target is what makes a second unbind throw.
    this.target = null;
  }
}
