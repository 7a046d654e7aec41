/*
 * Manages a contact's avatar. There is one helper per contact, with bitmaps held through weak
 * references in memory, JPEG copies on disk under contact_photo (64x64) and contact_photo_full
 * (512x512), and downloads from the current server. getBitmap reads memory first, then disk.
 * setPhotoBitmap scales, caches and writes files, then fires EVENT_CONTACT_PHOTO_SET.
 * loadPhotoForced returns what is available now and decides whether to start an AsyncImageLoader.
 * ImageCallbackSet fans the loader's result out to waiting callbacks, and a final image is saved
 * through setPhotoBitmap. showPhotoWithOptions is the view entry point and runs loads on a
 * two-thread pool. lastRequestTime and lastUpdateTime throttle network requests.
 */
package com.telvilix.mhsdk.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.util.AsyncImageLoader;
import com.telvilix.mhsdk.util.AsyncImageLoader.ImageCallback;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MHUIResourcePreference;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactPhotoHelper {
    /**
     * One helper per contact, with weak keys; getInstance looks up and fills this map.
     */
    final static WeakHashMap<MHContact, ContactPhotoHelper> INSTANCES = new WeakHashMap<>();
    /**
     * Weak references let the collector reclaim bitmaps. A cleared reference makes getBitmap
     * decode the file again.
     */
    private transient WeakReference<Bitmap> thumbBitmapRef;
    private transient WeakReference<Bitmap> fullBitmapRef;
    /**
     * elapsedRealtime of the last started download. A new one starts only after 60000 ms unless
     * forced.
     */
    long lastRequestTime = 0;
    /**
     * elapsedRealtime of the last final full-size download. It drives the default refresh after
     * 86400000 ms, which is one day.
     */
    long lastUpdateTime = 0;

    private ImageCallbackSet callbackSet = new ImageCallbackSet();

    private final MHContact contact;

    /**
     * Returns the cached helper or creates and stores one. The cast requires the contact to be an
     * MHContact.
     */
    @NonNull
    public static ContactPhotoHelper getInstance(@NonNull MHIContact contact) {
        ContactPhotoHelper helper = INSTANCES.get(contact);
        if (helper == null) {
            helper = new ContactPhotoHelper((MHContact) contact);
            INSTANCES.put((MHContact) contact, helper);
        }
        return helper;
    }

    ContactPhotoHelper(@NonNull MHContact contact) {
        this.contact = contact;
    }

    /**
     * Two worker threads shared by all helpers, used by showPhotoWithOptions.
     */
    private static ExecutorService EXECUTOR =
            Executors.newFixedThreadPool(2);

    static {
        // Creates both photo directories once, at class load, when a files directory path is
        // available.
        String rootPath = SundryUtil.getFilesDirPath(false);
        if(rootPath != null){
            File photoPath = new File(rootPath + "/contact_photo");
            if (!photoPath.exists()) {
                photoPath.mkdirs();
            }
            File photoPathFull = new File(rootPath + "/contact_photo_full");
            if (!photoPathFull.exists()) {
                photoPathFull.mkdirs();
            }
        }
    }

    /**
     * Example: for contact id 42 the full path is root + "/contact_photo_full/42.jpg" and the
     * thumbnail path is root + "/contact_photo/42.jpg".
     */
    public String getPhotoPath(boolean fullSize) {
        String rootPath = SundryUtil.getFilesDirPath(false);

        return rootPath + String.format(Locale.getDefault(), "/contact_photo%s/%d.jpg",
                fullSize ? "_full" : "", contact.getId());

    }


    public Uri getPhotoUri(boolean fullSize) {
        return Uri.fromFile(new File(getPhotoPath(fullSize)));
    }

    /**
     * 获取联系人的头像图片
     *
     * @param fullSize 是否是原始大小。如果是 false，图片将被缩放到 64x64; 否则
     *                 将被缩放到 512x512。
     * @return 如果读取成功，返回 Bitmap; 否则返回 null。
     */
    public Bitmap getBitmap(boolean fullSize) {
        // Checks the weak cache for the requested size, then decodes the file sampled to a 512 or
        // 64 bound. A success is cached; a failure clears the reference so the next call tries the
        // file again.
        final int size = fullSize ? 512 : 64;
        Bitmap smallBmp = null;
        Bitmap fullBmp = null;
        if (fullSize) {
            fullBmp = (fullBitmapRef != null) ? fullBitmapRef.get() : null;
            if (fullBmp == null) {
                fullBmp = ImageUtil.loadSampledBitmap(
                        getPhotoUri(fullSize).getPath(), size, size);
                fullBitmapRef = (fullBmp == null) ? null : new WeakReference<>(fullBmp);
            }
        } else {
            smallBmp = (thumbBitmapRef != null) ? thumbBitmapRef.get() : null;
            if (smallBmp == null) {
                smallBmp = ImageUtil.loadSampledBitmap(
                        getPhotoUri(fullSize).getPath(), size, size);
                thumbBitmapRef = (smallBmp == null) ? null : new WeakReference<Bitmap>(smallBmp);
            }
        }
        return fullSize ? fullBmp : smallBmp;
    }

    /**
     * 获取联系人的头像图片。如果原始的图片不存在，尝试缩小的图片。
     */
    public Bitmap getBitmapWithFallback(boolean fullSize) {
        Bitmap bmp = getBitmap(true);
        if (bmp == null && fullSize) {
            bmp = getBitmap(false);
        }
        return bmp;
    }

    public void setPhotoFromUri(Uri uri) {
        // The file is decoded sampled to a 512 bound before it is stored.
        Bitmap bmp = ImageUtil.loadSampledBitmap(uri.getPath(), 512, 512);
        setPhotoBitmap(bmp);
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        // A null bitmap clears both memory references and fires the event only if something was
        // cached. The files on disk are left alone.
        if (bitmap == null) {
            if (thumbBitmapRef != null || fullBitmapRef != null) {
                thumbBitmapRef = null;
                fullBitmapRef = null;
                contact.fireEvent(
                        new MHWatch4Contact.EVENT_CONTACT_PHOTO_SET()
                );
            }
            return;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // Examples: 1024x768 gives a 512x512 full image and a 64x64 thumbnail (aspect ratio not
        // kept). 300x200 keeps the original as the full image and scales the thumbnail. 48x48 uses
        // one bitmap for both.
        Bitmap fullBitmap = (width > 512 || height > 512)
                ? Bitmap.createScaledBitmap(bitmap, 512, 512, true) : bitmap;
        fullBitmapRef = new WeakReference<>(fullBitmap);
        if (width > 64 || height > 64) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 64, 64, true);
        }
        thumbBitmapRef = new WeakReference<>(bitmap);

        // The thumbnail file is always written. The full file is written only when the input
        // exceeded 64 in some dimension, so a small photo leaves no full-size file.
        ImageUtil.saveBitmapAsJpeg(bitmap, getPhotoPath(false));
        if (width > 64 || height > 64) {
            ImageUtil.saveBitmapAsJpeg(fullBitmap, getPhotoPath(true));
        }

        contact.fireEvent(new MHWatch4Contact.EVENT_CONTACT_PHOTO_SET());
    }

    public String getDownloadUrl(boolean fullSize) {
        // A negative id gives null, which loadPhotoForced treats as "nothing to download".
        // Example: id 42, thumbnail gives base + "/image/usericon/down/42_S".
        return (contact.getId() < 0)
                ? null
                : String.format(
                        Locale.getDefault(),
                        getServerBaseUrl() + (fullSize
                                ? "/image/usericon/down/%d"
                                : "/image/usericon/down/%d_S"),
                contact.getId());
    }

    public String getImageUrl(boolean fullSize) {
        return (contact.getId() < 0)
                ? null
                : String.format(
                Locale.getDefault(),
                getServerBaseUrl() + (fullSize
                        ? "/image/usericon/%d"
                        : "/image/usericon/%d_S"),
                contact.getId());
    }

    private String getServerBaseUrl() {
        // The port is the one MHRequestExecutor gives the same host's API requests.
        MHServerHosts host = MHServerHosts.getCurrentHost();
        // The result is host:port, with the HTTPS or HTTP port chosen by MHConstants.isHttps().
        return host.getSocketHost() + ":" + (MHConstants.isHttps() ? host.getHttpsPort() : host.getHttpPort());
    }


    public BitmapDrawable loadPhoto(boolean fullSize, Context context, final AsyncImageLoader.ImageCallback callback) {
        // Passing false rather than null means the daily full-size refresh rule never applies on
        // this path.
        return loadPhotoForced(fullSize, context, false, callback);
    }

    public BitmapDrawable loadPhotoForced(
            boolean fullSize,
            Context context, Boolean forceUpdate,
            final AsyncImageLoader.ImageCallback callback)
    {
        // A null context falls back to the application context for building drawables.
        if (context == null) {
            context = SundryUtil.getAppContext();
        }
        BitmapDrawable drawable = null;
        BitmapDrawable defaultDrawable = null;
        // Both sizes are read up front. For a full-size request the thumbnail only becomes
        // defaultDrawable; for a small request either size serves, with the thumbnail preferred.
        Bitmap smallBitmap = getBitmap(false);
        Bitmap fullsizeBitmap = getBitmap(true);
        if (fullSize) {
            if (fullsizeBitmap != null) {
                drawable = new BitmapDrawable(context.getResources(), fullsizeBitmap);
            } else if (smallBitmap != null) {
                defaultDrawable = new BitmapDrawable(context.getResources(), smallBitmap);
            }
        } else {
            if (smallBitmap != null || fullsizeBitmap != null) {
                Bitmap bmp = smallBitmap != null ? smallBitmap : fullsizeBitmap;
                drawable = new BitmapDrawable(context.getResources(), bmp);
            }
        }

        String downloadUrl = getDownloadUrl(fullSize);
        // With no URL, error 0 is reported and null is returned even when a cached bitmap exists.
        if (downloadUrl == null) {
            if (callback != null) {
                callback.onError(0);
            }
            drawable = null;
        } else {
            long now = SystemClock.elapsedRealtime();
            // null means decide here: force only for full size when more than 86400000 ms have
            // passed since lastUpdateTime. With lastUpdateTime still 0, that holds once
            // elapsedRealtime exceeds one day.
            if (forceUpdate == null) {
                forceUpdate = fullSize && now - lastUpdateTime > 86400000;
            }
            // A cached image without forcing is handed to the callback with isFinal false, and no
            // download starts.
            if (drawable != null && !forceUpdate) {
                if (callback != null) {
                    callback.onLoaded(drawable, downloadUrl, false);
                }
            } else {
                final int size = fullSize ? 512 : 64;
                final boolean finalFullSize = fullSize;
                final AsyncImageLoader loader = new AsyncImageLoader(
                        context, downloadUrl, getPhotoPath(fullSize), size, size,
                        new AsyncImageLoader.ImageCallback() {
                    @Override
                    public boolean onLoaded(BitmapDrawable drawable, String downloadUrl, boolean isFinal) {
                        // Every waiting callback sees the result first. If one returns true, it
                        // has taken the image, and the image is not saved here.
                        boolean processed = callbackSet.dispatchLoaded(drawable, downloadUrl, isFinal);
                        if (processed) {
                            // 如果上面的回调返回 true, 说明某个地方处理了图片，这里可以不处理。
                            return true;
                        }
                        // Only final images are stored. lastUpdateTime is set only for full size,
                        // so the daily refresh counts from the last full-size download.
                        if (isFinal) {
                            Bitmap bm = ImageUtil.drawableToBitmap(drawable);
                            if (bm != null) {
                                setPhotoBitmap(bm);
                                if (finalFullSize) {
                                    lastUpdateTime = SystemClock.elapsedRealtime();
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onError(int errorCode) {
                        // A 404 means the server has no photo. Both local files are deleted and
                        // the memory caches cleared, firing the event if anything was cached. The
                        // error then goes to the waiting callbacks.
                        if (errorCode == 404) {
                            new File(getPhotoPath(false)).delete();
                            new File(getPhotoPath(true)).delete();
                            setPhotoBitmap(null);
                        }
                        callbackSet.dispatchError(errorCode);
                    }
                });

                // Example: last request at 100000 ms, now 130000 ms: 30000 < 60000, so there is no
                // request unless forced. At 170000 ms a request is allowed.
                boolean requestExecute =
                        forceUpdate || now - lastRequestTime > 60000;
                // The callback is queued whether or not a request starts. Without a request, it is
                // called only by a later load's dispatch, or at once below with error 0 when
                // nothing is cached.
                BitmapDrawable value = callbackSet.requestLoad(
                        loader, requestExecute, forceUpdate, callback);
                if (requestExecute) {
                    // 当用 requestExecute 执行的时候，上面的 value 可能是试图读文件
                    // 的结果，它可能为 null, 当为 null 时，用原先获取的图片作为初步
                    // 的结果。
                    drawable = (value != null) ? value : drawable;
                } else {
                    // 不执行请求时，直接从缓存或文件读取。
                    drawable = loader.loadFromCacheOrFile();
                    if (drawable == null && callback != null) {
                        callback.onError(0);
                    }
                }
                // For a full-size request that found nothing better, the thumbnail drawable is
                // returned as the fallback.
                drawable = (drawable != null) ? drawable
                        : defaultDrawable;
            }
        }
        return drawable;
    }

    public void showPhoto(boolean fullSize, ImageView imageView) {
        showPhotoWithOptions(fullSize, imageView, false, false);
    }

    public void showPhotoWithOptions(
            final boolean fullSize,
            final ImageView imageView,
            final Boolean forceUpdate,
            final boolean isConference) {
        if (imageView == null) {
            return;
        }

        // A box always shows the default avatar, replaced by a configured shared-mode
        // background image when one is set.
        if (contact.isBox()) {
            imageView.setImageBitmap(ContactUtil.contactAvatarImage(contact, isConference));

            // In shared mode the conference item is used when isConference holds, its value is
            // non-blank and its editor bitmap is non-null. Otherwise the normal item is used under
            // the same checks. If neither qualifies, the default avatar stays.
            if (MHAppRuntimeInfo.isSharedFlag()) {
                final MHUIResourcePreference.MHDrawbleItem contactHeadItem = MHUIResourcePreference.getInstance().defaultContactHeadBackground;
                final MHUIResourcePreference.MHDrawbleItem contactConfHeadItem = MHUIResourcePreference.getInstance().defaultContactHeadBackgroundConf;

                if (isConference && !TextUtils.isEmpty((contactConfHeadItem.getValue()).trim()) && contactConfHeadItem.getEditor() != null) {
                    imageView.setImageBitmap(contactConfHeadItem.getEditor());
                } else if (!TextUtils.isEmpty(contactHeadItem.getValue().trim()) && contactHeadItem.getEditor() != null) {
                    imageView.setImageBitmap(contactHeadItem.getEditor());
                }
            }
            return;
        }

        Bitmap bitmap = null;

        // A memory hit is shown synchronously on the calling thread, with no load and no thread
        // hop.
        if (fullSize && fullBitmapRef != null) {
            bitmap = fullBitmapRef.get();
        } else if (!fullSize && thumbBitmapRef != null) {
            bitmap = thumbBitmapRef.get();
        }

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // The callbacks post to the main thread because they run on loader or executor threads.
        // onLoaded returns false so the other callbacks and the saving path still run.
        final ImageCallback callback = new ImageCallback() {
            @Override
            public boolean onLoaded(
                    final BitmapDrawable drawable,
                    String downloadUrl, boolean isFinal) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageDrawable(drawable);
                    }
                });
                return false;
            }

            @Override
            public void onError(int errorCode) {
                // On error the view falls back to ContactUtil's avatar bitmap, or to its resource
                // id when that bitmap is null.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap curbitmap = ContactUtil.contactAvatarImage(contact, isConference);
                        if (curbitmap != null) {
                            imageView.setImageBitmap(curbitmap);
                        } else {
                            imageView.setImageResource(ContactUtil.contactAvatarSize(contact, isConference));
                        }
                    }
                });
            }
        };
        // Loading runs on EXECUTOR. The null context makes loadPhotoForced use the application
        // context.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                loadPhotoForced(fullSize, null, forceUpdate, callback);
            }
        });
    }

    /**
     * 下载回调的集合。加载结束时依次分发给所有等待中的回调，直到某个回调返回 true。
     */
    private class ImageCallbackSet {
        /**
         * The list is locked on itself because dispatch runs on loader threads while requestLoad
         * may run elsewhere.
         */
        private final ArrayList<ImageCallback> callbacks =
                new ArrayList<>();
        /**
         * Stays true from the start of a load until a dispatch. Meanwhile requestLoad only queues
         * callbacks, so they share one download.
         */
        private boolean loading = false;

        BitmapDrawable requestLoad(
                AsyncImageLoader loader, boolean requestExecute, boolean ignoreCache,
                ImageCallback callback) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
            BitmapDrawable drawable = null;
            // Starts a loader only when asked to and none is running, and returns what loadAsync
            // gives at once. Otherwise it returns null.
            if (requestExecute && !loading) {
                lastRequestTime = SystemClock.elapsedRealtime();
                loading = true;
                loader.setViaExecutor(true);
                drawable = loader.loadAsync(false, ignoreCache);
            }
            return drawable;
        }

        /**
         * The list is copied and cleared under the lock, so callbacks added during dispatch wait
         * for the next load. Dispatch stops at the first callback returning true; later ones in
         * the copy are not called but are already removed.
         */
        boolean dispatchLoaded(BitmapDrawable drawable, String downloadUrl, boolean isFinal) {
            ArrayList<ImageCallback> copy;
            synchronized (callbacks) {
                copy = new ArrayList<>(callbacks);
                callbacks.clear();
                loading = false;
            }
            boolean processed = false;
            for (ImageCallback callback : copy) {
                if (callback == null) {
                    continue;
                }
                if (callback.onLoaded(drawable, downloadUrl, isFinal)) {
                    processed = true;
                    break;
                }
            }
            return processed;
        }

        /**
         * The error goes to every non-null callback in the copy, and the list and the loading flag
         * are reset first.
         */
        void dispatchError(int errorCode) {
            ArrayList<ImageCallback> copy;
            synchronized (callbacks) {
                copy = new ArrayList<>(callbacks);
                callbacks.clear();
                loading = false;
            }

            for (ImageCallback callback : copy) {
                if (callback == null) {
                    continue;
                }
                callback.onError(errorCode);
            }
        }
    }
}
