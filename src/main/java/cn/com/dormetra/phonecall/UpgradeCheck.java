/*
 * Checks a server for a newer app version, tells the user, and starts the APK download. start
 * saves the activity and a new handler in static fields and, unless the check is throttled, runs
 * Check on a new thread. Check fetches the update info, compares version names, sets
 * PhoneCallApplication.newVersion, sends a broadcast, and posts a code to the handler: 0 for
 * newer, 1 for current, 2 for a server error, 3 for no info. The handler shows an update dialog or
 * an optional toast. updateAPK then shows a progress dialog and starts the download, or shows a
 * retry dialog.
 */
package cn.com.dormetra.phonecall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.entity.UpdateInfoFromServer;
import cn.com.dormetra.ui.async.DownloadAsyncTask;
import cn.com.dormetra.util.APKUtil;
import cn.com.dormetra.util.Connect2Server;
import cn.com.dormetra.util.MHNetworkUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.Calendar;

public class UpgradeCheck {

    /**
     * Every check shares these static fields. Each start call replaces the activity and the
     * handler, so an earlier check that is still running reports to the newest ones.
     */
    private static Activity activity;
    private static UpdateHandle updateHandle;
    /**
     * Holds the start time of the last check that actually ran; it stays null until the first
     * check.
     */
    private static Calendar lastCheckTime = null;
    /**
     * Set to true before the thread starts and reset in Check's finally block, whatever the
     * outcome.
     */
    private static boolean checking = false;

    public static void start(Activity activity, boolean needToast){
        UpgradeCheck.activity = activity;
        // Handler() binds to the Looper of the calling thread, so start must be called from a
        // thread that has one, normally the UI thread, or the constructor throws.
        updateHandle = new UpdateHandle(needToast);

        // Two hours in milliseconds: 60*60*1000*2 = 7,200,000.
        long previous2Hours = Calendar.getInstance().getTimeInMillis()-60*60*1000*2;
        // A check the user asked for (needToast) always runs. An automatic check runs only the
        // first time, or when the last one started more than two hours ago. For example, after a
        // check at 10:00, an automatic call at 11:30 is skipped and one at 12:01 runs.
        if(needToast || lastCheckTime==null || lastCheckTime.getTimeInMillis()<previous2Hours){
            checking = true;
            ThreadUtil.runOnNewThread(new Check());
            lastCheckTime = Calendar.getInstance();
        }
    }

    public static boolean isChecking() {
        return checking;
    }

    /**
     * Returns a negative, zero or positive value, like compareTo. Missing trailing parts count as
     * "0", so "1.2" equals "1.2.0", while "2.0.1" against "2.0" compares 1 with 0 and returns a
     * positive value. A null argument throws, and Check's catch block logs it.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                // If either part is not a number, the two parts are compared as strings. For
                // example, "10" against "9a" gives a negative value, because '1' sorts before '9'.
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Runs on a background thread. It sends the broadcasts directly but hands all dialogs and
     * toasts to updateHandle.
     */
    private static class Check implements Runnable {

        @Override
        public void run() {
            try{
                MxLog.info2("checkUpdate");
                // 判断是否有sd卡
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // Without mounted external storage, or later without a network, the check
                    // stops quietly. No message is posted, so no toast appears even for a check
                    // the user asked for.
                    return;
                }
                // 判断网络是不是可用的
                if (MHNetworkUtil.isNetworkAvailable(activity)) {

                    // 连接服务器
                    UpdateInfoFromServer info = new Connect2Server(activity).fetchUpdateInfo();
                    if (info != null) {
                        if ("success".equals(info.getResult())){
                            // 判断版本号
                            APKUtil apkUtil = new APKUtil(activity);
                            String current_version = apkUtil.getVersionName();
                            // The version names are compared part by part, numerically where
                            // possible, for example "1.10" sorts after "1.9".
                            if ( compareVersions(current_version, info.getVersion()) < 0) {

                                // Code 0 carries the server info so the handler can build the
                                // update dialog from it.
                                updateHandle.obtainMessage(0,info).sendToTarget();

                                // newVersion is set to the installed version name taken from
                                // current_version, and this is the only branch where it becomes
                                // non-null. The broadcast lets listeners read the value again.
                                PhoneCallApplication.newVersion = current_version;
                                activity.sendBroadcast(new Intent("cn.com.homedoorbroadcast.newVersion"));
                            } else {
                                    updateHandle.obtainMessage(1,info).sendToTarget();

                                    PhoneCallApplication.newVersion = null;
                                    activity.sendBroadcast(new Intent("cn.com.homedoorbroadcast.newVersion"));
                            }
                        }else{

                            // Any result other than "success" is reported as code 2. Its toast
                            // matches code 1 apart from the trailing dots.
                            updateHandle.obtainMessage(2,info).sendToTarget();

                            MxLog.warn("info.getResult() = %s", info.getResult());
                            PhoneCallApplication.newVersion = null;
                            activity.sendBroadcast(new Intent("cn.com.homedoorbroadcast.newVersion"));
                        }
                    } else {

                        // Code 3 means the fetch returned null. Unlike the other codes, this path
                        // leaves newVersion and the broadcast untouched.
                        updateHandle.obtainMessage(3,info).sendToTarget();

                        MxLog.warn("info is null");
                    }
                }
            }catch(Exception e){
                // Any exception ends the check without posting a message, so the user gets no
                // feedback.
                MxLog.error(null, e, "");
            }finally {
                // Runs on every path, including the early return, so isChecking becomes false
                // again.
                checking = false;
            }
        }
    }

    /**
     * Turns Check's codes into UI on the handler's Looper thread. showToast is fixed for each
     * start call, so the toasts for codes 1 to 3 appear only for a check the user asked for.
     */
    private static class UpdateHandle extends Handler{

        boolean showToast;
        public UpdateHandle(boolean showToast) {
            this.showToast = showToast;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    final UpdateInfoFromServer info = (UpdateInfoFromServer)msg.obj;
                    // A forceUpdate of 1 gives a dialog whose only choices are quitting the
                    // process or downloading. A value of 0 gives an optional dialog. Any other
                    // value shows nothing.
                    if (info.getForceUpdate() == 1) {	// 强制更新
                        MxLog.info2("强制更新");
                        AlertDialog.Builder updateDialog = new AlertDialog.Builder(activity);
                        updateDialog.setTitle("内容更新");
                        updateDialog.setMessage(info.getTips());

                        updateDialog.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });
                        updateDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                /**
                                 * 下载,更新
                                 */
                                updateAPK(info,-1);
                            }
                        });
                        // Not cancelable, so the back key cannot close the forced dialog; the user
                        // must pick one of its two buttons.
                        updateDialog.setCancelable(false);
                        updateDialog.create().show();
                    } else if (info.getForceUpdate() == 0) {	// 非强制更新
                        AlertDialog.Builder updateDialog = new AlertDialog.Builder(activity);
                        updateDialog.setTitle("内容更新");
                        updateDialog.setMessage(info.getTips());

                        updateDialog.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        updateDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                /**
                                 * 下载,更新
                                 */
                                updateAPK(info,-1);
                            }
                        });
                        updateDialog.setCancelable(false);
                        updateDialog.create().show();
                    }
                    break;
                case 1:
                    if(showToast){
                        WidgetUtil.showToast("您当前已是最新版本，无需升级");
                    }
                    break;
                case 2:
                    if(showToast){
                        WidgetUtil.showToast("您当前已是最新版本，无需升级...");
                    }
                    break;
                case 3:
                    if(showToast){
                        WidgetUtil.showToast("网络错误，请重试");
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing if updateInfo is null. A negative downloadErrCode starts a new download. A
     * value of zero or more shows a failure dialog with that value as its progress and a retry
     * button that calls this method again with -1. It uses the static activity, so start must have
     * run first.
     */
    public static void updateAPK(final UpdateInfoFromServer updateInfo, int downloadErrCode) {
        MxLog.info2("updateAPK");

        if(updateInfo!=null){

            final ProgressDialog pd = new ProgressDialog(activity);
            // The task is created on both paths but runs only on the download path. The negative
            // button cancels this exact instance.
            final DownloadAsyncTask downloadTask = new DownloadAsyncTask(activity, pd);
            // 显示进度条
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setTitle("下载升级文件...");
            pd.setMessage(updateInfo.getTips());
            pd.setProgress(100);
            pd.setIndeterminate(false);
            pd.setCancelable(false);

            // Stays null when forceUpdate is neither 0 nor 1, and in that case the button's click
            // also does nothing.
            String cancel = null;
            if(updateInfo.getForceUpdate() == 1){
                cancel = "取消并退出应用";
            }else if(updateInfo.getForceUpdate() == 0){
                cancel = "取消";
            }

            pd.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(updateInfo.getForceUpdate() == 1){
                        System.exit(0);
                    }else if(updateInfo.getForceUpdate() == 0){
                        // cancel(false) marks the task as cancelled without interrupting its
                        // thread.
                        downloadTask.cancel(false);
                        dialog.cancel();
                    }
                }
            });
            if(downloadErrCode>=0){
                pd.setTitle("下载失败");
                pd.setProgress(downloadErrCode);
                pd.setButton(DialogInterface.BUTTON_POSITIVE, "重试", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry builds a new dialog and a new download task through the -1 path,
                        // then closes this failure dialog.
                        updateAPK(updateInfo,-1);
                        dialog.cancel();
                    }
                });

            }else{
                // THREAD_POOL_EXECUTOR runs the download alongside other AsyncTasks instead of
                // queuing it behind them on the default serial executor.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateInfo);
            }
            // 进度条显示出来
            pd.show();
        }
    }
}
