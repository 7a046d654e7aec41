/*
 * A bottom popup keypad that turns taps on digit, delete and text-confirm controls into
 * remote-control messages. It sends these through the MHCore push service to the device in
 * contactId. Both constructors call setupPopup, which inflates the layout, dims the activity
 * window, wires the controls to onClick and shows the popup at once. onClick first gives optional
 * sound and vibration feedback. It then dismisses, sends the typed text, or maps the tapped view
 * to an Android key code and sends it with a type flag chosen by ptzMode. setFeedback must supply
 * the Vibrator and SoundPool before any tap while the matching preference is on, because onClick
 * uses them without checks.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.MxRemotePTZActivity;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.push.IMHPushService;

import java.util.HashMap;

public class BottomPopupView extends PopupWindow implements
		View.OnClickListener {
	// 数字键及删除键按钮布局
	private ViewGroup numberKey1Layout;
	private ViewGroup numberKey2Layout;
	private ViewGroup numberKey3Layout;
	private ViewGroup numberKey4Layout;
	private ViewGroup numberKey5Layout;
	private ViewGroup numberKey6Layout;
	private ViewGroup numberKey7Layout;
	private ViewGroup numberKey8Layout;
	private ViewGroup numberKey9Layout;
	private ViewGroup numberKey0Layout;
	private ViewGroup deleteKeyLayout;
	/** 键盘取消图标 */
	private ImageView keypadIcon;
	/** 键盘取消按钮 */
	private Button cancelButton;
	/** 远程文本编辑框 */
	private EditText remoteTextEdit;
	/** 远程文本确定按钮 */
	private Button confirmButton;

	/**
	 * Null after the two-argument constructor; only SETPTZ switches a digit send to type "0" with
	 * a success toast, and every other value, null included, sends type "1".
	 */
	private MxRemotePTZActivity.RemotePTZEnum ptzMode;

	private Activity activity;
	private long contactId;

	private Vibrator vibrator;
	private SoundPool soundPool;
	/**
	 * Sound played through soundPool on each tap while the remote voice preference is on.
	 */
	private int soundId;

	/**
	 * 针对盒子
	 * 
	 * @param activity
	 * @param contactId
	 */
	private void setupPopup(Activity activity, long contactId) {
		// Kept for dismiss, which restores the window alpha through it, and for hiding the soft
		// keyboard after a text send.
		this.activity = activity;
		this.contactId = contactId;

		LayoutInflater inflater = this.activity.getLayoutInflater();
		View contentView = inflater.inflate(R.layout.layout_bottom_popupview,
				null);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(contentView);
		// Focusable so the EditText inside the popup can take focus and keyboard input.
		this.setFocusable(true);

		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		// Fades the whole activity window to 25% opacity while the popup is up; dismiss sets it
		// back to 1.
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
		numberKey0Layout = (ViewGroup) contentView
				.findViewById(R.id.sl_number0);
		deleteKeyLayout = (ViewGroup) contentView.findViewById(R.id.sl_delete);
		keypadIcon = (ImageView) contentView.findViewById(R.id.iv_key_keypad);
		cancelButton = (Button) contentView
				.findViewById(R.id.btn_key_keypad_cancel);
		remoteTextEdit = (EditText) contentView
				.findViewById(R.id.remote_text_edit);
		confirmButton = (Button) contentView
				.findViewById(R.id.btn_remote_text_confirm);

		// All fourteen controls share this one listener, and onClick tells them apart by view id.
		numberKey1Layout.setOnClickListener(this);
		numberKey2Layout.setOnClickListener(this);
		numberKey3Layout.setOnClickListener(this);
		numberKey4Layout.setOnClickListener(this);
		numberKey5Layout.setOnClickListener(this);
		numberKey6Layout.setOnClickListener(this);
		numberKey7Layout.setOnClickListener(this);
		numberKey8Layout.setOnClickListener(this);
		numberKey9Layout.setOnClickListener(this);
		numberKey0Layout.setOnClickListener(this);
		deleteKeyLayout.setOnClickListener(this);
		keypadIcon.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		View view = LayoutInflater.from(activity).inflate(
				R.layout.activity_mx_remote, null);
		// Shown from inside setup, so the popup is already on screen when either constructor
		// returns.
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
		showAsDropDown(contentView);

	}

	public BottomPopupView(Activity activity, long contactId) {
		setupPopup(activity, contactId);
	}

	/**
	 * 针对盒子，且是预置位按键弹出框
	 * 
	 * @param activity
	 * @param contactId
	 * @param modePTZ
	 */
	public BottomPopupView(Activity activity, long contactId,
			MxRemotePTZActivity.RemotePTZEnum modePTZ) {
		setupPopup(activity, contactId);

		this.ptzMode = modePTZ;

		// Preset variant: makes the cancel button visible and hides the keypad icon and delete
		// key; INVISIBLE keeps their space, so the other keys do not shift.
		cancelButton.setVisibility(View.VISIBLE);
		keypadIcon.setVisibility(View.INVISIBLE);
		deleteKeyLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void dismiss() {
		// Undoes the 0.25 dimming from setupPopup before the window closes; the cancel controls
		// and every digit send close through here.
		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		params.alpha = 1f;
		activity.getWindow().setAttributes(params);
		super.dismiss();
	}

	@Override
	public void onClick(View v) {

		// Feedback runs before the switch, so taps that end in a validation toast also click and
		// buzz.
		boolean vibrateOn = SharePreferenceUtil.isRemoteVibrateOn();
		if (SharePreferenceUtil.isRemoteVoiceOn()) {
			soundPool.play(soundId, 1f, 1f, 0, 0, 1);
		}
		if (vibrateOn) {
			vibrator.vibrate(60);
		}

		// Stays -1 for cancel, confirm and unknown ids, so the keyCode > 0 test below sends
		// nothing for them.
		int keyCode = -1;
		switch (v.getId()) {
		case R.id.iv_key_keypad:// 点击键盘图标取消
		case R.id.btn_key_keypad_cancel:
			dismiss();
			return;
		case R.id.btn_remote_text_confirm:
			String text = remoteTextEdit.getText().toString();
			// Only text of 1 to 12 characters is sent, as one "text" parameter; empty or longer
			// input only shows a toast and leaves the field as it is, e.g. 13 characters fails the
			// next check.
			if (text.length() == 0) {
				WidgetUtil.showToast("请输入内容");
				return;
			}
			if (text.length() > 12) {
				WidgetUtil.showToast("单次输入内容过长");
				return;
			}
			HashMap<String, String> map = new HashMap<>();
			map.put("text", text);
			MHCore.getInstance()
					.getPushService()
					.sendParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE,
							contactId, map);
			// After a send the field is cleared and the soft keyboard hidden, but the popup stays
			// open for more text.
			remoteTextEdit.setText("");
			WidgetUtil.hideSoftInputFromView(activity, remoteTextEdit);
			return;

			// 数字键及删除键按键事件
		case R.id.sl_number1:
			keyCode = KeyEvent.KEYCODE_1;
			break;
		case R.id.sl_number2:
			keyCode = KeyEvent.KEYCODE_2;
			break;
		case R.id.sl_number3:
			keyCode = KeyEvent.KEYCODE_3;
			break;
		case R.id.sl_number4:
			keyCode = KeyEvent.KEYCODE_4;
			break;
		case R.id.sl_number5:
			keyCode = KeyEvent.KEYCODE_5;
			break;
		case R.id.sl_number6:
			keyCode = KeyEvent.KEYCODE_6;
			break;
		case R.id.sl_number7:
			keyCode = KeyEvent.KEYCODE_7;
			break;
		case R.id.sl_number8:
			keyCode = KeyEvent.KEYCODE_8;
			break;
		case R.id.sl_number9:
			keyCode = KeyEvent.KEYCODE_9;
			break;
		case R.id.sl_number0:
			keyCode = KeyEvent.KEYCODE_0;
			break;
		case R.id.sl_delete:
			keyCode = KeyEvent.KEYCODE_DEL;
			break;
		default:
			break;
		}

		if (keyCode > 0) {
			// A digit closes the popup in both branches; e.g. tapping 5 sends keycode "12", the
			// value of KEYCODE_5, with type "0" in SETPTZ mode and "1" otherwise.
			if (ptzMode == MxRemotePTZActivity.RemotePTZEnum.SETPTZ) {// 当前为设置预置位
				HashMap<String, String> map = new HashMap<>();
				map.put("keycode", String.valueOf(keyCode));
				map.put("type", "0");
				MHCore.getInstance()
						.getPushService()
						.sendParams(
								IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE,
								contactId, map);
				WidgetUtil.showToast("设置预置位成功");
				dismiss();
			} else {// 当前为普通模式
				HashMap<String, String> map = new HashMap<>();
				map.put("keycode", String.valueOf(keyCode));
				map.put("type", "1");
				MHCore.getInstance()
						.getPushService()
						.sendParams(
								IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE,
								contactId, map);
				dismiss();
			}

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
