/*
 * Lets the user join or start a group conference and hands the choice back to the caller as a
 * result. initLayout resolves the session and closes for a missing or non-group one. It also fixes
 * operationType from "showUiModel". The single button only returns that choice.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;

/**
 * The conference secretary of a group session (extra "sessionid"): "showUiModel" 1 means the group
 * has a conference running, which can be joined; 2 means none, so one can be started.
 * Joining or starting returns RESULT_OK with "operation_type" (OPERATION_JOIN / OPERATION_START);
 * the session screen then makes the call.
 */
public class ConfSecretaryActivity extends BaseActivity {

    /**
     * Values of "operation_type" in the result, which the caller compares against.
     */
    public static final int OPERATION_JOIN = 1;
    public static final int OPERATION_START = 2;

    MHISession session;
    int operationType;

    @Override
    public int getResID() {
        return R.layout.activity_conf_secretary;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("会议秘书");
        session = SessionUtil.getSessionById(getIntent().getIntExtra("sessionid", 0));
        if (session == null || !session.isGroup()) {
            finish();
            return;
        }
        // Any value other than 1 means no conference is running, including a missing extra
        // (default 2). So a value of 0, for example, offers to start one.
        boolean running = getIntent().getIntExtra("showUiModel", 2) == 1;
        operationType = running ? OPERATION_JOIN : OPERATION_START;
        ((TextView) findViewById(R.id.tv_secretary_state)).setText(running ? "会议进行中" : "当前没有进行中的会议");
        ((Button) findViewById(R.id.btn_secretary_conference)).setText(running ? "加入会议" : "发起会议");
    }

    @Override
    public void setListener(Activity activity) {
        super.setListener(activity);
        findViewById(R.id.btn_secretary_conference).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No call is made here; the caller reads operation_type from the RESULT_OK data.
                Intent data = new Intent();
                data.putExtra("operation_type", operationType);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
