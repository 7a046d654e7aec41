/*
 * Settings screen whose two checkboxes show and update the remote-control vibration and sound
 * preferences, which the remote screen reads on each tap.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.SharePreferenceUtil;

public class MxRemoteSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox vibratorCheckBox;
    private CheckBox voiceCheckBox;

    @Override
    public int getResID() {
        return R.layout.layout_remote_setting;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getResources().getString(R.string.remote_controller_text));
        navigateUp();
    }

    private void navigateUp() {
        vibratorCheckBox = (CheckBox) findViewById(R.id.cb_remote_setting_vibrator);
        voiceCheckBox = (CheckBox) findViewById(R.id.cb_remote_setting_voice);

        boolean vibratorMode = SharePreferenceUtil.isRemoteVibrateOn();
        boolean voiceMode = SharePreferenceUtil.isRemoteVoiceOn();
        // The stored values are applied before the listener is attached, so loading them does not
        // write them straight back.
        voiceCheckBox.setChecked(voiceMode);
        vibratorCheckBox.setChecked(vibratorMode);
        voiceCheckBox.setOnCheckedChangeListener(this);
        vibratorCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each change is saved at once, and the box's view id decides which preference is updated.
        switch (buttonView.getId()) {
            case R.id.cb_remote_setting_vibrator:
                SharePreferenceUtil.setRemoteVibrateOn(isChecked);
                break;
            case R.id.cb_remote_setting_voice:
                SharePreferenceUtil.setRemoteVoiceOn(isChecked);
                break;
        }
    }
}
