/*
 * Looks up the contact by id, prefills the message with the current user's name, and on send
 * passes the edited text to addFriend. A missing contact closes the screen in initLayout and also
 * makes setListener skip the button, which would have no target. done brings the callbacks back to
 * the main thread and closes the screen only after a successful send.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * Sends a friend request with a message to a contact (extra "contact_id").
 */
public class ContactConfirmActivity extends BaseActivity {

    MHIContact contact;
    EditText messageEdit;

    @Override
    public int getResID() {
        return R.layout.activity_contact_confirm;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        contact = ContactUtil.contactById(getIntent().getLongExtra("contact_id", -1));
        if (contact == null) {
            finish();
            return;
        }
        setTitle("好友验证");
        ((TextView) findViewById(R.id.tv_confirm_name)).setText(contact.getRealName());
        messageEdit = (EditText) findViewById(R.id.et_confirm_message);
        // The prefill is "我是" followed by the current user's real name, and the user can edit it
        // before sending.
        messageEdit.setText("我是" + ContactUtil.currentContact().getRealName());
    }

    @Override
    public void setListener(Activity activity) {
        super.setListener(activity);
        if (contact == null) {
            return;
        }
        findViewById(R.id.btn_confirm_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressHandler.showProgress("正在发送...");
                // The text is read at tap time, so any edits made since the screen opened are
                // sent.
                MHCore.getInstance().getContactService().addFriend(contact, false, messageEdit.getText().toString(),
                        new MHOperationCallback.SimpleCallback() {
                            @Override
                            protected void onDone() {
                                done("好友验证已发送", true);
                            }

                            @Override
                            protected void onError(int code) {
                                done("发送失败", false);
                            }
                        });
            }
        });
    }

    /**
     * On failure the screen stays open with the typed message, so the user can send again.
     */
    private void done(final String message, final boolean sent) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressHandler.dismissProgress();
                showToast(message);
                if (sent) {
                    finish();
                }
            }
        });
    }
}
