/*
 * Connects the views of a MxControlTranslucentActivity layout to the activity's fields and click
 * handlers, and later undoes that wiring. The constructor finds each required view by id in the
 * source view and casts most of them to CheckBox into the target's fields. It keeps its own
 * reference to every view that gets a listener and installs a debouncing click listener on it.
 * Each listener forwards to the target's onClick(View), except the camera switch, which calls
 * onClickSwitchCamera(). unbind() reverses the constructor's steps: it clears the target's fields,
 * detaches each listener it set, and drops the target. The constructor runs once before unbind,
 * and unbind may succeed only once.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * The type parameter lets a subclass of the activity use this same binding, and the target fields
 * it assigns must be reachable from this package.
 */
public class MxControlTranslucentActivity_ViewBinding<T extends MxControlTranslucentActivity>
        implements Unbinder {
    /**
     * The activity whose fields are filled in; it becomes null after unbind, and that null is how
     * a repeated unbind is detected.
     */
    protected T target;
    /**
     * The private view fields hold exactly the views that received a click listener, so unbind can
     * detach each one. Views bound only as target fields, such as the group poll checkbox and the
     * local box container, have no entry here.
     */
    private View enableVideoView;
    private View chairControlView;
    private View applyFloorView;
    private View callNotInConfView;
    private View controlLocalBoxView;
    private View controlAllBoxView;
    private View setLayoutView;
    private View controlMapView;
    private View controlMemberFilterView;
    private View remoteMicView;
    private View remoteMapView;
    private View remoteEnableVideoView;
    private View remoteNetStatusView;
    private View remotePollView;
    private View remotePositionView;
    private View remoteControlView;
    private View remoteVideoView;
    private View remoteLiveVideoView;
    private View filterEqualScreenSyncView;
    private View screenShotView;
    private View switchCameraView;
    private View showNetworkStatusView;
    private View dismissLayoutView;

    /**
     * Must run on the UI thread. findRequiredView throws if an id is absent from source, and
     * castView throws if the view is not a CheckBox. Removing or retyping any of these ids in the
     * layout therefore fails at bind time, and the quoted description strings only feed those
     * exception messages.
     */
    @UiThread
    public MxControlTranslucentActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Scratch variable reused by every block, which looks the view up, stores it in the
        // target, saves it in the matching private field, then sets the listener.
        View view;
        view = Utils.findRequiredView(source, R.id.btnCcEnableVideo, "field 'btnCcEnableVideo' and method 'onClick'");
        target.btnCcEnableVideo = Utils.castView(view, R.id.btnCcEnableVideo, "field 'btnCcEnableVideo'", CheckBox.class);
        enableVideoView = view;
        // ButterKnife's DebouncingOnClickListener ignores a click that arrives before the previous
        // debounced click has been released on the main thread. That state is shared by all such
        // listeners, so near-simultaneous taps on two of these buttons deliver only the first.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every button except the camera switch reaches the same onClick(View), which has
                // to tell them apart by v.getId().
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCcChairControl, "field 'btnCcChairControl' and method 'onClick'");
        target.btnCcChairControl = Utils.castView(view, R.id.btnCcChairControl, "field 'btnCcChairControl'", CheckBox.class);
        chairControlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCcApplyFloor, "field 'btnCcApplyFloor' and method 'onClick'");
        target.btnCcApplyFloor = Utils.castView(view, R.id.btnCcApplyFloor, "field 'btnCcApplyFloor'", CheckBox.class);
        applyFloorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCallNotInConf, "field 'btnCallNotInConf' and method 'onClick'");
        target.btnCallNotInConf = Utils.castView(view, R.id.btnCallNotInConf, "field 'btnCallNotInConf'", CheckBox.class);
        callNotInConfView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The field name differs from the id here. The message string names the field
        // btnControlLocalBox, so a failed lookup or cast reports that name.
        view = Utils.findRequiredView(source, R.id.btnCcControlLocalBox, "field 'btnControlLocalBox' and method 'onClick'");
        target.btnControlLocalBox = Utils.castView(view, R.id.btnCcControlLocalBox, "field 'btnControlLocalBox'", CheckBox.class);
        controlLocalBoxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCcControlAllBox, "field 'btnControlAllBox' and method 'onClick'");
        target.btnControlAllBox = Utils.castView(view, R.id.btnCcControlAllBox, "field 'btnControlAllBox'", CheckBox.class);
        controlAllBoxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSetLayout, "field 'btnSetLayout' and method 'onClick'");
        target.btnSetLayout = Utils.castView(view, R.id.btnSetLayout, "field 'btnSetLayout'", CheckBox.class);
        setLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCcControlMap, "field 'btnCcControlMap' and method 'onClick'");
        target.btnCcControlMap = Utils.castView(view, R.id.btnCcControlMap, "field 'btnCcControlMap'", CheckBox.class);
        controlMapView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The group poll checkbox is bound as a field only. It gets no click listener and no
        // private field, so unbind only nulls the target's reference to it.
        target.btnCcControlGroupPoll = Utils.findRequiredViewAsType(source, R.id.btnCcControlGroupPoll, "field 'btnCcControlGroupPoll'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.btnCcControlMemberFilter, "field 'mBtnCcControlMemberFilter' and method 'onClick'");
        target.mBtnCcControlMemberFilter = Utils.castView(view, R.id.btnCcControlMemberFilter, "field 'mBtnCcControlMemberFilter'", CheckBox.class);
        controlMemberFilterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Stored as a plain View without a cast and without a listener, so any view type at this
        // id is accepted.
        target.flControlLocalBox = Utils.findRequiredView(source, R.id.fl_control_localBox, "field 'flControlLocalBox'");
        view = Utils.findRequiredView(source, R.id.btnRemoteControlMic, "field 'btnRemoteControlMic' and method 'onClick'");
        target.btnRemoteControlMic = Utils.castView(view, R.id.btnRemoteControlMic, "field 'btnRemoteControlMic'", CheckBox.class);
        remoteMicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRemoteControlMap, "field 'btnRemoteControlMap' and method 'onClick'");
        target.btnRemoteControlMap = Utils.castView(view, R.id.btnRemoteControlMap, "field 'btnRemoteControlMap'", CheckBox.class);
        remoteMapView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRemoteControlEnableVideo, "field 'btnRemoteControlEnableVideo' and method 'onClick'");
        target.btnRemoteControlEnableVideo = Utils.castView(view, R.id.btnRemoteControlEnableVideo, "field 'btnRemoteControlEnableVideo'", CheckBox.class);
        remoteEnableVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRemoteControlNetStatus, "field 'btnRemoteControlNetStatus' and method 'onClick'");
        target.btnRemoteControlNetStatus = Utils.castView(view, R.id.btnRemoteControlNetStatus, "field 'btnRemoteControlNetStatus'", CheckBox.class);
        remoteNetStatusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRemoteControlPoll, "field 'btnRemoteControlPoll' and method 'onClick'");
        target.btnRemoteControlPoll = Utils.castView(view, R.id.btnRemoteControlPoll, "field 'btnRemoteControlPoll'", CheckBox.class);
        remotePollView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRemoteControlPosition, "field 'btnRemoteControlPosition' and method 'onClick'");
        target.btnRemoteControlPosition = Utils.castView(view, R.id.btnRemoteControlPosition, "field 'btnRemoteControlPosition'", CheckBox.class);
        remotePositionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRemoteControl, "field 'btnRemoteControl' and method 'onClick'");
        target.btnRemoteControl = Utils.castView(view, R.id.btnRemoteControl, "field 'btnRemoteControl'", CheckBox.class);
        remoteControlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRemoteControlVideo, "field 'btnRemoteControlVideo' and method 'onClick'");
        target.btnRemoteControlVideo = Utils.castView(view, R.id.btnRemoteControlVideo, "field 'btnRemoteControlVideo'", CheckBox.class);
        remoteVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRemoteControlLiveVideo, "field 'btnRemoteControlLiveVideo' and method 'onClick'");
        target.btnRemoteControlLiveVideo = Utils.castView(view, R.id.btnRemoteControlLiveVideo, "field 'btnRemoteControlLiveVideo'", CheckBox.class);
        remoteLiveVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_filter_equal_sreen_sync, "field 'mBtnFilterEqualScreenSync' and method 'onClick'");
        target.mBtnFilterEqualScreenSync = Utils.castView(view, R.id.btn_filter_equal_sreen_sync, "field 'mBtnFilterEqualScreenSync'", CheckBox.class);
        filterEqualScreenSyncView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCcScreenShot, "field 'mBtnScreenShot' and method 'onClick'");
        target.mBtnScreenShot = Utils.castView(view, R.id.btnCcScreenShot, "field 'mBtnScreenShot'", CheckBox.class);
        screenShotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Unlike the other listeners, this one calls onClickSwitchCamera() without passing the
        // clicked view.
        view = Utils.findRequiredView(source, R.id.btnCcSwitchCamera, "field 'btnCcSwitchCamera' and method 'onClickSwitchCamera'");
        target.btnCcSwitchCamera = Utils.castView(view, R.id.btnCcSwitchCamera, "field 'btnCcSwitchCamera'", CheckBox.class);
        switchCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSwitchCamera();
            }
        });

        // This view and the dismiss layout are bound for clicks only, and nothing is written to
        // the target. unbind still detaches their listeners through the private fields.
        view = Utils.findRequiredView(source, R.id.btnCcShowNetworkStatus, "method 'onClick'");
        showNetworkStatusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.dismissLayout, "method 'onClick'");
        dismissLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies the field to a local so the null check and all the clearing below use the same
        // reference.
        T target = this.target;
        // A second unbind throws instead of silently doing nothing, because the target was set to
        // null at the end of the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the target's fields removes the activity's view references, so the activity does
        // not keep using views after unbind.
        target.btnCcEnableVideo = null;
        target.btnCcChairControl = null;
        target.btnCcApplyFloor = null;
        target.btnCallNotInConf = null;
        target.btnControlLocalBox = null;
        target.btnControlAllBox = null;
        target.btnSetLayout = null;
        target.btnCcControlMap = null;
        target.btnCcControlGroupPoll = null;
        target.mBtnCcControlMemberFilter = null;
        target.flControlLocalBox = null;
        target.btnRemoteControlMic = null;
        target.btnRemoteControlMap = null;
        target.btnRemoteControlEnableVideo = null;
        target.btnRemoteControlNetStatus = null;
        target.btnRemoteControlPoll = null;
        target.btnRemoteControlPosition = null;
        target.btnRemoteControl = null;
        target.btnRemoteControlVideo = null;
        target.btnRemoteControlLiveVideo = null;
        target.mBtnFilterEqualScreenSync = null;
        target.mBtnScreenShot = null;
        target.btnCcSwitchCamera = null;


        // Each anonymous listener captures the target. Setting the listener to null before
        // dropping the view cuts the link from the view tree back to the activity.
        enableVideoView.setOnClickListener(null);
        enableVideoView = null;
        chairControlView.setOnClickListener(null);
        chairControlView = null;
        applyFloorView.setOnClickListener(null);
        applyFloorView = null;
        callNotInConfView.setOnClickListener(null);
        callNotInConfView = null;
        controlLocalBoxView.setOnClickListener(null);
        controlLocalBoxView = null;
        controlAllBoxView.setOnClickListener(null);
        controlAllBoxView = null;
        setLayoutView.setOnClickListener(null);
        setLayoutView = null;
        controlMapView.setOnClickListener(null);
        controlMapView = null;
        controlMemberFilterView.setOnClickListener(null);
        controlMemberFilterView = null;
        remoteMicView.setOnClickListener(null);
        remoteMicView = null;
        remoteMapView.setOnClickListener(null);
        remoteMapView = null;
        remoteEnableVideoView.setOnClickListener(null);
        remoteEnableVideoView = null;
        remoteNetStatusView.setOnClickListener(null);
        remoteNetStatusView = null;
        remotePollView.setOnClickListener(null);
        remotePollView = null;
        remotePositionView.setOnClickListener(null);
        remotePositionView = null;
        remoteControlView.setOnClickListener(null);
        remoteControlView = null;
        remoteVideoView.setOnClickListener(null);
        remoteVideoView = null;
        remoteLiveVideoView.setOnClickListener(null);
        remoteLiveVideoView = null;
        filterEqualScreenSyncView.setOnClickListener(null);
        filterEqualScreenSyncView = null;
        screenShotView.setOnClickListener(null);
        screenShotView = null;
        switchCameraView.setOnClickListener(null);
        switchCameraView = null;
        showNetworkStatusView.setOnClickListener(null);
        showNetworkStatusView = null;
        dismissLayoutView.setOnClickListener(null);
        dismissLayoutView = null;

        // Cleared last; from here on, any further unbind() call hits the IllegalStateException
        // above.
        this.target = null;
    }
}
