/*
 * Collects feedback text and an optional contact, then submits them through MHBossService with the
 * app version, OS release, device model and package name. initLayout reads the box id and the
 * fields, setListener wires the submit button to submit, and done reports the outcome. A
 * successful send closes the screen, while a failure leaves the typed text in place for a retry.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.APKUtil;

import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

/**
 * Sends feedback about the app, or about a box when opened from the box's details (extra "boxid",
 * long). The server may later ask for the logs of this feedback by push (UpLoadLogUtil).
 */
public class FeedbackActivity extends BaseActivity {

    EditText contentEdit;
    EditText contactEdit;
    /**
     * Read from the intent, with -1 when the extra is absent. Any value above zero switches the
     * feedback to the box category.
     */
    long boxId;

    @Override
    public int getResID() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("意见反馈");
        boxId = getIntent().getLongExtra("boxid", -1);
        contentEdit = (EditText) findViewById(R.id.et_feedback_content);
        contactEdit = (EditText) findViewById(R.id.et_feedback_contact);
    }

    @Override
    public void setListener(Activity activity) {
        super.setListener(activity);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Empty or whitespace-only content stops here with a toast and nothing is sent. The
        // contact field may be left blank.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入反馈内容");
            return;
        }
        // Feedback about a box is filed under the box; other feedback under the user.
        String gumi = String.valueOf(boxId > 0 ? boxId : ContactUtil.currentUserId());
        // For example, boxId 42 gives gumi "42" and cate "box", while boxId -1 gives the current
        // user's id and "app".
        String cate = boxId > 0 ? "box" : "app";
        progressHandler.showProgress("正在提交...");
        MHBossService.getInstance().addFeedback(gumi, contactEdit.getText().toString().trim(), content, cate,
                new APKUtil(this).getVersionName(), Build.VERSION.RELEASE, Build.MODEL, getPackageName(),
                new MHOperationCallback<String, Types.Ignored>() {
                    @Override
                    public void onSuccess(String feedbackId) {
                        done("感谢您的反馈", true);
                    }

                    @Override
                    public void onFailure(int code, Types.Ignored data) {
                        done("提交失败，请稍后重试", false);
                    }
                });
    }

    /**
     * The SDK callbacks may arrive off the UI thread, so dismissing progress, the toast and finish
     * are posted to the main thread. The sent flag decides whether the activity closes.
     */
    private void done(final String message, final boolean sent) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressHandler.dismissProgress();
                showToast(message);
                if (sent) {
                    finish();
                }
            }
        });
    }
}
