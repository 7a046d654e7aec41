/*
 * Defines the change events for a group's properties, a watchable group that reads and writes
 * those properties by reflection, and watcher base classes that turn incoming events into typed
 * callbacks. Each group setter compares the old and new value and, on a change, writes the field
 * and publishes an event carrying both values through getWatchInfo(). Watchers registered on that
 * same watch info receive the event; GroupWatcher.onEvent keeps only events from group watchables,
 * and dispatch picks a callback by the event's class. Events for the cached-member map and the
 * real-name application set are declared here too and go through the same dispatch. The property
 * name strings in the lookup map, in the event constructors and in the reflective field lookups
 * must all agree.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.contact.MHWatch4DeviceInfo;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldBoolean;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldLong;
import com.telvilix.mhsdk.watch.WatchEventFieldString;
import com.telvilix.mhsdk.watch.WatchEventMapAdded;
import com.telvilix.mhsdk.watch.WatchEventMapCleared;
import com.telvilix.mhsdk.watch.WatchEventMapRemoved;
import com.telvilix.mhsdk.watch.WatchEventMapUpdated;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Holder class only: it has no instance members, and all of its nested types and its one field are
 * static.
 */
public class MHWatch4Group {

	/**
	 * Marker with no methods. fire() requires it, so only events declared in this holder can be
	 * passed there. Because it has no access modifier, types outside this package cannot implement
	 * it.
	 */
	interface IUnifiedEvent {
		
	}
	
	// Maps each watched field name to the event class fired when it changes.
	static HashMap<String, Class<? extends WatchEventField>> fieldEventClasses = new HashMap<>();
	
	static {
		
		// Twenty entries, one for each property event class below. Each key must match the string
		// that event passes to its super constructor and the name looked up for WatchableGroup's
		// field handle. Renaming a property means changing all three places together.
		fieldEventClasses.put("groupType", GROUP_TYPE.class);
		fieldEventClasses.put("flagDnd", FLAG_DND.class);
		fieldEventClasses.put("mainLecturerId", MAIN_LECTURER_ID.class);
		fieldEventClasses.put("flagDismissed", FLAG_DISMISSED.class);
		fieldEventClasses.put("mainClassId", MAIN_CLASS_ID.class);
		fieldEventClasses.put("flagOpenConfAuthority", FLAG_OPEN_CONF_AUTHORITY.class);
		fieldEventClasses.put("owner", OWNER.class);
		fieldEventClasses.put("membersCount", MEMBERS_COUNT.class);
		fieldEventClasses.put("chatid", CHATID.class);
		fieldEventClasses.put("openid", OPENID.class);
		fieldEventClasses.put("membersFlagInServer", MEMBERS_FLAG_IN_SERVER.class);
		fieldEventClasses.put("shareId", SHARE_ID.class);
		fieldEventClasses.put("favourite", FAVOURITE.class);
		fieldEventClasses.put("flagShowNameInSession", FLAG_SHOW_NAME_IN_SESSION.class);
		fieldEventClasses.put("flagSysGroup", FLAG_SYS_GROUP.class);
		fieldEventClasses.put("flagRealname", FLAG_REALNAME.class);
		fieldEventClasses.put("inviteesCount", INVITEES_COUNT.class);
		fieldEventClasses.put("name", NAME.class);
		fieldEventClasses.put("flagSaved", FLAG_SAVED.class);
		fieldEventClasses.put("scheduleTag", SCHEDULE_TAG.class);
		
	}
	
	
	public static class SCHEDULE_TAG extends WatchEventFieldLong implements IUnifiedEvent {
		@Keep public SCHEDULE_TAG(long oldValue, long newValue) {
			super("scheduleTag", oldValue, newValue);
		}
	}

	/**
	 * String-valued; published by setGroupType with the previous and the new string.
	 */
	public static class GROUP_TYPE extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public GROUP_TYPE(String oldValue, String newValue) {
			super("groupType", oldValue, newValue);
		}
	}
	
	/**
	 * Long-valued; published by setMainLecturerId.
	 */
	public static class MAIN_LECTURER_ID extends WatchEventFieldLong implements IUnifiedEvent {
		@Keep public MAIN_LECTURER_ID(long oldValue, long newValue) {
			super("mainLecturerId", oldValue, newValue);
		}
	}


	/**
	 * Long-valued; published by setMainClassId.
	 */
	public static class MAIN_CLASS_ID extends WatchEventFieldLong implements IUnifiedEvent {
		@Keep public MAIN_CLASS_ID(long oldValue, long newValue) {
			super("mainClassId", oldValue, newValue);
		}
	}

	/**
	 * String-valued; published by setMembersFlagInServer.
	 */
	public static class MEMBERS_FLAG_IN_SERVER extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public MEMBERS_FLAG_IN_SERVER(String oldValue, String newValue) {
			super("membersFlagInServer", oldValue, newValue);
		}
	}

	/**
	 * Int-valued; published by setInviteesCount.
	 */
	public static class INVITEES_COUNT extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public INVITEES_COUNT(int oldValue, int newValue) {
			super("inviteesCount", oldValue, newValue);
		}
	}


	/**
	 * Int-valued; published by setMembersCount, whose getter is named getMemberCount.
	 */
	public static class MEMBERS_COUNT extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public MEMBERS_COUNT(int oldValue, int newValue) {
			super("membersCount", oldValue, newValue);
		}
	}
	

	/**
	 * String-valued; published by setShareId.
	 */
	public static class SHARE_ID extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public SHARE_ID(String oldValue, String newValue) {
			super("shareId", oldValue, newValue);
		}
	}
	

	/**
	 * String-valued; published by setOpenid.
	 */
	public static class OPENID extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public OPENID(String oldValue, String newValue) {
			super("openid", oldValue, newValue);
		}
	}
	

	/**
	 * String-valued; published by setChatid.
	 */
	public static class CHATID extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public CHATID(String oldValue, String newValue) {
			super("chatid", oldValue, newValue);
		}
	}
	

	/**
	 * Boolean-valued; published by setFavourite.
	 */
	public static class FAVOURITE extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public FAVOURITE(boolean oldValue, boolean newValue) {
			super("favourite", oldValue, newValue);
		}
	}
	

	public static class FLAG_OPEN_CONF_AUTHORITY extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public FLAG_OPEN_CONF_AUTHORITY(boolean oldValue, boolean newValue) {
			super("flagOpenConfAuthority", oldValue, newValue);
		}
	}
	

	public static class FLAG_SYS_GROUP extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public FLAG_SYS_GROUP(boolean oldValue, boolean newValue) {
			super("flagSysGroup", oldValue, newValue);
		}
	}
	

	public static class FLAG_SHOW_NAME_IN_SESSION extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public FLAG_SHOW_NAME_IN_SESSION(boolean oldValue, boolean newValue) {
			super("flagShowNameInSession", oldValue, newValue);
		}
	}


	public static class FLAG_DISMISSED extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public FLAG_DISMISSED(boolean oldValue, boolean newValue) {
			super("flagDismissed", oldValue, newValue);
		}
	}
	

	public static class FLAG_SAVED extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public FLAG_SAVED(boolean oldValue, boolean newValue) {
			super("flagSaved", oldValue, newValue);
		}
	}
	

	public static class FLAG_DND extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public FLAG_DND(boolean oldValue, boolean newValue) {
			super("flagDnd", oldValue, newValue);
		}
	}
	

	public static class FLAG_REALNAME extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public FLAG_REALNAME(boolean oldValue, boolean newValue) {
			super("flagRealname", oldValue, newValue);
		}
	}


	/**
	 * Unlike the other properties, this one uses the generic WatchEventField typed by contact
	 * rather than a typed base class. setOwner publishes it with the previous and new contact.
	 */
	public static class OWNER extends WatchEventField<MHIContact> implements IUnifiedEvent {
		@Keep public OWNER(MHIContact oldOwner, MHIContact newOwner) {
			super("owner", oldOwner, newOwner);
		}
	}
	
	/**
	 * Routed to onNameChanged, the first branch tested in GroupWatcher.dispatch.
	 */
	public static class NAME extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public NAME(String oldValue, String newValue) {
			super("name", oldValue, newValue);
		}
	}
	

	/**
	 * A group watchable also inherits the contact, device-info and real-name application watch
	 * interfaces, so one group object accepts all of those watcher kinds. The three watch
	 * overloads let a caller pick the thread mode and caching period explicitly or take the
	 * defaults.
	 */
	public interface MHIGroupWatchable 
		extends MHWatch4Contact.MHIContactWatchable, MHWatch4DeviceInfo.MHIDeviceInfoWatchable,
			MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatchable, IMHWatchable {

		/**
		 * The mode and minCachingPeriodInMs are passed unchanged to the watch info; their effect
		 * is decided there.
		 */
		void watch(GroupWatcher watcher, MHThreadModeEnum modeEnum, long minCachingPeriodInMs);
		void watch(GroupWatcher watcher);
		void watch(GroupWatcherCombined watcherCombined);
		
	}
	
	/**
	 * Stores each property in a field located by name and accessed through NotifiableHelper. Every
	 * registration method forwards to the single watch info from getWatchInfo(), so group, contact
	 * and real-name application watchers share one publish channel.
	 */
	static class WatchableGroup extends MHWatchableObject implements MHIGroupWatchable {
		
		/**
		 * Field handles are resolved once per instance, during field initialization and before any
		 * constructor body runs, by looking up the given name against this object. The name must
		 * match the key in fieldEventClasses and the name passed by the matching event.
		 */
		private final Field			nameField						= NotifiableHelper.findField(this, "name");

		/**
		 * This field holds a contact; getOwner reads it back through an unchecked cast.
		 */
		private final Field			ownerField						= NotifiableHelper.findField(this, "owner");

		private final Field			flagRealnameField				= NotifiableHelper.findField(this, "flagRealname");

		private final Field			flagDndField					= NotifiableHelper.findField(this, "flagDnd");

		private final Field			flagSavedField					= NotifiableHelper.findField(this, "flagSaved");

		private final Field			flagDismissedField				= NotifiableHelper.findField(this, "flagDismissed");

		private final Field			flagShowNameInSessionField		= NotifiableHelper.findField(this, "flagShowNameInSession");

		private final Field			flagSysGroupField				= NotifiableHelper.findField(this, "flagSysGroup");

		private final Field			flagOpenConfAuthorityField		= NotifiableHelper.findField(this, "flagOpenConfAuthority");

		private final Field			favouriteField					= NotifiableHelper.findField(this, "favourite");

		private final Field			chatidField						= NotifiableHelper.findField(this, "chatid");

		private final Field			openidField						= NotifiableHelper.findField(this, "openid");

		private final Field			shareIdField					= NotifiableHelper.findField(this, "shareId");

		private final Field			membersCountField				= NotifiableHelper.findField(this, "membersCount");

		private final Field			inviteesCountField				= NotifiableHelper.findField(this, "inviteesCount");

		private final Field			membersFlagInServerField		= NotifiableHelper.findField(this, "membersFlagInServer");

		private final Field			mainClassIdField				= NotifiableHelper.findField(this, "mainClassId");

		private final Field			mainLecturerIdField				= NotifiableHelper.findField(this, "mainLecturerId");

		private final Field			groupTypeField					= NotifiableHelper.findField(this, "groupType");

		private final Field			scheduleTagField				= NotifiableHelper.findField(this, "scheduleTag");
		

		/**
		 * Registers with the caller's thread mode and caching period rather than the watch info
		 * defaults.
		 */
		@Override
		public void watch(GroupWatcher watcher, MHThreadModeEnum mode, long minCachingPeriodInMs) {
			getWatchInfo().watch(watcher, mode, minCachingPeriodInMs);
		}

		/**
		 * Same registration as the three-argument overload, but the watch info supplies its
		 * default thread mode and caching period.
		 */
		@Override
		public void watch(GroupWatcher watcher) {
			getWatchInfo().watchWithDefaults(watcher);
		}

		/**
		 * Combined watchers are registered with defaults on the same watch info as plain group
		 * watchers.
		 */
		@Override
		public void watch(GroupWatcherCombined watcherCombined) {
			getWatchInfo().watchWithDefaults(watcherCombined);
		}

		/**
		 * Contact watchers are added to the same watch info as group watchers, so group events are
		 * published on the same channel they are registered on.
		 */
		@Override
		public void addWatcher(MHWatch4Contact.ContactWatcher watcher) {
			getWatchInfo().watchWithDefaults(watcher);
		}
		
		/**
		 * Real-name application watchers also share this watch info and use its defaults.
		 */
		@Override
		public void registerWatcher(MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcher watcher) {
			getWatchInfo().watchWithDefaults(watcher);
		}
		
		@Override
		public void registerCombinedWatcher(MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcherCombined watcherCombined) {
			getWatchInfo().watchWithDefaults(watcherCombined);
		}
		
		
		/**
		 * The bound T extends WatchEvent & IUnifiedEvent makes the compiler reject any event not
		 * declared in this holder. The setters below call publish directly instead, with the same
		 * effect.
		 */
		protected <T extends WatchEvent & IUnifiedEvent> void fire(@NonNull T event) {
			getWatchInfo().publish(event);
		}
		

		/**
		 * The cast is unchecked against the field's contents; a stored value that is not a contact
		 * would throw ClassCastException here.
		 */
		public MHIContact getOwner() {
			return (MHIContact) NotifiableHelper.getFieldValue(ownerField, this);
		}

		/**
		 * Every setter follows this order: read the old value through the getter, compare with
		 * objectsEqual, write by reflection, then publish an event with the old and new value.
		 * Equal values skip both the write and the event, so repeating a set is silent. Writing
		 * before publishing lets a watcher that reads the group inside its callback see the new
		 * value. For example, with owner A, setOwner(B) stores B and publishes OWNER(A, B); a
		 * second setOwner(B) does nothing.
		 */
		public void setOwner(MHIContact value) {
			MHIContact oldValue = getOwner();
			if (!ObjectUtil.objectsEqual(oldValue, value)) {
				NotifiableHelper.setFieldValue(ownerField, this, value);
				getWatchInfo().publish(new OWNER(oldValue, value));
			}
		}

		/**
		 * The value is cast to Boolean and then unboxed, so the field must hold a non-null value
		 * or this throws NullPointerException. The int and long getters below have the same
		 * requirement.
		 */
		public boolean isFavourite() {
			return (Boolean) NotifiableHelper.getFieldValue(favouriteField, this);
		}

		/**
		 * Both booleans are autoboxed for objectsEqual. For example, going from false to true
		 * stores true and publishes FAVOURITE(false, true).
		 */
		public void setFavourite(boolean value) {
			boolean oldValue = isFavourite();
			if (!ObjectUtil.objectsEqual(oldValue, value)) {
				NotifiableHelper.setFieldValue(favouriteField, this, value);
				getWatchInfo().publish(new FAVOURITE(oldValue, value));
			}
		}

		public String getChatid() {
			return (String) NotifiableHelper.getFieldValue(chatidField, this);
		}

		/**
		 * Strings are compared with objectsEqual rather than by reference, so setting an equal but
		 * separate string publishes nothing.
		 */
		public void setChatid(String value) {
			String oldValue = getChatid();
			if (!ObjectUtil.objectsEqual(oldValue, value)) {
				NotifiableHelper.setFieldValue(chatidField, this, value);
				getWatchInfo().publish(new CHATID(oldValue, value));
			}
		}

		public String getOpenid() {
			return (String) NotifiableHelper.getFieldValue(openidField, this);
		}

		public void setOpenid(String value) {
			String oldValue = getOpenid();
			if (!ObjectUtil.objectsEqual(oldValue, value)) {
				NotifiableHelper.setFieldValue(openidField, this, value);
				getWatchInfo().publish(new OPENID(oldValue, value));
			}
		}

		public String getShareId() {
			return (String) NotifiableHelper.getFieldValue(shareIdField, this);
		}

		public void setShareId(String value) {
			String oldValue = getShareId();
			if (!ObjectUtil.objectsEqual(oldValue, value)) {
				NotifiableHelper.setFieldValue(shareIdField, this, value);
				getWatchInfo().publish(new SHARE_ID(oldValue, value));
			}
		}

		public int getMemberCount() {
			return (Integer) NotifiableHelper.getFieldValue(membersCountField, this);
		}

		/**
		 * For example, with a count of 3, setMembersCount(4) stores 4 and publishes
		 * MEMBERS_COUNT(3, 4); calling setMembersCount(4) again publishes nothing.
		 */
		public void setMembersCount(int value) {
			int oldValue = getMemberCount();
			if (!ObjectUtil.objectsEqual(oldValue, value)) {
				NotifiableHelper.setFieldValue(membersCountField, this, value);
				getWatchInfo().publish(new MEMBERS_COUNT(oldValue, value));
			}
		}
		
		public int getInviteesCount() {
			return (Integer) NotifiableHelper.getFieldValue(inviteesCountField, this);
		}

		/**
		 * Same compare, write and publish sequence as setMembersCount, using INVITEES_COUNT.
		 */
		public void setInviteesCount(int value) {
			int oldValue = getInviteesCount();
			if (!ObjectUtil.objectsEqual(oldValue, value)) {
				NotifiableHelper.setFieldValue(inviteesCountField, this, value);
				getWatchInfo().publish(new INVITEES_COUNT(oldValue, value));
			}
		}
		
		public String getMembersFlagInServer() {
			return (String) NotifiableHelper.getFieldValue(membersFlagInServerField, this);
		}

		public void setMembersFlagInServer(String value) {
			String oldValue = getMembersFlagInServer();
			if (!ObjectUtil.objectsEqual(oldValue, value)) {
				NotifiableHelper.setFieldValue(membersFlagInServerField, this, value);
				getWatchInfo().publish(new MEMBERS_FLAG_IN_SERVER(oldValue, value));
			}
		}
		

		public long getMainClassId() {
			return (Long) NotifiableHelper.getFieldValue(mainClassIdField, this);
		}

		/**
		 * The longs are boxed for comparison, so the values are compared numerically. For example,
		 * going from 7 to 9 publishes MAIN_CLASS_ID(7, 9).
		 */
		public void setMainClassId(long value) {
			long oldValue = getMainClassId();
			if (!ObjectUtil.objectsEqual(oldValue, value)) {
				NotifiableHelper.setFieldValue(mainClassIdField, this, value);
				getWatchInfo().publish(new MAIN_CLASS_ID(oldValue, value));
			}
		}
		

		public long getMainLecturerId() {
			return (Long) NotifiableHelper.getFieldValue(mainLecturerIdField, this);
		}

		/**
		 * Same sequence as setMainClassId, publishing MAIN_LECTURER_ID.
		 */
		public void setMainLecturerId(long value) {
			long oldValue = getMainLecturerId();
			if (!ObjectUtil.objectsEqual(oldValue, value)) {
				NotifiableHelper.setFieldValue(mainLecturerIdField, this, value);
				getWatchInfo().publish(new MAIN_LECTURER_ID(oldValue, value));
			}
		}
		

		public String getGroupType() {
			return (String) NotifiableHelper.getFieldValue(groupTypeField, this);
		}

		/**
		 * Same sequence as the other string setters, publishing GROUP_TYPE.
		 */
		public void setGroupType(String value) {
			String oldValue = getGroupType();
			if (!ObjectUtil.objectsEqual(oldValue, value)) {
				NotifiableHelper.setFieldValue(groupTypeField, this, value);
				getWatchInfo().publish(new GROUP_TYPE(oldValue, value));
			}
		}
		

		public long getScheduleTag() {
			return (Long) NotifiableHelper.getFieldValue(scheduleTagField, this);
		}

		/**
		 * Same sequence as the long setters above, publishing SCHEDULE_TAG.
		 */
		public void setScheduleTag(long value) {
			long oldValue = getScheduleTag();
			if (!ObjectUtil.objectsEqual(oldValue, value)) {
				NotifiableHelper.setFieldValue(scheduleTagField, this, value);
				getWatchInfo().publish(new SCHEDULE_TAG(oldValue, value));
			}
		}
		
	}
	


	/**
	 * Base watcher that routes raw events to one typed callback per event class. A subclass must
	 * implement all 27 abstract callbacks, or extend SimpleGroupWatcher instead.
	 */
	public static abstract class GroupWatcher 
		extends MHSimpleWatcher {

		/**
		 * Events from watchables that are not groups are dropped here, before accept or any
		 * callback sees them.
		 */
		@Override
		public void onEvent(@NonNull IMHWatchable watchable, @NonNull WatchEvent event) {
			// Raw watchers are also given the events of other watchables on the same watch info.
			if (watchable instanceof MHIGroup)
			    dispatch((MHIGroup) watchable, event);
		}
		
		// Returning true consumes the event before the per-type callbacks run.
		public boolean accept(@NonNull MHIGroup group, @NonNull WatchEvent event) {
			return false;
		}

		/**
		 * Final, so subclasses cannot change the routing; accept is the only hook. The instanceof
		 * chain stops at the first match, and an event of none of the listed types produces no
		 * callback. For example, FLAG_DND(false, true) with accept returning false reaches only
		 * onDndChanged.
		 */
		public final void dispatch(@NonNull MHIGroup group, @NonNull WatchEvent event) {
			// accept is called for every group event, including those that match no branch below.
			if (!accept(group, event)) {
				if (event instanceof NAME) {
					onNameChanged(group, (NAME) event);
				} else if (event instanceof OWNER) {
					onOwnerChanged(group, (OWNER) event);
				} else if (event instanceof FLAG_REALNAME) {
					onRealnameChanged(group, (FLAG_REALNAME) event);
				} else if (event instanceof FLAG_DND) {
					onDndChanged(group, (FLAG_DND) event);
				} else if (event instanceof FLAG_SAVED) {
					onSavedChanged(group, (FLAG_SAVED) event);
				} else if (event instanceof FLAG_DISMISSED) {
					onDismissedChanged(group, (FLAG_DISMISSED) event);
				} else if (event instanceof FLAG_SHOW_NAME_IN_SESSION) {
					onShowNameInSessionChanged(group, (FLAG_SHOW_NAME_IN_SESSION) event);
				} else if (event instanceof FLAG_SYS_GROUP) {
					onSysGroupChanged(group, (FLAG_SYS_GROUP) event);
				} else if (event instanceof FLAG_OPEN_CONF_AUTHORITY) {
					onOpenConfAuthorityChanged(group, (FLAG_OPEN_CONF_AUTHORITY) event);
				} else if (event instanceof FAVOURITE) {
					onFavouriteChanged(group, (FAVOURITE) event);
				} else if (event instanceof CHATID) {
					onChatidChanged(group, (CHATID) event);
				} else if (event instanceof OPENID) {
					onOpenidChanged(group, (OPENID) event);
				} else if (event instanceof SHARE_ID) {
					onShareIdChanged(group, (SHARE_ID) event);
				} else if (event instanceof MEMBERS_COUNT) {
					onMembersCountChanged(group, (MEMBERS_COUNT) event);
				} else if (event instanceof INVITEES_COUNT) {
					onInviteesCountChanged(group, (INVITEES_COUNT) event);
				} else if (event instanceof MEMBERS_FLAG_IN_SERVER) {
					onMembersFlagInServerChanged(group, (MEMBERS_FLAG_IN_SERVER) event);
				} else if (event instanceof MAIN_CLASS_ID) {
					onMainClassIdChanged(group, (MAIN_CLASS_ID) event);
				} else if (event instanceof MAIN_LECTURER_ID) {
					onMainLecturerIdChanged(group, (MAIN_LECTURER_ID) event);
				} else if (event instanceof GROUP_TYPE) {
					onGroupTypeChanged(group, (GROUP_TYPE) event);
				} else if (event instanceof SCHEDULE_TAG) {
					onScheduleTagChanged(group, (SCHEDULE_TAG) event);
				} else if (event instanceof CachedMembers.Added) {
					onMembersAdded(group, (CachedMembers.Added) event);
				} else if (event instanceof CachedMembers.Removed) {
					onMembersRemoved(group, (CachedMembers.Removed) event);
				} else if (event instanceof CachedMembers.Updated) {
					onMembersUpdated(group, (CachedMembers.Updated) event);
				} else if (event instanceof CachedMembers.Cleared) {
					onMembersCleared(group, (CachedMembers.Cleared) event);
				} else if (event instanceof RealnameGroupApplications.Added) {
					onRealnameApplicationAdded(group, (RealnameGroupApplications.Added) event);
				} else if (event instanceof RealnameGroupApplications.Removed) {
					onRealnameApplicationRemoved(group, (RealnameGroupApplications.Removed) event);
				} else if (event instanceof RealnameGroupApplications.Cleared) {
					onRealnameApplicationsCleared(group, (RealnameGroupApplications.Cleared) event);
				}
			}
		}
		
		
		/**
		 * The 20 property callbacks below each receive the group and the typed event, from which
		 * the old and new values can be read.
		 */
		public abstract void onNameChanged(@NonNull MHIGroup watchable, @NonNull NAME event);

		public abstract void onOwnerChanged(@NonNull MHIGroup watchable, @NonNull OWNER event);

		public abstract void onRealnameChanged(@NonNull MHIGroup watchable, @NonNull FLAG_REALNAME event);

		public abstract void onDndChanged(@NonNull MHIGroup watchable, @NonNull FLAG_DND event);

		public abstract void onSavedChanged(@NonNull MHIGroup watchable, @NonNull FLAG_SAVED event);

		public abstract void onDismissedChanged(@NonNull MHIGroup watchable, @NonNull FLAG_DISMISSED event);

		public abstract void onShowNameInSessionChanged(@NonNull MHIGroup watchable, @NonNull FLAG_SHOW_NAME_IN_SESSION event);

		public abstract void onSysGroupChanged(@NonNull MHIGroup watchable, @NonNull FLAG_SYS_GROUP event);

		public abstract void onOpenConfAuthorityChanged(@NonNull MHIGroup watchable, @NonNull FLAG_OPEN_CONF_AUTHORITY event);

		public abstract void onFavouriteChanged(@NonNull MHIGroup watchable, @NonNull FAVOURITE event);

		public abstract void onChatidChanged(@NonNull MHIGroup watchable, @NonNull CHATID event);

		public abstract void onOpenidChanged(@NonNull MHIGroup watchable, @NonNull OPENID event);

		public abstract void onShareIdChanged(@NonNull MHIGroup watchable, @NonNull SHARE_ID event);

		public abstract void onMembersCountChanged(@NonNull MHIGroup watchable, @NonNull MEMBERS_COUNT event);

		public abstract void onInviteesCountChanged(@NonNull MHIGroup watchable, @NonNull INVITEES_COUNT event);

		public abstract void onMembersFlagInServerChanged(@NonNull MHIGroup watchable, @NonNull MEMBERS_FLAG_IN_SERVER event);

		public abstract void onMainClassIdChanged(@NonNull MHIGroup watchable, @NonNull MAIN_CLASS_ID event);

		public abstract void onMainLecturerIdChanged(@NonNull MHIGroup watchable, @NonNull MAIN_LECTURER_ID event);

		public abstract void onGroupTypeChanged(@NonNull MHIGroup watchable, @NonNull GROUP_TYPE event);

		public abstract void onScheduleTagChanged(@NonNull MHIGroup watchable, @NonNull SCHEDULE_TAG event);

		/**
		 * The four member callbacks receive map events keyed by contact, with member info values.
		 */
		public abstract void onMembersAdded(@NonNull MHIGroup watchable, @NonNull CachedMembers.Added event);

		public abstract void onMembersRemoved(@NonNull MHIGroup watchable, @NonNull CachedMembers.Removed event);

		public abstract void onMembersUpdated(@NonNull MHIGroup watchable, @NonNull CachedMembers.Updated event);

		public abstract void onMembersCleared(@NonNull MHIGroup watchable, @NonNull CachedMembers.Cleared event);

		/**
		 * The real-name application set has no update event, so only add, remove and clear
		 * callbacks exist.
		 */
		public abstract void onRealnameApplicationAdded(@NonNull MHIGroup watchable, @NonNull RealnameGroupApplications.Added event);

		public abstract void onRealnameApplicationRemoved(@NonNull MHIGroup watchable, @NonNull RealnameGroupApplications.Removed event);

		public abstract void onRealnameApplicationsCleared(@NonNull MHIGroup watchable, @NonNull RealnameGroupApplications.Cleared event);

	}
	
	/**
	 * A concrete watcher whose callbacks all do nothing. Subclass it and override only the
	 * callbacks you need; an unsubclassed instance receives events and ignores them.
	 */
	public static class SimpleGroupWatcher extends GroupWatcher {

		@Override
		public void onNameChanged(@NonNull MHIGroup watchable, @NonNull NAME event) {
		}

		@Override
		public void onOwnerChanged(@NonNull MHIGroup watchable, @NonNull OWNER event) {
		}
		
		@Override
		public void onRealnameChanged(@NonNull MHIGroup watchable, @NonNull FLAG_REALNAME event) {
		}

		@Override
		public void onDndChanged(@NonNull MHIGroup watchable, @NonNull FLAG_DND event) {
		}

		@Override
		public void onSavedChanged(@NonNull MHIGroup watchable, @NonNull FLAG_SAVED event) {
		}

		@Override
		public void onDismissedChanged(@NonNull MHIGroup watchable, @NonNull FLAG_DISMISSED event) {
		}

		@Override
		public void onShowNameInSessionChanged(@NonNull MHIGroup watchable, @NonNull FLAG_SHOW_NAME_IN_SESSION event) {
		}

		@Override
		public void onSysGroupChanged(@NonNull MHIGroup watchable, @NonNull FLAG_SYS_GROUP event) {
		}

		@Override
		public void onOpenConfAuthorityChanged(@NonNull MHIGroup watchable, @NonNull FLAG_OPEN_CONF_AUTHORITY event) {
		}


		@Override
		public void onFavouriteChanged(@NonNull MHIGroup watchable, @NonNull FAVOURITE event) {
		}

		@Override
		public void onChatidChanged(@NonNull MHIGroup watchable, @NonNull CHATID event) {
		}

		@Override
		public void onOpenidChanged(@NonNull MHIGroup watchable, @NonNull OPENID event) {
		}

		@Override
		public void onShareIdChanged(@NonNull MHIGroup watchable, @NonNull SHARE_ID event) {
		}

		@Override
		public void onMembersCountChanged(@NonNull MHIGroup watchable, @NonNull MEMBERS_COUNT event) {
		}

		@Override
		public void onInviteesCountChanged(@NonNull MHIGroup watchable, @NonNull INVITEES_COUNT event) {
		}

		@Override
		public void onMembersFlagInServerChanged(@NonNull MHIGroup watchable, @NonNull MEMBERS_FLAG_IN_SERVER event) {
		}

		@Override
		public void onMainClassIdChanged(@NonNull MHIGroup watchable, @NonNull MAIN_CLASS_ID event) {
		}

		@Override
		public void onMainLecturerIdChanged(@NonNull MHIGroup watchable, @NonNull MAIN_LECTURER_ID event) {
		}

		@Override
		public void onGroupTypeChanged(@NonNull MHIGroup watchable, @NonNull GROUP_TYPE event) {
		}

		@Override
		public void onScheduleTagChanged(@NonNull MHIGroup watchable, @NonNull SCHEDULE_TAG event) {
		}

		@Override
		public void onMembersAdded(@NonNull MHIGroup watchable, @NonNull CachedMembers.Added added) {
		}

		@Override
		public void onMembersRemoved(@NonNull MHIGroup watchable, @NonNull CachedMembers.Removed removed) {
		}

		@Override
		public void onMembersUpdated(@NonNull MHIGroup watchable, @NonNull CachedMembers.Updated updated) {
		}

		@Override
		public void onMembersCleared(@NonNull MHIGroup watchable, @NonNull CachedMembers.Cleared cleared) {
		}

		@Override
		public void onRealnameApplicationAdded(@NonNull MHIGroup watchable, @NonNull RealnameGroupApplications.Added added) {
		}

		@Override
		public void onRealnameApplicationRemoved(@NonNull MHIGroup watchable, @NonNull RealnameGroupApplications.Removed removed) {
		}

		@Override
		public void onRealnameApplicationsCleared(@NonNull MHIGroup watchable, @NonNull RealnameGroupApplications.Cleared cleared) {
		}
		
	}
	
	
	/**
	 * Has no members of its own; all behaviour comes from MHWatcherComposited, typed to groups. It
	 * is registered through watch(GroupWatcherCombined) with default settings.
	 */
	public static abstract class GroupWatcherCombined extends MHWatcherComposited<MHIGroup> {
		
	}


	/**
	 * Events for the map of cached members, keyed by contact with member info values and tagged
	 * with the collection name "allCachedMembers". Each event has two constructors, and the
	 * shorter one passes a null cause.
	 */
	public static class CachedMembers {

		/**
		 * Carries the contact and member info that were added; dispatched to onMembersAdded.
		 */
		public static class Added extends WatchEventMapAdded<MHIContact, MemberInfo> implements IUnifiedEvent {
			@Keep public Added(MHIContact key, MemberInfo value) {
				super("allCachedMembers", key, value, null);
			}
			@Keep public Added(MHIContact key, MemberInfo value, WatchEventCollection.Cause cause) {
				super("allCachedMembers", key, value, cause);
			}
		}
		
		/**
		 * Carries the removed contact and the member info it held; dispatched to onMembersRemoved.
		 */
		public static class Removed extends WatchEventMapRemoved<MHIContact, MemberInfo> implements IUnifiedEvent {
			@Keep public Removed(MHIContact key, MemberInfo value) {
				super("allCachedMembers", key, value, null);
			}
			@Keep public Removed(MHIContact key, MemberInfo value, WatchEventCollection.Cause cause) {
				super("allCachedMembers", key, value, cause);
			}
		}
		
		/**
		 * Carries both the previous and the replacement member info for one contact; dispatched to
		 * onMembersUpdated.
		 */
		public static class Updated extends WatchEventMapUpdated<MHIContact, MemberInfo> implements IUnifiedEvent {
			@Keep public Updated(MHIContact key, MemberInfo oldValue, MemberInfo newValue) {
				super("allCachedMembers", key, oldValue, newValue, null);
			}
			@Keep public Updated(MHIContact key, MemberInfo oldValue, MemberInfo newValue, WatchEventCollection.Cause cause) {
				super("allCachedMembers", key, oldValue, newValue, cause);
			}
		}
		
		/**
		 * Has no key or value, only the optional cause; dispatched to onMembersCleared.
		 */
		public static class Cleared extends WatchEventMapCleared implements IUnifiedEvent {
			@Keep public Cleared() {
				super("allCachedMembers", null);
			}
			@Keep public Cleared(WatchEventCollection.Cause cause) {
				super("allCachedMembers", cause);
			}
		}
		
	}

	/**
	 * Events for the set of real-name group applications, tagged "realnameGroupApplicationSet". As
	 * with the member events, the shorter constructors pass a null cause.
	 */
	public static class RealnameGroupApplications {

		/**
		 * Carries the application that was added; dispatched to onRealnameApplicationAdded.
		 */
		public static class Added extends WatchEventSetAdded<RealnameGroupApplication> implements IUnifiedEvent {
			@Keep public Added(RealnameGroupApplication value) {
				super("realnameGroupApplicationSet", value, null);
			}
			@Keep public Added(RealnameGroupApplication value, WatchEventCollection.Cause cause) {
				super("realnameGroupApplicationSet", value, cause);
			}
		}
		
		/**
		 * Carries the application that was removed; dispatched to onRealnameApplicationRemoved.
		 */
		public static class Removed extends WatchEventSetRemoved<RealnameGroupApplication> implements IUnifiedEvent {
			@Keep public Removed(RealnameGroupApplication value) {
				super("realnameGroupApplicationSet", value, null);
			}
			@Keep public Removed(RealnameGroupApplication value, WatchEventCollection.Cause cause) {
				super("realnameGroupApplicationSet", value, cause);
			}
		}

		/**
		 * Signals that the whole set was emptied; dispatched to onRealnameApplicationsCleared.
		 */
		public static class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
			@Keep public Cleared() {
				super("realnameGroupApplicationSet", null);
			}
			@Keep public Cleared(WatchEventCollection.Cause cause) {
				super("realnameGroupApplicationSet", cause);
			}
		}
		
	}
	
}
