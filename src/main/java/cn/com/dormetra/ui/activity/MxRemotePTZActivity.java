/*
 * Remote-control screen for one contact's camera. It looks up the contact from the contact_id
 * extra, wires the direction ControlPanel to it, and turns button taps into push messages sent to
 * that contact. initLayout must run first: it binds views, registers with EventBus and, only when
 * a valid contact is found, builds the sound pool and vibrator that onClick, onMessageEvent and
 * the popups share. Each tap gives optional sound and vibration feedback before its command goes
 * out, and onDestroy releases the pool and unregisters from EventBus.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.ui.BottomPopupView;
import cn.com.dormetra.phonecall.ui.ControlPanel;
import cn.com.dormetra.phonecall.ui.LocationPopupView;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.util.EnumMapUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 遥控页面
 */
public class MxRemotePTZActivity extends BaseActivity {
   //region members

   @BindView(R.id.cp_key_direction_group_ptz)
   ControlPanel mKeyDirectionGroupPTZ;

   /**
    * Set only when the extra resolves to a known contact; every command and popup addresses this
    * contact's id.
    */
   private MHIContact contact;

   private SoundPool soundPool;
   /**
    * Handle returned by SoundPool.load for the start sound, passed with the pool to the panel and
    * popups so they all give the same feedback.
    */
   private int           soundId;  //声音
   private Vibrator vibrator;
   private View    locationButton;
   //endregion

   //region Override Methods
   @Override
   public int getResID() {
      return R.layout.activity_mx_remote_ptz;
   }
   @Override
   public void initLayout() {
      super.initLayout();


      // Views must be bound before navigateUp touches mKeyDirectionGroupPTZ.
      ButterKnife.bind(this);

      // Registered before the contact checks, so even a screen that finishes at once has a
      // matching unregister in onDestroy.
      EventBus.getDefault().register(this);

      ActionBar actionBar = getActionBar();

      long contactId = getIntent().getLongExtra("contact_id", -1);
      // A missing extra gives -1 and closes the screen, and any other non-positive id is treated
      // the same way.
      if (contactId <= 0) {
         finish();
      } else {
         contact = MHCore.getInstance().getContactService().findContact(contactId);
         if (contact == null) {
            finish();
         } else {
            if (actionBar != null) {
               actionBar.setTitle("调整摄像头");
            }

            // Runs only with a resolved contact, because the panel setup reads contact.getId().
            navigateUp();
         }
      }
   }
   private void navigateUp() {
      vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
      locationButton = findViewById(R.id.btn_set_location);

      // API 21 and later build the pool through SoundPool.Builder, while older platforms use the
      // constructor; both allow 10 simultaneous streams on the system stream type.
      if (android.os.Build.VERSION.SDK_INT >= 21) {
         SoundPool.Builder builder = new SoundPool.Builder();
         builder.setMaxStreams(10);
         AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
         attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
         builder.setAudioAttributes(attrBuilder.build());
         soundPool = builder.build();
      } else {
         soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
      }
      // The returned id is kept for every later play and stop call on this pool.
      soundId = soundPool.load(this, com.telvilix.mhapp.R.raw.voice_start, 1);


      mKeyDirectionGroupPTZ.setContactId(contact.getId());
      // The panel gets the same vibrator, pool and sound in PTZ mode, so its direction keys give
      // the same feedback as the buttons here.
      mKeyDirectionGroupPTZ.setRemoteConfigure(vibrator, soundPool, soundId, ControlPanel
            .ControlModeEnum.PTZ);

      //部分版本不显示定位按钮
      WidgetUtil.setVisible(locationButton, !MHAppRuntimeInfo.isLocationUnsupported());
   }

   @OnClick({R.id.iv_key_zoom_reduce, R.id.iv_key_zoom_increase, R.id.btn_set_location, R.id.btn_menu, R.id.btn_change_camera_front, R.id.btn_change_camera_behind})
   public void onClick(View view) {
      // Preferences are read on every click, so changes made in the settings screen apply without
      // reopening this screen.
      boolean vibratorMode = SharePreferenceUtil.isRemoteVibrateOn();
      boolean voiceMode = SharePreferenceUtil.isRemoteVoiceOn();
      if (voiceMode) {
         // Full volume on both channels, default priority, no loop, normal playback rate.
         soundPool.play(soundId, 1, 1, 0, 0, 1);
      }
      if (vibratorMode) {
         // A 60 ms pulse.
         vibrator.vibrate(60);
      }

      // Stays -1 for the location and camera buttons, which act on their own, so only zoom and
      // menu reach sendParams below; zoom increase, for example, sends a map with keycode "139".
      int keycode = -1;
      switch (view.getId()) {
         case R.id.iv_key_zoom_increase:
            keycode = 139;
            break;
         case R.id.iv_key_zoom_reduce:
            keycode = 140;
            break;
         case R.id.btn_menu:
            keycode = 82;
            break;
         case R.id.btn_set_location:
            // 摄像头定位
           new LocationPopupView(this, contact.getId(), true).setFeedback(vibrator, soundPool, soundId);
            break;
         case R.id.btn_change_camera_front:
            JsonObject jsoDomicilePhoto = new JsonObject();
            // The front button sends CAMERA (value 1) and the behind button below sends HDMI
            // (value 0), each as a cameraType field in a JSON message.
            jsoDomicilePhoto.addProperty("cameraType", CameraType.CAMERA.getValue());
            MHCore.getInstance().getPushService().sendJson(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, contact.getId(), jsoDomicilePhoto);
            break;
         case R.id.btn_change_camera_behind:
            jsoDomicilePhoto = new JsonObject();
            jsoDomicilePhoto.addProperty("cameraType", CameraType.HDMI.getValue());
            MHCore.getInstance().getPushService().sendJson(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, contact.getId(), jsoDomicilePhoto);
            break;
      }
      if (keycode > 0) {
         HashMap<String, String> params = new HashMap<>();
         params.put("keycode", String.valueOf(keycode));

         MHCore.getInstance().getPushService().sendParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, contact.getId(), params);
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      // Null when initLayout finished early before navigateUp created the pool; it is set to null
      // after release so the pool is never released twice.
      if (soundPool != null) {
         soundPool.stop(soundId);
         soundPool.release();
         soundPool = null;
      }

      EventBus.getDefault().unregister(this);
   }

   //endregion

   //region SimpleEvent

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onMessageEvent(ControlPanel.MessageEventBack event) {
      // Any MessageEventBack posted by the panel opens the bottom popup in JUMPTO mode for this
      // contact, delivered on the main thread.
      new BottomPopupView(this, contact.getId(), RemotePTZEnum.JUMPTO).setFeedback(vibrator, soundPool, soundId);
   }
   //endregion

   //region enums

      public enum CameraType {
      //后置,HDMI
      HDMI(0),
      //前置，Camera
      CAMERA(1);


      /**
       * Each constant registers its code with EnumMapUtil when the enum is initialised, and
       * getValue reads it back from the same map and unboxes it.
       */
      CameraType(int code) {
         EnumMapUtil.register(this, code);
      }

      public int getValue() {
         return (Integer) EnumMapUtil.getValue(this);
      }
   }
   public enum RemotePTZEnum {
      SETPTZ, JUMPTO
   }
   //endregion
}
