/*
 * Shows the still-pending real-name applications of one group, each as the inviter's name and how
 * many people it invites. The group is resolved once in initLayout, but the list is rebuilt in
 * every onResume, so an application settled in GroupInviteApplicationActivity drops out on return.
 * A tap passes the group id and the application's id on.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.RealnameGroupApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending applications to join a real-name team (extra "groupid"); a tap opens the application
 * in GroupInviteApplicationActivity for approval.
 */
public class GroupPendingMembersActivity extends BaseActivity {

    MHIGroup group;
    /**
     * Parallel to the adapter rows and holding only pending applications, so row positions index
     * this list.
     */
    final List<RealnameGroupApplication> applications = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    public int getResID() {
        return R.layout.activity_simple_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        group = GroupUtil.getGroupById(getIntent().getStringExtra("groupid"));
        if (group == null) {
            finish();
            return;
        }
        setTitle("待审核成员");
        ListView listView = (ListView) findViewById(R.id.lv_simple_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_simple_empty);
        emptyView.setText("没有待审核的成员");
        listView.setEmptyView(emptyView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GroupPendingMembersActivity.this, GroupInviteApplicationActivity.class);
                intent.putExtra("groupid", group.getId());
                intent.putExtra("application", applications.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume still runs after initLayout has finished the activity for an unknown group, and
        // this guard keeps it away from the unset adapter.
        if (group == null) {
            return;
        }
        applications.clear();
        adapter.clear();
        for (RealnameGroupApplication application : group.getRealnameApplications(false)) {
            // Applications no longer pending are skipped, so they neither appear nor shift the
            // positions of later rows.
            if (!application.isPending()) {
                continue;
            }
            applications.add(application);
            MHIContact inviter = application.getInviter();
            // When no inviter contact is loaded, the raw inviter id is shown instead. For example,
            // id 10023 with three invitees gives "10023 邀请 3 人".
            String name = inviter == null ? String.valueOf(application.getInviterId()) : inviter.getRealName();
            adapter.add(String.format("%s 邀请 %d 人", name, application.getInvitees().size()));
        }
        adapter.notifyDataSetChanged();
    }
}
