/*
 * Runnable holding the arguments for DialogUtil.showMxCancelableDialog. The caller fills the
 * fields and run shows the full-width two-button dialog, leaving focus alone when focusButton is
 * null.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.content.DialogInterface;

final class MxCancelableDialogTask implements Runnable {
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
        DialogUtil.showMxCancelableDialog(context, message, title, negativeBtnText, onNegativeClick, positiveBtnText, onPositiveClick, focusButton);
    }
}
