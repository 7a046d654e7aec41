/*
 * Shows the ringing screen for one incoming conference and acts on the model's events. initLayout
 * gets the model for the id and closes at once if the conference is missing or ended. Otherwise it
 * registers on the default EventBus, and the same null check on conference gates setListener and
 * onDestroy. Answering only calls the model. The screen then waits for a start event, on the main
 * thread, to open the session screen, while an end event simply closes it.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.model.CallIncomingModel;
import cn.com.dormetra.ui.model.CallIncomingModelFactory;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.session.MHISession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Rings for an incoming conference (extra "confId"): answer opens the conference in its session
 * screen once connected, decline refuses it. The screen closes when the conference ends.
 */
public class CallIncommingActivity extends BaseActivity {

    private CallIncomingModel model;
    private IMHConference conference;

    @Override
    public int getResID() {
        return R.layout.activity_call_incoming;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setActionBarVisible(false);
        model = CallIncomingModelFactory.getModel(getIntent().getStringExtra("confId"));
        conference = model.getConference();
        // An ended conference has nothing to answer, so watching stops and the screen closes
        // before any subscription or listener is set up.
        if (conference == null || conference.isEnded()) {
            model.stopWatching();
            finish();
            return;
        }
        EventBus.getDefault().register(this);

        MHISession session = conference.getSession();
        // Uses the session's name when there is a session, and falls back to the conference's own
        // name when there is none.
        String name = session != null ? session.getName() : conference.getName();
        ((TextView) findViewById(R.id.tv_incoming_name)).setText(name);
        ((TextView) findViewById(R.id.tv_incoming_type)).setText(
                conference.isVideoCall() ? "邀请您视频会议" : "邀请您语音会议");
    }

    @Override
    public void setListener(Activity activity) {
        super.setListener(activity);
        if (conference == null) {
            return;
        }
        findViewById(R.id.btn_incoming_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot answer twice. It is never enabled again here,
                // because the start or end event closes the screen.
                v.setEnabled(false);
                model.answer();
            }
        });
        findViewById(R.id.btn_incoming_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.decline();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving the ringing screen declines the call.
        model.decline();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (conference != null) {
            EventBus.getDefault().unregister(this);
            model.stopWatching();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallIncomingModel.MessageEventConferenceStart event) {
        // Runs on the main thread, so starting an activity is allowed. The session screen gets
        // both the session id and the conference id. Without a session the ringing screen just
        // closes.
        MHISession session = conference.getSession();
        if (session != null) {
            Intent intent = new Intent(this, SessionActivity.class);
            intent.putExtra("id", session.getId());
            intent.putExtra("conferenceId", conference.getId());
            startActivity(intent);
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallIncomingModel.MessageEventConferenceEnd event) {
        finish();
    }
}
