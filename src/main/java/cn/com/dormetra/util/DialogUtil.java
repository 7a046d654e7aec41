/*
 * Builds and shows the app's dialogs, either platform AlertDialogs or MxDialogs, with fixed or
 * caller-given button texts and listeners. Each show method builds through a builder and may add
 * an OnShowListener that moves focus to a button or the edit field. It then calls show inside a
 * try that only logs failures, and returns the dialog either way. The Async variants wrap the
 * matching method in a Runnable for ThreadUtil.runOnMainThread and return nothing, because the
 * dialog is created inside that Runnable.
 */
package cn.com.dormetra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvilix.mhsdk.util.ThreadUtil;

public class DialogUtil {

    /**
     * Posts createInputDialog through ThreadUtil.runOnMainThread; the caller gets no dialog
     * reference.
     */
    public static void showInputDialogAsync(
            final Activity activity,
            final String title,
            final String message,
            final String originText,
            final InputDialogOKClickListener listener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                createInputDialog(activity, title, message, originText, listener);
            }
        });
    }

    /**
     * Receives the dialog, its EditText and the trimmed input. Returning true dismisses the
     * dialog; returning false keeps it open.
     */
    public interface InputDialogOKClickListener {
        boolean onInputConfirmed(AlertDialog dialog, EditText editText, String text);
    }
    /**
     * Shows a cancelable dialog whose EditText starts with originText. The positive button gets a
     * null listener at build time and its click handler is replaced after show, so the listener
     * decides whether OK closes the dialog.
     */
    public static AlertDialog createInputDialog(final Activity activity, String title, String message, String originText,
                                         final InputDialogOKClickListener listener) {
        final EditText editText = new EditText(activity);
        editText.setText(originText);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(editText)
                .setCancelable(true)
                .setNegativeButton("取消", null)
                .setPositiveButton("好的", null)
                .create();
        // The soft input opens once the dialog is visible and is hidden on every dismiss,
        // including cancel and back.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                WidgetUtil.showSoftInput2(activity, editText);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WidgetUtil.hideSoftInput(activity);
            }
        });
        // A failed show is only logged; the button wiring below still runs.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // AlertDialog.getButton returns the button only after show has built the views, which is
        // why the handler is attached here. It replaces the default handler that dismisses on
        // every click.
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = editText.getText().toString().trim();
                // A null listener means OK always closes the dialog. Input "  abc " reaches the
                // listener as "abc".
                if (listener == null || listener.onInputConfirmed(dialog, editText, input)) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }


    public static void showOkDialogAsync(
            final Context context,
            final String title,
            final String message,
            final DialogInterface.OnClickListener onClickListener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showOkDialog(context, title, message, onClickListener);
            }
        });
    }

    /**
     * Shows one positive 好的 button. The builder's default leaves the dialog cancelable, so
     * onClickListener may never run.
     */
    public static AlertDialog showOkDialog(
            final Context context,
            final String title,
            final String message,
            final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);
        builder.setPositiveButton("好的", onClickListener);
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static void showTwoButtonDialogAsync(
            final Context context,
            final String title,
            final String message,
            final DialogInterface.OnClickListener onNegativeClickListener,
            final DialogInterface.OnClickListener onPositiveClickListener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showTwoButtonDialog(context, title, message, onNegativeClickListener, onPositiveClickListener);
            }
        });
    }

    /**
     * Uses fixed 取消 and 好的 texts and always moves focus to the negative button when shown.
     */
    public static AlertDialog showTwoButtonDialog(
            final Context context,
            final String title,
            final String message,
            final DialogInterface.OnClickListener onNegativeClickListener,
            final DialogInterface.OnClickListener onPositiveClickListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", onNegativeClickListener)
                .setPositiveButton("好的", onPositiveClickListener)
                .create();
        // Registered before show, so it runs once the buttons exist and getButton can return the
        // negative one.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                cancel.requestFocus();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Always passes null as focusButtonIndex, so no focus listener is installed.
     */
    public static void showDialogAsync(
            final Context context,
            final String title,
            final String message,
            final String negativeButtonText,
            final DialogInterface.OnClickListener onNegativeClickListener,
            final String positiveButtonText,
            final DialogInterface.OnClickListener onPositiveClickListener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showDialog(context, title, message, negativeButtonText, onNegativeClickListener, positiveButtonText, onPositiveClickListener, null);
            }
        });
    }

    /**
     * focusButtonIndex is a DialogInterface button constant such as BUTTON_NEGATIVE, passed to
     * getButton. Null leaves focus to the platform default.
     */
    public static AlertDialog showDialog(
            final Context context,
            final String title,
            final String message,
            final String negativeButtonText,
            final DialogInterface.OnClickListener onNegativeClickListener,
            final String positiveButtonText,
            final DialogInterface.OnClickListener onPositiveClickListener,
            final Integer focusButtonIndex) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButtonText, onNegativeClickListener)
                .setPositiveButton(positiveButtonText, onPositiveClickListener)
                .create();
        if (focusButtonIndex != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button cancel = dialog.getButton(focusButtonIndex);
                    cancel.requestFocus();
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Forwards all ten arguments by position to showMxThreeButtonDialog through
     * ThreadUtil.runOnMainThread.
     */
    public static void showThreeButtonDialogAsync(
            final Context context,
            final String title,
            final String message,
            final String negativeButtonText,
            final DialogInterface.OnClickListener onNegativeClickListener,
            final String positiveButtonText,
            final DialogInterface.OnClickListener onPositiveClickListener,
            final String netralButtonText,
            final DialogInterface.OnClickListener onNetralClickListener,
            final Integer focusButtonIndex) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showMxThreeButtonDialog(context, title, message, negativeButtonText, onNegativeClickListener, positiveButtonText, onPositiveClickListener, netralButtonText, onNetralClickListener, focusButtonIndex);
            }
        });
    }

    /**
     * Posts showMxOkDialog through ThreadUtil.runOnMainThread and returns nothing.
     */
    public static void showMxOkDialogAsync(
            final Context context,
            final String title,
            final String message,
            final DialogInterface.OnClickListener positiveListener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showMxOkDialog(context, title, message, positiveListener);
            }
        });
    }

    /**
     * One 好的 button bound to positiveListener; no focus listener is installed.
     */
    public static MxDialog showMxOkDialog(
            final Context context,
            final String title,
            final String message,
            final DialogInterface.OnClickListener positiveListener) {
        MxDialog dialog = new MxDialog.Builder(context)
                .setMessage(title)
                .setTitle(message)
                .setPositiveButton("好的", positiveListener)
                .create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;

    }

    /**
     * Package-private variant with a checkbox. Its button listeners are
     * MxDialog.onClickListenerWithCheck, not DialogInterface listeners. A non-null focusButton is
     * handed to dialog.getButton once shown, and that button requests focus.
     */
    static MxDialog showMxDialog(
            final Context context,
            final String message,
            final String title,
            final String checkBoxTxt,
            final String negativeBtnText,
            final MxDialog.onClickListenerWithCheck onNegativeClick,
            final String positiveBtnText,
            final MxDialog.onClickListenerWithCheck onPositiveClick,
            final Integer focusButton) {
        final MxDialog dialog = new MxDialog.Builder(context)
                .setMessage(message)
                .setTitle(title)
                .setCheckBox(checkBoxTxt)
                .setNegativeButton(negativeBtnText, onNegativeClick)
                .setPositiveButton(positiveBtnText, onPositiveClick)
                .create();
        if (focusButton != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(focusButton).requestFocus();
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

//不带checkbox的弹窗
    static MxDialog showMxDialogWithButtons(
            final Context context,
            final String message,
            final String title,
            final String negativeBtnText,
            final DialogInterface.OnClickListener onNegativeClick,
            final String positiveBtnText,
            final DialogInterface.OnClickListener onPositiveClick,
            final Integer focusButton) {
        // Same flow as showMxDialog but without a checkbox, so the buttons take plain
        // DialogInterface.OnClickListener; MxButtonsDialogTask calls it.
        final MxDialog dialog = new MxDialog.Builder(context)
                .setMessage(message)
                .setTitle(title)
                .setNegativeButton(negativeBtnText, onNegativeClick)
                .setPositiveButton(positiveBtnText, onPositiveClick)
                .create();
        if (focusButton != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(focusButton).requestFocus();
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Fullest variant: checkbox text with its initial checked state, two checkbox-aware buttons
     * and a plain neutral button. MxCheckDialogTask forwards to it.
     */
    static MxDialog showMxCheckDialog(
            final Context context,
            final String checkBoxTxt,
            final boolean checkBoxStatus,
            final String message,
            final String title,
            final String negativeBtnText,
            final MxDialog.onClickListenerWithCheck onNegativeClick,
            final String positiveBtnText,
            final MxDialog.onClickListenerWithCheck onPositiveClick,
            final String neutralBtnText,
            final DialogInterface.OnClickListener onNeutralClick,
            final Integer focusButton) {
        final MxDialog dialog = new MxDialog.Builder(context)
                .setMessage(message)
                .setCheckBox(checkBoxTxt)
                .setCheckBoxChecked(checkBoxStatus)
                .setTitle(title)
                .setNegativeButton(negativeBtnText, onNegativeClick)
                .setPositiveButton(positiveBtnText, onPositiveClick)
                .setNeutralButton(neutralBtnText, onNeutralClick)
                .create();
        if (focusButton != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(focusButton).requestFocus();
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Like showMxDialogWithButtons plus a neutral button; showThreeButtonDialogAsync reaches it.
     */
    public static MxDialog showMxThreeButtonDialog(
            final Context context,
            final String message,
            final String title,
            final String negativeBtnText,
            final DialogInterface.OnClickListener onNegativeClick,
            final String positiveBtnText,
            final DialogInterface.OnClickListener onPositiveClick,
            final String netralBtnText,
            final DialogInterface.OnClickListener onNetralClick,
            final Integer focusButton) {
        final MxDialog dialog = new MxDialog.Builder(context)
                .setMessage(message)
                .setTitle(title)
                .setNegativeButton(negativeBtnText, onNegativeClick)
                .setPositiveButton(positiveBtnText, onPositiveClick)
                .setNeutralButton(netralBtnText, onNetralClick)
                .create();
        if (focusButton != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(focusButton).requestFocus();
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Differs from showMxDialogWithButtons only by building with setFullWidth(true);
     * MxCancelableDialogTask calls it.
     */
    public static MxDialog showMxCancelableDialog(
            final Context context,
            final String message,
            final String title,
            final String negativeBtnText,
            final DialogInterface.OnClickListener onNegativeClick,
            final String positiveBtnText,
            final DialogInterface.OnClickListener onPositiveClick,
            final Integer focusButton) {
        final MxDialog dialog = new MxDialog.Builder(context)
                .setFullWidth(true)
                .setMessage(message)
                .setTitle(title)
                .setNegativeButton(negativeBtnText, onNegativeClick)
                .setPositiveButton(positiveBtnText, onPositiveClick)
                .create();
        if (focusButton != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(focusButton).requestFocus();
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Full-width dialog with one positive button and no focus handling; MxSingleButtonDialogTask
     * calls it.
     */
    public static MxDialog showMxSingleButtonDialog(
            final Context context,
            final String message,
            final String title,
            final String positiveBtnText,
            final DialogInterface.OnClickListener onPositiveClick) {
        MxDialog dialog = new MxDialog.Builder(context)
                .setFullWidth(true)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(positiveBtnText, onPositiveClick)
                .create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Puts fixed 取消 and 好的 buttons around an input built from inputType and hint. The positive
     * side takes an MxDialog.OnEditDialogListener set through setPositiveEditButton.
     */
    public static MxDialog showMxEditDialog(
            final Context context,
            final String message,
            final String title,
            final int inputType,
            final String hint,
            final DialogInterface.OnClickListener onNegativeClick,
            final MxDialog.OnEditDialogListener onPositiveClick,
            final boolean isFocusOnInputEdit) {
        final MxDialog dialog = new MxDialog.Builder(context)
                .setMessage(message)
                .setTitle(title)
                .setEdit(inputType, hint)
                .setNegativeButton("取消", onNegativeClick)
                .setPositiveEditButton("好的", onPositiveClick)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                if (isFocusOnInputEdit) {
                    // getEditText can return null, so each use is guarded.
                    View editText = dialog.getEditText();
                    if (editText != null) {
                        editText.setFocusable(true);
                        editText.requestFocus();
                    }
                } else {
                    // Focus goes to the negative button, but the edit field is still made
                    // focusable so focus can move into it.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
                    View editText = dialog.getEditText();
                    if (editText != null) {
                        editText.setFocusable(true);
                    }
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
}
