/*
 * A custom direction pad view that sorts touches into up, down, left, right and centre by distance
 * and angle from its centre. It highlights the pressed part and sends a matching key code to the
 * device in contactId through the MHCore push service. On ACTION_DOWN, selectDirection sets
 * direction, plays optional feedback and sends the key; ACTION_UP clears direction, and every
 * event triggers onDraw, which paints only the pressed arrow. setRemoteConfigure chooses D-pad
 * keys in SIMPLE mode or F5 to F8 in PTZ mode, where a centre tap posts MessageEventBack on
 * EventBus instead of sending. setRemoteConfigure and setContactId must both be called before the
 * first touch.
 */
package cn.com.dormetra.phonecall.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.SharePreferenceUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.push.IMHPushService;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ControlPanel extends FrameLayout {
	private Drawable leftArrow; // 左边箭头
	private Drawable rightArrow;
	private Drawable upArrow; // 上边箭头
	private Drawable downArrow; // 下边箭头
	private Drawable centerArrow; // 中心按钮
	private int arrowWidth; // 边缘箭头的宽度
	private int arrowHeight; // 边缘箭头的高度

	private float centerRadius; // 中心按钮半径
	private RectF bounds;
	/**
	 * 0 before any touch and -1 after release; neither matches a case in onDraw, so no arrow is
	 * highlighted then.
	 */
	private int direction = 0; // 1:上，2：下, 3：左， 4：右， 5：中心

	private float centerX; // 中心按钮的圆心
	private float centerY; // 中心按钮的圆心

	private long contactId;

	private Vibrator vibrator;

	private SoundPool soundPool;
	private int soundId;

	private ControlModeEnum controlMode;

	public enum ControlModeEnum {
		SIMPLE, PTZ
	};

	/**
	 * Empty event posted on the default EventBus when the centre is tapped in PTZ mode;
	 * subscribers can only react to its type.
	 */
	public class MessageEventBack {
	};

	public ControlPanel(Context context) {
		this(context, null);
	}

	public ControlPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ControlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ControlPanelDrawable);

		// Styleable indices used here: 0 up, 1 down, 2 left, 3 right, 4 centre.
		leftArrow = a.getDrawable(2);
		rightArrow = a
				.getDrawable(3);
		upArrow = a.getDrawable(0);
		downArrow = a.getDrawable(1);
		centerArrow = a
				.getDrawable(4);

		a.recycle();

		Drawable d = getResources().getDrawable(
				R.drawable.remote_direction_noraml);
		// The hit-test frame and centre point come from this drawable's intrinsic size, not from
		// the view's measured size.
		arrowWidth = d.getIntrinsicWidth();
		arrowHeight = d.getIntrinsicHeight();

		// Integer division happens before the float assignment, so a 121-pixel-wide centre image
		// gives a radius of 60.0.
		centerRadius = centerArrow.getIntrinsicWidth() / 2;

		bounds = new RectF(0, 0, arrowWidth, arrowHeight);

		// Also integer division; e.g. an arrowWidth of 301 gives a centerX of 150.0.
		centerX = arrowWidth / 2;
		centerY = arrowHeight / 2;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selectDirection(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// Clears the highlight on release; ACTION_MOVE keeps the direction chosen on the
			// press, so sliding never sends another key.
			direction = -1;
			break;
		}

		invalidate();
		// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;

	}

	private void selectDirection(float x, float y) {
		double d = Math.sqrt((x - centerX) * (x - centerX) + (y - centerY)
				* (y - centerY));

		// 如果点在圆内则选择中心点
		if (d - centerRadius < 0.000001f) {
			direction = 5;
		} else {
			// 计算触点相对圆心的角度（0度向右，逆时针增加），范围从0到360
			int angle = (int) ((180 * Math.atan2(centerY - y, x - centerX) / Math.PI) + 360) % 360;
			if (angle >= 45 && angle < 135) { // 向上
				direction = 1;
			} else if (angle >= 135 && angle < 225) { // 向左
				direction = 3;
			} else if (angle >= 225 && angle < 315) { // 向下
				direction = 2;
			} else { // 向右
				direction = 4;
			}

		}

		// Feedback runs on every press before the key is chosen, even for a centre tap in PTZ
		// mode.
		boolean vibrateOn = SharePreferenceUtil.isRemoteVibrateOn();
		if (SharePreferenceUtil.isRemoteVoiceOn()) {
			soundPool.play(soundId, 1f, 1f, 0, 0, 1);
		}
		if (vibrateOn) {
			vibrator.vibrate(60);
		}

		int keyCode = -1;
		switch (direction) {
		case 1:
			keyCode = KeyEvent.KEYCODE_DPAD_UP;
			// In PTZ mode the directions map to F5 up, F6 down, F7 left and F8 right; a null
			// controlMode behaves like SIMPLE.
			if (controlMode == ControlModeEnum.PTZ)
				keyCode = KeyEvent.KEYCODE_F5;
			break;
		case 2:
			keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
			if (controlMode == ControlModeEnum.PTZ)
				keyCode = KeyEvent.KEYCODE_F6;
			break;
		case 3:
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			if (controlMode == ControlModeEnum.PTZ)
				keyCode = KeyEvent.KEYCODE_F7;
			break;
		case 4:
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			if (controlMode == ControlModeEnum.PTZ)
				keyCode = KeyEvent.KEYCODE_F8;
			break;
		case 5:
			keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
			if (controlMode == ControlModeEnum.PTZ) {
				EventBus.getDefault().post(new MessageEventBack());
				return;
			}
			break;
		default:
			break;
		}

		// This message carries only keycode, with no type parameter as the popup keypads add.
		if (keyCode > 0) {
			HashMap<String, String> map = new HashMap<>();
			map.put("keycode", String.valueOf(keyCode));

			MHCore.getInstance()
					.getPushService()
					.sendParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE,
							contactId, map);

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float offsetX = 0;
		float offsetY = 0;
		Bitmap b = null;
		switch (direction) {
		case 1: // 上
			offsetY = 0;
			// Each arrow is drawn at its intrinsic size inside the bounds frame; e.g. bounds 300
			// wide and an up arrow 100 wide give offsetX 100, centring it at the top.
			offsetX = (bounds.width() - upArrow.getIntrinsicWidth()) / 2;
			b = toBitmap(upArrow);
			canvas.drawBitmap(b, offsetX, offsetY, null);
			break;
		case 2: // 下
			offsetY = bounds.height() - downArrow.getIntrinsicHeight();
			offsetX = (bounds.width() - downArrow.getIntrinsicWidth()) / 2;
			b = toBitmap(downArrow);
			canvas.drawBitmap(b, offsetX, offsetY, null);
			break;
		case 3: // 左
			offsetY = (bounds.height() - leftArrow.getIntrinsicHeight()) / 2;
			offsetX = 0;
			b = toBitmap(leftArrow);
			canvas.drawBitmap(b, offsetX, offsetY, null);
			break;
		case 4: // 右
			offsetY = (bounds.height() - rightArrow.getIntrinsicHeight()) / 2;
			offsetX = bounds.width() - rightArrow.getIntrinsicWidth();
			b = toBitmap(rightArrow);
			canvas.drawBitmap(b, offsetX, offsetY, null);
			break;
		case 5: // 中心
			offsetY = (bounds.height() - centerArrow.getIntrinsicHeight()) / 2;
			offsetX = (bounds.width() - centerArrow.getIntrinsicWidth()) / 2;
			b = toBitmap(centerArrow);
			canvas.drawBitmap(b, offsetX, offsetY, null);
			break;

		}
	}

	private Bitmap toBitmap(Drawable d) {
		// Every arrow drawable must be a BitmapDrawable, or this cast throws ClassCastException
		// during drawing.
		BitmapDrawable bd = (BitmapDrawable) d;

		return bd.getBitmap();
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setRemoteConfigure(Vibrator vibrator, SoundPool soundPool,
								   int soundId, ControlModeEnum simple) {
		this.vibrator = vibrator;
		this.soundPool = soundPool;
		this.soundId = soundId;
		// The parameter named simple carries whichever mode is passed, not only SIMPLE.
		this.controlMode = simple;
	}

}
