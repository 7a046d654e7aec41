package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.contact.MHIContact;
import cn.com.dormetra.pinyin.NameWithPinyin;
import com.telvilix.mhsdk.watch.MHWatchedInfo;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Read access to a group's state and members, and also watchable for changes.
 */
public interface MHIGroup extends MHWatch4Group.MHIGroupWatchable {
    MHIContact getOwner();

    long getLastActiveTime();

    String getDescription();

    boolean isClosed();

    String getIntroduction();

    int getMaxMembers();

    boolean isVerifiedGroup();

    long getCreateTime();

    boolean isManager(MHIContact contact);

    boolean isSynced();

    long getUpdateTime();

    String getMemberTitle(MHIContact member);

    /**
     * fromDb picks database reads over cached values.
     */
    List<RealnameGroupApplication> getRealnameApplications(boolean fromDb);

    int getMemberCount();

    /**
     * Never returns null. The limit caps how many members are returned.
     */
    @NotNull List<MHIContact> getMembersLimit(int limit);

    boolean isHidden();

    String getAnnouncement();

    RealnameGroupApplication getRealnameApplication(int id);

    String getName();

    boolean isCreator();

    String getMemberRemark(MHIContact contact);

    String getMemberNickname(MHIContact contact);

    @NotNull Collection<MHIContact> getRecentMembers(int limit);

    boolean isTop();

    boolean hasMemberId(long id);

    boolean isQuit();

    boolean isMuted();

    boolean hasMember(MHIContact contact);

    boolean isSilenced();

    boolean isDeleted();

    boolean isPrivate();

    String getId();

    NameWithPinyin getNamePinyin();

    boolean isRealnameRequired();

    boolean isAdmin(MHIContact contact);

    /**
     * Returns a boolean success result.
     */
    boolean setDiscoverable(boolean allow);

    boolean isFrozen();

    boolean isStarred();

    boolean isBanned();

    boolean isJoinable();

    MHWatchedInfo getWatchInfo();

    /**
     * The main classroom's contact id, or -1 when none is set.
     */
    long getMainClassId();

    /**
     * The main lecturer's contact id, or -1 when none is set.
     */
    long getMainLecturerId();

}
