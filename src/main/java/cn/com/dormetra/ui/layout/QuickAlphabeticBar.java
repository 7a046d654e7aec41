/*
 * A vertical index bar that draws the entries of letters, one per equal-height cell, as a block
 * centered vertically. It highlights the selected entry. A touch's y coordinate is mapped to a
 * cell index; on a change of index, the listener is told and the optional overlay TextView shows
 * the letter. ACTION_UP clears the selection, restores a transparent background and hides the
 * overlay. getCellHeight and getLetterY are shared by drawing and hit-testing, so what is drawn
 * and what is touched use the same geometry.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 字母索引
 *
 */
public class QuickAlphabeticBar extends View {

	public static final String[] LETTERS = new String[] { "↑", "☆", "A", "B",
			"C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * Public and mutable. Its size sets how many cells are drawn and hit-tested.
	 */
	public ArrayList<String> letters = new ArrayList<String>(
			Arrays.asList(LETTERS));
	/**
	 * -1 means no entry is selected.
	 */
	private int selectedIndex = -1;

	private OnTouchingLetterChangedListener touchingLetterListener;
	private TextView overlay;

	private Paint paint = new Paint();

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView mTextDialog) {
		this.overlay = mTextDialog;
	}

	private int getCellHeight() {
		// Divides by one more than the larger of the default count and the list size. For a height
		// of 600 with 29 entries, that is 600 / 30 = 20 px, so a shorter list keeps the same cell
		// height.
		return getHeight() / (Math.max(LETTERS.length, letters.size()) + 1);
	}

	/**
	 * 获取第一个字母的Y坐标
	 * 
	 * @param _1stWithoutFontOffset
	 *            为false时减去字体顶部的偏移
	 * @return 第一个字母的Y坐标
	 */
	private int getLetterY(boolean _1stWithoutFontOffset) {
		int i = getCellHeight();
		// Centers the block of cells. Example: (600 - 20 * 29) / 2 = 10.
		float firstLetterY = (getHeight() - i * letters.size()) / 2.0f;
		if (!_1stWithoutFontOffset) {
			// FontMetrics.top is negative, so subtracting it moves the drawing baseline down by
			// the font's ascent.
			firstLetterY -= paint.getFontMetrics().top;
		}
		return (int) (firstLetterY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int cellHeight = getCellHeight();
		int firstLetterY = getLetterY(false);

		// Paint is set up again on each pass because the reset at the end of the loop clears
		// color, size and typeface.
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(Color.parseColor("#ADB3BC"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(DensityUtil.dpToPxWithSystemDensity(10.0f));

			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}

			// Horizontally centers each glyph by its measured width.
			float xPos = w / 2 - paint.measureText(letters.get(i)) / 2;
			canvas.drawText(letters.get(i), xPos, firstLetterY + cellHeight * i,
					paint);
			paint.reset();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		int oldChoose = selectedIndex;
		final OnTouchingLetterChangedListener listener = touchingLetterListener;
		final int cellHeight = getCellHeight();
		final int firstLetterY = getLetterY(true);
		// Hit-testing uses the cell top without the font offset. Example: y = 55, first = 10, cell
		// = 20 gives 45 / 20 = 2, which is "A". A touch at y = 5 gives -0.25, which the cast
		// truncates to 0.
		final int c = (int) ((y - firstLetterY) / cellHeight);

		switch (action) {
		// Every other action, including down, move and cancel, goes to the default branch.
		case MotionEvent.ACTION_UP:
			setDefaultChoose();
			break;
		default:
			setBackgroundResource(R.drawable.sidebar_background);
			// The listener and overlay fire only when the index changes, so dragging within one
			// cell does not repeat the callback.
			if (oldChoose != c) {
				if (c >= 0 && c < letters.size()) {
					if (listener != null) {
						listener.onTouchingLetterChanged(letters.get(c));

					}
					if (overlay != null) {
						overlay.setText(letters.get(c));
						overlay.setVisibility(View.VISIBLE);
					}
					selectedIndex = c;
					invalidate();
				}
			}
			break;
		}
		// Consumes every event, so the bar keeps receiving the whole gesture after the down event.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.touchingLetterListener = onTouchingLetterChangedListener;
	}

	/**
	 * Also called on ACTION_UP. Resetting to -1 lets the next touch on the same letter fire again.
	 */
	public void setDefaultChoose() {
		setBackgroundColor(Color.TRANSPARENT);
		selectedIndex = -1;
		invalidate();
		if (overlay != null) {
			overlay.setVisibility(View.INVISIBLE);
		}
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

}
