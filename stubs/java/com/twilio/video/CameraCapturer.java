// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

import android.hardware.Camera;

/** Which cameras the device has (nothing is captured by the stand-in). */
public class CameraCapturer {
    public enum CameraSource {
        FRONT_CAMERA, BACK_CAMERA
    }

    private CameraCapturer() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isSourceAvailable(CameraSource source) {
        int facing = source == CameraSource.FRONT_CAMERA
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return true;
        }
        return false;
    }
}
