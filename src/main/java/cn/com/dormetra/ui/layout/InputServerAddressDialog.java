/*
 * The constructor fills the fields from the stored preferences and wires the OK button to
 * saveServerAddress; Cancel just closes. saveServerAddress either writes one host into all three
 * host settings along with the ports, HTTPS flag and app key, or clears the hosts and app key.
 * Either way it then resets the host index and asks PhoneCallApplication to reload its host
 * config.
 */
package cn.com.dormetra.ui.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.MxLog;

/**
 * Developer dialog behind the hidden taps of the first login screen: sets a server of one's own.
 * The host goes to the security, CAS and PGM host settings together with the ports, HTTPS and an
 * optional app key; PhoneCallApplication.loadHostsConfig prefers these stored hosts over the app
 * info and the built-in ones. An empty host removes the stored hosts, so the defaults apply again.
 */
public class InputServerAddressDialog extends AlertDialog {

    private final EditText hostEdit;
    private final EditText httpPortEdit;
    private final EditText httpsPortEdit;
    private final EditText websocketPortEdit;
    private final CheckBox httpsCheck;
    private final EditText appKeyEdit;

    public InputServerAddressDialog(Activity activity) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_input_server_address, null);
        hostEdit = (EditText) view.findViewById(R.id.et_server_host);
        httpPortEdit = (EditText) view.findViewById(R.id.et_http_port);
        httpsPortEdit = (EditText) view.findViewById(R.id.et_https_port);
        websocketPortEdit = (EditText) view.findViewById(R.id.et_websocket_port);
        httpsCheck = (CheckBox) view.findViewById(R.id.cb_https);
        appKeyEdit = (EditText) view.findViewById(R.id.et_app_key);

        MHAppPreference pref = MHAppPreference.getInstance();
        // casHost stands for all three hosts, since saving always writes the same value to each.
        hostEdit.setText(pref.casHost.getValue());
        httpPortEdit.setText(String.valueOf(pref.httpPort.getValue()));
        httpsPortEdit.setText(String.valueOf(pref.httpsPort.getValue()));
        websocketPortEdit.setText(String.valueOf(pref.websocketPort.getValue()));
        httpsCheck.setChecked(pref.https.getValue());
        appKeyEdit.setText(pref.appKey.getValue());

        setTitle("手动设置服务器");
        setView(view);
        // Not cancellable: back and outside taps do nothing, so only the two buttons close it.
        setCancelable(false);
        // A null listener leaves the default AlertDialog button behaviour, which only dismisses
        // the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (OnClickListener) null);
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveServerAddress();
            }
        });
    }

    private void saveServerAddress() {
        MHAppPreference pref = MHAppPreference.getInstance();
        String host = WidgetUtil.getText(hostEdit, true);
        // Clearing leaves the stored ports and HTTPS flag as they are; only the hosts and app key
        // revert.
        if (TextUtils.isEmpty(host)) {
            pref.securityHost.setValue(null);
            pref.casHost.setValue(null);
            pref.pgmHost.setValue(null);
            pref.appKey.setValue(null);
        } else {
            pref.securityHost.setValue(host);
            pref.casHost.setValue(host);
            pref.pgmHost.setValue(host);
            // Each port is parsed on its own, so one bad entry leaves only that port unchanged.
            savePort(pref.httpPort, httpPortEdit);
            savePort(pref.httpsPort, httpsPortEdit);
            savePort(pref.websocketPort, websocketPortEdit);
            pref.https.setValue(httpsCheck.isChecked());
            String appKey = WidgetUtil.getText(appKeyEdit, true);
            // An empty app key is stored as null rather than as empty text.
            pref.appKey.setValue(TextUtils.isEmpty(appKey) ? null : appKey);
        }
        // The stored host list has one entry, so the rotation index starts over.
        pref.serverHostIndex.setValue(0);
        MxLog.info2("server address set", host);
        // This must follow the writes above, because the reload reads the stored hosts.
        PhoneCallApplication.getInstance().loadHostsConfig();
        WidgetUtil.showToast(TextUtils.isEmpty(host) ? "已恢复默认服务器" : "服务器地址已保存");
    }

    /**
     * A blank or non-numeric entry keeps the stored port.
     */
    private static void savePort(MHAppPreference.MHIntItem item, EditText edit) {
        try {
            // For example, 8443 is stored as 8443, while 84x3 or an empty entry makes parseInt
            // throw and only a warning is logged.
            item.setValue(Integer.parseInt(WidgetUtil.getText(edit, true)));
        } catch (NumberFormatException e) {
            MxLog.warn("invalid port", e);
        }
    }
}
