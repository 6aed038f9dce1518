/*
 * Turns touch drags, flings and programmatic scrolls into a stream of vertical pixel deltas for a
 * ScrollListener. Drags are reported straight from move events. Flings and startScroll drive a
 * Scroller that a Handler steps by re-posting its own message until the animation ends. A finished
 * MESSAGE_SCROLL run calls onScrollFinish and then starts a MESSAGE_JUSTIFY run, whose end
 * triggers onScrollEnd; isScrolling makes onScrollStart and onScrollEnd fire once per cycle.
 */
package com.zalvorio.enwepoker.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class WheelScroller {

	private Context context;

    private Scroller mScroller;

    public interface ScrollListener {

        void onScrollStart();

        void onScroll(int distance);

        void onScrollFinish();

        void onScrollEnd();
    }

    private int lastScrollY;

    private float lastTouchY;

    private boolean isScrolling;

    private ScrollListener listener;

    private Handler handler;

    @SuppressLint("HandlerLeak")
	public WheelScroller(Context context, ScrollListener linstener) {
    	mScroller = new Scroller(context);
        // gestureListener is set by a field initializer, so it already has a value here even
        // though it is declared further down.
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	mScroller.computeScrollOffset();
                int currY = mScroller.getCurrY();
                // The delta is the previous position minus the current one. A startScroll of +100
                // therefore reports deltas summing to -100, while a fling's negated velocity makes
                // its deltas follow the finger's direction.
                int delta = lastScrollY - currY;
                lastScrollY = currY;
                if (delta != 0) {
                    listener.onScroll(delta);
                }

                // Within one pixel of the target, the scroller is forced to finish, which ends the
                // re-post loop.
                if (Math.abs(currY - mScroller.getFinalY()) < 1) {
                	mScroller.getFinalY();
                	mScroller.forceFinished(true);
                }
                if (!mScroller.isFinished()) {
                    handler.sendEmptyMessage(msg.what);
                } else if (msg.what == MESSAGE_SCROLL) {
                    finishScrolling();
                } else {
                    notifyScrollEnd();
                }
            }
        };
        this.listener = linstener;
        this.context = context;
    }

    public void setInterpolator(Interpolator interpolator) {
    	mScroller.forceFinished(true);
    	mScroller = new Scroller(context, interpolator);
    }

    public void startScroll(int distance, int time) {
    	mScroller.forceFinished(true);
    	lastScrollY = 0;

        // A time of 0 means the default of 400 ms.
        mScroller.startScroll(0, 0, 0, distance, time != 0 ? time : SCROLLING_DURATION);
        sendMessage(MESSAGE_SCROLL);
        notifyScrollStart();
    }

    public void stopScrolling() {
    	mScroller.forceFinished(true);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// A new touch stops any running animation and drops queued steps, so the drag
            	// starts from rest.
            	lastTouchY = event.getY();
            	mScroller.forceFinished(true);
                clearMessages();
                break;

            case MotionEvent.ACTION_MOVE:
                int distanceY = (int) (event.getY() - lastTouchY);
                if (distanceY != 0) {
                    notifyScrollStart();
                    listener.onScroll(distanceY);
                    // lastTouchY moves only after a whole-pixel step, so slow sub-pixel motion
                    // accumulates instead of being lost to the int cast.
                    lastTouchY = event.getY();
                }
                break;
        }

        // An up event that the detector does not consume, such as one that ends without a fling,
        // goes straight to finishing.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            finishScrolling();
        }
        return true;
    }

    private static final int MESSAGE_SCROLL = 0;
    
    private static final int MESSAGE_JUSTIFY = 1;

    private static final int SCROLLING_DURATION = 400;

    private GestureDetector gestureDetector;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	lastScrollY = 0;
        	mScroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            sendMessage(MESSAGE_SCROLL);
            return true;
        }
    };

    private void sendMessage(int message) {
        clearMessages();
        handler.sendEmptyMessage(message);
    }

    private void clearMessages() {
        handler.removeMessages(MESSAGE_SCROLL);
        handler.removeMessages(MESSAGE_JUSTIFY);
    }

    private void finishScrolling() {
        listener.onScrollFinish();
        // onScrollFinish runs first. If it calls startScroll, that call's MESSAGE_SCROLL is
        // replaced here by the justify message, which then steps the new animation to its end.
        sendMessage(MESSAGE_JUSTIFY);
    }

    private void notifyScrollStart() {
        if (!isScrolling) {
            isScrolling = true;
            listener.onScrollStart();
        }
    }

    void notifyScrollEnd() {
        if (isScrolling) {
            listener.onScrollEnd();
            isScrolling = false;
        }
    }

}
