/*
 * Holds the selection state that the list fragments and their adapters read and change through the
 * four interfaces it implements. Contacts and department ids live in two insertion-ordered sets,
 * and contacts whose ids came in as fixed can be added but not removed. Every change calls
 * refreshSelectionInfo, which updates the counter and the OK button. OK returns only contacts, so
 * picked departments help enable OK but are not in the result. createFirstFragment picks the
 * opening page, so a subclass can start from another list.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ContactAdapterForSelect;
import cn.com.dormetra.ui.adapter.EnterpriseAddressAdapterForSelect;
import cn.com.dormetra.ui.fragment.ContactListFragmentForSelect;
import cn.com.dormetra.ui.fragment.EnterpriseAddressFragmentForSelect;

import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Picks contacts from the friend list (and departments from the enterprise address book).
 * In: "cn.com.dormetra.selected_contact_ids" (long[], preselected), "cn.com.dormetra.selected_contact_ids_fixed"
 * (long[], shown checked and not removable), "conferenceId" (inviting into a conference).
 * Out (RESULT_OK): "cn.com.dormetra.selected_contact_ids", the ids of every selected contact.
 * Subclasses (GroupCreatingActivity) give their own layout holding the same container and OK button
 * and override onClickOK.
 */
public class ContactSelectActivity extends BaseActivity implements ContactListFragmentForSelect.ISelectInterface,
        ContactAdapterForSelect.IGetInfoInterface, EnterpriseAddressFragmentForSelect.ISelectInterface,
        EnterpriseAddressAdapterForSelect.IGetInfoEnterpriseAddressInterface {

    public static final String EXTRA_SELECTED_IDS = "cn.com.dormetra.selected_contact_ids";
    public static final String EXTRA_FIXED_IDS = "cn.com.dormetra.selected_contact_ids_fixed";

    /**
     * Insertion order is kept, and it becomes the order of the returned ids.
     */
    final Collection<MHIContact> selectedContacts = new LinkedHashSet<>();
    /**
     * Ids that removeFromSelection refuses to drop and isEnabled reports as disabled. A fixed id
     * is not selected on its own; it must also be in EXTRA_SELECTED_IDS to start out checked.
     */
    final Set<Long> fixedIds = new HashSet<>();
    /**
     * Ids of the selected departments (enterprise address nodes).
     */
    final Set<String> selectedAddresses = new LinkedHashSet<>();

    ContactListFragmentForSelect contactFragment;
    EnterpriseAddressFragmentForSelect addressFragment;
    TextView selectionInfoView;
    Button okButton;
    String conferenceId;

    @Override
    public int getResID() {
        return R.layout.activity_contact_select;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        Intent intent = getIntent();
        conferenceId = intent.getStringExtra("conferenceId");
        long[] fixed = intent.getLongArrayExtra(EXTRA_FIXED_IDS);
        if (fixed != null) {
            for (long id : fixed) {
                fixedIds.add(id);
            }
        }
        long[] selected = intent.getLongArrayExtra(EXTRA_SELECTED_IDS);
        // Ids with no known contact are dropped, so the returned ids can be fewer than the ones
        // passed in.
        if (selected != null) {
            for (long id : selected) {
                MHIContact contact = ContactUtil.contactById(id);
                if (contact != null) {
                    selectedContacts.add(contact);
                }
            }
        }

        selectionInfoView = (TextView) findViewById(R.id.tv_selection_info);
        okButton = (Button) findViewById(R.id.btn_select_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOK();
            }
        });

        // The first page is added with the back-stack flag off, while later pages (a group's
        // members, the address book) set it.
        addFragment(R.id.layout_select_fragment_container, createFirstFragment(), false, null);
        // Shows the starting count; for example, 2 preselected contacts show 2 and leave OK
        // enabled.
        refreshSelectionInfo();
    }

    /**
     * The first page: the friend list.
     */
    Fragment createFirstFragment() {
        contactFragment = ContactListFragmentForSelect.newInstanceWithArguments(null, false, false, false, true);
        return contactFragment;
    }

    public Collection<MHIContact> getSelectedContacts() {
        return selectedContacts;
    }

    public Set<String> getDepartmentSet() {
        return selectedAddresses;
    }

    /**
     * Shows the number of picked contacts and departments; OK needs at least one.
     */
    public void refreshSelectionInfo() {
        // Contacts and departments count together; for example, 3 contacts and 1 department show
        // 4. OK is enabled for any count above 0.
        int count = selectedContacts.size() + selectedAddresses.size();
        // The null checks cover a call that comes before initLayout has found the views.
        if (selectionInfoView != null) {
            selectionInfoView.setText(String.format("已选择: %d", count));
        }
        if (okButton != null) {
            okButton.setEnabled(count > 0);
        }
    }

    /**
     * Returns the ids of the selected contacts.
     */
    public void onClickOK() {
        // Only contacts are returned, in the order they were picked, so the first one picked comes
        // first.
        long[] ids = new long[selectedContacts.size()];
        int i = 0;
        for (MHIContact contact : selectedContacts) {
            ids[i++] = contact.getId();
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED_IDS, ids);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    // ---- ContactListFragmentForSelect.ISelectInterface / EnterpriseAddressFragmentForSelect.ISelectInterface ----

    /**
     * The fragments toggle the tapped contact themselves.
     */
    @Override
    public boolean onSelectContact(MHIContact contact) {
        return false;
    }

    /**
     * A real-name group opens its member list to pick from.
     */
    @Override
    public void onSelectGroup(MHIGroup group) {
        // The group's members open as a new page stacked on the current one, so Back returns to
        // the previous list.
        ContactListFragmentForSelect groupFragment = ContactListFragmentForSelect.newInstance(group.getId(), false, false, true);
        addFragment(R.id.layout_select_fragment_container, groupFragment, true, null);
    }

    @Override
    public void onSelectDevices() {
        MxLog.debug();
    }

    @Override
    public void onSelectGroupEntry() {
        MxLog.debug();
    }

    @Override
    public void onHeaderAddressClick() {
        // A new address page is created on every header tap and replaces the one addressFragment
        // held.
        addressFragment = EnterpriseAddressFragmentForSelect.newInstance(null, false, false, false);
        addFragment(R.id.layout_select_fragment_container, addressFragment, true, null);
    }

    @Override
    public void onSelectNullBoxType() {
        MxLog.debug();
    }

    @Override
    public void addToSelection(MHIContact contact) {
        selectedContacts.add(contact);
        refreshSelectionInfo();
    }

    @Override
    public void removeFromSelection(MHIContact contact) {
        // A fixed contact stays selected and the count is not refreshed, so trying to untick it
        // changes nothing.
        if (fixedIds.contains(contact.getId())) {
            return;
        }
        selectedContacts.remove(contact);
        refreshSelectionInfo();
    }

    @Override
    public void selectAddress(String addressId) {
        // A null id is not stored, but the count is still refreshed.
        if (addressId != null) {
            selectedAddresses.add(addressId);
        }
        refreshSelectionInfo();
    }

    @Override
    public void removeAddress(String addressId) {
        // Removing an id that is not in the set only refreshes the count.
        selectedAddresses.remove(addressId);
        refreshSelectionInfo();
    }

    @Override
    public Set<String> getSelectAddress() {
        return selectedAddresses;
    }

    // ---- ContactAdapterForSelect.IGetInfoInterface / EnterpriseAddressAdapterForSelect.IGetInfoEnterpriseAddressInterface ----

    @Override
    public boolean isChecked(MHIContact contact) {
        return selectedContacts.contains(contact);
    }

    /**
     * Fixed contacts (already in the conference or group) cannot be unticked.
     */
    @Override
    public boolean isEnabled(MHIContact contact) {
        // Fixed ids give false here; for example, a member already in the conference shows
        // disabled.
        return !fixedIds.contains(contact.getId());
    }

    @Override
    public boolean isAddressChecked(MHIContact address) {
        // Address entries are contacts too, so they share the contact checks and the fixed-id
        // rule.
        return isChecked(address);
    }

    @Override
    public boolean isAddressEnabled(MHIContact address) {
        return isEnabled(address);
    }
}
