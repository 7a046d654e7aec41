/*
 * Ten-slot surround layout: its factory attaches the surround10 resource, and bindViews exposes
 * the ten bound views, in id order, as the base class's memberViews.
 */
package com.telvilix.mhapp.conference.controller;

import butterknife.BindViews;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.conf.IMHConference;

public class ConferenceMainLayout_surround10 extends ConferenceMainLayout_surround {

    @BindViews({
            R.id.confMemberView0, R.id.confMemberView1, R.id.confMemberView2, R.id.confMemberView3, R.id.confMemberView4,
            R.id.confMemberView5, R.id.confMemberView6, R.id.confMemberView7, R.id.confMemberView8, R.id.confMemberView9,
    })
    MHMemberView[] views10 = new MHMemberView[10];

    public static ConferenceMainLayout_surround10 newInstance(ConferenceMainFragment fragment, IMHConference conference) {
        ConferenceMainLayout_surround10 layout = new ConferenceMainLayout_surround10();
        // attach returns this as the base type, so the cast always matches the object just
        // created.
        return (ConferenceMainLayout_surround10) layout.attach(fragment, R.layout.conf_main_layout_surround10);
    }

    @Override
    void bindViews() {
        super.bindViews();
        // Taken after super.bindViews() so that it picks up the array the generated binding stores
        // in views10, not the initializer's array of nulls.
        memberViews = views10;
    }
}
