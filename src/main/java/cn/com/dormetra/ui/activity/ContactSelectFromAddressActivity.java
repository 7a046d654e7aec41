/*
 * Same selection screen and result as ContactSelectActivity, but the first page is the enterprise
 * address book instead of the friend list.
 */
package cn.com.dormetra.ui.activity;

import android.app.Fragment;

import cn.com.dormetra.ui.fragment.EnterpriseAddressFragmentForSelect;

/**
 * Picks contacts from the enterprise address book; the selection works as in ContactSelectActivity.
 */
public class ContactSelectFromAddressActivity extends ContactSelectActivity {

    @Override
    Fragment createFirstFragment() {
        addressFragment = EnterpriseAddressFragmentForSelect.newInstance(null, false, false, false);
        return addressFragment;
    }
}
