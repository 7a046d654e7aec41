// Stand-in for the SIP SDK (mediastreamer2 Java API, no media): AndroidCameraConfiguration.
package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

/** The device's cameras, as android.hardware.Camera reports them (none are opened). */
public class AndroidCameraConfiguration {

    public static AndroidCamera[] retrieveCameras() {
        AndroidCamera[] cameras = new AndroidCamera[Camera.getNumberOfCameras()];
        for (int id = 0; id < cameras.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            cameras[id] = new AndroidCamera(id, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        return cameras;
    }

    /**
     * The SDK's AndroidCamera also holds orientation and resolutions; this one holds only id and
     * facing.
     */
    public static class AndroidCamera {
        public final int id;
        public final boolean frontFacing;

        AndroidCamera(int id, boolean frontFacing) {
            this.id = id;
            this.frontFacing = frontFacing;
        }
    }
}
