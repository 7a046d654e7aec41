/*
 * Shows the presentation stream of whoever is sharing, plus an optional small camera view of the
 * same participant. onCreate finds the info model from the "conferenceId" argument, and initViews
 * binds the views and takes the conference from that model. updatePptState sets which views are
 * visible and records the camera choice in lastShowCamera. updateStreams and updatePptStreams then
 * hand the model the set of streams to render, or null to clear it. While the fragment is shown,
 * EventBus messages about video enabling and changes in sharing rebuild or clear those streams.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.conference.model.IMHConferenceInfoModel;
import com.telvilix.mhapp.conference.model.MHConferenceModel;
import com.telvilix.mhapp.conference.model.MHConferenceModelFactory;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.util.MxLog;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConferencePPTFragment extends ConferenceScreenFragment {

    @BindView(R.id.pptView)
    MHMemberPPTView pptView;

    @BindView(R.id.cameraView)
    MHMemberView cameraView;

    @BindView(R.id.ivShowNoPPT)
    ViewGroup ivShowNoPPT;

    @BindView(R.id.hideCameraView)
    ImageView hideCameraView;

    @BindView(R.id.showCameraView)
    ImageView showCameraView;

    /**
     * Null until updatePptState first runs; that first call records the choice without triggering
     * a stream update.
     */
    private Boolean lastShowCamera = null;

    /**
     * Null when no model matches the id; initViews then skips setup and conference stays null.
     */
    @Nullable
    private IMHConferenceInfoModel infoModel;
    private IMHConference conference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The creator must supply an arguments Bundle; without one, getArguments() returns null
        // and this line throws.
        String conferenceId = getArguments().getString("conferenceId");
        infoModel = MHConferenceModelFactory.getInstance().getConferenceInfoModelById(conferenceId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.stub_conf_ppt_screen;
    }

    @Override
    public void initViews(View view) {
        ButterKnife.bind(this, view);
        if (infoModel != null) {
            pptView.setLogTag("PPT-0");
            cameraView.setLogTag("PPT-1");
            cameraView.setLevel(MHStreamDescription.LevelEnum.LOW);
            pptView.setLevel(MHStreamDescription.LevelEnum.PPT);
            pptView.getSurfaceView().setZOrderMediaOverlay(false);
            conference = infoModel.getConference();
            // Starts with the camera hidden; because lastShowCamera was null, streams are not
            // rebuilt yet.
            updatePptState(false);
        }
    }

    private void updatePptState(boolean showCamera) {
        IMHParticipant pptShower = conference.getPptShower();
        MxLog.debug(showCamera, pptShower);

        // There is only something to show when sharing is on and a sharer is known.
        boolean hasPPT = conference.isPPTShared() && pptShower != null;

        ivShowNoPPT.setVisibility(hasPPT ? View.INVISIBLE : View.VISIBLE);
        // With PPT and the camera hidden, only the show button appears; with the camera shown, the
        // hide button and the camera appear instead; with no PPT, all three are invisible and the
        // placeholder shows.
        showCameraView.setVisibility(showCamera || !hasPPT ? View.INVISIBLE : View.VISIBLE);
        hideCameraView.setVisibility(!showCamera || !hasPPT ? View.INVISIBLE : View.VISIBLE);
        cameraView.setVisibility(!showCamera || !hasPPT ? View.INVISIBLE : View.VISIBLE);

        // lastShowCamera is updated before updateStreams runs, so the nested refreshState call
        // sees no change and the recursion stops after one level.
        if (lastShowCamera != null && showCamera != lastShowCamera) {
            lastShowCamera = showCamera;
            updateStreams();
        }
        lastShowCamera = showCamera;
    }

    @Override
    public void setupListeners(Activity activity, View view) {
    }

    @OnClick({
            R.id.pptView, R.id.showCameraView, R.id.hideCameraView,
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pptView:
                EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventScreenClick(true));
                break;
            case R.id.hideCameraView:
                updatePptState(false);
                break;
            case R.id.showCameraView:
                updatePptState(true);
                break;
        }
    }

    private void refreshState() {
        // Before any choice has been recorded, the camera defaults to shown.
        if (lastShowCamera == null) {
            updatePptState(true);
        } else {
            updatePptState(lastShowCamera);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shown) {
            show();
        }
    }

    @Override
    void show() {
        super.show();
        // Stream work is skipped once the activity is gone or finishing.
        if (!(activity == null || activity.isFinishing())) {
            updateStreams();
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Reapplies the last camera choice; any stream update this triggers is dropped by the
        // isShown check in updateStreams.
        refreshState();
    }

    private void updateStreams() {
        // Runs only while shown: it refreshes the visibility first, then either builds the PPT
        // streams or clears the model's streams when nothing is shared.
        if (isShown()) {
            refreshState();
            if (conference != null && conference.isPPTShared()) {
                updatePptStreams();
            } else if (conference != null && infoModel != null) {
                infoModel.setStreams(null);
            }
        }
    }

    private void updatePptStreams() {
        if (infoModel == null) return;

        IMHParticipant pptShower = conference.getPptShower();
        boolean hasPPT = conference.isPPTShared() && pptShower != null;

        if (!hasPPT) {
            infoModel.setStreams(null);
            return;
        }

        // lastShowCamera is non-null here, because initViews sets it whenever infoModel exists and
        // the method has returned above otherwise.
        cameraView.setVisibility(lastShowCamera ? View.VISIBLE : View.INVISIBLE);
        cameraView.setConfMember(pptShower, conference);
        pptView.setConfMember(pptShower, conference);
        Set<MHStreamDescription> streams = new HashSet<>();
        // The PPT stream is always requested. The LOW camera stream is added only when the sharer
        // is in the model's participant list and the camera view is visible, so with the camera
        // hidden the set holds one entry.
        if (infoModel.isParticipantInList(pptShower) && cameraView.getVisibility() == View.VISIBLE) {
            streams.add(new MHStreamDescription(pptShower, MHStreamDescription.LevelEnum.LOW, cameraView.getSurfaceView()));
        }
        streams.add(new MHStreamDescription(pptShower, MHStreamDescription.LevelEnum.PPT, pptView.getSurfaceView()));
        infoModel.setStreams(streams);
    }

    private void resetStreams() {
        // Visibility is refreshed first; then the model is given null, which drops every stream.
        refreshState();
        if (conference != null && infoModel != null) {
            infoModel.setStreams(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventVideoEnable event) {
        if (shown) {
            updatePptStreams();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventPPTChanged event) {
        if (shown) {
            // When the sharer changes, a toast names the new one and the streams are cleared, then
            // rebuilt for that sharer. When sharing stops, they are only cleared.
            boolean hasPPT = conference.isPPTShared() && conference.getPptShower() != null;
            if (hasPPT) {
                WidgetUtil.showToast(conference.getPptShower().getName() + " 已经开始共享屏幕");
                resetStreams();
                updateStreams();
            } else {
                resetStreams();
            }
        }
    }
}
