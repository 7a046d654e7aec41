/*
 * OnShowListener that focuses dialog's positive button when positive is true, otherwise the
 * negative one; both fields must be set before it is registered.
 */
package cn.com.dormetra.util;

import android.content.DialogInterface;

final class FocusButtonOnShowListener implements DialogInterface.OnShowListener {
    MxDialog dialog;
    boolean positive;

    @Override
    public void onShow(DialogInterface dialog1) {
        dialog.getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).requestFocus();
    }
}
