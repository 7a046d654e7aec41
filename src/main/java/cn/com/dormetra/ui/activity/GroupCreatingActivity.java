/*
 * Lets the user pick contacts and departments and creates a group chat from them through the SDK
 * group service. When departments are chosen, tapping OK first fetches their members and merges
 * them into the selection. Every selected contact is then split into friends and non-friends in
 * two shared sets. checkFriendsAndCreate then does one of three things: it warns that no friend
 * was picked and offers to send friend requests, it asks for a real-name team name, or it takes
 * the chosen address's name. The last two paths lead to createGroup. createGroup sends only the
 * friends, opens the new group's session on success and posts a system message with add-contact
 * links for the non-friends.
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
import cn.com.dormetra.util.EnterpriseAddBookManager;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * selectedContacts, getDepartmentSet, getSelectAddress, addressFragment and progressHandler are
 * inherited from ContactSelectActivity; this class only adds group creation on top of that
 * selection.
 */
public class GroupCreatingActivity extends ContactSelectActivity {
    View addMemberButton;
    View realnameContainer;
    CheckBox realnameSwitch;
    /**
     * Holds the last accepted real-name team name, so a reopened name dialog is prefilled with it.
     */
    String groupName;

    @Override
    public int getResID() {
        return R.layout.activity_group_creating;
    }

    @Override
    public void initLayout() {
        // Views are bound before super.initLayout(), so any refreshSelectionInfo call made during
        // base setup finds addMemberButton already set.
        addMemberButton = findViewById(R.id.btn_add_member);
        realnameContainer = findViewById(R.id.layout_realname_container);
        realnameSwitch = (CheckBox) findViewById(R.id.switch_realname);
        super.initLayout();
        // The button stays hidden, but refreshSelectionInfo still updates its enabled state.
        addMemberButton.setVisibility(View.GONE);

        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddMemberClick();
            }
        });

        realnameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole row acts as a tap target for the checkbox, but only while the checkbox
                // is enabled, so a disabled switch cannot be flipped through the row.
                if (realnameSwitch.isEnabled()) {
                    realnameSwitch.setChecked(!realnameSwitch.isChecked());
                }
            }
        });
    }

    @Override
    public void refreshSelectionInfo() {
        super.refreshSelectionInfo();

        // A selected department counts as a selection even when no single contact is picked,
        // because its members are only fetched on OK.
        boolean enable = getDepartmentSet().size() > 0 ;
        addMemberButton.setEnabled(selectedContacts.size()>=1||enable);
    }

    @Override
    public void selectAddress(String key) {
        super.selectAddress(key);
        // Refreshes after the base class updates the selection, so button states follow the new
        // selection.
        refreshSelectionInfo();

    }

    @Override
    public void removeAddress(String key) {
        super.removeAddress(key);
        refreshSelectionInfo();
    }



    @Override
    public void onClickOK() {


        MxLog.debug();
        // Both sets are fields shared with checkFriendsAndCreate and createGroup, so they must be
        // emptied here or a second tap would keep contacts from the previous one.
        friendContacts.clear();
        nonFriendContacts.clear();
        Set<String> departments = getDepartmentSet();
        if (departments != null && departments.size() > 0) {
            // 如果选了部门，需要先到后台拉一次部门人员信息，然后检查选取的成员是否为好友
            EnterpriseAddBookManager.sendBatchRequest(departments, new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject data) {
                    super.onSuccess(data);
                    // The JsonObject is passed upward as a JsonElement; a null or empty member
                    // list just leaves the selection as it was.
                    List<MHIContact> departmentMembers = EnterpriseAddBookManager.parseDepartmentMembers((JsonElement) data);
                    if (departmentMembers != null && departmentMembers.size() > 0) {
                        for (MHIContact contact : departmentMembers) {
                            // New members are added into selectedContacts itself, skipping any the
                            // selection already contains, so fetched members stay selected after
                            // this call.
                            if (selectedContacts != null && !selectedContacts.contains(contact)) {
                                selectedContacts.add(contact);
                            }
                        }
                    }
                    // Both a box the current user administers and a contactable contact count as
                    // friends; only contacts that are neither land in nonFriendContacts.
                    for (MHIContact contact : selectedContacts) {
                        if (contact.isSelfAdminOrMemberOfBox(true, false)) {
                            //当前选择的联系人是我的好友
                            friendContacts.add(contact);
                        } else if (contact.isContactable()) {
                            friendContacts.add(contact);
                        } else {
                            nonFriendContacts.add(contact);
                        }
                    }
                    checkFriendsAndCreate();
                }

                @Override
                public void onFailure(int code, @Nullable JsonObject data) {
                    // On failure no group is created and the friend sets stay empty; the user only
                    // sees a retry toast.
                    super.onFailure(code, data);
                    WidgetUtil.showToast("获取通讯录成员失败，请稍后重试");
                }
            });
        } else {
            // 如果没选部门，直接判断选取的成员是否为好友，然后再看是否继续操作
            for (MHIContact contact : selectedContacts) {
                // Same three-way split as in the department path; a contact counts as a friend if
                // either check passes.
                if (contact.isSelfAdminOrMemberOfBox(true, false)) {
                    //当前选择的联系人是我的好友
                    friendContacts.add(contact);
                } else if (contact.isContactable()) {
                    friendContacts.add(contact);
                } else {
                    nonFriendContacts.add(contact);
                }
            }
            checkFriendsAndCreate();
        }
    }

    private void checkFriendsAndCreate() {
        MxLog.debug();
        // Example: three picked contacts, none a friend, gives friends 0 and selection 3, so the
        // dialog appears. An empty selection skips the dialog and goes straight to creation.
        if (friendContacts.size() == 0 && selectedContacts.size() > 0) {
            // In this branch every selected contact is a non-friend, so the name shown is
            // whichever comes first in the selection's array order.
            String contactName = ((MHIContact) selectedContacts.toArray()[0]).getSortKey();
            if (nonFriendContacts.size() > 1)
                contactName += "等人";

            new AlertDialog.Builder(GroupCreatingActivity.this)
                    .setTitle("无法创建群聊")
                    .setMessage("您还不是" + contactName + "的好友。请先向他们发送好友验证请求，通过后才能与他们创建群聊。是否现在发送？")
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds the ids with a trailing separator, e.g. ids 12 and 34 give
                            // "12;34;", handed to UrlHandlerActivity under the "addcontacts"
                            // extra.
                            String urls = "";
                            for (MHIContact contact : nonFriendContacts) {
                                urls += contact.getId() + ";";
                            }
                            Intent intent = new Intent(GroupCreatingActivity.this, UrlHandlerActivity.class);
                            intent.putExtra("addcontacts", urls);
                            startActivity(intent);
                        }
                    })
                    .show();
        } else {
            // The switch is read here at confirm time and again in createGroupRequest, which
            // passes it on as the real-name flag.
            if (realnameSwitch.isChecked()) {
                DialogUtil.showInputDialogAsync(GroupCreatingActivity.this, "团队名称", "请输入实名团队名称：", groupName, new DialogUtil.InputDialogOKClickListener() {
                    @Override
                    public boolean onInputConfirmed(AlertDialog dialog, EditText et, String text) {
                        // An empty or over-long name shows a toast and returns false without
                        // creating the group or storing the name.
                        if (text.length() == 0) {
                            WidgetUtil.showToast("请输入有效的群名称");
                            return false;
                        }
                        // Length is measured by getCharacterNum, where non-ASCII characters weigh
                        // 2. Example: 16 Chinese characters give 32 and pass, while 17 give 34 and
                        // are rejected.
                        if (getCharacterNum(text) > 32) {
                            WidgetUtil.showToast("您输入的群名过长");
                            return false;
                        }

                        groupName = text;
                        createGroup(friendContacts, nonFriendContacts, text);
                        return true;
                    }
                });
            } else {
                // 非实名模式：有选中的地址时取其名称作群名

                String name = "";
                // Without a selected address, or without an address fragment, the group is created
                // with an empty name.
                if (getSelectAddress() != null && getSelectAddress().size()>0){
                    if (addressFragment != null){
                        name = addressFragment.getName();
                    }
                }


                createGroup(friendContacts, nonFriendContacts, name);
            }
        }
    }


    /**
     * Returns the string length plus the count of non-ASCII chars, so each such char counts as 2.
     * Example: "ab中文" gives 4 + 2 = 6. Null or empty gives 0.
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
            // The byte cast keeps the low 8 bits and the cast back sign-extends, so only chars
            // 0–127 survive unchanged. Example: 'a' (0x61) survives, while '中' (0x4E2D) becomes
            // 0x2D and is counted.
            if ((char) (byte) myChar[i] != myChar[i]) {
                num++;
            }
        }
        return num;
    }

    /**
     * These sets are fields; they are cleared at the start of each OK tap and then filled from
     * the current selection.
     */
    final HashSet<MHIContact> friendContacts = new HashSet<>();
    final HashSet<MHIContact> nonFriendContacts = new HashSet<>();

    /**
     * Only friends are sent as members; nonFriends is used after success solely to build the
     * notice message.
     */
    private void createGroup(final HashSet<MHIContact> friends, final HashSet<MHIContact> nonFriends, String name) {
        progressHandler.showProgress(R.string.group_creating_progress_message);

        createGroupRequest(name, friends, new SundryUtil.IGenericCallback1<MHIGroup>() {
            @Override
            public void onResult(MHIGroup group) {
                Intent intent = new Intent(GroupCreatingActivity.this, SessionActivity.class);
                // The session is looked up from the returned group, and its id is what
                // SessionActivity receives under "id".
                intent.putExtra("id", SessionUtil.getSessionByGroup(group).getId());
                startActivity(intent);

                // The notice is logged into the new group's session, so the user sees which picked
                // contacts were left out and can tap to add them.
                if (nonFriends.size() > 0) {
                    StringBuilder s = new StringBuilder("您无法邀请未将您加为好友的用户进入群聊，请先向");
                    int i = 0;
                    for (MHIContact contact : nonFriends) {
                        if (i == 1)
                            s.append("、");
                        s.append(String.format(Locale.getDefault(), "<a href=\"addcontact://%d\">%s</a>", contact.getId(), TextUtils.htmlEncode(contact.getSortKey())));
                        ++i;
                    }
                    s.append("发送好友验证请求，对方通过后才能加入群聊。");
                    MHChatLogService.getInstance().createSysMsgLogWithFlag(SessionUtil.getSessionByGroup(group), s.toString());
                }
            }
        });
    }

    void onAddMemberClick() {

    }

    /**
     * The real-name flag is read from the switch at the moment of the call, so callers must set
     * the switch before calling.
     */
    void createGroupRequest(String name, Collection<MHIContact> friends, final SundryUtil.IGenericCallback1<MHIGroup> callback) {
        boolean isRealName = realnameSwitch.isChecked();
        MHCore.getInstance().getGroupService().createGroupWithMembers(name, isRealName, (Boolean) MHAppPreference.getInstance().openConfAuthority.getValue(), friends,
                new MHOperationCallback<MHIGroup, Types.Ignored>() {

                    @Override
                    public void onSuccess(@Nullable MHIGroup data) {
                        // The caller's callback runs before the progress is dismissed and the
                        // activity finishes, so anything it starts is launched from this
                        // still-open activity.
                        if (callback != null)
                            callback.onResult(data);
                        progressHandler.dismissProgress();
                        finish();
                    }

                    @Override
                    public void onFailure(int code, @Nullable Types.Ignored data) {
                        if (code == 413){       // 413 表示实名团队数目已达上限
                            progressHandler.showToast("您所创建的实名团队数目超过限制");
                        }else {
                            progressHandler.showToast(R.string.group_creating_failed);
                        }
                    }
                }
        );
    }
}
