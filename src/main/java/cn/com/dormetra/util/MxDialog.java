/*
 * Builds a dialog from a Builder in one pass. The constructor looks up each view through the
 * static adapter, fills or hides it from the builder's values, and wires each button to call its
 * listener and then dismiss. Builder setters only store values; create checks that the adapter is
 * set and constructs the dialog, after which the builder is no longer read. getButton and
 * getEditText expose the views kept by the constructor, and show widens the window when asked.
 */
package cn.com.dormetra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import junit.framework.Assert;

/**
 * The app's own dialog. Its theme, layout and view ids come from {@link #adapter}, which
 * TvAppMixUtil.initDialogAndRuntime installs before any dialog is built.
 * <p>
 * A text that is not set leaves its view hidden. A button is shown when it has a text or a
 * listener; without a text it keeps the one from the layout. Every button closes the dialog after
 * its listener has run.
 */
public class MxDialog extends Dialog {

    /**
     * Theme, layout and view ids of the dialog.
     */
    public interface Adapter {
        int getTheme(Builder builder);

        int getLayoutId(Builder builder);

        int getMessageId(Builder builder);

        int getTitleId(Builder builder);

        int getEditId(Builder builder);

        int getCustomContainerId(Builder builder);

        int getPositiveButtonId(Builder builder);

        int getNeutralButtonId(Builder builder);

        int getNegativeButtonId(Builder builder);

        int getCheckBoxContainerId(Builder builder);

        int getCheckBoxId(Builder builder);

        int getCheckBoxTextId(Builder builder);
    }

    /**
     * A button listener that also gets the state of the dialog's check box.
     */
    public interface onClickListenerWithCheck {
        void onClick(DialogInterface dialog, int which, boolean checked);
    }

    /**
     * The positive button of an edit dialog; text is what the edit box holds.
     */
    public interface OnEditDialogListener {
        void onClick(DialogInterface dialog, String text);
    }

    /**
     * Static and shared by all dialogs. The constructor reads it before anything else, so create
     * fails its assertion while it is still null.
     */
    public static Adapter adapter;

    private Button positiveButton;
    private Button neutralButton;
    private Button negativeButton;
    private CheckBox checkBox;
    private EditText editText;
    /**
     * Kept from the builder because show, which applies it, no longer sees the builder.
     */
    private final boolean fullWidth;

    private MxDialog(final Builder builder) {
        // The adapter gets the builder, so it can give different themes, layouts and ids for
        // different builders.
        super(builder.context, adapter.getTheme(builder));
        fullWidth = builder.fullWidth;
        // The content view must be set before the findViewById calls below, which return null
        // without it.
        setContentView(adapter.getLayoutId(builder));

        // A null or empty message or title hides its view; a layout without that id is skipped.
        setText((TextView) findViewById(adapter.getMessageId(builder)), builder.message);
        setText((TextView) findViewById(adapter.getTitleId(builder)), builder.title);

        View customContainer = findViewById(adapter.getCustomContainerId(builder));
        if (customContainer != null) {
            // This dialog puts nothing in the custom container, so it is hidden whenever the
            // layout has one.
            customContainer.setVisibility(View.GONE);
        }

        View checkContainer = findViewById(adapter.getCheckBoxContainerId(builder));
        checkBox = (CheckBox) findViewById(adapter.getCheckBoxId(builder));
        // A check box appears only when setCheckBox gave it a text; setCheckBoxChecked alone has
        // no effect.
        if (builder.checkBoxText != null) {
            TextView checkText = (TextView) findViewById(adapter.getCheckBoxTextId(builder));
            if (checkText != null) {
                checkText.setText(builder.checkBoxText);
            }
            if (checkBox != null) {
                checkBox.setChecked(builder.checkBoxChecked);
            }
        } else {
            if (checkContainer != null) {
                checkContainer.setVisibility(View.GONE);
            }
            // Clearing the field makes a listenerWithCheck receive false, since the hidden box
            // does not count.
            checkBox = null;
        }

        editText = (EditText) findViewById(adapter.getEditId(builder));
        if (editText != null) {
            // The edit box needs setEdit. Otherwise it is hidden and the field cleared, so
            // getEditText returns null and an edit listener receives the empty string.
            if (builder.hasEdit) {
                editText.setInputType(builder.editInputType);
                editText.setHint(builder.editHint);
            } else {
                editText.setVisibility(View.GONE);
                editText = null;
            }
        }

        // A button from the layout is kept even when hidden, so getButton can return a hidden
        // button; it returns null only when the layout lacks that id.
        positiveButton = setupButton((Button) findViewById(adapter.getPositiveButtonId(builder)),
                DialogInterface.BUTTON_POSITIVE, builder.positive);
        neutralButton = setupButton((Button) findViewById(adapter.getNeutralButtonId(builder)),
                DialogInterface.BUTTON_NEUTRAL, builder.neutral);
        negativeButton = setupButton((Button) findViewById(adapter.getNegativeButtonId(builder)),
                DialogInterface.BUTTON_NEGATIVE, builder.negative);
    }

    private static void setText(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    /**
     * Returns the button it was given: hidden when params is null, otherwise wired to its
     * listener. It returns null only when the layout has no such button.
     */
    private Button setupButton(Button button, final int which, final ButtonParams params) {
        if (button == null) {
            return null;
        }
        if (params == null) {
            button.setVisibility(View.GONE);
            return button;
        }
        // A null text keeps the label from the layout, so a button set with only a listener shows
        // that label.
        if (params.text != null) {
            button.setText(params.text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one listener kind is ever set on a ButtonParams, because each Builder
                // setter replaces the whole object; the else chain just finds that one.
                if (params.listener != null) {
                    params.listener.onClick(MxDialog.this, which);
                } else if (params.listenerWithCheck != null) {
                    // Read at click time, so the listener sees what the user last ticked.
                    params.listenerWithCheck.onClick(MxDialog.this, which,
                            checkBox != null && checkBox.isChecked());
                } else if (params.editListener != null) {
                    params.editListener.onClick(MxDialog.this,
                            editText == null ? "" : editText.getText().toString());
                }
                // Dismissed after the listener, so the listener can still read the edit box and
                // the check box; with no listener the button only closes the dialog.
                dismiss();
            }
        });
        return button;
    }

    @Override
    public void show() {
        // The layout is applied after super.show, so it overrides the size the theme gave the
        // window.
        super.show();
        if (fullWidth) {
            Window window = getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * @param which DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE
     * @return the button, or null for any other value
     */
    public Button getButton(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            default:
                return null;
        }
    }

    /**
     * @return the edit box, or null when the builder set no edit
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * Holds a button's text and at most one of its three listener kinds.
     */
    private static class ButtonParams {
        String text;
        DialogInterface.OnClickListener listener;
        onClickListenerWithCheck listenerWithCheck;
        OnEditDialogListener editListener;

        ButtonParams(String text) {
            this.text = text;
        }
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String title;
        private String checkBoxText;
        private boolean checkBoxChecked;
        private boolean fullWidth;
        private boolean hasEdit;
        private int editInputType;
        private String editHint;
        private ButtonParams positive;
        private ButtonParams neutral;
        private ButtonParams negative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCheckBox(String text) {
            this.checkBoxText = text;
            return this;
        }

        public Builder setCheckBoxChecked(boolean checked) {
            this.checkBoxChecked = checked;
            return this;
        }

        public Builder setFullWidth(boolean fullWidth) {
            this.fullWidth = fullWidth;
            return this;
        }

        public Builder setEdit(int inputType, String hint) {
            this.hasEdit = true;
            this.editInputType = inputType;
            this.editHint = hint;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            // buttonOrNull gives null when text and listener are both null, so passing two nulls
            // removes the button and hides it.
            positive = buttonOrNull(text, listener);
            if (positive != null) {
                positive.listener = listener;
            }
            return this;
        }

        public Builder setPositiveButton(String text, onClickListenerWithCheck listener) {
            // Replacing positive drops any listener set by an earlier positive setter; the last
            // call wins.
            positive = buttonOrNull(text, listener);
            if (positive != null) {
                positive.listenerWithCheck = listener;
            }
            return this;
        }

        public Builder setPositiveEditButton(String text, OnEditDialogListener listener) {
            // The edit listener receives the edit box text, so this goes together with setEdit.
            positive = buttonOrNull(text, listener);
            if (positive != null) {
                positive.editListener = listener;
            }
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            neutral = buttonOrNull(text, listener);
            if (neutral != null) {
                neutral.listener = listener;
            }
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negative = buttonOrNull(text, listener);
            if (negative != null) {
                negative.listener = listener;
            }
            return this;
        }

        public Builder setNegativeButton(String text, onClickListenerWithCheck listener) {
            negative = buttonOrNull(text, listener);
            if (negative != null) {
                negative.listenerWithCheck = listener;
            }
            return this;
        }

        private static ButtonParams buttonOrNull(String text, Object listener) {
            // Example: (null, listener) gives params with null text, which keep the layout's
            // label; ("OK", null) gives a button that only closes the dialog.
            return text == null && listener == null ? null : new ButtonParams(text);
        }

        public MxDialog create() {
            // Fails with an assertion error, before any dialog is built, when the adapter was
            // never installed.
            Assert.assertNotNull("MxDialog.adapter is not set", adapter);
            return new MxDialog(this);
        }
    }
}
