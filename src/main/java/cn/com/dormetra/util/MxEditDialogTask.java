/*
 * Runnable whose fields mirror DialogUtil.showMxEditDialog's parameters. run shows the edit
 * dialog, focusing the input field only when isFocusOnInputEdit is true.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.content.DialogInterface;

final class MxEditDialogTask implements Runnable {
    Context context;
    String message;
    String title;
    int inputType;
    String hint;
    DialogInterface.OnClickListener onNegativeClick;
    MxDialog.OnEditDialogListener onPositiveClick;
    boolean isFocusOnInputEdit;

    @Override
    public void run() {
        DialogUtil.showMxEditDialog(context, message, title, inputType, hint, onNegativeClick, onPositiveClick, isFocusOnInputEdit);
    }
}
