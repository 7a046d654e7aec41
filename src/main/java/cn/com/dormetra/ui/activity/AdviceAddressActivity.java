/*
 * Hosts the advisory-address fragment singleton and gives it the first chance to handle key
 * presses.
 */
package cn.com.dormetra.ui.activity;

import android.view.KeyEvent;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.AdvisoryAddressFragment;

/**
 * 文件描述：关于联系我们的地址
 */

public class AdviceAddressActivity extends BaseActivity {

    @Override public int getResID(){
        return R.layout.activity_advisory_address;
    }

    @Override public void initLayout(){
        super.initLayout();
        getFragmentManager().beginTransaction().add(R.id.layout_fragment_container,
              AdvisoryAddressFragment.getInstance()).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the fragment reports as handled is consumed here; otherwise, or when getInstance
        // returns null, the normal activity handling runs.
        if(AdvisoryAddressFragment.getInstance() != null
                &&AdvisoryAddressFragment.getInstance().handleKeyDown(keyCode,event)){
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
