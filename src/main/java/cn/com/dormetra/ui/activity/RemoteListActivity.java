package cn.com.dormetra.ui.activity;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.RemoteListFragment;

/**
 * The boxes this user can remote-control (RemoteListFragment); a tap opens the remote.
 */
public class RemoteListActivity extends BaseActivity {

    @Override
    public int getResID() {
        return R.layout.activity_advisory_address;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("遥控器");
        if (getFragmentManager().findFragmentById(R.id.layout_fragment_container) == null) {
            addFragment(R.id.layout_fragment_container, new RemoteListFragment(), false, null);
        }
    }
}
