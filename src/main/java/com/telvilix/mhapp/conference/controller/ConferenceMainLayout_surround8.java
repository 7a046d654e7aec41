/*
 * Eight-slot surround layout: its factory attaches the surround8 resource, and bindViews exposes
 * the eight bound views as memberViews.
 */
package com.telvilix.mhapp.conference.controller;

import butterknife.BindViews;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.conf.IMHConference;

public class ConferenceMainLayout_surround8 extends ConferenceMainLayout_surround {

    @BindViews({
            R.id.confMemberView0, R.id.confMemberView1, R.id.confMemberView2, R.id.confMemberView3,
            R.id.confMemberView4, R.id.confMemberView5, R.id.confMemberView6, R.id.confMemberView7,
    })
    MHMemberView[] views8 = new MHMemberView[8];

    public static ConferenceMainLayout_surround8 newInstance(ConferenceMainFragment fragment, IMHConference conference) {
        ConferenceMainLayout_surround8 layout = new ConferenceMainLayout_surround8();
        // Safe to cast down, since attach returns the same object it was called on.
        return (ConferenceMainLayout_surround8) layout.attach(fragment, R.layout.conf_main_layout_surround8);
    }

    @Override
    void bindViews() {
        super.bindViews();
        // Must follow super.bindViews() so memberViews refers to the bound views8 array, not the
        // initializer's array of nulls.
        memberViews = views8;
    }
}
