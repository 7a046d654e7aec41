/*
 * A View that draws nothing of its own. It keeps a set of indicator views and moves them on each
 * of its own layout passes. Each registered indicator gets layout margins that center it on the
 * top-right corner of the rectangle WidgetUtil.getRectInAncestor reports for the indicator's
 * parent and this view. After repositioning, an optional listener receives this view's layout
 * bounds.
 */
package cn.com.dormetra.ui.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.com.dormetra.util.WidgetUtil;

import java.util.HashSet;

import junit.framework.Assert;

public class MxPositionIndicatorView extends View {
	private OnLayoutListener layoutListener;
	/**
	 * A set, so adding the same view twice keeps one entry. Nothing in this class removes an
	 * indicator.
	 */
	private HashSet<View> indicators = new HashSet<View>();

	public static interface OnLayoutListener {
		void onLayout2(boolean changed, int left, int top, int right, int bottom);
	};

	public MxPositionIndicatorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MxPositionIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MxPositionIndicatorView(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

    @SuppressLint("WrongCall")
    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		// Repositioning uses each indicator's measured size, so the indicators need to have been
		// measured before this view lays out.
		updateIndicators();
		
		if(layoutListener!=null){
			layoutListener.onLayout2(changed, left, top, right, bottom);
		}

	}
    
    public void setOnLayoutListener(OnLayoutListener layoutListener) {
		this.layoutListener = layoutListener;
	}
    
    public void addIndicator(View view){
    	// Registration fails with a JUnit AssertionFailedError unless WidgetUtil.isDescendant
    	// holds for the indicator's parent and this view.
    	Assert.assertTrue(WidgetUtil.isDescendant(view.getParent(), this));

    	indicators.add(view);
    }
    
    private void updateIndicators(){
    	for(View view : this.indicators){
    		positionIndicator(view);
    	}
    }
    
    
    // 把指示器的中心放在本视图的右上角
    private void positionIndicator(View view){
    	Rect frame = WidgetUtil.getRectInAncestor(view.getParent(), this, true);
    	
    	int w = view.getMeasuredWidth();
    	int h = view.getMeasuredHeight();
    	// Example: a frame right edge of 300 and top of 20, with a 24x24 indicator, gives margins
    	// of 288 and 8.
    	WidgetUtil.setLayoutMargins(view,
         		frame.right - w/2,
         		frame.top - h/2,
         		null, 
         		null);
    }

}
