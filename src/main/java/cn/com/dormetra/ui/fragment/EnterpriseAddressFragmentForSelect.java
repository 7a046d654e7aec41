/*
 * Lets a user pick contacts and departments from the enterprise address book for the hosting
 * activity, and the activity holds the actual selection. Launch options travel in the argument
 * bundle that newInstance builds, and initViews reads them before the base setup runs. Department
 * header check boxes, the select-all box and contact row taps all become calls on
 * ISelectInterface. If the host does not implement that interface, these actions only change the
 * on-screen check boxes. While the select-all box is checked, individual departments cannot be
 * changed.
 */
package cn.com.dormetra.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import cn.com.dormetra.ui.adapter.DepartmentAdapter;
import cn.com.dormetra.ui.adapter.EnterpriseAddressAdapter;
import cn.com.dormetra.ui.adapter.EnterpriseAddressAdapterForSelect;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

public class EnterpriseAddressFragmentForSelect extends EnterpriseAddressFragment
{
    MHIGroup group;
    private String      groupId;

    /**
     * Read from the allowToSelectPeerRemoved argument. When true, openContactDetail lets a contact
     * with an enabled row be toggled even if it fails the box and contactability checks.
     */
    private boolean allowPeerRemoved;
    /**
     * Read in initViews with a default of false. While false, tapping the current contact's row
     * does nothing.
     */
    private boolean     selectBoxType;

    /**
     * Puts the options in the fragment arguments, so the framework can restore them when it
     * recreates the fragment. The showDevicesContact flag ends up in the inherited selectable
     * field.
     */
    public static EnterpriseAddressFragmentForSelect newInstance(String groupId, boolean showRealNameGroups, boolean allowToSelectPeerRemoved,boolean showDevicesContact)
    {
        EnterpriseAddressFragmentForSelect fragment = new EnterpriseAddressFragmentForSelect();
        Bundle bundle=new Bundle();
        bundle.putString("groupid",groupId);
        bundle.putBoolean("showRealNameGroups",showRealNameGroups);
        bundle.putBoolean("allowToSelectPeerRemoved",allowToSelectPeerRemoved);
        bundle.putBoolean("showDevicesContact",showDevicesContact);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(View root)
    {
        // If there are no arguments, every field keeps its Java default, which is null or false.
        Bundle bundle=getArguments();
        if (bundle!=null){
            groupId = bundle.getString("groupid", null);
            group = GroupUtil.getGroupById(groupId);
            showRealNameGroups = bundle.getBoolean("showRealNameGroups",false);

            allowPeerRemoved = bundle.getBoolean("allowToSelectPeerRemoved", false);
            selectable = bundle.getBoolean("showDevicesContact",false);

            selectBoxType = bundle.getBoolean("isSelectBoxType");
        }

        // The arguments are copied into fields before super.initViews, so anything the base setup
        // reads from these fields already has the launch values.
        super.initViews(root);

        // Text filtering is not offered in selection mode.
        if (filterEdit != null)
        {
            filterEdit.setVisibility(View.GONE);
        }

        // Toggling select-all adds or removes the current address as one entry; see
        // selectAllListener.
        selectDepartmentBox.setOnCheckedChangeListener(selectAllListener);
        // On first display the current address is reported to the host as selected, whatever state
        // the select-all box is in.
        if (getActivity() instanceof ISelectInterface){
            ((ISelectInterface)getActivity()).selectAddress(getCurrentAddress());
        }
    }

    /**
     * Shows the department check box and restores its state from the host's selected-address set,
     * then attaches a listener that keeps the set in step with the box. The state is only written
     * when addressId is non-empty and the set has at least one entry. Otherwise the box keeps
     * whatever state it already had.
     */
    @Override
    public void bindHeader(final DepartmentAdapter.ViewHolder holder, final String  addressId)
    {
        if (holder != null)
        {
            holder.checkBox.setVisibility(View.VISIBLE);

            if (getActivity() instanceof ISelectInterface){
                ISelectInterface activity = (ISelectInterface) getActivity();

                if (activity != null){
                    if (!StringUtil.isEmpty(addressId) && activity.getSelectAddress() != null
                                && activity.getSelectAddress().size() > 0){
                        if (activity.getSelectAddress().contains(addressId)){
                            holder.checkBox.setChecked(true);
                        }else{
                            holder.checkBox.setChecked(false);
                        }
                    }
                }
            }

            // The listener is attached after the state is restored, so restoring the state does
            // not trigger this listener.
            holder.checkBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked)
                        {
                            // While select-all is checked, department boxes are locked: the toggle
                            // is reverted and a toast is shown.
                            if (selectDepartmentBox.isChecked()){
                                WidgetUtil.showToast("已经全选，无法选择部门");
                                holder.checkBox.setChecked(!isChecked);
                            }else {
                                if (isChecked)
                                {
                                    if (null != getActivity() && getActivity() instanceof ISelectInterface){
                                        ISelectInterface activity = (ISelectInterface) getActivity();
                                        Set<String> selectAddresses = activity.getSelectAddress();
                                        // The contains checks stop selectAddress and removeAddress
                                        // from being called when the set already matches the new
                                        // box state.
                                        if (!selectAddresses.contains(addressId)){
                                            activity.selectAddress(addressId);
                                        }
                                    }
                                }
                                else
                                {
                                    if (null != getActivity() && getActivity() instanceof ISelectInterface){
                                        ISelectInterface activity = (ISelectInterface) getActivity();
                                        Set<String> selectAddresses = activity.getSelectAddress();
                                        if (selectAddresses.contains(addressId)){
                                            activity.removeAddress(addressId);
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Builds the selecting adapter over the inherited members list. The host is passed as the info
     * provider only if it implements IGetInfoEnterpriseAddressInterface; otherwise null is passed.
     */
    @Override
    public EnterpriseAddressAdapter createContactAdapter()
    {
        EnterpriseAddressAdapterForSelect.IGetInfoEnterpriseAddressInterface IEnterpriseAddressInterface=null;

        if (getActivity()instanceof EnterpriseAddressAdapterForSelect.IGetInfoEnterpriseAddressInterface){
            IEnterpriseAddressInterface= (EnterpriseAddressAdapterForSelect.IGetInfoEnterpriseAddressInterface) getActivity();

        }

        EnterpriseAddressAdapterForSelect contactAdapter = new  EnterpriseAddressAdapterForSelect(
                getActivity(), members,IEnterpriseAddressInterface);

        return contactAdapter;
    }

    /**
     * Forwards a selection to the host. If the host does not implement ISelectInterface, the call
     * does nothing, and deselectContact behaves the same way.
     */
    public void selectContact(MHIContact contact)
    {
        if(getActivity() instanceof ISelectInterface){

            ISelectInterface activity=(ISelectInterface)getActivity();

            activity.addToSelection(contact);
        }
    }

    public void deselectContact(MHIContact contact)
    {
        if(getActivity() instanceof ISelectInterface){

            ISelectInterface activity=(ISelectInterface)getActivity();

            activity.removeFromSelection(contact);
        }
    }


    /**
     * Row taps select instead of opening details. The host first gets the tap through
     * onSelectContact. Only when that returns false, or the host lacks the interface, is the row's
     * check box toggled.
     */
    @Override
    void openContactDetail(AdapterView<?> parent, View view, int position, long id, MHIContact contact)
    {
        boolean b = false;
        if (getActivity()instanceof ISelectInterface){
            b = ((ISelectInterface) getActivity()).onSelectContact(contact);
        }
        if (!b){
            // The row's tag is used as an EnterpriseAddressAdapter.ViewHolder. A disabled check
            // box means the tap is ignored.
            EnterpriseAddressAdapter.ViewHolder holder = (EnterpriseAddressAdapter.ViewHolder) view.getTag();
            if(holder.checkBox.isEnabled())
            {
                // A contact can be toggled if any one of these holds:
                // isSelfAdminOrMemberOfBox(true, false), the contact is a key in
                // BoxOrderInfo.devicesByContact, removed peers are allowed, or isContactable.
                // Otherwise a toast is shown and nothing changes.
                if (contact.isSelfAdminOrMemberOfBox(true, false)
                        || (BoxOrderInfo.devicesByContact.size() > 0
                        && BoxOrderInfo.devicesByContact.keySet().contains(contact))
                        || allowPeerRemoved
                        || contact.isContactable()) {

                    // Unless selectBoxType is set, the current contact can never be toggled, and
                    // no toast is shown for it.
                    if (!selectBoxType && contact.isCurrentContact()){
                        return;
                    }

                    // The box's current state decides whether the tap selects or deselects. The
                    // host is updated first, then the box is flipped to match.
                    if (holder.checkBox.isChecked())
                    {
                        this.deselectContact(contact);
                        holder.checkBox.setChecked(false);
                    }
                    else
                    {
                        this.selectContact(contact);
                        holder.checkBox.setChecked(true);
                    }
                }else {
                    WidgetUtil.showToast("您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。");
                }
            }
        }
    }

    /**
     * Adds or removes the whole current address through the host in one call. The individual
     * department boxes are left unchanged.
     */
    CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                if (getActivity() instanceof ISelectInterface){
                    ISelectInterface activity = (ISelectInterface) getActivity();
                    activity.selectAddress(getCurrentAddress());
                }
            }
            else
            {
                if (getActivity() instanceof ISelectInterface){
                    ISelectInterface activity = (ISelectInterface) getActivity();
                    activity.removeAddress(getCurrentAddress());
                }
            }
        }
    };

    /**
     * Implemented by the host activity, which owns the selection: address ids live in the set
     * returned by getSelectAddress, and contacts go through addToSelection and
     * removeFromSelection. A true result from onSelectContact means the host has consumed the tap.
     */
    public interface ISelectInterface
    {
        boolean onSelectContact(MHIContact contact);
        void selectAddress(String addressId);
        void removeAddress(String addressId);
        Set<String> getSelectAddress();

        void addToSelection(MHIContact contact);
        void removeFromSelection(MHIContact contact);
    }
}
