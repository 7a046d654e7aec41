// Stand-in for the IM SDK (Alibaba OpenIM): YWMessageChannel, makes messages to send. A file is
// handed to the file store the host set (YWAccountRegistry.setFileStore) and referred to by the
// http URL it gives; without a store, by its file:// URL.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.YWEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YWMessageChannel {

    public static YWMessage createTextMessage(String text) {
        return new YWMessage(YWMessage.SUB_TYPE_TEXT, text, new YWMessageBody(text, text));
    }

    /**
     * Content is the image's URL, the body's content the thumbnail's URL. Size and resolution
     * type are not needed: the file is sent as it is.
     */
    public static YWMessage createImageMessage(String path, String thumbnailPath, int width, int height, int size,
                                               String mimeType, YWEnum.SendImageResolutionType resolutionType) {
        String url = YWAccountRegistry.upload(path);
        String thumbnailUrl = thumbnailPath == null || thumbnailPath.equals(path) ? url : YWAccountRegistry.upload(thumbnailPath);
        return new YWMessage(YWMessage.SUB_TYPE_IMAGE, url, new YWMessageBody(thumbnailUrl, "[image]"));
    }

    /**
     * Content is the file's URL with the query filename, suffix (the mime type given, e.g. "amr"),
     * duration (seconds) and mediaSize (bytes).
     */
    public static YWMessage createAudioMessage(String path, int durationSeconds, int size, String mimeType) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String url = YWAccountRegistry.upload(path)
                + "?filename=" + encode(name)
                + "&suffix=" + encode(mimeType)
                + "&duration=" + durationSeconds
                + "&mediaSize=" + size;
        return new YWMessage(YWMessage.SUB_TYPE_AUDIO, url, new YWMessageBody(url, "[audio]"));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
