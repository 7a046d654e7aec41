package com.telvilix.mhsdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.telvilix.mhsdk.common.RequestGetImage;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.newtork.MHHttpsUtil;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;

import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads one image: synchronously from the memory cache or the local file, and asynchronously
 * from its url. A download is saved to the local path and handed to the callback on the main
 * thread as the final result; failures give onError with the HTTP code (0 for a network error
 * or a missing url, -1 for data that is not an image).
 */
public class AsyncImageLoader {

    public interface ImageCallback {
        /**
         * @param drawable the loaded image
         * @param url      the url the image belongs to
         * @param isFinal  true for a finished download, false for a cached or local image
         * @return true when the callback has handled the image, so the caller stores nothing
         */
        boolean onLoaded(BitmapDrawable drawable, String url, boolean isFinal);

        void onError(int errorCode);
    }

    /**
     * Decoded images by url, bounded by bitmap bytes (an eighth of the heap).
     */
    private static final LruCache<String, BitmapDrawable> CACHE =
            new LruCache<String, BitmapDrawable>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    Bitmap bitmap = value.getBitmap();
                    return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount());
                }
            };

    private final Context context;
    private final String url;
    private final String localPath;
    private final int width;
    private final int height;
    private final ImageCallback callback;
    private boolean viaExecutor = false;

    /**
     * @param context   for the resources of the drawables; null means the application's
     * @param localPath file the image is read from and a download is written to; may be null
     * @param width     the image is decoded subsampled to about this size
     */
    public AsyncImageLoader(Context context, String url, String localPath, int width, int height, ImageCallback callback) {
        this.context = context;
        this.url = url;
        this.localPath = localPath;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    /**
     * true: the download goes through MHRequestExecutor as an authorized image request of the
     * app's server (contact photos); false (default): a plain GET of the url on a background
     * thread (chat image urls of other servers).
     */
    public void setViaExecutor(boolean viaExecutor) {
        this.viaExecutor = viaExecutor;
    }

    /**
     * Returns the image held in memory for the url, else the local file decoded (which then goes
     * to memory), else null. No callback is called.
     */
    public BitmapDrawable loadFromCacheOrFile() {
        BitmapDrawable drawable = url == null ? null : CACHE.get(url);
        if (drawable != null) {
            return drawable;
        }
        return loadFromFile();
    }

    /**
     * Starts the download and returns what is already there: the cached or local image, or null.
     * Only the download reaches the callback.
     *
     * @param skipDownloadIfFound no download is started when a cached or local image is found
     * @param ignoreCache         the memory cache is skipped and only the local file is read
     */
    public BitmapDrawable loadAsync(boolean skipDownloadIfFound, boolean ignoreCache) {
        BitmapDrawable local = ignoreCache ? loadFromFile() : loadFromCacheOrFile();
        if (local != null && skipDownloadIfFound) {
            return local;
        }
        download();
        return local;
    }

    private BitmapDrawable loadFromFile() {
        Bitmap bitmap = ImageUtil.loadSampledBitmap(localPath, width, height);
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        if (url != null) {
            CACHE.put(url, drawable);
        }
        return drawable;
    }

    private Resources getResources() {
        return context != null ? context.getResources() : SundryUtil.getAppResources();
    }

    private void download() {
        if (url == null) {
            notifyError(0);
            return;
        }
        if (viaExecutor) {
            // RequestGetImage writes the image to localPath itself.
            MHRequestExecutor.execute(new RequestGetImage(url, localPath, new CallbackX<byte[], Types.Ignored>() {
                @Override
                protected void onSuccess(byte[] data) {
                    onDownloaded(data);
                }

                @Override
                protected void onFailure(int httpResponseCode, Types.Ignored result) {
                    notifyError(httpResponseCode);
                }

                @Override
                public void onError(Exception e) {
                    MxLog.warn("image download failed:", url, e);
                    notifyError(0);
                }
            }));
        } else {
            ThreadUtil.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    downloadDirectly();
                }
            });
        }
    }

    private void downloadDirectly() {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            MxLog.warn("bad image url:", url);
            notifyError(0);
            return;
        }
        byte[] data;
        try (Response response = MHHttpsUtil.getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                notifyError(response.code());
                return;
            }
            data = StreamUtil.readBytes(body.byteStream());
        } catch (IOException e) {
            MxLog.warn("image download failed:", url, e);
            notifyError(0);
            return;
        }
        if (data != null && localPath != null) {
            writeFile(data, localPath);
        }
        onDownloaded(data);
    }

    private static void writeFile(byte[] data, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
        } catch (IOException e) {
            MxLog.error(null, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MxLog.error(null, e);
                }
            }
        }
    }

    private void onDownloaded(byte[] data) {
        Bitmap bitmap = ImageUtil.decodeSampledBytes(data, width, height);
        if (bitmap == null) {
            notifyError(-1);
            return;
        }
        final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        CACHE.put(url, drawable);
        if (callback != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onLoaded(drawable, url, true);
                }
            });
        }
    }

    private void notifyError(final int errorCode) {
        // A 404 means the image was removed, so its old copy is dropped from memory too.
        if (errorCode == 404 && url != null) {
            CACHE.remove(url);
        }
        if (callback != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errorCode);
                }
            });
        }
    }
}
