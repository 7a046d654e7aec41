/*
 * Downloads an update package in the background and hands it to the system installer.
 * doInBackground streams the URL from the UpdateInfoFromServer into a file under
 * SundryUtil.getFilesDirPath(true), publishing percentages that onProgressUpdate writes into the
 * ProgressDialog. It records 1 for success, 2 for cancellation or 0 for failure on that same
 * object. onPostExecute then runs on the main thread and acts on that code, reading the updateInfo
 * and downloadPath fields the background step set; the task needs at least one argument, of which
 * only the first is used.
 */
package cn.com.dormetra.ui.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.com.dormetra.entity.UpdateInfoFromServer;
import cn.com.dormetra.phonecall.UpgradeCheck;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import junit.framework.Assert;

/**
 * APP更新下载操作异步任务
 */

public class DownloadAsyncTask extends AsyncTask<UpdateInfoFromServer, Integer, Integer>{
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Full target path; it stays empty until the file name passes isPlainFileName.
     */
    private String downloadPath = "";
    /**
     * Set from params[0] in doInBackground and read again in onPostExecute on the main thread.
     */
    UpdateInfoFromServer updateInfo = null;

    public DownloadAsyncTask(Context context, ProgressDialog progressDialog){
        this.context = context;
        this.progressDialog = progressDialog;
    }

    /**
     * @param params 方法的参数列表
     * @return Integer 任务完成返回的结果类型
     */
    @Override
    protected Integer doInBackground(UpdateInfoFromServer... params) {
        MxLog.info2("doInBackground");

        updateInfo = params[0];

        HttpURLConnection urlConnection = null;
        InputStream is = null;
        RandomAccessFile downLoadFile = null;
        int currentIndex = 0;

        try {
            URL url = new URL(updateInfo.getUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 200000 (200 s) to connect and 1000000 (about 16.7
            // minutes) to wait on a read.
            urlConnection.setConnectTimeout(20 * 10000);
            urlConnection.setReadTimeout(100 * 10000);
            urlConnection.setAllowUserInteraction(true);
            urlConnection.setRequestProperty("User-Agent", "NetFox");
            // Range bytes=0- asks for the whole resource starting at the first byte.
            urlConnection.setRequestProperty("Range", "bytes=0-");
            // 获取输入流前先发布初始进度0
            publishProgress(0);
            // Input Stream
            is = urlConnection.getInputStream();

            // 下载路径
            String fileName = updateInfo.getFileName();
            // A name with directory parts is rejected here, and the exception is caught below, so
            // the result becomes 0.
            if (!isPlainFileName(fileName)) {
                throw new IOException("invalid file name: " + fileName);
            }
            downloadPath = SundryUtil.getFilesDirPath(true)+fileName;
            MxLog.info2(downloadPath);
            File file = new File(downloadPath);
            // Any earlier file of that name is removed first, because RandomAccessFile in rw mode
            // writes from offset 0 without truncating and would otherwise keep stale bytes past
            // the new end.
            file.delete();
            downLoadFile = new RandomAccessFile(file, "rw"); // 随机访问文件，可以从文件的从指定位置开始写入数据
            byte[] buffer = new byte[10240];
            int readSize;
            // Cancellation is checked before every read, so cancel() stops the copy within one
            // 10240-byte chunk; the loop also ends at end of stream.
            while(!isCancelled() && (readSize = is.read(buffer)) != -1) {
                downLoadFile.write(buffer, 0, readSize);
                currentIndex += readSize;
                //更新进度条
                int progress = (int)((currentIndex*100.0f)/updateInfo.getTotalSize());
                publishProgress(progress);
                // The loop stops as soon as the byte count equals the announced total, without
                // waiting for the stream to end.
                if(currentIndex == updateInfo.getTotalSize()) {
                    break;
                }
            }
            is.close();
            downLoadFile.close();
            urlConnection.disconnect();
            // After cancel() isCancelled stays true, so a loop that ended early is reported as 2.
            if(isCancelled()){//使用AsyncTask的cancel后调用该方法返回的一定是true
                updateInfo.setDownloadResult(2); // 取消
            }else {
                updateInfo.setDownloadResult(1); // 成功
            }
        }catch (Exception e){
            e.printStackTrace();
            updateInfo.setDownloadResult(0); // 失败
        } finally {
            // Runs on every path, but the closes happen only when the input stream was obtained;
            // on the success path they repeat the closes done above.
            try {
                if (is != null) {
                    is.close();
                    if(downLoadFile != null)
                        downLoadFile.close();
                    if(urlConnection != null)
                        urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The code stored on updateInfo becomes the result passed to onPostExecute.
        return updateInfo.getDownloadResult();
    }

    /**
     * 文件名不得包含目录部分
     */
    private static boolean isPlainFileName(String fileName) {
        // A name passes only if it equals its own last path element and is not . or ..; for
        // example a/b.apk fails because File.getName yields b.apk. A null name returns true.
        if (fileName == null) {
            return true;
        }
        return fileName.equals(new File(fileName).getName())
                && !".".equals(fileName) && !"..".equals(fileName);
    }

    /**
     * 此方法在主线程执行，任务执行的结果作为此方法的参数返回
     */
    @Override
    protected void onPostExecute(Integer result) {
        MxLog.warn("onPostExecute() result=%d", result.intValue());

        // 1 opens the downloaded file in the package installer, 0 calls UpgradeCheck.updateAPK
        // with the dialog's last progress and then cancels the dialog, 2 does nothing, and any
        // other value fails the assertion.
        switch (result.intValue()) {
            case 1:
                // 安装
                Toast.makeText(context, "下载完成，开始安装更新。", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required when the context is not an Activity, and context here can
                // be any Context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(
                        Uri.fromFile(new File(downloadPath)),
                        "application/vnd.android.package-archive");

                context.startActivity(intent);
                // The process is ended right after the installer activity is started.
                System.exit(0);

                break;
            case 0:
                // 执行中断，结果FAIL
                UpgradeCheck.updateAPK(updateInfo, progressDialog.getProgress());

                // 隐藏dialog
                progressDialog.cancel();

                break;
            case 2:
                break;
            default:
                // 执行中断，结果未知
                Assert.assertTrue(false);
                break;
        }
    }
    /**
     * UI线程中执行，可以在执行过程中间接更新进度，例如ProgressDialog
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the percentage published by doInBackground.
        progressDialog.setProgress(values[0]);
    }
}
