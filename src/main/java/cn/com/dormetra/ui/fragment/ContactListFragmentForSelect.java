/*
 * Shows a contact list for choosing call or chat targets and hands each choice to the host
 * activity through ISelectInterface, instead of opening contact screens. Options come either from
 * a Bundle read back in initViews or from fields set by the static factories. Those options pick
 * one of three list sources in getFriendContacts: a group's members, the base friend list, or the
 * contacts keyed in BoxOrderInfo.devicesByContact. initViews starts an asynchronous fetch of box
 * orders before the base views are built, and reloads the device list when the orders arrive. A
 * row tap goes to the host first; only a tap the host leaves unhandled toggles the row checkbox
 * and the host's selection.
 */
package cn.com.dormetra.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ContactAdapter;
import cn.com.dormetra.ui.adapter.ContactAdapterForSelect;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 选聊界面的联系人列表片段。
 */
public class ContactListFragmentForSelect extends ContactListFragment {
    /**
     * 拣选界面处理类，由宿主Activity实现。
     */
    public interface ISelectInterface {
        /**
         * Returning true tells openContactDetail the host has handled the tap itself, so the row
         * checkbox and the selection stay unchanged.
         */
        boolean onSelectContact(MHIContact contact);
        void onSelectGroup(MHIGroup group);
        void onSelectDevices();
        void onSelectGroupEntry();
        void onHeaderAddressClick();
        void onSelectNullBoxType();
        /**
         * Called through addSelection and removeSelection once the fragment has decided that a tap
         * toggles the row; the host, not this fragment, keeps the selected set.
         */
        void addToSelection(MHIContact contact);
        void removeFromSelection(MHIContact contact);
    }

    /**
     * Stores every option in the arguments Bundle, and initViews reads them back.
     * isShowAddressItem is saved under showAddressHeader, and showDevicesContact is later read
     * into hideIndexBar.
     */
    public static ContactListFragmentForSelect newInstanceWithArguments(String groupid,
                                                                        boolean showRealNameGroups,
                                                                        boolean allowToSelectPeerRemoved,
                                                                        boolean showDevicesContact,
                                                                        boolean isShowAddressItem) {
        ContactListFragmentForSelect fragmentForSelect = new ContactListFragmentForSelect();
        Bundle args = new Bundle();
        args.putString("groupid", groupid);
        args.putBoolean("showRealNameGroups", showRealNameGroups);
        args.putBoolean("allowToSelectPeerRemoved", allowToSelectPeerRemoved);
        args.putBoolean("showDevicesContact", showDevicesContact);
        args.putBoolean("showAddressHeader", isShowAddressItem);
        fragmentForSelect.setArguments(args);
        return fragmentForSelect;
    }

    /**
     * Sets the options directly as fields and attaches no arguments, so initViews skips its Bundle
     * branch and these values stand; group is looked up once here from groupId.
     */
    public static ContactListFragmentForSelect newInstance(String groupId, boolean showRealNameGroups, boolean allowToSelectPeerRemoved,
            boolean hideIndexBar) {
        ContactListFragmentForSelect fragmentForSelect = new ContactListFragmentForSelect();
        fragmentForSelect.groupId = groupId;
        fragmentForSelect.group = GroupUtil.getGroupById(groupId);
        fragmentForSelect.showRealNameGroups = showRealNameGroups;
        fragmentForSelect.allowPeerRemoved = allowToSelectPeerRemoved;
        fragmentForSelect.hideIndexBar = hideIndexBar;
        return fragmentForSelect;
    }

    /**
     * Builds the same field-based setup as newInstance.
     */
    public static ContactListFragmentForSelect newInstanceForGroup(String groupId, boolean showRealNameGroups, boolean allowToSelectPeerRemoved,
                                                         boolean hideIndexBar, boolean asBoxMember) {
        ContactListFragmentForSelect fragmentForSelect = new ContactListFragmentForSelect();
        fragmentForSelect.groupId = groupId;
        fragmentForSelect.group = GroupUtil.getGroupById(groupId);
        fragmentForSelect.showRealNameGroups = showRealNameGroups;
        fragmentForSelect.allowPeerRemoved = allowToSelectPeerRemoved;
        fragmentForSelect.hideIndexBar = hideIndexBar;
        return fragmentForSelect;
    }

    /**
     * Field-based like newInstance, but also sets the address header and selectBoxType;
     * selectBoxType keeps the user's own contact in group lists and shows the null box-type row.
     */
    public static ContactListFragmentForSelect newInstanceWithBoxType(String groupId, boolean showRealNameGroups, boolean allowToSelectPeerRemoved,
                                                               boolean hideIndexBar, boolean isShowBoxType, boolean isShowAddressItem) {
        ContactListFragmentForSelect fragmentForSelect = new ContactListFragmentForSelect();
        fragmentForSelect.groupId = groupId;
        fragmentForSelect.group = GroupUtil.getGroupById(groupId);
        fragmentForSelect.showRealNameGroups = showRealNameGroups;
        fragmentForSelect.allowPeerRemoved = allowToSelectPeerRemoved;
        fragmentForSelect.hideIndexBar = hideIndexBar;
        fragmentForSelect.showAddressHeader = isShowAddressItem;
        fragmentForSelect.selectBoxType = isShowBoxType;
        return fragmentForSelect;
    }

    /**
     * Null when no group is being browsed; getFriendContacts then falls back to the device list or
     * to the base friend list.
     */
    MHIGroup group;
    private boolean allowPeerRemoved;
    private boolean selectBoxType;//显示设备类型
    private String groupId;

    @Override
    public void initViews(View view) {
        // Bundle-based factories attach arguments, and their values replace the fields. The
        // address header defaults to shown when its key is absent.
        Bundle params = getArguments();
        if (params != null) {
            groupId = params.getString("groupid", null);
            group = GroupUtil.getGroupById(groupId);
            showRealNameGroups = params.getBoolean("showRealNameGroups", false);
            allowPeerRemoved = params.getBoolean("allowToSelectPeerRemoved", false);
            hideIndexBar = params.getBoolean("showDevicesContact", false);
            showAddressHeader = params.getBoolean("showAddressHeader", true);
            selectBoxType = params.getBoolean("isSelectBoxType");

        }

        /**
         * 獲取 BoxOrder
         */
        BoxOrderInfo.fetchBoxOrders(new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // Posts the reload to the UI thread, because the fetch callback is not assumed to
                // arrive there.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Only the device list (no group, index bar hidden) is built from the
                        // fetched orders; it is shown again while the fragment is still added.
                        if (isAdded() && group == null && hideIndexBar) {
                            reloadContacts();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, JsonObject errorInfo) {
                // A failed fetch only shows a toast and schedules no retry, so the device list
                // stays as refreshList last built it.
                WidgetUtil.showToast("获取异常，请重试");
            }
        });

        // Runs after the fetch has started, so the first list build may read devicesByContact
        // before the orders arrive; the success handler then rebuilds the list.
        super.initViews(view);
    }

    @Override
    List<MHIContact> getFriendContacts() {
        if (null == group) {
            if (hideIndexBar){
              return refreshList();
            }
            return super.getFriendContacts();
        }
        List<MHIContact> groupMem = group.getMembersLimit(9999);
        // In box-type selection the user's own contact stays so it can be picked; otherwise it is
        // removed from the copied member list.
        if (!selectBoxType) {
            groupMem.remove(ContactUtil.currentContact());  // remove self
        }
        return new ArrayList<>(groupMem);
    }

    /**
     * Returns null while device orders are not loaded and an empty list when the map is empty;
     * otherwise it returns the map's contact keys in the map's iteration order, so a map with two
     * device owners yields those two contacts.
     */
    protected List<MHIContact> refreshList() {
        List<MHIContact> contacts;
        contacts = new ArrayList<>();
        if (BoxOrderInfo.devicesByContact == null) {
            contacts = null;
        } else if (BoxOrderInfo.devicesByContact.size() > 0) {
            for (MHIContact mhiContact : BoxOrderInfo.devicesByContact.keySet()) {
                contacts.add(mhiContact);
            }
        }
        return contacts;
    }

    @Override
    ContactAdapter createContactAdapter() {
        // The host activity becomes the info interface only when it implements it; otherwise the
        // adapter receives null.
        ContactAdapterForSelect.IGetInfoInterface getInfoInterface =
                (getActivity() instanceof ContactAdapterForSelect.IGetInfoInterface) ?
                        (ContactAdapterForSelect.IGetInfoInterface) getActivity() : null;
        // Device mode passes no friend list and two true flags. Box-type mode uses the overload
        // with a single true flag. The plain case passes only contacts and friends.
        return hideIndexBar ? new ContactAdapterForSelect(listView, getActivity(), contacts, null, getInfoInterface, true, true) :
                        (selectBoxType ? new ContactAdapterForSelect(listView, getActivity(), contacts, friendContacts, true, getInfoInterface) :
                        new ContactAdapterForSelect(listView, getActivity(), contacts, friendContacts, getInfoInterface));
    }

    @Override
    View createContactHeader() {
        // The selection screen drops the new-contact and group shortcuts from the inherited
        // header.
        View headerView = super.createContactHeader();
        headerView.findViewById(R.id.layout_new_contact).setVisibility(View.GONE);
        headerView.findViewById(R.id.layout_group).setVisibility(View.GONE);
        return headerView;
    }

    @Override
    View createDevicesHeader() {
        View headerView = super.createDevicesHeader();
        // The devices row shows only when no groupId is set, the index bar is visible and the base
        // flag allows it; a group fragment therefore always hides it.
        if (groupId == null && !hideIndexBar && showDevicesItem) {
            headerView.findViewById(R.id.layout_devices).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.layout_devices).setVisibility(View.GONE);
        }
        return headerView;
    }
    @Override
    View createNullHeader() {
        View headerView = super.createNullHeader();
        // The null box-type row appears only in box-type selection, where tapping it reaches
        // onSelectNullBoxType.
        if (!selectBoxType) {
            headerView.findViewById(R.id.layout_null).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
        }
        return headerView;
    }

    /**
     * Each header hook from here on forwards to the host when it implements ISelectInterface, and
     * does nothing otherwise.
     */
    @Override
    void openGroupList() {
        if (getActivity() instanceof ISelectInterface) {
            ((ISelectInterface) getActivity()).onSelectGroupEntry();
        }
    }

    @Override
    protected void openRealnameGroup(MHIGroup group) {
        if (getActivity() instanceof ISelectInterface) {
            ((ISelectInterface) getActivity()).onSelectGroup(group);
        }
    }

    @Override
    void onDevicesClick() {
        if (getActivity() instanceof ISelectInterface) {
            ((ISelectInterface) getActivity()).onSelectDevices();
        }
    }

    @Override
    void openEnterpriseAddressBook() {
        if (getActivity()instanceof ISelectInterface) {
            ((ISelectInterface) getActivity()).onHeaderAddressClick();
        }
    }

    @Override
    void onNullClick() {
        if (getActivity() instanceof ISelectInterface) {
            ((ISelectInterface) getActivity()).onSelectNullBoxType();
        }
    }


    @Override
    void openContactDetail(AdapterView<?> adapter, View v, int position, long rowIdInAdapter, MHIContact contact) {
        // The host sees the tap first. A host that is not an ISelectInterface leaves choosed
        // false, so the fragment toggles the row itself.
        boolean choosed = false;
        if (getActivity() instanceof ISelectInterface) {
            choosed = ((ISelectInterface) getActivity()).onSelectContact(contact);
        }

        if (!choosed) {
            // The row view's tag holds the adapter's ViewHolder; when the checkbox is disabled,
            // the tap does nothing.
            ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) v.getTag();
            if (holder.checkBox.isEnabled()) {
                // 非好友且非已知设备时不允许选择
                if (!contact.isSelfAdminOrMemberOfBox(true, false) &&
                        (BoxOrderInfo.devicesByContact == null ||
                                BoxOrderInfo.devicesByContact.size() <= 0 ||
                                !BoxOrderInfo.devicesByContact.keySet().contains(contact)) &&
                        !allowPeerRemoved && !contact.isContactable()) {
                    // The tap is refused only when all four conditions hold: the contact is not
                    // self, admin or member of a box; it is not a key in devicesByContact; removed
                    // peers are not allowed; and the contact is not contactable.
                    WidgetUtil.showToast("您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。");
                } else {
                    // The checkbox state decides the direction, so the host selection and the
                    // checkbox flip together; a checked row is removed from the host's set and
                    // unchecked.
                    if (holder.checkBox.isChecked()) {
                        removeSelection(contact);
                        holder.checkBox.setChecked(false);
                    } else {
                        addSelection(contact);
                        holder.checkBox.setChecked(true);
                    }
                    // Only rows from the friend list trigger a full adapter refresh.
                    // friendContacts is null in group mode, so group rows skip it.
                    if (friendContacts != null) {
                        if (friendContacts.contains(contact)) {
                            contactAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }



    @Override
    void loadContacts() {
        super.loadContacts();
        // In group mode the friend list is cleared after the base load, which also turns off the
        // refresh check in openContactDetail.
        if (group != null) {
            friendContacts = null;
        }
    }

    /**
     * Forwards to the host, which keeps the selection; this fragment holds no selected set of its
     * own.
     */
    public void addSelection(MHIContact contact) {
        if (getActivity() instanceof ISelectInterface)
            ((ISelectInterface) getActivity()).addToSelection(contact);
    }

    public void removeSelection(MHIContact contact) {
        if (getActivity() instanceof ISelectInterface)
            ((ISelectInterface) getActivity()).removeFromSelection(contact);
    }

}
