/*
 * Probes camera hardware. It counts cameras by facing direction and tries to open the default
 * camera and write its own parameters back. checkCameraAvailable stores the combined result in a
 * static Boolean, so getCameraAvailable returns null until that check has run once.
 */
package cn.com.dormetra.util;

import android.hardware.Camera;
import android.os.Build;

import com.telvilix.mhsdk.util.MxLog;

public class CameraUtil {

    private static Boolean cameraAvailable = null;

    public static boolean canOpenCamera() {
        Camera camera = null;
        try {
            // If no camera can be opened here, the resulting exception is caught and the method
            // reports false; finally releases any opened camera so the probe never keeps it.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            return true;

        } catch (Exception e) {
            MxLog.debug(null, e);
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    private static boolean hasCameraFacing(int facing) {
        boolean hasCamera = false;
        // The camera count and info calls are used only from API level 9; below that the answer is
        // false.
        if (getSdkVersion() >= 9) {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (facing == cameraInfo.facing) {
                    hasCamera = true;
                    break;
                }
            }
        }
        return hasCamera;
    }

    public static boolean hasAnyCamera() {
        return hasBackCamera() || hasFrontCamera();
    }

    public static boolean hasBackCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static boolean hasFrontCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean checkCameraAvailable() {
        // Thanks to short-circuiting, the camera is opened only when at least one front or back
        // camera was found.
        cameraAvailable = hasAnyCamera() && canOpenCamera();
        MxLog.info2(cameraAvailable);
        return cameraAvailable;
    }

    public static Boolean getCameraAvailable() {
        return cameraAvailable;
    }
}
