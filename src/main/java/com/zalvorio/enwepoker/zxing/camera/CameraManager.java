/*
 * Owns the single Camera used by the code scanner. openDriver opens the camera, binds the preview
 * to a SurfaceHolder and picks a preview size matched to the screen's shape; startPreview must run
 * next before requestPreviewFrame delivers anything. Each request yields one frame as a Handler
 * message. The public methods that touch the camera hold the instance lock, and closeDriver stops
 * the preview before releasing the camera.
 */
package com.zalvorio.enwepoker.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机：打开后置相机并把预览显示到SurfaceHolder（竖屏，旋转90度），按需取一帧预览数据
 * 交给解码线程，控制闪光灯
 */
public class CameraManager {

    private final Context context;
    /**
     * Null until openDriver succeeds and again after closeDriver; isOpen reports this.
     */
    private Camera camera;
    /** Preview size in the camera's own (landscape) orientation: x is the long side. */
    private Point cameraResolution;
    /**
     * Keeps start and stop from repeating, and allows frame requests only while the preview runs.
     */
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the back camera (the first one) and shows its preview on holder.
     *
     * @throws IOException when there is no camera or the preview display cannot be set
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Calling again with a new holder reuses the camera already held and only reapplies the
        // display and parameters.
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            // Camera.open() returns null on a device with no back-facing camera; a camera held
            // elsewhere throws RuntimeException instead.
            if (theCamera == null) {
                throw new IOException("No camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        Camera.Parameters parameters = theCamera.getParameters();
        // Set before the parameters are applied, so the frame size sent to handlers matches what
        // the camera delivers.
        cameraResolution = findPreviewSize(parameters);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus keeps codes sharp without focus calls; auto is the fallback,
        // and otherwise the device default stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        theCamera.setParameters(parameters);
        // Rotates only the on-screen preview; frame bytes stay landscape, cameraResolution.x by
        // cameraResolution.y.
        theCamera.setDisplayOrientation(90);
    }

    /**
     * The supported preview size whose shape is nearest the screen's (taken landscape), the
     * largest of those not bigger than the screen.
     */
    private Point findPreviewSize(Camera.Parameters parameters) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        // The screen's shape as long over short, e.g. 1920×1080 gives 1.778; it is 0 if a side is
        // 0.
        float screenRatio = screenShort > 0 ? (float) screenLong / screenShort : 0f;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Sizes with more pixels than the screen are skipped, except that the first size
                // examined is kept as a starting candidate.
                if (size.width * size.height > screenLong * screenShort && best != null) {
                    continue;
                }
                float diff = Math.abs((float) size.width / size.height - screenRatio);
                // Shapes within 0.01 of each other count as equal and the larger wins; e.g. on a
                // 1920×1080 screen, 1280×720 (diff 0) replaces 800×480 (diff 0.111), and 1920×1080
                // then wins on area.
                if (best == null || diff < bestDiff - 0.01f
                        || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        if (best == null) {
            // With no list, or an empty one, the camera's current preview size is used.
            best = parameters.getPreviewSize();
        }
        return new Point(best.width, best.height);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Stopping first also clears any pending one-shot callback before the camera is
            // released.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears a pending frame request, so no frame message arrives after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what, with arg1/arg2 the frame width and
     * height and obj the YUV (NV21) bytes.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // A one-shot callback delivers a single frame and then unregisters, so each further
            // frame needs another request.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // cameraResolution is read here without the lock; openDriver sets it before
                    // the preview can start.
                    handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Not synchronized; null until openDriver has run.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    public synchronized void openLight() {
        setTorch(true);
    }

    public synchronized void offLight() {
        setTorch(false);
    }

    /**
     * The flash changes only when the device lists the wanted mode; otherwise the call does
     * nothing.
     */
    private void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
