/*
 * Shows one modal ProgressDialog at a time, plus toasts, for an Activity, driven by Message codes
 * processed on this handler's looper thread. The showProgress, dismissProgress and showToast
 * helpers post a code with an optional String or string-resource obj, and handleMessage runs
 * processMessage between the optional IExtraHandler hooks. The current dialog and a 30-second
 * timeout task carry state from one message to the next: code 10000 arms the timeout, while 10001
 * and 30101 cancel it. Once release clears the activity, processMessage ignores every message.
 */
package cn.com.dormetra.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import junit.framework.Assert;

/**
 * 负责进度对话框展示与隐藏
 *
 */
public class ProgressHandler extends Handler
{

    private Activity activity;
    private ProgressDialog progressDialog;

    private static int MESSAGE_CODE_BASE = 1000000;

    //扩展接口
    public interface IExtraHandler
    {
        void preHandle(Message msg);

        void postHandle(Message msg);
    }

    private IExtraHandler extraHandler = null;

    /**
     * The implicit Handler() super call binds this handler to the calling thread's Looper, so the
     * constructor must run on a thread that has one, and every code is processed there. A null
     * activity fails the assertion at once.
     */
    public ProgressHandler(Activity activity, IExtraHandler extraHandler)
    {
        Assert.assertNotNull(activity);
        this.activity = activity;
        this.extraHandler = extraHandler;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (extraHandler != null)
        {
            extraHandler.preHandle(msg);
        }

        // An exception from processMessage, such as a bad obj cast, is only printed, so postHandle
        // still runs and the looper keeps going.
        try
        {
            processMessage(msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (extraHandler != null)
        {
            extraHandler.postHandle(msg);
        }
    }

    // 对message进行处理
    public void processMessage(Message msg)
    {
        // 检查activity的有效性
        if (this.activity == null || this.activity.isFinishing())
        {
            // A finishing or released activity cannot host a dialog, so every code is dropped
            // here, including the runnable of 10005.
            return;
        }

        switch (msg.what)
        {
            case 10000: //启动加载对话框, obj 为 string/stringId
                // Cancelling before rescheduling keeps just one timeout pending: showing at 0 s
                // and again at 20 s moves the auto-dismiss from 30 s to 50 s.
                ThreadUtil.removeMainThreadCallbacks(dialogTimeoutTask);
                ThreadUtil.runOnMainThreadDelayed(30000, dialogTimeoutTask);
                String loadMsg = "";
                if (msg.obj instanceof String)
                {
                    loadMsg = (String) msg.obj;
                }
                else if (msg.obj instanceof Integer)
                {
                    loadMsg = this.activity.getString(((Integer) msg.obj));
                }
                // Only one dialog reference is kept, so the previous dialog is closed before it is
                // replaced; otherwise it would stay on screen with no handle left to close it.
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
                // The dialog is indeterminate and not cancelable by the user; it closes through
                // 10001, the timeout, release or a later show code.
                progressDialog = ProgressDialog.show(this.activity, "", loadMsg, true, false);
                break;
            case 30101: //显示对话框, 不设置超时
                ThreadUtil.removeMainThreadCallbacks(dialogTimeoutTask);
                String pttMsg = "";
                if (msg.obj instanceof String)
                {
                    pttMsg = (String) msg.obj;
                }
                else if (msg.obj instanceof Integer)
                {
                    pttMsg = this.activity.getString(((Integer) msg.obj));
                }
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(this.activity, "", pttMsg, true, false);
                break;
            case 10001: //停止加载对话框, 可含obj参数用于展示结束信息
                ThreadUtil.removeMainThreadCallbacks(dialogTimeoutTask);
                if ( progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();  //关闭进度条框
                }
                progressDialog = null;
            // 10001 has no break, so it falls through here: a dismiss that carries an obj, as
            // dismissProgress(hint) posts, also shows that obj as a toast.
            case 10002:
            case 10003: //有obj时提示其中的信息
                // A null obj means no toast, and an obj of any other type shows an empty toast.
                if( msg.obj != null)
                {
                    String toastMsg = "";
                    if( msg.obj instanceof String)
                    {
                        toastMsg = (String) msg.obj;
                    }
                    else if( msg.obj instanceof Integer)
                    {
                        toastMsg = this.activity.getString(((Integer) msg.obj));
                    }
                    WidgetUtil.showToast(toastMsg);
                }
                break;
            case 10005: // 执行obj中的runnable
                Runnable runnable = (Runnable) msg.obj;
                runnable.run();
                break;
            case 10004: //弹 toast
                String toastMsg = "";
                if( msg.obj instanceof String)
                {
                    toastMsg = (String) msg.obj;
                }
                else if( msg.obj instanceof Integer)
                {
                    toastMsg = this.activity.getString(((Integer) msg.obj));
                }
                WidgetUtil.showToast(toastMsg);
                break;
            default:
                break;
        }
    }

    public void postWhat(int what)
    {
        postMessage(what, null);
    }

    public void postMessage(int what, Object obj)
    {
        // obtainMessage returns a Message already targeted at this handler, so sendToTarget queues
        // it and processing stays asynchronous even when called from the handler's own thread.
        Message msg = this.obtainMessage(what, obj);
        msg.sendToTarget();
    }


    public void showProgress()
    {
        showProgress((String) null);
    }

    public void showProgress(String hint)
    {
        MxLog.info2(hint);
        postMessage(10000, hint);
    }

    public void showProgress(int resId)
    {
        showProgress(activity.getString(resId));
    }

    public void dismissProgress()
    {
        dismissProgress(null);
    }

    public void dismissProgress(String hint)
    {
        MxLog.info2(hint);
        postMessage(10001, hint);
    }

    public void dismissProgress(int resId)
    {
        dismissProgress(activity.getString(resId));
    }

    public void showToast(String hint)
    {
        MxLog.info2(hint);
        postMessage(10004, hint);
    }

    public void showToast(int resId)
    {
        showToast(activity.getString(resId));
    }

    /**
     * Runs directly rather than through the queue; clearing activity makes processMessage drop
     * every message still queued or posted later.
     */
    public void release()
    {
        if( progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        activity = null;
    }

    /**
     * Scheduled through ThreadUtil rather than this handler, it calls processMessage directly with
     * a bare 10001 message. The IExtraHandler hooks therefore do not run for a timeout, and no
     * toast follows because obj is null.
     */
    Runnable dialogTimeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            MxLog.error("对话框超时，30秒后取消对话框");
            Message timeoutMsg = new Message();
            timeoutMsg.what = 10001;
            processMessage(timeoutMsg);
        }
    };
}
