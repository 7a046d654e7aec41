/*
 * Keeps images that the device manager pushes as Base64 text in a preference store and turns them
 * into Bitmaps on demand. Each MHDrawbleItem reads its stored string from the MHStringItem base
 * and remembers the last value it decoded and the Bitmap it got. Repeated calls with an unchanged
 * value reuse one Bitmap; a new value triggers exactly one fresh decode.
 */
package com.telvilix.mhsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * UI resources that the device manager (DM) can push, stored under the "mhuiresource" name. The
 * single instance is created when the class loads.
 */
public class MHUIResourcePreference extends MHPreference {
    /**
     * Built eagerly, so the items below exist as soon as the class is first used.
     */
    private static MHUIResourcePreference instance = new MHUIResourcePreference();

    public static MHUIResourcePreference getInstance() {
        return instance;
    }

    /**
     * Background of the default contact head (shared mode); empty when not pushed.
     */
    public final MHDrawbleItem defaultContactHeadBackground =
            new MHDrawbleItem("DEFAULT_CONTACT_HEAD_BACKGROUND", "default_contact_head_background");
    /**
     * The same for contacts shown in a conference.
     */
    public final MHDrawbleItem defaultContactHeadBackgroundConf =
            new MHDrawbleItem("DEFAULT_CONTACT_HEAD_BACKGROUND_CONF", "default_contact_head_background_conf");

    private MHUIResourcePreference() {
        super("mhuiresource");
    }

    /**
     * An image item: getValue() is the stored text, the image encoded as Base64 (an optional
     * "data:image/...;base64," prefix is skipped); getEditor() is that image decoded, or null.
     */
    public class MHDrawbleItem extends MHStringItem {
        private String decodedValue;
        private Bitmap decodedBitmap;

        public MHDrawbleItem(String name, String dmKey) {
            // The default "" means an item that was never pushed reads as empty, which getEditor
            // reports as null.
            super(name, dmKey, "");
        }

        /**
         * The decoded image; decoded again only when the value has changed. Null for an empty or
         * undecodable value.
         */
        public synchronized Bitmap getEditor() {
            String value = getValue();
            if (value == null || value.trim().isEmpty()) {
                return null;
            }
            // The cache key is the untrimmed value, while decoding uses the trimmed one. A failed
            // decode is cached too, so a bad value is not decoded again until it changes.
            if (!value.equals(decodedValue)) {
                decodedValue = value;
                decodedBitmap = decode(value.trim());
            }
            return decodedBitmap;
        }

        private Bitmap decode(String value) {
            // For "data:image/png;base64,..." the comma is at index 21 and decoding starts after
            // it; for plain Base64, comma is -1, so substring(0) decodes the whole string.
            int comma = value.startsWith("data:") ? value.indexOf(',') : -1;
            try {
                byte[] data = Base64.decode(value.substring(comma + 1), Base64.DEFAULT);
                // BitmapFactory returns null for bytes it cannot read as an image, so that case
                // also yields null without an exception.
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IllegalArgumentException e) {
                // Base64.decode throws IllegalArgumentException for malformed input; the warning
                // names the item's key.
                MxLog.warn("bad image value for", key);
                return null;
            }
        }
    }
}
