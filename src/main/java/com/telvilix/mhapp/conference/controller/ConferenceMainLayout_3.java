/*
 * Three-member arrangement of the conference main screen, built like the two-member one but from
 * conf_main_layout_3. The binding fills memberViews with three views in id order, and setupViews
 * then makes each of them focusable. Every member requests the MEDIUM stream level, and the member
 * menu hides its show-in-main entry.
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

public class ConferenceMainLayout_3 extends ConferenceMainLayout {

	/**
	 * The order of the ids fixes each index: 0, 1 and 2 map to confMemberView0 through
	 * confMemberView2. setupViews relies on all three being present.
	 */
	@BindViews({
			R.id.confMemberView0, R.id.confMemberView1, R.id.confMemberView2
	})
	MHMemberView[] memberViews = new MHMemberView[3];

	/**
	 * currentConference is ignored. Only the owning fragment is kept, and the argument Bundle
	 * carries nothing.
	 */
	public static ConferenceMainLayout_3 newInstance(ConferenceMainFragment conferenceMainFragment, IMHConference currentConference) {
		ConferenceMainLayout_3 fragment = new ConferenceMainLayout_3();
		fragment.fragment = conferenceMainFragment;
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.conf_main_layout_3, container, false);
	}


	@Override
	void setupViews(View v) {
		memberViews[0].setFocusable(true);
		memberViews[1].setFocusable(true);
		memberViews[2].setFocusable(true);
	}

	@NonNull
	@Override
	MHMemberView[] getMemberViews() {
		return memberViews;
	}

	@Override
	MHStreamDescription.LevelEnum getStreamLevel(MHMemberView view) {
		// MEDIUM is returned for any view, including one not in this layout.
		return MHStreamDescription.LevelEnum.MEDIUM;
	}

	@Override
	public void onPrepareMemberMenu(MHMemberView memberview, IMHParticipant participant, Menu menu) {
		super.onPrepareMemberMenu(memberview, participant, menu);
		// The menu passed in must contain menu_show_in_main, otherwise findItem returns null.
		menu.findItem(R.id.menu_show_in_main).setVisible(false);
	}
}
