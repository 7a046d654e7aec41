/*
 * Handles an intent that asks to add one or more contacts as friends. initLayout collects contact
 * IDs from the intent's extras and data URI into a set. requestFriendVerification checks whether
 * all of them are already friends, and if not, asks the user for a verification message in a
 * dialog. Once the user confirms, sendVerificationRequests runs on a worker thread and sends a
 * friend request for each ID. The activity finishes when the dialog is cancelled, when everyone is
 * already a friend, or after the requests are sent.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.HashSet;

public class UrlHandlerActivity extends BaseActivity {
    @Override
    public int getResID() {
        return 0;
    }

    @Override
    public void initLayout() {
        super.initLayout();

        Intent intent = getIntent();
        MxLog.warn("intent action=%s, data=%s", intent.getAction(), intent.getData());
        String addContactStr;
        // A set, so an ID given both as the single contact and in the list is requested only once.
        HashSet<Long> contactSet = new HashSet<>();

        // The default -1 means no single contact. If a data URI is present, it replaces this
        // value.
        long contactId = intent.getLongExtra("addcontact", -1);
        // An addcontact://ID link of a chat line names the contact as its host.
        if (intent.getData() != null) {
            contactId = Long.parseLong(intent.getData().getHost());
        }
        // A single ID is kept only if it is positive, while list entries below also accept 0.
        if (contactId > 0) {
            contactSet.add(contactId);
        }

        addContactStr = intent.getStringExtra("addcontacts");
        if (!TextUtils.isEmpty(addContactStr)) {
            // "addcontacts" is a semicolon-separated list of IDs; for example, "12;34" adds 12 and
            // 34.
            String [] strings = addContactStr.split(";");
            for (String s : strings) {
                final long id = Long.valueOf(s);
                if (id >= 0) {
                    contactSet.add(id);
                }
            }
        }

        // With no usable ID, no dialog is shown and the activity is not finished here.
        if (contactSet.size() > 0) {
            requestFriendVerification(contactSet);
        }
    }

    private void requestFriendVerification(final HashSet<Long> contactIds) {
        if (contactIds.size() == 0) {
            finish();
            return;
        }

        // The dialog is skipped only if every contact is already a friend. A single non-friend is
        // enough to show it, and requests then go to every ID in the set, including existing
        // friends.
        boolean alreadyFriends = true;
        for (Long contactId : contactIds) {
            MHIContact contact = ContactUtil.contactById(contactId);
            if (!contact.isFriendOf(false)) {
                alreadyFriends = false;
                break;
            }
        }

        if (alreadyFriends) {
            WidgetUtil.showToast("你们已经是好友，无需再次验证");
            finish();
            return;
        }

        final EditText input = new EditText(this);
        input.setText("我是" + ContactUtil.currentContactName());
        new AlertDialog.Builder(this).setView(input).setTitle("好友验证").setMessage("您需要发送验证请求，并在对方通过后才能成为好友")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setPositiveButton("发送验证", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Sending runs on a new thread, and the input text is read when that
                        // runnable executes. The activity finishes after all requests are issued.
                        ThreadUtil.runOnNewThread(new Runnable() {
                            @Override
                            public void run() {
                                sendVerificationRequests(contactIds, input.getText().toString());
                                finish();
                            }
                        });
                    }
                }).show();
    }

    /**
     * Makes one addFriend call per ID, with a progress indicator shown before the loop and
     * dismissed after it.
     */
    final void sendVerificationRequests(HashSet<Long> contactIds, String content) {
        progressHandler.showProgress("正在发送验证请求，请稍候...");
        for (Long contactId : contactIds) {
            MHIContact contact = ContactUtil.contactById(contactId);
            MHCore.getInstance().getContactService().addFriend(contact, false, content, null);
        }
        progressHandler.dismissProgress();
    }
}
