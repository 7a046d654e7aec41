/*
 * Lists the managed boxes with checkboxes and sends one arm or disarm request for all the ticked
 * ones. The boxes list and the adapter's names are built from the same keys in the same order, so
 * a list position is also an index into boxes. control turns the ticked positions into a
 * box-to-state map and reports the outcome after moving back to the main thread. A partial failure
 * gets a different message from a failed request.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Arms (under control) or disarms the ticked boxes that this user manages.
 */
public class DeviceControlActivity extends BaseActivity {

    /**
     * A snapshot of BoxOrderInfo.devicesByContact's keys, taken once in initLayout. Later changes
     * to that map do not show until the screen is opened again.
     */
    final List<MHIContact> boxes = new ArrayList<>();
    ListView listView;

    @Override
    public int getResID() {
        return R.layout.activity_device_control;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("布防控制");
        // Both loops must walk this same list so that list row i is box i.
        boxes.addAll(BoxOrderInfo.devicesByContact.keySet());
        List<String> names = new ArrayList<>();
        for (MHIContact box : boxes) {
            names.add(box.getRealName());
        }
        listView = (ListView) findViewById(R.id.lv_devices);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    public void setListener(Activity activity) {
        super.setListener(activity);
        findViewById(R.id.btn_device_arm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                control(true);
            }
        });
        findViewById(R.id.btn_device_disarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                control(false);
            }
        });
    }

    private void control(boolean underControl) {
        Map<MHIContact, Boolean> stateMap = new HashMap<>();
        // Rows never ticked read false from the sparse array, so only ticked rows enter the map.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < boxes.size(); i++) {
            if (checked.get(i)) {
                // Every ticked box gets the same state; for example, ticking rows 0 and 2 and
                // pressing arm sends {box0: true, box2: true}.
                stateMap.put(boxes.get(i), underControl);
            }
        }
        // Nothing ticked means no request is sent.
        if (stateMap.isEmpty()) {
            showToast("请选择会议终端");
            return;
        }
        progressHandler.showProgress("正在设置...");
        MHCore.getInstance().getContactService().controlDevices(stateMap,
                new MHOperationCallback<Map<MHIContact, String>, Types.Ignored>() {
                    @Override
                    public void onSuccess(@Nullable Map<MHIContact, String> results) {
                        // Each result maps a box to its failure code, null when it succeeded.
                        boolean failed = false;
                        // A null map counts as all boxes having succeeded.
                        if (results != null) {
                            for (String code : results.values()) {
                                if (code != null) {
                                    failed = true;
                                }
                            }
                        }
                        // Copied into a final so the main-thread runnable can read it. For
                        // example, {box0: null, box2: a code} gives the partial-failure toast.
                        final boolean allDone = !failed;
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                progressHandler.dismissProgress();
                                showToast(allDone ? "设置成功" : "部分会议终端设置失败");
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, @Nullable Types.Ignored data) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                progressHandler.dismissProgress();
                                showToast("设置失败");
                            }
                        });
                    }
                });
    }
}
