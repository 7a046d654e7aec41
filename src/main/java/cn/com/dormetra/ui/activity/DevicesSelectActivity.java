/*
 * Reuses the contact-selection layout, but fills its container with a plain multiple-choice list
 * of the managed boxes instead of a fragment. The list rows and boxes are built in the same order.
 * When OK is pressed, getCheckedIds maps the ticked positions back to box ids.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.MHIContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks some of the boxes this user manages (BoxOrderInfo.devicesByContact). RESULT_OK carries their
 * ids in "cn.com.dormetra.selected_contact_ids".
 */
public class DevicesSelectActivity extends BaseActivity {

    /**
     * A snapshot of devicesByContact's keys; index i matches list row i.
     */
    final List<MHIContact> boxes = new ArrayList<>();
    ListView listView;

    @Override
    public int getResID() {
        return R.layout.activity_contact_select;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("选择会议终端");
        boxes.addAll(BoxOrderInfo.devicesByContact.keySet());
        List<String> names = new ArrayList<>();
        for (MHIContact box : boxes) {
            names.add(box.getRealName());
        }
        listView = new ListView(this);
        // Set in code because this list is built here rather than inflated from a layout.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ((android.view.ViewGroup) findViewById(R.id.layout_select_fragment_container)).addView(listView);
        ((TextView) findViewById(R.id.tv_selection_info)).setText(boxes.isEmpty() ? "没有可管理的会议终端" : "");
        // With nothing ticked, OK returns an empty id array rather than leaving the extra out.
        Button okButton = (Button) findViewById(R.id.btn_select_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("cn.com.dormetra.selected_contact_ids", getCheckedIds());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Keeps list order, so ticking row 2 and then row 0 returns {id0, id2}. The Long list is
     * copied into a primitive array so the extra is a long[], the same type ContactSelectActivity
     * returns.
     */
    long[] getCheckedIds() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            if (checked.get(i)) {
                ids.add(boxes.get(i).getId());
            }
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }
}
