/*
 * Drives the phone's torch, through the legacy Camera API up to API 23 and through CameraManager
 * above it. initializeCamera must run first to open the camera or pick a camera id. turnOn and
 * turnOff then switch the torch, and blink starts an on/off cycle that runs until turnOff is
 * called from outside it. release frees the legacy camera.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.utils;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

public class Flash {
    private Camera.Parameters mParams;
    private Camera camera;
    private CameraManager camManager;
    private String cameraId;

    public void initializeCamera(Context context) {
        // Up to API 23 the camera is opened once and previewed with no surface; later calls keep
        // the same Camera.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)  {
            if (camera == null) {
                camera = Camera.open();
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                camera.startPreview();
            }
        } else {
            camManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
            cameraId = null;
            try {
                // Uses the first listed camera; if this fails, cameraId stays null and turnOn
                // repeats the lookup.
                cameraId = camManager.getCameraIdList()[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives the camera opened on API 23 and below back, so other apps can use it.
     */
    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    // The two runnables alternate, switching the torch on and off every 80 ms.
    private final Handler turnOffHandler = new Handler(Looper.myLooper());
    private final Runnable turnOffRunnable = new Runnable() {
        @Override
        public void run() {
            // turnOff clears pending callbacks before this post, so the cycle keeps going; a
            // turnOff from outside removes the pending step and ends it.
            turnOff();
            turnOnHandler.postDelayed(turnOnRunnable, 80);
        }
    };

    private final Handler turnOnHandler = new Handler(Looper.myLooper());
    private final Runnable turnOnRunnable = () -> {
        turnOn();
        turnOffHandler.postDelayed(turnOffRunnable, 80);
    };

    public void blink() {
         turnOn();
         turnOffHandler.postDelayed(turnOffRunnable, 80);
    }

    public void turnOn() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (camera != null) {
                // Storing the parameters here lets turnOff act later, since it returns early while
                // mParams is null.
                mParams = camera.getParameters();
                mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(mParams);
            }
        } else {
            try {
                // If initializeCamera was not called, camManager is null and the exception is
                // caught and logged.
                cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("AAA", " falsh error on" + e.toString());
            }
        }

    }

    public void turnOff() {
        // Removing both runnables first is what stops a running blink cycle.
        turnOnHandler.removeCallbacks(turnOnRunnable);
        turnOffHandler.removeCallbacks(turnOffRunnable);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (camera == null) {
                return;
            }
            if (mParams == null) {
                return;
            } else {
                if (camera != null) {
                    mParams = camera.getParameters();
                    // Switches the mode back only when the torch is on, leaving other flash modes
                    // unchanged.
                    if (mParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {

                        mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(mParams);
                    }
                }
            }

        } else {
            try {
                if (camManager == null){
                    return; }
                try {
                    camManager.setTorchMode(cameraId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                Log.e("AAA", "flash off error   "  + ex.toString());
            }
        }
    }

}
