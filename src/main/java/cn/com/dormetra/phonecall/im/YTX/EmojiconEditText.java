/*
 * Keeps the InputConnection that the framework creates for the current input method, so the emoji
 * panel can send key events through it.
 */
package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * The chat input. Emoji are plain Unicode text here; the panel's delete key goes through the input
 * connection so a whole emoji is removed.
 */
public class EmojiconEditText extends EditText {

    private InputConnection inputConnection;

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Stored each time an input method connects, replacing the previous connection; the
        // returned object is the one stored.
        inputConnection = super.onCreateInputConnection(outAttrs);
        return inputConnection;
    }

    /**
     * The connection of the current input method, null before one has connected.
     */
    public InputConnection getInputConnection() {
        return inputConnection;
    }
}
