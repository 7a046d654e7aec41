/*
 * Sets up the shared simple-list layout with a title and an empty-list text but attaches no
 * adapter, and a ListView without an adapter always shows its empty view.
 */
package cn.com.dormetra.ui.activity;

import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

/**
 * The notifications page opened from a group chat's "通知" entry. Its caller passes no group and
 * no notification source is known in this build, so the page shows an empty list.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    public int getResID() {
        return R.layout.activity_simple_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("通知");
        TextView emptyView = (TextView) findViewById(R.id.tv_simple_empty);
        emptyView.setText("暂无通知");
        ((ListView) findViewById(R.id.lv_simple_list)).setEmptyView(emptyView);
    }
}
