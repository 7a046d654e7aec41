/*
 * Checks the contact id and hosts ContactDetailFragment for it; the fragment does the lookup and
 * the display.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.ContactDetailFragment;

/**
 * Shows one contact (extra "contact_id", long) in ContactDetailFragment; "scaned_box" tells the
 * fragment that the contact is a box reached by scanning its code.
 */
public class ContactDetailActivity extends BaseActivity {

    ContactDetailFragment detailFragment;

    @Override
    public int getResID() {
        return R.layout.activity_contact_detail;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        Intent intent = getIntent();
        long contactId = intent.getLongExtra("contact_id", -1);
        // The default -1, or any id not above zero, closes the screen before a fragment is
        // created.
        if (contactId <= 0) {
            finish();
            return;
        }
        // A missing extra means an ordinary contact, not a scanned box.
        boolean scannedBox = intent.getBooleanExtra("scaned_box", false);
        detailFragment = ContactDetailFragment.newInstance(contactId, scannedBox);
        addFragment(R.id.layout_detail_fragment_container, detailFragment, false, "ContactDetailFragment");
    }
}
