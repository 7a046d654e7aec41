/*
 * Sorts a conference's participant list in place by a chain of ranking factors. Each factor maps a
 * participant to a Comparable key, and lower keys sort first. sortMemberList computes every
 * participant's keys once, then compares two participants key by key in the factor array's order.
 * The first factor therefore has the highest priority, and later factors only break ties.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.group.MHIGroup;
import cn.com.dormetra.pinyin.PinyinUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CompareUtil {

    /**
     * Keys that one factor produces for different participants must be comparable with each other,
     * because the comparator calls compareTo on them unchecked.
     */
    public interface CompareFactor {
        @NonNull
        Comparable makeCompareObject(@NonNull IMHConference conference, @NonNull IMHParticipant participant);
    }

    public static abstract class CommonFactor implements CompareFactor {
    }

    /**
     * In a chair-controlled conference, in-conference applicants sort by apply time, earliest
     * first; everyone else gets Long.MAX_VALUE and comes after them.
     */
    public final static CompareFactor factor_AppliedFloor = new CommonFactor() {
        @Override
        @NonNull
        public Comparable makeCompareObject(@NonNull IMHConference conference,
                                            @NonNull IMHParticipant participant) {
            return conference.isChairControl() && participant.isInConf()
                    && participant.isAppliedFloor() ?
                    conference.getApplyFloorTime(participant) :
                    Long.MAX_VALUE;
        }
    };

    /**
     * Negated times put the latest applicant first: times 200 and 100 give -200 and -100.
     * Non-applicants get 9, which the ternary promotes to a long, so they sort after any applicant
     * with a positive time.
     */
    public final static CompareFactor factor_AppliedFloor_descend = new CommonFactor() {
        @Override
        @NonNull
        public Comparable makeCompareObject(@NonNull IMHConference conference,
                                            @NonNull IMHParticipant participant) {
            return conference.isChairControl() && participant.isInConf()
                    && participant.isAppliedFloor() ?
                    -conference.getApplyFloorTime(participant) :
                    9;
        }
    };

    /**
     * && groups before ||, so the PPT presenter gets 1 even when hidden or an observer; other
     * visible, non-observer participants also get 1 and come first.
     */
    public final static CompareFactor factor_isNotHidingController = new CommonFactor() {
        @Override
        @NonNull
        public Comparable makeCompareObject(@NonNull IMHConference conference,
                                            @NonNull IMHParticipant participant) {
            return !participant.isHidingController() && !participant.isObservedType()
                    || conference.getPptShower() == participant ?
                    1 :
                    9;
        }
    };

    public final static CompareFactor factor_InConf = new CommonFactor() {
        @Override
        @NonNull
        public Comparable makeCompareObject(@NonNull IMHConference conference, @NonNull IMHParticipant participant) {
            return participant.isInConf() ?
                    1 :
                    9;
        }
    };

    /**
     * When the group's main lecturer is in the conference, every participant gets 0, so this
     * factor ties and later factors decide; otherwise the chairman comes first.
     */
    public final static CompareFactor factor_ChairmanIfNoLecturer = new CommonFactor() {
        @Override
        @NonNull
        public Comparable makeCompareObject(@NonNull IMHConference conference, @NonNull IMHParticipant participant) {
            MHIGroup group = conference.getGroup();
            if (group != null) {
                IMHParticipant lecturer = conference.getMemberByUserId(group.getMainLecturerId());
                if (lecturer != null && lecturer.isInConf())
                    return 0;
            }
            return conference.isChairman(participant) ?
                    1 :
                    9;
        }
    };

    public final static CompareFactor factor_Chairman = new CommonFactor() {
        @Override
        @NonNull
        public Comparable makeCompareObject(@NonNull IMHConference conference, @NonNull IMHParticipant participant) {
            return conference.isChairman(participant) ?
                    1 :
                    9;
        }
    };

    public final static CompareFactor factor_Myself = new CommonFactor() {
        @Override
        @NonNull
        public Comparable makeCompareObject(@NonNull IMHConference conference, @NonNull IMHParticipant participant) {
            return participant.isMyself() ?
                    1 :
                    9;
        }
    };

    /**
     * Earlier online time sorts first; a participant that is not an MHConfMember throws
     * ClassCastException.
     */
    public final static CompareFactor factor_JoinTime = new CommonFactor() {
        @Override
        @NonNull
        public Comparable makeCompareObject(@NonNull IMHConference conference, @NonNull IMHParticipant member) {
            return ((MHConfMember) member).getOnlineTime();
        }
    };

    public final static CompareFactor factor_DisplayNamePinyin = new CommonFactor() {
        @Override
        @NonNull
        public Comparable makeCompareObject(@NonNull IMHConference conference, @NonNull IMHParticipant member) {
            return PinyinUtils.toPinyin(member.getName());
        }
    };

    /**
     * Plain String order compares UTF-16 char values, so Chinese names are not ordered by
     * pronunciation as they are with the pinyin factor.
     */
    public final static CompareFactor factor_DisplayNameRawString = new CommonFactor() {
        @Override
        @NonNull
        public Comparable makeCompareObject(@NonNull IMHConference conference, @NonNull IMHParticipant member) {
            return member.getName();
        }
    };


    public static void sortMemberList( @NonNull IMHConference conference, @NonNull List<IMHParticipant> memberList, @NonNull CompareFactor[] factors) {
        // Each factor runs once per member instead of on every comparison; the map lookups rely on
        // the participants' equals and hashCode.
        final Map<IMHParticipant, List<Comparable>> map = new HashMap<>();

        for (IMHParticipant member : memberList) {
            List<Comparable> list = new LinkedList<>();
            for (CompareFactor factor : factors) {
                list.add(factor.makeCompareObject(conference, member));
            }

            map.put(member, list);
        }

        // Collections.sort is stable, so members equal on every factor keep their input order; an
        // empty factor array leaves the list as it was.
        Collections.sort(memberList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareParticipants((IMHParticipant) lhs, ((IMHParticipant) rhs));
            }

            public int compareParticipants(IMHParticipant m1, IMHParticipant m2) {
                List<Comparable> list1 = map.get(m1);
                List<Comparable> list2 = map.get(m2);
                // Both key lists come from the same factor array and have the same length, so
                // iterator2 cannot run out first.
                final Iterator<Comparable> iterator1 = list1.iterator();
                final Iterator<Comparable> iterator2 = list2.iterator();
                while (iterator1.hasNext()) {
                    //noinspection unchecked
                    final int compareTo = iterator1.next().compareTo(iterator2.next());
                    if (compareTo != 0) {
                        return compareTo;
                    }
                }
                return 0;
            }
        });
    }


}
