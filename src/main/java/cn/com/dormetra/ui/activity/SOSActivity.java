package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.MHAppPreference;

/**
 * Body camera: the SOS screen opened by a short press of the SOS key. Shows the SOS number, calls it,
 * or opens SoSDialogActivity to change it.
 */
public class SOSActivity extends BaseActivity {

    TextView phoneView;

    @Override
    public int getResID() {
        return R.layout.activity_sos;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        phoneView = (TextView) findViewById(R.id.tv_sos_phone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String phone = MHAppPreference.getInstance().sosPhone.getValue();
        phoneView.setText(TextUtils.isEmpty(phone) ? "未设置紧急联系人" : "紧急联系人：" + phone);
    }

    @Override
    public void setListener(Activity activity) {
        super.setListener(activity);
        findViewById(R.id.btn_sos_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = MHAppPreference.getInstance().sosPhone.getValue();
                if (TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(SOSActivity.this, SoSDialogActivity.class));
                    return;
                }
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                finish();
            }
        });
        findViewById(R.id.btn_sos_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SOSActivity.this, SoSDialogActivity.class));
            }
        });
    }
}
