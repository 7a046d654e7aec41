/*
 * Serves a bound AIDL binder whose only real answer is the logged-in user, read from the SDK
 * preference, while the upgrade info and state queries return null. onBind gives every client the
 * same binder field. onCreate and onDestroy set and clear a static reference to the running
 * service, so it is non-null only between those two callbacks.
 */
package cn.com.dormetra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.upgrade.aidl.IDsjUpgradeAidl;

public class LauncherUpgradeService extends Service
{
    private static LauncherUpgradeService instance=null;

    IDsjUpgradeAidl.Stub upgradeBinder = new IDsjUpgradeAidl.Stub()
    {
        @Override
        public String getUpgradeInfo() throws RemoteException
        {
            return null;
        }

        @Override
        public String getUpgradeState() throws RemoteException
        {
            return null;
        }

        @Override
        public String getLoginUser() throws RemoteException
        {
            // Read on each call, so a client gets the user stored now, not one captured when it
            // bound.
            return MHSDKPreference.getInstance().loginUser.getValue();
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        MxLog.debug();
        MxLog.debug(""+upgradeBinder);
        return upgradeBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        MxLog.debug();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate()
    {
        MxLog.debug();
        super.onCreate();
        instance=this;
    }

    @Override
    public void onDestroy()
    {
        MxLog.debug();
        instance=null;
        super.onDestroy();
    }
}
