/*
 * Turns image sources into bitmaps of bounded size with a two-pass decode. A bounds-only pass
 * reads the dimensions, calculateInSampleSize picks a power-of-two sample from them, and a second
 * pass decodes the pixels at that sample. resizeImage chains this sampled load with scaleToFit and
 * saveBitmapAsJpeg, and the remaining methods convert or reshape bitmaps already in memory.
 */
package com.telvilix.mhsdk.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: sampled decoding from files, uris and bytes, scaling, JPEG saving and
 * drawable conversion. Null bitmaps and missing files give null (or false) rather than
 * exceptions.
 */
public class ImageUtil {
    /**
     * JPEG quality on the 0 to 100 scale of Bitmap.compress.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * Writes the bitmap as a JPEG file, replacing any file at the path.
     *
     * @return false for a null bitmap or path, or when the write fails
     */
    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // compress gives false when the bitmap cannot be encoded, and that false is returned
            // as it is.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            MxLog.error(null, e);
            return false;
        } finally {
            // Closed in finally, so the file is released whether or not compress succeeded.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MxLog.error(null, e);
                }
            }
        }
    }

    /**
     * Decodes the file only when it exists, at full size.
     */
    public static Bitmap loadBitmapIfExists(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Reads only the size of the image file: outWidth and outHeight are set (-1 when the file
     * cannot be decoded), no pixels are loaded.
     */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the call returns null and only fills the size fields of
        // options.
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Decodes the file subsampled by a power of two, so that the result stays at least
     * reqWidth x reqHeight where the image is that large. Returns null when the file is missing
     * or not an image.
     */
    public static Bitmap loadSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = decodeBounds(path);
        // A size of 0 or -1 means the file is not a decodable image, so the pixel pass is skipped.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        // Must be reset, or the second decode would again return only the size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Same as loadSampledBitmap for a content or file uri. The stream is opened twice: once for
     * the bounds, once for the pixels.
     */
    public static Bitmap decodeSampledUri(ContentResolver resolver, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The bounds pass consumes the stream, so it is closed here and a fresh stream is
            // opened for the pixels; the null check covers the case where no stream was opened.
            if (in != null) in.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
    }

    /**
     * Same sampling for encoded image bytes (used for downloaded images).
     */
    static Bitmap decodeSampledBytes(byte[] data, int reqWidth, int reqHeight) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A byte array can be read twice, so unlike the uri path nothing has to be reopened.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Largest power of two that keeps both sides at or above the requested size. A request of 0
     * or less on a side does not limit that side.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Example: for a 4000 x 3000 image and a 1000 x 1000 request, a sample of 2 gives 2000 x
        // 1500, both sides at least 1000, so the sample becomes 2; a sample of 4 would make the
        // height 750, so the loop stops and 2 is returned.
        while ((width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Scales down, keeping the aspect ratio, so that the bitmap fits in maxWidth x maxHeight. A
     * bitmap that already fits is returned as it is; it is never enlarged.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // An image already inside the box is returned as the same object, not a copy.
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        // The smaller ratio fits both sides: 2000 x 1500 into 1000 x 1000 gives min(0.5, 0.667) =
        // 0.5, hence 1000 x 750.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // Math.max keeps a very thin image from rounding to a zero side.
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Loads the source image sampled and scaled to fit maxWidth x maxHeight, and writes it to dst
     * as JPEG; the source file is left unchanged.
     *
     * @return the resized bitmap, or null when the source cannot be decoded or dst not written
     */
    public static Bitmap resizeImage(String src, String dst, int maxWidth, int maxHeight) {
        // Sampling alone can leave the image up to twice the box, as in 2000 x 1500 for 1000 x
        // 1000, so scaleToFit finishes the resize; a null from loading passes through scaleToFit
        // as null.
        Bitmap bitmap = scaleToFit(loadSampledBitmap(src, maxWidth, maxHeight), maxWidth, maxHeight);
        if (bitmap == null || !saveBitmapAsJpeg(bitmap, dst)) {
            return null;
        }
        return bitmap;
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn at its intrinsic size
     * (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, so changes to it show in the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables without a size, and Math.max turns that into 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A copy of the bitmap with its corners rounded by the given radius; half the shorter side
     * gives a full round end along that side (a circle for a square bitmap).
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, width, height);
        // Clears the new bitmap to fully transparent, so pixels outside the rounded shape stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, which cuts off
        // the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
