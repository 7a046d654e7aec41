/*
 * Runs a camera screen as a system overlay window owned by a Service, using the legacy Camera and
 * MediaRecorder APIs to take JPEG pictures or record MP4 video. Adding the overlay creates its
 * surface; the surface callback opens the camera and then runs any capture or record request
 * carried as boolean extras on the start intent. Later start intents run their requests straight
 * from onStartCommand. Recording runs through the camera, the recorder, the on-screen chronometer
 * and a background storage timer that stops recording when free space falls below 512 MB. Camera
 * failures, recorder errors or limits remove the overlay, stop the service and post
 * ExitRecordAndCaptureInterfaceEvent on the default EventBus.
 */
package cn.com.dormetra;

import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.PopupMenu;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.DSJStatusManager;
import cn.com.dormetra.util.PttImQueueUtil;
import cn.com.dormetra.util.VoicePlayerUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Started-only service that is also its own click listener, so every button in the overlay goes
 * through onClick; the mode, camera facing and recording state fields below decide what each click
 * does.
 */
public class RecordAndCaptureService extends Service implements View.OnClickListener {
    /**
     * 单个录像文件最大尺寸 4000M
     */
    private static Long maxFileSize = 4 * 1024 * 1024 * 1000L;
    /**
     * 单次录像最长时间设置(60分钟)
     */
    private static int maxDuration = 3600000;
    /**
     * Set in onCreate after the overlay is built and cleared in onDestroy, so getInstance returns
     * null before creation and after destruction.
     */
    private static RecordAndCaptureService instance;
    /**
     * Relative to the external storage root; createOutputFile resolves it and creates missing
     * parent folders with mkdirs.
     */
    private static final String videoDirectory = "LawInstrument" + File.separator + "RecordVideos";
    /**
     * Also relative to the external storage root and used by createOutputFile in TakePicture mode.
     */
    private static final String pictureDirectory = "LawInstrument" + File.separator + "TakePictures";
    //分辨率1080P
    private static final Point resolutionFullHd = new Point(1920, 1080);
    //分辨率720P
    private static final Point resolution720p = new Point(1280, 720);
    //分辨率480P
    private static final Point resolution480p = new Point(864, 480);
    //默认分辨率是480P
    private static final Point defaultResolution = resolution480p;
    /**
     * Video size for the next recording, matched by value in getCamcorderProfile; it can only
     * change while not recording and is reset to the 480P preset whenever the camera facing
     * changes.
     */
    private Point resolution = defaultResolution;
    private WindowManager windowManager;
    /**
     * Package-private and reused by setFullScreen, which mutates width and height in place before
     * updating the attached view.
     */
    WindowManager.LayoutParams layoutParams;
    private View rootView;
    private Button startOrStopButton;
    private Button resolutionButton;
    private Button switchCameraButton;
    private Button switchModeButton;
    private Button previewButton;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Null whenever no camera is held; openCamera releases any held camera before opening a new
     * one.
     */
    private Camera camera;
    /**
     * Non-null only from prepareRecorder until releaseRecorder, which every stop, error and limit
     * path calls.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Chooses which facing openCamera opens and whether the resolution picker is shown; onDestroy
     * resets it to the back camera.
     */
    private boolean backCamera = true;
    /**
     * Starts in TakePicture; only toggleMode changes it, and createOutputFile reads it to pick the
     * folder, prefix and suffix.
     */
    private Mode mode = Mode.TakePicture;
    /**
     * Created when the service object is built and used for the delayed re-enable of the
     * start/stop button; onDestroy removes its pending callbacks and nulls it.
     */
    private Handler handler = new Handler();
    /**
     * Becomes true only after MediaRecorder.start succeeds, and false again in stopRecording.
     */
    private boolean recording = false;
    /**
     * The first onStartCommand skips handleIntentActions, because the camera opens only later in
     * surfaceCreated, which then handles the stored intent itself.
     */
    private boolean firstLaunch = true;
    /**
     * Last start intent; handleIntentActions reads its two boolean extras and clears them so the
     * same request does not run twice.
     */
    Intent intent;
    private Chronometer chronometer;
    /**
     * 存储空间检查timer
     */
    private Timer storageTimer;
    /**
     * Ties the camera's lifetime to the preview surface: the camera is opened when the surface
     * appears and released when it goes away.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            MxLog.debug("surfaceCreated----");
            openCamera();
            // Runs after openCamera so a capture or record request from the first start intent
            // finds an open camera.
            handleIntentActions();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            MxLog.debug("surfaceChanged----");
            // Nothing is reconfigured on size changes; preview parameters are set only in
            // openCamera.
            if (null == surfaceHolder.getSurface()) {
                return;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            MxLog.debug("surfaceDestroyed----");
            // The camera can't keep previewing into a destroyed surface, so it is released here;
            // this also runs when the overlay view is removed from the window.
            releaseCamera();
        }
    };
    /**
     * Receives the JPEG bytes from takePicture, writes them to a new file and restarts the
     * preview, which the camera stops after a capture.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            FileOutputStream fileOutputStream = null;
            try {
                // Uses the current mode, so in TakePicture mode this is a .jpeg path under the
                // picture folder; the call also stores the current location under the file name.
                File mediaFile = createOutputFile();
                if (mediaFile != null) {
                    // If a file with that name already exists, nothing is written; a null file
                    // (storage not mounted or folder not creatable) also writes nothing.
                    if (!mediaFile.exists()) {
                        mediaFile.createNewFile();
                        fileOutputStream = new FileOutputStream(mediaFile);
                        fileOutputStream.write(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when writing failed, so the preview always restarts after a capture;
                // openCamera releases and reopens the camera, which also applies the current
                // mode's focus setting.
                openCamera();
            }
        }
    };
    private long recordStartTime = 0;

    /**
     * Gives other components access to the running service; callers must handle null when it is
     * not running.
     */
    public static RecordAndCaptureService getInstance() {
        return instance;
    }

    /**
     * 释放资源及结束服务
     */
    public void release() {
        // The recorder goes first because it uses the camera; stopping it also finishes any open
        // video file before the camera is released.
        releaseRecorder();
        releaseCamera();
        removeOverlay();
        stopSelf();
    }

    /**
     * Removing the view destroys its surface, which triggers surfaceDestroyed and so releases the
     * camera.
     */
    private void removeOverlay() {
        if (windowManager != null) {
            windowManager.removeView(rootView);
        }
    }

    /**
     * Used on fatal paths: it relies on surfaceDestroyed to release the camera and does not touch
     * the recorder itself.
     */
    private void removeOverlayAndStop() {
        if (windowManager != null) {
            windowManager.removeView(rootView);
        }
        stopSelf();
    }

    /**
     * 设置全屏，否则宽*高 = 1 * 1
     */
    public void setFullScreen(boolean isFullScreen) {
        // With false the overlay stays attached but shrinks to one pixel, so the service keeps the
        // camera while the screen is usable; true restores the display's pixel size.
        if (isFullScreen) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            layoutParams.width = dm.widthPixels;
            layoutParams.height = dm.heightPixels;
        } else {
            layoutParams.width = 1;
            layoutParams.height = 1;
        }
        if (windowManager != null) {
            // Only an attached view can be updated; initLayoutParams has already added rootView by
            // the time any caller can reach this.
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        MxLog.debug("---onBind");
        // No binding is offered; clients control the service only through start intents and
        // getInstance.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MxLog.debug("---onCreate");
        // Builds and attaches the overlay, which starts surface creation; instance is published
        // only after that succeeds.
        initComponents();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MxLog.debug("---onStartCommand");
        // Stored so surfaceCreated can still read it later when this is the first start.
        this.intent = intent;
        if (!firstLaunch) {
            handleIntentActions();
        }
        firstLaunch = false;
        // If the process is killed the system does not recreate the service, so no null intent
        // reaches here from a restart.
        return START_NOT_STICKY;
    }

    private void initComponents() {
        // Order matters: the view must be inflated before initLayoutParams adds it to the window,
        // and the buttons must exist before listeners are set.
        initOverlayView();
        initLayoutParams();
        setClickListeners();
        //初始化声音播放实例
        VoicePlayerUtil.getInstance(PhoneCallApplication.getInstance());
    }

    private void initOverlayView() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        rootView = LayoutInflater.from(this).inflate(R.layout.record_and_capture, null);
        startOrStopButton = (Button) rootView.findViewById(R.id.start_or_stop_record);
        switchModeButton = (Button) rootView.findViewById(R.id.switch_mode);
        // The chronometer id comes from a different generated R class than the other views in the
        // same layout.
        chronometer = (Chronometer) rootView.findViewById(com.telvilix.mhapp.R.id.chronometer);
        previewButton = (Button) rootView.findViewById(R.id.preview_button);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.record_surfaceview);
        resolutionButton = (Button) rootView.findViewById(R.id.selected_resolution);
        switchCameraButton = (Button) rootView.findViewById(R.id.switch_camera);
        surfaceHolder = surfaceView.getHolder();
        // Push-buffer type is what camera preview needed on old platform versions; newer versions
        // set it automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        // The callback is registered before the view is added in initLayoutParams, so
        // surfaceCreated cannot be missed.
        surfaceHolder.addCallback(surfaceCallback);
        updateResolutionLabel();
        updateButtons();
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // A system overlay window type, so it draws above other apps; adding it needs the
        // system-alert-window permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // The overlay starts at full display size; setFullScreen(false) can later shrink it to one
        // pixel.
        layoutParams.width = dm.widthPixels;
        layoutParams.height = dm.heightPixels;

        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Attaching the view makes the SurfaceView create its surface, which leads to
        // surfaceCreated and openCamera.
        windowManager.addView(rootView, layoutParams);
    }

    /**
     * All five buttons share the single onClick, which tells them apart by view id.
     */
    public void setClickListeners() {
        startOrStopButton.setOnClickListener(this);
        resolutionButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        switchModeButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
    }

    /**
     * In Record mode with the front camera the button is left as it is; the switch_camera branch
     * hides it, so the picker shows only for the back camera.
     */
    private void updateResolutionLabel() {
        if (mode == Mode.Record) {
            if (backCamera) {
                resolutionButton.setVisibility(View.VISIBLE);
                resolutionButton.setText(resolution.x + "*" + resolution.y);
            }
        } else if (mode == Mode.TakePicture) {
            resolutionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs button icons and visibility with mode and recording; the start/stop button is briefly
     * disabled so a second tap can't arrive while the camera or recorder is still busy.
     */
    private void updateButtons() {
        if (mode == Mode.Record) {
            if (recording) {
                chronometer.setVisibility(View.VISIBLE);
                previewButton.setVisibility(View.GONE);
                switchModeButton.setVisibility(View.GONE);
                startOrStopButton.setBackgroundResource(R.drawable.stop_record_icon);
                startOrStopButton.setEnabled(false);
                // 2000 ms matches the check in onClick that ignores a stop request less than 2000
                // ms after recording started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startOrStopButton.setEnabled(true);
                    }
                }, 2000);
            } else {
                chronometer.setVisibility(View.GONE);
                previewButton.setVisibility(View.VISIBLE);
                switchModeButton.setVisibility(View.VISIBLE);
                switchModeButton.setBackgroundResource(R.drawable.switch_to_camera_mode_icon);
                startOrStopButton.setBackgroundResource(R.drawable.record_icon);
                startOrStopButton.setBackgroundResource(R.drawable.record_icon);
            }
        } else if (mode == Mode.TakePicture) {
            chronometer.setVisibility(View.GONE);
            previewButton.setVisibility(View.VISIBLE);
            switchModeButton.setVisibility(View.VISIBLE);
            switchModeButton.setBackgroundResource(R.drawable.switch_to_record_mode_icon);
            startOrStopButton.setBackgroundResource(R.drawable.take_picture_icon);
            startOrStopButton.setEnabled(false);
            // In picture mode this gives the camera 1200 ms to take the picture and for
            // pictureCallback to reopen it before another capture.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startOrStopButton.setEnabled(true);
                }
            }, 1200);

        }
    }

    /**
     * Opens the camera for the current facing, applies parameters and starts the preview into the
     * overlay surface; if no camera can be opened it shuts the overlay down.
     */
    private void openCamera() {
        if (camera != null) {
            // A camera can be held by only one client at a time, so any camera already held is
            // released before opening again.
            releaseCamera();
        }
        try {
            if (backCamera) {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Camera.open throws when the camera is in use or missing; the catch leaves camera null,
        // so this branch shows a toast, removes the overlay, stops the service and posts the exit
        // event.
        if (camera == null) {
            //获取不到相机时关闭录像界面，并抛出事件通知退出
            WidgetUtil.showToast("无法获取到相机,请重启您的设备");
            removeOverlayAndStop();
            EventBus.getDefault().post(new ExitRecordAndCaptureInterfaceEvent());
        } else {
            try {
                // The preview surface must be set before startPreview; an exception here or in the
                // parameter step skips startPreview, leaving an open camera with no preview.
                camera.setPreviewDisplay(surfaceHolder);
                configureCameraParameters();
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets a fixed picture size for the back camera, a 1280x720 preview size, a continuous focus
     * mode suited to the current mode when the device lists it, and the recording hint.
     */
    private void configureCameraParameters() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (backCamera) {

                // Applies only to the back camera; the front camera keeps its default picture
                // size.
                parameters.setPictureSize(2560, 1440);
            }
            parameters.setPreviewSize(resolution720p.x, resolution720p.y);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                if (mode == Mode.TakePicture) {
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                } else if (mode == Mode.Record) {
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                }
            }
            // Set in both modes; it hints the driver to prepare for video recording.
            parameters.setRecordingHint(true);
            // setParameters throws if the device rejects a size; openCamera's catch then skips
            // startPreview.
            camera.setParameters(parameters);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_or_stop_record) {
            if (mode == Mode.TakePicture) {
                if (camera == null) {
                    WidgetUtil.showToast("无法获取到相机,请重启您的设备");
                    removeOverlayAndStop();
                    EventBus.getDefault().post(new ExitRecordAndCaptureInterfaceEvent());
                } else {
                    // Only the JPEG callback is given; the camera stops its preview after the
                    // shot, and pictureCallback reopens it.
                    camera.takePicture(null, null, pictureCallback);
                    /***拍照的提示音*/
                    VoicePlayerUtil.getInstance(PhoneCallApplication.getInstance()).play(VoicePlayerUtil.VoiceType.TAKE_PICTURE_VOICE_TYPE);
                    // Here updateButtons disables the start/stop button for 1200 ms, which stops
                    // repeat captures while the camera restarts.
                    updateButtons();
                }

            } else if (mode == Mode.Record) {
                if (!recording) {
                    if (camera == null) {
                        WidgetUtil.showToast("无法获取到相机,请重启您的设备");
                        removeOverlayAndStop();
                        EventBus.getDefault().post(new ExitRecordAndCaptureInterfaceEvent());
                    } else {
                        //若语音通信正在对讲，则暂停对讲
                        if (DSJStatusManager.getInstance().isTalking()) {
                            // Voice playback is stopped before recording so the microphone is free
                            // for the recorder's audio track.
                            PttImQueueUtil.stopPlayback();
                        }
                        /***录像的提示音*/
                        VoicePlayerUtil.getInstance(PhoneCallApplication.getInstance()).play(VoicePlayerUtil.VoiceType.START_RECORD_VOICE_TYPE);
                        // startRecording reopens the camera before starting the recorder.
                        startRecording();
                        /***开始计时*/
                        startChronometer();
                        updateButtons();
                    }
                } else {
                    // Stops made less than 2000 ms after start are ignored, in line with the
                    // button being disabled for 2000 ms.
                    if ((System.currentTimeMillis() - recordStartTime) >= 2000) {
                        /***结束录像的提示音*/
                        VoicePlayerUtil.getInstance(PhoneCallApplication.getInstance()).play(VoicePlayerUtil.VoiceType.STOP_RECORD_VOICE_TYPE);
                        stopRecording();
                        /***结束计时*/
                        stopChronometer();
                        updateButtons();
                    }

                }
            }
        } else if (v.getId() == R.id.selected_resolution) {
            // A new size takes effect at the next recording, because prepareRecorder reads
            // resolution only when recording starts.
            if (!recording) {
                PopupMenu popupMenu = new PopupMenu(this, resolutionButton);
                popupMenu.getMenuInflater()
                        .inflate(R.menu.menu_pop_select_resolution, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.one_zero_eight_zero:
                                // Each choice stores one of the three preset points, so
                                // getCamcorderProfile can match it by coordinates.
                                resolution = resolutionFullHd;
                                updateResolutionLabel();
                                return true;
                            case R.id.seven_two_zero:
                                resolution = resolution720p;
                                updateResolutionLabel();
                                return true;
                            case R.id.four_eight_zero:
                                resolution = resolution480p;
                                updateResolutionLabel();
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        } else if (v.getId() == R.id.switch_camera) {
            // Ignored while recording, because reopening the camera would pull it away from the
            // running recorder.
            if (!recording) {
                if (backCamera) {
                    backCamera = false;
                    resolutionButton.setVisibility(View.GONE);
                    // Both branches reset to the 480P preset, so a size chosen for one camera does
                    // not carry over to the other.
                    resolution = defaultResolution;
                } else {
                    backCamera = true;
                    resolutionButton.setVisibility(View.VISIBLE);
                    resolution = defaultResolution;
                    updateResolutionLabel();
                }
                // Reopens with the new facing; if that camera can't be opened, openCamera shuts
                // the overlay down.
                openCamera();
            }
        } else if (v.getId() == R.id.switch_mode) {
            // The focus mode follows the new mode only after openCamera runs again, which
            // startRecording and each captured picture do.
            toggleMode();
            updateButtons();
            updateResolutionLabel();
        } else if (v.getId() == R.id.preview_button) {
            // Opens any installed image viewer; the new-task flag is needed because the activity
            // is started from a Service context.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("image/*");
            startActivity(intent);
        }
    }

    /**
     * Reopening first applies the Record focus mode and a fresh preview; then the camera is
     * unlocked so the recorder can use it.
     */
    private void startRecording() {
        openCamera();
        if (camera != null) {
            // MediaRecorder.setCamera needs an unlocked camera; every failure or stop path locks
            // it again.
            camera.unlock();
            prepareRecorder();

            boolean started = false;
            try {
                // prepare checks that the configuration is complete; for example, with no output
                // file it throws IllegalStateException, handled below.
                mediaRecorder.prepare();
                mediaRecorder.start();
                started = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // If prepare or start threw, the recorder is released and the camera locked again,
            // and recording stays false.
            if (!started) {
                // Releasing the unstarted recorder makes its stop call throw, which
                // releaseRecorder catches; the camera is then locked back for preview.
                releaseRecorder();
                camera.lock();
                return;
            }
            // These state updates run only after a successful start, so the 2000 ms stop guard
            // measures from the real start.
            recording = true;
            /***开始录像，设置状态*/
            DSJStatusManager.getInstance().setRecording(true);
            //保存录像开始的时间
            recordStartTime = System.currentTimeMillis();
            //开始存储空间检查
            startStorageTimer();
        }
    }

    /**
     * releaseRecorder calls stop, which finishes the MP4 file; the camera is then locked back so
     * this process controls it again.
     */
    private void stopRecording() {
        if (recording && mediaRecorder != null) {
            releaseRecorder();

            recording = false;
            DSJStatusManager.getInstance().setRecording(false);
        }
        if (camera != null) {
            // Runs even when nothing was recording, so the camera lock state is restored in every
            // case.
            camera.lock();
        }
        //停止存储空间检查
        stopStorageTimer();
    }

    /**
     * MediaRecorder settings must go in a fixed order: camera, then sources, output format,
     * encoders, and finally bit rates, size and output file.
     */
    private void prepareRecorder() {
        if (mediaRecorder != null) {
            releaseRecorder();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setMaxDuration(maxDuration);
        mediaRecorder.setMaxFileSize(maxFileSize);
        mediaRecorder.reset();
        // The camera must already be unlocked, which startRecording does just before calling this.
        mediaRecorder.setCamera(camera);
        // Any recorder error ends the session: the recorder is released, the overlay removed, the
        // service stopped and the exit event posted.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                MxLog.debug("onError---what---" + what + " extra---" + extra);
                releaseRecorder();
                removeOverlayAndStop();
                //抛出事件，退出录像界面
                EventBus.getDefault().post(new ExitRecordAndCaptureInterfaceEvent());
            }
        });
        // Reacts only to the two limit events: 4 * 1024 * 1024 * 1000 = 4,194,304,000 bytes, or
        // 3,600,000 ms, which is 60 minutes.
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    MxLog.debug("onInfo---what---" + what + " extra---" + extra);
                    WidgetUtil.showToast(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED ? "单个录像文件已经到达最大容量，保存录像并且退出----" : "当次录像时长已经到达上限，保存录像并且退出----");
                    releaseRecorder();
                    removeOverlayAndStop();
                    //抛出事件，退出录像界面
                    EventBus.getDefault().post(new ExitRecordAndCaptureInterfaceEvent());
                }
            }
        });
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Null when the size matches no preset or the device lacks that quality; then no size or
        // output file is set, so prepare fails and startRecording undoes the start.
        CamcorderProfile camcorderProfile = getCamcorderProfile();
        if (camcorderProfile != null) {
            MxLog.debug("profile.videoBitRate===" + camcorderProfile.videoBitRate + " profile.videoFrameRate--" + camcorderProfile.videoFrameRate + " profile.audioBitRate--" + camcorderProfile.audioBitRate);
            mediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
            mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
            mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
            // A zero hint stores the video with no rotation metadata.
            mediaRecorder.setOrientationHint(0);
            if (null != resolution) {
                // The chosen preset size overrides the profile's own frame size; bit rates and
                // frame rate still come from the profile.
                mediaRecorder.setVideoSize(resolution.x, resolution.y);
            } else {
                mediaRecorder.setVideoSize(resolution720p.x, resolution720p.y);
            }

            // In Record mode this is an .mp4 path under the video folder; without an output file
            // prepare fails and startRecording undoes the start.
            File mediaFile = createOutputFile();
            if (null == mediaFile) {
                WidgetUtil.showToast("文件创建失败,请检查sd卡");
            } else {
                MxLog.debug("mediaFile.getPath().toString()=" + mediaFile.getPath().toString());
                mediaRecorder.setOutputFile(mediaFile.getPath().toString());
            }
        } else {
            WidgetUtil.showToast("录像准备失败");
        }
    }

    /**
     * Flips between the two modes; callers update the labels and buttons afterward.
     */
    private void toggleMode() {
        if (mode == Mode.Record) {
            mode = Mode.TakePicture;
        } else if (mode == Mode.TakePicture) {
            mode = Mode.Record;
        }
    }

    /**
     * Maps the chosen size to a camcorder quality by comparing coordinates; for example 864x480
     * matches the 480P preset and returns QUALITY_480P if the device has it, and any other size
     * returns null.
     */
    private CamcorderProfile getCamcorderProfile() {
        CamcorderProfile camcorderProfile = null;
        if (resolution.x == resolutionFullHd.x && resolution.y == resolutionFullHd.y) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            }
        } else if (resolution.x == resolution720p.x && resolution.y == resolution720p.y) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            }
        } else if (resolution.x == resolution480p.x && resolution.y == resolution480p.y) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            }
        }
        return camcorderProfile;
    }

    /**
     * Selects what the start/stop button does and which folder and file name createOutputFile
     * uses.
     */
    enum Mode {
        /**
         * 拍照
         */
        TakePicture,

        /**
         * 录像
         */
        Record
    }

    /**
     * 开始计时
     */
    private void startChronometer() {
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                // The base is set from currentTimeMillis, so elapsed time is computed against the
                // same clock; for example 3,725,000 ms gives h=1, m=2, s=5 and the text
                // "01:02:05".
                long time = System.currentTimeMillis() - cArg.getBase();
                int h = (int) (time / 3600000);
                int m = (int) ((time - h * 3600 * 1000) / (60000));
                int s = (int) ((time - h * 3600 * 1000 - m * 60 * 1000) / 1000);
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                chronometer.setText(hh + ":" + mm + ":" + ss);
            }
        });
        // The base must use currentTimeMillis to match the tick listener's subtraction above.
        chronometer.setBase(System.currentTimeMillis());
        chronometer.start();
    }

    private void stopChronometer() {
        // Resets the base so the next start begins counting from zero.
        chronometer.setBase(System.currentTimeMillis());
        chronometer.stop();
    }

    private Intent getIntent() {
        return intent;
    }

    private void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * 收到服务后，或者二次收到服务，如果其中有拍照或者录像的通知，则执行该通知拍照或者录像操作
     */
    private void handleIntentActions() {
        // Boolean extras on the start intent ask for a capture or for a record toggle; a capture
        // request wins if both are set.
        Intent intent = getIntent();
        if (intent != null) {
            //是否拍照
            boolean takePicture = intent.getBooleanExtra("TAKE_PICTURE_ACTION", false);
            //是否录像
            boolean record = intent.getBooleanExtra("RECORD_ACTION", false);
            if (takePicture) {
                if (mode == Mode.TakePicture) {
                    if (camera != null) {
                        // Skipped when no camera is open, so a capture request arriving without a
                        // camera does nothing.
                        onClick(rootView.findViewById(R.id.start_or_stop_record));
                    }
                } else if (mode == Mode.Record) {
                    if (!recording) {
                        // A capture request during recording is ignored; otherwise the mode
                        // switches to TakePicture and the shot is taken.
                        toggleMode();
                        updateResolutionLabel();
                        updateButtons();
                        onClick(rootView.findViewById(R.id.start_or_stop_record));
                    }
                }
            } else if (record) {
                if (mode == Mode.TakePicture) {
                    // After switching to Record, the click starts recording; startRecording
                    // reopens the camera with the video focus mode.
                    toggleMode();
                    updateResolutionLabel();
                    onClick(rootView.findViewById(R.id.start_or_stop_record));
                } else if (mode == Mode.Record) {
                    if (recording) {
                        // Uses a strictly greater test, so a stop request exactly 2000 ms after
                        // start is ignored here even though onClick would accept it.
                        if ((System.currentTimeMillis() - recordStartTime) > 2000) {
                            onClick(rootView.findViewById(R.id.start_or_stop_record));
                        }
                    } else {
                        onClick(rootView.findViewById(R.id.start_or_stop_record));
                    }
                }
            }
            //重置为false 避免重复执行
            intent.putExtra("TAKE_PICTURE_ACTION", false);
            // Clearing both extras stops a later surfaceCreated, for example after the surface is
            // recreated, from repeating the action.
            intent.putExtra("RECORD_ACTION", false);
            setIntent(intent);
        }
    }

    /**
     * 开始存储空间检查timer
     */
    private void startStorageTimer() {
        // Only one checker runs at a time; an old timer is cancelled before a new one is
        // scheduled.
        if (storageTimer != null) {
            storageTimer.cancel();
        }
        // Timer tasks run on the Timer's own background thread, so checkStorage must post any UI
        // work back to the main thread.
        storageTimer = new Timer();
        //三秒钟后开始执行，每分钟执行一次
        storageTimer.schedule(new TimerTask() {
            // First check after 3000 ms, then every 60,000 ms until stopRecording or onDestroy
            // cancels the timer.
            @Override
            public void run() {
                checkStorage();
            }
        }, 3000L, 1000 * 60);
    }

    /**
     * 停止存储空间检查timer
     */
    private void stopStorageTimer() {
        // Nulled after cancel, so repeated stops and the call from onDestroy do nothing.
        if (storageTimer != null) {
            storageTimer.cancel();
            storageTimer = null;
        }
    }

    /**
     * 检查存储空间
     */
    private void checkStorage() {
        // Does nothing when external storage is not mounted; otherwise it warns between 512 MB and
        // 1024 MB and stops recording below 512 MB.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long freeBlocks = sf.getAvailableBlocks();
            // Free bytes as free blocks times block size; for example 131,072 blocks of 4,096
            // bytes is 536,870,912 bytes, 512 MB, which falls in the warning band.
            long size = freeBlocks * blockSize;
            long mbSize = size / (1024 * 1024);
            MxLog.debug("sdCard剩余大小----" + mbSize);
            //不小于512M且小于1G
            if (mbSize >= 512 && mbSize < 1024) {
                WidgetUtil.showToast("存储卡空间剩余不多，请及时清理");
            } //小于512M
            else if (mbSize < 512) {
                // The stop goes through onClick on the main thread; the first check comes 3000 ms
                // after start, so onClick's 2000 ms guard lets the stop through.
                WidgetUtil.showToast("存储卡空间不足，已经停止录像");
                //主线程中执行
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //停止录像
                        onClick(rootView.findViewById(R.id.start_or_stop_record));
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // The overlay and camera are not released here; release or removeOverlayAndStop handle
        // that before the service stops.
        super.onDestroy();
        MxLog.debug("onDestroy--------");
        if (handler != null) {
            // Drops any pending button re-enable so it can't run against a destroyed service.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Stops the background checker so it can't call onClick after destruction.
        stopStorageTimer();
        instance = null;
        recording = false;
        backCamera = true;
        /***退出服务，关闭录像*/
        DSJStatusManager.getInstance().setRecording(false);
    }

    /**
     * Returns null when external storage is not mounted or the folder can't be created; the name
     * pattern is PREFIX_yyyyMMddHHmmss_epochMillis_ plus .mp4 or .jpeg.
     */
    private File createOutputFile() {
        File mediaStorageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String imageFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + System.currentTimeMillis();
            String directory = "";
            String prefix = "";
            String suffix = "";
            if (mode == Mode.Record) {
                directory = videoDirectory;
                prefix = "VIDEO_" + imageFileName + "_";
                suffix = ".mp4";
            } else if (mode == Mode.TakePicture) {
                directory = pictureDirectory;
                prefix = "PICTURE_" + imageFileName + "_";
                suffix = ".jpeg";
            }
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), directory);
            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                // Location is saved under the bare file name before the file is written, so an
                // entry exists even if writing or recording later fails.
                saveLocation(prefix + suffix);
                return new File(mediaStorageDir + File.separator + prefix + suffix);
            }
        }
        return null;
    }
    /**
     * 保存拍照或录像的位置
     */
    private void saveLocation(String fileName) {
        // Read-modify-write of a JSON map from file name to location kept in one preference value.
        Gson gson = GsonUtil.getGson();
        Type typeInterface = new TypeToken<Map<String, LocationUtil.LatLonPoint>>() {
        }.getType();
        String content = MHSDKPreference.getInstance().photoOrRecordLocationDate.getValue();
        // A null result, meaning no stored map, starts a new empty map.
        Map<String, LocationUtil.LatLonPoint> saveLocationMap = gson.fromJson(content, typeInterface);
        if (saveLocationMap == null) {
            saveLocationMap = new HashMap<>();
        }
        LocationUtil.DetailLocation lastSelfLocation = LocationUtil.getDetailLocation();
        //当拍照或录像时从定位中心拿不到位置，保存值为(-1,-1)
        saveLocationMap.put(fileName, lastSelfLocation != null ? lastSelfLocation.latLonPoint : new LocationUtil.LatLonPoint(-1.0, -1.0));
        String newContent = gson.toJson(saveLocationMap);
        // The whole map is written back each time, so it grows by one entry per picture or video.
        MHSDKPreference.getInstance().photoOrRecordLocationDate.setValue(newContent);
    }

    /**
     * Stops the preview before releasing so the camera is freed cleanly; nulling it tells
     * openCamera and onClick that no camera is held.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Listeners are removed first so no error or info callback runs during teardown; stop throws a
     * RuntimeException when the recorder was never started or captured no data, and that is caught
     * so reset and release still run.
     */
    private void releaseRecorder() {
        if (null != mediaRecorder) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
    /**
     * 定义一个事件类，退出录像拍照界面
     */
    public class ExitRecordAndCaptureInterfaceEvent {

    }
}
