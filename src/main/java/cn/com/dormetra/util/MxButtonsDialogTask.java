/*
 * Runnable carrying the arguments of DialogUtil.showMxDialogWithButtons in package-private fields
 * set by the caller. run passes them unchanged, and a null focusButton means no button is focused.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.content.DialogInterface;

final class MxButtonsDialogTask implements Runnable {
    Context context;
    String message;
    String title;
    String negativeBtnText;
    DialogInterface.OnClickListener onNegativeClick;
    String positiveBtnText;
    DialogInterface.OnClickListener onPositiveClick;
    Integer focusButton;

    @Override
    public void run() {
        DialogUtil.showMxDialogWithButtons(context, message, title, negativeBtnText, onNegativeClick, positiveBtnText, onPositiveClick, focusButton);
    }
}
