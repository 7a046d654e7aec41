/*
 * Shows conference participants in a paged RecyclerView grid of 2x2 or 3x3 cells, where each page
 * fills one screen through PagingScrollHelper. setHiCapMembersCount builds a list of empty slots,
 * one per participant, and loadCurrentPage asks the conference service for the slots of the
 * current page. onParticipantsLoaded writes the results back into that shared list and rebinds
 * only the slots that changed. Each page change starts a new load, and a request sequence number
 * drops replies that arrive after a newer request. The recycler has no layout manager until
 * setGridType runs, so the visible-item lookups throw before then. In FilterSelect mode a tap
 * toggles a contact id in filterSelectedIds instead of selecting the participant.
 */
package com.telvilix.mhapp.conference.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhapp.conference.model.IMHConferenceInfoModel;
import com.telvilix.mhapp.conference.others.PagingScrollHelper;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

/**
 * 通话列表
 */
public class MHMemberGridView extends FrameLayout {

    /**
     * Chooses the cells per page: getRowCount and getColumnCount give 2 for Type_2X2 and 3 for
     * every other value, null included.
     */
    enum GridType {
        Type_2X2, Type_3X3
    }

    /**
     * Normal taps select the participant and notify the item click listener; FilterSelect taps
     * toggle the participant's contact id in filterSelectedIds.
     */
    enum Mode {
        Normal, FilterSelect
    }

    /**
     * 当前的展示类型
     */
    private GridType gridType = null;
    /**
     * The click handler reads this at tap time, so a mode change applies to tiles already bound,
     * but their check indicators only change on refreshFilterIndicators or a rebind.
     */
    @NonNull
    private Mode mode = Mode.Normal;

    /**
     * Used by the participant queries, by binding each tile and by applyFilterSelection to find
     * the group.
     */
    private IMHConference conference;
    /**
     * One slot per grid position in adapter order; a slot is null until a query fills it, and
     * query ranges index straight into this list.
     */
    private List<IMHParticipant> participants;
    /**
     * Compared by reference (==) when tiles are bound or refreshed.
     */
    private IMHParticipant selectedParticipant;
    /**
     * Supplies the pinned ids for every query; only setHiCapMembersCount assigns it, and
     * loadCurrentPage dereferences it.
     */
    private IMHConferenceInfoModel conferenceInfoModel;

    /**
     * recycleview的两中布局
     */
    private GridLayoutManager layoutManager2x2 = new GridLayoutManager(getContext(), 2);
    /**
     * Both managers are created once and swapped by setGridType; the span count equals the column
     * count.
     */
    private GridLayoutManager layoutManager3x3 = new GridLayoutManager(getContext(), 3);

    private RecyclerView recyclerView;
    /**
     * Inner adapter; it reads this view's gridType, conference, mode and filter set when binding.
     */
    MHMemberViewAdapter adapter;      //recycleview的适配器
    PagingScrollHelper pagingHelper;   //recycleview 分页辅助类

    /**
     * 分页监听
     */
    PagingScrollHelper.onPageChangeListener pageChangeListener = new PagingScrollHelper.onPageChangeListener() {
        @Override
        public void onPageChanged(int pageIndex) {
            MxLog.debug(pageIndex);
            // Reloads the participants of the new page before telling the outside listener.
            loadCurrentPage();

            if (pageScrolledListener != null) {
                pageScrolledListener.onPageChanged(pageIndex);
            }
        }
    };
    private OnPageScrolledListener pageScrolledListener;
    /**
     * Contact ids chosen in FilterSelect mode; getFilterSelectedIds hands out this live set.
     */
    private Set<Long> filterSelectedIds = new HashSet<>();

    /**
     * Raised by every loadCurrentPage; a reply is applied only while its id still equals this
     * value.
     */
    private int requestSeq = 1;


    /**
     * gridType is still null here, so the first paging helper is sized 3x3; setGridType must run
     * before the grid lays out or pages.
     */
    public MHMemberGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.mx_grid_layout_new, this);
        recyclerView = (RecyclerView) findViewById(R.id.mh_members_recycleview);
        adapter = new MHMemberViewAdapter();
        recyclerView.setAdapter(adapter);
        initPagingHelper();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * The old helper's listener is cleared first so it can no longer trigger page loads. The new
     * helper takes the current row and column counts, so this must run again after every grid type
     * change.
     */
    private void initPagingHelper() {
        if (pagingHelper != null)
            pagingHelper.setOnPageChangeListener(null);
        pagingHelper = new PagingScrollHelper(getRowCount(), getColumnCount());
        pagingHelper.setUpRecycleView(recyclerView);
        pagingHelper.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 给recycleview设置列表
     *
     * @param conference 会议
     * @param list       列表
     */
    public void setMembers(IMHConference conference, List<IMHParticipant> list) {
        MxLog.debug(conference, list);
        this.conference = conference;
        // The view keeps its own copy, but the adapter gets the caller's list object, so later
        // slot writes in onParticipantsLoaded and adapter.updateParticipant land in different
        // lists.
        participants = new ArrayList<>(list);
        if (adapter != null) {
            adapter.setParticipants(list);
        }
    }

    /**
     * 设置指定个数的参与者的列表( 上层调用， 相当于初始化操作)
     *
     * @param conference 会议
     * @param count      参与者个数
     */
    public void setHiCapMembersCount(IMHConference conference, int count, IMHConferenceInfoModel conferenceInfoModel) {
        MxLog.debug(conference, count);
        this.conference = conference;
        this.conferenceInfoModel = conferenceInfoModel;
        // new ArrayList<>(count) only reserves capacity and has size 0; the next line fills it
        // with count nulls so that set(pos) works.
        participants = new ArrayList<>(count);

        // For example, count 5 gives [null, null, null, null, null]. With count 0 the set(0) below
        // throws IndexOutOfBoundsException when myself is present.
        Collections.addAll(participants, new IMHParticipant[count]);

        // 将自己放进去
        if (conference.getMyself() != null
                && !conference.getMyself().isHidingController()) {
            // Slot 0 holds the local participant unless it hides the controller; the query for
            // page 0 can still replace it.
            participants.set(0, conference.getMyself());
        }

        if (adapter != null) {
            // The same list object is shared with the adapter, so slots written by
            // onParticipantsLoaded also show up in adapter.participants.
            adapter.setParticipants(participants);
        }

        loadCurrentPage();
    }


    /**
     * Only return StreamDesciptions for member views which are visible latest.
     */
    public Set<MHStreamDescription> getStreamDescriptions() {
        // Builds one description from each fully visible tile that has a participant, using the
        // level and surface the tile holds at that moment.
        final Set<MHStreamDescription> result = new HashSet<>();
        for (final MHMemberView memberView : getVisibleMemberViews()) {
            if (memberView.getParticipant() != null) {
                result.add(new MHStreamDescription(memberView.getParticipant(), memberView.getLevel(), memberView.getSurfaceView()));
            }
        }
        MxLog.debug(result);
        return result;
    }

    /**
     * 获取当前可以显示在屏幕上的画面
     */
    private List<MHMemberView> getVisibleMemberViews() {
        GridLayoutManager layoutManager = getGridLayoutManager();
        if (layoutManager == null) {
            throw new IllegalArgumentException("gridview has not initialed completely yet!");
        }

        // Uses only completely visible positions, so a partly scrolled page reports just the tiles
        // fully on screen.
        int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
        int offset = layoutManager.findFirstVisibleItemPosition();
        final List<MHMemberView> visibleMemberViews = new ArrayList<>();
        for (int i = firstPos; i <= lastPos; ++i) {
            // RecyclerView children start at the first (partly) visible position, so the child
            // index is the position minus offset; e.g. first visible 4 and fully visible 4..7 map
            // to children 0..3.
            final View child = recyclerView.getChildAt(i - offset);
            if (child != null) {
                final MHMemberView memberView = ((MHMemberViewAdapter.MHMemberViewHolder) recyclerView.getChildViewHolder(child)).memberView;
                visibleMemberViews.add(memberView);
            }
        }
        return visibleMemberViews;
    }

    /**
     * 获取当前挂在recycleview上的画面
     */
    private List<MHMemberView> getAttachedMemberViews() {
        GridLayoutManager layoutManager = getGridLayoutManager();
        if (layoutManager == null) {
            throw new IllegalArgumentException("gridview has not initialed completely yet!");
        }

        // Counts every child from the first to the last partly visible position, so tiles half on
        // screen during a scroll are included.
        int lastPos = layoutManager.findLastVisibleItemPosition();
        int offset = layoutManager.findFirstVisibleItemPosition();
        final List<MHMemberView> attachedMemberViews = new ArrayList<>();
        for (int i = 0; i <= lastPos - offset; ++i) {
            final View child = recyclerView.getChildAt(i);
            if (child != null) {
                final MHMemberView memberView = ((MHMemberViewAdapter.MHMemberViewHolder) recyclerView.getChildViewHolder(child)).memberView;
                attachedMemberViews.add(memberView);
            }
        }
        return attachedMemberViews;
    }

    /**
     * 滚动到指定页
     */
    public void scrollToPage(int pageNum) {
        if (pagingHelper != null) {
            // Hands the number straight to the paging helper.
            pagingHelper.scrollToPosition(pageNum);
        }
    }

    /**
     * 获取当前挂在recycleview上的参与者的holder
     */
    private List<MHMemberViewAdapter.MHMemberViewHolder> getMemberViewHolders() {
        GridLayoutManager layoutManager = getGridLayoutManager();
        if (layoutManager == null) {
            throw new IllegalArgumentException("gridview has not initialed completely yet!");
        }

        // Same index range as getAttachedMemberViews, but returns the holders so the filter
        // indicators can be reached.
        int lastPos = layoutManager.findLastVisibleItemPosition();
        int offset = layoutManager.findFirstVisibleItemPosition();
        final List<MHMemberViewAdapter.MHMemberViewHolder> attachedMemberViews = new ArrayList<>();
        for (int i = 0; i <= lastPos - offset; ++i) {
            final View child = recyclerView.getChildAt(i);
            if (child != null) {
                final MHMemberViewAdapter.MHMemberViewHolder holder = (MHMemberViewAdapter.MHMemberViewHolder) recyclerView.getChildViewHolder(child);
                attachedMemberViews.add(holder);
            }
        }
        return attachedMemberViews;
    }

    /**
     * 获取展示在屏幕上的用户列表
     */
    private List<IMHParticipant> getVisibleParticipants() {
        List<IMHParticipant> result = new ArrayList<>();
        for (MHMemberView memberView : getVisibleMemberViews()) {
            // A fully visible tile whose slot is not loaded adds null.
            result.add(memberView.getParticipant());
        }
        return result;
    }

    /**
     * 根据参与者的下标获取holder
     */
    private MHMemberViewAdapter.MHMemberViewHolder getViewHolderAt(final int index) {
        GridLayoutManager layoutManager = getGridLayoutManager();
        if (layoutManager == null) {
            throw new IllegalArgumentException("gridview has not initialed completely yet!");
        }

        // Converts the adapter position to a child index; a position that is not laid out falls
        // outside the children, and getChildAt then gives null.
        int offset = layoutManager.findFirstVisibleItemPosition();
        View child = recyclerView.getChildAt(index - offset);
        if (child == null) return null;
        return (MHMemberViewAdapter.MHMemberViewHolder) recyclerView.getChildViewHolder(child);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation every item is rebound so applyItemSize recomputes the cell size from
        // the new recycler size; after a 200 ms delay the helper snaps to a page boundary.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (adapter != null) adapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pagingHelper != null) pagingHelper.snapToPage();
                }
            }, 200);
        }
    }

    public void setGridType(@NonNull GridType gridType) {
        // Setting the same type again does nothing, so the helper is not rebuilt.
        if (this.gridType == gridType) return;
        this.gridType = gridType;
        if (this.gridType == GridType.Type_2X2) {
            recyclerView.setLayoutManager(layoutManager2x2);
        } else {
            // Every value other than Type_2X2 must be Type_3X3.
            Assert.assertTrue(this.gridType == GridType.Type_3X3);
            recyclerView.setLayoutManager(layoutManager3x3);
        }
        // Rebuilds the helper with the new rows and columns before it updates its orientation.
        initPagingHelper();
        pagingHelper.updateOrientation();
    }

    private GridLayoutManager getGridLayoutManager() {
        // Null until setGridType has installed a manager.
        return (GridLayoutManager) recyclerView.getLayoutManager();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        if (adapter != null) adapter.setItemClickListener(listener);
    }

    public void setOnPageScrolledListener(OnPageScrolledListener listener) {
        this.pageScrolledListener = listener;
    }

    public int getCurrentPage() {
        // Page 0 while there is no helper.
        return pagingHelper != null ? pagingHelper.getCurrentPage() : 0;
    }


    public interface OnItemClickListener {
        void onItemClick(@Nullable IMHParticipant participant);
    }


    /***********************************************
     *
     *
     *
     * 以下为 filterSelect 专用代码
     *
     *
     *
     ***********************************************/


    void updateFilterIndicator(final IMHParticipant participant, CheckedTextView selectedIndicator) {

        // In filter mode a non-null participant's indicator is shown and checked when its contact
        // id is in the set; outside filter mode the indicator is hidden.
        if (isFilterSelectMode()) {

            // 显示选择标记
            if (participant != null && selectedIndicator != null) {
                selectedIndicator.setVisibility(VISIBLE);

                long contactId = Long.valueOf(participant.getContactId());
                if (isFilterSelected(contactId)) {
                    selectedIndicator.setChecked(true);
                } else {
                    selectedIndicator.setChecked(false);
                }
            }
        } else {
            /* 隐藏选择标记 */
            if (selectedIndicator != null) {
                selectedIndicator.setVisibility(GONE);
            }
        }

    }

    boolean isFilterSelectMode() {
        return mode == Mode.FilterSelect;
    }

    /**
     * Returns the live set, so a caller's changes alter the selection directly.
     */
    public Set<Long> getFilterSelectedIds() {
        return filterSelectedIds;
    }



    private boolean isFilterSelected(final long contactId) {
        return filterSelectedIds.contains(contactId);
    }

    private void deselectFilterId(final long contactId) {
        MxLog.info2("filterTempDeselect----" + contactId);
        filterSelectedIds.remove(contactId);
    }

    private void selectFilterId( final long contactId) {
        MxLog.info2("filterTempSelect----" + contactId);
        filterSelectedIds.add(contactId);
    }

    void applyFilterSelection(long[] contactIdsFromIntent, Boolean replaceExisting) {
        // A null replaceExisting throws NullPointerException when it is unboxed. With true the set
        // is cleared even when nothing is added afterwards.
        if (replaceExisting) {
            filterSelectedIds.clear();
        }

        if (conference != null) {
            MHIGroup group = conference.getGroup();
            if (contactIdsFromIntent != null && group != null) {
                for (long contactId : contactIdsFromIntent) {
                    // Only ids that belong to the conference group are added; ids from other
                    // contacts are skipped.
                    if (group.hasMemberId(contactId)) {
                        filterSelectedIds.add(contactId);
                    }
                }
            }
        }

        // Updates the check marks on every attached tile at once.
        refreshFilterIndicators();
    }

    /**
     * Null select toggles: if the set size equals the group member count, everything is cleared,
     * else all members are added. For example, with 6 members, 6 selected ids clear the set and 5
     * select all. Only counts are compared, not the ids themselves. The indicators are not
     * refreshed here.
     */
    public void toggleSelectAll(final Boolean select, IMHConference conference) {
        Boolean wantSelectAll = select;
        if (wantSelectAll == null) {
            MHIGroup group = conference.getGroup();
            if (group != null && group.getMemberCount() == filterSelectedIds.size()) {
                wantSelectAll = false;
            } else {
                wantSelectAll = true;
            }
        }

        if (wantSelectAll) {
            selectAllMembers(conference);

        } else {
            clearFilterSelection(conference);
        }
    }

    private void selectAllMembers( IMHConference conference) {
        if (conference != null) {
            MHIGroup group = conference.getGroup();
            if (group != null) {
                // Adds the ids returned by getMembersLimit(9999) to the set without clearing it
                // first.
                for (MHIContact contact : group.getMembersLimit(9999)) {
                    filterSelectedIds.add(contact.getId());
                }
            }
        }
    }

    private void clearFilterSelection(IMHConference conference) {
        filterSelectedIds.clear();
    }

    public boolean containsParticipant(IMHParticipant participant) {
        // Checks only fully visible tiles, using the participant's equals.
        return getVisibleParticipants().contains(participant);
    }

    public void setSelectedParticipant(IMHParticipant participant) {
        this.selectedParticipant = participant;
        refreshSelectedState();
    }

    private void refreshSelectedState() {
        // Only attached tiles are updated; tiles bound later get their selection in
        // bindHolderContent.
        for (MHMemberView memberView : getAttachedMemberViews()) {
            if (memberView.getParticipant() == selectedParticipant) {
                memberView.setSelected(true);
            } else {
                memberView.setSelected(false);
            }
        }
    }



    void refreshFilterIndicators() {
        // Covers every attached holder, tiles half on screen included.
        List<MHMemberViewAdapter.MHMemberViewHolder> memberHolders = getMemberViewHolders();
        if (memberHolders != null) {
            for (int i = 0; i < memberHolders.size(); i++) {
                refreshFilterIndicator(memberHolders.get(i));
            }
        }
    }


    private void refreshFilterIndicator(MHMemberViewAdapter.MHMemberViewHolder memberHolder) {
        if (memberHolder != null) {
            MHMemberView memberView = memberHolder.memberView;
            final IMHParticipant participant = memberView.getParticipant();
            CheckedTextView selectedIndicator = memberHolder.selectedIndicator;

            updateFilterIndicator(participant, selectedIndicator);
        }
    }

    public void scrollToParticipant(IMHParticipant participant) {
        // Finds the slot with equals and scrolls the helper to that item index.
        int participantIdx = participants.indexOf(participant);
        pagingHelper.scrollToPosition(participantIdx);
    }




    /***********************************************
     *
     *
     *
     * 以下为 会议细节列表  代码 ( 一系列线程请求和判断)
     *
     *
     *
     ***********************************************/

    /**
     * 获取行数
     */
    public int getRowCount() {
        // Two rows for Type_2X2, else three, which includes a null gridType.
        return gridType == GridType.Type_2X2 ? 2 : 3;
    }

    /**
     * 获取列数
     */
    public int getColumnCount() {
        return gridType == GridType.Type_2X2 ? 2 : 3;
    }

    /**
     * 获取一屏的size 如2x2下为4
     */
    private int getPageSize() {
        // 4 for 2x2, 9 for 3x3.
        return getRowCount() * getColumnCount();
    }

    /**
     * 获取当前位置的 会议成员列表
     */
    public void loadCurrentPage() {
        final int pageIndex = getCurrentPage();
        final int pageSize = getPageSize();
        // Example: 3x3, page 2 and 20 slots give startPos 18 and endPos min(19, 26) = 19.
        final int startPos = pageIndex * pageSize;  //这一次请求起始position
        final int endPos = Math.min(participants.size() - 1, startPos + pageSize - 1);  //这一次请求结束position
        // Taken before the request, so a page change that starts a newer request makes this reply
        // stale.
        final int requestId = nextRequestId();   //这次请求的序号
        MHCore.getInstance().getConferenceService().queryParticipants(
                conference,
                startPos,
                endPos,
                conferenceInfoModel.getPinnedIds(),
                null,
                true,
                new MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored>() {

                    @Override
                    public void onSuccess(@Nullable IMHConferenceService.QueryParticipantsResult result) {
                        /* 如果不是最新的序号 则抛弃*/
                        if (requestId == getCurrentRequestId()) {
                            onParticipantsLoaded(startPos, endPos, result);
                        }
                    }

                    @Override
                    public void onFailure(int code, @Nullable Types.Ignored ignored) {
                        // On failure the error code is logged and the slots keep their earlier
                        // contents.
                        MxLog.warn(code);
                    }
                }
        );
    }


    private int nextRequestId() {
        // Pre-increment, so with the initial value 1 the first request id is 2.
        return ++requestSeq;
    }

    private int getCurrentRequestId() {
        return requestSeq;
    }


    /**
     * Pads the item count to whole pages; positions past the participant list are bound as
     * invisible placeholders.
     */
    private class MHMemberViewAdapter extends RecyclerView.Adapter {

        private List<IMHParticipant> participants;
        private OnItemClickListener itemClickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createMemberViewHolder(parent, viewType);

        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleMemberViewHolder((MHMemberViewHolder) holder);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MHMemberViewHolder) holder, position);

        }

        public void setParticipants(List<IMHParticipant> list) {
            // Notifies only when the lists differ by ObjectUtil.objectsEqual, and stores the
            // reference, not a copy.
            if (!ObjectUtil.objectsEqual(participants, list)) {
                participants = list;
                notifyDataSetChanged();
            }
        }

        public void updateParticipant(final int i, final IMHParticipant participant) {
            // Writes the slot, then rebinds the holder at once if it is laid out; off-screen
            // positions take the new value at their next bind.
            participants.set(i, participant);
            MHMemberViewHolder holder = getViewHolderAt(i);

            if (holder != null) {
                bindViewHolder(holder, i);
            }
        }

        /*###########################################
         *
         *  holder自定义
         *
         ###########################################*/

        class MHMemberViewHolder extends RecyclerView.ViewHolder {
            /**
             * The tile view found by id in the item layout.
             */
            MHMemberView memberView;
            View rootView;
            /**
             * The check mark shown in filter mode.
             */
            CheckedTextView selectedIndicator;

            MHMemberViewHolder(final View rootView) {
                super(rootView);
                this.rootView = rootView;
                memberView = (MHMemberView) rootView.findViewById(R.id.confMemberView);
                selectedIndicator = (CheckedTextView) rootView.findViewById(R.id.selectedIndicator);
            }
        }

        /**
         * 创建holder
         */
        public MHMemberViewHolder createMemberViewHolder(final ViewGroup parent, final int viewType) {

            View rootView;
            rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.conf_member_grid_item, parent, false);

            MHMemberViewHolder holder = new MHMemberViewHolder(rootView);
            MxLog.info2("Holder: onCreateViewHolder", holder.memberView);
            return holder;

        }

        /**
         * 回收holder
         */
        public void recycleMemberViewHolder(final MHMemberViewHolder holder) {
            // Detaches the participant and conference so a recycled tile no longer shows the old
            // member.
            super.onViewRecycled(holder);
            MxLog.info2("Holder: onViewRecycled memberView=", holder.memberView, ",the member=", holder.memberView.getParticipant());
            holder.memberView.setConfMember(null, null);
        }

        /**
         * 给holder绑定数据
         */
        public void bindHolder(final MHMemberViewHolder holder, final int position) {
            bindHolderContent(holder, position);
        }

        private void bindHolderContent(final MHMemberViewHolder holder, final int position) {
            IMHParticipant participant = null;
            // Positions at or past the list size are padding from getItemCount and get no
            // participant.
            if (position >= participants.size()) {
                participant = null;
            } else {
                participant = participants.get(position);
            }

            MxLog.info2("Holder:", "onBindViewHolder=", position, " memberView=", holder.memberView, participant);

            // Sizes the cell before anything else so it fills its share of the grid on every bind.
            applyItemSize(holder.rootView);
            setLogTagForPosition(holder.memberView, position);
            // Cleared on every bind, so a reused tile keeps no click handler from the participant
            // it showed before.
            holder.memberView.setOnClickListener(null);

            // Alpha 0 hides the padding cell but keeps its space in the grid; the root is made
            // clickable so it takes the taps.
            if (position >= participants.size()) {
                // Ensure that the view is not shown.
                holder.rootView.setAlpha(0);
                holder.memberView.setConfMember(null, null);
                holder.rootView.setClickable(true);

            } else {
                holder.rootView.setAlpha(1);
                holder.rootView.setVisibility(VISIBLE);
                holder.memberView.setClickable(true);

                // A null slot (not loaded yet) gets no member binding and no click handler.
                if (participant != null) {
                    holder.memberView.setConfMember(participant, conference);
                    // Reference comparison, the same as refreshSelectedState.
                    if (participant == selectedParticipant && selectedParticipant != null) {
                        holder.memberView.setSelected(true);
                    } else {
                        holder.memberView.setSelected(false);
                    }

                    // Every bind resets the tile to the LOW level, and getStreamDescriptions
                    // reports whatever level the tile holds.
                    holder.memberView.setLevel(MHStreamDescription.LevelEnum.LOW);

                    // 过滤
                    updateFilterIndicator(participant, holder.selectedIndicator);

                    // 点击事件
                    final IMHParticipant clickedParticipant = participant;
                    holder.memberView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MxLog.debug(holder.memberView.getLogLabel(), holder.memberView, holder.memberView.getSurfaceView());

                            // The mode is read when the tap happens, not when the tile is bound.
                            switch (getMode()) {
                                case Normal:
                                    // Takes the tile's current participant rather than the one
                                    // captured at bind time.
                                    setSelectedParticipant(holder.memberView.getParticipant());

                                    if(itemClickListener != null) {
                                        itemClickListener.onItemClick(((MHMemberView) v).getParticipant());
                                    }
                                    break;
                                case FilterSelect:
                                    // 切换已选状态
                                    long contactId = clickedParticipant.getContactId();

                                    if (isFilterSelected(contactId)) {
                                        deselectFilterId(contactId);
                                    } else {
                                        selectFilterId(contactId);
                                    }
                                    updateFilterIndicator(clickedParticipant, holder.selectedIndicator);
                                    break;
                            }

                        }
                    });

                }
            }
        }

        /**
         * reset item size
         */
        private void applyItemSize(final View theAttachingView) {
            final int row = getRowCount();
            final int column = getColumnCount();
            final int rvW = recyclerView.getWidth();
            final int rvH = recyclerView.getHeight();
            // Integer division, e.g. a width of 1080 with 3 columns gives 360. Before the first
            // layout the size is 0, and the rotation handler's rebind applies the real size later.
            final int expectWidth = rvW / column;
            final int expectHeight = rvH / row;

            ViewGroup.LayoutParams lp = theAttachingView.getLayoutParams();
            // Layout params are set only when the size changes, so an unchanged size makes no
            // extra layout request.
            if (lp.width != expectWidth || lp.height != expectHeight) {
                lp.width = expectWidth;
                lp.height = expectHeight;
                theAttachingView.setLayoutParams(lp);
            }
        }

        /**
         * 根据位置设置logTag
         */
        private void setLogTagForPosition(final MHMemberView memberView, final int thePosition) {
            // Example for 3x3 position 13: page 13/9 = 1, row 13%9/3 = 1, column 13%9%3 = 1,
            // giving the tag "Detail-1-1-P1". A null gridType leaves all three at 0.
            int rowIndex = 0, columnId = 0, pageNum = 0;

            if (gridType == GridType.Type_2X2) {
                pageNum = thePosition / 4;
                rowIndex = thePosition % 4 / 2;
                columnId = thePosition % 4 % 2;
            } else if (gridType == GridType.Type_3X3) {
                pageNum = thePosition / 9;
                rowIndex = thePosition % 9 / 3;
                columnId = thePosition % 9 % 3;
            }

            memberView.setLogTag("Detail-" + rowIndex + "-" + columnId + "-P" + pageNum);
        }

        @Override
        public int getItemCount() {
            int row = getRowCount();
            int column = getColumnCount();
            // Example for 3x3 with 10 participants: mod is 1, so 9 - 1 + 10 = 18 items, two full
            // pages. An empty list gives 0 items.
            int mod = participants.size() % (row * column);
            if (mod == 0) {
                return participants.size();
            } else {
                // pad to fill the current page.
                int theNum = row * column - mod + participants.size();
                return theNum;
            }
        }

        private void setItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }
    }

    /**
     * Told when a page changes and again after each page of participants has been loaded.
     */
    interface OnPageScrolledListener {
        void onParticipantsChanged();

        void onPageChanged(int position);

    }


    private void onParticipantsLoaded(final int startPos, final int endPos, final IMHConferenceService.QueryParticipantsResult result) {
        MxLog.debug(startPos, endPos,  result);
        // Results fill slots from startPos on; anything past endPos is dropped, and since endPos
        // is at most size - 1, set stays in range.
        int pos = startPos;
        for (final IMHParticipant participant : result.participants) {
            if (pos > endPos) break;
            final IMHParticipant theExisting = participants.set(pos, participant);
            // Only changed slots are rebound, so tiles whose participant is unchanged do not
            // flicker.
            if (!ObjectUtil.objectsEqual(participant, theExisting)) {
                adapter.updateParticipant(pos, participant);
            }
            pos++;
        }

        // The listener is told after every applied reply, even when no slot changed.
        if (pageScrolledListener != null) pageScrolledListener.onParticipantsChanged();
    }
}
