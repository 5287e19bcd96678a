package com.example.pc_6.Color_Call.Utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

/**
 * Switches the camera torch so callers can blink it while a call rings.
 */
public class FlashHelper {
    public static boolean isFlashOn = false;
    private static CameraManager cameraManager;
    private static String cameraId;

    public FlashHelper(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = cameraManager.getCameraIdList();
            cameraId = ids.length > 0 ? ids[0] : null;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public static void turnOnFlash() {
        setTorch(true);
    }

    public static void turnOffFlash() {
        setTorch(false);
    }

    /** Turns the torch off and forgets the camera. */
    public static void destroy(Context context) {
        if (isFlashOn) {
            setTorch(false);
        }
        cameraManager = null;
        cameraId = null;
    }

    /** Does nothing on a device without a camera. */
    private static void setTorch(boolean on) {
        if (cameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
            isFlashOn = on;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
