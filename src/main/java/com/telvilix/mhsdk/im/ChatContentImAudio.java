/*
 * Models a voice message as chat content: a file id, a remote URL, a file extension, a duration
 * and an expected byte size. Only these fields are written to streams, behind a leading version
 * byte. The static type ties the content id to a handler that builds blank instances. Each
 * instance maps to a local file under the im_audio directory, named by its file id. download
 * starts an asynchronous request into that file, and both of its callbacks clear the in-flight
 * flag and delete a file whose length does not match a known size.
 */
package com.telvilix.mhsdk.im;

import com.telvilix.mhsdk.common.RequestDownloadFile;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import junit.framework.Assert;

public class ChatContentImAudio extends com.telvilix.mhsdk.session.ChatContent {

    /**
     * The body is empty, but calling any static method forces class initialization, which builds
     * the handler and the static type below.
     */
    static void init() {
    }

    /**
     * Builds an empty instance through the private no-arg constructor, so every field starts at
     * its default until it is set elsewhere.
     */
    private static com.telvilix.mhsdk.session.ChatContentType.ChatContentHandler handler =
            new com.telvilix.mhsdk.session.ChatContentType.ChatContentHandler() {
                @Override
                public com.telvilix.mhsdk.session.ChatContent create(com.telvilix.mhsdk.session.ChatContentType type) {
                    return new ChatContentImAudio();
                }
            };

    /**
     * getDisplayDetail asserts that a log's type matches this id, so logs carrying this content
     * must be created with this type's id.
     */
    public static final com.telvilix.mhsdk.session.ChatContentType type =
            new com.telvilix.mhsdk.session.ChatContentType(1002, "IM_AUDIO", handler);

    //Serialized
    private long fileId;

    private String url;

    private String extension;

    private int duration;

    /**
     * Zero means the size is unknown: verifyDownloadedSize skips its length check, and streams
     * written at version 1 leave the field at zero.
     */
    private int size = 0;

    //Not serialized
    private boolean downloading = false;

    private ChatContentImAudio() {
    }

    /**
     * Strips one leading dot, so ".m4a" is stored as "m4a". A null url or extension becomes an
     * empty string.
     */
    ChatContentImAudio(long fileId, String url, String extension, int duration, int size) {
        if ((extension != null) && extension.startsWith(".")) extension = extension.substring(1, extension.length());
        this.fileId = fileId;
        this.url = url == null ? "" : url;
        this.extension = extension == null ? "" : extension;
        this.duration = duration;
        this.size = size;
    }

    /**
     * mkdir creates only the last level, so the files directory returned by SundryUtil must
     * already exist.
     */
    public static void ensureDirectory() {
        File f = new File(getDirectory());
        if (!f.exists()) {
            f.mkdir();
        }
    }

    @Override
    public String getDisplayDetail(com.telvilix.mhsdk.session.MHIChatLog log) {
        // Fails through junit's Assert when the log is of another content type.
        Assert.assertEquals(log.getType(), type.getId());
        return "[语音]";
    }

    @Override
    protected void serialize(ObjectOutputStream stream) throws IOException {
        // Version byte 2 marks the format that appends size after duration.
        stream.writeByte(2);
        stream.writeLong(fileId);
        stream.writeObject(url);
        stream.writeObject(extension);
        stream.writeInt(duration);
        stream.writeInt(size); //*Version 2
    }

    @Override
    protected void deserialize(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Accepts versions up to 2 and rejects anything higher with an IOException. A version 1
        // stream has no size field, so size stays 0 and the downloaded length is not checked.
        byte b = stream.readByte();
        if (b > 2) throw new IOException();
        fileId = stream.readLong();
        url = (String) stream.readObject();
        extension = (String) stream.readObject();
        duration = stream.readInt();
        if (b >= 2) {
            size = stream.readInt();  //*Version 2
        }
    }

    public int getDuration() {
        return duration;
    }

    private int getSize() {
        return size;
    }

    private static String getDirectory() {
        return SundryUtil.getFilesDirPath(false) + "/im_audio";
    }

    /**
     * For example, fileId 42 with extension "amr" gives "<files dir>/im_audio/42.amr".
     */
    private static String buildFilePath(long fileId, String extension) {
        return getDirectory() + String.format("/%d.%s", fileId, fileExtension(extension));
    }

    /**
     * Keeps only the text after the last '/' or platform separator. For example, "a/b/mp3" gives
     * "mp3". With no separator the index is -1, so the whole string is kept.
     */
    private static String fileExtension(String extension) {
        if (extension == null) return null;
        int index = Math.max(extension.lastIndexOf('/'), extension.lastIndexOf(File.separatorChar));
        return extension.substring(index + 1);
    }

    public String getLocalPath() {
        return buildFilePath(fileId, extension);
    }

    /**
     * Does nothing when newPath is null or already equals this content's own path; otherwise hands
     * both paths to FileUtil.copyFile so the audio ends up under the file-id name.
     */
    void relocate(String newPath) {
        String currentPath = getLocalPath();
        if ((newPath == null) || (currentPath == null) || currentPath.equals(newPath)) return;
        FileUtil.copyFile(newPath, currentPath);
    }

    /**
     * Returns false without starting a request while one is in flight. The flag is cleared only by
     * verifyDownloadedSize, which runs from the success and failure callbacks.
     */
    public boolean download(MHOperationCallback.SimpleCallback callback) {
        if (downloading) return false;
        downloading = true;
        MHRequestExecutor.execute(new RequestDownloadFile(url, getLocalPath(), new HttpCallback1<File>(callback) {
            @Override
            protected void onSuccess(File file) {
                // The wrapped callback runs first, then the size check, and only then are watchers
                // notified.
                super.onSuccess(file);
                verifyDownloadedSize();
                ChatContentImAudio.this.getWatchInfo().publish(WatchEvent.ANONYMOUS);
            }

            @Override
            protected void notifyFailure(int errCode) {
                // Failure also resets the in-flight flag, so download can be called again, and a
                // partial file with the wrong length is removed.
                super.notifyFailure(errCode);
                verifyDownloadedSize();
            }
        }));
        return true;
    }

    /**
     * For example, size 2048 with a 1000-byte file on disk deletes the file. With size 0, any file
     * is kept.
     */
    private void verifyDownloadedSize() {
        downloading = false;
        if (getSize() > 0) {
            File f = new File(getLocalPath());
            if (f.exists() && f.length() != getSize()) {
                MxLog.debug("size error, delete");
                f.delete();
            }
        }
    }
}
