/*
 * A ViewPager whose touch handlers swallow any exception thrown by the base class.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MxViewPager extends ViewPager {

	
	public MxViewPager(Context context) {
		this(context, null);
	}
	
	public MxViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean r = false;
		// When the base class throws, the event is reported as not handled (false) rather than
		// crashing.
		try {
			r = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
		}
		return r;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean r = false;
		try {
			r = super.onTouchEvent(ev);
		} catch (Exception e) {
		}
		return r;
	}

}
