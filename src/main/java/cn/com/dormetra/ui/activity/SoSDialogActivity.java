/*
 * Loads the stored SOS number into the edit field when the layout is built. On OK it trims the
 * entry and stores it; on cancel it just closes. An empty entry keeps the dialog open with a
 * prompt, so this screen never writes a blank number.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.MHAppPreference;

/**
 * Body camera: asks for the SOS number (MHAppPreference.sosPhone) that the SOS key calls.
 */
public class SoSDialogActivity extends BaseActivity {

    EditText phoneEdit;

    @Override
    public int getResID() {
        return R.layout.activity_sos_dialog;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        phoneEdit = (EditText) findViewById(R.id.et_sos_phone);
        String phone = MHAppPreference.getInstance().sosPhone.getValue();
        // With no stored number, the field keeps whatever the layout gives it.
        if (phone != null) {
            phoneEdit.setText(phone);
        }
    }

    @Override
    public void setListener(Activity activity) {
        super.setListener(activity);
        findViewById(R.id.btn_sos_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped, so an entry of only spaces counts as empty.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入紧急联系人号码");
                    return;
                }
                MHAppPreference.getInstance().sosPhone.setValue(phone);
                showToast("紧急联系人号码已保存");
                finish();
            }
        });
        findViewById(R.id.btn_sos_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
