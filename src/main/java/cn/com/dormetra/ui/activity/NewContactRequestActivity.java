/*
 * Fills the shared simple-list layout with NewContactAdapter and an empty-list text, and reloads
 * the requests each time the screen comes back.
 */
package cn.com.dormetra.ui.activity;

import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.NewContactAdapter;

/**
 * The friend requests received and sent (NewContactAdapter): accept, or add the contact again.
 */
public class NewContactRequestActivity extends BaseActivity {

    /**
     * Set in initLayout; onResume relies on it already being set.
     */
    NewContactAdapter adapter;

    @Override
    public int getResID() {
        return R.layout.activity_simple_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("新的朋友");
        ListView listView = (ListView) findViewById(R.id.lv_simple_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_simple_empty);
        emptyView.setText("暂无好友请求");
        listView.setEmptyView(emptyView);
        adapter = new NewContactAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume rather than only the first one, so the list reflects changes
        // made while another screen was on top.
        adapter.reloadRequests();
    }
}
