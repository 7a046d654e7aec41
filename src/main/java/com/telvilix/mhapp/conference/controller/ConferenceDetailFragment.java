/*
 * Shows one conference's members in a paged grid and keeps the model's stream set matched to the
 * members shown on it. onCreate looks up the info, detail and control models for the conference id
 * argument. After that, show, EventBus member events and grid callbacks rebuild the grid and,
 * through a deferred post, recompute the streams handed to the info model. Tapping a member opens
 * a context menu whose items depend on roles and chair control, and the chosen actions go to the
 * control model. A filter mode lets the user pick members on the grid or from a contact picker,
 * then stores them as the model's candidate ids.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ContactSelectActivity;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.conference.model.IMHConferenceInfoModel;
import com.telvilix.mhapp.conference.model.MHConferenceControlModel;
import com.telvilix.mhapp.conference.model.MHConferenceControlModelFactory;
import com.telvilix.mhapp.conference.model.MHConferenceDetailModel;
import com.telvilix.mhapp.conference.model.MHConferenceModel;
import com.telvilix.mhapp.conference.model.MHConferenceModelFactory;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Contract;

import yuku.iconcontextmenu.IconContextMenu;

public class ConferenceDetailFragment extends ConferenceScreenFragment {
    /**
     * Null when the factory has no model for the id. In that case conference and detailModel also
     * stay null, and most methods return early.
     */
    @Nullable
    IMHConferenceInfoModel conferenceInfoModel;

    @Nullable
    private IMHConference conference;
    /**
     * Created in onCreate exactly when conference is set, so code guarded by conference != null
     * can use it.
     */
    private MHConferenceDetailModel detailModel;
    private MHConferenceControlModel controlModel;
    /**
     * Time in milliseconds of the last click accepted as a single click. The item listener
     * compares against it to detect a double click.
     */
    private long lastClickTime = 0;

    /**
     * Bound by ButterKnife in initViews and null before that, so grid calls must come after
     * initViews.
     */
    @BindView(R.id.member_grid_pager)
    MHMemberGridView gridView;

    /**
     * Stores the id under the key that onCreate reads back. Create the fragment through this
     * method so the arguments exist.
     */
    public static ConferenceDetailFragment newInstance(String conferenceId) {
        Bundle args = new Bundle();
        args.putString("conferenceId", conferenceId);
        ConferenceDetailFragment fragment = new ConferenceDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance.
        String conferenceId = getArguments().getString("conferenceId");
        conferenceInfoModel = MHConferenceModelFactory.getInstance().getConferenceInfoModelById(conferenceId);
        // The control model is fetched even when no info model exists for the id.
        controlModel = MHConferenceControlModelFactory.getModel(conferenceId);
        if (conferenceInfoModel != null) {
            conference = conferenceInfoModel.getConference();
            detailModel = new MHConferenceDetailModel(conferenceInfoModel);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.stub_conf_detail_screen;
    }

    @Override
    public void initViews(View contentView) {
        ButterKnife.bind(this, contentView);
        updateMemberGrid();
    }

    @Override
    public void setupListeners(Activity activity, View container) {
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnPageScrolledListener(pageScrollListener);
    }

    /**
     * Does the full refresh only for a live activity and a known conference. It reloads floor
     * member ids first, then rebuilds the grid, then queues the stream refresh for the new grid.
     */
    @Override
    void show() {
        super.show();
        if (conference != null && activity != null && !activity.isFinishing()) {
            detailModel.refreshFloorMemberIds();
            updateMemberGrid();
            refreshStreamsAsync(null);
        }
    }

    /**
     * Picks the grid type from the member count and passes the count to the grid. Example: five
     * members, where myself is a hiding controller, give 4 and so a 2x2 grid. In full screen the
     * count is replaced by the model's page index.
     */
    private void updateMemberGrid() {
        if (activity == null || activity.isFinishing()) {
            MxLog.trace("Activity not visible");
            return;
        }
        if (conferenceInfoModel == null || conference == null) {
            return;
        }

        MxLog.trace();

        int membersCount = conference.getMemberCount();
        if (conference.getMyself() != null && conference.getMyself().isHidingController()) {
            --membersCount;
        }
        if (conferenceInfoModel.isFullScreen()) {
            membersCount = conferenceInfoModel.getPageIndex();
        }
        gridView.setGridType(gridTypeFor(membersCount));
        gridView.setHiCapMembersCount(conference, membersCount, conferenceInfoModel);
    }

    @Contract
    private MHMemberGridView.GridType gridTypeFor(int membersCount) {
        MHMemberGridView.GridType gridType;
        if (membersCount <= 4) {
            gridType = MHMemberGridView.GridType.Type_2X2;
        } else {
            gridType = MHMemberGridView.GridType.Type_3X3;
        }
        return gridType;
    }

    /**
     * With a null set, every call recomputes; with a set, it recomputes only when at least one of
     * those participants is on the grid. The result is the grid's stream descriptions whose
     * participant is non-null and in the model's list, passed to the model as its stream set.
     */
    private void refreshStreams(Set<IMHParticipant> refreshParticipants) {
        MxLog.trace();
        if (!shown || conferenceInfoModel == null || conference == null) {
            MxLog.trace("invisible");
            return;
        }

        boolean needRefresh = true;
        if (refreshParticipants != null) {
            needRefresh = false;
            for (IMHParticipant refreshParticipant : refreshParticipants) {
                if (gridView.containsParticipant(refreshParticipant)) {
                    needRefresh = true;
                }
            }
        }
        if (needRefresh) {
            Set<MHStreamDescription> streams = new HashSet<>();
            for (MHStreamDescription stream : gridView.getStreamDescriptions()) {
                IMHParticipant streamDescriptionParticipant = stream.getParticipant();
                if (streamDescriptionParticipant == null) {
                    continue;
                }
                if (conferenceInfoModel.isParticipantInList(streamDescriptionParticipant)) {
                    streams.add(stream);
                }
            }
            conferenceInfoModel.setStreams(streams);
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so refreshStreams runs later on that
     * thread, after the current message finishes. The shown and null checks in refreshStreams are
     * therefore made at run time, not at post time.
     */
    private void refreshStreamsAsync(final Set<IMHParticipant> refreshParticipants) {
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshStreams(refreshParticipants);
            }
        });
    }

    @Override
    void hide() {
        super.hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (conference != null) {
            detailModel.dispose();
        }
    }

    public MHMemberGridView getGridView() {
        return gridView;
    }

    /**
     * A searched member is shown by scrolling the grid to it, so searching needs the grid view.
     */
    public boolean canSearchMember() {
        return gridView != null;
    }

    /**
     * Filter commands apply only while the grid is in filter-select mode; outside it every
     * operation is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFragment.MessageEventMemberFilterOperation event) {
        if (event != null && gridView.getMode() == MHMemberGridView.Mode.FilterSelect) {
            ConferenceFragment.FilterOperationType operation = event.operationType;
            if (operation == ConferenceFragment.FilterOperationType.PICK_FROM_CONTACT) {
                // Request code 546 is the one onActivityResult checks before reading the picked
                // ids.
                startActivityForResult(new Intent(getActivity(), ContactSelectActivity.class), 546);
            } else if (operation == ConferenceFragment.FilterOperationType.ALL_SELECT) {
                gridView.toggleSelectAll(null, conference);
                gridView.refreshFilterIndicators();
            } else if (operation == ConferenceFragment.FilterOperationType.CONFIRM) {
                confirmFilter();
            } else if (operation == ConferenceFragment.FilterOperationType.CANCEL) {
                setNormalMode();
            } else if (operation == ConferenceFragment.FilterOperationType.STOP) {
                stopFilter();
            }
        }
    }

    /**
     * Preselects the model's pinned ids, or every member when none are pinned (null or empty),
     * then switches the grid to filter-select mode. Needs a non-null conferenceInfoModel.
     */
    public void enterFilterMode() {
        long[] pinnedParticipantsIds = conferenceInfoModel.getPinnedIds();

        if (pinnedParticipantsIds == null
                || (pinnedParticipantsIds != null && pinnedParticipantsIds.length == 0)) {
            gridView.toggleSelectAll(true, conference);
        } else {
            gridView.applyFilterSelection(pinnedParticipantsIds, true);
        }
        gridView.setMode(MHMemberGridView.Mode.FilterSelect);
        gridView.refreshFilterIndicators();
    }

    /**
     * Reads the grid's selected ids and applies them as the model's candidate set. An empty
     * selection only opens a dialog whose confirm button stops filtering. More than 500 ids are
     * rejected with a toast, and the grid stays in filter mode. Example: 501 selected ids stop at
     * the size check, and nothing is stored.
     */
    void confirmFilter() {
        long[] selectedIds = SundryUtil.toLongArray(gridView.getFilterSelectedIds());

        if (selectedIds == null || (selectedIds != null && selectedIds.length == 0)) {
            // Without an activity, an empty selection returns with no prompt at all.
            if (activity != null) {
                DialogUtil.showDialogAsync(activity,
                        "成员过滤",
                        "当前没有选择过滤成员，您想停止过滤吗？",
                        "取消", null, "好的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                stopFilter();
                            }
                        }
                );
            }
            return;
        }

        if (selectedIds.length > 500) {
            WidgetUtil.showToast("最多选择500方，请调整您的选择");
            return;
        }

        // Candidates are stored before the grid is reset, so show rebuilds from the new
        // filter.
        conferenceInfoModel.setCandidateIds(selectedIds);
        resetMemberGrid();
        setNormalMode();

        WidgetUtil.showToast("成员过滤已经应用");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 546) {
                handleSelectedContacts(data);
            }
        }
    }

    /**
     * Keeps each picked id that belongs to the conference group, at the same position as in the
     * picked array; other positions stay 0. Example: picked {7, 9} with only 9 in the group gives
     * {0, 9}. The result is selected on the grid and confirmed straight away. A null intent
     * becomes an empty array, which confirmFilter treats as an empty selection. A null extra makes
     * the method return without changes.
     */
    private void handleSelectedContacts(Intent data) {
        if (conference == null) {
            return;
        }

        long[] selectedIds = null;
        if (data != null) {
            selectedIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
        } else {
            selectedIds = new long[]{};
        }

        if (selectedIds != null) {
            int index = 0;
            long[] pinIds = new long[selectedIds.length];
            for (long pinId : selectedIds) {
                MxLog.debug("id-----" + pinId);
                MHIGroup group = conference.getGroup();
                if (group != null && group.hasMemberId(pinId)) {
                    pinIds[index] = pinId;
                }
                ++index;
            }
            gridView.applyFilterSelection(pinIds, true);
            confirmFilter();
        }
    }

    /**
     * Asks the model to refresh its layout, rebuilds the grid from page 0 when visible, and
     * returns the grid to normal mode.
     */
    void stopFilter() {
        conferenceInfoModel.refreshLayout();
        resetMemberGrid();
        setNormalMode();
    }

    private void resetMemberGrid() {
        // Reset only happens while visible. show redoes floor ids, the grid and streams from
        // page 0.
        if (shown) {
            gridView.scrollToPage(0);
            show();
        }
    }

    void setNormalMode() {
        gridView.setMode(MHMemberGridView.Mode.Normal);
        gridView.refreshFilterIndicators();
    }

    /**
     * Returns the grid's current page, not a member count.
     */
    public int getMemberGridCount() {
        return gridView.getCurrentPage();
    }

    /**
     * The grid is rebuilt first; then the participant is selected, scrolled to and focused.
     * Streams are refreshed afterwards for the page that ends up visible.
     */
    public void showParticipant(@Nullable final IMHParticipant participant) {
        MxLog.trace();

        updateMemberGrid();
        if (participant != null) {
            gridView.setSelectedParticipant(participant);
            gridView.scrollToParticipant(participant);

            gridView.requestFocus();
        }

        refreshStreamsAsync(null);
    }

    /**
     * Builds a menu from the pop_conf_member resource and lets setContextMenuItems adjust it for
     * this participant. contextMenuListener casts the object it receives back to a participant.
     */
    private void showContextMenu(final IMHParticipant participant) {
        IconContextMenu menu = new IconContextMenu(getActivity(), R.menu.pop_conf_member);
        menu.a(contextMenuListener);
        menu.a(participant.getName());
        menu.a(participant);
        setContextMenuItems(menu, participant);
        menu.b();
    }

    /**
     * All twelve action items are hidden first, and only the ones the rules allow are turned back
     * on. For a P2P conference, or without a conference or info model, it returns before that, so
     * the items stay as inflated.
     */
    private void setContextMenuItems(final IconContextMenu menu, final IMHParticipant participant) {
        if (conference == null
                || this.conferenceInfoModel == null
                || conference.isTypeP2p()) {
            return;
        }

        final boolean isParticipantInConf = participant.isInConf();
        final boolean isParticipantLocked = this.conferenceInfoModel.isParticipantLocked(participant);
        final boolean imChairman = conference.imChairman();
        final boolean isParticipantMute = participant.isMute();
        final boolean isChairControl = conference.isChairControl();

        final Menu subMenu = menu.a();

        subMenu.findItem(R.id.menu_take_floor).setVisible(false);
        subMenu.findItem(R.id.menu_reject_floor).setVisible(false);
        subMenu.findItem(R.id.menu_show_in_main).setVisible(false);
        subMenu.findItem(R.id.menu_unmute).setVisible(false);
        subMenu.findItem(R.id.menu_mute).setVisible(false);
        subMenu.findItem(R.id.menu_lock).setVisible(false);
        subMenu.findItem(R.id.menu_unlock).setVisible(false);
        subMenu.findItem(R.id.menu_call).setVisible(false);
        subMenu.findItem(R.id.menu_hangup).setVisible(false);
        subMenu.findItem(R.id.menu_unmute_localmic).setVisible(false);
        subMenu.findItem(R.id.menu_mute_localmic).setVisible(false);
        subMenu.findItem(R.id.menu_control_localbox).setVisible(false);

        if (participant.isMyself()) {
            if (isParticipantMute && !isChairControl) {
                subMenu.findItem(R.id.menu_unmute).setVisible(true);
            }

            if (isChairControl && imChairman && isParticipantInConf) {
                subMenu.findItem(R.id.menu_take_floor).setTitle("主席发言");
                subMenu.findItem(R.id.menu_take_floor).setVisible(true);
            }
            boolean micMuted = detailModel.isMicMuted();
            subMenu.findItem(R.id.menu_unmute_localmic).setVisible(micMuted);
            subMenu.findItem(R.id.menu_mute_localmic).setVisible(!micMuted);
        } else {
            final IMHParticipant chairman = conference.getChairman();
            final boolean chairMemtberInConf = chairman != null && chairman.isInConf();
            // Hang-up is allowed for the chairman, or for anyone when no chairman is in the
            // conference.
            final boolean hangUpEnabled = imChairman || !chairMemtberInConf;
            // Under chair control, only an in-conference chairman gets floor items, and reject
            // floor shows only for an unmuted participant. Without chair control, an in-conference
            // participant gets mute or unmute to match their state.
            if (isChairControl) {
                if (imChairman && isParticipantInConf) {
                    subMenu.findItem(R.id.menu_take_floor).setVisible(true);
                    subMenu.findItem(R.id.menu_reject_floor).setVisible(!participant.isMute());
                }
            } else if (isParticipantInConf) {
                subMenu.findItem(R.id.menu_mute).setVisible(!participant.isMute());
                subMenu.findItem(R.id.menu_unmute).setVisible(participant.isMute());
            }
            subMenu.findItem(R.id.menu_lock).setVisible(!isParticipantLocked);
            subMenu.findItem(R.id.menu_unlock).setVisible(isParticipantLocked);

            subMenu.findItem(R.id.menu_call).setVisible(conference != null && !conference.getMyself().isObservedType() && !isParticipantInConf);
            subMenu.findItem(R.id.menu_hangup).setVisible(isParticipantInConf && hangUpEnabled && !conference.getMyself().isObservedType());

            subMenu.findItem(R.id.menu_control_localbox).setVisible(!conference.getMyself().isObservedType());

            //只有在线成员才可以进行远程控制
            subMenu.findItem(R.id.menu_control_localbox).setVisible(isParticipantInConf);

            // While a control contact is set, the remote-control item shows on that contact's menu
            // alone, whatever the checks above decided.
            if (controlModel.getControlContact() != null) {
                if (controlModel.getControlContact().getId() == participant.getContactId()) {
                    subMenu.findItem(R.id.menu_control_localbox).setVisible(true);
                } else {
                    subMenu.findItem(R.id.menu_control_localbox).setVisible(false);
                }
            }
        }

        // Applied last, so it overrides both branches: when ConfUtil.imOtherThanMainClass holds,
        // the floor, mute, call and hang-up items are hidden.
        if (ConfUtil.imOtherThanMainClass(conference)) {
            subMenu.findItem(R.id.menu_take_floor).setVisible(false);
            subMenu.findItem(R.id.menu_reject_floor).setVisible(false);
            subMenu.findItem(R.id.menu_unmute).setVisible(false);
            subMenu.findItem(R.id.menu_mute).setVisible(false);
            subMenu.findItem(R.id.menu_call).setVisible(false);
            subMenu.findItem(R.id.menu_hangup).setVisible(false);
        }

        // One item both starts and stops control, so its title follows whether a local control
        // session is active.
        if (controlModel != null && controlModel.isControlling()) {
            subMenu.findItem(R.id.menu_control_localbox).setTitle("取消控制本地");
        } else {
            subMenu.findItem(R.id.menu_control_localbox).setTitle("控制本地");
        }

    }

    /**
     * Rechecks that the participant is still in the conference, since they may have left while the
     * menu was open, then sends the chosen action to the control model. Reject floor sends the
     * same mute request as mute.
     */
    private void handleMenuItem(final MenuItem item, final IMHParticipant participant) {
        if (conference == null) {
            return;
        }

        if (participant == null || !conference.getParticipants().contains(participant)) {
            WidgetUtil.showToast("此成员已离开会议群");
            return;
        }

        switch (item.getItemId()) {
            case R.id.menu_reject_floor:
                controlModel.requestMuteParticipant(participant, true);
                break;
            case R.id.menu_take_floor:
                controlModel.requestAttendance(participant, true);
                break;
            case R.id.menu_lock:
                controlModel.lockParticipant(participant, true);
                break;
            case R.id.menu_unlock:
                controlModel.lockParticipant(participant, false);
                break;
            case R.id.menu_call:
                controlModel.inviteParticipant(participant);
                break;
            case R.id.menu_hangup:
                controlModel.requestHangup(participant);
                break;
            case R.id.menu_unmute_localmic:
                controlModel.requestMicMuted(false);
                break;
            case R.id.menu_mute_localmic:
                controlModel.requestMicMuted(true);
                break;
            case R.id.menu_unmute:
                controlModel.requestMuteParticipant(participant, false);
                break;
            case R.id.menu_mute:
                controlModel.requestMuteParticipant(participant, true);
                break;
            // Stops an active session by posting StopLocalControl; otherwise starts one after a
            // permission check.
            case R.id.menu_control_localbox:
                //电视远程控制遥控器
                if (controlModel != null && controlModel.isControlling()) {
                    EventBus.getDefault().post(new ConferenceDetailFragment.StopLocalControl());
                } else {
                    startLocalControl(participant);
                }
        }
    }

    /**
     * Starts control only when the contact service answers true for the participant's contact. The
     * control model then switches to that contact and cancels its screen layout, and a
     * local-control event with the user id is posted. A false or null answer shows a no-permission
     * toast.
     */
    private void startLocalControl(final IMHParticipant participant) {
        MHCore.getInstance().getContactService().checkAuthPush(participant.getContactId(), new MHOperationCallback<Boolean, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable Boolean isControlledScreen) {
                if (isControlledScreen != null && isControlledScreen) {
                    controlModel.startControl(ContactUtil.contactById(participant.getContactId()));
                    controlModel.cancelScreenLayout();
                    EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventLocalControl(true, participant.getUserId()));
                } else {
                    WidgetUtil.showToast("您当前无权限控制此终端");
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable Types.Ignored downstreamParam) {

            }
        });
    }

    /**
     * Passes the participant attached to the menu, with the chosen item, to handleMenuItem.
     */
    IconContextMenu.IconContextItemSelectedListener contextMenuListener = new IconContextMenu.IconContextItemSelectedListener() {
        @Override
        public void a(MenuItem item, Object obj) {
            final IMHParticipant participant = (IMHParticipant) obj;
            handleMenuItem(item, participant);
        }
    };

    /**
     * Example: clicks at 1000 ms and 1150 ms give a single click, then a full-screen event. The
     * second click does not update lastClickTime, so a third click at 1250 ms counts as a single
     * click again. A click on an empty cell posts a screen-click event with true. In a P2P
     * conference a member click does nothing further.
     */
    private MHMemberGridView.OnItemClickListener itemClickListener = new MHMemberGridView.OnItemClickListener() {
        @Override
        public void onItemClick(IMHParticipant participant) {
            // A second click within 200 ms is treated as a full screen toggle
            if (System.currentTimeMillis() - lastClickTime > 200) {
                lastClickTime = System.currentTimeMillis();
                if (participant == null || conference == null || conference.isTypeP2p()) {
                    if (participant == null) {
                        EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventScreenClick(true));
                    }
                    return;
                }

                EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventScreenClick(false));

                // A participant who has left gets a toast and a refreshed grid instead of a menu.
                if (!conference.getParticipants().contains(participant)) {
                    WidgetUtil.showToast("此成员已离开会议群。已为您刷新最新会议成员");
                    updateMemberGrid();
                    refreshStreamsAsync(null);
                } else {
                    showContextMenu(participant);
                }
            } else {
                EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventFullScreenClick());
            }
        }

    };

    /**
     * Page changes need no work here. Participant changes on the grid recompute streams when shown
     * and redraw the filter marks.
     */
    private MHMemberGridView.OnPageScrolledListener pageScrollListener = new MHMemberGridView.OnPageScrolledListener() {
        @Override
        public void onPageChanged(int index) {

        }

        @Override
        public void onParticipantsChanged() {
            refreshIfShown();
            gridView.refreshFilterIndicators();
        }

        private void refreshIfShown() {
            if (ConferenceDetailFragment.this.shown && ConferenceDetailFragment.this.conference != null) {
                ConferenceDetailFragment.this.refreshStreamsAsync(null);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MHConferenceModel.MessageEventVideoEnable event) {
        if (!shown || conference == null || conferenceInfoModel == null) {
            return;
        }

        if (event.isEnabled()) {
            refreshStreamsAsync(null);
        } else {
            conferenceInfoModel.setStreams(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventInviteFinish event) {
        if (shown && conference != null) {
            updateMemberGrid();
            refreshStreamsAsync(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceDetailModel.MessageEventMemberCountChanged event) {
        if (shown && conference != null) {
            gridView.setHiCapMembersCount(conference, conference.getMemberCount(), conferenceInfoModel);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceDetailModel.MessageEventMemberAdd event) {
        if (!shown || conference != null) {
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceDetailModel.MessageEventMemberTakeFloor event) {
        if (shown && conference != null) {
            IMHParticipant p = conference.getMemberByMemberId(event.getMemberId());
            if (p != null && p.isInConf() && event.isTakeFloor()) {
                updateMemberGrid();
                refreshStreamsAsync(null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceDetailModel.MessageEventMemberStatusChanged event) {
        if (!shown || conference == null) {
            return;
        }

        IMHParticipant memberByMemberId = conference.getMemberByMemberId(event.getMemberId());
        Set<IMHParticipant> refreshParticipants = new HashSet<>();
        refreshParticipants.add(memberByMemberId);

        refreshStreamsAsync(refreshParticipants);
    }

    /**
     * Empty marker event posted to EventBus to ask for the local control session to end.
     */
    class StopLocalControl {
    }
}
