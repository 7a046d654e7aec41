package cn.com.dormetra.ui.activity;

import android.app.FragmentManager;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.GroupListFragmentForSaved;

/**
 * Hosts the saved-group list fragment inside the shared activity layout.
 */
public class GroupListActivity extends BaseActivity {
    @Override
    public int getResID() {
        return R.layout.activity_group_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();

        FragmentManager fm = getFragmentManager();
        // Runs on every initLayout call; the fragment is added only when the container has none yet.
        if (fm.findFragmentById(R.id.layout_fragment_container) == null) {
            fm.beginTransaction().add(R.id.layout_fragment_container, new GroupListFragmentForSaved()).commit();
        }
    }
}
