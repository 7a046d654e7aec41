/*
 * Turns each poll of the group into one multi-line text row: the title, an optional description,
 * then each non-empty option on its own bulleted line. The rows are built once in initLayout and
 * shown in a plain list. An empty-state message appears when the group has no polls.
 */
package cn.com.dormetra.ui.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.group.GroupPoll;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The polls (votes) kept for a group (extra "groupid"): title, description and options of each.
 */
public class GroupPollActivity extends BaseActivity {

    @Override
    public int getResID() {
        return R.layout.activity_simple_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        MHIGroup group = GroupUtil.getGroupById(getIntent().getStringExtra("groupid"));
        if (group == null) {
            finish();
            return;
        }
        setTitle(group.getName());
        List<String> rows = new ArrayList<>();
        for (GroupPoll poll : GroupPoll.getPolls(group)) {
            // A null title starts the row empty instead of printing "null".
            StringBuilder row = new StringBuilder(poll.getTitle() == null ? "" : poll.getTitle());
            if (poll.getDescription() != null) {
                row.append('\n').append(poll.getDescription());
            }
            // The four fixed option slots are checked in order, and null or empty ones are left
            // out. A poll with only options A and B gets two bullet lines.
            for (String option : new String[]{poll.getOptionOne(), poll.getOptionTwo(), poll.getOptionThree(), poll.getOptionFour()}) {
                if (option != null && option.length() > 0) {
                    row.append("\n· ").append(option);
                }
            }
            rows.add(row.toString());
        }
        ListView listView = (ListView) findViewById(R.id.lv_simple_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_simple_empty);
        emptyView.setText("暂无投票");
        listView.setEmptyView(emptyView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
