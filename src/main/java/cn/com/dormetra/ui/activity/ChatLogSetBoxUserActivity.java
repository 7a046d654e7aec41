package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * An invitation to become a user of a box, opened from its chat message (extras "boxid" (long),
 * "boxName", "inviter" (contact id), "direction_send" (sent by me)). The invitee accepts with one tap.
 */
public class ChatLogSetBoxUserActivity extends BaseActivity {

    /**
     * Set in initLayout and passed to becomeDeviceUserByRequest. It is null when the id is missing
     * (-1) or not known locally.
     */
    MHIContact box;

    @Override
    public int getResID() {
        return R.layout.activity_invitation;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("会议终端使用邀请");
        Intent intent = getIntent();
        box = ContactUtil.contactById(intent.getLongExtra("boxid", -1));
        boolean sentByMe = intent.getBooleanExtra("direction_send", false);
        String boxName = intent.getStringExtra("boxName");
        MHIContact inviter = ContactUtil.contactById(intent.getLongExtra("inviter", -1));
        TextView messageView = (TextView) findViewById(R.id.tv_invitation_message);
        // Both cases show the sender's wording and hide accept, so accept is only offered for a
        // received invitation with a known box.
        if (sentByMe || box == null) {
            messageView.setText(String.format("您邀请了好友使用会议终端\"%s\"", boxName));
            findViewById(R.id.btn_invitation_accept).setVisibility(View.GONE);
        } else {
            // A missing inviter leaves the name blank instead of failing.
            messageView.setText(String.format("%s邀请您使用会议终端\"%s\"",
                    inviter == null ? "" : inviter.getRealName(), boxName));
        }
    }

    @Override
    public void setListener(Activity activity) {
        super.setListener(activity);
        findViewById(R.id.btn_invitation_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressHandler.showProgress("正在处理...");
                MHCore.getInstance().getContactService().becomeDeviceUserByRequest(box, new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onDone() {
                        done("您已成为使用人", true);
                    }

                    @Override
                    protected void onError(int code) {
                        done("操作失败", false);
                    }
                });
            }
        });
    }

    /**
     * The callback may arrive off the main thread, so the dialog and toast go through
     * runOnMainThread. Only success closes the screen, so after an error the user can tap again.
     */
    private void done(final String message, final boolean accepted) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressHandler.dismissProgress();
                showToast(message);
                if (accepted) {
                    finish();
                }
            }
        });
    }
}
