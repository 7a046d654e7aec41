/*
 * A RadioButton that paints a red circle after its normal drawing, with optional white text, once
 * a positive radius is set. Both setters invalidate, so the change appears on the next draw.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 带徽章的RadioButton
 *
 */
public class RadioButtonWithBadge extends RadioButton {

	private Paint paint;
	/**
	 * Stored in pixels. Zero or less means no badge is drawn.
	 */
	private float radius = 0; //圆半径(*屏幕密度density)
	private String badge=""; //徽章内容
	
	public RadioButtonWithBadge(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RadioButtonWithBadge(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setRadius(float _radius){
		// Example: 6 at density 2 becomes a 12 px radius.
		radius = _radius * getResources().getDisplayMetrics().density;
		
		invalidate();
	}
	
	public void setBadge(String _badge){
		badge = _badge;
		
		invalidate();
	}

	@Override 
	public void draw(Canvas canvas) {
	    super.draw(canvas);
	    
	    if(radius>0){
	    	float h = getHeight();
	    	float w = getWidth();
	    	
	    	// Placed right of center, then clamped to stay inside the right edge. With a width of
	    	// 100 and a radius of 6, x = 62. With a width of 20, the clamp gives 13.
	    	float x = w*0.5f+radius*2; // right-top
	    	float y = h*0.25f;
	    	
	    	x = Math.min(x, w-radius-1);
	    	
	    	paint.setColor(Color.RED);
	        canvas.drawCircle(x, y, radius, paint);
	        
	        if(badge!=null && badge.length()>0){
	        	paint.setColor(Color.WHITE);
	        	// y is used as the text baseline and x as its center, through Align.CENTER. The
	        	// paint keeps its default text size.
	        	canvas.drawText(badge, x, y, paint);
	        }
	    }
	}
	
	
}
