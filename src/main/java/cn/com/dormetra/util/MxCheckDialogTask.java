/*
 * Runnable bundling every argument of DialogUtil.showMxCheckDialog, the one variant that takes
 * both a checkbox with its initial state and a neutral button. The caller sets the fields
 * directly; unset ones stay null or false, and run passes them on unchanged.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.content.DialogInterface;

final class MxCheckDialogTask implements Runnable {
    Context context;
    String checkBoxTxt;
    boolean checkBoxStatus;
    String message;
    String title;
    String negativeBtnText;
    MxDialog.onClickListenerWithCheck onNegativeClick;
    String positiveBtnText;
    MxDialog.onClickListenerWithCheck onPositiveClick;
    String neutralBtnText;
    DialogInterface.OnClickListener onNeutralClick;
    Integer focusButton;

    @Override
    public void run() {
        DialogUtil.showMxCheckDialog(context, checkBoxTxt, checkBoxStatus, message, title, negativeBtnText, onNegativeClick, positiveBtnText, onPositiveClick, neutralBtnText, onNeutralClick, focusButton);
    }
}
