/*
 * Starts a camera or gallery intent for result in initLayout, then in onActivityResult decodes the
 * returned image, crops it if asked and saves it. It answers RESULT_OK only when a file was
 * written and RESULT_CANCELED in every other case. It finishes after the first result, so each
 * launch handles exactly one pick.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.io.File;
import java.io.IOException;

/**
 * Takes a photo with the camera ("takePhoto" true) or picks one from the gallery, crops it to a centred
 * square unless "needCrop" is false, and writes it as JPEG to "saveUri" (a file Uri) or, without one,
 * to a file in the cache. RESULT_OK carries the written file as extra "uri".
 */
public class PickAndCropPhotoActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /**
     * The width and height limits passed to decodeSampledUri for gallery images; the camera bitmap
     * is used as the intent returns it.
     */
    private static final int MAX_SIZE = 1024;

    private Uri saveUri;
    private boolean needCrop;

    @Override
    public int getResID() {
        return 0;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        Intent intent = getIntent();
        // saveUri may be absent, in which case save writes to the cache directory.
        saveUri = intent.getParcelableExtra("saveUri");
        needCrop = intent.getBooleanExtra("needCrop", true);

        Intent pick;
        int request;
        if (intent.getBooleanExtra("takePhoto", false)) {
            pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            request = REQUEST_CAMERA;
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            request = REQUEST_GALLERY;
        }
        // With no app to handle the intent, startActivityForResult would throw
        // ActivityNotFoundException, so the activity answers RESULT_CANCELED and closes instead.
        if (pick.resolveActivity(getPackageManager()) == null) {
            showToast("无法打开相机或相册");
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(pick, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri written = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bitmap bitmap = null;
            try {
                if (requestCode == REQUEST_CAMERA) {
                    Bundle extras = data.getExtras();
                    // ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT returns a small thumbnail in the
                    // "data" extra; a missing extra leaves bitmap null, which ends in
                    // RESULT_CANCELED.
                    bitmap = extras == null ? null : (Bitmap) extras.get("data");
                } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
                    bitmap = ImageUtil.decodeSampledUri(getContentResolver(), data.getData(), MAX_SIZE, MAX_SIZE);
                }
            } catch (IOException e) {
                // A decode failure is only logged; bitmap stays null and the result becomes
                // RESULT_CANCELED.
                MxLog.error(e);
            }
            if (bitmap != null) {
                if (needCrop) {
                    bitmap = cropCenterSquare(bitmap);
                }
                written = save(bitmap);
            }
        }
        if (written != null) {
            Intent result = new Intent();
            result.putExtra("uri", written);
            setResult(Activity.RESULT_OK, result);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Cuts the largest centred square; for example, 800x600 gives size 600, x = (800-600)/2 = 100
     * and y = 0.
     */
    private static Bitmap cropCenterSquare(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;
        return Bitmap.createBitmap(bitmap, x, y, size, size);
    }

    /**
     * saveUri is used only through its path, so it must be a file Uri. The result is saveUri
     * itself when one was given, otherwise a file Uri for the cache file, and null when writing
     * fails.
     */
    private Uri save(Bitmap bitmap) {
        File file;
        if (saveUri != null && saveUri.getPath() != null) {
            file = new File(saveUri.getPath());
        } else {
            // The cache file name carries the current time in milliseconds, so each pick writes a
            // new file.
            file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        }
        if (!ImageUtil.saveBitmapAsJpeg(bitmap, file.getAbsolutePath())) {
            return null;
        }
        return saveUri != null ? saveUri : Uri.fromFile(file);
    }
}
