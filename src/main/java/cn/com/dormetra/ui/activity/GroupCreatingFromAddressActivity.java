/*
 * Creates a group chat from contacts picked on an address-based selection screen, using the SDK
 * group service. Tapping OK splits selectedContacts into local friend and non-friend sets. It then
 * either warns that no friend was picked and offers to send friend requests, or asks for a
 * real-name team name, or creates a group with an empty name. Only friends become members. On
 * success the session opens and a system message lists the non-friends as add-contact links. Two
 * separate buttons create a normal or real-name group from the whole selection, setting the switch
 * that createGroupRequest reads, and on success only close the screen.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

/**
 * selectedContacts, progressHandler and refreshSelectionInfo come from
 * ContactSelectFromAddressActivity; this subclass adds the creation buttons and the group request.
 */
public class GroupCreatingFromAddressActivity extends ContactSelectFromAddressActivity {
    View createNormalGroupButton;
    View createRealnameGroupButton;
    View addMemberButton;
    View realnameContainer;
    CheckBox realnameSwitch;
    /**
     * Remembers the last accepted real-name team name to prefill the next name dialog.
     */
    String groupName;


    @Override
    public int getResID() {
        return R.layout.activity_group_creating;
    }

    @Override
    public void initLayout() {
        // All views are bound before super.initLayout(), so any refreshSelectionInfo call made
        // during base setup finds the buttons already set.
        addMemberButton = findViewById(R.id.btn_add_member);
        realnameContainer = findViewById(R.id.layout_realname_container);
        realnameSwitch = (CheckBox) findViewById(R.id.switch_realname);
        createNormalGroupButton = findViewById(R.id.btn_create_normal_group);
        createRealnameGroupButton = findViewById(R.id.btn_create_realname_group);
        super.initLayout();

        addMemberButton.setVisibility(View.GONE);

        createNormalGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false here and true below become the real-name switch state inside
                // createGroupFromSelection.
                createGroupFromSelection(false);
            }
        });

        createRealnameGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createGroupFromSelection(true);
            }
        });

        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateUp();
            }
        });

        realnameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row toggles the checkbox only while it is enabled.
                if (realnameSwitch.isEnabled()) {
                    realnameSwitch.setChecked(!realnameSwitch.isChecked());
                }
            }

        });
    }

    @Override
    public void refreshSelectionInfo() {
        super.refreshSelectionInfo();
        // All three buttons need at least one selected contact; with none, the create buttons
        // cannot be tapped.
        createNormalGroupButton.setEnabled(selectedContacts.size() >= 1);
        createRealnameGroupButton.setEnabled(selectedContacts.size() >= 1);
        addMemberButton.setEnabled(selectedContacts.size() >= 1);
    }

    @Override
    public void onClickOK() {
        // The sets are local and new on each tap, so results of earlier taps never mix in; they
        // are final because the dialog and createGroup closures capture them.
        final HashSet<MHIContact> friends = new HashSet<MHIContact>();
        final HashSet<MHIContact> nonFriends = new HashSet<MHIContact>();
        for (MHIContact contact : selectedContacts) {
            // A contact is a friend if either check passes; only contacts failing both become
            // non-friends.
            if (contact.isSelfAdminOrMemberOfBox(true, false)) {
                friends.add(contact);
            } else if (contact.isContactable()) {
                friends.add(contact);
            } else {
                nonFriends.add(contact);
            }
        }

        // With no friends and a non-empty selection, every picked contact is a non-friend, so no
        // group can be formed and the dialog offers friend requests instead.
        if (friends.size() == 0 && selectedContacts.size() > 0) {
            // Names the first contact in the selection's array order and adds a plural suffix when
            // more than one non-friend was picked.
            String contactName = ((MHIContact) selectedContacts.toArray()[0]).getSortKey();
            if (nonFriends.size() > 1)
                contactName += "等人";

            new AlertDialog.Builder(GroupCreatingFromAddressActivity.this)
                    .setTitle("无法创建群聊")
                    .setMessage("您还不是" + contactName + "的好友。请先向他们发送好友验证请求，通过后才能与他们创建群聊。是否现在发送？")
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Example: non-friends with ids 5 and 9 give "5;9;", sent to
                            // UrlHandlerActivity as the "addcontacts" extra.
                            String urls = "";
                            for (MHIContact contact : nonFriends) {
                                urls += contact.getId() + ";";
                            }
                            Intent intent = new Intent(GroupCreatingFromAddressActivity.this, UrlHandlerActivity.class);
                            intent.putExtra("addcontacts", urls);
                            startActivity(intent);
                        }
                    })
                    .show();
        } else {
            // The real-name path needs a team name from the dialog before anything is sent; the
            // other path creates at once.
            if (realnameSwitch.isChecked()) {
                DialogUtil.showInputDialogAsync(GroupCreatingFromAddressActivity.this, "团队名称", "请输入实名团队名称：", groupName, new DialogUtil.InputDialogOKClickListener() {
                    @Override
                    public boolean onInputConfirmed(AlertDialog dialog, EditText et, String text) {
                        if (text.length() == 0) {
                            WidgetUtil.showToast("请输入有效的群名称");
                            return false;
                        }
                        // Uses getCharacterNum, where non-ASCII characters weigh 2. Example: "团队A"
                        // gives 3 + 2 = 5, and anything over 32 is refused with a toast.
                        if (getCharacterNum(text) > 32) {
                            WidgetUtil.showToast("您输入的群名过长");
                            return false;
                        }

                        // The name is stored only after it passes both checks, so a refused input
                        // never replaces the prefill.
                        groupName = text;
                        createGroup(friends, nonFriends, text);
                        return true;
                    }
                });
            } else {
                // 非实名模式不设群名称
                createGroup(friends, nonFriends, "");
            }
        }
    }


    /**
     * Length plus the count of non-ASCII chars. Example: "ab中" gives 3 + 1 = 4. Null or empty
     * gives 0.
     */
    public int getCharacterNum(String s) {
        if (s == null || "".equals(s)) {
            return 0;
        } else {
            int chineseNum = getChineseNum(s);
            return (s.length() + chineseNum);

        }
    }

    // 判断汉字数
    public int getChineseNum(String s) {
        int num = 0;
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++) {
            // The byte cast keeps the low 8 bits and the cast back sign-extends, so chars above
            // 127 never equal themselves afterwards and are counted.
            if ((char) (byte) myChar[i] != myChar[i]) {
                num++;
            }
        }
        return num;
    }

    /**
     * The progress shown here is dismissed in createGroupRequest's success handler; only friends
     * are sent as members.
     */
    private void createGroup(final HashSet<MHIContact> friends, final HashSet<MHIContact> nonFriends, String name) {
        progressHandler.showProgress(R.string.group_creating_progress_message);

        createGroupRequest(name, friends, new SundryUtil.IGenericCallback1<MHIGroup>() {
            @Override
            public void onResult(MHIGroup group) {
                Intent intent = new Intent(GroupCreatingFromAddressActivity.this, SessionActivity.class);
                intent.putExtra("id", SessionUtil.getSessionByGroup(group).getId());
                startActivity(intent);

                // Non-friends were left out of the group, so a system message in the new session
                // links each of them for a friend request.
                if (nonFriends.size() > 0) {
                    StringBuilder s = new StringBuilder("您无法邀请未将您加为好友的用户进入群聊，请先向");
                    int i = 0;
                    for (MHIContact contact : nonFriends) {
                        if (i == 1)
                            s.append("、");
                        // The href carries the contact id, and the HTML-escaped sort key is the
                        // link text.
                        s.append(String.format(Locale.getDefault(), "<a href=\"addcontact://%d\">%s</a>", contact.getId(), TextUtils.htmlEncode(contact.getSortKey())));
                        ++i;
                    }
                    s.append("发送好友验证请求，对方通过后才能加入群聊。");
                    // The message goes into the session of the created group, the same session
                    // opened just above.
                    MHChatLogService.getInstance().createSysMsgLogWithFlag(SessionUtil.getSessionByGroup(group), s.toString());
                }
            }
        });
    }

    private void createGroupFromSelection(boolean isAnonymousGroup) {
        // An empty selection does nothing; the buttons are disabled in that state anyway by
        // refreshSelectionInfo.
        if (selectedContacts.size() > 0) {
            progressHandler.showProgress(R.string.group_creating_progress_message);

            // This path sends every selected contact with an empty name and skips the friend
            // split; the switch takes the button's real-name mode, which createGroupRequest reads.
            realnameSwitch.setChecked(isAnonymousGroup);
            // The callback is empty, so on success the progress is dismissed and the activity
            // finishes without opening the session or posting a notice.
            createGroupRequest("", selectedContacts, new SundryUtil.IGenericCallback1<MHIGroup>() {
                @Override
                public void onResult(MHIGroup group) {
                }
            });
        }
    }

    void navigateUp() {

    }

    void createGroupRequest(String name, Collection<MHIContact> friends, final SundryUtil.IGenericCallback1<MHIGroup> callback) {
        // Reads the switch at call time; createGroupFromSelection sets it just before calling.
        boolean isRealName = realnameSwitch.isChecked();
        MHCore.getInstance().getGroupService().createGroupWithMembers(name, isRealName, (Boolean) MHAppPreference.getInstance().openConfAuthority.getValue(), friends,
                new MHOperationCallback<MHIGroup, Types.Ignored>() {

                    @Override
                    public void onSuccess(@Nullable MHIGroup data) {
                        // The callback runs before the progress is dismissed and the activity
                        // finishes.
                        if (callback != null)
                            callback.onResult(data);
                        progressHandler.dismissProgress();
                        finish();
                    }

                    @Override
                    public void onFailure(int code, @Nullable Types.Ignored data) {
                        // Code 413 means the limit on real-name teams has been reached; any other
                        // code shows the generic failure message.
                        if (code == 413){
                            progressHandler.showToast("您所创建的实名团队数目超过限制");
                        }else {
                            progressHandler.showToast(R.string.group_creating_failed);
                        }

                    }
                }
        );
    }
}
