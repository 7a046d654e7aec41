/*
 * Keeps one group's in-memory state (name, owner, flags, counts, server ids), a cache of member
 * entries and a set of realname applications, filled from server responses through applyBrief and
 * applyDetail. Membership edits go through updateMember, addOrUpdateMember and removeMember, which
 * change allCachedMembers under its lock and then fire Added, Updated or Removed events. A watcher
 * registered in the constructor reacts to those events by writing join and leave system messages
 * or removing the group. Long member lists are split: the first 100 entries are applied at once
 * and the rest are drained on the service thread in batches of 100 every 20 ms. Lookups such as
 * isMember first call loadMemberInfo so a cache miss can be filled through MHGroupFactory.
 */
package com.telvilix.mhsdk.group;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MHTypes;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import cn.com.dormetra.pinyin.NameWithPinyin;
import com.telvilix.mhsdk.watch.DbColumn;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableItem;
import com.telvilix.mhsdk.watch.NotifiableField;
import com.telvilix.mhsdk.watch.NotifiableMap;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import junit.framework.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Mutable group model: getters read the fields directly, most public setters go through the
 * WatchableGroup base in MHWatch4Group instead of assigning here, and package-private methods such
 * as applyDetail and updateMember take in server data.
 */
public class MHGroup extends MHWatch4Group.WatchableGroup implements MHIGroup {
    /*======================================
     * inner classes
     *======================================*/

    static class QueueToAddMemberHelper {
        /**
         * Splits a run of member adds: the first limit calls to tryEnqueue return false so the
         * caller applies them itself, and every later call is queued on the group. One helper
         * lives for a single applyMembers pass; startTime and the two counters only feed the flush
         * log.
         */
        MHGroup group;
        int limit;
        long startTime;
        int passedCount;
        int queuedCount;

        /**
         * The start time comes from elapsedRealtime, which wall-clock changes do not affect, so
         * the logged span is a real duration.
         */
        static QueueToAddMemberHelper create(MHGroup group, int limit) {
            QueueToAddMemberHelper h = new QueueToAddMemberHelper();
            h.group = group;
            h.limit = limit;
            h.startTime = SystemClock.elapsedRealtime();
            return h;
        }

        /**
         * The default of 100 inline adds equals the batch size that addMemberTask uses per run.
         */
        static QueueToAddMemberHelper createWithDefaultLimit(MHGroup group) {
            return QueueToAddMemberHelper.create(group, 100);
        }

        /**
         * Returns true when the add was queued and the caller must skip it. With limit 100 and 250
         * members, calls 1 to 100 raise passedCount to 100 and return false; calls 101 to 250 are
         * queued, leaving queuedCount at 150.
         */
        boolean tryEnqueue(long contactId, String nicknameInGroup, String remark, boolean attacher, boolean showJoinNotice) {
            boolean handled = false;
            if (passedCount >= limit) {
                group.enqueueAddMember(contactId, nicknameInGroup, remark, attacher, showJoinNotice);
                queuedCount += 1;
                handled = true;
            } else {
                passedCount += 1;
            }

            return handled;
        }

        /**
         * Logs only when at least one add was queued; it neither runs nor clears the queue, which
         * addMemberTask drains on its own schedule.
         */
        void flush() {
            if (queuedCount != 0) {
                MxLog.debug("[%s] consumed:%d, handled:%d, delay:%d", group, SystemClock.elapsedRealtime() - startTime, passedCount, queuedCount);
            }
        }
    }

    /**
     * Immutable record of one queued add, holding every argument enqueueAddMember received so
     * processAddingMember can replay the update later.
     */
    static class AddingMemberInfo {
        final long contactId;
        final String nicknameInGroup;
        final String remark;
        final boolean attacher;
        final boolean showJoinNotice;
        AddingMemberInfo(long contactId, String nicknameInGroup, String remark, boolean attacher, boolean showJoinNotice) {
            this.contactId = contactId;
            this.nicknameInGroup = nicknameInGroup;
            this.remark = remark;
            this.attacher = attacher;
            this.showJoinNotice = showJoinNotice;
        }
    }

    /*======================================
     * fields
     *======================================*/

    @DbColumn
    private final String groupId;
    /**
     * Name text held together with its pinyin form; getName and getNamePinyin both read it, and it
     * is bound to MHWatch4Group.NAME and this group's watch info.
     */
    @DbColumn @NotifiableField
    private final MHTypes.WatchablePinyinString name = new MHTypes.WatchablePinyinString("",
            getWatchInfo(), MHWatch4Group.NAME.class, true);
    @DbColumn @NotifiableField
    private String chatid;
    /**
     * Host shared by all the MHBit flags below; getFlagBits returns its packAll() result and
     * setFlagBits hands an int to unpackAll.
     */
    @DbColumn
    private final MHWatchableItem.MHBitsHost flagBits = new MHWatchableItem.MHBitsHost();
    @NotifiableField @DbColumn
    private MHIContact owner;
    @DbColumn @NotifiableField
    private String openid;
    @DbColumn @NotifiableField
    private boolean favourite;

    @NotifiableField @DbColumn
    private long mainClassId;
    @NotifiableField @DbColumn
    private long mainLecturerId;

    /**
     * Each flag is built on flagBits with its own index (0, 3, 4, 5, 6, 7 and 9 here) and its own
     * watch class; the indexes are distinct so each flag has a separate place in the packed int.
     */
    @NotifiableField @DbColumn
    private final MHWatchableItem.MHBit flagRealname = new MHWatchableItem.MHBit(false, getWatchInfo(), MHWatch4Group.FLAG_REALNAME.class, flagBits, 0);
    @NotifiableField @DbColumn
    private final MHWatchableItem.MHBit flagDnd = new MHWatchableItem.MHBit(false, getWatchInfo(), MHWatch4Group.FLAG_DND.class, flagBits, 3);
    @NotifiableField @DbColumn
    private final MHWatchableItem.MHBit flagSaved = new MHWatchableItem.MHBit(false, getWatchInfo(), MHWatch4Group.FLAG_SAVED.class, flagBits, 4);
    @NotifiableField @DbColumn
    private final MHWatchableItem.MHBit flagDismissed = new MHWatchableItem.MHBit(false, getWatchInfo(), MHWatch4Group.FLAG_DISMISSED.class, flagBits, 5);
    /**
     * Unlike the other flags this one starts enabled, and like flagOpenConfAuthority it carries no
     * DbColumn mark.
     */
    @NotifiableField
    private final MHWatchableItem.MHBit flagShowNameInSession = new MHWatchableItem.MHBit(true, getWatchInfo(), MHWatch4Group.FLAG_SHOW_NAME_IN_SESSION.class, flagBits, 6);
    @NotifiableField @DbColumn
    private final MHWatchableItem.MHBit flagSysGroup = new MHWatchableItem.MHBit(false, getWatchInfo(), MHWatch4Group.FLAG_SYS_GROUP.class, flagBits, 7);
    @NotifiableField
    private final MHWatchableItem.MHBit flagOpenConfAuthority = new MHWatchableItem.MHBit(false, getWatchInfo(), MHWatch4Group.FLAG_OPEN_CONF_AUTHORITY.class, flagBits, 9);

    @NotifiableField @DbColumn
    private String shareId;
    @NotifiableField @DbColumn
    private long scheduleTag;
    @DbColumn @NotifiableField
    private int membersCount;
    /**
     * Set through setServerMembersCount and increaseServerMembersCount; it is neither watched nor
     * marked as a column, and getMembersLimit treats the cache as complete when its size equals
     * this value.
     */
    private int serverMembersCount;
    @NotifiableField @DbColumn
    private int inviteesCount;
    @DbColumn @NotifiableField
    private String groupType;
    @DbColumn @NotifiableField
    private String membersFlagInServer;

    /**
     * Per-contact member entries; every membership edit locks on this object so the old entry read
     * for an event and the new entry written belong to the same step.
     */
    @NotifiableMap
    private final MemberSet allCachedMembers;

    /**
     * Filled by createRealnameApplication and by the load that onRealnameChanged starts.
     */
    @NotifiableSet
    private final RealnameGroupApplicationSet realnameGroupApplicationSet;

    /*======================================
     * methods
     *======================================*/

    MHGroup(String groupId) {
        // -1 marks the main class and lecturer as unset; hasOtherMainClass only counts positive
        // ids.
        this.serverMembersCount = 0;
        this.mainClassId = -1;
        this.mainLecturerId = -1;
        this.allCachedMembers = new MemberSet();
        this.realnameGroupApplicationSet = new RealnameGroupApplicationSet();

        // An empty id throws after the defaults are set, so no group object is handed out without
        // an id.
        if (StringUtil.isEmpty(groupId)) {
            throw new UnsupportedOperationException("invalid id: " + groupId);
        }

        this.groupId = groupId;

        // Instance field initializers, groupWatcher included, run before this constructor body, so
        // the watcher passed here is already built.
        watch(groupWatcher, MHThreadModeEnum.POSTING, 0);
    }

    @Override
    public int hashCode() {
        // The hash depends only on the id, which the constructor requires to be non-empty.
        return groupId == null ? 0 : groupId.hashCode();
    }

    /**
     * 判断两个群组对象是否相同
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }


    @Override
    public String toString() {
        // Shows the hash in hex, the id and the packed flag int from getFlagBits, so one log line
        // carries every flag.
        return String.format(Locale.getDefault(), "MHGroup@%x:%s:%s", hashCode(), getId(), getFlagBits());
    }

    @Override
    public String getId() {
        return groupId;
    }

    @Override
    public String getName() {
        return name.getText();
    }
    @Override
    public NameWithPinyin getNamePinyin() {
        return name.getPinyinString();
    }

    void setName(String name) {
        this.name.setText(name);
    }

    public int getFlagBits() {
        return flagBits.packAll();
    }

    void setFlagBits(int bits) {
        flagBits.unpackAll(bits);
    }

    /**
     * 是否实名团队
     **/
    @Override
    public boolean isRealnameGroup() {
        return flagRealname.isEnabled();
    }

    void setRealnameGroup(boolean realname) {
        flagRealname.setEnabled(realname);
    }

    /**
     * 是否免打扰
     **/
    @Override
    public boolean isDnd() {
        return flagDnd.isEnabled();
    }

    void setDnd(boolean enable) {
        flagDnd.setEnabled(enable);
    }

    /**
     * 是否保存在通讯录
     **/
    @Override
    public boolean isSaved() {
        return flagSaved.isEnabled();
    }

    void setSaved(boolean saved) {
        flagSaved.setEnabled(saved);
    }

    /**
     * 群是否被解散
     **/
    @Override
    public boolean isDismissed() {
        return flagDismissed.isEnabled();
    }

    void setDismissed(boolean enable) {
        flagDismissed.setEnabled(enable);
    }

    /**
     * 是否显示昵称
     **/
    @Override
    public boolean isShowNameInSession() {
        return flagShowNameInSession.isEnabled();
    }

    void setShowNameInSession(boolean showNameInSession) {
        flagShowNameInSession.setEnabled(showNameInSession);
    }

    /**
     * 是否系统群
     **/
    @Override
    public boolean isSysGroup() {
        return flagSysGroup.isEnabled();
    }

    void setSysGroup(boolean enable) {
        this.flagSysGroup.setEnabled(enable);
    }

    /**
     * 是否开放会议权限
     **/
    @Override
    public boolean isOpenConfAuthority() {
        return flagOpenConfAuthority.isEnabled();
    }

    void setOpenConfAuthority(boolean enable) {
        flagOpenConfAuthority.setEnabled(enable);
    }

    Set<MHIContact> getCachedMembers() {
        return this.allCachedMembers.copyMembers();
    }

    int getCachedMemberCount() {
        return allCachedMembers.size();
    }

    /**
     * Cache-only lookup: unlike findOrLoadMemberInfo it never asks MHGroupFactory, so null means
     * the contact is not cached.
     */
    @Nullable
    MemberInfo findMemberInfo(MHIContact contact) {
        return allCachedMembers.getInfo(contact);
    }

    int getServerMembersCount() {
        return serverMembersCount;
    }

    void setServerMembersCount(int count) {
        serverMembersCount = count;
    }

    void increaseServerMembersCount(int delta) {
        serverMembersCount += delta;
    }

    /**
     * 主课堂已设置且不是当前登录用户
     */
    public boolean hasOtherMainClass() {
        // A main class id of 0 or -1 counts as unset; a positive id equal to the current user's id
        // also returns false.
        long mainClass = getMainClassId();
        return mainClass > 0 && mainClass != MHCore.getInstance().getContactService().getMyId();
    }

    /**
     * The second MHGroupMemberLoader argument is false here and true in
     * createFilteredMemberLoader, which getRecentMembers uses.
     */
    public MHIGroupMemberLoader createMemberLoader(boolean sortByTime) {
        return new MHGroupMemberLoader(this, false, sortByTime);
    }

    public MHIGroupMemberLoader createFilteredMemberLoader(boolean sortByTime) {
        return new MHGroupMemberLoader(this, true, sortByTime);
    }

    @NotNull
    @Override
    public List<MHIContact> getMembersLimit(int maxCount) {
        // Fast path: with at least maxCount cached members the first maxCount in iteration order
        // are returned without the loader, e.g. maxCount 2 with 5 cached returns 2.
        if (getCachedMemberCount() >= maxCount) {
            LinkedList<MHIContact> list = new LinkedList<>();
            for (MHIContact contact : getCachedMembers()) {
                list.add(contact);
                if (list.size() >= maxCount) {
                    return list;
                }
            }
        }

        List<MHIContact> contactList;
        // A cache whose size equals serverMembersCount is taken as complete; otherwise the loader
        // is asked. Example: 1 cached of 10 on the server with maxCount 2 loads 4 contacts, since
        // at least 4 are requested, then trims to 2.
        if (getCachedMemberCount() == getServerMembersCount()) {
            contactList = new ArrayList<>(getCachedMembers());
        } else {
            MHIGroupMemberLoader memberLoader = createMemberLoader(false);
            contactList = new ArrayList<>(memberLoader.loadContacts(Math.max(maxCount, 4)));
        }

        // subList gives a view of the loaded list cut to maxCount.
        if (contactList.size() > maxCount) {
            contactList = contactList.subList(0, maxCount);
        }

        return contactList;
    }

    @NotNull
    @Override
    public Collection<MHIContact> getRecentMembers(int maxCount) {
        return createFilteredMemberLoader(false)
                .loadContacts(maxCount);
    }

    @Override
    public int getMemberCount() {
        return membersCount;
    }

    /**
     * Goes through the WatchableGroup setter rather than assigning membersCount here; the other
     * public setters in this class follow the same pattern.
     */
    public void setMembersCount(int membersCount) {
        super.setMembersCount(membersCount);
    }

    @Override
    public int getInviteesCount() {
        return inviteesCount;
    }

    public void setInviteesCount(int inviteesCount) {
        super.setInviteesCount(inviteesCount);
    }

    @Override
    public boolean isOpenGroup() {
        // A non-empty openid is what makes a group open; isSysOpenGroup and the attacher and
        // normal-member checks build on this.
        return !StringUtil.isEmpty(getOpenid());
    }

    @Override
    public boolean isFavourite() {
        return favourite;
    }

    @Override
    public boolean isSysOpenGroup() {
        return isSysGroup() && isOpenGroup();
    }

    @Override
    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        super.setGroupType(groupType);
    }

    /**
     * With no group name, the text is built from up to two member display names joined by "、",
     * with "..." added when the group has three or more members, for example "A、B...".
     */
    @Override
    public String getDisplayName() {
        final String groupName = getName();
        if (!StringUtil.isEmpty(groupName)) {
            return groupName.trim();
        } else {
            String strDiscussName = "";
            for (MHIContact contact : getMembersLimit(2)) {
                if (strDiscussName.length() > 0) {
                    strDiscussName += "、";
                }
                strDiscussName += getMemberDisplayName(contact);
            }

            // The ellipsis follows the stored member count, not how many names were found, so a
            // group of 3 where only one member is returned shows "A...".
            if (getMemberCount() >= 3) {
                strDiscussName += "...";
            }
            return strDiscussName;
        }
    }

    public MHIContact getOwner() {
        return owner;
    }

    public void setOwner(MHIContact owner) {
        super.setOwner(owner);
    }

    /**
     * Looks the owner up with findContact(ownerId, 0) and passes the result, null included,
     * straight to setOwner.
     */
    void setOwnerById(long ownerId) {
        MHIContact owner = MHCore.getInstance()
                .getContactService()
                .findContact(ownerId, 0);
        setOwner(owner);
    }

    public boolean isOwner(MHIContact contact) {
        // Compares by reference, not equals, so the contact must be the same object the group
        // holds as owner.
        return getOwner() == contact;
    }

    @Override
    public boolean isCreator() {
        // The current contact is fetched on each call, so the answer follows whoever is signed in
        // at that moment.
        MHIContact owner = MHCore.getInstance().getContactService().getCurrentContact();
        return isOwner(owner);
    }

    /**
     * A null contact returns null without touching the cache; a cache miss falls through to
     * loadMemberInfo, which may still return null.
     */
    private MemberInfo findOrLoadMemberInfo(MHIContact contact) {
        if (contact == null) {
            return null;
        } else {
            MemberInfo info = allCachedMembers.getInfo(contact);
            if (info == null) {
                info = loadMemberInfo(contact);
            }
            return info;
        }
    }

    /**
     * Adds or rewrites the contact as an attacher or a normal member, storing null nickname or
     * remark as "". Returns true only when an entry was added or changed; applyMembers counts
     * false results as ignored, and processAddingMember posts a join notice only on true.
     */
    boolean updateMember(@NonNull MHIContact contact, final String nicknameInGroup, final String remark, final boolean attacher) {
        boolean changed = false;
        Assert.assertNotNull(contact);

        final String nicknameInGroupOrDefault = nicknameInGroup == null ? "" : nicknameInGroup;
        final String remarkOrDefault = remark == null ? "" : remark;

        MemberInfo before;
        MemberInfo after;
        // Reading the old entry and writing the new one share one lock so no other edit slips
        // between them; events are fired after the lock is released.
        synchronized (allCachedMembers) {
            before = allCachedMembers.getInfo(contact);
            if (attacher) {
                after = allCachedMembers.addAttacher(contact, nicknameInGroupOrDefault, remarkOrDefault);
            } else {
                after = allCachedMembers.addNormalMember(contact, nicknameInGroupOrDefault, remarkOrDefault);
            }
        }

        // A new entry also makes the group's watch info a dependent of the contact's, which
        // removeMember undoes; an entry equal to the old one fires nothing.
        if (before == null) {
            changed = true;
            fire(new MHWatch4Group.CachedMembers.Added(contact, after));
            contact.getWatchInfo().addDependent(getWatchInfo());
        } else if (!before.equals(after)) {
            changed = true;
            fire(new MHWatch4Group.CachedMembers.Updated(contact, before, after));
        }


        return changed;
    }

    /**
     * The contact is switched to an outsider entry through addOutsider rather than dropped, and
     * Removed fires only when its previous entry was something other than an outsider, so removing
     * a stranger or removing twice stays silent.
     */
    void removeMember(MHIContact contact) {
        if (contact != null) {
            contact.getWatchInfo().removeDependent(getWatchInfo());

            MemberInfo info = null;
            synchronized (allCachedMembers) {
                info = allCachedMembers.getInfo(contact);
                allCachedMembers.addOutsider(contact);
            }

            if (info != null && !info.isOutsider()) {
                fire(new MHWatch4Group.CachedMembers.Removed(contact, info));
            }
        }
    }

    @Override
    public boolean isPendingMember(MHIContact contact) {
        // Loads first so a contact not yet cached can still be found pending.
        loadMemberInfo(contact);
        return allCachedMembers.isPending(contact);
    }

    /**
     * Records the contact as pending with no nickname or remark; applyAppendings uses it, with the
     * same Added and Updated rules as updateMember but no return value.
     */
    void addOrUpdateMember(MHIContact contact) {
        MemberInfo before;
        MemberInfo after;
        synchronized (allCachedMembers) {
            before = allCachedMembers.getInfo(contact);
            after = allCachedMembers.addPendingMember(contact, null, null);
        }

        if (before == null) {
            fire(new MHWatch4Group.CachedMembers.Added(contact, after));
            contact.getWatchInfo().addDependent(getWatchInfo());
        } else if (!before.equals(after)) {
            fire(new MHWatch4Group.CachedMembers.Updated(contact, before, after));
        }
    }

    @Override
    public String getMemberNickname(MHIContact contact) {
        // A missing entry gives ""; the nickname is the entry's displayName field and
        // getMemberRemark reads its alias field.
        MemberInfo info = findOrLoadMemberInfo(contact);
        return info == null ? "" : info.displayName;
    }

    @Override
    public String getMemberRemark(MHIContact contact) {
        MemberInfo info = findOrLoadMemberInfo(contact);
        return info == null ? "" : info.alias;
    }

    /**
     * The application starts with id -1, is added to the set and announced with an Added event,
     * and the group's watch info is made a dependent of the application's.
     */
    RealnameGroupApplication createRealnameApplication(MHIContact contact, List<RealnameGroupInviteEvent> inviteeGroup) {
        RealnameGroupApplication application = new RealnameGroupApplication(-1, this, contact, inviteeGroup);
        realnameGroupApplicationSet.add(application);

        fire(new MHWatch4Group.RealnameGroupApplications.Added(application));
        application.getWatchInfo().addDependent(getWatchInfo());

        return application;
    }

    private int countRealnameApplications(final boolean notAccepted) {
        return getRealnameApplications(notAccepted).size();
    }

    @Override
    public List<RealnameGroupApplication> getRealnameApplications(final boolean notAccepted) {
        // An application is kept only when at least one invitee has not rejected; one with no
        // invitees counts as all rejected and is dropped. Survivors get updateStatus() before the
        // test, so reading this list refreshes their status; notAccepted true keeps anything not
        // accepted, false keeps only pending ones.
        return filterRealnameApplications(new SundryUtil.ISearchFilter<RealnameGroupApplication>() {
                    @Override
                    public boolean accept(RealnameGroupApplication realnameGroupApplication) {
                        boolean hasPendingResult = false;
                        boolean allRejected = true;
                        for (RealnameGroupInviteEvent event : realnameGroupApplication.getInvitees()) {
                            if (!event.isRejected()) {
                                allRejected = false;
                            }
                        }
                        if (!allRejected) {
                            realnameGroupApplication.updateStatus();
                            if (notAccepted) {
                                hasPendingResult = !realnameGroupApplication.isAccepted();
                            } else {
                                hasPendingResult = realnameGroupApplication.isPending();
                            }
                        }
                        return hasPendingResult;
                    }
                });
    }

    /**
     * A null filter returns every application in the set.
     */
    List<RealnameGroupApplication> filterRealnameApplications(SundryUtil.ISearchFilter<RealnameGroupApplication> filter) {
        ArrayList<RealnameGroupApplication> result = new ArrayList<>();

        for (RealnameGroupApplication application : realnameGroupApplicationSet.getAll()) {
            if (filter == null || filter.accept(application)) {
                result.add(application);
            }
        }

        return result;
    }

    @Override
    public RealnameGroupApplication getRealnameApplication(int applicationId) {
        return this.realnameGroupApplicationSet.getById(applicationId);
    }

    @Override
    public boolean isCreatorWithRealnameApplications(boolean notAccepted) {
        // Short-circuits: applications are filtered, and their status refreshed, only when the
        // current contact is the owner.
        return isCreator() && countRealnameApplications(notAccepted) > 0;
    }

    /**
     * Loads first so the attacher check sees an entry MHGroupFactory adds on a cache miss.
     */
    boolean isAttacher(MHIContact contact) {
        loadMemberInfo(contact);
        return allCachedMembers.isAttacher(contact);
    }

    @Override
    public boolean isOpenGroupAttacher(MHIContact contact) {
        return isOpenGroup() && isAttacher(contact);
    }

    /**
     * True only when isOpenGroup() is true and the contact is cached but not an attacher; the
     * membership is loaded first.
     */
    private boolean isOpenGroupNormalMember(MHIContact contact) {
        boolean normalMember = false;
        if (isOpenGroup() && contact != null) {
            loadMemberInfo(contact);
            if (allCachedMembers.contains(contact) && !allCachedMembers.isAttacher(contact)) {
                normalMember = true;
            }
        }
        return normalMember;
    }

    @Override
    public boolean isSelfOpenGroupAttacher() {
        return isOpenGroupAttacher(MHCore.getInstance().getContactService().getCurrentContact());
    }

    @Override
    public boolean isSelfOpenGroupNormalMember() {
        return isOpenGroupNormalMember(MHCore.getInstance().getContactService().getCurrentContact());
    }

    @Override
    public boolean isMember(MHIContact contact) {
        loadMemberInfo(contact);
        return allCachedMembers.contains(contact);
    }

    @Override
    public boolean hasMemberId(long contactId) {
        // Uses the one-argument findContact, unlike the two-argument calls elsewhere, and hands
        // the result to isMember unchecked.
        MHIContact contact = MHCore.getInstance()
                .getContactService()
                .findContact(contactId);
        return isMember(contact);
    }

    @Override
    public boolean isSelfMember() {
        return isMember(MHCore.getInstance().getContactService().getCurrentContact());
    }

    @Override
    public String getMemberDisplayName(MHIContact contact) {
        return resolveDisplayName(contact, "");
    }

    /**
     * A null contact yields "<null>". When the contact is the current contact and
     * isRealnameGroup() is true, the current user's trimmed real name wins if it is not blank.
     * Otherwise a blank name falls back to the user's nickname or the contact's alias.
     */
    public String resolveDisplayName(MHIContact contact, String defaultName) {
        if (contact == null) {
            return "<null>";
        }

        MHIContact mine = MHCore.getInstance().getContactService().getCurrentContact();
        assert mine != null;

        if (contact.isCurrentContact() && isRealnameGroup()) {
            String myNickname = mine.getRealName();
            if (myNickname.trim().length() > 0) {
                return myNickname.trim();
            }
        }

        String displayName;
        // Realname groups show the contact's real name; other groups show the group nickname,
        // which may trigger a membership load.
        if (isRealnameGroup()) {
            displayName = contact.getRealName();
        } else {
            displayName = getMemberNickname(contact);
        }

        //群昵称和群名片怎么检测都为空
        if (displayName == null || displayName.trim().length() == 0) {
            if (contact.isCurrentContact()) {
                displayName = mine.getNickname();
            } else {
                // Other contacts fall back to their alias, with defaultName passed to the alias
                // lookup; getMemberDisplayName passes "".
                displayName = contact.getAlias(defaultName);
            }
        }

        return displayName;
    }

    @Override
    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        super.setOpenid(openid);
    }

    @Override
    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        super.setChatid(chatid);
    }

    @Override
    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        super.setShareId(shareId);
    }

    @Override
    public long getScheduleTag() {
        return scheduleTag;
    }

    public void setScheduleTag(long scheduleTag) {
        super.setScheduleTag(scheduleTag);
    }

    @Override
    public long getMainClassId() {
        return mainClassId;
    }

    public void setMainClassId(long mainClassId) {
        super.setMainClassId(mainClassId);
    }

    @Override
    public long getMainLecturerId() {
        return mainLecturerId;
    }

    public void setMainLecturerId(long mainLecturerId) {
        super.setMainLecturerId(mainLecturerId);
    }

    /**
     * Applies a group list entry: every field here is overwritten, counts included, and the group
     * is realname exactly when invite equals "admin". Dismissal, conference authority and the
     * member cache are left alone; applyDetail covers those.
     */
    void applyBrief(RequestGroupsBrief.SuccessRsp.GroupBean groupBrief) {
        setName(groupBrief.name);
        setOwnerById(groupBrief.owner);
        setOpenid(groupBrief.openId);
        setChatid(groupBrief.tpChatid);
        setShareId(groupBrief.shareId);
        setScheduleTag(groupBrief.scheduleTag);

        // -1 is passed as the parseLong default for the main class and lecturer, matching the
        // constructor's unset value.
        setMainClassId(SundryUtil.parseLong(groupBrief.mainclassroom, -1));
        setMainLecturerId(SundryUtil.parseLong(groupBrief.mainlecturer, -1));


        boolean realnameGroup = "admin".equals(groupBrief.invite);
        setRealnameGroup(realnameGroup);

        setMembersCount(groupBrief.membersCount);
        setInviteesCount(groupBrief.inviteesCount);

        setGroupType(groupBrief.groupType);
    }

    /**
     * Unlike applyBrief it clears the dismissed flag, sets conference authority when confAuth
     * equals "NC", and can resync the member cache.
     */
    void applyDetail(RequestGroupDetail.SuccessRsp groupDetail) {
        setDismissed(false);

        setName(groupDetail.name);
        setOwnerById(groupDetail.owner);
        setOpenid(groupDetail.openId);
        setChatid(groupDetail.tpChatid);
        setShareId(groupDetail.shareId);
        setScheduleTag(groupDetail.scheduleTag);
        setMainClassId(SundryUtil.parseLong(groupDetail.mainclassroom, -1));
        setMainLecturerId(SundryUtil.parseLong(groupDetail.mainlecturer, -1));
        setRealnameGroup("admin".equals(groupDetail.invite));
        // Negative counts are skipped and the stored counts kept, whereas applyBrief writes its
        // counts without this check.
        if (groupDetail.membersCount >= 0) {
            setMembersCount(groupDetail.membersCount);
        }
        if (groupDetail.inviteesCount >= 0) {
            setInviteesCount(groupDetail.inviteesCount);
        }
        setOpenConfAuthority("NC".equals(groupDetail.confAuth));

        setGroupType(groupDetail.groupType);

        // Value-added services are only logged, not stored.
        if (groupDetail.valueAddedServices != null) {
            for (RequestGroupDetail.SuccessRsp.ValueAddedServiceBean valueAddedService : groupDetail.valueAddedServices) {
                MxLog.debug(valueAddedService);
            }
        }

        // Members are synced only when the response has a member list; a null list leaves the
        // cache as is, while an empty list with no appendings removes every cached member.
        if (groupDetail.members != null) {
            if (groupDetail.membersFlag != null) {
                setMembersFlagInServer(groupDetail.membersFlag);
            }
            Set<Long> filledIds = applyMembers(groupDetail.members);
            Set<Long> backedUpdIds = applyAppendings(groupDetail.appendings);

            Set<Long> updatedIds = new HashSet<>();
            updatedIds.addAll(filledIds);
            updatedIds.addAll(backedUpdIds);

            // Ids that applyMembers queued for later are already in filledIds, so members still
            // waiting in the queue are not removed here.
            for (MHIContact oldMember : allCachedMembers.copyMembers()) {
                if (!updatedIds.contains(oldMember.getId())) {
                    removeMember(oldMember);
                }
            }
        }
    }

    @NonNull
    private Set<Long> applyMembers(List<RequestGroupDetail.SuccessRsp.MemberInfo> members) {
        HashSet<Long> filledIds = new HashSet<>();

        if (members != null) {
            QueueToAddMemberHelper helper = QueueToAddMemberHelper.createWithDefaultLimit(this);

            int ignoredCount = 0;
            for (RequestGroupDetail.SuccessRsp.MemberInfo item : members) {
                final long contactId = item.id;
                filledIds.add(contactId);

                final String remark = item.remark;
                final String nicknameInGroup = item.nicknameInGroup;
                final boolean attacher = item.attacher;

                boolean handled = helper.tryEnqueue(contactId, nicknameInGroup, remark, attacher, false);
                if (!handled) {
                    MHIContact contact = MHCore.getInstance()
                            .getContactService()
                            .findContact(contactId, 0);
                    if (contact != null && !updateMember(contact, nicknameInGroup, remark, attacher)) {
                        ignoredCount++;
                    }
                }
            }

            helper.flush();

            if (ignoredCount != 0) {
                MxLog.debug(this, "ignore update:", ignoredCount);
            }
        }

        return filledIds;
    }

    @NonNull
    private Set<Long> applyAppendings(List<RequestGroupDetail.SuccessRsp.AppendingInfo> appendings) {
        HashSet<Long> filledIds = new HashSet<>();

        if (appendings != null) {
            for (RequestGroupDetail.SuccessRsp.AppendingInfo item : appendings) {
                final long contactId = item.id;
                filledIds.add(contactId);

                MHIContact contact = MHCore.getInstance()
                        .getContactService()
                        .findContact(contactId, 0);

                if (contact != null) {
                    addOrUpdateMember(contact);
                }
            }
        }

        return filledIds;
    }

    private Runnable postTask;
    void setPostTask(Runnable activeRunnable) {
        this.postTask = activeRunnable;
    }
    Runnable getPostTask() {
        return postTask;
    }

    /**
     * Only when isOpenGroup() is false: writes a leave message, chosen by isRealnameGroup(), and
     * then removes the group from the service.
     */
    private void handleRemovedFromGroup() {
        if (!isOpenGroup()) {
            if (isRealnameGroup()) {
                GroupChatLog.createSysMsgLog(this, "您已退出实名团队");
            } else {
                GroupChatLog.createSysMsgLog(this, "您已退出" + StringResourceUtil.getInstance().getResourceString(R.string.mx_group_name));
            }
            MHGroupService.getInstance().removeGroup(this, null);
        }
    }

    /**
     * Registered in the constructor in POSTING mode; reacts to owner changes, the realname flag
     * and member removals of this group.
     */
    private MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public void onOwnerChanged(@NonNull MHIGroup group, @NonNull MHWatch4Group.OWNER watchable) {
            final MHIContact owner = getOwner();

            // Makes sure the owner is in the cached set as a normal member unless the group is
            // dismissed; isMember first loads the owner's membership.
            if (!isDismissed() && owner != null && !isMember(owner)) {
                updateMember(owner, "", "", false);
            }
        }

        @Override
        public void onRealnameChanged(@NonNull MHIGroup group, @NonNull MHWatch4Group.FLAG_REALNAME watchable) {
            // Runs only when the flag is now on; the load happens on the service thread, and
            // applications added here go into the set without the Added event that
            // createRealnameApplication fires.
            if (isRealnameGroup()) {
                ThreadUtil.runOnServiceThreadDelayed(0, new Runnable() {
                    @Override
                    public void run() {
                        for (RealnameGroupApplication info : RealnameGroupApplicationPersistence.checkVersion()
                                .loadByGroupId(getId())) {
                            realnameGroupApplicationSet.add(info);
                        }
                    }
                });
            }
        }

        @Override
        public void onMembersRemoved(@NonNull MHIGroup group, MHWatch4Group.CachedMembers.Removed watchable) {
            // The current contact takes the handleRemovedFromGroup path; any other contact gets
            // a leave notice.
            MHIContact contact = watchable.item;
            if (contact.isCurrentContact()) {
                handleRemovedFromGroup();
            } else {
                notifyMemberRemoved(contact, watchable.mapValue);
            }
        }
    };

    /**
     * No notice for an attacher when isOpenGroup() is true. When the sort key is empty, the contact
     * details are loaded first so the message is not built with an empty name.
     */
    private void notifyMemberRemoved(final MHIContact contact, final MemberInfo memberInfo) {
        if (!isOpenGroup() || memberInfo.type != MemberInfo.MemberType.ATTACHER) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The sort key is read when the runnable runs, after any refresh has finished,
                    // not when it is built.
                    String sortKey = contact.getSortKey();
                    if (isRealnameGroup()) {
                        GroupChatLog.createSysMsgLog(MHGroup.this, sortKey + "已退出实名团队");
                    } else {
                        GroupChatLog.createSysMsgLog(MHGroup.this, sortKey + "已退出" + StringResourceUtil.getInstance().getResourceString(R.string.mx_group_name));
                    }
                }
            };

            if (StringUtil.isEmpty(contact.getSortKey())) {
                MHCore.getInstance().getContactService().refreshContact(contact,
                        new MHOperationCallback.SimpleCallback() {
                            @Override
                            protected void onDone() {
                                runnable.run();
                            }
                        });
            } else {
                runnable.run();
            }
        }
    }

    /**
     * MHGroupFactory.addMember is asked only on a cache miss; the cache is read again afterwards,
     * so null means the factory added no entry.
     */
    private MemberInfo loadMemberInfo(MHIContact contact) {
        if (allCachedMembers.getInfo(contact) == null) {
            MHGroupFactory.getInstance().addMember(this, contact);
        }

        return allCachedMembers.getInfo(contact);
    }

    /**
     * The task is scheduled only when the queue was empty before this add, so a new drain starts
     * only when none is waiting; holding the lock that run() takes means an add waits while a
     * batch is processed.
     */
    private void enqueueAddMember(long contactId, String nicknameInGroup, String remark, boolean attacher, boolean showJoinNotice) {
        synchronized (addingMembers) {
            if (addingMembers.isEmpty()) {
                ThreadUtil.runOnThreadDelayed(20, Types.ThreadMode.SERVICE_THREAD, addMemberTask);
            }

            addingMembers.add(new AddingMemberInfo(contactId, nicknameInGroup, remark, attacher, showJoinNotice));
        }
    }

    /**
     * Queue shared by enqueueAddMember and addMemberTask; both lock on it so the emptiness check
     * and scheduling stay paired with adds and polls.
     */
    final ConcurrentLinkedQueue<AddingMemberInfo> addingMembers = new ConcurrentLinkedQueue<>();
    final Runnable addMemberTask = new Runnable() {
        @Override
        public void run() {
            synchronized (addingMembers) {
                // Each run handles at most 100 entries and reschedules itself 20 ms later while
                // entries remain; 250 queued entries take three runs of 100, 100 and 50.
                final int PACE_UNIT = 100;
                for (int i = 0; i < PACE_UNIT; i++) {
                    AddingMemberInfo info = addingMembers.poll();
                    if (info == null) {
                        break;
                    }
                    processAddingMember(info);
                }

                if (!addingMembers.isEmpty()) {
                    ThreadUtil.runOnThreadDelayed(20, Types.ThreadMode.SERVICE_THREAD, addMemberTask);
                }

                // Once the queue is drained, a cached member count above the group's member count
                // triggers refreshGroupDetail(this, false, null).
                if (addingMembers.isEmpty()) {
                    if (getMemberCount() < getCachedMemberCount()) {
                        MHCore.getInstance().getGroupService().refreshGroupDetail(MHGroup.this, false, null);
                    }                }
            }
        }

        // A join notice is shown only when updateMember reports a real change and the entry asked
        // for one; contacts with hasAlias() false are loaded first so the notice has their
        // details.
        private void processAddingMember(final AddingMemberInfo info) {
            // A contact that contactByIdPair cannot resolve is dropped with no retry and no
            // notice.
            MHIContact contact = ContactUtil.contactByIdPair(info.contactId, 0);
            if (contact != null && updateMember(contact,
                    info.nicknameInGroup, info.remark, info.attacher) && info.showJoinNotice) {
                if (contact.hasAlias()) {
                    notifyMemberJoined(contact, info.attacher);
                } else {
                    MHCore.getInstance()
                            .getContactService()
                            .getContactAsync(info.contactId, new MHOperationCallback<MHIContact, Types.Ignored>() {
                                @Override
                                public void onSuccess(MHIContact mhIContact) {
                                    if (mhIContact == null) {
                                        MxLog.error(this, "unexpected null");
                                    } else {
                                        notifyMemberJoined(mhIContact, info.attacher);
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, Types.Ignored ignored) {
                                    MxLog.error(this, "loadContactById failed:", info.contactId);
                                }
                            });
                }
            }
        }

        // Attachers get a notice only when the contact is the current contact; normal members
        // always get one, with the text chosen by isRealnameGroup().
        final void notifyMemberJoined(final MHIContact contact, final boolean attacher) {
            if (contact.isCurrentContact() || !attacher) {
                String sortKey = contact.getSortKey();
                // Attacher text has no group word, so sort key "A" gives "A已进入"; normal members
                // get the joined text for a realname group or for the group name resource.
                String format = attacher
                        ? sortKey + "已进入"
                        : sortKey
                        + (isRealnameGroup() ? "已加入实名团队" : "已加入" + StringResourceUtil.getInstance().getResourceString(R.string.mx_group_name));

                GroupChatLog.createSysMsgLog(MHGroup.this, format);
            }
        }
    };

    /**
     * Written only from applyDetail, when the response has both a member list and a non-null
     * membersFlag.
     */
    public String getMembersFlagInServer() {
        return membersFlagInServer;
    }

    public void setMembersFlagInServer(String membersFlagInServer) {
        super.setMembersFlagInServer(membersFlagInServer);
    }
}
