// Stand-in for the umeng SDK (share): BaseDialog, base of its dialogs.
package com.umeng.socialize.view.frame;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    /** The screen width in pixels. */
    protected int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
