/*
 * A bottom popup with nine keys, each sending a fixed letter key code with type "1" to the device
 * in contactId through the MHCore push service. The constructor stores hideExtraKeys and then
 * calls setupPopup. setupPopup inflates the layout, dims the activity window, optionally hides
 * four keys, wires the controls to onClick and shows the popup. onClick plays optional sound and
 * vibration, dismisses for the keypad icon or cancel button, and otherwise sends the key while the
 * popup stays open. setFeedback must supply the Vibrator and SoundPool before a tap whenever the
 * matching preference is on.
 */
package cn.com.dormetra.phonecall.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.SharePreferenceUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.push.IMHPushService;

import java.util.HashMap;

public class LocationPopupView extends PopupWindow implements
		View.OnClickListener {
	// 矩阵按钮布局
	private ViewGroup numberKey1Layout;
	private ViewGroup numberKey2Layout;
	private ViewGroup numberKey3Layout;
	private ViewGroup numberKey4Layout;
	private ViewGroup numberKey5Layout;
	private ViewGroup numberKey6Layout;
	private ViewGroup numberKey7Layout;
	private ViewGroup numberKey8Layout;
	private ViewGroup numberKey9Layout;
	/** 键盘取消图标 */
	private ImageView keypadIcon;
	/** 键盘取消按钮 */
	private Button cancelButton;

	private Activity activity;
	private long contactId;

	/**
	 * Read inside setupPopup, so it has to be set before that call.
	 */
	private boolean hideExtraKeys;
	private Vibrator vibrator;
	private SoundPool soundPool;
	private int soundId;

	/**
	 * 创建并显示弹出框
	 * 
	 * @param activity
	 * @param contactId
	 */
	private void setupPopup(Activity activity, long contactId) {
		this.activity = activity;
		this.contactId = contactId;

		LayoutInflater inflater = this.activity.getLayoutInflater();
		View contentView = inflater.inflate(
				R.layout.location_layout_bottom_popupview, null);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(contentView);
		this.setFocusable(true);

		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		// Dims the activity window to 25% opacity until dismiss puts it back to 1.
		params.alpha = 0.25f;
		activity.getWindow().setAttributes(params);

		ColorDrawable dw = new ColorDrawable(this.activity.getResources()
				.getColor(R.color.blank_space));
		this.setBackgroundDrawable(dw);

		numberKey1Layout = (ViewGroup) contentView
				.findViewById(R.id.sl_number1);
		numberKey2Layout = (ViewGroup) contentView
				.findViewById(R.id.sl_number2);
		numberKey3Layout = (ViewGroup) contentView
				.findViewById(R.id.sl_number3);
		numberKey4Layout = (ViewGroup) contentView
				.findViewById(R.id.sl_number4);
		numberKey5Layout = (ViewGroup) contentView
				.findViewById(R.id.sl_number5);
		numberKey6Layout = (ViewGroup) contentView
				.findViewById(R.id.sl_number6);
		numberKey7Layout = (ViewGroup) contentView
				.findViewById(R.id.sl_number7);
		numberKey8Layout = (ViewGroup) contentView
				.findViewById(R.id.sl_number8);
		numberKey9Layout = (ViewGroup) contentView
				.findViewById(R.id.sl_number9);
		keypadIcon = (ImageView) contentView.findViewById(R.id.iv_key_keypad);
		cancelButton = (Button) contentView
				.findViewById(R.id.btn_key_keypad_cancel);

		// INVISIBLE keeps the space of keys 2, 7, 8 and 9, so the remaining five stay in place.
		if (hideExtraKeys) {
			// 隐藏不需要的矩阵键盘
			numberKey2Layout.setVisibility(View.INVISIBLE);
			numberKey7Layout.setVisibility(View.INVISIBLE);
			numberKey8Layout.setVisibility(View.INVISIBLE);
			numberKey9Layout.setVisibility(View.INVISIBLE);
		}

		// All eleven controls share this listener and are told apart by view id in onClick.
		numberKey1Layout.setOnClickListener(this);
		numberKey2Layout.setOnClickListener(this);
		numberKey3Layout.setOnClickListener(this);
		numberKey4Layout.setOnClickListener(this);
		numberKey5Layout.setOnClickListener(this);
		numberKey6Layout.setOnClickListener(this);
		numberKey7Layout.setOnClickListener(this);
		numberKey8Layout.setOnClickListener(this);
		numberKey9Layout.setOnClickListener(this);
		keypadIcon.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		View view = LayoutInflater.from(activity).inflate(
				R.layout.activity_mx_remote, null);
		// The popup is on screen before the constructor returns.
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
		showAsDropDown(contentView);

	}

	public LocationPopupView(Activity activity, long contactId,
			boolean extraKeysHide) {
		// Assigned before setupPopup because setupPopup reads it when deciding which keys to hide.
		this.hideExtraKeys = extraKeysHide;
		setupPopup(activity, contactId);
	}

	@Override
	public void dismiss() {
		// Restores full window opacity; only the keypad icon and cancel button close the popup
		// from onClick.
		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		params.alpha = 1f;
		activity.getWindow().setAttributes(params);
		super.dismiss();
	}

	@Override
	public void onClick(View v) {

		// Feedback comes before the id switch, so cancel taps also click and buzz.
		boolean vibrateOn = SharePreferenceUtil.isRemoteVibrateOn();
		if (SharePreferenceUtil.isRemoteVoiceOn()) {
			soundPool.play(soundId, 1f, 1f, 0, 0, 1);
		}
		if (vibrateOn) {
			vibrator.vibrate(60);
		}

		// Stays -1 for the cancel controls and unknown ids, so nothing is sent for them. Keys 1 to
		// 9 send A, F, C, B, G, D, H, E and I, not letters in order; e.g. key 2 sends KEYCODE_F.
		int keyCode = -1;
		switch (v.getId()) {
		case R.id.iv_key_keypad:// 点击键盘图标取消
		case R.id.btn_key_keypad_cancel:
			dismiss();
			return;

		// 矩阵按键事件
		case R.id.sl_number1:
			keyCode = KeyEvent.KEYCODE_A;
			break;
		case R.id.sl_number2:
			keyCode = KeyEvent.KEYCODE_F;
			break;
		case R.id.sl_number3:
			keyCode = KeyEvent.KEYCODE_C;
			break;
		case R.id.sl_number4:
			keyCode = KeyEvent.KEYCODE_B;
			break;
		case R.id.sl_number5:
			keyCode = KeyEvent.KEYCODE_G;
			break;
		case R.id.sl_number6:
			keyCode = KeyEvent.KEYCODE_D;
			break;
		case R.id.sl_number7:
			keyCode = KeyEvent.KEYCODE_H;
			break;
		case R.id.sl_number8:
			keyCode = KeyEvent.KEYCODE_E;
			break;
		case R.id.sl_number9:
			keyCode = KeyEvent.KEYCODE_I;
			break;
		default:
			break;
		}

		// Every key sends type "1" and, unlike the digits in BottomPopupView, does not dismiss, so
		// several keys can be sent from one opening.
		if (keyCode > 0) {
			HashMap<String, String> map = new HashMap<>();
			map.put("keycode", String.valueOf(keyCode));
			map.put("type", "1");
			MHCore.getInstance()
					.getPushService()
					.sendParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE,
							contactId, map);
		}

	}

	/**
	 * 设置按键按下的声音和震动
	 * 
	 * @param vibrator
	 * @param soundPool
	 * @param soundId
	 */
	public void setFeedback(Vibrator vibrator, SoundPool soundPool, int soundId) {
		// Until this runs, soundPool and vibrator are null and onClick uses them directly.
		this.vibrator = vibrator;
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

}
