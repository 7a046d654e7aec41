/*
 * A FrameLayout that can force its measured size to a 16:9 ratio, or to the full display size,
 * depending on a scale type read from its styled attribute. The constructor stores the raw
 * attribute string, and getScaleType turns it into an enum on every measure pass. onMeasure
 * computes a width and height, then hands them to FrameLayout as EXACTLY specs, so the children
 * are measured against that box. onLayout sets a flag and then forwards the layout bounds to an
 * optional listener.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

import java.util.Locale;

/**
 * 会议窗口框架，按配置的比例调整布局尺寸。
 *
 */
public class MxConfFrameLayout extends FrameLayout {

	/**
	 * Raw attribute text. Null or empty means NONE; any other value must upper-case to an enum
	 * constant name.
	 */
	private String scaleType; // none, w2h, h2w（w和h分别表示宽和高, 2表示to）
	boolean hasLaidOut = false;
	
	boolean fullScreen = false;
	
	 static enum ScaleType {
		W2H,H2W,NONE
	}
	
	public MxConfFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta =  context.obtainStyledAttributes(
				attrs, R.styleable.MxConfFrameLayout);
		scaleType = ta.getString(0);
		ta.recycle();
	}

	//转换参数值，若没有设置默认为不进行比例适应
	private ScaleType getScaleType() {
		if (scaleType == null || scaleType.length() == 0) {
			return ScaleType.NONE;
		} else {
			// Enum.valueOf throws IllegalArgumentException for any string that does not upper-case
			// to W2H, H2W or NONE, so an unknown attribute value fails on the first measure.
			return ScaleType.valueOf(scaleType.toUpperCase(Locale.getDefault()));
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ScaleType st = getScaleType();
		if (st == ScaleType.NONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int w, h;
			
			// Full screen ignores both the parent's measure specs and the scale direction, and
			// takes the display's pixel size as is.
			if(fullScreen){//全屏
				DisplayMetrics dm = getResources().getDisplayMetrics();
			    w = dm.widthPixels;
			    h = dm.heightPixels;

			}else{
				w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
				h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
				
				// The same 16:9 test serves both modes, with integer math. Under H2W a height of
				// 360 gives a width of 640. Under W2H a width of 1280 gives a height of 720. When
				// the sizes already match, both are kept.
				if(w !=h*16/9){
					if (st == ScaleType.H2W) {
						w = h * 16 / 9;
					} else if (st == ScaleType.W2H) {
						h = w * 9 / 16;
					}
				}
						
			}
		

			// EXACTLY makes FrameLayout adopt these sizes whatever the parent's specs allowed.
			w = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
			h = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
			
			super.onMeasure(w, h);
		}
	}
	
	private WidgetUtil.OnLayoutListener layoutListener;
	
	public void setOnLayoutListener(WidgetUtil.OnLayoutListener layoutListener) {
		this.layoutListener = layoutListener;
	}


	@Override
	public void requestLayout() {
		super.requestLayout();
	};
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		hasLaidOut = true;
		
		super.onLayout(changed, left, top, right, bottom);
		if(layoutListener!=null){
			// Runs after FrameLayout has laid out the children, and passes this view's own bounds
			// in its parent's coordinates.
			layoutListener.onLayout(changed, left, top, right, bottom);
		}

	}
	
	public void setFullScreen(boolean state){
		fullScreen = state;
	}
	
}
