/*
 * Lists a group's members by real name and opens ContactDetailActivity with the tapped member's
 * id. The members list is filled once in initLayout and indexed by list position, so the names and
 * members must stay in the same order.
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

import java.util.ArrayList;
import java.util.List;

/**
 * All members of a group (extra "groupid"); a tap opens the member's details.
 */
public class GroupContactsActivity extends BaseActivity {

    MHIGroup group;
    /**
     * Kept parallel to the adapter's names, so row i of the list view is members.get(i).
     */
    final List<MHIContact> members = new ArrayList<>();
    ListView listView;

    @Override
    public int getResID() {
        return R.layout.activity_simple_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        group = GroupUtil.getGroupById(getIntent().getStringExtra("groupid"));
        // An unknown group id closes the screen before any view is set up.
        if (group == null) {
            finish();
            return;
        }
        // The count comes from getMemberCount, a separate call from the rows fetched below. For
        // example, a group named Team with 12 members gives the title "Team(12)".
        setTitle(String.format("%s(%d)", group.getName(), group.getMemberCount()));
        members.addAll(group.getMembersLimit(9999));
        List<String> names = new ArrayList<>();
        for (MHIContact contact : members) {
            names.add(contact.getRealName());
        }
        listView = (ListView) findViewById(R.id.lv_simple_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_simple_empty);
        emptyView.setText("暂无成员");
        listView.setEmptyView(emptyView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GroupContactsActivity.this, ContactDetailActivity.class);
                intent.putExtra("contact_id", members.get(position).getId());
                startActivity(intent);
            }
        });
    }
}
