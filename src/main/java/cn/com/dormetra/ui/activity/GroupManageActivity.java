/*
 * Settings screen for one group, opened with a "groupid" extra. It toggles share-id and
 * conference-authority switches, opens the pending-members list, and picks a new owner, main
 * classroom or main lecturer through PickContactActivity. Picker results return to
 * onActivityResult under request codes 1, 2 and 3 and are routed to the matching handler, which
 * calls the group service. Watchers on the group service and on the group are added in onCreate
 * and removed in onDestroy. They close the screen when this group is removed and refresh the
 * pending-member count when members change, as onResume also does.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHIGroupFactory;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.group.MHWatch4GroupFactory;
import com.telvilix.mhsdk.group.RealnameGroupApplication;
import com.telvilix.mhsdk.group.RealnameGroupInviteEvent;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

import junit.framework.Assert;

public class GroupManageActivity extends BaseActivity {

    /**
     * Tells handleMainRoleResult which role a picker result sets; request code 2 maps to
     * MAINCLASSROOM and 3 to MAINCLECTURER.
     */
    public enum SelectType {
        MAINCLASSROOM,
        MAINCLECTURER,
    }

    /**
     * Resolved once from the Intent in onCreate; stays null when the "groupid" extra is empty or
     * unknown. The groupFactoryWatcher compares removed groups against this same instance.
     */
    private MHIGroup group;

    /**
     * Filled by ButterKnife.bind in onCreate, so these views are usable only after that call.
     */
    @BindView(R.id.switch_open_shareid) CheckBox switchOpenShareid;
    @BindView(R.id.RelativeLayoutOpenShareId) View layoutOpenShareId;
    @BindView(R.id.layout_pending_members) View layoutPendingMenbers;
    @BindView(R.id.switch_open_conference_authority) CheckBox switchOpenConfAuthority;
    @BindView(R.id.layout_transfer_owner) View layoutTransferOwner;
    @BindView(R.id.layout_group_main_class) View layoutSetMainClass;
    @BindView(R.id.layout_group_main_lecture) View layoutSetMainLecture;
    @BindView(R.id.tv_main_class_name) TextView tvMainClass;
    @BindView(R.id.tv_main_lecture_name) TextView tvMainLecture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before binding, since ButterKnife looks the annotated ids
        // up in the current layout.
        setContentView(R.layout.fragment_group_manage);
        ButterKnife.bind(this);

        String data = getIntent().getStringExtra("groupid");
        if(!TextUtils.isEmpty(data)) {
            group = GroupUtil.getGroupById(data);
        }
        // Registered right after the group is resolved; onDestroy removes both watchers, using the
        // same null guard on group.
        MHCore.getInstance().getGroupService().addWatcher(groupFactoryWatcher);
        if (group != null)
            group.watch(groupWatcher);
        // Views are filled before listeners are attached, so the initial setChecked calls in
        // initView reach no listener and send nothing to the service.
        initView();
        setListener();
    }

    public void initView() {
        super.initLayout();
        // Real-name groups use the pending-members entry instead of a share id, so exactly one of
        // the two rows is visible.
        if(group.isRealnameGroup()) {
            layoutPendingMenbers.setVisibility(View.VISIBLE);
            layoutOpenShareId.setVisibility(View.GONE);
        }
        else {
            layoutPendingMenbers.setVisibility(View.GONE);
            layoutOpenShareId.setVisibility(View.VISIBLE);
        }
        // The share switch is checked exactly when the group currently has a non-empty share id.
        boolean openShareid = !StringUtil.isEmpty(group.getShareId());
        switchOpenShareid.setChecked(openShareid);
        switchOpenConfAuthority.setChecked(group.isOpenConfAuthority());

        // A positive id means the role is set; if that id has no cached contact, a blank name is
        // shown rather than the unset label.
        if(group.getMainClassId() > 0) {
            MHIContact contact = ContactUtil.contactById(group.getMainClassId());
            tvMainClass.setText(contact != null ? contact.getRealName() : "");
        }
        else {
            tvMainClass.setText("未设置");
        }
        if (group.getMainLecturerId() > 0) {
            MHIContact contact = ContactUtil.contactById(group.getMainLecturerId());
            tvMainLecture.setText(contact != null ? contact.getRealName() : "");
        }
        else {
            tvMainLecture.setText("未设置");
        }
    }

    @Override
    public int getResID() {
        return R.layout.fragment_group_manage;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the pending count whenever the screen returns, for example from the
        // pending-members screen it opens.
        navigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MHCore.getInstance().getGroupService().removeWatcher(groupFactoryWatcher);
        if (group != null)
            group.removeWatcher(groupWatcher);
    }

    public void setListener() {
        switchOpenShareid.setOnCheckedChangeListener(shareIdCheckedListener);
        switchOpenConfAuthority.setOnCheckedChangeListener(confAuthorityCheckedListener);
        layoutPendingMenbers.setOnClickListener(pendingMembersClickListener);
        layoutTransferOwner.setOnClickListener(transferOwnerClickListener);
        layoutSetMainClass.setOnClickListener(setMainClassClickListener);
        layoutSetMainLecture.setOnClickListener(setMainLectureClickListener);
    }

    View.OnClickListener pendingMembersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GroupManageActivity.this, GroupPendingMembersActivity.class);
            intent.putExtra("groupid", group.getId());
            startActivity(intent);
        }
    };

    CompoundButton.OnCheckedChangeListener shareIdCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean checked) {
            group.getId();
            MHOperationCallback.SimpleCallback callback = new MHOperationCallback.SimpleCallback() {
                @Override
                public void onError(int i) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is detached while the switch is reverted so the revert
                            // does not start another service call, then attached again.
                            switchOpenShareid.setOnCheckedChangeListener(null);
                            switchOpenShareid.setChecked(!checked);
                            switchOpenShareid.setOnCheckedChangeListener(shareIdCheckedListener);
                            WidgetUtil.showToast("操作失败，请重试");
                        }
                    });
                }

                @Override
                public void onDone() {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The switch already holds this value, so CompoundButton does not
                            // notify the listener again.
                            switchOpenShareid.setChecked(checked);
                        }
                    });
                }
            };
            MHCore.getInstance().getGroupService().setShareEnabled(group, checked, callback);
        }
    };

    /**
     * Same pattern as the share switch: every user toggle calls the service, and a failure rolls
     * the switch back with its listener detached.
     */
    CompoundButton.OnCheckedChangeListener confAuthorityCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean checked) {
            group.getId();
            MHOperationCallback.SimpleCallback callback = new MHOperationCallback.SimpleCallback() {

                @Override
                protected void onDone() {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            switchOpenConfAuthority.setChecked(checked);
                        }
                    });
                }

                @Override
                protected void onError(int i) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            WidgetUtil.showToast("设置失败");
                            switchOpenConfAuthority.setOnCheckedChangeListener(null);
                            switchOpenConfAuthority.setChecked(!checked);
                            switchOpenConfAuthority.setOnCheckedChangeListener(confAuthorityCheckedListener);
                        }
                    });
                }
            };
            MHCore.getInstance().getGroupService().setOpenConfAuthority(group, checked, callback);
        }
    };

    /**
     * Only the creator may transfer. The disabled list holds the current user and, in real-name
     * groups, every box contact among up to 9999 members, so the picker cannot offer them as the
     * new owner.
     */
    private View.OnClickListener transferOwnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!group.isCreator()) {
                getProgressHandler().showToast("您不是群主，不能转让");
            }
            else {
                ArrayList<Long> disabledIdList = new ArrayList<Long>();

                //将自己添加到禁用列表
                long myId = ContactUtil.currentContact().getId();
                disabledIdList.add(myId);

                for (MHIContact contact : group.getMembersLimit(9999)) {
                    if (group.isRealnameGroup() && contact.isBox()) {
                        disabledIdList.add(contact.getId());
                    }
                }

                Intent intent = new Intent(GroupManageActivity.this, PickContactActivity.class);
                intent.putExtra("title", "选择新群主");
                intent.putExtra("disabledIdList", disabledIdList);
                intent.putExtra("groupid", group.getId());
                startActivityForResult(intent, 1);
            }

        }
    };

    /**
     * Creator-only; the boxtype extra is passed to the picker, and the result returns under
     * request code 2.
     */
    private View.OnClickListener setMainClassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!group.isCreator())
                getProgressHandler().showToast("您不是群主，没有权限设置");
            else {
                Intent intent = new Intent(GroupManageActivity.this, PickContactActivity.class);
                intent.putExtra("title", "选择主教室");
                intent.putExtra("boxtype", true);
                intent.putExtra("groupid", group.getId());
                startActivityForResult(intent, 2);
            }
        }
    };

    /**
     * Same as the main-classroom picker, but the result returns under request code 3.
     */
    private View.OnClickListener setMainLectureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!group.isCreator())
                getProgressHandler().showToast("您不是群主，没有权限设置");
            else {
                Intent intent = new Intent(GroupManageActivity.this, PickContactActivity.class);
                intent.putExtra("title", "选择主讲人机位");
                intent.putExtra("boxtype", true);
                intent.putExtra("groupid", group.getId());
                startActivityForResult(intent, 3);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled pickers and unknown request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    handleTransferOwnerResult(data);
                    break;

                case 2:
                    handleMainRoleResult(SelectType.MAINCLASSROOM, data);
                    break;
                case 3:
                    handleMainRoleResult(SelectType.MAINCLECTURER, data);
                    break;
            }
        }
    }

    private void handleTransferOwnerResult(Intent data) {
        long[] selectIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
        // Transfer proceeds only for exactly one picked id that resolves to a cached contact, and
        // only after the user confirms in the dialog.
        if (selectIds.length == 1) {
            final MHIContact contact = ContactUtil.contactById(selectIds[0]);
            if (contact != null) {
                DialogUtil.showTwoButtonDialog(this, "群主管理权转让",
                        "确定将群主管理权转让给"+contact.getRealName()+"？转让后您将无法管理本群。",
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                transferOwner(contact);
                            }
                        });
            }
        }
    }

    private void handleMainRoleResult(final SelectType selectType, Intent data) {
        Assert.assertTrue(selectType == SelectType.MAINCLASSROOM || selectType == SelectType.MAINCLECTURER);
        String classRoomId = null;
        String speakerId = null;
        long[] selectIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
        // Nothing counts as chosen when the picker sets isSelectNullBoxType or returns no ids. The
        // role is then sent as an empty string; otherwise the first id is sent in decimal.
        // Example: MAINCLECTURER with ids {57, 80} gives speakerId "57" while classRoomId stays
        // null.
        boolean isSelectNone = data.getBooleanExtra("isSelectNullBoxType", false) || selectIds == null || selectIds.length == 0;
        if(selectType == SelectType.MAINCLASSROOM) {
            classRoomId = isSelectNone ? "" : String.valueOf(selectIds[0]);
        }
        else { // == MAINCLECTURER
            speakerId = isSelectNone ? "" : String.valueOf(selectIds[0]);
        }
        final String finalClassRoomId = classRoomId;
        final String finalSpeakerId = speakerId;
        // On success the label is redrawn from the id that was sent; if no cached contact matches
        // it, the label shows the unset text.
        MHCore.getInstance().getGroupService().setMainClassAndLecturer(group, classRoomId, speakerId, new MHOperationCallback.SimpleCallback() {
            @Override
            public void onDone() {
                if(selectType == SelectType.MAINCLASSROOM) {
                    MHIContact contact = ContactUtil.contactByIdString(finalClassRoomId);
                    tvMainClass.setText(contact == null ? "未设置" : contact.getRealName());
                }
                else {
                    MHIContact contact = ContactUtil.contactByIdString(finalSpeakerId);
                    tvMainLecture.setText(contact == null ? "未设置" : contact.getRealName());
                }
            }
        });
    }

    /**
     * Progress stays up until the service answers. On success the screen finishes, a pending-count
     * refresh is posted to the main thread, and the progress closes with a success message.
     */
    protected void transferOwner(MHIContact newOwner) {
        progressHandler.showProgress("正在转让群主管理权...");
        MHCore.getInstance().getGroupService().transferOwner(group, newOwner, new MHOperationCallback.SimpleCallback() {
            @Override
            public void onDone() {
                finish();
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        navigateUp();
                    }
                });
                progressHandler.dismissProgress("转让成功");
            }

            @Override
            public void onError(int i) {
                progressHandler.dismissProgress("操作失败，请重试");
            }
        });
    }

    MHWatch4GroupFactory.GroupFactoryWatcher groupFactoryWatcher = new MHWatch4GroupFactory.SimpleGroupFactoryWatcher() {
        @Override
        public void onGroupRemoved(MHIGroupFactory factory, MHWatch4GroupFactory.CachedGroups.Removed watchableItem) {
            // Identity comparison: only the group instance held by this screen closes it.
            if (watchableItem.item == group)
                finish();
        }
    };

    MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {

        @Override
        public void onMembersAdded(MHIGroup group1, MHWatch4Group.CachedMembers.Added added) {
            // Both membership events recount pending members, since a contact who joined or became
            // pending drops out of the count.
            navigateUp();
        }

        @Override
        public void onMembersUpdated(MHIGroup group1, MHWatch4Group.CachedMembers.Updated updated) {
            navigateUp();
        }
    };

    /**
     * 刷新待批准/待确认成员数目
     */
    private void navigateUp() {
        // The pending-count view is looked up on each call rather than bound.
        TextView tvPendingMember = (TextView) findViewById(R.id.tv_pending_member);
        String xxx = String.format(Locale.getDefault(), "待批准/待确认成员（%d）", countPendingMembers());
        tvPendingMember.setText(xxx);
    }

    /**
     * 计算待批准/待确认成员
     */
    private int countPendingMembers() {
        // The HashSet removes contacts invited by more than one application. Example: applications
        // inviting {A, B} and {B, C}, with A already a member, leave {B, C}; if getInviteesCount()
        // returns 2, the label shows 4.
        HashSet<MHIContact> pendingMembers = new HashSet<>();
        Iterable<RealnameGroupApplication> applications = group.getRealnameApplications(true);
        for (RealnameGroupApplication application : applications) {
            Collection<RealnameGroupInviteEvent> inviteEvents = application.getInvitees();
            for (RealnameGroupInviteEvent inviteEvent : inviteEvents) {
                MHIContact contact = inviteEvent.getContact();
                if (!group.isMember(contact) && !group.isPendingMember(contact)) {
                    pendingMembers.add(contact);
                }
            }
        }
        return pendingMembers.size() + group.getInviteesCount();
    }
}
