/*
 * Two-member arrangement of the conference main screen. It inflates conf_main_layout_2, lets the
 * view binding fill a two-element memberViews array in id order, and makes both member views
 * focusable during setup. Every member requests the MEDIUM stream level, and the member menu hides
 * its show-in-main entry.
 */
package com.telvilix.mhapp.conference.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindViews;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;

public class ConferenceMainLayout_2 extends ConferenceMainLayout {

	/**
	 * The binding replaces this array with the views for confMemberView0 and confMemberView1, in
	 * that order. setupViews indexes both, so the layout must contain both ids.
	 */
	@BindViews({
			R.id.confMemberView0,R.id.confMemberView1
	})
	MHMemberView[] memberViews = new MHMemberView[2];

	/**
	 * currentConference is accepted but not used. The owning fragment is assigned directly to the
	 * field, and the argument Bundle is empty.
	 */
	public static ConferenceMainLayout_2 newInstance(ConferenceMainFragment conferenceMainFragment, IMHConference currentConference) {
		ConferenceMainLayout_2 fragment = new ConferenceMainLayout_2();
		fragment.fragment = conferenceMainFragment;
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	View createView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false, so the fragment framework adds the view to container rather than
		// the inflater.
		return inflater.inflate(R.layout.conf_main_layout_2, container,false);
	}


	@Override
	void setupViews(View v) {
		memberViews[0].setFocusable(true);
		memberViews[1].setFocusable(true);
	}

	@NonNull
	@Override
	MHMemberView[] getMemberViews() {
		return memberViews;
	}

	@Override
	MHStreamDescription.LevelEnum getStreamLevel(MHMemberView view) {
		// The level is the same whichever view is asked about.
		return MHStreamDescription.LevelEnum.MEDIUM;
	}

	@Override
	public void onPrepareMemberMenu(MHMemberView memberview,IMHParticipant participant,Menu menu) {
		super.onPrepareMemberMenu(memberview,participant,menu);
		// findItem returns null if menu_show_in_main is absent from the menu, so that item must be
		// in every menu passed here.
		menu.findItem(R.id.menu_show_in_main).setVisible(false);
	}
}
