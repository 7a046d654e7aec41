/*
 * Extends ContactSelectActivity by preloading the group's members into both fixedIds and
 * selectedContacts. The OK button stays enabled only while something beyond those members is
 * selected, and onClickOK returns just the ids not in fixedIds.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks contacts to add to a group (extra "cn.com.dormetra.groupid"). Current members are shown
 * ticked and fixed; the result "cn.com.dormetra.selected_contact_ids" holds only the new ones.
 */
public class GroupAddingMemberActivity extends ContactSelectActivity {

    @Override
    public void initLayout() {
        super.initLayout();
        MHIGroup group = GroupUtil.getGroupById(getIntent().getStringExtra("cn.com.dormetra.groupid"));
        if (group == null) {
            finish();
            return;
        }
        // Each fetched member becomes both fixed and selected, so the picker shows it ticked and
        // getNewContacts skips it.
        for (MHIContact member : group.getMembersLimit(9999)) {
            fixedIds.add(member.getId());
            selectedContacts.add(member);
        }
        // Refreshing after the preload makes the OK button start disabled, since nothing new is
        // selected yet.
        refreshSelectionInfo();
    }

    @Override
    public void refreshSelectionInfo() {
        super.refreshSelectionInfo();
        if (okButton != null) {
            okButton.setEnabled(getNewContacts().size() > 0);
        }
    }

    /**
     * Filters by id, not by object identity. With members 1 and 2 fixed and 1, 2, 5 selected, the
     * result holds only contact 5.
     */
    private List<MHIContact> getNewContacts() {
        List<MHIContact> added = new ArrayList<>();
        for (MHIContact contact : selectedContacts) {
            if (!fixedIds.contains(contact.getId())) {
                added.add(contact);
            }
        }
        return added;
    }

    @Override
    public void onClickOK() {
        List<MHIContact> added = getNewContacts();
        long[] ids = new long[added.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = added.get(i).getId();
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED_IDS, ids);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
