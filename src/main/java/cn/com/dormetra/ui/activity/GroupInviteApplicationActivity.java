/*
 * Shows one or more real-name group join applications for review and lets the user approve
 * invitees one at a time or all at once. initLayout reads application ids from the launching
 * Intent into the shared applications list. That list then backs the list adapter, the pending
 * count and the approve-all batch. Every approval goes through the static approveInvitees, whose
 * success posts message 20102 back through progressHandler; postHandle then redraws the list,
 * recomputes the approve-all button and refreshes each application. When the first application's
 * inviter is the current contact, approve buttons are hidden and unresolved invitees are marked as
 * invited.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.GroupInviteApplicationAdapter;
import cn.com.dormetra.ui.adapter.GroupPendingMemberAdapter;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4RealnameGroupApplication;
import com.telvilix.mhsdk.group.RealnameGroupApplication;
import com.telvilix.mhsdk.group.RealnameGroupInviteEvent;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

public class GroupInviteApplicationActivity extends BaseActivity implements GroupPendingMemberAdapter.IEventListener {

    // 必须数据
    MHIGroup group;
    /**
     * Filled once in initLayout, in Intent order; index 0 decides the group and isInvitedByMe, and
     * the whole list is read again on every pending count and batch approval.
     */
    ArrayList<RealnameGroupApplication> applications = new ArrayList<>();

    // 状态
    boolean isInvitedByMe;          // 本人发起的邀请

    // UI
    InviteeAdapter inviteeAdapter;  // 邀请详情列表适配器

    // View
    private TextView groupNameView;         // 群名
    private TextView membersNumberView;     // 群人数
    private TextView titleView;             // 标题
    private ListView inviteeListView;       // 邀请详情列表
    private Button approveAllButton;        // 全部通过按钮

    /**
     * 获取布局 id
     */
    @Override
    public int getResID() {
        return R.layout.activity_group_invite_application;
    }

    /**
     * 据活动得到的数据初始化布局
     */
    @Override
    public void initLayout() {
        super.initLayout();

        // 获取 Views
        getActionBar().setTitle("申请添加成员");
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        membersNumberView = (TextView) findViewById(R.id.tv_members_number);
        titleView = (TextView) findViewById(R.id.tv_title);
        inviteeListView = (ListView) findViewById(R.id.lv_invitees);
        approveAllButton = (Button) findViewById(R.id.btn_approve_all);

        // 获取 Intent
        Intent intent = getIntent();
        // This group is used only to resolve application ids; the group field shown on screen is
        // taken later from the first application.
        String groupId = intent.getStringExtra("groupid");
        MHIGroup groupFromIntent = GroupUtil.getGroupById(groupId);

        // Returns before navigateUp, so nothing is drawn when the id does not resolve to a group.
        if (groupFromIntent == null) {
            WidgetUtil.showToast("内部异常：group == null");
            finish();
            return;
        }

        // A single id under "application" takes precedence over "application_list"; -1 is the
        // default for an absent single extra, so the two extras are never combined.
        int applicationId = intent.getIntExtra("application", -1);
        if (applicationId != -1) {
            RealnameGroupApplication application = groupFromIntent.getRealnameApplication(applicationId);
            applications.add(application);
        }
        else {
            ArrayList<Integer> applicationIds = intent.getIntegerArrayListExtra("application_list");
            if (applicationIds != null) {
                for (int id : applicationIds) {
                    RealnameGroupApplication application = groupFromIntent.getRealnameApplication(id);
                    applications.add(application);
                }
            }
        }
        // Reached when neither extra yields an id, for example an absent or empty
        // "application_list".
        if (applications.size() == 0) {
            WidgetUtil.showToast("入群申请已失效");
            finish();
            return;
        }

        // 据第一个申请确定群及邀请人
        RealnameGroupApplication applicationZero = applications.get(0);
        group = applicationZero.getGroup();
        // Compares with ==, so the screen counts as sent by the current user only when the inviter
        // is the same object ContactUtil returns.
        isInvitedByMe = (applicationZero.getInviter() == ContactUtil.currentContact());

        // 显示界面
        navigateUp();
    }

    /**
     * 显示群信息与邀请列表
     */
    private void navigateUp() {
        // 显示群名
        groupNameView.setText(group.getName());
        // 显示群人数
        String membersNumberText = String.format(Locale.getDefault(), "%d人", group.getMemberCount());
        membersNumberView.setText(membersNumberText);

        // 显示标题
        String titleText;
        if (isInvitedByMe) {
            // The approve-all visibility set at the end of navigateUp keeps this GONE for
            // invitations sent by the current user.
            approveAllButton.setVisibility(View.GONE);
            titleText = "该邀请已发送";
        } else {
            titleText = "请您审批如下入群申请";
        }
        titleView.setText(titleText);

        // 初始化列表
        TextView emptyView = (TextView) findViewById(R.id.tv_empty_view);
        inviteeListView.setEmptyView(emptyView);
        emptyView.setText("入群邀请信息");
        inviteeAdapter = new InviteeAdapter(applications);
        inviteeListView.setAdapter(inviteeAdapter);

        // 一键通过按钮
        approveAllButton.setVisibility(!isInvitedByMe && countPendingInvitees() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置监听器
     */
    @Override
    public void setListener(Activity activity) {
        super.setListener(activity);

        approveAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the invite events of all applications as one unfiltered batch; the same
                // 20102 code used by single approval routes the result to postHandle.
                approveInvitees(group, collectInviteEvents(), progressHandler, 20102);
            }
        });

    }

    /**
     * 从申请收集邀请
     */
    private ArrayList<RealnameGroupInviteEvent> collectInviteEvents() {
        ArrayList<RealnameGroupInviteEvent> result = new ArrayList<>();
        for (RealnameGroupApplication application : applications) {
            result.addAll(application.getInvitees());
        }
        return result;
    }

    /**
     * 通过邀请回调
     */
    @Override
    public void onClickApprove(MHIContact contact) {
        // Builds a fresh event for just this contact, marked not rejected, instead of reusing the
        // event stored in the application.
        Collection<RealnameGroupInviteEvent> invitedPersons = new HashSet<>();
        RealnameGroupInviteEvent invitedPerson = new RealnameGroupInviteEvent(contact);
        invitedPerson.setRejected(false);
        invitedPersons.add(invitedPerson);

        approveInvitees(group, invitedPersons, progressHandler, 20102);

    }

    /**
     * 通过受邀人
     */
    public static void approveInvitees(MHIGroup group, Collection<RealnameGroupInviteEvent> invitedPersons,
                                       final ProgressHandler progressHandler, final int messageWhat) {

        // Uses only its arguments, not activity state. A negative messageWhat suppresses the
        // completion message.
        progressHandler.showProgress("操作中，请稍候...");

        // The second argument is null. On error the progress closes with a retry prompt and no
        // message is posted, so postHandle runs only after a successful approval.
        MHCore.getInstance().getGroupService().approveRealnameInvitees(group, null, invitedPersons,
                new MHOperationCallback.SimpleCallback() {
                    @Override
                    public void onDone() {
                        progressHandler.dismissProgress();
                        if (messageWhat >= 0) {
                            progressHandler.postMessage(messageWhat, null);
                        }
                    }

                    @Override
                    public void onError(int i) {
                        progressHandler.dismissProgress("发送失败，请重试");
                    }
                });
    }

    /**
     * 处理操作完成后的消息
     */
    @Override
    public void postHandle(Message message) {
        switch (message.what) {
            case 20102:
                // Rows are redrawn and the button recounted first; each application is refreshed
                // afterwards.
                inviteeAdapter.notifyDataSetChanged();
                // 一键通过按钮
                approveAllButton.setVisibility(countPendingInvitees() > 1 ? View.VISIBLE : View.GONE);
                for (RealnameGroupApplication application : applications) {
                    application.refresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询所有待处理邀请数目
     */
    private int countPendingInvitees() {
        // Counts invite events, not distinct contacts, so a contact invited in two applications
        // counts twice. An event counts only when it is not rejected and its contact is neither a
        // member nor a pending member.
        int pendingInvitees = 0;
        Collection<RealnameGroupInviteEvent> invitedPersons = collectInviteEvents();
        for (RealnameGroupInviteEvent inviteEvent : invitedPersons) {
            MHIContact contact = inviteEvent.getContact();
            if (!group.isMember(contact) && !group.isPendingMember(contact)) {
                if (!inviteEvent.isRejected()) {
                    pendingInvitees += 1;
                }
            }
        }
        return pendingInvitees;
    }

    /**
     * 刷新尚未更新的申请
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each application reported as not up to date is cast to the watchable subtype, given
        // status 3 and refreshed; an application of any other type would throw ClassCastException
        // here.
        if (applications.size() > 0) {
            for (RealnameGroupApplication application : applications) {
                if (!application.isUpToDate()) {
                    MHWatch4RealnameGroupApplication.WatchableRealnameGroupApplication app =
                            (MHWatch4RealnameGroupApplication.WatchableRealnameGroupApplication) application;
                    app.setStatus(3);
                    application.refresh();
                }
            }
        }
    }

    /**
     * 邀请详情适配器
     */
    class InviteeAdapter extends GroupInviteApplicationAdapter {

        public InviteeAdapter(ArrayList<RealnameGroupApplication> applications) {
            super(applications, GroupInviteApplicationActivity.this);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            View view = super.getItemView(position, convertView, parent);
            // The cast relies on the base adapter's getItemView storing a
            // GroupPendingMemberAdapter.ViewHolder as the row's tag.
            GroupPendingMemberAdapter.ViewHolder vh = (GroupPendingMemberAdapter.ViewHolder) view.getTag();
            // Only rows on a screen sent by the current user change. The approve button becomes
            // INVISIBLE, which keeps its layout space, and an invitee who is neither member nor
            // pending is labelled as invited.
            if (isInvitedByMe) {
                vh.approveButton.setVisibility(View.INVISIBLE);
                MHIContact inviteeContact = (MHIContact) getItem(position);
                if (!group.isMember(inviteeContact) && !group.isPendingMember(inviteeContact)) {
                    vh.statusText.setText("已邀请");
                    vh.statusText.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }
}
