/*
 * Base fragment for the arrangements of member views on the conference main screen. Subclasses
 * supply the layout, the array of member views and the stream level to request for each member.
 * The view is inflated once and cached, and ButterKnife binding runs before setupViews so that
 * subclasses can use bound fields there. The owning ConferenceMainFragment must be set in fragment
 * before attach, because onAttach reports this layout to it. The instance stays registered with
 * EventBus from construction until onDestroy.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ConferenceMainLayout extends Fragment{
	ConferenceMainFragment fragment;
	View rootView;

	ConferenceMainLayout()
	{
		// Registering in the constructor means events can arrive before any view exists. EventBus
		// requires the class to have at least one @Subscribe method, and the two handlers at the
		// end provide them.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		inflateView(inflater, container);
		return rootView;
	}

	void inflateView(LayoutInflater inflater, ViewGroup container){
		// A non-null rootView means the view was already built, so later onCreateView calls return
		// the same tree without binding or setting it up again.
		if(rootView == null)
		{
			rootView = createView(inflater,container);
			// Binding must come before setupViews, because subclasses read views in setupViews
			// that the binding fills in.
			bindViews();
			setupViews(rootView);
		}
	}

	abstract void setupViews(View v);

	abstract View createView(LayoutInflater inflater, ViewGroup container);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragment.onLayoutAttached(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@NonNull
	abstract MHMemberView[] getMemberViews();
	void bindViews() {
		ButterKnife.bind(this,rootView);
	}
	/**
	 * Valid only once getMemberViews returns an array. For a layout that builds its array in
	 * setupViews, that is only after the view has been created.
	 */
	public int getMemberCount()
	{
		return getMemberViews().length;
	}

	abstract MHStreamDescription.LevelEnum getStreamLevel(MHMemberView view);

	/**
	 * The default shows every index; subclasses may hide some.
	 */
	boolean isIndexVisible(int index)
	{
		return true;
	}

	/**
	 * Hook for adjusting a member's context menu. It does nothing here, and the overrides call it
	 * before making their own changes.
	 */
	public void onPrepareMemberMenu(MHMemberView memberview,IMHParticipant participant,Menu menu)
	{

	}

	/**
	 * Both handlers run on the main thread and do nothing, which leaves subclasses free to
	 * override them.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ConferenceFragment.MessageEventFullScreenInfo info) {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ConferenceFragment.MessageEventShowedConfControls info) {
	}

}
