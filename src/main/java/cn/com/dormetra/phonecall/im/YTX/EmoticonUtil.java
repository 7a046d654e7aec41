/*
 * Holds one process-wide list that initEmoticons fills once. All three methods synchronize on the
 * class, so the panel can read while another thread fills the list.
 */
package cn.com.dormetra.phonecall.im.YTX;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji offered by the chat's emoji panel, as plain Unicode text.
 */
public class EmoticonUtil {

    private static final List<String> emojis = new ArrayList<>();

    public static synchronized void initEmoticons() {
        // Later calls return at once, so the list is never filled twice.
        if (!emojis.isEmpty()) {
            return;
        }
        // Smileys U+1F600..U+1F64F
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            // Character.toChars gives a surrogate pair, so each entry is a two-char string; the
            // loop adds 80 entries.
            emojis.add(new String(Character.toChars(codePoint)));
        }
    }

    public static synchronized int getEmojiCount() {
        return emojis.size();
    }

    public static synchronized String getEmoji(int index) {
        // An index outside the list gives null instead of throwing.
        return index >= 0 && index < emojis.size() ? emojis.get(index) : null;
    }
}
