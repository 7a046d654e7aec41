/*
 * Builds a translucent side panel of check boxes in code, seeds their states from the conference
 * and its control model, and maps each click to one of three things: a direct call on the control
 * model, a remote command carrying an enable flag, or a result handed back to the caller before
 * finishing. onCreate resolves the control model from the conferenceId extra and leaves at once
 * when it has no conference, so every later method can rely on conference and controlModel being
 * set. The views must be built and set as content before ButterKnife.bind runs, and refreshStates
 * needs the bound fields, so the order of steps in onCreate matters. Layout selection goes through
 * a dialog, and the choice made there also ends the activity with a result.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.com.dormetra.phonecall.ConfControlLocal;
import cn.com.dormetra.phonecall.R;

import com.google.gson.JsonObject;
import com.telvilix.mhapp.conference.model.MHConferenceControlModel;
import com.telvilix.mhapp.conference.model.MHConferenceControlModelFactory;
import com.telvilix.mhapp.conference.model.MHConferenceModel;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.util.MxLog;

/**
 * The conference control panel, opened by ConferenceFragment with request code 111 and the extras
 * screen_type (2 main screen, 3 member grid), conferenceId and detail_currentPage.
 * Box control and layout choices go back to the fragment as resultType (1 local-box control on or
 * off, 2 whole-layout control on or off, 3 main layout switch), isControl and layout (a
 * IMHConference.LayoutType value); the other buttons act on the conference directly.
 * The panel views carry the ids of ids.xml, so MxControlTranslucentActivity_ViewBinding finds them.
 */
public class MxControlTranslucentActivity extends Activity {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null until then, so nothing
     * may read them before the bind.
     */
    CheckBox btnCcEnableVideo;
    CheckBox btnCcChairControl;
    CheckBox btnCcApplyFloor;
    CheckBox btnCallNotInConf;
    CheckBox btnControlLocalBox;
    CheckBox btnControlAllBox;
    CheckBox btnSetLayout;
    CheckBox btnCcControlMap;
    CheckBox btnCcControlGroupPoll;
    CheckBox mBtnCcControlMemberFilter;
    /**
     * The container that holds all remote-control toggles; it is shown or hidden as a whole
     * according to the control model's controlling state.
     */
    View flControlLocalBox;
    CheckBox btnRemoteControlMic;
    CheckBox btnRemoteControlMap;
    CheckBox btnRemoteControlEnableVideo;
    CheckBox btnRemoteControlNetStatus;
    CheckBox btnRemoteControlPoll;
    CheckBox btnRemoteControlPosition;
    CheckBox btnRemoteControl;
    CheckBox btnRemoteControlVideo;
    CheckBox btnRemoteControlLiveVideo;
    CheckBox mBtnFilterEqualScreenSync;
    CheckBox mBtnScreenShot;
    CheckBox btnCcSwitchCamera;

    /**
     * Holds the bindings of this activity's fields, which onDestroy releases.
     */
    private Unbinder unbinder;
    /**
     * Looked up by conferenceId; its conference decides whether the panel opens at all.
     */
    private MHConferenceControlModel controlModel;
    private IMHConference conference;
    private String conferenceId;
    /**
     * Holds 2 or 3 as passed by the caller; a missing extra defaults to 2, which shows the layout
     * button and hides the member filter.
     */
    private int screenType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenType = getIntent().getIntExtra("screen_type", 2);
        conferenceId = getIntent().getStringExtra("conferenceId");
        controlModel = MHConferenceControlModelFactory.getModel(conferenceId);
        conference = controlModel.getConference();
        // Without its conference the panel has nothing to control.
        if (conference == null) {
            MxLog.warn("no conference", conferenceId);
            finish();
            return;
        }
        // The views must exist before bind, because the fields are found by id in the content
        // view; refreshStates then reads those fields.
        setContentView(buildPanel());
        unbinder = ButterKnife.bind(this);
        refreshStates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early on a missing conference, because the bind never ran in
        // that case.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * A full-screen translucent layer (dismissLayout: a tap on it closes the panel) holding the
     * button column; the remote-control buttons sit in fl_control_localBox.
     */
    private View buildPanel() {
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.dismissLayout);
        // #80000000 is black at about half opacity, which dims whatever lies behind the panel.
        root.setBackgroundColor(Color.parseColor("#80000000"));

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        // #CC000000 is black at 80% opacity, darker than the surrounding layer.
        panel.setBackgroundColor(Color.parseColor("#CC000000"));
        // Clickable so that taps between the buttons do not reach dismissLayout.
        panel.setClickable(true);
        // Each id must match the id the binding expects, since every field is filled by looking up
        // its view id.
        addToggle(panel, R.id.btnCcEnableVideo, "视频");
        addToggle(panel, R.id.btnCcChairControl, "主席控制");
        addToggle(panel, R.id.btnCcApplyFloor, "申请主讲");
        addToggle(panel, R.id.btnCallNotInConf, "呼叫未入会成员");
        addToggle(panel, R.id.btnCcControlLocalBox, "控制本地终端");
        addToggle(panel, R.id.btnCcControlAllBox, "控制全部终端");
        addToggle(panel, R.id.btnSetLayout, "设置布局");
        addToggle(panel, R.id.btnCcControlMap, "地图");
        addToggle(panel, R.id.btnCcControlGroupPoll, "轮询");
        addToggle(panel, R.id.btnCcControlMemberFilter, "成员筛选");
        addToggle(panel, R.id.btn_filter_equal_sreen_sync, "同屏同步");
        addToggle(panel, R.id.btnCcScreenShot, "截屏");
        addToggle(panel, R.id.btnCcSwitchCamera, "切换摄像头");
        addToggle(panel, R.id.btnCcShowNetworkStatus, "网络状态");

        // The remote toggles share one container so refreshStates can show or hide them together.
        FrameLayout localBox = new FrameLayout(this);
        localBox.setId(R.id.fl_control_localBox);
        LinearLayout remote = new LinearLayout(this);
        remote.setOrientation(LinearLayout.VERTICAL);
        addToggle(remote, R.id.btnRemoteControl, "远程控制");
        addToggle(remote, R.id.btnRemoteControlMic, "远程静音");
        addToggle(remote, R.id.btnRemoteControlMap, "远程地图");
        addToggle(remote, R.id.btnRemoteControlEnableVideo, "远程视频");
        addToggle(remote, R.id.btnRemoteControlNetStatus, "远程网络状态");
        addToggle(remote, R.id.btnRemoteControlPoll, "远程轮询");
        addToggle(remote, R.id.btnRemoteControlPosition, "远程位置");
        addToggle(remote, R.id.btnRemoteControlVideo, "远程录像");
        addToggle(remote, R.id.btnRemoteControlLiveVideo, "远程直播");
        localBox.addView(remote);
        panel.addView(localBox);

        // The scroll view keeps every button reachable on short screens; it is pinned to the end
        // edge, takes its content's width and fills the full height.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(panel);
        root.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        return root;
    }

    /**
     * Creates one check box with white text, the given id and the given label, and appends it to
     * parent; no listener is attached here.
     */
    private void addToggle(ViewGroup parent, int id, String text) {
        CheckBox box = new CheckBox(this);
        box.setId(id);
        box.setText(text);
        box.setTextColor(Color.WHITE);
        parent.addView(box);
    }

    /**
     * Copies the current conference state into the check boxes and hides what does not apply:
     * chairman-only actions for non-chairmen, the layout or filter button depending on screenType,
     * and the remote group unless the model is controlling. The video and floor boxes keep their
     * state when getMyself returns null.
     */
    private void refreshStates() {
        IMHParticipant myself = conference.getMyself();
        boolean imChairman = conference.imChairman();
        if (myself != null) {
            btnCcEnableVideo.setChecked(myself.isVideoEnabled());
            btnCcApplyFloor.setChecked(myself.isAppliedFloor());
        }
        btnCcChairControl.setChecked(conference.isChairControl());
        btnCcChairControl.setVisibility(imChairman ? View.VISIBLE : View.GONE);
        btnCallNotInConf.setVisibility(imChairman ? View.VISIBLE : View.GONE);
        // isControlling drives both this box and the visibility of the remote group below.
        btnControlLocalBox.setChecked(controlModel.isControlling());
        btnControlAllBox.setChecked(controlModel.isScreenLayoutActive());
        // The layout is switched on the main screen, the member filter works on the grid.
        btnSetLayout.setVisibility(screenType == 2 ? View.VISIBLE : View.GONE);
        mBtnCcControlMemberFilter.setVisibility(screenType == 3 ? View.VISIBLE : View.GONE);
        // Remote commands reach only the box under control.
        flControlLocalBox.setVisibility(controlModel.isControlling() ? View.VISIBLE : View.GONE);
    }

    /**
     * A CheckBox toggles before its click listener runs, so checked is already the new state; it
     * is false for views that are not CheckBoxes, such as dismissLayout. The clicked view is then
     * dispatched by its id.
     */
    public void onClick(View view) {
        int id = view.getId();
        boolean checked = view instanceof CheckBox && ((CheckBox) view).isChecked();
        if (id == R.id.dismissLayout) {
            finish();
        } else if (id == R.id.btnCcEnableVideo) {
            controlModel.setLocalVideoEnabled(checked);
        } else if (id == R.id.btnCcChairControl) {
            controlModel.setControlMode(checked);
        } else if (id == R.id.btnCcApplyFloor) {
            controlModel.requestFloor(checked);
        } else if (id == R.id.btnCallNotInConf) {
            controlModel.callAllMembers(checked);
        } else if (id == R.id.btnCcControlLocalBox) {
            // The local-box toggle and the remote master toggle both return resultType 1, so the
            // caller cannot tell them apart.
            finishWithResult(1, checked, null);
        } else if (id == R.id.btnCcControlAllBox) {
            finishWithResult(2, checked, null);
        } else if (id == R.id.btnSetLayout) {
            chooseLayout();
        } else if (id == R.id.btnCcControlMemberFilter) {
            // The filter is posted to the model and the panel closes without setting a result, so
            // the caller receives RESULT_CANCELED.
            controlModel.postMemberFilter();
            finish();
        } else if (id == R.id.btnRemoteControlMic) {
            sendRemote(ConfControlLocal.Command.MUTE_MIC, checked);
        } else if (id == R.id.btnRemoteControlMap) {
            sendRemote(ConfControlLocal.Command.SHOW_MAP, checked);
        } else if (id == R.id.btnRemoteControlEnableVideo) {
            sendRemote(ConfControlLocal.Command.ENABLE_VIDEO, checked);
        } else if (id == R.id.btnRemoteControlNetStatus) {
            sendRemote(ConfControlLocal.Command.NETWORK_STATUS, checked);
        } else if (id == R.id.btnRemoteControlVideo) {
            sendRemote(ConfControlLocal.Command.CONF_RECORD, checked);
        } else if (id == R.id.btnRemoteControlLiveVideo) {
            sendRemote(ConfControlLocal.Command.CONF_LIVE, checked);
        } else if (id == R.id.btn_filter_equal_sreen_sync) {
            // This toggle sits in the main column but is sent as a remote command, in the same way
            // as the remote group.
            sendRemote(ConfControlLocal.Command.FILTER_EQUAL_SCREEN_SYNC, checked);
        } else if (id == R.id.btnRemoteControl) {
            finishWithResult(1, checked, null);
        } else {
            // Any other id is only logged.
            MxLog.info2("no action for", view);
        }
    }

    /**
     * Creates a short-lived conference model for this id, switches the camera through it and
     * releases it at once.
     */
    public void onClickSwitchCamera() {
        MHConferenceModel conferenceModel = new MHConferenceModel(conferenceId);
        conferenceModel.switchCamera();
        conferenceModel.release();
    }

    /**
     * Wraps the toggle state as a JSON object with one boolean "enable" property; unchecking the
     * remote mic box, for example, sends MUTE_MIC with enable false.
     */
    private void sendRemote(ConfControlLocal.Command command, boolean enable) {
        JsonObject extra = new JsonObject();
        extra.addProperty("enable", enable);
        controlModel.sendControlCommand(command, extra);
    }

    private void chooseLayout() {
        // Only the main layouts that ConferenceMainFragment.createLayout builds.
        final IMHConference.LayoutType[] types = {IMHConference.LayoutType.PIP, IMHConference.LayoutType.TILE_2,
                IMHConference.LayoutType.TILE_3, IMHConference.LayoutType.SURROUND_6, IMHConference.LayoutType.SURROUND_8,
                IMHConference.LayoutType.SURROUND_10, IMHConference.LayoutType.GRID_2X2, IMHConference.LayoutType.GRID_3X3,
                IMHConference.LayoutType.GRID_4X4};
        // The dialog lists enum names, and the chosen index is mapped back into types, so names
        // and types must keep the same order.
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].name();
        }
        new AlertDialog.Builder(this)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isControl is always false for a layout choice; for resultType 3 the
                        // caller reads the layout extra.
                        finishWithResult(3, false, types[which]);
                    }
                })
                .show();
    }

    /**
     * The layout extra is added only when a layout is given, so results 1 and 2 carry no layout
     * key; the layout is stored through getValue, not by its ordinal or name.
     */
    private void finishWithResult(int resultType, boolean isControl, IMHConference.LayoutType layout) {
        Intent data = new Intent();
        data.putExtra("resultType", resultType);
        data.putExtra("isControl", isControl);
        if (layout != null) {
            data.putExtra("layout", layout.getValue());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
