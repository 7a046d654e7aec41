/*
 * Uploads zipped logs for queued feedback entries, one at a time, through the boss service.
 * startUpload picks an entry from the shared static pendingFeedBacks list: during a conference the
 * first entry flagged selected, otherwise the first entry. It then runs an UploadLogTask on a new
 * cached thread pool. The task zips the logs and passes the entry's content and the zip path to
 * uploadFeedbackLog. On a done callback it removes the entry and calls startUpload again on the
 * main thread. The singleton and its task share the uploading flag and currentIndex, and
 * onUploadFinished clears both so the next startUpload call can go ahead.
 */
package cn.com.dormetra.util;

import android.os.AsyncTask;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.entity.FeedBackModel;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class UpLoadLogUtil {

    /**
     * Nothing in this class adds to this queue; an entry leaves it only in the done callback, so
     * an entry that fails stays for a later startUpload.
     */
    public static List<FeedBackModel> pendingFeedBacks = new ArrayList<FeedBackModel>();
    /**
     * Set in doInBackground and cleared in onUploadFinished; while it is true, startUpload returns
     * at once.
     */
    private boolean  uploading = false;
    private UploadLogTask uploadTask;
    /**
     * A value of -1 means no entry is chosen; startUpload launches a task only when it is 0 or
     * more.
     */
    private int currentIndex = -1;  //当前上传的反馈在列表中的下标


    private UpLoadLogUtil(){

    }


    private static UpLoadLogUtil instance;

    /**
     * Created lazily on the first call, with the null check repeated under the class lock.
     */
    public static UpLoadLogUtil getInstance() {
        if(instance == null){
            synchronized(UpLoadLogUtil.class){
                if(instance == null){
                    instance = new UpLoadLogUtil();
                }
            }
        }
        return instance;
    }


    public void startUpload() {
        // A running task, or a null or empty queue, ends the call before the index is touched.
        if (uploading || pendingFeedBacks == null || pendingFeedBacks.size() == 0) {
            MxLog.debug("LSD","正在执行或者没有id数据");
            return;
        }
        IMHConference currentConference = MHCore.getInstance().getConferenceService().getCurrentConference();
        if (currentConference != null) {
            // Takes the first selected entry; if none is selected, currentIndex keeps its earlier
            // value.
            for (int i = 0; i < pendingFeedBacks.size(); i++) {
                if (pendingFeedBacks.get(i).isSelected()) {
                    MxLog.debug("LSD","list中存在会中优先提交的优先就直接提交。。。。。。");
                    currentIndex = i;
                    break;
                }
            }
            MxLog.debug("LSD","没有会议中的提交日志");
        } else {
            currentIndex = 0;
            MxLog.debug("LSD","不在会直接提交");
        }

        // When the reported network type is 0 or 2, no task starts, but the index chosen above
        // stays set.
        if(APKUtil.getNetworkType2(PhoneCallApplication.getInstance()) == 0 ||
                APKUtil.getNetworkType2(PhoneCallApplication.getInstance()) ==2){
            return;
        }
        if(currentIndex>=0){
            uploadTask = new UploadLogTask();
            // Each call builds its own cached thread pool to run the task.
            uploadTask.executeOnExecutor(Executors.newCachedThreadPool());

        }

    }

    private class UploadLogTask extends AsyncTask<Object, Object, Boolean> {
        private boolean uploadSucceeded = false;

        @Override
        protected Boolean doInBackground(Object... params) {
            MxLog.debug("LSD","doInBackground.....");
            // Set here on the worker thread, not in startUpload.
            uploading = true;
            if (currentIndex >= 0) {
                final FeedBackModel feedBack = pendingFeedBacks.get(currentIndex);
                if (feedBack != null) {
                    String moduleName = feedBack.getContent();
                    feedBack.isSelected();
                    // A null zip ends the task with false, so onUploadFinished clears the flags
                    // without chaining, and the entry stays queued.
                    File file = LogUtil.getZipLog();
                    if (file == null) {
                        MxLog.error("zip logs failed.");
                        return false;
                    }
                    LogUtil.getLogSizeLimit();

                    //上传的回调
                    MHOperationCallback.SimpleCallback callback = new MHOperationCallback.SimpleCallback(){

                        @Override
                        public void onDone() {
                            MxLog.debug("LSD","上传成功");
                            // Removes by object rather than by index, so the right entry goes even
                            // if the list has shifted since it was picked.
                            pendingFeedBacks.remove(feedBack);
                            uploadSucceeded = true;
                            // The upload ends after the task has returned, so the next entry is
                            // started from here.
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    UpLoadLogUtil.getInstance().startUpload();
                                }
                            });
                        }

                        @Override
                        public void onError(int error) {
                            MxLog.debug("upload feedback ziplog fail");
                            uploadSucceeded = false;
                        }

                    };
                    // The entry's content is sent as the module name, along with the absolute path
                    // of the zip.
                    MHBossService.getInstance().uploadFeedbackLog(moduleName, file.getAbsolutePath(), callback);
                    // Returns the flag as it stands when uploadFeedbackLog returns; onPostExecute
                    // chains another startUpload only when this is true.
                    return uploadSucceeded ?Boolean.valueOf(true):Boolean.valueOf(false);
                }
            }
            // Reached when the index is negative or the entry is null; returning true makes
            // onPostExecute call startUpload again.
            return true;
        }


        @Override
        protected void onPostExecute(Boolean success) {

            // Runs on the main thread after doInBackground has returned.
            onUploadFinished(success);
        }

        /**
         * Clears the busy flag and the index before calling startUpload, because startUpload
         * returns at once while uploading is true. After a success, this chains the upload of the
         * remaining entries.
         */
        protected void onUploadFinished(Boolean success){
            uploading = false;
            currentIndex=-1;
            if (Boolean.TRUE.equals(success)) {
                UpLoadLogUtil.getInstance().startUpload();
            }
            super.onPostExecute(success);
        }
    }



}
