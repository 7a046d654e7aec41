/*
 * Shows a group invitation built from intent extras and, for the invitee, lets them accept it
 * through the group service. initLayout picks the message text and hides the accept button when
 * the invitation was sent by me. setListener wires accept to join, which shows progress and calls
 * acceptRealnameGroup; on success it opens the joined group's session and closes. On failure the
 * screen stays open with a toast, so the user may tap again.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

/**
 * An invitation to join a group, opened from its chat message (extras "groupid", "groupname",
 * "inviter" (contact id), "direction_send" (the invitation was sent by me), "calllogid").
 * The invitee joins with one tap; the inviter only sees the invitation.
 */
public class GroupApplicationActivity extends BaseActivity {

    /**
     * The id passed to acceptRealnameGroup. It is read once in initLayout.
     */
    String groupId;
    boolean sentByMe;

    @Override
    public int getResID() {
        return R.layout.activity_invitation;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("群邀请");
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupid");
        sentByMe = intent.getBooleanExtra("direction_send", false);
        String groupName = intent.getStringExtra("groupname");
        // A missing inviter extra defaults to -1. When no contact is found here, the message shows
        // an empty inviter name.
        MHIContact inviter = ContactUtil.contactById(intent.getLongExtra("inviter", -1));
        String inviterName = inviter == null ? "" : inviter.getRealName();
        TextView messageView = (TextView) findViewById(R.id.tv_invitation_message);
        if (sentByMe) {
            messageView.setText(String.format("您邀请了好友加入群\"%s\"", groupName));
            // setListener still attaches the listener, but with the button gone the inviter cannot
            // trigger join.
            findViewById(R.id.btn_invitation_accept).setVisibility(View.GONE);
        } else {
            messageView.setText(String.format("%s邀请您加入群\"%s\"", inviterName, groupName));
        }
    }

    @Override
    public void setListener(Activity activity) {
        super.setListener(activity);
        findViewById(R.id.btn_invitation_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
    }

    private void join() {
        progressHandler.showProgress("正在加入...");
        MHCore.getInstance().getGroupService().acceptRealnameGroup(groupId, new MHOperationCallback<MHIGroup, Types.Ignored>() {
            @Override
            public void onSuccess(final MHIGroup group) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHandler.dismissProgress();
                        // A null group on success still closes the screen, just without opening a
                        // session.
                        if (group != null) {
                            Intent intent = new Intent(GroupApplicationActivity.this, SessionActivity.class);
                            intent.putExtra("id", SessionUtil.getSessionByGroup(group).getId());
                            startActivity(intent);
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int code, Types.Ignored data) {
                // The failure path also runs on the main thread because it touches the progress
                // dialog and a toast.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHandler.dismissProgress();
                        showToast("加入群失败");
                    }
                });
            }
        });
    }
}
