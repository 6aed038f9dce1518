/*
 * Counts hours, minutes and seconds down as a Runnable that reposts itself on this view every
 * second while running is true. Each tick writes the three parts into separate TextViews, and at
 * zero it stops and shows "time out" in this view. setTimes only loads the starting values and
 * does not start the countdown.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 实现效果：实时的倒计时
 *
 */
public class TimerTextView extends TextView implements Runnable {

    private long hours;
    private long minutes;
    private long seconds;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    private boolean running = false;


    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Set Times
    public void setTimes(long time[]) {
        // Expects at least three entries, in order hours, minutes, seconds; a shorter array
        // throws.
        hours = time[0];
        minutes = time[1];
        seconds = time[2];

    }

    /**
     * Borrows across units. For example, 1:00:00 becomes seconds -1 → 59, minutes -1 → 59 and
     * hours 0, giving 0:59:59.
     */
    private void decrementTime() {
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                hours--;
            }
        }
    }


    @Override
    public void run() {
        if (running) {
            decrementTime();
            hoursView.setText("" + hours);
            minutesView.setText("" + minutes);
            secondsView.setText("" + seconds);

            // Reaching 0:0:0 clears running, but one more run is still posted; that run takes the
            // else branch and stops.
            if (hours == 0 && minutes == 0 && seconds == 0) running = false;
            if (hours == 0 && minutes == 0 && seconds == 0) setText("time out");

            postDelayed(this, 1000);
        } else {
            // Drops any pending posts of this Runnable so the countdown ends.
            removeCallbacks(this);
        }
    }


}
