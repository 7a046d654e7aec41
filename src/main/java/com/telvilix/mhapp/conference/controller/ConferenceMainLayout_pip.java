/*
 * Controls a picture-in-picture conference screen: one large member view, with up to five small
 * ones in a strip along the bottom. newInstance must set the fragment and conference before
 * setupViews runs, because setupViews uses the conference to look up its info model, shows the
 * strip, and sizes it for the current orientation. The checkbox and its listener both feed
 * updateSmallIndicator. That method shows or hides the strip and, when the new state differs from
 * the model's isMuteAll flag, switches polling and asks the fragment to refresh its member views.
 * Main-thread EventBus messages set the checkbox's visibility and redo the layout when the
 * orientation changes.
 */
package com.telvilix.mhapp.conference.controller;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnCheckedChanged;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.DensityUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.conference.model.IMHConferenceInfoModel;
import com.telvilix.mhapp.conference.model.MHConferenceModelFactory;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 画中画布局的调度控制
 */
public class ConferenceMainLayout_pip extends ConferenceMainLayout {

    @BindView(R.id.layoutSmallConfMemberContainer)
    ViewGroup layoutSmallConfMemberContainer;

    /**
     * Index 0 is the large view; indexes 1 to 5 make up the small strip that layoutMembers sizes.
     */
    @BindViews({
            R.id.confMemberView0, R.id.confMemberView1, R.id.confMemberView2,
            R.id.confMemberView3, R.id.confMemberView4, R.id.confMemberView5,
    })
    MHMemberView[] memberViews = new MHMemberView[6];

    @BindView(R.id.layoutBottomContainer)
    ViewGroup layoutBottomContainer;

    @BindView(R.id.btnShowSmallIndicator)
    CheckBox btnShowSmallIndicator;

    private IMHConferenceInfoModel conferenceInfoModel;
    private IMHConference conference;

    /**
     * Handed to WidgetUtil.setCheckedSilently along with the checkbox, so a programmatic check
     * change is routed through the same update path as a user toggle.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateSmallIndicator(isChecked);
        }
    };

    public static ConferenceMainLayout_pip newInstance(ConferenceMainFragment fragment, IMHConference conference) {
        ConferenceMainLayout_pip layout = new ConferenceMainLayout_pip();
        layout.fragment = fragment;
        layout.conference = conference;
        layout.setArguments(new Bundle());
        return layout;
    }

    @Override
    View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.conf_main_layout_pip, viewGroup, false);
    }

    @Override
    void setupViews(View view) {
        // conference must already be set by newInstance, or the model lookup gets null.
        conferenceInfoModel = MHConferenceModelFactory.getInstance().getConferenceInfoModel(conference);

        // The large view's surface is kept out of the media-overlay layer, so it stays beneath any
        // member surface that is placed there.
        memberViews[0].getSurfaceView().setZOrderMediaOverlay(false);

        init();
        updateSmallIndicator(true);
        boolean horizontal = MHAppRuntimeInfo.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        layoutMembers(horizontal);
    }

    private void init() {

    }

    @NonNull
    @Override
    MHMemberView[] getMemberViews() {
        // When isDsj is true, only views 0 and 1 are returned and views 2 to 5 are made invisible
        // as a side effect of each call; otherwise all six are returned.
        MHMemberView[] views = memberViews;
        if (MHAppRuntimeInfo.isDsj()) {
            views = new MHMemberView[2];
            for (int i = 0; i < memberViews.length; i++) {
                if (i == 0 || i == 1) {
                    views[i] = memberViews[i];
                } else {
                    memberViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }
        return views;
    }

    private void updateSmallIndicator(boolean show) {
        MxLog.debug(show);
        layoutSmallConfMemberContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        // The toggle is hidden whenever the fragment reports the conference as not running,
        // whatever the value of show.
        btnShowSmallIndicator.setVisibility(!fragment.isConfRunning() ? View.GONE : View.VISIBLE);
        WidgetUtil.setCheckedSilently(btnShowSmallIndicator, show, checkedChangeListener);

        // Polling and the member refresh run only when show disagrees with isMuteAll: for example,
        // show=true with isMuteAll=false enables polling and refreshes, while show=true with
        // isMuteAll=true changes nothing in the model.
        if (show != conferenceInfoModel.isMuteAll()) {
            conferenceInfoModel.setPollEnabled(show);
            fragment.updateMemberViews();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFragment.MessageEventShowedConfControls event) {
        btnShowSmallIndicator.setVisibility(event.shown ? View.VISIBLE : View.GONE);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFragment.MessageEventFullScreenInfo event) {
        layoutMembers(event.landscape);
    }

    @OnCheckedChanged(R.id.btnShowSmallIndicator)
    public void onShowSmallChecked(CompoundButton buttonView, boolean isChecked) {
        updateSmallIndicator(isChecked);
    }

    @Override
    boolean isIndexVisible(int index) {
        // Every small slot (index > 0) counts as hidden while isMuteAll is false; otherwise the
        // base class decides.
        if (index > 0 && !conferenceInfoModel.isMuteAll()) {
            return false;
        }
        return super.isIndexVisible(index);
    }

    @Override
    MHStreamDescription.LevelEnum getStreamLevel(MHMemberView memberView) {
        // The large view asks for a MEDIUM stream and every small one for LOW, which keeps the
        // strip's bandwidth down.
        if (memberView == memberViews[0]) {
            return MHStreamDescription.LevelEnum.MEDIUM;
        } else {
            return MHStreamDescription.LevelEnum.LOW;
        }
    }

    private void layoutMembers(boolean horizontal) {
        int marginPx = DensityUtil.dpToPxWithSystemDensity(2f);

        Rect screenRect = MHAppRuntimeInfo.getScreenRect();
        // In landscape the screen rect's height is used as the width available to the strip.
        int widthScreen = horizontal ? screenRect.height() : screenRect.width();

        Rect margins = WidgetUtil.getLayoutMargins(layoutBottomContainer);
        // Six views leave five small ones with four gaps between them, which are the margins set
        // on views 2 to 5 below.
        int totalWidth = widthScreen - margins.left - margins.right - (memberViews.length - 2) * marginPx;
        int paddingTop = DensityUtil.dpToPxWithSystemDensity(10f);
        int paddingBottom = DensityUtil.dpToPxWithSystemDensity(10f);

        // Integer division truncates before the float conversion: at 3x density, with a 1080px
        // width and zero container margins, totalWidth = 1080 - 4*6 = 1056 and widthMember =
        // 211.0.
        float widthMember = totalWidth / (memberViews.length - 1);
        // A 16:9 video height plus 10dp of padding on each side: 30 + 211/16*9 + 30 ≈ 178.7,
        // stored as 178.
        float heightMember = paddingTop + widthMember / 16f * 9f + paddingBottom;

        MxLog.debug(totalWidth, widthMember, heightMember);
        for (int i = 1; i < memberViews.length; i++) {
            WidgetUtil.setLayoutSize(memberViews[i], (int) widthMember, (int) heightMember);
        }

        // Only views from index 2 onward get a left margin, so the first small view sits flush
        // with the container edge.
        for (int i = 2; i < memberViews.length; i++) {
            WidgetUtil.setLayoutMargins(memberViews[i], marginPx, 0, 0, 0);
        }
    }
}
