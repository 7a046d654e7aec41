/*
 * Dismisses the popupWindow of the linked PopupWindows when a touch event's action code is 4, and
 * consumes that event; all other events pass through.
 */
package cn.com.dormetra.ui.layout.quickaction;

import android.view.MotionEvent;
import android.view.View;

class PopupWindows$1 implements View.OnTouchListener {
    PopupWindows val$popupWindows;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == 4) {
            this.val$popupWindows.popupWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
