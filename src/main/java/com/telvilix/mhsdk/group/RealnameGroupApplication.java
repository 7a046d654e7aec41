package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.NotifiableField;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import junit.framework.Assert;

public class RealnameGroupApplication extends MHWatch4RealnameGroupApplication.WatchableRealnameGroupApplication implements Comparable {
	private final int id;
	private MHGroup group;
	private MHIContact inviter;
	private List<RealnameGroupInviteEvent> invitees;
	@NotifiableField
	private Calendar time;
   	@NotifiableField
    private String comment;
	@NotifiableField
	private int status; // enum: 1, pending; 2, accepted

	RealnameGroupApplication(int id, MHGroup group, MHIContact inviter, List<RealnameGroupInviteEvent> invitees) {
		Assert.assertNotNull(group);
		Assert.assertNotNull(inviter);
		Assert.assertNotNull(invitees);
		// A positive id is kept as given, as when loading a stored row; zero or negative takes the
		// next id from the persistence counter.
		this.id = id > 0 ? id : RealnameGroupApplicationPersistence.checkVersion().nextId();
		this.group = group;
		this.inviter = inviter;
		this.invitees = invitees;
		this.time = Calendar.getInstance();
		this.comment = "";
		// An inviter who is the current contact makes the application start as accepted (2)
		// instead of pending (1).
		this.status = inviter.isCurrentContact() ? 2 : 1;
	}

	/**
	 * Builds from stored column values: the group is looked up by id, the inviter is obtained by
	 * id, and the invitee text is decoded by parseInvitees.
	 */
	RealnameGroupApplication(int id, String groupId, long inviterId, String invitees) {
		this(id, MHGroupFactory.instance.getGroup(groupId), MHCore.getInstance().getContactService().findContact(inviterId, 0L), parseInvitees(invitees));
	}

	/**
	 * Decodes the ';'-separated form written by encodeInvitees, for example "12;34A;" gives
	 * contact 12 as a normal invitee and contact 34 as an attacher. Entries that are neither
	 * digits nor digits followed by 'A' are skipped, and so are ids with no known contact, so the
	 * result can be shorter than the input.
	 */
	private static ArrayList<RealnameGroupInviteEvent> parseInvitees(String invitees) {
		ArrayList<RealnameGroupInviteEvent> ret = new ArrayList<>();
		for (String invitee : invitees.split(";")) {
			if (SundryUtil.isDigits(invitee)) {
				// normal invitee
				long id = Long.valueOf(invitee);
				MHIContact icontact = MHCore.getInstance().getContactService().findContact(id);
				if (icontact != null) {
					RealnameGroupInviteEvent invite = new RealnameGroupInviteEvent(icontact);
					invite.setAttacher(false);
					ret.add(invite);
				}
			} else if (invitee.endsWith("A")) {
				// attacher
				String attacher = invitee.substring(0, invitee.length() - 1);
				if (SundryUtil.isDigits(attacher)) {
					long id = Long.valueOf(attacher);
					MHIContact icontact = MHCore.getInstance().getContactService().findContact(id);
					if (icontact != null) {
						RealnameGroupInviteEvent invite = new RealnameGroupInviteEvent(icontact);
						invite.setAttacher(true);
						ret.add(invite);
					}
				}
			}
		}
		return ret;
	}

	@Override
	public int compareTo(Object obj) {
		// Ordering is by creation time only, so two applications made at the same time compare as
		// equal.
		return compareTime((RealnameGroupApplication) obj);
	}

	public int compareTime(RealnameGroupApplication other) {
		return time.compareTo(other.time);
	}

	public int getId() {
		return id;
	}

	public MHGroup getGroup() {
		return group;
	}

	public String getGroupId() {
		// Returns an empty string rather than null when there is no group, so the stored group_id
		// column always gets a value.
		return group == null ? "" : group.getId();
	}

	public MHIContact getInviter() {
		return inviter;
	}

	public long getInviterId() {
		// Returns -1 when there is no inviter.
		return inviter == null ? -1 : inviter.getId();
	}

	public List<RealnameGroupInviteEvent> getInvitees() {
		return invitees;
	}

	public void setInvitees(List<RealnameGroupInviteEvent> invitees) {
		this.invitees = invitees;
	}

	/**
	 * Each entry ends with ';', including the last, and an attacher id gets an 'A' suffix;
	 * parseInvitees reads this format back, so the two must change together.
	 */
	public String encodeInvitees() {
		StringBuilder sb = new StringBuilder();
		for (RealnameGroupInviteEvent invite : invitees) {
			sb.append(invite.getContact().getId());
			if (invite.isAttacher()) {
				sb.append("A"); // tag for attacher
			}
			sb.append(";");
		}
		return sb.toString();
	}

	@Override
	public Calendar getTime() {
		return time;
	}

    @Override
    public void setComment(String comment) {
        // A null comment is stored as an empty string.
        super.setComment(comment == null ? "" : comment);
    }

	/**
	 * Whether contains one or more new invitees
	 */
	public boolean hasNewInvitee() {
		for (RealnameGroupInviteEvent invite : invitees) {
			MHIContact contact = invite.getContact();
			// An invitee counts as new only when it is neither a member nor a pending member of the
			// group.
			if (!group.isMember(contact) && !group.isPendingMember(contact)) {
				// the invitee is not a group member, so this is a new invitee
				return true;
			}
		}
		return false;
	}

	/**
	 * Update status if the group members have changed
	 */
	public void updateStatus() {
		// Once every invitee has joined, the status becomes accepted. If a new invitee shows up
		// after acceptance, the status goes back to pending. A pending application with new
		// invitees is left as it is.
		if (!hasNewInvitee()) {
			// all the invitees are now group members/admins
			setStatus(2);
		} else if (status == 2) {
			// remove accepted status
			setStatus(1);
		}
	}

	/**
	 * Whether the status agrees with the group's members: accepted exactly when no invitee is
	 * still outside the group.
	 */
	public boolean isUpToDate() {
		return (isPending() || isAccepted()) && isAccepted() == !hasNewInvitee();
	}

	/**
	 * Sets the status again from the group's members, whatever it was before: accepted when every
	 * invitee has joined, pending otherwise.
	 */
	public void refresh() {
		setStatus(hasNewInvitee() ? 1 : 2);
	}

    public boolean isPending() {
		return status == 1;
    }

    public boolean isAccepted() {
		return status == 2;
    }
}
