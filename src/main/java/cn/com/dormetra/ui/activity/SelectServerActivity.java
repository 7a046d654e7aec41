package cn.com.dormetra.ui.activity;

import android.text.TextUtils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.BaseFragment;
import cn.com.dormetra.ui.fragment.SelectAreaFragment;
import cn.com.dormetra.ui.fragment.SelectProvinceFragment;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

/**
 * Region choice: the education variant picks a province from the bundled app infos
 * (SelectProvinceFragment), the others a province, city and district from the area server
 * (SelectAreaFragment). The fragment saves the chosen AppInfo (MHAppPreference.appInfo, read back
 * as "app_info"), the area codes and the district name, then sets the result and finishes this
 * screen. Extra "districtName" (optional): the district chosen so far, shown in the title.
 */
public class SelectServerActivity extends BaseActivity {

    @Override
    public int getResID() {
        return R.layout.activity_select_server;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        boolean education = MHAppRuntimeInfo.isCommonEducation();
        String districtName = getIntent().getStringExtra("districtName");
        if (education) {
            setTitle("选择省份");
        } else if (TextUtils.isEmpty(districtName)) {
            setTitle("选择服务地区");
        } else {
            setTitle("选择服务地区（当前：" + districtName + "）");
        }

        if (getFragmentManager().findFragmentById(R.id.layout_fragment_container) == null) {
            BaseFragment fragment = education
                    ? SelectProvinceFragment.newInstance(this)
                    : SelectAreaFragment.newInstance(this);
            getFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment_container, fragment)
                    .commit();
        }
    }
}
