/*
 * Factory methods that create chat logs through MHChatLogService and attach IM content to them.
 * createTime arrives in seconds and is multiplied into milliseconds. Image and audio logs are
 * created with null content first, because their file paths are keyed by the new log's id; the
 * content is built from that id and then attached. The extra value is stored as log property 0,
 * except in newImageLogWithPreview, newAudioLog and copyLog.
 */
package com.telvilix.mhsdk.im;

import android.graphics.Bitmap;

import com.telvilix.mhsdk.util.ImageUtil;

public class ImChatLog {

    public static com.telvilix.mhsdk.session.MHIChatLog newTextLog(com.telvilix.mhsdk.session.MHISession session, long createTime,
                                                                  com.telvilix.mhsdk.contact.MHIContact target, String text, int status, long extra) {
        com.telvilix.mhsdk.session.ChatContent content = new ChatContentImText(text);
        // For example, createTime 1000 seconds becomes 1,000,000 ms.
        com.telvilix.mhsdk.session.MHIChatLog log =
                com.telvilix.mhsdk.session.MHChatLogService.getInstance().createLog(session,
                        createTime * android.text.format.DateUtils.SECOND_IN_MILLIS,
                        target,
                        content,
                        ChatContentImText.type.getId(),
                        status);
        // Property key 0 holds the caller's extra value.
        com.telvilix.mhsdk.session.MHChatLogService.getInstance().setLogProperty(log, 0, extra);
        return log;
    }

    public static com.telvilix.mhsdk.session.MHIChatLog newImageLog(com.telvilix.mhsdk.session.MHISession session, long createTime,
                                                                   com.telvilix.mhsdk.contact.MHIContact target, Bitmap thumbnail, String url, String thumbnailUrl, int status, long extra) {
        // No content yet, since the image's file paths depend on log.getId().
        com.telvilix.mhsdk.session.MHIChatLog log =
                com.telvilix.mhsdk.session.MHChatLogService.getInstance().createLog(session,
                        createTime * android.text.format.DateUtils.SECOND_IN_MILLIS,
                        target,
                        null,
                        ChatContentImImage.type.getId(),
                        status);
        ChatContentImImage content = new ChatContentImImage(log.getId(), thumbnail, url, thumbnailUrl);
        com.telvilix.mhsdk.session.MHChatLogService.getInstance().setLogContent(log, content);
        com.telvilix.mhsdk.session.MHChatLogService.getInstance().setLogProperty(log, 0, extra);
        return log;
    }

    public static com.telvilix.mhsdk.session.MHIChatLog newImageLogWithPreview(com.telvilix.mhsdk.session.MHISession session,
                                                                              long createTime, com.telvilix.mhsdk.contact.MHIContact target, Bitmap thumbnail, Bitmap orb, int status) {
        com.telvilix.mhsdk.session.MHIChatLog log =
                com.telvilix.mhsdk.session.MHChatLogService.getInstance().createLog(session,
                        createTime * android.text.format.DateUtils.SECOND_IN_MILLIS,
                        target,
                        null,
                        ChatContentImImage.type.getId(),
                        status);
        // Null URLs become empty strings, so isRemote is false and no download starts. The preview
        // bitmap is written to the full-image file and not kept in memory.
        ChatContentImImage content = new ChatContentImImage(log.getId(), thumbnail, null, null);
        com.telvilix.mhsdk.session.MHChatLogService.getInstance().setLogContent(log, content);
        ImageUtil.saveBitmapAsJpeg(orb, content.getFilePath(false));
        return log;
    }

    public static com.telvilix.mhsdk.session.MHIChatLog newAudioLog(com.telvilix.mhsdk.session.MHISession session, long createTime, String localpath, String extension, int duration, int status) {
        // The sender is always the current contact. An empty url and size 0 mean no later download
        // size check applies.
        com.telvilix.mhsdk.session.MHIChatLog log =
                com.telvilix.mhsdk.session.MHChatLogService.getInstance().createLog(session,
                        createTime * android.text.format.DateUtils.SECOND_IN_MILLIS,
                        com.telvilix.mhsdk.MHCore.getInstance().getContactService().getCurrentContact(),
                        null,
                        ChatContentImAudio.type.getId(),
                        status);
        ChatContentImAudio content = new ChatContentImAudio(log.getId(), "", extension, duration, 0);
        // Copies the recorded audio into the path derived from the log id before the content is
        // attached.
        content.relocate(localpath);
        com.telvilix.mhsdk.session.MHChatLogService.getInstance().setLogContent(log, content);
        return log;
    }

    public static com.telvilix.mhsdk.session.MHIChatLog newRemoteAudioLog(com.telvilix.mhsdk.session.MHISession session, long createTime,
                                                                         com.telvilix.mhsdk.contact.MHIContact target, String url, String extension, int duration, int size, int status, long extra) {
        com.telvilix.mhsdk.session.MHIChatLog log =
                com.telvilix.mhsdk.session.MHChatLogService.getInstance().createLog(session,
                        createTime * android.text.format.DateUtils.SECOND_IN_MILLIS,
                        target,
                        null,
                        ChatContentImAudio.type.getId(),
                        status);
        // The size is kept so a later download can be checked against it.
        ChatContentImAudio content = new ChatContentImAudio(log.getId(), url, extension, duration, size);
        com.telvilix.mhsdk.session.MHChatLogService.getInstance().setLogContent(log, content);
        com.telvilix.mhsdk.session.MHChatLogService.getInstance().setLogProperty(log, 0, extra);
        return log;
    }

    /**
     * The copy gets the current time in ms and status 0, unlike the factories that take seconds.
     * Audio and other types throw UnsupportedOperationException, but only after the destination
     * log has been created. Text content is shared as the same object; image content gets a new
     * instance keyed by the new log id.
     */
    public static com.telvilix.mhsdk.session.MHIChatLog copyLog(com.telvilix.mhsdk.session.MHIChatLog srcLog) {
        com.telvilix.mhsdk.session.MHIChatLog destLog =
                com.telvilix.mhsdk.session.MHChatLogService.getInstance().createLog(srcLog.getSession(),
                        System.currentTimeMillis(),
                        srcLog.getSender(),
                        null,
                        srcLog.getType(),
                        0);

        com.telvilix.mhsdk.session.ChatContent content = srcLog.getContent();
        if (content instanceof ChatContentImText) {
            // text content is shared as is
        } else if (content instanceof ChatContentImImage) {
            content = new ChatContentImImage(destLog.getId(), (ChatContentImImage) content);
        } else {
            throw new UnsupportedOperationException();
        }

        com.telvilix.mhsdk.session.MHChatLogService.getInstance().setLogContent(destLog, content);
        return destLog;
    }
}
