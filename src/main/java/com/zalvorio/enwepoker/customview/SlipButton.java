/*
 * Draws an on/off switch from three bitmaps: a gray track, a green track and a round thumb. Touch
 * events update currentX and the dragging flag. On release or cancel, the side of the half-width
 * line decides the new state, and the listener is called only if the state changed. onDraw
 * rebuilds the thumb position from these fields in stages, and a final clamp keeps the thumb
 * inside the track. setCheck changes the state from code without notifying the listener.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.zalvorio.enwepoker.R;

/**
 * 滑动按钮
 */
public class SlipButton extends View implements OnTouchListener {


    private Bitmap onBitmap;
    private Bitmap offBitmap;
    private Bitmap thumbBitmap;
    /**
     * Last touch x in view pixels while dragging; after release it is set near the end the thumb
     * snapped to.
     */
    private float currentX;
    private boolean isChecked = false;
    private boolean isDragging = false;
    private OnChangedListener onChangedListener;
    /**
     * Gates the listener call in onTouch; set once a listener is bound.
     */
    private boolean hasListener = false;// 是否绑定监听
    /**
     * When true, the next onDraw forces the green track and right-hand thumb once and then clears
     * the flag.
     */
    private boolean pendingCheck;//代码设置选中后待绘制的标志
    /**
     * Left x of the thumb, rebuilt on every onDraw.
     */
    float thumbX;
    private float downX;
    /**
     * 绑定监听
     *
     */
    public void setOnChangedListener(OnChangedListener listener) {
        hasListener = true;
        onChangedListener = listener;
    }

    private Rect onRect;
    private Rect offRect;

    /**
     * Does not call the listener. Passing false also resets currentX to 0, so the first onDraw
     * branch picks the gray track.
     */
    public void setCheck(boolean isChecke) {
        this.pendingCheck = isChecke;
        this.isChecked = isChecke;
        if(!isChecke)
            this.currentX = 0;
        invalidate();
    }

    public interface OnChangedListener {
        void onChanged(View v,boolean checkState);
    }
    public SlipButton(Context context) {
        super(context);
        initBitmaps();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmaps();
    }
    private void initBitmaps(){
        onBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.function_store_sliding_green);
        offBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.function_store_sliding_gray);
        thumbBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.function_store_sliding_circle);
        // Both rects are thumb-sized. offRect sits at the left edge and onRect at the right edge
        // of the gray track; only their left values are read when drawing.
        offRect=new Rect(0,0,thumbBitmap.getWidth(),thumbBitmap.getHeight());
        onRect=new Rect(offBitmap.getWidth()-thumbBitmap.getWidth(),0,offBitmap.getWidth(),thumbBitmap.getHeight());
        // The view handles its own touches through onTouch.
        setOnTouchListener(this);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix=new Matrix();
        Paint p=new Paint();
        // The track is chosen by which half currentX is in. For example, with a 100 px track and a
        // 40 px thumb, currentX 30 gives thumbX -10 and the gray track.
        if (currentX < (onBitmap.getWidth()/2)){//滑动到前半段与后半段的分界线,设置阴影和滑块位置
            thumbX = (currentX - thumbBitmap.getWidth()/2);
            canvas.drawBitmap(offBitmap, matrix, p);
        }else {
            thumbX = (onBitmap.getWidth() - thumbBitmap.getWidth()/2);
            canvas.drawBitmap(onBitmap, matrix, p);
        }
        // While dragging, the thumb follows the finger, centred on it. Past the right end it is
        // set to width minus half a thumb, and the final clamp pulls it back. A negative x pins it
        // to 0.
        if (isDragging){//拖动时处理
            if(currentX >= onBitmap.getWidth()){
                thumbX = onBitmap.getWidth() - thumbBitmap.getWidth()/2;
            } else {
                if(currentX < 0){
                    thumbX = 0;
                } else {
                    thumbX = currentX - thumbBitmap.getWidth()/2;
                }
            }
        } else {// 为false的时候根据开关状态设置滑块的位置
            // When not dragging, the checked state alone sets the thumb position, and the green
            // track is drawn over whatever was drawn above.
            if (isChecked) {
                thumbX = onRect.left;
                canvas.drawBitmap(onBitmap, matrix, p);
            } else {
                thumbX = offRect.left;
            }
        }
        // 在代码中操作，开关也随之改变
        if (pendingCheck) {
            canvas.drawBitmap(onBitmap, matrix, p);
            thumbX = onRect.left;
            pendingCheck = !pendingCheck;
        }
        // Keeps the thumb fully inside the track. For example, a 100 px track and a 40 px thumb
        // limit thumbX to 0 through 60.
        if (thumbX < 0) {  // 对滑块位置的限制
            thumbX = 0;
        } else if (thumbX > onBitmap.getWidth() - thumbBitmap.getWidth()) {
            thumbX = onBitmap.getWidth() - thumbBitmap.getWidth();
        }
        canvas.drawBitmap(thumbBitmap, thumbX, 0, p);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isHandler = false;//触发监听事件
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN://按下
                // A press outside the track bitmap returns false before invalidate, so the gesture
                // is not taken and nothing is redrawn.
                if (event.getX() > onBitmap.getWidth() || event.getY() > onBitmap.getHeight()) {
                    return isHandler;
                }
                isDragging = true;//该值设为true，表明view处于拖动状态
                downX = event.getX();
                currentX = downX;
                break;
            case MotionEvent.ACTION_MOVE: // 滑动
                currentX = event.getX();
                break;
            case MotionEvent.ACTION_UP: { // 松开
                isDragging = false;
                boolean lastChecked = isChecked;
                // Release x at or past half width turns the switch on and parks currentX at width
                // minus half a thumb, for example 100-20 = 80. Otherwise it turns off and currentX
                // moves left by half a thumb.
                if (event.getX() >= (onBitmap.getWidth() / 2)) {
                    currentX = onBitmap.getWidth() - thumbBitmap.getWidth()/2;
                    isChecked = true;
                } else {
                    currentX = currentX - thumbBitmap.getWidth() / 2;
                    isChecked = false;
                }
                // Fires only on an actual state change, so releasing on the same side stays
                // silent.
                if (hasListener && lastChecked != isChecked ) {
                    onChangedListener.onChanged(this,isChecked);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: { // 取消时按当前滑块位置判断
                isDragging = false;
                boolean lastChecked = isChecked;
                // Cancel uses the last recorded currentX rather than the event's coordinates, but
                // applies the same half-width rule.
                if (currentX >= (onBitmap.getWidth() / 2)) {
                    currentX = onBitmap.getWidth() - thumbBitmap.getWidth()/2;
                    isChecked = true;
                } else {
                    currentX = currentX - thumbBitmap.getWidth() / 2;
                    isChecked = false;
                }
                if (hasListener && lastChecked != isChecked ) {
                    onChangedListener.onChanged(this,isChecked);
                }
                break;
            }
        }
        invalidate();//重绘view
        // Returns true for every action after an accepted press, so move and up events keep
        // arriving.
        return true;
    }
}
