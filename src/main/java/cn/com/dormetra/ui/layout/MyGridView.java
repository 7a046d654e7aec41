/*
 * A GridView that, on API level 19 only, claims to be in touch mode whenever it has no focus.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * On KITKAT, reports touch mode while the view has no focus.
     */
    @Override
    public boolean isInTouchMode() {
        // The check is exact equality, so only KitKat itself takes this branch. Other levels keep
        // the platform behaviour.
        if (Build.VERSION_CODES.KITKAT == Build.VERSION.SDK_INT) {
            return (!hasFocus() || super.isInTouchMode());
        } else
            return super.isInTouchMode();
    }
}
