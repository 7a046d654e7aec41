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

    long getScheduleTag();

    String getChatid();

    boolean isFavourite();

    String getShareId();

    int getInviteesCount();

    boolean isSelfMember();

    boolean isOpenGroupAttacher(MHIContact contact);

    boolean isSysOpenGroup();

    String getMemberDisplayName(MHIContact member);

    /**
     * With notAccepted, the applications not accepted yet; without it, the pending ones. Those
     * whose invitees all rejected are left out either way.
     */
    List<RealnameGroupApplication> getRealnameApplications(boolean notAccepted);

    int getMemberCount();

    /**
     * Never returns null. The limit caps how many members are returned.
     */
    @NotNull List<MHIContact> getMembersLimit(int limit);

    boolean isSelfOpenGroupNormalMember();

    String getDisplayName();

    RealnameGroupApplication getRealnameApplication(int id);

    String getName();

    boolean isCreator();

    String getMemberRemark(MHIContact contact);

    String getMemberNickname(MHIContact contact);

    @NotNull Collection<MHIContact> getRecentMembers(int limit);

    boolean isSelfOpenGroupAttacher();

    boolean hasMemberId(long id);

    boolean isRealnameGroup();

    boolean isPendingMember(MHIContact contact);

    boolean isSaved();

    boolean isShowNameInSession();

    String getId();

    NameWithPinyin getNamePinyin();

    boolean isSysGroup();

    boolean isMember(MHIContact contact);

    /**
     * True when the current user created the group and getRealnameApplications(notAccepted) is
     * not empty.
     */
    boolean isCreatorWithRealnameApplications(boolean notAccepted);

    boolean isOpenConfAuthority();

    boolean isOpenGroup();

    boolean isDismissed();

    boolean isDnd();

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
