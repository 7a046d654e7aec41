/*
 * Asks the current server host whether an update exists. It builds a query from the app version,
 * an APK name chosen by the internal-upgrade preference, the logged-in user and the SDK level,
 * then sends a GET and parses the JSON reply into UpdateInfoFromServer. It returns null for an
 * empty reply or when any exception is thrown.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.os.Build;

import cn.com.dormetra.entity.UpdateInfoFromServer;
import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;

public class Connect2Server {
    private Context context = null;

    public Connect2Server(Context context) {
        this.context = context;
    }

    public UpdateInfoFromServer fetchUpdateInfo() {
        try {
            APKUtil ver = new APKUtil(context);
            String appVer = ver.getVersionName();

            String apkName;
            // Any exception from reading these preference values is caught below, giving null.
            if ((Boolean) MHAppPreference.getInstance().internalUpgrade.getValue()) {
                apkName = context.getString(R.string.update_apkname_internal);
            } else {
                apkName = context.getString(R.string.update_apkname);
            }
            String sn = (String) MHSDKPreference.getInstance().loginUser.getValue();

            String osVer = String.valueOf(Build.VERSION.SDK_INT);
            MxLog.info2(apkName, ":" + appVer);

            String params = "from=mobile&customer=mx&other=test&sn=" + sn + "&apkName=" + apkName +
                           "&version=" + appVer + "&osVersion=" + osVer;
            String baseUrl = MHServerHosts.getCurrentHostName();
            String url = baseUrl + "/upgrade/cu/update";
            // params always begins with a fixed prefix, so this check always passes and the query
            // string is always appended.
            if(params.length() > 0) {
                url += "?" + params;
            }
            MxLog.info2(url);
            String httpcret = ServerAdapter.httpGet(url);

            MxLog.info2(httpcret);
            // A null or empty reply falls through to the null return.
            if (httpcret != null && httpcret.length() > 0) {
                return GsonUtil.fromJson2(httpcret, UpdateInfoFromServer.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MxLog.info2("exception " + e.getMessage());
        }
        return null;
    }

}
