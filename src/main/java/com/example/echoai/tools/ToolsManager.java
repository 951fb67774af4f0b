package com.example.echoai.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.example.echoai.AppLogger;

/**
 * Utility functions wrapped in a class:
 *  - Toggle flashlight on/off
 *  - Take a photo with the camera
 *  - Vibrate the device for a duration
 *  - Set a timer
 */
public class ToolsManager {

    private static final String TAG = "ToolsManager";

    /**
     * Holds the camera opened for the torch; non-null means the torch is on. It is static so
     * turnOffFlashlight can release the instance turnOnFlashlight opened.
     */
    private static Camera camera;
    /** The preview target of the lit torch, released with the camera. */
    private static SurfaceTexture surfaceTexture;
    /** The request code takePicture starts the camera with. */
    public static final int REQUEST_IMAGE_CAPTURE = 1002;

    /**
     * Turn On the Flashlight (Torch)
     */
    public static boolean turnOnFlashlight() {
        try {
            AppLogger.log(TAG,"turnOnFlashlight() called.");
            // Opening the camera again while this process holds it would throw, so an existing
            // instance counts as success.
            if (camera != null) {
                AppLogger.log(TAG,"Flashlight already on.");
                return true; // Already on
            }
            // Camera.open() returns null when the device has no back-facing camera.
            camera = Camera.open();
            if(camera ==null)
            {
                AppLogger.log(TAG,"Unable to open camera. Flashlight may not be available.");
                return false;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFlashModes() != null &&
                    parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);

                // The preview must run for the torch to stay lit, and startPreview needs a target.
                // This texture is a target that nothing reads.
                surfaceTexture = new SurfaceTexture(0);
                camera.setPreviewTexture(surfaceTexture); //  need a valid SurfaceTexture

                camera.startPreview();

                AppLogger.log(TAG, "Flashlight turned on.");
            } else {
                AppLogger.log(TAG, "Torch mode not supported on this device.");
                // The camera is released before returning false so a later call can open it again.
                camera.release();
                camera = null;
                return false;
            }
        } catch (Exception e) {
            AppLogger.log(TAG, "Error turning on flashlight: " + e.getMessage());
            e.printStackTrace(); // This will help debug the issue
            // The torch did not light, so a camera opened above is released for a later call.
            turnOffFlashlight();
            return false;
        }
        return true;
    }

    /**
     * Turn Off the Flashlight (Torch)
     */
    public static void turnOffFlashlight() {
        try {
            AppLogger.log(TAG,"turnOffFlashlight() called.");
            if (camera != null) {
                // Stopping the preview before release turns the torch off. The instance is nulled
                // because it must not be used after release.
                camera.stopPreview();
                camera.release();
                camera = null;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                AppLogger.log(TAG, "Flashlight turned off.");
            } else {
                AppLogger.log(TAG,"Flashlight is already off.");
            }
        } catch (Exception e) {
            AppLogger.log(TAG, "Error turning off flashlight: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Take a Picture using the Camera
     */
    public static void takePicture(Activity activity) {
        AppLogger.log(TAG,"takePicture() called.");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a matching app, startActivityForResult would throw ActivityNotFoundException.
        // The result arrives in the activity's onActivityResult with REQUEST_IMAGE_CAPTURE.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            AppLogger.log(TAG,"Camera app launched to take a picture.");
        } else {
            AppLogger.log(TAG,"No camera activity found to handle the intent.");
        }
    }

    /**
     * Vibrate the Device for a Specified Duration
     * @param context The application or activity context
     * @param durationMillis The duration for which the device should vibrate in milliseconds
     */
    public static void vibrateDevice(Context context, long durationMillis) {
        AppLogger.log(TAG,"vibrateDevice() called with duration: " + durationMillis + " ms.");
        try {
            // Needs the VIBRATE permission; a SecurityException is caught below.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                AppLogger.log(TAG, "Vibrator service obtained successfully.");
                // VibrationEffect exists from API 26; older devices use the deprecated
                // vibrate(long).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppLogger.log(TAG, "Using VibrationEffect.createOneShot for vibration.");
                    // createOneShot throws IllegalArgumentException for a duration of zero or
                    // less, and the catch below logs it.
                    vibrator.vibrate(VibrationEffect.createOneShot(durationMillis, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    AppLogger.log(TAG, "Using legacy vibrator.vibrate() method.");
                    vibrator.vibrate(durationMillis);
                }
                AppLogger.log(TAG,"Device vibrated for " + durationMillis + " ms.");
            } else {
                AppLogger.log(TAG,"Vibrator service not available.");
            }
        } catch (Exception e) {
            AppLogger.log(TAG, "Error vibrating device: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Convenience method for a 10 second vibration
    public static void vibrateForTenSeconds(Context context) {
        AppLogger.log(TAG,"vibrateForTenSeconds() called.");
        // 10000 ms is 10 seconds.
        vibrateDevice(context, 10000);
    }

    // ----------- Set a Timer -----------
    public static void setTimer(long millis, TimerCallback callback)
    {
        AppLogger.log(TAG,"setTimer() called for " + millis + " ms.");
        // Must be called on a thread with a Looper, such as the main thread; onTick and onFinish
        // run there. With millis 3000, ticks log about 3000, 2000 and 1000 ms remaining before
        // onFinish.
        new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                AppLogger.log(TAG,"Timer tick: " + millisUntilFinished + " ms remaining.");
            }

            @Override
            public void onFinish() {
                AppLogger.log(TAG,"Timer finished.");
                // A null callback is allowed; the timer then only logs.
                if (callback != null)
                    callback.onTimerFinished();
            }
        }.start();
    }

    /**
     * Callback interface for timer events
     */
    public interface TimerCallback {
        /**
         * Called once when the countdown ends. No reference to the timer is kept, so it cannot be
         * cancelled.
         */
        void onTimerFinished();
    }
}
