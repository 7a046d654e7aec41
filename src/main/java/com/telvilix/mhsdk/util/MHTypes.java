/*
 * Holds value types for the models: here, a text that lazily builds its pinyin form and publishes
 * a change event on the owner's MHWatchedInfo whenever the text really changes. The text and the
 * cached pinyin share the object's lock, so a reader never gets the pinyin of an older text. The
 * event is built by reflection and published only after that lock is released.
 */
package com.telvilix.mhsdk.util;

import android.support.annotation.NonNull;

import cn.com.dormetra.pinyin.NameWithPinyin;
import com.telvilix.mhsdk.watch.MHWatchedInfo;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

/**
 * Value types of the models.
 */
public final class MHTypes {

    private MHTypes() {
    }

    /**
     * A string of a watchable model (a name) together with its pinyin. Changing the text publishes
     * <code>eventClass(oldText, newText)</code> on the owner's watch info, built through the
     * event's public <code>(String, String)</code> constructor.
     */
    public static class WatchablePinyinString {
        private final MHWatchedInfo watchInfo;
        private final Class<? extends WatchEventField> eventClass;
        /**
         * Applied in both the constructor and setText, so the null-to-"" rule holds for every
         * stored value.
         */
        private final boolean nonNull;
        private String text;
        /**
         * Made from text on first use and dropped when the text changes.
         */
        private NameWithPinyin pinyinString;

        /**
         * @param text       the initial text (no event)
         * @param watchInfo  the watch info of the owner, on which changes are published
         * @param eventClass the event published when the text changes
         * @param nonNull    if true, null text is kept as "" so getText() never returns null
         */
        public WatchablePinyinString(String text, @NonNull MHWatchedInfo watchInfo,
                                     @NonNull Class<? extends WatchEventField> eventClass, boolean nonNull) {
            this.watchInfo = watchInfo;
            this.eventClass = eventClass;
            this.nonNull = nonNull;
            this.text = nonNull && text == null ? "" : text;
        }

        public synchronized String getText() {
            return text;
        }

        /**
         * Store the text, then publish the event if it changed.
         */
        public void setText(String value) {
            // Normalising before the comparison means that setting null on a nonNull string that
            // already holds "" counts as no change and publishes nothing.
            if (nonNull && value == null) {
                value = "";
            }
            String oldValue;
            synchronized (this) {
                oldValue = text;
                if (ObjectUtil.objectsEqual(oldValue, value)) {
                    return;
                }
                text = value;
                // Cleared under the same lock as the text, so the next getPinyinString call
                // rebuilds from the new text.
                pinyinString = null;
            }
            WatchEvent event;
            try {
                // Runs outside the lock, so listeners reached through publish never run while this
                // object is held. If the event class lacks a public (String, String) constructor,
                // the text stays changed but no event is published.
                event = eventClass.getConstructor(String.class, String.class).newInstance(oldValue, value);
            } catch (Exception e) {
                MxLog.error("cannot create", eventClass, e);
                return;
            }
            watchInfo.publish(event);
        }

        /**
         * @return the text with its pinyin
         */
        @NonNull
        public synchronized NameWithPinyin getPinyinString() {
            if (pinyinString == null) {
                // A null text, possible when nonNull is false, is converted as "", so the result
                // is never null.
                pinyinString = new NameWithPinyin(text == null ? "" : text);
            }
            return pinyinString;
        }

        @Override
        public String toString() {
            // Can return null when nonNull is false and no text was set.
            return getText();
        }
    }
}
