/*
 * Asks the group service for the schedules of all saved groups and lists each as the group name
 * followed by its time text. The list starts empty and fills when the asynchronous callback posts
 * its result to the main thread. There, schedules and the adapter rows are rebuilt together, so a
 * tapped position maps to its schedule's group, whose session is then opened.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.group.GroupScheduleBean;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The reserved conferences of my groups (from the session list's reservation row); a tap opens the
 * group's session, where the conference is joined.
 */
public class GroupReservationListActivity extends BaseActivity {

    /**
     * Kept in the same order as the adapter rows. It is written only on the main thread, inside
     * the callback.
     */
    final List<GroupScheduleBean> schedules = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    public int getResID() {
        return R.layout.activity_simple_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("预约会议");
        ListView listView = (ListView) findViewById(R.id.lv_simple_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_simple_empty);
        emptyView.setText("暂无预约会议");
        listView.setEmptyView(emptyView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GroupReservationListActivity.this, SessionActivity.class);
                // The session is looked up from the schedule's group at tap time, not stored in
                // advance.
                intent.putExtra("id", SessionUtil.getSessionByGroup(schedules.get(position).group).getId());
                startActivity(intent);
            }
        });

        // A copy of the saved groups is passed, so later changes to the service's list do not
        // alter the request.
        List<MHIGroup> groups = new ArrayList<>(MHCore.getInstance().getGroupService().getSavedGroups());
        MHCore.getInstance().getGroupService().loadGroupSchedules(groups, new SundryUtil.IGenericCallback1<List<GroupScheduleBean>>() {
            @Override
            public void onResult(final List<GroupScheduleBean> result) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        schedules.clear();
                        adapter.clear();
                        // A null result leaves the list empty and the empty-state text visible.
                        if (result != null) {
                            for (GroupScheduleBean schedule : result) {
                                schedules.add(schedule);
                                // For example, a group "Sales" with timeText "10:00" gives the row
                                // "Sales  10:00", with two spaces between them.
                                adapter.add(schedule.group.getName() + "  " + schedule.timeText);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
