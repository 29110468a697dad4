/*
 * Runs a single barcode scan: camera permission, the back camera's preview on a full-screen
 * SurfaceView, and background decoding feed one result back to the calling activity. The camera is
 * opened from whichever of surfaceCreated, onRequestPermissionsResult or onResume finds both a
 * valid surface and the permission, and startCamera ignores repeat calls while a camera is held.
 * Each preview frame is copied and decoded on its own short-lived thread, and the volatile
 * detecting flag lets only one decode run at a time. The volatile finished flag, set by deliver or
 * cancel, stops further frames, decodes and camera opens once a result or a cancellation has been
 * chosen.
 */
package com.fenmeria.util.barcodeScanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bupos.R;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Reads one barcode with the back camera. The preview frames go to the vision barcode detector;
 * the first barcode found is returned to the caller as the Parcelable extra
 * "key_captured_barcode" with RESULT_OK. Extras "key_auto_focus" and "key_use_flash" set the
 * camera's focus and torch. Without a camera, camera permission or a working detector the activity
 * ends with RESULT_CANCELED.
 */
public class BarcodeReaderActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String KEY_AUTO_FOCUS = "key_auto_focus";
    public static final String KEY_USE_FLASH = "key_use_flash";
    public static final String KEY_CAPTURED_BARCODE = "key_captured_barcode";

    private static final Logger log = LoggerFactory.getLogger(BarcodeReaderActivity.class);
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    /**
     * Decoding runs off the main thread, so the found barcode is posted back through this handler
     * to set the result and finish on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SurfaceView surfaceView;
    private Camera camera;
    private BarcodeDetector detector;
    private boolean autoFocus;
    private boolean useFlash;
    /**
     * Written by the worker thread and read in onPreviewFrame, hence volatile; true while a frame
     * is being decoded.
     */
    private volatile boolean detecting;
    /**
     * Set by deliver or cancel and never cleared; startCamera, onPreviewFrame and deliver all
     * check it.
     */
    private volatile boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Autofocus is on unless the caller passes false; the torch is off unless the caller
        // passes true.
        autoFocus = getIntent().getBooleanExtra(KEY_AUTO_FOCUS, true);
        useFlash = getIntent().getBooleanExtra(KEY_USE_FLASH, false);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        // The callback is added before the checks below, so surfaceCreated may still fire after
        // cancel; startCamera then returns at once because finished is set.
        surfaceView.getHolder().addCallback(this);

        detector = new BarcodeDetector.Builder(getApplicationContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        // Checked before the permission request, so a device without the detector ends with
        // RESULT_CANCELED and never shows the permission prompt.
        if (!detector.isOperational()) {
            log.error("the barcode detector is not available");
            cancel();
            return;
        }
        // When permission is missing, the camera is started later from onRequestPermissionsResult;
        // when it is already granted, surfaceCreated starts it.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        // An empty result array, as when the request is interrupted, takes the else branch and
        // counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The surface may not exist yet; in that case surfaceCreated starts the camera once it
            // does, since its permission check now passes.
            if (surfaceView.getHolder().getSurface().isValid()) {
                startCamera(surfaceView.getHolder());
            }
        } else {
            Toast.makeText(this, R.string.cameraPermissionRequired, Toast.LENGTH_SHORT).show();
            cancel();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    private void startCamera(SurfaceHolder holder) {
        // Stops a second open when both surfaceCreated and onResume run for the same surface, and
        // stops any reopening after the result has been chosen.
        if (camera != null || finished) {
            return;
        }
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // the device has none.
            camera = Camera.open();
            if (camera == null) {
                log.error("no back camera");
                cancel();
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            // NV21 is the format the frame builder in onPreviewFrame is told the bytes are in.
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Each mode is set only when the camera lists it as supported; otherwise the camera
            // keeps its default.
            if (autoFocus && focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (useFlash && flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening or configuring the camera ends the activity as cancelled.
            log.error("the camera could not be started", e);
            cancel();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is detached first so no further frame is delivered for the camera being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Hands a preview frame to the detector on a worker thread, one frame at a time.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // Frames that arrive while a decode is running are dropped, not queued.
        if (detecting || finished || data == null) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        detecting = true;
        // The worker gets its own copy, so its bytes do not depend on the camera's array after
        // this callback returns.
        final byte[] frameData = data.clone();
        final int width = size.width;
        final int height = size.height;
        new Thread(() -> {
            try {
                Frame frame = new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(frameData), width, height, ImageFormat.NV21)
                        .build();
                SparseArray<Barcode> barcodes = detector.detect(frame);
                if (barcodes != null && barcodes.size() > 0) {
                    // When one frame holds several barcodes, only the first entry of the
                    // detector's array is returned.
                    Barcode barcode = barcodes.valueAt(0);
                    mainHandler.post(() -> deliver(barcode));
                }
            } catch (Exception e) {
                log.error("barcode detection failed", e);
            } finally {
                // Cleared in finally so a failed or empty decode lets the next frame through.
                detecting = false;
            }
        }).start();
    }

    private void deliver(Barcode barcode) {
        // A second decode can post a result before finish takes effect; only the first one sets
        // the result.
        if (finished) {
            return;
        }
        finished = true;
        Intent result = new Intent();
        result.putExtra(KEY_CAPTURED_BARCODE, barcode);
        setResult(RESULT_OK, result);
        finish();
    }

    private void cancel() {
        finished = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the activity leaves the foreground; onResume opens it
        // again.
        stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens after a pause only when the surface still exists; otherwise surfaceCreated does
        // it.
        if (surfaceView != null && surfaceView.getHolder().getSurface().isValid()
                && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detector != null) {
            detector.release();
        }
    }
}
