/*
 * Builds all its sections in the constructor from the given applications: one section per
 * application in list order, with each invitee's contact as an item. getItemView maps a row back
 * to its application by section index and hands drawing to GroupPendingMemberAdapter.bindRow with
 * that application's group.
 */
package cn.com.dormetra.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.RealnameGroupApplication;
import com.telvilix.mhsdk.group.RealnameGroupInviteEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The invitees of real-name team applications, one section per application titled with its inviter.
 * Items are the invitees' contacts; rows are drawn like pending members.
 */
public class GroupInviteApplicationAdapter extends SectionAdapter<MHIContact> {

    private final ArrayList<RealnameGroupApplication> applications;
    private final GroupPendingMemberAdapter.IEventListener listener;
    /**
     * Contacts whose invite event was rejected. The set is shared by all sections and looked up
     * through the contact's equals and hashCode.
     */
    private final Set<MHIContact> rejected = new HashSet<>();

    public GroupInviteApplicationAdapter(ArrayList<RealnameGroupApplication> applications,
                                         GroupPendingMemberAdapter.IEventListener listener) {
        this.applications = applications;
        this.listener = listener;
        for (RealnameGroupApplication application : applications) {
            MHIContact inviter = application.getInviter();
            // With no inviter, the title keeps only the 邀请 suffix after an empty name.
            int section = appendSection((inviter == null ? "" : inviter.getRealName()) + " 邀请");
            for (RealnameGroupInviteEvent event : application.getInvitees()) {
                addItem(section, event.getContact());
                if (event.isRejected()) {
                    rejected.add(event.getContact());
                }
            }
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        MHIContact contact = (MHIContact) getItem(position);
        // This works because section i was appended for applications.get(i) in the constructor.
        RealnameGroupApplication application = applications.get(getSectionOf(position));
        return GroupPendingMemberAdapter.bindRow(application.getGroup(), contact, rejected.contains(contact),
                convertView, parent, listener);
    }
}
