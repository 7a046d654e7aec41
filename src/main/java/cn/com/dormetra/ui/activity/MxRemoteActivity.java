/*
 * Runs a remote-control screen for one contact, taken from the "contact_id" intent extra.
 * initLayout checks the id and the contact, records the use, and sets up the direction pad and key
 * feedback. Each key tap plays an optional sound and vibration, then either opens another screen
 * or sends a key code to the contact through the push service. A contact watcher keeps the title
 * and the PTZ row up to date, and onDestroy releases the sound pool and removes the watcher.
 * soundPool, vibrator and contact are set in initLayout and read by onClick and the watcher.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.ui.BottomPopupView;
import cn.com.dormetra.phonecall.ui.ControlPanel;
import cn.com.dormetra.ui.entity.RemoteBeen;
import cn.com.dormetra.util.DevicesLastManager;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.HashMap;

public class MxRemoteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The vibrator, sound pool and sound id are also handed to ControlPanel and BottomPopupView,
     * so every key on the screen gives the same feedback.
     */
    private Vibrator vibrator;
    private SoundPool soundPool;
    private int soundId;
    @BindView(R.id.iv_key_menu)
    View ivEduMenu;

    @BindView(R.id.cp_key_direction_group)
    ControlPanel mKeyDirectionGroup;
    /**
     * This row is made visible only by the box serial check in initLayout and the watcher; nothing
     * here hides it again.
     */
    @BindView(R.id.ll_set_ptz)
     LinearLayout layoutSetPTZ;

    /**
     * Holds -1 when the extra is missing.
     */
    private long contactId;
    private MHIContact contact;

    @Override
    public int getResID() {
        return R.layout.activity_mx_remote;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // Must run before any bound view is used, such as layoutSetPTZ, mKeyDirectionGroup and
        // ivEduMenu.
        ButterKnife.bind(this);
        ActionBar actionBar = getActionBar();

        Intent intent = getIntent();
        contactId = intent.getLongExtra("contact_id", -1L);
        boolean isScanedBox = intent.getBooleanExtra("scaned_box", false);//添加box获取的状态
        // A missing extra gives -1, so any id of zero or less closes the screen. The early return
        // skips the feedback setup and leaves soundPool null, which onDestroy allows for.
        if (contactId <= 0) {
            finish();
            return;
        }

        contact = ContactUtil.contactById(contactId);
        if (contact == null) {
            finish();
            return;
        } else {
            // Requests a refresh with a null callback; this method does not wait for the result.
            MHCore.getInstance().getContactService().refreshContact(contact, null);
            // Records the contact as recently used, keyed by its id as a string and stamped with
            // the current time.
            RemoteBeen bean = new RemoteBeen(String.valueOf(contactId));
            bean.setName(contact.getNickname());
            bean.setLastUseTime(System.currentTimeMillis());
            DevicesLastManager.getInstance().addRecord(bean);
            // Shows the PTZ row only when the contact is a box, its serial is non-null, and the
            // serial begins with "02" or "50". The same test is repeated in the watcher.
            if (contact.isBox() && !(null == (ContactUtil.deviceSn(contact))) && (ContactUtil.deviceSn(contact).startsWith("02") || ContactUtil.deviceSn(contact).startsWith("50"))) {
                layoutSetPTZ.setVisibility(View.VISIBLE);
          }
            if (isScanedBox) {
                WidgetUtil.showToast("您已获取" + contact.getNickname() + "的临时遥控权限，有效期为24小时");
            }
            if (actionBar != null) {
                actionBar.setTitle(contact.getNickname());
            }
            // Paired with removeWatcher in onDestroy.
            contact.addWatcher(contactWatcher);
        }
        // Needs contact to be non-null, which the checks above guarantee.
        setUpKeyFeedbackAndDirectionPad();
    }

    // Sets up key feedback (vibration and click sound) and the direction pad.
    private void setUpKeyFeedbackAndDirectionPad() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // From Lollipop on, the sound pool is built with the builder and legacy STREAM_SYSTEM
        // attributes. Older versions use the three-argument constructor with the same stream type
        // and the same limit of 10 streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(10);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        }
        // SoundPool.load is asynchronous, so a tap that plays the sound before loading finishes
        // stays silent.
        soundId = soundPool.load(this, com.telvilix.mhapp.R.raw.voice_start, 1);

        mKeyDirectionGroup.setContactId(contact.getId());
        mKeyDirectionGroup.setRemoteConfigure(vibrator, soundPool, soundId, ControlPanel.ControlModeEnum.SIMPLE);
        WidgetUtil.setVisible(ivEduMenu, !MHAppRuntimeInfo.isEducation());
    }

    @OnClick({R.id.iv_key_power, R.id.iv_key_volume_reduce, R.id.iv_key_volume_increase, R.id.iv_key_back,
            R.id.iv_key_ptz, R.id.iv_key_keypad, R.id.iv_key_hangup, R.id.iv_key_mute, R.id.iv_key_answer,
            R.id.iv_key_menu})
    @Override
    public void onClick(View v) {
        // The preferences are read on each tap, so a change made in the settings screen applies
        // without reopening this one.
        boolean vibrateOn = SharePreferenceUtil.isRemoteVibrateOn();
        boolean keyVoiceOn = SharePreferenceUtil.isRemoteVoiceOn();
        if (keyVoiceOn) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
        if (vibrateOn) {
            vibrator.vibrate(60);
        }

        // -1 means no key to send. The PTZ and keypad cases return early and the default leaves
        // -1, so only mapped keys reach sendParams.
        int keyCode = -1;
        switch (v.getId()) {
            case R.id.iv_key_power: {
                keyCode = KeyEvent.KEYCODE_POWER;
                break;
            }
            case R.id.iv_key_volume_reduce: {
                keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
                break;
            }
            case R.id.iv_key_volume_increase: {
                keyCode = KeyEvent.KEYCODE_VOLUME_UP;
                break;
            }
            case R.id.iv_key_back: {
                keyCode = KeyEvent.KEYCODE_BACK;
                break;
            }
            case R.id.iv_key_mute: {
                // Mute, hang-up and answer use raw numeric codes instead of KeyEvent constants,
                // and they are sent unchanged.
                keyCode = 133;
                break;
            }
            case R.id.iv_key_ptz: {
                Intent intent = new Intent(this, MxRemotePTZActivity.class);
                intent.putExtra("contact_id", contactId);
                startActivity(intent);
                return;
            }
            case R.id.iv_key_hangup: {
                keyCode = 131;
                break;
            }
            case R.id.iv_key_keypad: {
                // The keypad popup gets the contact id and the same feedback objects; no key code
                // is sent from here.
                BottomPopupView mBottomPopupView = new BottomPopupView(this, contact.getId());
                mBottomPopupView.setFeedback(vibrator, soundPool, soundId);
                return;
            }
            case R.id.iv_key_answer: {
                keyCode = 134;
                break;
            }
            case R.id.iv_key_menu: {
                keyCode = KeyEvent.KEYCODE_MENU;
                break;
            }

            default: {
                break;
            }
        }

        // Sends the code as a decimal string under "keycode". For example, volume up gives
        // KEYCODE_VOLUME_UP, 24, which is sent as "24".
        if (keyCode > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("keycode", String.valueOf(keyCode));
            MHCore.getInstance().getPushService().sendParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, contact.getId(), params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen that finished early in initLayout, before the sound pool
        // was created.
        if (soundPool != null) {
            soundPool.stop(soundId);
            soundPool.release();
            soundPool = null;
        }

        if (contact != null) {
            contact.removeWatcher(contactWatcher);
        }
    }

    /**
     * Runs for each watched event. It refreshes the title and options menu when an action bar
     * exists, rechecks the PTZ row against the activity's contact, and returns true.
     */
    MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher() {
        @Override
        public boolean interceptEvent(MHIContact mhiContact, WatchEvent watchEvent) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(contact.getNickname());
                invalidateOptionsMenu();
            }
            if (contact.isBox() && !(null == (ContactUtil.deviceSn(contact)))&& (ContactUtil.deviceSn(contact).startsWith("02") || ContactUtil.deviceSn(contact).startsWith("50"))) {
                layoutSetPTZ.setVisibility(View.VISIBLE);
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.remote_setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // Opens the settings screen with no extras; any other item falls back to the
            // superclass.
            case R.id.action_setting:
                Intent intent = new Intent(this, MxRemoteSettingActivity.class);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
