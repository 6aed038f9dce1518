/*
 * Gives feedback for a successful scan: a short beep, unless the ringer is set to silent or
 * vibrate, then a 200 ms vibration. The ToneGenerator is made lazily and kept between scans. Both
 * public methods are synchronized, so close cannot release the generator while onScanSuccess is
 * still using it.
 */
package com.zalvorio.enwepoker.zxing.decode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 扫码成功的提示：响一声并短振动；close释放发声资源
 */
public class AmbientLightManager {

    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private ToneGenerator toneGenerator;

    public AmbientLightManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void onScanSuccess() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // No beep while the phone is set to silent or vibrate.
        if (audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            try {
                // The generator is made on first use. After close or a failed start it is null
                // again, so the next scan tries to make it afresh.
                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
            } catch (RuntimeException e) {
                // The device has no tone generator free; the scan still goes on.
                toneGenerator = null;
            }
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
