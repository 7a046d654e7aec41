/*
 * Runs a decode loop on the camera. When the surface exists, the camera is opened and a single
 * preview frame is requested. That frame is decoded on a worker thread, and the result returns to
 * the main thread, which either finishes with the text or requests the next frame. Frames are
 * requested one at a time, each after the last one was decoded, and done stops the loop once a
 * code is read.
 */
package com.tallalix.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.com.dormetra.phonecall.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * QR code scanner. Shows the back camera's preview and decodes its frames one at a time; the first
 * code read is returned with RESULT_OK and the extra "text". Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceView previewView;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set once a code is read; after that no further frame is requested and later results are
     * dropped.
     */
    private volatile boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = previewView.getHolder();
        // After onPause closed the camera, a surface that stayed valid gets no new surfaceCreated,
        // so the camera is reopened here by calling it directly.
        if (camera == null && holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
    }

    @Override
    protected void onPause() {
        // Closing in onPause frees the camera for other apps while this screen is hidden.
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open opens the first back-facing camera and returns null when the device has
            // none.
            camera = Camera.open();
            if (camera == null) {
                MxLog.warn("no camera");
                return;
            }
            camera.setPreviewDisplay(holder);
            // Rotates only the on-screen preview; the frame bytes passed to decode keep the
            // camera's own orientation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            requestFrame();
        } catch (Exception e) {
            MxLog.error(null, e, "open camera failed");
            // A half-opened camera is released, so a later onResume can try again.
            closeCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first, so no frame arrives for a camera that is being
            // released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestFrame() {
        if (camera != null && !done) {
            // One-shot: the callback fires for a single frame and is then removed, so each round
            // has to request again.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera cam) {
            // The preview size is read here before the hand-off, because the worker gets only the
            // bytes and the dimensions.
            final Camera.Size size = cam.getParameters().getPreviewSize();
            ThreadUtil.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    final String text = decode(data, size.width, size.height);
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (text != null) {
                                onDecoded(text);
                            } else {
                                // requestFrame checks camera and done, so a result that arrives
                                // after the camera closed or after a code was read starts nothing.
                                requestFrame();
                            }
                        }
                    });
                }
            });
        }
    };

    private String decode(byte[] data, int width, int height) {
        try {
            // Uses the whole frame (offset 0,0, full width and height) without mirroring; the
            // luminance comes from the leading Y plane of the preview bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Any failure, including finding no code, returns null, so the loop tries another
            // frame.
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // reset clears the state decodeWithState keeps between calls, so each frame starts
            // fresh.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // Keeps a second result from finishing the activity twice.
        if (done) {
            return;
        }
        done = true;
        Intent intent = new Intent();
        intent.putExtra("text", text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
