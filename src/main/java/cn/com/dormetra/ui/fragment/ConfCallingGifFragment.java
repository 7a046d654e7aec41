/*
 * Conference-calling screen with mute and hang-up controls backed by the conference service. Both
 * hanging up and closeView end by posting a MessageEventEndGif on the default EventBus for
 * subscribers to act on. closeView first makes sure at least one second has passed since this
 * fragment was constructed, while hanging up posts at once.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.util.ThreadUtil;

import org.greenrobot.eventbus.EventBus;

public class ConfCallingGifFragment extends BaseFragment {


    public static class MessageEventEndGif {}

    @BindView(R.id.layoutConfControlButtonsContainer) View layoutConfControlButtonsContainer;
    @BindView(R.id.btnCcMuteMic) CheckBox btnCcMuteMic;

    /**
     * Taken from the monotonic boot clock at construction, so changes to the wall clock do not
     * affect the one-second minimum.
     */
    private long createdElapsedTime = SystemClock.elapsedRealtime();

    IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conf_calling;
    }

    @Override
    public void initViews(View view) {
        ButterKnife.bind(this, view);
        btnCcMuteMic.setChecked(conferenceService.isMicMuted());
    }

    @Override
    public void setupListeners(Activity activity, View view) {
    }

    public void closeView() {
        // 保证gif自创建起至少显示1秒
        ThreadUtil.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                // A fragment created 300 ms ago gives a needDelay of 700 and a 700 ms sleep; one
                // created 1500 ms ago gives -500 and posts at once. The wait runs on a new thread,
                // so the caller is not blocked.
                long needDelay = 1000 - (SystemClock.elapsedRealtime() - createdElapsedTime);
                if (needDelay > 0) {
                    ThreadUtil.sleep(needDelay);
                }
                EventBus.getDefault().post(new MessageEventEndGif());
            }
        });
    }

    @OnClick(R.id.btnCcMuteMic)
    void onClickMuteMic() {
        // By the time the click fires the checkbox has already toggled, so its new state is the
        // wanted mute state.
        boolean isChecked = btnCcMuteMic.isChecked();
        conferenceService.muteMic(isChecked);
    }

    @OnClick(R.id.btnCcHangup)
    void onClickHangup() {
        IMHConference conference = conferenceService.getCurrentConference();
        // With no current conference there is nothing to leave, so only the end event is posted.
        if (conference == null) {
            postEndGifEvent();
            return;
        }
        layoutConfControlButtonsContainer.setVisibility(View.INVISIBLE); // invisible but occupy layout
        if (conference.isTypeP2p()) {
            conferenceService.endConf(conference, null);
        }
        else {
            // A participant who is not chairman exits. The chairman ends the conference only when
            // nobody else is in it, and otherwise only exits.
            if (!conference.imChairman()) {
                conferenceService.exitConf(conference);
            }
            else { // chairman
                int memberCount = countConfMembers(conference, false); // except myself
                if (memberCount == 0) {
                    conferenceService.endConf(conference, null);
                }
                else {
                    conferenceService.exitConf(conference);
                }
            }
        }
        postEndGifEvent();
    }

    private int countConfMembers(@NonNull IMHConference conference, boolean includeMyself) {
        // For example, 3 members in the conference including this user give 2 when includeMyself
        // is false; this user is subtracted only when present and in the conference.
        int count = conference.getMemberCountOfInConf();
        if (!includeMyself) {
            IMHMyself imhMyself = conference.getMyself();
            if (imhMyself != null && imhMyself.isInConf()) {
                count--;
            }
        }
        return count;
    }

    void postEndGifEvent() {
        EventBus.getDefault().post(new MessageEventEndGif());
    }
}
