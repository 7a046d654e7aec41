/*
 * Shared base for the surround layouts, which differ only in layout resource and slot count. A
 * subclass factory calls attach to record the fragment and layout id, createView inflates that id,
 * and the subclass's bindViews points memberViews at its own bound array. Slot 0 gets the MEDIUM
 * stream and a menu without the show-in-main item; every other slot gets LOW.
 */
package com.telvilix.mhapp.conference.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;

/**
 * 全方位布局的调度控制
 */
public abstract class ConferenceMainLayout_surround extends ConferenceMainLayout {

    /**
     * Set by attach and read by createView, so attach must come first.
     */
    int layoutId;
    MHMemberView[] memberViews;

    /**
     * Returns this so subclass factories can chain it and cast the result back to their own type.
     */
    ConferenceMainLayout_surround attach(ConferenceMainFragment fragment, int layoutId) {
        this.fragment = fragment;
        this.layoutId = layoutId;
        setArguments(new Bundle());
        return this;
    }

    @Override
    View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(layoutId, viewGroup, false);
    }

    @Override
    void setupViews(View view) {
        // memberViews must already hold a subclass's bound array here; each slot is made
        // focusable.
        for (MHMemberView memberView : memberViews) {
            memberView.setFocusable(true);
        }
    }

    @NonNull
    @Override
    MHMemberView[] getMemberViews() {
        return memberViews;
    }

    @Override
    MHStreamDescription.LevelEnum getStreamLevel(MHMemberView memberView) {
        if (memberView == memberViews[0]) {
            return MHStreamDescription.LevelEnum.MEDIUM;
        } else {
            return MHStreamDescription.LevelEnum.LOW;
        }
    }

    @Override
    public void onPrepareMemberMenu(MHMemberView memberView, IMHParticipant participant, Menu menu) {
        super.onPrepareMemberMenu(memberView, participant, menu);

        // Slot 0 is already the main position, so the option to move its member there is hidden.
        if (memberView == memberViews[0]) {
            menu.findItem(R.id.menu_show_in_main).setVisible(false);
        }
    }

}
