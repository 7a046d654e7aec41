/*
 * Shows the settings screen and turns a tap on the log-out button into a confirm dialog whose OK
 * button runs logout(). getResID names the layout and setListener attaches the handler; both
 * override BaseActivity hooks, and nothing else on the screen is wired here.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.util.MxLog;

/**
 * 设置，opened from MeFragment. Holds the log-out row: after a confirmation the IM and SDK sessions
 * end and the app goes back to the login screen.
 */
public class SettingActivity extends BaseActivity {

    @Override
    public int getResID() {
        return R.layout.activity_setting;
    }

    @Override
    public void setListener(Activity activity) {
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel has no listener, so it only closes the dialog; nothing changes until OK
                // is pressed.
                new AlertDialog.Builder(SettingActivity.this)
                        .setMessage("确定退出登录？")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The login status change that the logout causes is what leads on: PhoneCallApplication opens
     * LoginActivity (the app being in the foreground) and broadcasts the change, on which every
     * BaseActivity, MainActivity included, finishes.
     */
    void logout() {
        // Logs the logout before the session is ended.
        MxLog.info2();
        PhoneCallApplication.logout();
        // This screen finishes itself at once; it does not wait for the status broadcast.
        finish();
    }
}
