/*
 * Connects a ConferenceFragment to its inflated layout. The constructor looks up each required
 * view by id, stores it in the matching target field, and wires click listeners that forward to
 * the fragment's onClick or onClickRemoteControlStatus. Every view given a listener is also kept
 * in a private field of this binder, so unbind can detach that listener later. The constructor
 * must run on the UI thread once the layout exists. unbind must be called once when the fragment's
 * views are torn down; a second call throws.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Generic over the fragment type so that a subclass of ConferenceFragment can reuse these
 * bindings. target is the fragment being populated, and unbind nulls it to mark the bindings as
 * cleared.
 */
public class ConferenceFragment_ViewBinding<T extends ConferenceFragment> implements Unbinder {
	protected T target;

	/**
	 * Each of these views had its listener set here, and unbind reads them to remove it. Each
	 * anonymous listener holds a reference to target, so leaving it attached would keep the
	 * fragment reachable from the view.
	 */
	private View viewBtnCcMuteMic;
	private View viewBtnCcInvite;
	private View viewBtnSearchContact;
	private View viewBtnFullScreen;
	private View viewBtnCcHangup;
	private View viewApplyFloorLayout;
	private View viewLocalControlStatus;
	private View viewBtnCcMore;
	private View viewStopForFilter;
	private View viewBtnSwitchCamera;
	private View viewPickFromContactForFilter;
	private View viewAllSelectForFilter;
	private View viewConfirmForFilter;
	private View viewCancelForFilter;

	/**
	 * Each lookup throws if the id is absent from source or the view is not of the requested
	 * class. The quoted description string only names the field or method in that error message.
	 */
	@UiThread
	public ConferenceFragment_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		target.layoutConfControl = Utils.findRequiredViewAsType(source, R.id.layoutConfControlButtonsContainer, "field 'layoutConfControl'", ViewGroup.class);
		target.layoutLocalControl = Utils.findRequiredViewAsType(source, R.id.layoutLocalControl, "field 'layoutLocalControl'", ViewGroup.class);
		target.mLayoutFilterPanel = Utils.findRequiredViewAsType(source, R.id.operation_filter_panel, "field 'mLayoutFilterPanel'", ViewGroup.class);
		target.btnExpandCcBtn = Utils.findRequiredViewAsType(source, R.id.btnExpandCcBtns, "field 'btnExpandCcBtn'", CheckBox.class);
		target.layoutChairControl = Utils.findRequiredViewAsType(source, R.id.layoutChairControl, "field 'layoutChairControl'", ViewGroup.class);
		target.tvChairControl = Utils.findRequiredViewAsType(source, R.id.tvChairControl, "field 'tvChairControl'", TextView.class);
		target.tvShowConfId = Utils.findRequiredViewAsType(source, R.id.tv_showConfId, "field 'tvShowConfId'", TextView.class);
		// A view that has both a field and a click handler is found once, cast for the field, and
		// then kept untyped for the listener bookkeeping.
		view = Utils.findRequiredView(source, R.id.btnCcMuteMic, "field 'btnCcMuteMic' and method 'onClick'");
		target.btnCcMuteMic = Utils.castView(view, R.id.btnCcMuteMic, "field 'btnCcMuteMic'", CheckBox.class);
		viewBtnCcMuteMic = view;
		// ButterKnife's DebouncingOnClickListener drops clicks that arrive before the main thread
		// has finished handling the previous one, so a fast double tap reaches onClick once. Many
		// views share this one handler, so the view argument is what tells them apart.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btnCcInvite, "field 'btnCcInvite' and method 'onClick'");
		target.btnCcInvite = Utils.castView(view, R.id.btnCcInvite, "field 'btnCcInvite'", CheckBox.class);
		viewBtnCcInvite = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btnSerchContact, "field 'btnSearchContact' and method 'onClick'");
		target.btnSearchContact = Utils.castView(view, R.id.btnSerchContact, "field 'btnSearchContact'", ImageView.class);
		viewBtnSearchContact = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btnFullScreen, "field 'btnFullScreen' and method 'onClick'");
		target.btnFullScreen = Utils.castView(view, R.id.btnFullScreen, "field 'btnFullScreen'", ImageView.class);
		viewBtnFullScreen = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		// selfStatus is stored as a plain View, so there is no cast and no listener is attached.
		view = Utils.findRequiredView(source, R.id.selfStatus, "field 'selfStatus'");
		target.selfStatus = view;
		target.ivMutedMic = Utils.findRequiredViewAsType(source, R.id.ivMutedMicMyself, "field 'ivMutedMic'", ImageView.class);
		target.ivMutedByChairman = Utils.findRequiredViewAsType(source, R.id.ivMutedByChairmanMyself, "field 'ivMutedByChairman'", ImageView.class);
		target.ivPageIndicatorLeft = Utils.findRequiredViewAsType(source, R.id.ivPageIndicatorLeft, "field 'ivPageIndicatorLeft'", ImageView.class);
		target.ivPageIndicatorRight = Utils.findRequiredViewAsType(source, R.id.ivPageIndicatorRight, "field 'ivPageIndicatorRight'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.applyFloorLayout, "field 'applyFloorLayout' and method 'onClick'");
		target.applyFloorLayout = Utils.castView(view, R.id.applyFloorLayout, "field 'applyFloorLayout'", ViewGroup.class);
		viewApplyFloorLayout = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.ivApplyFloor = Utils.findRequiredViewAsType(source, R.id.ivApplyFloor, "field 'ivApplyFloor'", ImageView.class);
		target.tvApplyFloorNumber = Utils.findRequiredViewAsType(source, R.id.tvApplyFloorNumber, "field 'tvApplyFloorNumber'", TextView.class);
		target.confFragmentPager = Utils.findRequiredViewAsType(source, R.id.conf_screen_fragment_pager, "field 'confFragmentPager'", ViewPager.class);
		target.defaultPreviewWindow = Utils.findRequiredViewAsType(source, R.id.defaultPreviewWindow, "field 'defaultPreviewWindow'", SurfaceView.class);
		target.localBoxSelectView = Utils.findRequiredViewAsType(source, R.id.local_box_select_view, "field 'localBoxSelectView'", PercentRelativeLayout.class);
		// Unlike the other clickable views, this container calls onClickRemoteControlStatus with
		// no argument instead of the shared onClick.
		view = Utils.findRequiredView(source, R.id.local_control_box_status, "field 'localControlStatusView' and method 'onClickRemoteControlStatus'");
		target.localControlStatusView = Utils.castView(view, R.id.local_control_box_status, "field 'localControlStatusView'", LinearLayout.class);
		viewLocalControlStatus = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickRemoteControlStatus();
			}
		});
		target.tv_VideoState = Utils.findRequiredViewAsType(source, R.id.tvVideoState, "field 'tv_VideoState'", TextView.class);
		target.controlStatusText = Utils.findRequiredViewAsType(source, R.id.control_status_text, "field 'controlStatusText'", TextView.class);
		// From here on the views only get listeners. No target field is assigned for them, and the
		// binder keeps its own reference so that unbind can unhook them.
		view = Utils.findRequiredView(source, R.id.btnCcMore, "method 'onClick'");
		viewBtnCcMore = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btnCcHangup, "method 'onClick'");
		viewBtnCcHangup = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btnSwitchCamera, "method 'onClick'");
		viewBtnSwitchCamera = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.pick_from_contact_for_filter, "method 'onClick'");
		viewPickFromContactForFilter = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.all_select_for_filter, "method 'onClick'");
		viewAllSelectForFilter = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.confirm_for_filter, "method 'onClick'");
		viewConfirmForFilter = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.cancel_for_filter, "method 'onClick'");
		viewCancelForFilter = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.stop_for_filter, "method 'onClick'");
		viewStopForFilter = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	/**
	 * Clears every field set in the constructor and removes all fourteen listeners. Afterwards the
	 * fragment no longer points at views that are being destroyed, and those views no longer keep
	 * the fragment reachable. Copying target to a local and checking it first makes a repeated
	 * unbind fail fast with IllegalStateException, instead of a NullPointerException part way
	 * through.
	 */
	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.layoutConfControl = null;
		target.layoutLocalControl = null;
		target.mLayoutFilterPanel = null;
		target.btnExpandCcBtn = null;
		target.layoutChairControl = null;
		target.tvChairControl = null;
		target.tvShowConfId = null;
		target.btnCcMuteMic = null;
		target.btnCcInvite = null;
		target.btnSearchContact = null;
		target.btnFullScreen = null;
		target.selfStatus = null;
		target.ivMutedMic = null;
		target.ivMutedByChairman = null;
		target.ivPageIndicatorLeft = null;
		target.ivPageIndicatorRight = null;
		target.applyFloorLayout = null;
		target.ivApplyFloor = null;
		target.tvApplyFloorNumber = null;
		target.confFragmentPager = null;
		target.defaultPreviewWindow = null;
		target.localBoxSelectView = null;
		target.localControlStatusView = null;
		target.tv_VideoState = null;
		target.controlStatusText = null;

		// The listener views are still held by this binder at this point, which is why they can be
		// detached after the target fields are cleared.
		viewBtnCcMuteMic.setOnClickListener(null);
		viewBtnCcMuteMic = null;
		viewBtnCcInvite.setOnClickListener(null);
		viewBtnCcInvite = null;
		viewBtnSearchContact.setOnClickListener(null);
		viewBtnSearchContact = null;
		viewBtnFullScreen.setOnClickListener(null);
		viewBtnFullScreen = null;
		viewApplyFloorLayout.setOnClickListener(null);
		viewApplyFloorLayout = null;
		viewLocalControlStatus.setOnClickListener(null);
		viewLocalControlStatus = null;
		viewBtnCcMore.setOnClickListener(null);
		viewBtnCcMore = null;
		viewBtnCcHangup.setOnClickListener(null);
		viewBtnCcHangup = null;
		viewBtnSwitchCamera.setOnClickListener(null);
		viewBtnSwitchCamera = null;
		viewPickFromContactForFilter.setOnClickListener(null);
		viewPickFromContactForFilter = null;
		viewAllSelectForFilter.setOnClickListener(null);
		viewAllSelectForFilter = null;
		viewConfirmForFilter.setOnClickListener(null);
		viewConfirmForFilter = null;
		viewCancelForFilter.setOnClickListener(null);
		viewCancelForFilter = null;
		viewStopForFilter.setOnClickListener(null);
		viewStopForFilter = null;

		// target is nulled last so that it marks this binder as used, which is what the check at
		// the top tests.
		this.target = null;
	}
}
