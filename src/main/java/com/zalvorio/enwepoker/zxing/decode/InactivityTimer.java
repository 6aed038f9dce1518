/*
 * Closes the activity after five minutes (5 * 60 * 1000 = 300000 ms) on the main looper unless
 * onActivity restarts the wait. onResume starts the wait; onPause and shutdown cancel it.
 */
package com.zalvorio.enwepoker.zxing.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页空闲计时：页面可见时5分钟内没有扫码成功就关闭页面
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the wait again from now.
     */
    public void onActivity() {
        // Removing the pending task first keeps at most one finish queued, so repeated calls push
        // the deadline back instead of stacking.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void onResume() {
        onActivity();
    }

    public void onPause() {
        handler.removeCallbacks(finishTask);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
