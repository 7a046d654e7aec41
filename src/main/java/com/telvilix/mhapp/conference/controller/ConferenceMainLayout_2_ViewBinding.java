/*
 * Fills memberViews of a ConferenceMainLayout_2 with the two member views found by id: index 0 is
 * confMemberView0 and index 1 is confMemberView1. unbind clears the array again. A missing id or a
 * view of another class throws, and a second unbind throws IllegalStateException.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConferenceMainLayout_2_ViewBinding<T extends ConferenceMainLayout_2> implements Unbinder {
	protected T target;

	@UiThread
	public ConferenceMainLayout_2_ViewBinding(T target, View source) {
		this.target = target;

		target.memberViews = Utils.arrayOf(Utils.findRequiredViewAsType(source, R.id.confMemberView0, "field 'memberViews'", MHMemberView.class),
				Utils.findRequiredViewAsType(source, R.id.confMemberView1, "field 'memberViews'", MHMemberView.class));
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.memberViews = null;

		this.target = null;
	}
}
