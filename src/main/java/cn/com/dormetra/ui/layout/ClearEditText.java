/*
 * init picks the clear icon, sizes it from the text size, and starts with the icon hidden and the
 * text centred. A text watcher and onFocusChanged then switch the icon on and off, and
 * onFocusChanged also moves the gravity. The icon is shown by putting clearDrawable into the right
 * compound slot and hidden by putting null there, and onTouchEvent reads that slot to know whether
 * a tap can clear.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search field of the contact and address lists: a clear button at the right end shows while the
 * field has focus and text, and a tap on it empties the field. The hint and text sit centred
 * while the field is idle and empty, and move to the left edge once it is in use (focus or text);
 * setIsLeft sets that position, e.g. when text is restored without focus.
 */
public class ClearEditText extends EditText {

    /**
     * Kept even while hidden, because hiding removes it from the compound slot.
     */
    private Drawable clearDrawable;
    private boolean isLeft = false;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right-hand drawable: one set in XML is used as the icon, otherwise the
        // platform's clear icon.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Square side of 1.2 times the text size, e.g. 40 px text gives 48 px. Bounds are required
        // because setCompoundDrawables uses them as they are.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        setSingleLine(true);
        setClearIconVisible(false);
        setIsLeft(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setIsLeft(boolean isLeft) {
        this.isLeft = isLeft;
        setGravity(isLeft ? (Gravity.START | Gravity.CENTER_VERTICAL) : Gravity.CENTER);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        boolean hasText = getText().length() > 0;
        setClearIconVisible(focused && hasText);
        // Left alignment follows focus or text, e.g. losing focus with text still stays left;
        // setIsLeft runs only when the target differs from the current state.
        if (isLeft != (focused || hasText)) {
            setIsLeft(focused || hasText);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // Worked example: width 600, right padding 20, icon 48 and drawable padding 8 give a
            // total right padding of 76, so a release at x from 524 to 580 clears the field.
            int left = getWidth() - getTotalPaddingRight();
            if (event.getX() >= left && event.getX() <= getWidth() - getPaddingRight()) {
                // Clearing fires the text watcher, which hides the icon; returning true keeps the
                // release from reaching EditText.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
