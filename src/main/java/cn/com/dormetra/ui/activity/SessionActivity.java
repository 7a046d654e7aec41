package cn.com.dormetra.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.com.dormetra.MxNotification;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.ConfCallingAdvisoryFragment;
import cn.com.dormetra.ui.fragment.ConfCallingGifFragment;
import cn.com.dormetra.ui.fragment.SessionImFragment;
import cn.com.dormetra.ui.model.SessionActivityModel;
import cn.com.dormetra.ui.model.SessionActivtyModelFactory;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.conference.controller.ConferenceFragment;
import com.telvilix.mhapp.conference.model.IMHConferenceInfoModel;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MxLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Chat and conference screen of one session (extra "id", the int session id, or "conferenceId" of a
 * running conference). The chat (SessionImFragment) is always shown; a conference of this session is
 * shown over it: first the calling page while connecting, then ConferenceFragment once in the
 * conference, until the conference ends.
 */
public class SessionActivity extends BaseActivity
        implements SessionImFragment.SessionImListener, ConferenceFragment.OnClickLawAdvice {

    /**
     * The session whose screen is in the foreground; its messages raise no notification.
     */
    private static MHISession currentSession = null;

    public static boolean isCurrentSession(MHISession session) {
        return session != null && currentSession != null && currentSession.getId() == session.getId();
    }

    private MHISession session;
    private SessionActivityModel model;
    private SessionImFragment imFragment;
    private ConferenceFragment conferenceFragment;
    /**
     * The calling page is either the plain one (mute / hang up) or the law-advice one.
     */
    private ConfCallingGifFragment callingGif;
    private ConfCallingAdvisoryFragment callingAdvisory;
    private boolean showCallingText = false;

    @Override
    public int getResID() {
        return R.layout.activity_session;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        Intent intent = getIntent();
        String conferenceId = intent.getStringExtra("conferenceId");
        int sessionId = intent.getIntExtra("id", 0);
        showCallingText = intent.getBooleanExtra("isShowCallingText", false);

        if (sessionId != 0) {
            session = SessionUtil.getSessionById(sessionId);
        }
        if (session == null && conferenceId != null) {
            IMHConference conference = MHCore.getInstance().getConferenceService().getConference(conferenceId);
            if (conference != null) {
                session = conference.getSession();
            }
        }
        if (session == null) {
            MxLog.error("no session", sessionId, conferenceId);
            finish();
            return;
        }
        setTitle(session.getName());

        model = SessionActivtyModelFactory.getModel(session, this);
        EventBus.getDefault().register(this);

        imFragment = new SessionImFragment(session, this);
        addFragment(R.id.session_im_container, imFragment, false, null);

        model.refreshConference();
        SessionImFragment.SessionImListener.InConfStatus status = model.getInConfStatus();
        if (status == InConfStatus.IN_CONF) {
            showConference(model.getCurrentConference());
        } else if (status == InConfStatus.CONNECTING) {
            showCalling();
        } else if (intent.getBooleanExtra("startImmediately", false)
                || intent.getBooleanExtra("isSchedule", false)) {
            clickToCall(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (session != null) {
            currentSession = session;
            session.clearUnread();
            MxNotification.cancel2(session);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentSession == session) {
            currentSession = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (session != null) {
            EventBus.getDefault().unregister(this);
            SessionActivtyModelFactory.releaseModel(session);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (conferenceFragment != null && conferenceFragment.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A group session offers the group's info screen (GroupInfoActivity, extra "group": the group id)
     * in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (session != null && session.isGroup()) {
            getMenuInflater().inflate(R.menu.contact_detail_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_more) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, GroupInfoActivity.class);
        intent.putExtra("group", session.getGroup().getId());
        startActivity(intent);
        return true;
    }

    // ---- SessionImFragment.SessionImListener ----

    /**
     * A contact session calls the contact; a group session calls the group (join or create).
     */
    @Override
    public void clickToCall(final boolean isVideo) {
        if (session.isGroup()) {
            CallUtil.callGroup(this, session.getGroup(), isVideo, getProgressHandler());
        } else {
            CallUtil.startContactCall(this, session.getContact(), isVideo, getProgressHandler());
        }
    }

    @Override
    public InConfStatus getInConfStatus() {
        return model.getInConfStatus();
    }

    /**
     * The operation chosen on the conference secretary page: join the running group conference or
     * start one; both go through the group call.
     */
    @Override
    public void selectedOperatorType(int operatorType) {
        MxLog.info2("selectedOperatorType", operatorType);
        if (operatorType == ConfSecretaryActivity.OPERATION_JOIN
                || operatorType == ConfSecretaryActivity.OPERATION_START) {
            clickToCall(true);
        }
    }

    // ---- ConferenceFragment.OnClickLawAdvice ----

    /**
     * A law-advice call opens the main conference screen in full-screen mode.
     */
    @Override
    public boolean onClickLawAdvice() {
        return showCallingText;
    }

    // ---- used by CalllogAdapter and ConferenceFragment ----

    /**
     * Long press on a text message offers to copy it.
     */
    public View.OnCreateContextMenuListener getContentContextMenuListener(final String text) {
        return new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add("复制").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cm != null) {
                            cm.setPrimaryClip(ClipData.newPlainText(null, text));
                        }
                        return true;
                    }
                });
            }
        };
    }

    public void resend(MHIChatLog log) {
        imFragment.resendFailedLog(log);
    }

    /**
     * On the body camera the switched camera needs the other orientation.
     */
    public void handleRotationForDSJ() {
        changeOrientation();
    }

    // ---- conference pages ----

    private boolean isOfThisSession(IMHConference conference) {
        return conference != null && conference.getSession() != null
                && conference.getSession().getId() == session.getId();
    }

    private void showCalling() {
        if (callingGif != null || callingAdvisory != null || conferenceFragment != null) {
            return;
        }
        findViewById(R.id.session_calling_container).setVisibility(View.VISIBLE);
        if (showCallingText) {
            callingAdvisory = new ConfCallingAdvisoryFragment();
            addFragment(R.id.session_calling_container, callingAdvisory, false, null);
        } else {
            callingGif = new ConfCallingGifFragment();
            addFragment(R.id.session_calling_container, callingGif, false, null);
        }
    }

    private void hideCalling() {
        removeFragment(callingGif);
        removeFragment(callingAdvisory);
        callingGif = null;
        callingAdvisory = null;
        findViewById(R.id.session_calling_container).setVisibility(View.GONE);
    }

    private void showConference(IMHConference conference) {
        hideCalling();
        if (conferenceFragment != null || conference == null) {
            return;
        }
        findViewById(R.id.session_conf_container).setVisibility(View.VISIBLE);
        conferenceFragment = ConferenceFragment.newInstance(R.id.session_conf_container, conference.getId(),
                conference.isVideoCall());
        conferenceFragment.setOnClickLawAdvice(this);
        addFragment(R.id.session_conf_container, conferenceFragment, false, null);
        model.startProximityMode();
    }

    private void hideConference() {
        hideCalling();
        if (conferenceFragment != null) {
            removeFragment(conferenceFragment);
            conferenceFragment = null;
        }
        findViewById(R.id.session_conf_container).setVisibility(View.GONE);
        model.stopProximityMode();
    }

    /**
     * While connecting the calling page shows; once this user is in the conference it is replaced by
     * the conference screen.
     */
    private void refreshConferenceUi() {
        model.refreshConference();
        switch (model.getInConfStatus()) {
            case IN_CONF:
                if (callingGif != null) {
                    // The gif stays at least a second, then posts MessageEventEndGif.
                    callingGif.closeView();
                } else {
                    showConference(model.getCurrentConference());
                }
                break;
            case CONNECTING:
                showCalling();
                break;
            default:
                break;
        }
    }

    /**
     * Posted before the conference's SIP call exists, so it is not yet the current conference:
     * the calling page shows for it while it connects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallUtil.MessageEventConfCreated event) {
        if (isOfThisSession(event.conference)) {
            model.refreshConference();
            showCalling();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionActivityModel.MessageEventMySelfInConfChanged event) {
        refreshConferenceUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionActivityModel.MessageEventRefreshSession event) {
        if (event.model == model) {
            refreshConferenceUi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConfCallingGifFragment.MessageEventEndGif event) {
        if (model.getInConfStatus() == InConfStatus.IN_CONF) {
            showConference(model.getCurrentConference());
        } else {
            hideCalling();
        }
    }

    /**
     * The model watches only this session's conference, so its end closes the conference pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionActivityModel.MessageEventConferenceEnd event) {
        hideConference();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventFragmentHide event) {
        hideConference();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionActivityModel.MessageEventFinishActivity event) {
        if (!TextUtils.isEmpty(event.getMessage())) {
            WidgetUtil.showToast(event.getMessage());
        }
        finish();
    }
}
