/*
 * Shows an invitation to join a named group and lets the user accept it. initViews reads the group
 * id, group name, inviter id and call-log id from intent extras and resolves them to local
 * records. If any required piece is missing, it shows the expiry toast and closes. attachActivity
 * then wires the join button, so initViews must already have set joinButton and the resolved
 * fields. On a successful ServerApi.joinGroup call, the invitation message is marked handled and
 * saved, the group is created locally if absent and marked joined, and the group's session screen
 * replaces this one.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.CallLog;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.PhoneCallManager;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.Session;

import java.util.Locale;

import org.json.JSONObject;

import unnamed.ServerApi;
import unnamed.UiUtil;

/**
 * 描述: 加入实名团队的邀请
 */
public class GroupInvitationActivity extends BaseActivity {

  /**
   * True when the current user sent the invitation. It only switches which divider shows and skips
   * the handled/unhandled button logic.
   */
  boolean sendDirection;

  String groupId;
  String groupName;
  Group group;

  Contact inviter;
  CallLog.CallLogMessage callLogMessage;
  CallLog callLog;

  /**
   * 群名称
   */
  private TextView groupNameView;
  private TextView memberCountView;

  /**
   * 群邀请信息
   */
  private TextView inviteTextView;

  /**
   * 加入
   */
  private Button joinButton;

  /**
   * 不加入
   **/
  private Button rejectButton;

  @Override
  public final int getLayoutId() {
    return R.layout.fragment_secretary_invitation;
  }

  @Override
  public final void initViews() {
    super.initViews();
    getActionBar().setTitle("实名团队邀请");
    groupNameView = (TextView) findViewById(R.id.textView_group_name);
    memberCountView = (TextView) findViewById(R.id.textView_member_count);
    inviteTextView = (TextView) findViewById(R.id.textView_description);
    joinButton = (Button) findViewById(R.id.button_ok);
    rejectButton = (Button) findViewById(R.id.button_cancel);

    Intent intent = getIntent();

    /**
     * 邀请
     */
    sendDirection = intent.getBooleanExtra("direction_send", false);

    groupId = intent.getStringExtra("groupid");
    groupName = intent.getStringExtra("groupname");

    long inviterId = intent.getLongExtra("inviter", -1);

    long calllogid = intent.getLongExtra("calllogid", -1);
    callLog = CallLog.findById(calllogid);
    if (callLog != null) {
      CallLog.CallLogItem callLogItem = callLog.getItem();
      // Only a CallLogMessage item is kept. Any other item, or no call log, leaves callLogMessage
      // null and leads to the expiry path below.
      if (callLogItem instanceof CallLog.CallLogMessage) {
        callLogMessage = (CallLog.CallLogMessage) callLogItem;
      }
    }

    group = Group.findById(groupId);
    inviter = Contact.findById(inviterId);

    // group is not required here, because the invited group may not be stored locally yet; the
    // join success handler creates it.
    if (groupId == null
        || groupName == null
        || inviter == null
        || callLogMessage == null) {
      UiUtil.showToast("此邀请已过期");
      finish();
      return;
    }

    findViewById(R.id.divider_1).setVisibility(sendDirection ? View.VISIBLE : View.GONE);
    findViewById(R.id.divider_2).setVisibility(sendDirection ? View.GONE : View.VISIBLE);

    // For a received invitation that is already handled, the OK button is hidden and the handled
    // label is shown instead.
    if (!sendDirection) {
      if (callLogMessage.isHandled()) {
        findViewById(R.id.button_ok).setVisibility(View.GONE);
        findViewById(R.id.textView_inviation_handled).setVisibility(View.VISIBLE);
      } else {
        findViewById(R.id.button_ok).setVisibility(View.VISIBLE);
        findViewById(R.id.textView_inviation_handled).setVisibility(View.GONE);
      }
    }

    // The reject button is hidden on every path, but INVISIBLE keeps its space in the layout.
    rejectButton.setVisibility(View.INVISIBLE);

    groupNameView.setText(groupName);
    if (group == null) {
      memberCountView.setVisibility(View.GONE);
    } else {
      String memberCountText = String.format(Locale.getDefault(), "%d人", group.getMemberCount());
      memberCountView.setText(memberCountText);

      // A group that is stored, not removed and already joined disables the join button and shows
      // the joined text.
      if (!group.isRemoved() && group.isJoined()) {
        joinButton.setText("您已接受并加入实名团队");
        joinButton.setEnabled(false);
      }
    }

    String inviteText = String.format(Locale.getDefault(), "%s邀请您加入实名团队", inviter.getName());
    inviteTextView.setText(inviteText);
  }

  @Override
  public final void attachActivity(Activity activity) {
    super.attachActivity(activity);

    /**
     * 加入群组
     */
    joinButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The server join is requested only when the group is unknown, removed or not joined.
        // Otherwise the invitation is just marked handled locally.
        if (group == null
            || group.isRemoved()
            || !group.isJoined()) {
          // 群不存在或尚未加入
          uiHandler
              .showProgress("正在加入实名团队，请稍候...");
          ServerApi.joinGroup(groupId, new ServerApi.JoinGroupListener() {
            @Override
            public void onJoinSuccess(JSONObject jo) {
              callLogMessage.markHandled();
              PhoneCallManager.getInstance().updateCallLog(callLog);

              // The group is looked up again after success. If it is still not stored, a new
              // record with the invited id and name is created and registered.
              group = Group.findById(groupId);
              if (group == null) {
                group = new Group(groupId, groupName);
                PhoneCallManager.getInstance().addGroup(group);
              }
              group.setJoined(true, null);
              uiHandler.sendMessage(10001, null);

              // 保存入群记录
              CallLog.addGroupLog(group, "\u60A8\u5DF2\u88AB\u9080\u8BF7\u8FDB\u5B9E\u540D\u56E2\u961F");

              // 直接转到讨论组
              Session session = Session.forGroup(group, true);
              // The screen finishes after starting the session, so going back does not return to
              // an invitation that has been accepted.
              Intent intent = new Intent(GroupInvitationActivity.this, SessionActivity.class);
              intent.putExtra("id", session.getId());
              startActivity(intent);
              group.setFlag(16, true);
              PhoneCallManager.getInstance().updateGroup(group);
              finish();
            }

            @Override
            public void onJoinFailed(int errCode, JSONObject jo) {
              // Error code 404 gets the dissolved-group message. Every other failure asks the user
              // to retry, and the invitation stays unhandled.
              if (errCode == 404) {
                uiHandler.showError("此群已被群主解散，无法加入");
              } else {
                uiHandler.showError("加入失败，请重试");
              }
            }
          });
        } else {
          // 群已经加入
          joinButton.setText("您已接受并加入实名团队");

          callLogMessage.markHandled();
          PhoneCallManager.getInstance().updateCallLog(callLog);
        }
      }
    });
  }
}
