/*
 * Serializable value holder for one patrol pass, with plain getters and setters. It holds the
 * participants found, a list of integers named nameRanks, the patrol count and the progress index.
 * Java serialization of it succeeds only if the list objects and the participants in them are
 * serializable too.
 */
package com.telvilix.mhsdk.conf;

import java.io.Serializable;
import java.util.List;

/**
 * 巡检信息
 */
public class PatrolInfo implements Serializable {
    /**
     * 本次巡检到的人信息
     */
    private List<IMHParticipant> participants;

    private List<Integer> nameRanks;
    /**
     * 当前第几次巡检
     */
    private int patrolTotal;
    /**
     * 巡检所在的进度下标
     */
    private int patrolProgressIndex;

    /**
     * Stores both lists by reference, not as copies, so later changes to the caller's lists show
     * through the getters; null is stored as given.
     */
    public PatrolInfo(List<IMHParticipant> participants, List<Integer> nameRanks, int patrolTotal, int patrolProgressIndex) {
        this.participants = participants;
        this.nameRanks = nameRanks;
        this.patrolTotal = patrolTotal;
        this.patrolProgressIndex = patrolProgressIndex;
    }

    public List<IMHParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(List<IMHParticipant> participants) {
        this.participants = participants;
    }

    public List<Integer> getNameRanks() {
        return nameRanks;
    }

    public void setNameRanks(List<Integer> nameRanks) {
        this.nameRanks = nameRanks;
    }

    public int getPatrolTotal() {
        return patrolTotal;
    }

    public void setPatrolTotal(int patrolTotal) {
        this.patrolTotal = patrolTotal;
    }

    public int getPatrolProgressIndex() {
        return patrolProgressIndex;
    }

    public void setPatrolProgressIndex(int patrolProgressIndex) {
        this.patrolProgressIndex = patrolProgressIndex;
    }

    @Override
    public String toString() {
        // Builds the text from each list's own toString, so a null list prints as "null".
        return "PatrolInfo{" +
                "participants=" + participants +
                ", nameRanks=" + nameRanks +
                ", patrolTotal=" + patrolTotal +
                ", patrolProgressIndex=" + patrolProgressIndex +
                '}';
    }
}
