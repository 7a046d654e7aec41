/*
 * Hosts the enterprise address fragment in a container and passes key presses to that fragment
 * first, so it can consume Back before the activity does.
 */
package cn.com.dormetra.ui.activity;

import android.view.KeyEvent;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.EnterpriseAddressFragment;

/**
 * The enterprise address book (department tree and members).
 */
public class EnterpriseAddressActivity extends BaseActivity {

    @Override
    public int getResID() {
        return R.layout.activity_advisory_address;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // This is the same shared instance that onKeyDown asks, so both act on one fragment.
        addFragment(R.id.layout_fragment_container, EnterpriseAddressFragment.getInstance(), false, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks up the department tree.
        if (EnterpriseAddressFragment.getInstance().handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
