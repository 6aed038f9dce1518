/*
 * Runs a frame-by-frame barcode scan. The constructor sets up a MultiFormatReader from the
 * decodeMode bits, starts a "decode" HandlerThread and the camera preview, and asks for the first
 * frame. Each frame is rotated and cropped on the decode thread, and the outcome is posted back to
 * this main-looper handler. A failure requests the next frame only while state is STATE_PREVIEW; a
 * success moves state to STATE_SUCCESS, which ends the loop. quit stops the preview and the thread
 * and drops results that are still queued.
 */
package com.zalvorio.enwepoker.zxing.decode;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalvorio.enwepoker.activity.BarCodeScanActivity;
import com.zalvorio.enwepoker.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码循环：开始预览后每次取一帧交给解码线程，解不出就取下一帧；解出后在主线程调用
 * BarCodeScanActivity.handleDecode，循环停止。decodeMode按位选择码制：256为一维条码，512为二维码
 */
public class CaptureActivityHandler extends Handler {

    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private static final int STATE_PREVIEW = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_DONE = 2;

    private final BarCodeScanActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private int state;

    public CaptureActivityHandler(BarCodeScanActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        // Either bit, or both, may be set: 0x300 asks for the nine one-dimensional formats plus
        // QR_CODE.
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.ITF);
            formats.add(BarcodeFormat.CODABAR);
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        // With neither bit set the list stays empty and no POSSIBLE_FORMATS hint is given, so the
        // reader is not limited to a list of formats.
        if (!formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // This handler runs on the decode thread's looper, so the pixel work in decode stays off
        // the main thread. arg1 and arg2 are read as the frame width and height.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };

        // State is set to STATE_SUCCESS first because restartPreviewAndDecode acts only from that
        // state. It then switches to STATE_PREVIEW and requests the first frame.
        state = STATE_SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    /**
     * Runs on the decode thread. The frame comes landscape; it is turned upright first, since the
     * framing rectangle is measured on the portrait screen.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Turns the frame 90 degrees clockwise. With width 4 and height 3, the pixel at x
                // 0, y 0 lands at index 0 * 3 + 3 - 0 - 1 = 2, the right end of the first row of
                // the 3-wide result.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int rotatedWidth = height;
        int rotatedHeight = width;

        Rect rect = activity.getFramingRect();
        // A rectangle that is missing, empty or reaches outside the rotated frame falls back to
        // the whole frame. For example, a right edge of 500 on a 480-wide rotated frame selects
        // all 480 x 640.
        if (rect == null || rect.left < 0 || rect.top < 0 || rect.width() <= 0 || rect.height() <= 0
                || rect.right > rotatedWidth || rect.bottom > rotatedHeight) {
            rect = new Rect(0, 0, rotatedWidth, rotatedHeight);
        }
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth,
                    rotatedHeight, rect.left, rect.top, rect.width(), rect.height(), false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Clears the reader's state between frames, whether or not decoding threw.
            reader.reset();
        }
        if (result != null) {
            // obtainMessage targets this handler, so the result is handled on the main looper
            // rather than the decode thread; handleDecode gets an empty Bundle with it.
            Message message = obtainMessage(DECODE_SUCCEEDED, result);
            message.setData(new Bundle());
            message.sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                // Leaving STATE_PREVIEW means a failure still in the queue will not request
                // another frame.
                state = STATE_SUCCESS;
                activity.handleDecode((Result) message.obj, message.getData());
                break;
            case DECODE_FAILED:
                // Try the next frame.
                if (state == STATE_PREVIEW) {
                    cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
        }
    }

    private void restartPreviewAndDecode() {
        if (state == STATE_SUCCESS) {
            state = STATE_PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * Stops the preview and the decode thread; no decode result comes after this.
     */
    public void quit() {
        // STATE_DONE keeps any DECODE_FAILED that still arrives after quit from requesting a
        // frame.
        state = STATE_DONE;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread to end; an interrupt just cuts the wait
            // short.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Results posted before the thread ended may still be queued here. Removing them is what
        // keeps handleDecode from running after quit.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
