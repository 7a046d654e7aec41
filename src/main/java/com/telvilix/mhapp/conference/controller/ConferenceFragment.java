/*
 * Runs the in-call conference screen: a pager over a main and a grid screen fragment, a control
 * overlay that hides itself 5000 ms after being shown, a blinking floor-request badge, and the
 * choice of a local control box. onCreate builds the conference and control models from the
 * conferenceId argument, initViews binds views and creates both screen fragments, and onResume
 * attaches the pager adapter and selects the first page. Model changes arrive as EventBus events
 * on the main thread, and several handlers act only while inForeground is true, between onStart
 * and onStop. Results of the contact picker, member search and control activities come back in
 * onActivityResult under request codes 0, 1 and 111. toggleFullScreen marks fullScreenInfo
 * pending, and the frame layout's layout listener posts it once the frame has moved into the new
 * orientation.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ContactSelectActivity;
import cn.com.dormetra.ui.activity.GroupContactsToPickActivity;
import cn.com.dormetra.ui.activity.MxControlTranslucentActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.adapter.ConfControlBoxAdapter;
import cn.com.dormetra.ui.fragment.BaseFragment;
import cn.com.dormetra.ui.layout.MxConfFrameLayout;
import cn.com.dormetra.ui.layout.SelectControlBoxDialog;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.MediaTimeoutUtil;
import cn.com.dormetra.util.PopMeetingTipDialogUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.TvAppMixUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhapp.conference.model.IMHConferenceInfoModel;
import com.telvilix.mhapp.conference.model.MHConferenceControlModel;
import com.telvilix.mhapp.conference.model.MHConferenceControlModelFactory;
import com.telvilix.mhapp.conference.model.MHConferenceMainModel;
import com.telvilix.mhapp.conference.model.MHConferenceModel;
import com.telvilix.mhapp.conference.others.ConferenceFragmentAdapter;
import com.telvilix.mhapp.conference.others.ConferenceScreen;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;

public class ConferenceFragment extends BaseFragment {

    /**
     * Set true in onStart and false in onStop; several EventBus handlers return early while it is
     * false, so a stopped fragment leaves its views alone.
     */
    public boolean inForeground;
    /**
     * initViews calls this callback without a null check to set the main fragment's
     * fullScreenMode, so setOnClickLawAdvice must be called before the views are initialised.
     */
    private OnClickLawAdvice lawAdviceCallback;
    public interface OnClickLawAdvice{
        boolean onClickLawAdvice();
    }

    public void setOnClickLawAdvice(OnClickLawAdvice x) {
        lawAdviceCallback = x;
    }

    /**
     * Holds the control buttons; its visibility is what isConfControlsShown reports and it is
     * shown and hidden together with layoutLocalControl.
     */
    @BindView(R.id.layoutConfControlButtonsContainer)
    ViewGroup layoutConfControl;
    @BindView(R.id.layoutLocalControl)
    ViewGroup layoutLocalControl;
    @BindView(R.id.layoutChairControl)
    ViewGroup layoutChairControl;
    @BindView(R.id.tvChairControl)
    TextView tvChairControl;
    @BindView(R.id.applyFloorLayout)
    ViewGroup applyFloorLayout;

    /**
     * Its checked state mirrors the overlay: user changes go through checkedListener to
     * setConfControlsShown, and setConfControlsShown sets it back silently.
     */
    @BindView(R.id.btnExpandCcBtns)
    CheckBox btnExpandCcBtn;

    @BindView(R.id.btnCcMuteMic)
    CheckBox btnCcMuteMic;
    @BindView(R.id.btnFullScreen)
    ImageView btnFullScreen;
    @BindView(R.id.btnCcInvite)
    CheckBox btnCcInvite;

    /**
     * Inline box list used by showControlBoxSelect in landscape; the menu key, back key, swipe,
     * full-screen button and the more button all hide it along with the overlay.
     */
    @BindView(R.id.local_box_select_view)
    PercentRelativeLayout localBoxSelectView;
    @BindView(R.id.local_control_box_status)
    LinearLayout localControlStatusView;
    @BindView(R.id.control_status_text)
    TextView controlStatusText;


    /**
     * Member filter action panel, shown only while the overlay is shown, the grid view is in
     * FilterSelect mode and the grid screen is current.
     */
    @BindView(R.id.operation_filter_panel)
    ViewGroup mLayoutFilterPanel;

    @BindView(R.id.selfStatus)
    View selfStatus;
    @BindView(R.id.ivApplyFloor)
    ImageView ivApplyFloor;
    @BindView(R.id.tvApplyFloorNumber)
    TextView tvApplyFloorNumber;
    @BindView(R.id.tv_showConfId)
    TextView tvShowConfId;
    @BindView(R.id.btnSerchContact)
    ImageView btnSearchContact;
    @BindView(R.id.tvVideoState)
    TextView tv_VideoState;
    /**
     * Pages follow the order of ConferenceScreen.getScreens(); getFragmentAt maps a page position
     * to its screen fragment.
     */
    @BindView(R.id.conf_screen_fragment_pager)
    ViewPager confFragmentPager;

    @BindView(R.id.ivMutedByChairmanMyself)
    ImageView ivMutedByChairman;
    @BindView(R.id.ivMutedMicMyself)
    ImageView ivMutedMic;

    @BindView(R.id.ivPageIndicatorLeft)
    ImageView ivPageIndicatorLeft;
    @BindView(R.id.ivPageIndicatorRight)
    ImageView ivPageIndicatorRight;
    /**
     * Handed to the conference service as its default preview surface as soon as the views are
     * bound.
     */
    @BindView(R.id.defaultPreviewWindow)
    SurfaceView defaultPreviewWindow;

    /**
     * Created in initViews and returned by getScreenFragment for MAIN and GRID respectively.
     */
    ConferenceMainFragment mainFragment;
    ConferenceDetailFragment detailFragment;

    // 会议模型相关
    private MHConferenceModel conferenceModel;
    /**
     * Comes from the factory keyed by conference id, the same instance that onActivityResult and
     * the StopLocalControl handler fetch by id; onDestroy removes the factory entry.
     */
    private MHConferenceControlModel controlModel;

    private IMHConference conference;
    /**
     * Activity-level frame looked up by the viewId argument; its layout callbacks complete a
     * pending full-screen switch.
     */
    MxConfFrameLayout confFrameLayout;

    /**
     * Portrait-only box chooser built in showControlBoxSelect; onDestroy dismisses it if it is
     * still showing.
     */
    SelectControlBoxDialog controlBoxDialog;

    AlphaAnimation fadeInAnimation;
    AlphaAnimation fadeOutAnimation;

    /**
     * The keys written here are read back in onCreate; the landscape flag is further cleared there
     * when the auto-fullscreen preference is off.
     */
    public static ConferenceFragment newInstance(int viewResId, String conferenceId, boolean showLandscape) {
        Bundle args = new Bundle();
        args.putString("conferenceId", conferenceId);
        args.putInt("viewId", viewResId);
        args.putBoolean("mIsShowLandscape", showLandscape);
        ConferenceFragment fragment = new ConferenceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When true, initViews starts in full screen, and toggleFullScreen keeps the pager visible
     * during the rotation instead of hiding it until the new layout arrives.
     */
    private boolean showLandscape = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxLog.error(this.getClass().getSimpleName(),"onCreate------");
        // Registration happens before the validity check, so an invalid conference still receives
        // events until onDestroy unregisters them.
        EventBus.getDefault().register(this);
        String conferenceId = getArguments().getString("conferenceId");

        showLandscape = getArguments().getBoolean("mIsShowLandscape");
        if(!AppPreference.getInstance().confAutoFullscreen.getValue()) {
            showLandscape = false;
        }

        conferenceModel = new MHConferenceModel(conferenceId);
        controlModel = MHConferenceControlModelFactory.getModel(conferenceId);
        conference = conferenceModel.getConference();
        // An invalid conference asks the host to hide this fragment and returns before the frame
        // layout, video flag and network receiver are set up; onDestroy tolerates the receiver
        // never having been registered.
        if(!conferenceModel.isValid()) {
            MxLog.debug();
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventFragmentHide());
            return;
        }else {
            MediaTimeoutUtil.registerWatcher(conferenceModel.getConference());
        }

        int resId = getArguments().getInt("viewId");
        confFrameLayout = (MxConfFrameLayout)getActivity().findViewById(resId);

        // Audio-only calls start with local video disabled in the control model.
        if(!conference.isVideoCall()) {
            controlModel.setLocalVideoEnabled(false);
        }

        // Network status broadcasts are handled by networkReceiver, which shows or clears a hint
        // in the video state label.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.dormetra.network.status");
        getActivity().registerReceiver(networkReceiver, filter);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conference;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutId(),container,false);
    }

    @Override
    public void initViews(View view){
        // Binding must come first; every view field used below is null until ButterKnife fills it.
        ButterKnife.bind(this,view);
        MHCore.getInstance().getConferenceService().setDefaultPreviewWindow(defaultPreviewWindow);

        // Keeps up to two pages on either side of the current one alive, so neighbouring screen
        // fragments are not destroyed while swiping.
        confFragmentPager.setOffscreenPageLimit(2);

        // Each bringToFront call moves its view above the previous ones, so the filter panel ends
        // on top, then the local controls, then the control bar.
        layoutConfControl.bringToFront();
        layoutLocalControl.bringToFront();
        mLayoutFilterPanel.bringToFront();

        // The conference id label appears only against development or test servers.
        if(TvAppMixUtil.isDevOrTestServer()){
            tvShowConfId.setText(String.format("会议ID:%s",conference.getId()));
        }else {
            tvShowConfId.setVisibility(View.GONE);
        }

        // With conference control turned off the more and invite buttons are made invisible but
        // keep their space in the layout.
        if(!MHAppPreference.getInstance().conferenceControl.getValue()){
            view.findViewById(R.id.btnCcMore).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.btnCcInvite).setVisibility(View.INVISIBLE);
        }

        // Starting hidden also turns speaker mode off, posts the hidden state and cancels any
        // pending auto-hide.
        setConfControlsShown(false);
        updateApplyFloor();

        mainFragment = ConferenceMainFragment.newInstance(conference.getId());
        detailFragment = ConferenceDetailFragment.newInstance(conference.getId());
        mainFragment.fullScreenMode = lawAdviceCallback.onClickLawAdvice();
        MxLog.error(this.getClass().getSimpleName(),"initLayout------");

        // A landscape start rotates right away; the else branch leaves the flag false.
        if(showLandscape) {
            toggleFullScreen();
        }else {
            showLandscape = false;
        }

        // Members of a class other than the main one cannot invite, so the invite button and the
        // space after it are removed.
        if (ConfUtil.imOtherThanMainClass(conference)) {
            btnCcInvite.setVisibility(View.GONE);
            view.findViewById(R.id.spaceAfterCcInvite).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MxLog.error("onresume");
        // Only the muted case is applied: when the Linphone core reports the mic muted the
        // checkbox is checked, otherwise it is left as it was.
        if(LinphoneManager.getLc().isMicMuted()){
            MxLog.error("setmic mute");
            btnCcMuteMic.setChecked(true);
        }
        if(!conferenceModel.isValid()) {
            return;
        }
        updateApplyFloor();

        // The adapter is created only once per fragment. Selecting page 0 on a pager that is
        // already at item 0 reports no page change, so onPageSelected(0) is called directly to set
        // currentScreen and show the first fragment.
        if(screenAdapter == null) {
            screenAdapter = new ConferenceFragmentAdapter(ConferenceFragment.this,getFragmentManagerCompat());
            confFragmentPager.setAdapter(screenAdapter);
            switchScreen(ConferenceScreen.ConferenceScreenEnum.MAIN);
            pageChangeListener.onPageSelected(0);
        }

        // Falls back to the main screen whenever no page has been selected yet.
        if(getCurrentScreen() == null) {
            switchScreen(ConferenceScreen.ConferenceScreenEnum.MAIN);
        }
    }

    /**
     * Called on every overlay show or hide, so the mute checkbox and the speaking-mode label
     * always reflect the model when the bar appears.
     */
    private void refreshControlState() {
        btnCcMuteMic.setChecked(conferenceModel.isMicMuted());
        tvChairControl.setText(conference.isChairControl() ? "控制发言" : "自由发言");
    }

    /**
     * Reports whether the control bar is visible; true means the bar is currently shown.
     */
    boolean isConfControlsShown() {
        return layoutConfControl != null && layoutConfControl.getVisibility() == View.VISIBLE;
    }

    /**
     * Posted on each setConfControlsShown call with the new visibility, so subscribers can follow
     * the overlay state.
     */
    static class MessageEventShowedConfControls {
        final boolean shown;

        MessageEventShowedConfControls(boolean shown) {
            this.shown = shown;
        }
    }

    /**
     * Shows or hides the whole control overlay. The speaker mode is turned on or off together with
     * it, the expand checkbox is updated without firing its listener (which would call back here), and
     * the auto-hide timer is restarted.
     */
    public void setConfControlsShown(boolean bShow) {
        layoutConfControl.setVisibility(bShow ? View.VISIBLE : View.GONE);

        conferenceModel.setSpeakerMode(bShow);

        layoutLocalControl.setVisibility(bShow ? View.VISIBLE : View.GONE);

        // All four conditions must hold for the filter panel; hiding the overlay always hides it
        // as well.
        mLayoutFilterPanel.setVisibility(bShow && detailFragment.getGridView() != null && detailFragment.getGridView().getMode() == MHMemberGridView.Mode.FilterSelect && getCurrentScreen() == ConferenceScreen.ConferenceScreenEnum.GRID ?
                View.VISIBLE : View.GONE);

        refreshControlState();

        WidgetUtil.setCheckedSilently(btnExpandCcBtn, bShow, checkedListener);

        // Only when showing: the search button becomes visible if members can be searched and the
        // call is not P2P, becomes invisible if searching is not allowed, and is left unchanged
        // for a P2P call that allows searching.
        if(bShow) {
            btnCcMuteMic.requestFocus();
            if(detailFragment.canSearchMember()){
                if(!conference.isTypeP2p()){
                    btnSearchContact.setVisibility(View.VISIBLE);
                }
            }else {
                btnSearchContact.setVisibility(View.INVISIBLE);
            }
        }
        
        EventBus.getDefault().post(new MessageEventShowedConfControls(bShow));

        // Showing starts a fresh 5000 ms hide timer; hiding just cancels the pending one.
        resetAutoHide();
    }

    /**
     * The badge follows the conference's apply-floor count: for example a count of 3 shows the
     * layout with the text 3 and a blinking icon, while 0 hides the layout and stops the blink.
     * refreshRunnable calls this again after each refresh event, which restarts the blink timer.
     */
    private void updateApplyFloor()  {
        int num = conferenceModel.getConference().getApplyFloorCount();
        if (num == 0) {
            applyFloorLayout.setVisibility(View.GONE);
            stopApplyFloorBlink();
        } else{
            startApplyFloorBlink();
            applyFloorLayout.setVisibility(View.VISIBLE);
            tvApplyFloorNumber.setText(String.valueOf(num));
        }
    }

    /**
     * At most one blink timer exists: startApplyFloorBlink stops the previous one before creating
     * a new Timer, and stopApplyFloorBlink cancels and clears it.
     */
    Timer applyFloorTimer = null;
    private void startApplyFloorBlink() {
        stopApplyFloorBlink();

        ivApplyFloor.setVisibility(View.VISIBLE);

        applyFloorTimer = new Timer();
        // Runs on the Timer's own thread every 1000 ms after a 1000 ms delay; the visibility flip
        // is posted to the UI thread, since views may only be changed there.
        applyFloorTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        boolean show = ivApplyFloor.getVisibility() == View.VISIBLE;
                        ivApplyFloor.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                    }
                });
            }
        }, 1000, 1000);
    }

    private void stopApplyFloorBlink() {
        // The icon is hidden even when no timer is running, so a stopped blink never leaves it
        // stuck visible.
        ivApplyFloor.setVisibility(View.INVISIBLE);

        if (applyFloorTimer != null) {
            applyFloorTimer.cancel();
            applyFloorTimer = null;
        }
    }

    /**
     * Without a progress handler nothing is scheduled, and the overlay then stays until something
     * else hides it.
     */
    private void scheduleAutoHide() {
        ProgressHandler handler = getProgressHandler2();
        if (handler != null) {
            handler.postDelayed(hideControlsRunnable, 5000);
        }
    }

    private void cancelAutoHide() {
        ProgressHandler handler = getProgressHandler2();
        if (handler != null) {
            handler.removeCallbacks(hideControlsRunnable);
        }
    }

    /**
     * Cancelling first means that repeated calls never stack hide callbacks; a new one is
     * scheduled only while the overlay is shown and the activity is not finishing.
     */
    private void resetAutoHide() {
        cancelAutoHide();
        if(isConfControlsShown() && !getActivity().isFinishing()) {
            scheduleAutoHide();
        }
    }

    @OnClick({R.id.btnCcMuteMic, R.id.btnCcHangup, R.id.btnCcMore, R.id.btnCcInvite,
        R.id.pick_from_contact_for_filter,R.id.btnSwitchCamera, R.id.all_select_for_filter,
        R.id.cancel_for_filter,R.id.confirm_for_filter,R.id.stop_for_filter,
        R.id.btnFullScreen, R.id.applyFloorLayout, R.id.btnSerchContact})
    public void onClick(View view){
        // May be null when the conference has no group, so every use below is null-checked.
        final MHIGroup group = conferenceModel.getGroup();
        switch (view.getId()) {
            // Select-all keeps the overlay open and restarts its timer, while the other filter
            // actions post their operation and then hide the overlay.
            case R.id.all_select_for_filter:
                resetAutoHide();
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType
                        .ALL_SELECT));
                break;
            case R.id.pick_from_contact_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType
                        .PICK_FROM_CONTACT));
                setConfControlsShown(false);
                break;
            case R.id.cancel_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.CANCEL));
                setConfControlsShown(false);
                break;
            case R.id.confirm_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType
                        .CONFIRM));
                setConfControlsShown(false);
                break;
            case R.id.stop_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.STOP));
                setConfControlsShown(false);
                break;
            // On DSJ devices a SessionActivity host is also asked to handle rotation after the
            // camera switch.
            case R.id.btnSwitchCamera:
                resetAutoHide();
                conferenceModel.switchCamera();
                if (MHAppRuntimeInfo.isDsj()) {
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof SessionActivity) {
                        ((SessionActivity) getActivity()).handleRotationForDSJ();
                    }
                }
                break;
            // The model's mute flag is flipped, the mute icon refreshed, and hiding the overlay
            // then re-syncs the checkbox to the new state through refreshControlState.
            case R.id.btnCcMuteMic:
                resetAutoHide();
                conferenceModel.setMicMuted(!conferenceModel.isMicMuted());
                updateMicIcon();
                setConfControlsShown(false);
                break;
            case R.id.btnCcInvite:
                resetAutoHide();
                // Open groups the current user is only attached to and realname groups block
                // inviting here, before the contact picker is opened.
                if(group != null && group.isSelfOpenGroupAttacher()) {
                    WidgetUtil.showToast("您不是本群的正式成员，无法进行此操作");
                    return ;
                }
                if(group != null && group.isRealnameGroup()) { //实名团队不能拉人进会
                    WidgetUtil.showToast("实名团队不能拉人入会.");
                    return;
                }
                openContactSelect();
                break;
            case R.id.btnCcHangup:
                resetAutoHide();
                showHangupDialog();
                break;
            case R.id.btnCcMore:
                resetAutoHide();
                openControlBoxSelect();
                break;
            // Tapping the floor-request badge moves to the grid screen.
            case R.id.applyFloorLayout:
                switchScreen(ConferenceScreen.ConferenceScreenEnum.GRID);
                break;
            // The overlay and box list are hidden before rotation, so they do not carry over into
            // the new orientation.
            case R.id.btnFullScreen:
                setConfControlsShown(false);
                localBoxSelectView.setVisibility(View.GONE);
                toggleFullScreen();
                break;
            // The search activity is opened only when member search is allowed; group and
            // conference ids are added only when a group exists, and its result arrives as request
            // code 1.
            case R.id.btnSerchContact://搜索成员
                if(detailFragment.canSearchMember()){
                    Intent intent = new Intent(getActivity(),GroupContactsToPickActivity.class);
                    if(group != null){
                        intent.putExtra("groupid",group.getId());
                        intent.putExtra("conferenceId",conference.getId());
                    }
                    startActivityForResult(intent,1);
                }
                break;
        }
    }

    /**
     * Request code 0 returns picked contacts from openContactSelect, 1 returns a searched member,
     * and 111 returns a choice from the control activity opened by openControlBoxSelect; any
     * result other than RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (conference != null) {
                    // Each picked id is added to validIds and removed again if some participant
                    // already has that contact id, while validContacts keeps every picked contact.
                    // For example picking 5 and 7 with contact 5 already present leaves validIds
                    // as {7}.
                    long[] longIds = data
                            .getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
                    HashSet<Long> validIds = new HashSet<>();
                    HashSet<MHIContact> validContacts = new HashSet<>();
                    Set<IMHParticipant> participants = conference.getParticipants();
                    for (long id : longIds) {
                        validIds.add(id);
                        validContacts.add(ContactUtil.contactById(id));
                        for (IMHParticipant pra : participants) {
                            if (pra.getContactId() == id) {
                                validIds.remove(id);
                                break;
                            }
                        }
                    }

                    // Nothing is invited when every picked contact is already a participant.
                    if (validIds.size() == 0) {
                        showToast2("未选择新的会议成员");
                        return;
                    }

                    // P2P calls invite with a progress indicator that is dismissed with a success
                    // or failure message from the callback.
                    if(conference.isTypeP2p()){
                        getProgressHandler2().showProgress("正在添加与会人...");
                        conferenceModel.inviteMembers(validIds, new MHOperationCallback.JsonCallback() {
                            @Override
                            public void onSuccess(@Nullable JsonObject data) {
                                getProgressHandler2().dismissProgress("已发送邀请");
                            }
                            @Override
                            public void onFailure(int errorCode, @Nullable JsonObject data) {
                                getProgressHandler2().dismissProgress("添加失败，请重试");
                            }
                        });
                    }else {
                        // An observing participant cannot invite in a group conference.
                        if(conferenceModel.getConference().getMyself() != null && conferenceModel.getConference().getMyself().isObservedType()){
                            WidgetUtil.showToast("巡课模式无法操作");
                            return;
                        }
                        // When the conference group exists and is not a realname group, the picked
                        // contacts are added to it before the invitation, which is then sent
                        // without a callback.
                        MHIGroup mhiGroup = GroupUtil.getGroupById(conference.getGroupId());
                        if(mhiGroup != null && !mhiGroup.isRealnameGroup()){
                            MHCore.getInstance().getGroupService().addMembers(mhiGroup,validContacts,null);
                        }
                        conferenceModel.inviteMembers(validIds,null);
                    }
                }
            } else if (requestCode == 1) {
                // The overlay is hidden and the searched contact id, defaulting to 0, is resolved
                // to a participant that the grid screen then shows.
                setConfControlsShown(false);
                long id = data.getLongExtra("contact_id", 0);
                IMHParticipant participant = conference.getMemberByUserId(id);
                detailFragment.showParticipant(participant);
            } else if (requestCode == 111) {
             // resultType defaults to 1 and isControl to false when the extras are missing.
             MHConferenceControlModel controlModel = MHConferenceControlModelFactory.getModel(conference.getId());
                int resultType = data.getIntExtra("resultType", 1);
                boolean isControl = data.getBooleanExtra("isControl", false);
                // Type 1 with isControl cancels the screen layout and opens box selection; without
                // it local control is stopped and the status refreshed.
                if (resultType == 1) {
                    if (isControl) {
                        controlModel.cancelScreenLayout();
                        showControlBoxSelect();
                    } else {
                        controlModel.stopControl();
                        refreshLocalControlStatus();
                    }
                } else if (resultType == 2) {
                    if (isControl) {
                        controlModel.markScreenLayoutActive();
                        controlModel.stopControl();
                        localControlStatusView.setVisibility(View.VISIBLE);
                        controlStatusText.setText(R.string.conf_layout_control_all);
                    } else {
                        controlModel.cancelScreenLayout();
                        if (controlModel.isControlling()) {
                            controlStatusText.setText(R.string.conf_layout_control_local);
                        } else {
                            localControlStatusView.setVisibility(View.GONE);
                        }
                    }
                } else if (resultType == 3) {
                    //主界面布局切换
                    int layoutType = data.getIntExtra("layout", IMHConference.LayoutType.PIP.getValue());
                    // Type 3 carries a layout code, defaulting to PIP, that is applied to the main
                    // screen.
                    switchLayout(layoutType);
                }
            }
        }
    }

    /**
     * The meeting-time dialog is shown only when an activity and progress handler exist and the
     * returned dialog is not already showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventReservationConfTimeOut event) {
        MxLog.info2("MessageEventReservationConfTimeOut");
        if(getActivity() != null && getProgressHandler2() != null){
            Dialog meetingTimeOutDialog = PopMeetingTipDialogUtil.createMeetingTipDialog(getProgressHandler2(), getActivity(), conference.getId());
            MxLog.info2("meetingTimeOutDialog", meetingTimeOutDialog);
            if(meetingTimeOutDialog != null && !meetingTimeOutDialog.isShowing()) {
                meetingTimeOutDialog.show();
            }
        }else {
            MxLog.info2("getActivity() == null || getProgressHandler() != null");
        }
    }

    /**
     * Acts only in the foreground: local control is stopped through the factory model for this
     * conference and the status label refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceDetailFragment.StopLocalControl stopLocalControl) {
        if(inForeground){
            MHConferenceControlModelFactory.getModel(conference.getId()).stopControl();
            refreshLocalControlStatus();
        }
    }

    /**
     * Applies the layout to the main fragment and then brings the main screen into view.
     */
    private void switchLayout(int value) {
        mainFragment.setLayoutType(IMHConference.LayoutType.valueOf(value),true);
        switchScreen(ConferenceScreen.ConferenceScreenEnum.MAIN);
    }

    /**
     * Any key restarts the auto-hide timer. Menu toggles the overlay; back hides the overlay if
     * shown, otherwise leaves filter mode, otherwise leaves forced landscape, and only then falls
     * through to the default handling. A true return means the key was consumed.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        MxLog.debug(keyCode);
        resetAutoHide();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                setConfControlsShown(!isConfControlsShown());
                localBoxSelectView.setVisibility(View.GONE);
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (isConfControlsShown()) {
                    setConfControlsShown(false);
                    localBoxSelectView.setVisibility(View.GONE);
                } else {
                    MHMemberGridView gridView = detailFragment.getGridView();
                    if (gridView != null && gridView.getMode() == MHMemberGridView.Mode.FilterSelect) {
                        detailFragment.setNormalMode();
                    } else if (getBaseActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        toggleFullScreen();
                    }else{
                        return super.handleKeyDown(keyCode, event);
                    }
                }
                return true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * The button icon is swapped for the orientation being left, and the fragment views are hidden
     * so they do not draw in the wrong size while the activity rotates.
     */
    private void toggleFullScreen() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if(isLandscape) {
            btnFullScreen.setImageResource(R.drawable.conf_small2full_screen);
        }else {
            btnFullScreen.setImageResource(R.drawable.conf_full2small_screen);
        }

        fullScreenInfo.pending = true;
        // The target is the opposite of the current orientation; layoutListener waits for it
        // before showing the pager and posting fullScreenInfo.
        fullScreenInfo.landscape = !isLandscape;
        // With showLandscape the pager stays visible during rotation, otherwise it is hidden until
        // layoutListener shows it again.
        if(showLandscape) {
            confFragmentPager.setVisibility(View.VISIBLE);
        }else {
            confFragmentPager.setVisibility(View.GONE);
        }

        for (ConferenceScreen.ConferenceScreenEnum screen : ConferenceScreen.getScreens()) {
            getScreenFragment(screen).hideView();
        }

        // The activity performs the actual rotation; the layout callbacks that follow complete the
        // switch.
        getBaseActivity().changeOrientation();
    }

    private void refreshStatusIcons() {
        updateSpeakStatus();
        updateMicIcon();
    }

    /**
     * Chooses the self icon from the model's speak status for this participant: muted by the
     * chairman, allowed to speak, or speaking.
     */
    private void updateSpeakStatus() {
        MHConferenceModel.SpeakStatusEnum status = conferenceModel.getSpeakStatus(
                conferenceModel.getConference().getMyself());

        switch (status) {
            case NO_SPEAK_RIGHT:
                ivMutedByChairman.setImageResource(R.drawable.mx_icon_muted_by_chairman_myself);
                break;
            case HAS_SPEAK_RIGHT:
                ivMutedByChairman.setImageResource(R.drawable.mx_icon_unmuted_by_chairman_myself);
                break;
            case SPEAKING:
                ivMutedByChairman.setImageResource(R.drawable.mx_icon_unmuted_is_talking_myself);
                break;
        }

        // The self icons are hidden on the grid screen, which shows member state in its own views.
        if(getCurrentScreen() != ConferenceScreen.ConferenceScreenEnum.GRID){
            ivMutedByChairman.setVisibility(View.VISIBLE);
        }else {
            ivMutedByChairman.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the list of current participants to pass to the contact picker; the result returns as
     * request code 0.
     */
    private void openContactSelect() {
        Intent intent = new Intent(getActivity(), ContactSelectActivity.class);
        long[] contactIds = new long[conference.getMemberCount()];
        int i = 0;
        Set<IMHParticipant> memberList = conference.getParticipants();
        MHIGroup group = conferenceModel.getGroup();
        for (IMHParticipant participant : memberList) {
            // When a group exists, participants whose contact is not a group member are skipped.
            if (group != null && !group.hasMemberId(participant.getContactId())) {
                continue;
            }

            contactIds[i++] = (participant.getContactId());
        }
        // The same id array is passed as both the selected and the fixed selection.
        intent.putExtra("cn.com.dormetra.selected_contact_ids", contactIds);
        intent.putExtra("cn.com.dormetra.selected_contact_ids_fixed", contactIds);
        intent.putExtra("conferenceId", conferenceModel
                .getConference().getId());
        startActivityForResult(intent, 0);
    }

    /**
     * Hides the overlay and box list, then opens the control activity with the current screen so
     * it can show matching options; its result returns as request code 111.
     */
    private void openControlBoxSelect() {
        setConfControlsShown(false);
        localBoxSelectView.setVisibility(View.GONE);

        Intent intent = new Intent(getActivity(), MxControlTranslucentActivity.class);
        int screenType = 0;
        int currentDetailPage = 0;
        // MAIN sends screen type 2, GRID sends 3 plus the detail fragment's member grid count;
        // screen type and page otherwise stay 0.
        switch (this.currentScreen) {
            case MAIN:
                screenType = 2;
                break;
            case GRID:
                screenType = 3;
                currentDetailPage = ((ConferenceDetailFragment)getScreenFragment(ConferenceScreen.ConferenceScreenEnum.GRID)).getMemberGridCount();
                break;
        }
        intent.putExtra("screen_type", screenType);
        intent.putExtra("conferenceId", conferenceModel
                .getConference().getId());
        intent.putExtra("detail_currentPage", currentDetailPage);
        startActivityForResult(intent, 111);
    }

    /**
     * Posted to the main thread; the mute icon is visible only when the mic is muted and the grid
     * screen is not current.
     */
    private void updateMicIcon() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final boolean mute = conferenceModel.isMicMuted();
                boolean isNotGrid = getCurrentScreen() != ConferenceScreen.ConferenceScreenEnum.GRID;
                ivMutedMic.setVisibility(mute && isNotGrid ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Without a conference the call is left immediately.
     */
    private void showHangupDialog() {
        if (conference == null) {
            conferenceModel.exitConference();
            return;
        }

        final MHIGroup group = conferenceModel.getGroup();
        // P2P calls and conferences without a group also leave at once without any dialog.
        if (!conference.isTypeP2p() && group != null) {
            boolean isSelfOpenGroupAttacher = group.isSelfOpenGroupAttacher();
            IMHParticipant chairman = conference.getChairman();
            IMHParticipant myself = conference.getMyself();
            // The leave-or-end choice is offered only to a member in the conference who is not
            // observing, not only attached to an open group, not in a non-main class, and who is
            // chairman or has
            // no chairman present.
            boolean exitConfDialogVisible = myself != null &&
                    myself.isInConf() &&
                    !myself.isObservedType() &&
                    !isSelfOpenGroupAttacher &&
                    !ConfUtil.imOtherThanMainClass(conference) &&
                    (conference.imChairman() ||  (chairman != null && !chairman.isInConf()) || chairman == null);
            if (exitConfDialogVisible) {
                // The first button leaves the conference; the second ends it.
                DialogUtil.showDialogAsync(getActivity(), "退出会议", "您想离开会议还是结束当前会议？", "离开会议", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        conferenceModel.exitConference();
                    }
                }, "结束会议", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chairman is read again at click time; ending is refused with a
                        // message when someone else is chairman and is in the conference.
                        IMHParticipant chairman = conference.getChairman();
                        if (conference != null && !conference.imChairman() && chairman != null && chairman.isInConf()) {
                            WidgetUtil.showToast("主席已入会，无法结束会议");
                        } else {
                            conferenceModel.endConference();
                        }
                    }
                });
            } else {
                // Members not allowed to end the conference only get a confirmation; the cancel
                // button has no listener and the confirm button leaves.
                DialogUtil.showTwoButtonDialogAsync((Context) getActivity(), "退出会议", "您确认要离开当前会议？",
                        (DialogInterface.OnClickListener) null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                conferenceModel.exitConference();
                            }
                        });
            }
        } else {
            conferenceModel.exitConference();
        }
    }

    @Override
    public void setupListeners(Activity activity, View view) {
        // Missing views or frame layout make the conference exit and skip the listener setup.
        if (btnExpandCcBtn == null || confFragmentPager == null || confFrameLayout == null) {
            MHCore.getInstance().getConferenceService().exitConf(conference);
            return;
        }
        btnExpandCcBtn.setOnCheckedChangeListener(checkedListener);
        // Removing before adding keeps the pager from holding the listener twice when this setup
        // runs again.
        confFragmentPager.removeOnPageChangeListener(pageChangeListener);
        confFragmentPager.addOnPageChangeListener(pageChangeListener);
        // The touch listener hides the overlay as soon as the user swipes the pager.
        confFragmentPager.setOnTouchListener(touchListener);
        // Layout callbacks from the frame complete a pending full-screen switch.
        confFrameLayout.setOnLayoutListener(layoutListener);
    }

    /**
     * A move gesture hides the overlay and box list; returning false lets the pager still handle
     * the swipe itself.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    setConfControlsShown(false);//滑动时及时有效收回控制栏
                    localBoxSelectView.setVisibility(View.GONE);
                    setTouchEnabled(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setTouchEnabled(true);
                    break;
            }
            return false;
        }
    };

    private boolean touchEnabled = true;

    private void setTouchEnabled(boolean enable) {
        if (touchEnabled != enable) {
            touchEnabled = enable;
        }
    }

    /**
     * Mirrors the expand checkbox onto the overlay; setConfControlsShown sets the checkbox
     * silently so this listener is not re-entered.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setConfControlsShown(isChecked);
        }
    };

    /**
     * Posted from the filter panel buttons for subscribers to carry out the chosen filter
     * operation.
     */
    class MessageEventMemberFilterOperation{
        FilterOperationType operationType;
        public MessageEventMemberFilterOperation(FilterOperationType operationType) {
            this.operationType = operationType;
        }
    }

    enum FilterOperationType{
        PICK_FROM_CONTACT,
        ALL_SELECT,
        CONFIRM,
        CANCEL,
        STOP
    }

    /**
     * Teardown undoes onCreate: dismisses the box dialog, removes the shared control model,
     * unregisters the receiver and EventBus, releases the conference model, stops the blink timer
     * and clears the info model's streams.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The microphone is unmuted unless the call is still streaming, so a call that goes on
        // running keeps its mute state.
        if (conference == null || conference.isEnded()
                || LinphoneManager.getLc().getCurrentCall() == null
                || LinphoneManager.getLc().getCurrentCall().getState()
                        != LinphoneCall.State.StreamsRunning) {
            conferenceModel.setMicMuted(false);
        }
        MxLog.debug();
        if (controlBoxDialog != null && controlBoxDialog.isShowing()) {
            controlBoxDialog.dismiss();
        }
        // Later getModel calls for this id get a new instance instead of this fragment's control
        // state.
        MHConferenceControlModelFactory.removeModel(conference.getId());

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when onCreate returned early for an invalid conference.
        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            MxLog.debug();
        }
        EventBus.getDefault().unregister(this);

        conferenceModel.release();

        resetAutoHide();
        stopApplyFloorBlink();
        if (conferenceModel.getConferenceInfoModel() != null) {
            conferenceModel.getConferenceInfoModel().setStreams(null);
        }
        // The media timeout watcher added in onCreate is removed on the main thread 2000 ms later.
        ThreadUtil.runOnMainThreadDelayed(2000,new Runnable() {
            @Override
            public void run() {
                MediaTimeoutUtil.unregisterWatcher(conferenceModel.getConference());
            }
        });
    }

    // 隐藏会议控制按钮
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // Run by the progress handler 5000 ms after scheduleAutoHide unless resetAutoHide
            // removed it first.
            setConfControlsShown(false);
        }
    };

    /**
     * Refreshes the control state, speak status, floor badge and mute icon in one pass, 300 ms
     * after a refresh or filter-count event.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshControlState();
            updateSpeakStatus();
            updateApplyFloor();
            updateMicIcon();
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status 0 clears the hint; statuses 1 to 3 show the network-unavailable text unless
            // debug mode is on; any other value changes nothing.
            switch (PhoneCallApplication.getInstance().getNetStatus()) {
                case 0:
                    showNetworkHint(null);
                    break;
                case 1:
                case 2:
                case 3:
                    if (!Constants.debugMode) {
                        showNetworkHint("网络不可用，请检查网络连接是否正常");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 监听滑动回调
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // The previous fragment is hidden before currentScreen changes, then the new one is shown
        // and the indicators, self status and chair-control layout follow; the chair-control
        // layout is visible only on the main screen.
        @Override
        public void onPageSelected(int position) {
            MxLog.debug(position);
            ConferenceScreenFragment fragment = getCurrentFragment();
            if(fragment != null) {
                fragment.hide();
            }

            currentScreen = ConferenceScreen.getScreens().get(position);
            fragment = getFragmentAt(position);
            if (fragment != null) {
                fragment.show();
            }

            updateScreenIndicator(currentScreen);
            refreshSelfStatus();
            WidgetUtil.setVisible(layoutChairControl, currentScreen == ConferenceScreen.ConferenceScreenEnum.MAIN);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Foreground only. On the main screen a tap toggles the overlay and hides the box list; on the
     * grid screen a pressed event toggles it and any other event hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventScreenClick event) {
        MxLog.debug();
        if(!inForeground) {
            return;
        }

        switch (getCurrentScreen()) {
            case MAIN:
                setConfControlsShown(!isConfControlsShown());
                localBoxSelectView.setVisibility(View.GONE);
                break;

            case GRID:
                if (event.isPressed()) {
                    if (isConfControlsShown()) {
                        setConfControlsShown(false);
                    } else {
                        setConfControlsShown(true);
                    }
                } else {  // 隐藏会议按钮
                    setConfControlsShown(false);
                }
                break;
        }
    }

    /**
     * A single instance is reused and re-posted on every full-screen switch, so subscribers
     * receive the same object each time.
     */
    MessageEventFullScreenInfo fullScreenInfo = new MessageEventFullScreenInfo();
    /**
     * pending marks a switch waiting for layout, landscape is its target orientation, and
     * screenFragment is the current fragment at the moment the event is posted.
     */
    static class MessageEventFullScreenInfo{
       private boolean pending = false;
       boolean landscape = false;
       ConferenceScreenFragment screenFragment;
    }

    WidgetUtil.OnLayoutListener layoutListener = new WidgetUtil.OnLayoutListener() {
        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            if(fullScreenInfo.pending) {
                final int[] location = new int[2];
                confFrameLayout.getLocationOnScreen(location);
                MxLog.debug(true,l,t,r,b,fullScreenInfo.landscape,location[0],location[1]);
                MxLog.info2("ConferenceFragment"," changed="+changed
                        +" notifyFullScreenInfo.landscape==="+fullScreenInfo.landscape
                        +" location[0]="+location[0]
                        +" location[1]="+location[1]);
                // The switch counts as done when the frame's top edge matches the target: y equal
                // to 0 for landscape, any other y for portrait. For example, going to landscape
                // ignores a layout with the frame at y=240 and completes on the first layout at
                // y=0.
                if((fullScreenInfo.landscape && location[1] == 0) || (!fullScreenInfo.landscape && location[1] != 0)) {
                    confFragmentPager.setVisibility(View.VISIBLE);

                    fullScreenInfo.screenFragment = getCurrentFragment();
                    EventBus.getDefault().post(fullScreenInfo);

                    // Clearing pending stops later layouts from posting the event again until the
                    // next toggle.
                    fullScreenInfo.pending = false;
                }
            }

        }
    };

    /**
     * Foreground only: speaker changes refresh the self speak icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceMainModel.MessageEventSpeakers event) {
        if (inForeground) {
            updateSpeakStatus();
        }
    }

    /**
     * The refresh runs on the main thread 300 ms after the event, and only while in the
     * foreground.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventRefreshUI event) {
        if (inForeground) {
            ThreadUtil.runOnThreadDelayed(300, Types.ThreadMode.MAIN_THREAD,refreshRunnable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventFilterInConfOfCountChanged event) {
        if (inForeground) {
            ThreadUtil.runOnThreadDelayed(300, Types.ThreadMode.MAIN_THREAD,refreshRunnable);
        }
    }

    /**
     * 启动filter模式
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventMemberFilter event) {
        // Entering filter mode twice is refused with a message; otherwise the grid screen is
        // selected and the detail fragment enters filter mode.
        if(detailFragment.getGridView() != null && detailFragment.getGridView().getMode() == MHMemberGridView.Mode.FilterSelect) {
            WidgetUtil.showToast("当前已经是成员过滤模式");
            return ;
        }
        switchScreen(ConferenceScreen.ConferenceScreenEnum.GRID);
        detailFragment.enterFilterMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventLocalControl event) {
        // An enabled event starts local control on the named contact and shows the local status;
        // in every case the screen layout is cancelled.
        if (event.isEnabled()) {
            MHIContact contact = ContactUtil.contactByIdString(event.getUserName());
            controlModel.startControl(contact);
            localControlStatusView.setVisibility(View.VISIBLE);
            controlStatusText.setText(R.string.conf_layout_control_local);
        }
        controlModel.cancelScreenLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventFullScreenClick event) {
        toggleFullScreen();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventConferenceEnd event) {
        MxLog.debug(event.getConferenceId());
        IMHConference conference = conferenceModel.getConference();
        // Only the end of this fragment's own conference asks the host to hide it.
        if (conference != null && conference.getId().equals(event.getConferenceId())) {
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventFragmentHide());
        }
    }

    /**
     * PPT共享退出自动切换主会议
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventPPTChanged event) {
        // Foreground only. When sharing stops or no sharer is known a message is shown if the main
        // screen is current; when sharing is active on another screen the sharer's name is shown
        // and the view moves to the main screen.
        MxLog.debug(conference.getPptShower());
        if (!inForeground) {
            return;
        }

        if (!conference.isPPTShared() || conference.getPptShower() == null) {
            if (getCurrentScreen() == ConferenceScreen.ConferenceScreenEnum.MAIN) {  // 共享结束
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        WidgetUtil.showToast("共享屏幕结束");
                        switchScreen(ConferenceScreen.ConferenceScreenEnum.MAIN);
                    }
                });

            }
        } else {
            final ConferenceScreen.ConferenceScreenEnum screen = ConferenceScreen.ConferenceScreenEnum.MAIN;
            if (getCurrentScreen() != ConferenceScreen.ConferenceScreenEnum.MAIN) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        IMHParticipant participant = conferenceModel.getConference()
                                .getPptShower();
                        if (participant != null) {
                            WidgetUtil.showToast(participant.getName() + " " + "已开始共享屏幕,为您自动切换");
                        }
                        switchScreen(screen);
                    }
                });

            }
        }
    }

    /**
     * Opens the inForeground gate that several event handlers check.
     */
    @Override
    public void onStart() {
        super.onStart();
        inForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        inForeground = false;
    }

    private ConferenceFragmentAdapter screenAdapter;

    /**
     * Stays null until the pager first reports a selected page, which onResume forces.
     */
    private ConferenceScreen.ConferenceScreenEnum currentScreen = null;

    public int getScreenCount() {
        return ConferenceScreen.getScreens().size();
    }

    public ConferenceScreen.ConferenceScreenEnum getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Returns null for a null screen; MAIN maps to mainFragment and GRID to detailFragment.
     */
    public ConferenceScreenFragment getScreenFragment(ConferenceScreen.ConferenceScreenEnum screen) {
        ConferenceScreenFragment fragment = null;
        if (screen == null) {
            return fragment;
        }

        switch (screen) {
            case MAIN:
                fragment = mainFragment;
                break;
            case GRID:
                fragment = detailFragment;
                break;
        }
        return fragment;
    }

    public ConferenceScreenFragment getCurrentFragment() {
        return getScreenFragment(currentScreen);
    }

    /**
     * Does nothing for null or for the screen already current; the pager move is posted to the
     * main thread and currentScreen changes only when onPageSelected runs.
     */
    public void switchScreen(final ConferenceScreen.ConferenceScreenEnum screen) {
        if (screen == currentScreen || screen == null) {
            return;
        }

        MxLog.info2(screen);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                confFragmentPager.setCurrentItem(ConferenceScreen.getScreens().indexOf(screen));
                refreshSelfStatus();
            }
        });
    }

    /**
     * The left indicator is hidden on the main screen and the right one on the grid screen.
     */
    void updateScreenIndicator(ConferenceScreen.ConferenceScreenEnum screen) {
        ivPageIndicatorLeft.setVisibility(screen == ConferenceScreen.ConferenceScreenEnum.MAIN ? View.GONE : View.VISIBLE);
        ivPageIndicatorRight.setVisibility(screen == ConferenceScreen.ConferenceScreenEnum.GRID ? View.GONE : View.VISIBLE);
        updateExpandButton();
    }

    /**
     * The expand button is hidden only when the current fragment reports it cannot show the
     * screen; with no current fragment it stays visible.
     */
    private void updateExpandButton() {
        ConferenceScreenFragment screenFragment = getCurrentFragment();
        if(screenFragment != null && !screenFragment.canShowScreen()) {
            btnExpandCcBtn.setVisibility(View.GONE);
        } else {
            btnExpandCcBtn.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceMainFragment.MessageEventMainLayoutChanged event) {
        updateExpandButton();
    }

    /**
     * The position must be a valid index into ConferenceScreen.getScreens().
     */
    public ConferenceScreenFragment getFragmentAt(int position) {
        MxLog.debug(position);
        ConferenceScreen.ConferenceScreenEnum screen = ConferenceScreen.getScreens().get(position);
        return getScreenFragment(screen);
    }

    /**
     * On the grid screen the self status stops animating and is hidden; elsewhere it is shown. The
     * icons are refreshed in both cases.
     */
    private void refreshSelfStatus() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentScreen() == ConferenceScreen.ConferenceScreenEnum.GRID) {
                    selfStatus.clearAnimation();
                    refreshStatusIcons();
                    selfStatus.setVisibility(View.INVISIBLE);
                } else {
                    selfStatus.setVisibility(View.VISIBLE);
                    refreshStatusIcons();
                }
            }
        });
    }

    /**
     * In landscape the inline box list is closed. The status reads control-all while the screen
     * layout is active and is hidden otherwise.
     */
    private void refreshLocalControlStatus() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            localBoxSelectView.setVisibility(View.GONE);
        }
        if (controlModel.isScreenLayoutActive()) {
            controlStatusText.setText(R.string.conf_control_control_all);
        } else {
            localControlStatusView.setVisibility(View.GONE);
        }
    }

    // 横屏时在页面内选择控制盒子，竖屏时弹出选择对话框
    private void showControlBoxSelect() {
        // The list holds the model's in-conference used-device participants first, then every
        // other participant whose contact is a box.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final MHConferenceControlModel model = MHConferenceControlModelFactory.getModel(conference.getId());
        List<IMHParticipant> controlParticipants = model.getInConfUsedDeviceParticipants();
        int size = controlParticipants.size();
        ArrayList<MHIContact> contacts = new ArrayList<>();
        for (int index = 0; index < size; index++) {
            contacts.add(ContactUtil.contactById(controlParticipants.get(index).getContactId()));
        }
        for (IMHParticipant participant : conference.getParticipants()) {
            if (!participant.isMyself()) {
                MHIContact contact = ContactUtil.contactById(participant.getContactId());
                if (contact != null && contact.isBox()) {
                    contacts.add(ContactUtil.contactById(participant.getContactId()));
                }
            }
        }
        ConfControlBoxAdapter verticalAdapter = new ConfControlBoxAdapter(getActivity(), R.layout.control_mode_select_layout,
                contacts);
        ConfControlBoxAdapter horizontalAdapter = new ConfControlBoxAdapter(getActivity(),
                R.layout.control_mode_select_layout_horizontal, contacts);
        // Landscape uses the inline list: picking a box starts local control on it, shows the
        // local status and closes the list.
        if (isLandscape) {
            final ListView boxListView = (ListView) localBoxSelectView.findViewById(R.id.control_mode_gv);
            boxListView.setAdapter(horizontalAdapter);
            boxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    model.startControl((MHIContact) boxListView.getItemAtPosition(position));
                    localControlStatusView.setVisibility(View.VISIBLE);
                    controlStatusText.setText(R.string.conf_layout_control_local);
                    localBoxSelectView.setVisibility(View.GONE);
                }
            });
            localBoxSelectView.setVisibility(View.VISIBLE);
        } else {
            // Portrait opens a dialog whose selection starts local control on the chosen contact
            // and shows the local status.
            controlBoxDialog = new SelectControlBoxDialog(getActivity(), verticalAdapter,
                    new SelectControlBoxDialog.ISelectControlBoxEventListener() {
                @Override
                public void onSelected(long contactId) {
                    model.startControl(ContactUtil.contactById(contactId));
                    localControlStatusView.setVisibility(View.VISIBLE);
                    controlStatusText.setText(R.string.conf_layout_control_local);
                }
            });
            WindowManager windowManager = getActivity().getWindowManager();
            Window window = controlBoxDialog.getWindow();
            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Point point = new Point();
                defaultDisplay.getSize(point);
                // The dialog takes 60% of the screen height and the full width; on a 1080x1920
                // display that is 1080 by 1152 pixels. It is shown only when it has a window.
                attributes.height = (int) (point.y * 0.6);
                attributes.width = point.x;
                window.setAttributes(attributes);
                controlBoxDialog.show();
            }
        }
    }

    private void showNetworkHint(String hint) {
        showVideoState(hint);
    }

    /**
     * Null hides the label; any other text is shown on the bad-state background color.
     */
    public void showVideoState(@Nullable String state) {
        if (state == null) {
            tv_VideoState.setVisibility(View.GONE);
        } else {
            tv_VideoState.setText(state);
            tv_VideoState.setBackgroundColor(MHMemberView.badColor);
            tv_VideoState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the same control activity as the more button.
     */
    @OnClick(2131559055)
    public void onClickRemoteControlStatus() {
        openControlBoxSelect();
    }
}
