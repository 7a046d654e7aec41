/*
 * Six-slot surround layout: its factory attaches the surround6 resource, and bindViews exposes the
 * six bound views as memberViews.
 */
package com.telvilix.mhapp.conference.controller;

import butterknife.BindViews;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.conf.IMHConference;

public class ConferenceMainLayout_surround6 extends ConferenceMainLayout_surround {

    @BindViews({
            R.id.confMemberView0, R.id.confMemberView1, R.id.confMemberView2,
            R.id.confMemberView3, R.id.confMemberView4, R.id.confMemberView5,
    })
    MHMemberView[] views6 = new MHMemberView[6];

    public static ConferenceMainLayout_surround6 newInstance(ConferenceMainFragment fragment, IMHConference conference) {
        ConferenceMainLayout_surround6 layout = new ConferenceMainLayout_surround6();
        // The cast matches because attach returns the instance it was called on.
        return (ConferenceMainLayout_surround6) layout.attach(fragment, R.layout.conf_main_layout_surround6);
    }

    @Override
    void bindViews() {
        super.bindViews();
        // Set after the base binding step so memberViews shares the filled views6 array rather
        // than the initializer's nulls.
        memberViews = views6;
    }



}
