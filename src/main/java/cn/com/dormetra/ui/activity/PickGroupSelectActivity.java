package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Adds managed boxes to a discussion group: pick the group here, then the boxes
 * (DevicesSelectActivity); they are added as members.
 */
public class PickGroupSelectActivity extends BaseActivity {

    private static final int REQUEST_PICK_DEVICES = 1;

    final List<MHIGroup> groups = new ArrayList<>();
    MHIGroup pickedGroup;

    @Override
    public int getResID() {
        return R.layout.activity_simple_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("选择讨论组");
        List<String> names = new ArrayList<>();
        for (MHIGroup group : MHCore.getInstance().getGroupService().getSavedGroups()) {
            if (group.isDismissed()) {
                continue;
            }
            groups.add(group);
            names.add(group.getName());
        }
        ListView listView = (ListView) findViewById(R.id.lv_simple_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_simple_empty);
        emptyView.setText("暂无讨论组");
        listView.setEmptyView(emptyView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickedGroup = groups.get(position);
                startActivityForResult(new Intent(PickGroupSelectActivity.this, DevicesSelectActivity.class),
                        REQUEST_PICK_DEVICES);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_DEVICES || resultCode != Activity.RESULT_OK || pickedGroup == null) {
            return;
        }
        long[] ids = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
        HashSet<MHIContact> boxes = new HashSet<>();
        if (ids != null) {
            for (long id : ids) {
                MHIContact box = ContactUtil.contactById(id);
                if (box != null) {
                    boxes.add(box);
                }
            }
        }
        if (boxes.isEmpty()) {
            showToast("未选择会议终端");
            return;
        }
        progressHandler.showProgress("正在添加...");
        MHCore.getInstance().getGroupService().addMembers(pickedGroup, boxes, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onDone() {
                finishAdding("添加成功", true);
            }

            @Override
            protected void onError(int code) {
                finishAdding("添加失败", false);
            }
        });
    }

    private void finishAdding(final String message, final boolean done) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressHandler.dismissProgress();
                showToast(message);
                if (done) {
                    finish();
                }
            }
        });
    }
}
