/*
 * Shows a list screen whose only content is an empty-state message. It is titled with the group's
 * name when the "gid" extra resolves to a group.
 */
package cn.com.dormetra.ui.activity;

import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;

/**
 * The fence map of a group (extras "gid", "type" 1 = group). This build carries no map view, so the
 * screen names the group and says so; GroupInfoActivity keeps its map row hidden.
 */
public class FenceMapActivity extends BaseActivity {

    @Override
    public int getResID() {
        return R.layout.activity_simple_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        MHIGroup group = GroupUtil.getGroupById(getIntent().getStringExtra("gid"));
        // An unknown group leaves the default title. Unlike the other group screens, this one
        // stays open in that case.
        if (group != null) {
            setTitle(group.getName());
        }
        TextView emptyView = (TextView) findViewById(R.id.tv_simple_empty);
        emptyView.setText("地图不可用");
        ((android.widget.ListView) findViewById(R.id.lv_simple_list)).setEmptyView(emptyView);
    }
}
