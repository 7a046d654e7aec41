/*
 * Binds a ConferenceMainFragment's tips grid and online-count text to their views. It also routes
 * clicks on the main layout container to the fragment's onClick through a debouncing listener.
 * unbind clears both fields, detaches that listener and nulls target, and throws
 * IllegalStateException if called a second time.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.MyGridView;

public class ConferenceMainFragment_ViewBinding<T extends ConferenceMainFragment> implements Unbinder {
	protected T target;

	/**
	 * Held only so that unbind can remove the listener, because no target field is assigned for
	 * this container.
	 */
	private View viewMainLayoutContainer;

	@UiThread
	public ConferenceMainFragment_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		target.mTipsView = Utils.findRequiredViewAsType(source, R.id.mConfTips, "field 'mTipsView'", MyGridView.class);
		target.tvConfOnlineNum = Utils.findRequiredViewAsType(source, R.id.tvConfOnlineNum, "field 'tvConfOnlineNum'", TextView.class);
		view = Utils.findRequiredView(source, R.id.mainLayoutContainer, "method 'onClick'");
		viewMainLayoutContainer = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mTipsView = null;
		target.tvConfOnlineNum = null;

		viewMainLayoutContainer.setOnClickListener(null);
		viewMainLayoutContainer = null;

		this.target = null;
	}
}
