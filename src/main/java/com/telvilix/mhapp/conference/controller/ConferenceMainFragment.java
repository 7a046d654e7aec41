/*
 * Drives the main video screen of one conference, whose id comes from the "conferenceId" argument.
 * onCreate looks up the shared info and control models. initViews then builds a main model and
 * applies a first layout: a type saved in the info model, or else one resolved from device flags,
 * conference layout control or member count. applyLayout installs that layout as a child
 * ConferenceMainLayout fragment. EventBus events and show() schedule a delayed refresh that loads
 * participants; updateMemberViews maps them onto the layout's member views and hands the resulting
 * stream set to the info model. Tapping a member view opens a context menu whose items become
 * control-model requests, and notifications are appended as tips in a grid.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.entity.ConfTips;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.MxConfTipsAdapter;
import cn.com.dormetra.ui.layout.MyGridView;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.conference.model.IMHConferenceInfoModel;
import com.telvilix.mhapp.conference.model.MHConferenceControlModel;
import com.telvilix.mhapp.conference.model.MHConferenceControlModelFactory;
import com.telvilix.mhapp.conference.model.MHConferenceMainModel;
import com.telvilix.mhapp.conference.model.MHConferenceModel;
import com.telvilix.mhapp.conference.model.MHConferenceModelFactory;
import com.telvilix.mhapp.conference.model.MHStreamPptOrNot;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yuku.iconcontextmenu.IconContextMenu;

/**
 * 会议主屏幕
 */
public class ConferenceMainFragment extends ConferenceScreenFragment {

    /**
     * Adapter for the tip grid; addNotifyTip and addMissedCallTip append to tips and then hand the
     * whole list back to it.
     */
    private MxConfTipsAdapter tipsAdapter;
    private List<ConfTips> tips = new ArrayList<>();
    //会议相关
    private IMHConference conference;
    /**
     * Shared per-conference state looked up by id: layout type, participant order, pins, locks,
     * selection and the active stream set. When it is null, initViews stops right after binding
     * the tip grid.
     */
    private IMHConferenceInfoModel infoModel;
    /**
     * Created in initViews only when both the info model and its conference exist. show() returns
     * early while it is null, and onDestroy releases it.
     */
    private MHConferenceMainModel mainModel;
    /**
     * Target of every control request the member menu can issue: mute, floor, lock, invite,
     * hang-up, local mic and layout sync.
     */
    private MHConferenceControlModel controlModel;
    @BindView(R.id.tvConfOnlineNum)
    TextView tvConfOnlineNum;
    /**
     * Kept from onCreateView so that applyLayout can inflate each new layout's view with the same
     * inflater and parent.
     */
    LayoutInflater layoutInflater;
    ViewGroup container;
    /**
     * Current layout child fragment. It is null until applyLayout first sees a changed type, and
     * getMemberViews and getMemberViewCount then fall back to an empty array and 0.
     */
    private ConferenceMainLayout mainLayout;

    @BindView(R.id.mConfTips)
    MyGridView mTipsView;
    /**
     * One-shot flag. The "show in main" action sets it, and buildStreamList reads it for the first
     * participant and then resets it to false.
     */
    boolean pptFirst = false;//ppt
    /**
     * When true, resolveLayoutType posts a full-screen click event and returns PIP instead of
     * resolving normally.
     */
    boolean fullScreenMode = false;
    /**
     * Set only through applyLayout's lockLayout argument, which setLayoutType passes. While it is
     * set, needsLayoutChange reports false, so automatic re-layout stops.
     */
    private boolean layoutLocked = false;

    /**
     * Stores the id under the key that onCreate reads back with getArguments.
     */
    public static ConferenceMainFragment newInstance(String conferenceId) {
        Bundle bundle = new Bundle();
        bundle.putString("conferenceId", conferenceId);
        ConferenceMainFragment fragment = new ConferenceMainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String conferenceId = getArguments().getString("conferenceId");
        // Both models are looked up with the same id, the control model from its own factory.
        infoModel = MHConferenceModelFactory.getInstance().getConferenceInfoModelById(conferenceId);
        controlModel = MHConferenceControlModelFactory.getModel(conferenceId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved before the base class inflates the root view, because applyLayout needs them later
        // to inflate layout fragments.
        this.layoutInflater = inflater;
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.stub_conf_main_screen;
    }

    /**
     * Binds views and the tip adapter before any null check, so tips work even when the conference
     * is missing. Only when the info model and the conference both exist does it create the main
     * model and apply an initial layout.
     */
    @Override
    public void initViews(View rootView) {
        ButterKnife.bind(this, rootView);
        tipsAdapter = new MxConfTipsAdapter(activity, tips);
        mTipsView.setAdapter(tipsAdapter);

        if (infoModel == null)
            return;
        conference = infoModel.getConference();
        if (conference == null)
            return;

        mainModel = new MHConferenceMainModel(infoModel);

        IMHConference.LayoutType layoutType;

        layoutType = infoModel.getLayoutType();
        // A saved type takes precedence. It is cleared first because applyLayout builds a layout
        // only when the requested type differs from the recorded one; if it were left in place, no
        // layout fragment would be created and mainLayout would stay null.
        if (layoutType != null) {
            infoModel.setLayoutType((IMHConference.LayoutType) null);
            applyLayout(layoutType, false, false);
        } else {
            layoutType = resolveLayoutType();
            applyLayout(layoutType, false, false);
        }

        // Diagnostic only: writes the available media routes and the call-stream volume to the
        // log.
        logAudioRoutes(getActivity());

    }

    /**
     * Rebinds click listeners to the member views of whatever getMainLayout returns; the layout
     * argument is only logged.
     */
    void onLayoutAttached(ConferenceMainLayout layout) {
        MxLog.debug(layout);

        bindMemberClickListeners();
    }

    private int getMemberViewCount() {
        ConferenceMainLayout layout = getMainLayout();
        return layout == null ? 0 : layout.getMemberCount();
    }

    @NonNull
    private MHMemberView[] getMemberViews() {
        ConferenceMainLayout layout = getMainLayout();
        MHMemberView[] memberViews = layout == null ? new MHMemberView[0] : layout.getMemberViews();
        return memberViews;
    }

    /**
     * Tags each member view by its index in the layout, so the third view logs as "Main-2".
     */
    private void tagMemberViews() {
        MHMemberView[] views = getMemberViews();
        for (int i = 0; i < views.length; i++) {
            MHMemberView view = views[i];
            view.setLogTag("Main-" + i);
        }
    }

    /**
     * Time of the last background click that counted as a screen click; onClick compares against
     * it.
     */
    private long lastClickTime = 0;

    /**
     * A click more than 1000 ms after the last counted one posts a screen-click event and records
     * its time. A quicker click posts a full-screen event and leaves the time alone. For example,
     * clicks at t, t+600 and t+1200 give a screen click, a full-screen click and then another
     * screen click, because the third is measured from t.
     */
    @OnClick(R.id.rl_conference_main)
    public void onClick(View view) {
        if ((System.currentTimeMillis() - lastClickTime) > 1000) {
            lastClickTime = System.currentTimeMillis();
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventScreenClick(true));
        } else
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventFullScreenClick());
    }

    /**
     * Gives each current member view a fresh anonymous listener that routes to onMemberViewClick.
     */
    private void bindMemberClickListeners() {
        MHMemberView[] views = getMemberViews();
        for (MHMemberView view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMemberViewClick(v);
                }
            });
        }
    }

    /**
     * All other cases go to handleMemberClick, which casts the view, so only MHMemberView
     * instances should reach this method.
     */
    public void onMemberViewClick(View view) {
        /*当前为PIP模式，且用户点击左上角大窗口时，则应该发送界面切换事件*/
        if (infoModel.getLayoutType() == IMHConference.LayoutType.PIP && view.getId() == R.id.confMemberView0) {
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventScreenClick(true));
        } else {
            handleMemberClick((MHMemberView) view);
        }
    }

    /**
     * Finds the clicked view's slot in the current layout and acts on the participant bound to it.
     * A slot with no participant ignores the click.
     */
    private void handleMemberClick(MHMemberView view) {
        MHMemberView[] views = getMemberViews();
        int index = SundryUtil.indexOf(views, view);
        MHMemberView target = views[index];
        if (target != null) {
            IMHParticipant participant = target.getParticipant();
            if (participant != null) {
                infoModel.pinParticipant(participant);

                // The participant is pinned before the visibility check, so the pin is set even
                // when they have left. It is cleared by the menu's dismiss listener or by
                // show/hide.
                if (!isParticipantVisible(participant)) {
                    WidgetUtil.showToast("此成员已离开。已为您刷新最新会议成员");
                    // A member who has left gets no menu; the delayed refresh reloads participants
                    // and rebuilds the views instead.
                    scheduleRefresh();
                } else {
                    showMemberMenu(view, participant);
                }
            }
        }
    }

    /**
     * Builds the icon context menu from pop_conf_main and hands it both listeners, the
     * participant's name and a MemberMenuInfo. The selection listener later casts its info
     * argument back to MemberMenuInfo.
     */
    private void showMemberMenu(MHMemberView view, IMHParticipant participant) {
        IconContextMenu menu = new IconContextMenu(getActivity(), R.menu.pop_conf_main);

        menu.a(menuItemListener);
        menu.a(menuDismissListener);
        menu.a(participant.getName());
        MemberMenuInfo menuInfo = new MemberMenuInfo(view, participant);

        menu.a(menuInfo);

        // The menu opens only when at least one item is still visible after prepareMemberMenu.
        boolean shown = prepareMemberMenu(view, participant, menu);
        if (shown) {
            menu.b();
        }
    }

    /**
     * 预处理成员悬浮菜单
     *
     * @return 是否应该显示
     */
    private boolean prepareMemberMenu(MHMemberView view, IMHParticipant participant, IconContextMenu menu) {

        // imInvited reads the clicked participant's own isInConf, not the local user's state.
        boolean imInvited = participant.isInConf();
        boolean lockStatus = infoModel.isParticipantLocked(participant);
        boolean imChairman = conference.imChairman();
        Menu menuItems = menu.a();
        boolean shown;

        // Every state-dependent item starts hidden and the rules below switch items on. Order
        // matters: the layout hook and the final check run later and can hide again what earlier
        // rules showed.
        menuItems.findItem(R.id.menu_take_floor).setVisible(false);
        menuItems.findItem(R.id.menu_reject_floor).setVisible(false);
        menuItems.findItem(R.id.menu_show_in_main).setVisible(false);
        menuItems.findItem(R.id.menu_lock).setVisible(false);
        menuItems.findItem(R.id.menu_unlock).setVisible(false);
        menuItems.findItem(R.id.menu_call).setVisible(false);
        menuItems.findItem(R.id.menu_hangup).setVisible(false);
        menuItems.findItem(R.id.menu_mute_localmic).setVisible(false);
        menuItems.findItem(R.id.menu_unmute_localmic).setVisible(false);


        // Take floor needs a chair-controlled conference, the local user as chairman, and the
        // participant in the conference. For others, reject floor also needs the participant
        // unmuted. Lock and unlock mirror the lock state, so exactly one of them is visible for
        // any other participant.
        if (participant.isMyself()) {
            if (conference.isChairControl() && imChairman && imInvited) {
                menuItems.findItem(R.id.menu_take_floor).setVisible(true);
            }
        } else {
            if (conference.isChairControl() && imChairman && imInvited) {
                menuItems.findItem(R.id.menu_take_floor).setVisible(true);
                menuItems.findItem(R.id.menu_reject_floor).setVisible(!participant.isMute());
            }
            menuItems.findItem(R.id.menu_lock).setVisible(!lockStatus);
            menuItems.findItem(R.id.menu_unlock).setVisible(lockStatus);
        }

        // Show in main needs the participant in the conference or locked; the else branch only
        // restates the hidden default.
        if (participant.isInConf() || infoModel.isParticipantLocked(participant)) {
            menuItems.findItem(R.id.menu_show_in_main).setVisible(true);
        } else {
            menuItems.findItem(R.id.menu_show_in_main).setVisible(false);
        }

        if (!participant.isMyself() && !participant.isInConf()) {
            menuItems.findItem(R.id.menu_call).setVisible(true);
        }

        // Hang-up needs control rights (local chairman, no chair control, or the controller is
        // chairman) plus a remote participant who is in a conference that is not P2P. For example,
        // in a group conference without chair control, any member can hang up another
        // in-conference member.
        if ((conference.imChairman() || !conference.isChairControl() || controlModel.isControllerChairman())
                && !participant.isMyself() && participant.isInConf() && !conference.isTypeP2p()) {
            menuItems.findItem(R.id.menu_hangup).setVisible(true);
        }

        // For oneself, exactly one mic item shows, chosen by the conference service's current mute
        // state.
        if (participant.isMyself()) {
            if (MHCore.getInstance().getConferenceService().isMicMuted()) {
                menuItems.findItem(R.id.menu_unmute_localmic).setVisible(true);
            } else {
                menuItems.findItem(R.id.menu_mute_localmic).setVisible(true);
            }
        }

        // The current layout may adjust item visibility for the clicked view before the final
        // override.
        ConferenceMainLayout layout = getMainLayout();
        layout.onPrepareMemberMenu(view, participant, menuItems);

        // Runs last, so it overrides both the rules above and the layout hook: floor, call and
        // hang-up are hidden whatever was decided earlier.
        if (ConfUtil.imOtherThanMainClass(conference)) {//上报的类型为其他端
            menuItems.findItem(R.id.menu_reject_floor).setVisible(false);
            menuItems.findItem(R.id.menu_take_floor).setVisible(false);
            menuItems.findItem(R.id.menu_call).setVisible(false);
            menuItems.findItem(R.id.menu_hangup).setVisible(false);
        }

        int itemCount = countVisibleItems(menuItems);
        shown = itemCount > 0;

        return shown;
    }

    /**
     * Counts items whose isVisible is true, skipping null entries; an empty menu yields 0, so
     * nothing is shown.
     */
    private int countVisibleItems(Menu menu) {
        int counter = 0;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != null && item.isVisible()) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Sends the chosen action to the control model for the participant captured when the menu
     * opened. "Show in main" instead reorders participants locally through promoteParticipant.
     */
    private void onMemberMenuItemSelected(MenuItem item, MemberMenuInfo info) {
        switch (item.getItemId()) {
            case R.id.menu_reject_floor:
                //禁言
                controlModel.requestMuteParticipant(info.participant, false);
                break;
            case R.id.menu_take_floor:
                controlModel.requestAttendance(info.participant, true);
                break;
            case R.id.menu_show_in_main:
                pptFirst = false;
                // pptFirst becomes true when the participant has a selected PPT stream and the
                // clicked view is not the PPT one. buildStreamList then puts the camera slot
                // before the PPT slot, so the clicked camera view ends up in the main position.
                if (infoModel.isParticipantSelected(info.participant) && info.view.getLevel() != MHStreamDescription.LevelEnum.PPT) {
                    pptFirst = true;
                }
                promoteParticipant(info.participant);
                break;
            case R.id.menu_lock:
                controlModel.lockParticipant(info.participant, true);
                break;
            case R.id.menu_unlock:
                controlModel.lockParticipant(info.participant, false);
                break;
            case R.id.menu_call:
                controlModel.inviteParticipant(info.participant);
                break;
            case R.id.menu_hangup:
                controlModel.requestHangup(info.participant);
                break;
            case R.id.menu_unmute_localmic:
                controlModel.requestMicMuted(false);
                break;
            case R.id.menu_mute_localmic:
                controlModel.requestMicMuted(true);
                break;
        }
    }

    /**
     * Forwards each selection together with the MemberMenuInfo that showMemberMenu attached.
     */
    IconContextMenu.IconContextItemSelectedListener menuItemListener = new IconContextMenu.IconContextItemSelectedListener() {
        @Override
        public void a(MenuItem item, Object info) {
            onMemberMenuItemSelected(item, (MemberMenuInfo) info);
        }
    };


    /**
     * Runs on every dismissal, whether or not an item was chosen, and passes null to
     * pinParticipant.
     */
    DialogInterface.OnDismissListener menuDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            infoModel.pinParticipant(null);
        }
    };


    /**
     * Swaps the participant into position 0 of a copy of the info model's list and writes the copy
     * back, so the next updateMemberViews shows them in view 0. For example, promoting C in [A, B,
     * C] gives [C, B, A]; B does not move.
     */
    private void promoteParticipant(IMHParticipant participant) {
        List<IMHParticipant> participants = new ArrayList<>(infoModel.getParticipants());
        int indexOf = participants.indexOf(participant);
        // An index of 0 (already first) or -1 (not in the list) leaves everything unchanged.
        if (indexOf <= 0) {
            MxLog.debug("ignore.", indexOf);
            return;
        }

        boolean swapped = SundryUtil.swap(participants, 0, indexOf);
        if (!swapped) {
            MxLog.warn("failed.", indexOf, participant);
            return;
        }

        // After reordering, the main model records the participant's contact id, the views are
        // rebuilt, and the control model syncs the layout.
        infoModel.setParticipants(participants);
        mainModel.setBigUserUid(participant.getContactId());
        updateMemberViews();
        controlModel.syncLayout();

    }

    @Override
    public void setupListeners(Activity activity, View rootView) {

    }

    /**
     * Re-runs show() when the inherited shown flag is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (shown) {
            show();
        }
    }

    /**
     * Returns early if the activity is gone or finishing, if isShown() is false, or if initViews
     * never created the main model. Otherwise it refreshes the apply-floor members, re-lays out if
     * the resolved type differs, schedules a member refresh, clears any pin and updates the online
     * counter.
     */
    @Override
    void show() {
        super.show();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!isShown())
            return;
        if (mainModel == null)
            return;
        mainModel.refreshApplyFloorMembers();
        if (needsLayoutChange()) {
            IMHConference.LayoutType layoutType = resolveLayoutType();
            applyLayout(layoutType, true, false);
        }

        scheduleRefresh();

        infoModel.pinParticipant(null);
        updateOnlineCount();
    }

    /**
     * Clears any pin when the screen is hidden, matching show().
     */
    @Override
    void hide() {
        super.hide();
        infoModel.pinParticipant(null);
    }

    /**
     * Hidden for P2P conferences and for conferences without a group. Otherwise it shows
     * in-conference members over total members, plus a filtered page count in full-screen mode.
     * For example, 3 of 8 in the conference, a page of 4 and 5 pinned ids give "3/8方(过滤显示4/5方)"; a
     * null pinned array shows "未知" in place of the 5.
     */
    private void updateOnlineCount() {
        if (conference.isTypeP2p() || conference.getGroup() == null) {
            tvConfOnlineNum.setVisibility(View.GONE);
        } else {
            tvConfOnlineNum.setVisibility(View.VISIBLE);
            int participantCount = conference.getMemberCount();
            String sb = "";

            sb += conference.getMemberCountOfInConf();
            sb += "/" + participantCount + "方";
            if (infoModel.isFullScreen()) {
                long[] pinnedIds = infoModel.getPinnedIds();
                sb += "(过滤显示" + infoModel.getPageCount() + "/" + ((pinnedIds != null ? "" + pinnedIds.length : "未知"))
                        + "方)";
            }
            tvConfOnlineNum.setText(sb);
        }
    }

    /**
     * elapsedRealtime of the last updateMemberViews pass that got past its guard;
     * scheduleMemberRefresh measures its delay from this value.
     */
    private long lastRefreshTime = 0;

    /**
     * Defers refreshMembers by 500 ms on the main thread, always through the same refreshRunnable
     * instance.
     */
    private void scheduleRefresh() {
        MxLog.debug();
        long delay = 500;
        ThreadUtil.runOnThreadDelayed(delay, Types.ThreadMode.MAIN_THREAD, refreshRunnable);
    }


    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshMembers();
        }
    };

    /**
     * Skipped while not shown. Otherwise it asks the main model for participants, passing the
     * layout's member-view count as the limit. A null or empty result counts as "no change". Any
     * other result rebuilds the views, and also resyncs the layout when any control is active.
     * Failures are ignored.
     */
    private void refreshMembers() {
        if (!shown) {
            MxLog.debug("invisible");
            return;
        }
        MHOperationCallback<List<IMHParticipant>, Types.Ignored> listener = new MHOperationCallback<List<IMHParticipant>, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable List<IMHParticipant> participantList) {
                if (participantList == null || participantList.size() == 0) {
                    MxLog.debug("未发生变化");
                    return;
                }

                updateMemberViews();

                if (controlModel.isAnyControlActive()) {
                    refreshControls();
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable Types.Ignored msg) {

            }
        };

        int limit = getMemberViewCount();
        mainModel.loadParticipants(limit, listener);
    }

    /**
     * Core rendering pass. It copies the participant order, drops participants that
     * isParticipantVisible rejects, and expands the rest into slots; slot i goes to member view i.
     * Views past the slot list, or at positions the layout marks invisible, become INVISIBLE.
     * Eligible streams are collected and finally passed to setStreams, replacing the previous set.
     */
    void updateMemberViews() {
        if (!shown || infoModel == null) {
            MxLog.debug("invisible");
            return;
        }

        lastRefreshTime = SystemClock.elapsedRealtime();


        List<IMHParticipant> participants = new ArrayList<>(infoModel.getParticipants());
        MxLog.debug(this, participants);
        MxLog.debug("主屏幕");


        List<IMHParticipant> needToRemove = new ArrayList<>();
        for (IMHParticipant participant : participants) {
            if (!isParticipantVisible(participant)) {
                MxLog.debug("remove:", participant);
                needToRemove.add(participant);
            }
        }
        participants.removeAll(needToRemove);

        // One timestamp for the whole pass, so view 0's set call and every per-participant clear
        // use the same value.
        long sessionNumber = SystemClock.elapsedRealtime();

        Set<MHStreamDescription> streams = new HashSet<>();

        MHMemberView[] views = getMemberViews();

        List<MHStreamPptOrNot> pptList = buildStreamList(participants);
        for (int idx = 0; idx < views.length; idx++) {
            MHMemberView view = views[idx];

            IMHParticipant participant = null;
            boolean isSpeaking = false;
            // A view past the end of the slot list gets no participant and is hidden. For example,
            // with 4 views and participants A (selected) and B, the slots are A-PPT, A-camera and
            // B-camera, so view 3 is hidden.
            if (idx < pptList.size()) {
                MHStreamPptOrNot stream = pptList.get(idx);
                participant = stream.getParticipant();
                isSpeaking = stream.isSpeaking();
            }

            boolean visible = participant != null && getMainLayout().isIndexVisible(idx);
            if (visible) {
                view.setVisibility(View.VISIBLE);

                if (idx == 0) {
                    //本周期仅设置一次,强制所有成员的时间戳在此时达到一致
                    infoModel.setParticipantTimestamp(participant, sessionNumber);
                }

                // A PPT slot always uses PPT level; any other slot takes the level the layout
                // assigns to that view.
                MHStreamDescription.LevelEnum level;
                if (isSpeaking) {
                    level = MHStreamDescription.LevelEnum.PPT;
                } else {
                    level = getMainLayout().getStreamLevel(view);
                }
                //大事集版本特殊处理大流逻辑
                if (MHAppRuntimeInfo.isDsj() && level != MHStreamDescription.LevelEnum.PPT) {
                    level = MHStreamDescription.LevelEnum.LOW;
                }
                view.setLevel(level);

                view.setConfMember(participant, conference);

                //周期: 本次刷新 已被设置的成员才需要清除超时时间
                infoModel.clearParticipantTimestamp(participant, sessionNumber);


                MHStreamDescription stream = new MHStreamDescription(participant, level, view.getSurfaceView());

                // A camera stream is requested only when the participant is in the info model's
                // list, and a PPT stream only when the participant is selected. Otherwise the view
                // stays visible without a stream.
                if ((infoModel.isParticipantInList(participant) && level != MHStreamDescription.LevelEnum.PPT) ||
                        (infoModel.isParticipantSelected(participant) && level == MHStreamDescription.LevelEnum.PPT)) {
                    streams.add(stream);
                } else {
                    MxLog.debug("video unable or Lock");
                }

            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
        infoModel.setStreams(streams);
    }

    /**
     * 当前成员是否应该可见
     */
    private boolean isParticipantVisible(IMHParticipant participant) {
        boolean canShow = false;
        if (participant != null) {
            // Checks run in order and compare by reference. The PPT sharer is always shown, even
            // when it is oneself as an observer. Oneself is hidden only when of observed type.
            // Others need to be in the conference, be the focus participant, or be locked.
            if (conference.getPptShower() == participant) {
                canShow = true;
            } else if (participant.isMyself() && participant.isObservedType()) {
                canShow = false;
            } else if (participant.isMyself()) {
                canShow = true;
            } else if (participant.isInConf() || participant == infoModel.getFocusParticipant()) {//被邀请成员
                canShow = true;
            } else if (infoModel.isParticipantLocked(participant)) {//被锁定成员
                canShow = true;
            }
        }
        return canShow;
    }

    /**
     * Each unselected participant gets one camera slot; each selected one gets a PPT slot and then
     * a camera slot. At index 0, pptFirst reverses that order. For example, [A selected, B] with
     * pptFirst true gives A-camera, A-PPT, B-camera.
     */
    private List<MHStreamPptOrNot> buildStreamList(List<IMHParticipant> participants) {
        List<MHStreamPptOrNot> streams = new ArrayList<>();

        for (int i = 0; i < participants.size(); i++) {
            IMHParticipant participant = participants.get(i);

            if (i == 0) {
                if (infoModel.isParticipantSelected(participant)) {
                    if (pptFirst) {
                        streams.add(new MHStreamPptOrNot(participant, false));
                        streams.add(new MHStreamPptOrNot(participant, true));
                    } else {
                        streams.add(new MHStreamPptOrNot(participant, true));
                        streams.add(new MHStreamPptOrNot(participant, false));
                    }
                } else {
                    streams.add(new MHStreamPptOrNot(participant, false));
                }
            } else {
                if (infoModel.isParticipantSelected(participant)) {
                    streams.add(new MHStreamPptOrNot(participant, true));
                    streams.add(new MHStreamPptOrNot(participant, false));
                } else {
                    streams.add(new MHStreamPptOrNot(participant, false));
                }
            }
        }

        // Reset on every call, even when the first participant is not selected, so the flag
        // affects one pass at most.
        pptFirst = false;
        return streams;
    }


    /**
     * While shown, re-lays out if the changed filtered count now resolves to another layout type,
     * then schedules a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventFilterInConfOfCountChanged messageEvent) {
        if (!shown) {
            return;
        }
        if (needsLayoutChange()) {
            IMHConference.LayoutType layoutType = resolveLayoutType();
            applyLayout(layoutType, true, false);
        }

        scheduleRefresh();
    }

    /**
     * A layout pushed by conference control goes through setLayoutType, which also locks out
     * automatic re-layout. On isDsj devices a toast appears instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceMainModel.MessageEventLayoutChanged messageEvent) {
        if (MHAppRuntimeInfo.isDsj()) {
            WidgetUtil.showToast("当前设备类型不支持被控制操作");
        } else {
            setLayoutType(conference.getLayoutControlType(), true);
        }
    }

    /**
     * Skipped only when the screen is hidden and no control is active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventLockStatus messageEvent) {
        if (!shown && !controlModel.isAnyControlActive()) {
            return;
        }

        messageEvent.getParticipant();

        scheduleRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceMainModel.MessageEventLoadStream messageEvent) {
        if (!shown && !controlModel.isAnyControlActive()) {
            return;
        }
        scheduleRefresh();
    }

    /**
     * Compares a freshly resolved type with the recorded one; always false while layoutLocked.
     * Resolving can post a full-screen event when fullScreenMode is set.
     */
    private boolean needsLayoutChange() {
        if (layoutLocked)
            return false;//暂时无法调整图层
        IMHConference.LayoutType newLayout = resolveLayoutType();
        return newLayout != infoModel.getLayoutType();
    }

    /**
     * When sharing is on and the sharer is known, it toasts the sharer's name and schedules a
     * refresh, and refreshPptState schedules a second one. Otherwise it only refreshes. Afterwards
     * the layout is re-resolved, except on isJy devices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventPPTChanged messageEvent) {
        if (conference.isPPTShared() && conference.getPptShower() != null) {
            WidgetUtil.showToast(conference.getPptShower().getName() + " 已经开始共享屏幕");
            refreshIfAttached();
            refreshPptState();
        } else {
            refreshIfAttached();
        }

        if (!MHAppRuntimeInfo.isJy() && needsLayoutChange()) {
            IMHConference.LayoutType layoutType = resolveLayoutType();
            applyLayout(layoutType, true, false);
        }
    }

    /**
     * With sharing on it schedules a refresh; with sharing off it clears the stream set by passing
     * null. With no conference it does nothing.
     */
    private void refreshPptState() {
        if (conference != null && conference.isPPTShared()) {
            scheduleRefresh();
        } else if (conference != null) {
            infoModel.setStreams(null);
        }
    }

    private void refreshIfAttached() {
        if (conference != null) {
            scheduleRefresh();
        }
    }

    /**
     * Adds an inviting tip for each invited id that resolves to a member not yet in the
     * conference, then schedules a layout re-check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventInviteFinish messageEvent) {
        if (!shown) {
            return;
        }

        Set<Long> result = messageEvent.getInvitedIds();
        for (Long userId : result) {
            IMHParticipant participant = conference.getMemberByUserId(userId);
            if (participant != null && !participant.isInConf()) {
                addNotifyTip(false, "正在邀请" + participant.getName() + "入会");
            }
        }

        scheduleMemberRefresh();
    }

    /**
     * Aims the re-check 2 s after the last updateMemberViews pass. For example, a last pass at
     * 10000 ms and now at 10500 ms give a delay of 1500 ms. The runnable only re-lays out; a
     * changed layout then schedules its own member refresh.
     */
    void scheduleMemberRefresh() {
        long now = SystemClock.elapsedRealtime();
        long delay = lastRefreshTime + 2 * 1000 - now;
        ThreadUtil.runOnMainThreadDelayed(delay, new Runnable() {
            @Override
            public void run() {
                boolean layoutChanged = needsLayoutChange();
                if (layoutChanged) {
                    applyLayout(resolveLayoutType(), true, false);
                }
            }
        });
    }

    /**
     * Enabling video rebuilds views and streams; disabling clears the stream set by passing null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventVideoEnable messageEvent) {
        if (!shown) {
            return;
        }
        MxLog.debug(messageEvent.isEnabled());
        if (messageEvent.isEnabled()) {
            updateMemberViews();
        } else {
            infoModel.setStreams(null);
        }
    }

    /**
     * COMMON becomes a plain tip, ALARM a highlighted tip, and MISS_CALL a missed-call tip; any
     * other type adds nothing. Ignored while not shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceMainModel.MessageEventNotify messageEvent) {
        if (!shown) {
            return;
        }

        String msg = messageEvent.getText();
        switch (messageEvent.getType()) {
            case COMMON:
                addNotifyTip(false, msg);
                break;
            case ALARM:
                addNotifyTip(true, msg);
                break;
            case MISS_CALL:
                addMissedCallTip(msg);
                break;
        }

    }

    /**
     * Only the online counter is updated, and only while shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventRefreshUI messageEvent) {
        if (shown) {
            updateOnlineCount();
        }
    }

    /**
     * Prefixes the caller text with the missed-call label and adds it as a non-highlighted tip
     * flagged as a missed call.
     */
    private void addMissedCallTip(String msg) {

        msg = "未接来电,来自" + msg;

        final ConfTips confTips = new ConfTips(false, msg);
        confTips.setIsMissedCallTip(true);
        tips.add(confTips);
        tipsAdapter.updateTips(tips);
    }

    private void addNotifyTip(boolean highLight, String msg) {
        final ConfTips confTips = new ConfTips(highLight, msg);

        tips.add(confTips);
        tipsAdapter.updateTips(tips);
    }

    /**
     * Both checks are needed: tipsAdapter is null if initViews never ran, and mainModel is null if
     * initViews stopped before creating it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (tipsAdapter != null) {
            tipsAdapter.stopRefresh();
        }

        if (mainModel != null) {
            mainModel.release();
        }

    }

    /**
     * Reports the info model's polling flag.
     */
    public boolean isConfRunning() {
        return infoModel.isPollingActive();
    }


    public ConferenceMainLayout getMainLayout() {
        return mainLayout;
    }

    /**
     * Maps each supported type to its layout fragment; the three grid types share one class
     * parameterised by rows and columns. Any other type throws UnsupportedOperationException, so
     * every type that reaches applyLayout as a change must be one of these nine.
     */
    private ConferenceMainLayout createLayout(IMHConference.LayoutType layoutType) {
        ConferenceMainLayout layout;
        switch (layoutType) {
            case PIP:
                layout = ConferenceMainLayout_pip.newInstance(this, conference);
                break;
            case TILE_2:
                layout = ConferenceMainLayout_2.newInstance(this, conference);
                break;
            case TILE_3:
                layout = ConferenceMainLayout_3.newInstance(this, conference);
                break;
            case SURROUND_6:
                layout = ConferenceMainLayout_surround6.newInstance(this, conference);
                break;
            case SURROUND_8:
                layout = ConferenceMainLayout_surround8.newInstance(this, conference);
                break;
            case SURROUND_10:
                layout = ConferenceMainLayout_surround10.newInstance(this, conference);
                break;
            case GRID_2X2:
                layout = ConferenceMainLayout_NxN.newInstance(this, conference, 2, 2);
                break;
            case GRID_3X3:
                layout = ConferenceMainLayout_NxN.newInstance(this, conference, 3, 3);
                break;
            case GRID_4X4:
                layout = ConferenceMainLayout_NxN.newInstance(this, conference, 4, 4);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return layout;
    }

    /**
     * Creates a new layout only when the type differs from the recorded one. The first layout is
     * added to mainLayoutContainer and later ones replace it; then the type and mainLayout are
     * updated, the views retagged and a refresh scheduled. When the type is unchanged, views are
     * rebuilt in place only if refresh is true. MessageEventMainLayoutChanged is posted in every
     * case.
     */
    void applyLayout(IMHConference.LayoutType layoutType, boolean refresh, boolean lockLayout) {

        MxLog.debug(layoutType, refresh);

        // A true lockLayout sets the lock; a false one does not clear it.
        if (lockLayout) {
            layoutLocked = true;
        }

        boolean changed = (infoModel.getLayoutType() != layoutType);

        if (changed) {
            ConferenceMainLayout layout = createLayout(layoutType);
            layout.inflateView(layoutInflater, container);
            if (mainLayout == null) {
                addFragment2(R.id.mainLayoutContainer, layout, false, null);
            } else {
                replaceFragment(R.id.mainLayoutContainer, layout, null);
            }

            infoModel.setLayoutType(layoutType);
            mainLayout = layout;

            tagMemberViews();

            scheduleRefresh();
        } else if (refresh) {
            updateMemberViews();
        }

        EventBus.getDefault().post(new MessageEventMainLayoutChanged());
    }

    /**
     * isDsj devices get TILE_2 for P2P and PIP otherwise. Other devices get PIP in full-screen
     * mode (posting a full-screen click event), else the conference's layout control type if set,
     * else the automatic choice by count.
     */
    private IMHConference.LayoutType resolveLayoutType() {
        IMHConference.LayoutType layoutType;
        if (MHAppRuntimeInfo.isDsj()) {
            layoutType = conference.isTypeP2p() ?
                    IMHConference.LayoutType.TILE_2 :
                    IMHConference.LayoutType.PIP;
        } else {
            if (fullScreenMode) {
                EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventFullScreenClick());
                layoutType = IMHConference.LayoutType.PIP;
            } else if (conference != null && conference.getLayoutControlType() != null) {
                layoutType = conference.getLayoutControlType();
            } else {
                layoutType = resolveLayoutTypeAuto();
            }
        }
        return layoutType;
    }

    /**
     * 根据与会成员数 或当前页与会成员数,选择最合适的图层
     */
    private IMHConference.LayoutType resolveLayoutTypeAuto() {
        IMHConference.LayoutType layoutType;
        int count;
        // Full-screen mode uses the page count. Otherwise it uses the conference member count,
        // falling back to the group's member count when that is 0, and to 0 without a group.
        if (infoModel.isFullScreen()) {
            count = infoModel.getPageCount();
        } else {
            int inConfCount = conference.getMemberCount();
            count = inConfCount;
            if (count == 0) {
                MHIGroup group = conference.getGroup();
                if (group == null) {
                    count = 0;
                } else {
                    int memberCount = group.getMemberCount();
                    count = memberCount;
                }
            }
        }
        // 0 to 2 gives TILE_2, 3 to 6 SURROUND_6, 7 and 8 SURROUND_8, 9 and 10 SURROUND_10, and
        // any other count PIP; for example, 7 members give SURROUND_8. TILE_3 and the grid layouts
        // are never chosen here.
        switch (count) {
            case 0:
            case 1:
            case 2:
                layoutType = IMHConference.LayoutType.TILE_2;
                break;
            case 3:
                layoutType = IMHConference.LayoutType.SURROUND_6;
                break;
            case 4:
                layoutType = IMHConference.LayoutType.SURROUND_6;
                break;
            case 5:
                layoutType = IMHConference.LayoutType.SURROUND_6;
                break;
            case 6:
                layoutType = IMHConference.LayoutType.SURROUND_6;
                break;
            case 7:
                layoutType = IMHConference.LayoutType.SURROUND_8;
                break;
            case 8:
                layoutType = IMHConference.LayoutType.SURROUND_8;
                break;
            case 9:
                layoutType = IMHConference.LayoutType.SURROUND_10;
                break;
            case 10:
                layoutType = IMHConference.LayoutType.SURROUND_10;
                break;
            default:
                layoutType = IMHConference.LayoutType.PIP;
                break;
        }
        return layoutType;
    }

    /**
     * Passes lockLayout as true, so from then on needsLayoutChange reports false.
     */
    void setLayoutType(IMHConference.LayoutType layoutType, boolean refresh) {
        //直接重设图层
        applyLayout(layoutType, refresh, true);
    }

    /**
     * True when there is no info model or the current layout is not PIP.
     */
    @Override
    public boolean canShowScreen() {
        return infoModel == null || infoModel.getLayoutType() != IMHConference.LayoutType.PIP;
    }

    /**
     * Asks the control model to sync the layout; refreshMembers calls this when any control is
     * active.
     */
    public void refreshControls() {
        controlModel.syncLayout();
    }


    /**
     * Holds the view and participant captured when the menu opened, so the selection handler acts
     * on them even if the views are later reassigned.
     */
    private static class MemberMenuInfo {
        MHMemberView view;
        IMHParticipant participant;

        private MemberMenuInfo(MHMemberView view, IMHParticipant participant) {
            this.view = view;
            this.participant = participant;
        }
    }

    /**
     * Logs every media route and, on API 16 and above, the name of the selected live-audio route.
     * It then logs the maximum and current volume of stream type 0.
     */
    private void logAudioRoutes(Activity activity) {

        MediaRouter mediaRouter = (MediaRouter) activity.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            int count = mediaRouter.getRouteCount();
            for (int i = 0; i < count; i++) {
                MxLog.info2("RouteInfo", mediaRouter.getRouteAt(i).toString());
            }
            MxLog.info2("当前声音route  ", mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO).getName().toString());
        }

        AudioManager aManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int nMaxVolume = aManager.getStreamMaxVolume(0);
        int volume = aManager.getStreamVolume(0);

        MxLog.info2("通话音量最大值： " + nMaxVolume + "当前通话音量值： " + volume);
    }


    /**
     * Empty marker event posted at the end of every applyLayout call.
     */
    static class MessageEventMainLayoutChanged {
    }
}
