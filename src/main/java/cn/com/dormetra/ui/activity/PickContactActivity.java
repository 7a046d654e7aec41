package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.com.dormetra.ui.fragment.ContactListFragmentForSelect;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.ArrayList;

/**
 * Picks one contact: a tap returns it at once as a one-element "cn.com.dormetra.selected_contact_ids".
 * In: "title", "disabledIdList" (ArrayList of Long, not pickable), "groupid" (pick among the members of
 * that group), "boxtype" (boxes are listed, with a "none" row that returns isSelectNullBoxType=true).
 */
public class PickContactActivity extends ContactSelectActivity {

    final ArrayList<Long> disabledIds = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void initLayout() {
        Intent intent = getIntent();
        ArrayList<Long> disabled = (ArrayList<Long>) intent.getSerializableExtra("disabledIdList");
        if (disabled != null) {
            disabledIds.addAll(disabled);
        }
        super.initLayout();
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        okButton.setVisibility(View.GONE);
        selectionInfoView.setVisibility(View.GONE);
    }

    @Override
    Fragment createFirstFragment() {
        Intent intent = getIntent();
        String groupId = intent.getStringExtra("groupid");
        boolean boxType = intent.getBooleanExtra("boxtype", false);
        contactFragment = ContactListFragmentForSelect.newInstanceWithBoxType(groupId, false, false,
                groupId != null, boxType, false);
        return contactFragment;
    }

    @Override
    public boolean isEnabled(MHIContact contact) {
        return !disabledIds.contains(contact.getId());
    }

    /**
     * A tap on a pickable contact ends the pick with that contact.
     */
    @Override
    public boolean onSelectContact(MHIContact contact) {
        if (isEnabled(contact)) {
            Intent data = new Intent();
            data.putExtra(EXTRA_SELECTED_IDS, new long[]{contact.getId()});
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        return true;
    }

    @Override
    public void onSelectNullBoxType() {
        Intent data = new Intent();
        data.putExtra("isSelectNullBoxType", true);
        data.putExtra(EXTRA_SELECTED_IDS, new long[0]);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
