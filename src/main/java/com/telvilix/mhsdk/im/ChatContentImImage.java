/*
 * Models an image message whose persisted state is a file id, a full-image URL and a thumbnail
 * URL. In-memory thumbnail and full bitmaps are rebuilt on demand. Local files live under im_image
 * as "<id>.jpg" and "<id>_thumbnail.jpg". loadThumbnail reads memory first, then a 480-bounded
 * sample from disk, then falls back to a placeholder resource and may start downloadThumbnail. The
 * download callback stores results through setFullImage and setThumbnail, which write JPEG files,
 * and setThumbnail also publishes a watch event.
 */
package com.telvilix.mhsdk.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.telvilix.mhsdk.util.AsyncImageLoader;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import junit.framework.Assert;

public class ChatContentImImage extends com.telvilix.mhsdk.session.ChatContent {

    /**
     * Empty on purpose of its effect: the call forces class initialization, which creates the
     * static type.
     */
    static void init() {
    }

    /**
     * Builds an empty instance; URLs stay null until deserialize or another constructor sets them.
     */
    private static com.telvilix.mhsdk.session.ChatContentType.ChatContentHandler handler =
            new com.telvilix.mhsdk.session.ChatContentType.ChatContentHandler() {
                @Override
                public com.telvilix.mhsdk.session.ChatContent create(com.telvilix.mhsdk.session.ChatContentType type) {
                    return new ChatContentImImage();
                }
            };

    public static final com.telvilix.mhsdk.session.ChatContentType type =
            new com.telvilix.mhsdk.session.ChatContentType(1004, "IM_IMAGE", handler);

    //Serialized Members
    private long fileId;

    private String url;

    private String thumbnailUrl;

    //Restorable Members
    private Bitmap thumbnail;

    private Bitmap fullImage;

    /**
     * Shared by all instances and set only by initResources, so it stays null until that has run.
     */
    private static Bitmap placeholder;

    private ChatContentImImage() {
    }

    /**
     * Gives the copy a new file id but shares the source's URLs and bitmap references. Files on
     * disk are not copied, so paths for the new id start empty until something writes them.
     */
    ChatContentImImage(long fileId, ChatContentImImage src) {
        this();
        this.fileId = fileId;
        url = src.url;
        thumbnailUrl = src.thumbnailUrl;
        thumbnail = src.thumbnail;
        fullImage = src.fullImage;
    }

    /**
     * A null URL is stored as an empty string, so isRemote and the equality check in
     * downloadThumbnail never see null.
     */
    private ChatContentImImage(long fileId, String url, String thumbnailUrl) {
        this();
        this.fileId = fileId;
        this.url = url == null ? "" : url;
        this.thumbnailUrl = thumbnailUrl == null ? "" : thumbnailUrl;
    }

    /**
     * setThumbnail runs after the ids are set, so the JPEG is saved under this fileId and watchers
     * are notified.
     */
    public ChatContentImImage(long fileId, Bitmap thumbnail, String url, String thumbnailUrl) {
        this(fileId, url, thumbnailUrl);
        this.setThumbnail(thumbnail);
    }

    @Override
    public String getDisplayText(com.telvilix.mhsdk.session.MHIChatLog log) {
        Assert.assertEquals(log.getType(), type.getId());
        return "[图片]";
    }

    @Override
    protected void serialize(ObjectOutputStream stream) throws IOException {
        // Version 2 adds thumbnailUrl. deserialize still reads version 1 streams, which lack it.
        stream.writeByte(2);
        stream.writeLong(fileId);
        stream.writeObject(url);
        stream.writeObject(thumbnailUrl);
    }

    @Override
    protected void deserialize(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // An unknown version throws only after fileId and url have already been assigned.
        byte version = stream.readByte();
        fileId = stream.readLong();
        url = (String) stream.readObject();
        url = url == null ? "" : url;
        // Case 2 falls through to case 1 on purpose. For version 1, thumbnailUrl stays empty.
        thumbnailUrl = "";
        switch (version) {
            case 2:
                thumbnailUrl = (String) stream.readObject();
                thumbnailUrl = thumbnailUrl == null ? "" : thumbnailUrl;
            case 1:
                break;
            default:
                throw new IOException();
        }
    }

    public long getFileId() {
        return fileId;
    }

    public String getUrl() {
        return url;
    }

    private static String getDirectory() {
        return SundryUtil.getFilesDirPath(false) + "/im_image";
    }

    private static String buildPath(long fileId, boolean thumbnail) {
        // For example, fileId 7 gives "7_thumbnail.jpg" for the thumbnail and "7.jpg" for the full
        // image.
        return getDirectory() + String.format("/%d%s.jpg", fileId, thumbnail ? "_thumbnail" : "");
    }

    public String getFilePath(boolean thumbnail) {
        return buildPath(fileId, thumbnail);
    }

    /**
     * The int parameter is a resource id and hides the static placeholder field. A placeholder
     * decoded here is kept in thumbnail, so later calls return it without rereading disk or
     * starting another download.
     */
    public Bitmap loadThumbnail(boolean autoDownload, int placeholder, AsyncImageLoader.ImageCallback orbCallback) {
        if (thumbnail == null) {
            thumbnail = ImageUtil.loadSampledBitmap(getFilePath(true), 480, 480);
        }
        if (thumbnail == null) {
            thumbnail = BitmapFactory.decodeResource(SundryUtil.getAppResources(), placeholder);
            // A retry count of 0 means one download attempt with no retries.
            if (autoDownload && isRemote()) {
                downloadThumbnail(0, orbCallback);
            }
        }
        return thumbnail;
    }

    /**
     * The identity check avoids rewriting the same bitmap. A null argument swaps in the shared
     * placeholder without saving a file, yet watchers are notified either way.
     */
    private void setThumbnail(Bitmap bitmap) {
        if (thumbnail == bitmap) return;
        if (bitmap == null) {
            thumbnail = ChatContentImImage.placeholder;
        } else {
            thumbnail = bitmap;
            ImageUtil.saveBitmapAsJpeg(bitmap, getFilePath(true));
        }
        getWatchInfo().publish(WatchEvent.ANONYMOUS);
    }

    /**
     * Passing null only drops the in-memory reference; any saved file stays on disk.
     */
    public void setFullImage(Bitmap orb) {
        this.fullImage = orb;
        if (orb != null) {
            ImageUtil.saveBitmapAsJpeg(orb, getFilePath(false));
        }
    }

    /**
     * Each failure calls again with one fewer retry. For example, retryTimes 2 allows up to three
     * attempts.
     */
    public void downloadThumbnail(final int retryTimes, final AsyncImageLoader.ImageCallback orbCallback) {
        AsyncImageLoader.ImageCallback prbCallback = new AsyncImageLoader.ImageCallback() {
            @Override
            public boolean onLoaded(BitmapDrawable bitmapDrawable, String path, boolean setSuccessfully) {
                // A caller callback that returns true takes over the result, and nothing is stored
                // here.
                if ((orbCallback != null) && orbCallback.onLoaded(bitmapDrawable, path, setSuccessfully)) return true;
                Bitmap bitmap = ImageUtil.drawableToBitmap(bitmapDrawable);
                if (bitmap != null) {
                    // When both URLs are equal, the download is the full image. It is saved as the
                    // full file, then scaled into a 480×480 box and stored as the thumbnail.
                    if (thumbnailUrl.equals(url)) {
                        setFullImage(bitmap);
                        bitmap = ImageUtil.scaleToFit(bitmap, 480, 480);
                        setThumbnail(bitmap);
                    } else {
                        setThumbnail(bitmap);
                    }
                }
                return false;
            }

            @Override
            public void onError(int errCode) {
                MxLog.warn("downloadThumbnail failed : %d", errCode);
                if (retryTimes > 0) {
                    downloadThumbnail(retryTimes - 1, orbCallback);
                }
            }
        };
        // The thumbnail URL is fetched into the thumbnail file path with 480×480 bounds.
        new AsyncImageLoader(null, thumbnailUrl, getFilePath(true), 480, 480, prbCallback).loadAsync(false, false);
    }

    /**
     * Must run before any setThumbnail(null); otherwise the thumbnail becomes null. mkdir creates
     * only the final directory level.
     */
    public static void initResources(int placeholderId) {
        File f = new File(getDirectory());
        if (!f.exists()) {
            f.mkdir();
        }
        placeholder = BitmapFactory.decodeResource(SundryUtil.getAppResources(), placeholderId);
    }

    /**
     * A current thumbnail of at least 480 on either side, the placeholder included, is kept. For
     * example, a 200×150 thumbnail is replaced by the sample scaled to 480×480.
     */
    public boolean fillThumbnail(Bitmap sample, int placeholder) {
        if (sample == null) return false;
        Bitmap currentThumbnail = loadThumbnail(false, placeholder, null);
        if ((currentThumbnail != null) &&
                ((currentThumbnail.getWidth() >= 480) ||
                        (currentThumbnail.getHeight() >= 480))) {
            return false;
        }
        setThumbnail(ImageUtil.scaleToFit(sample, 480, 480));
        return true;
    }

    public boolean isRemote() {
        return (thumbnailUrl.matches("http://.*") && url.matches("http://.*"));
    }
}
