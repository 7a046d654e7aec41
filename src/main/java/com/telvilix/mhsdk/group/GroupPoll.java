/*
 * Holds one group poll's fields as a plain mutable bean. It also offers static save, update,
 * delete and query helpers. On every call, each helper gets the persistence object from
 * GroupPollPersistence.checkVersion() and delegates to it.
 */
package com.telvilix.mhsdk.group;

import java.util.List;

public class GroupPoll {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    private long[] voterIds;

    public void setVoterIds(long[] voterIds){
        this.voterIds = voterIds;
    }

    private String optionOne;

    public String getOptionOne() {
        return optionOne;
    }

    public void setOptionOne(String optionOne) {
        this.optionOne = optionOne;
    }

    private String optionTwo;

    public String getOptionTwo() {
        return optionTwo;
    }

    public void setOptionTwo(String optionTwo) {
        this.optionTwo = optionTwo;
    }

    private String optionThree;

    public String getOptionThree() {
        return optionThree;
    }

    public void setOptionThree(String optionThree) {
        this.optionThree = optionThree;
    }

    private String optionFour;

    public String getOptionFour() {
        return optionFour;
    }

    public void setOptionFour(String optionFour) {
        this.optionFour = optionFour;
    }

    private int type;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The persistence handle is not kept in this class; every helper calls checkVersion again.
     */
    public static void save(GroupPoll poll){

        GroupPollPersistence.checkVersion().insertPoll(poll);
    }

    public static void update(GroupPoll poll){

        GroupPollPersistence.checkVersion().updatePoll(poll);
    }

    public static void delete(GroupPoll poll){

        GroupPollPersistence.checkVersion().deletePoll(poll);
    }

    /**
     * Passes null where getPoll passes an id, and returns the persistence list unchanged.
     */
    public static List<GroupPoll> getPolls(MHIGroup group){

        return GroupPollPersistence.checkVersion().queryPolls(group,null);
    }

    /**
     * Returns the match only when the query yields exactly one poll. Zero matches or several
     * matches both give null: for example, two rows for the same poll id make this return null
     * rather than either row.
     */
    public static GroupPoll getPoll(MHIGroup group, int pollId)
    {
        List<GroupPoll> polls = GroupPollPersistence.checkVersion().queryPolls(group,pollId);
        if (polls.size()==1){
            return polls.get(0);
        } else return null;
    }
}
