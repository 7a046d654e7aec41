/*
 * initLayout looks up the box by its id extra and finishes at once when the box is unknown.
 * Otherwise it titles the screen with the box's sort key and lists the real names of the box's
 * contacts. users and the names list share their order, so a tap at position n opens the contact
 * at users index n.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHIDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of a box (extra "box_id"); a tap opens the user's details.
 */
public class BoxUsersActivity extends BaseActivity {

    /**
     * Kept in the same order and size as the adapter's names, so list positions index it directly.
     */
    final List<MHIContact> users = new ArrayList<>();

    @Override
    public int getResID() {
        return R.layout.activity_simple_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // A missing extra gives -1.
        MHIContact box = ContactUtil.contactById(getIntent().getLongExtra("box_id", -1));
        if (box == null) {
            finish();
            // Returns so that nothing is built on a finishing screen.
            return;
        }
        setTitle(String.format("[%s]使用人", box.getSortKey()));
        MHIDeviceInfo deviceInfo = box.getDeviceInfo();
        // Without device info or contacts, users stays empty and the list shows the empty view
        // instead.
        if (deviceInfo != null && deviceInfo.getContacts() != null) {
            users.addAll(deviceInfo.getContacts());
        }
        List<String> names = new ArrayList<>();
        for (MHIContact user : users) {
            names.add(user.getRealName());
        }
        ListView listView = (ListView) findViewById(R.id.lv_simple_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_simple_empty);
        emptyView.setText("暂无使用人");
        listView.setEmptyView(emptyView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BoxUsersActivity.this, ContactDetailActivity.class);
                // position indexes users directly, because names were built from it in the same
                // order.
                intent.putExtra("contact_id", users.get(position).getId());
                startActivity(intent);
            }
        });
    }
}
