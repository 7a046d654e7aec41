/*
 * Runnable that calls DialogUtil.showMxSingleButtonDialog with its fields, giving a full-width
 * dialog with one positive button.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.content.DialogInterface;

final class MxSingleButtonDialogTask implements Runnable {
    Context context;
    String message;
    String title;
    String positiveBtnText;
    DialogInterface.OnClickListener onPositiveClick;

    @Override
    public void run() {
        DialogUtil.showMxSingleButtonDialog(context, message, title, positiveBtnText, onPositiveClick);
    }
}
