/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and empties itself when a tap is released over that icon. Focus changes and text
 * edits both go through setClearIconVisible, which puts the icon into slot 2 or takes it out.
 * onTouchEvent reads that slot to know whether the icon is currently shown.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zalvorio.enwepoker.R;

/**
 * 自定义控件，带清空功能的EditText
 */

public class ClearEditText extends EditText implements  TextWatcher, View.OnFocusChangeListener {


    /**
     * 删除按钮的引用
     */
    private Drawable clearDrawable;
    public ClearEditText(Context context) {
        this(context, null);
    }
    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle as the default style keeps the platform EditText appearance when
        // the view is inflated from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }
    public ClearEditText(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    /**
     * 初始化模块
     */
    private void initClearIcon() {
        //获取右侧的drawable
        clearDrawable = getCompoundDrawables()[2];
        //当清空功能未自定义时
        if (clearDrawable == null) {
            // Used when the layout gave no right-hand drawable; the bounds set next are needed
            // because setCompoundDrawables draws with the drawable's existing bounds.
            clearDrawable = getResources().getDrawable(
                    R.mipmap.et_delete);
        }
        //设置bounds
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),clearDrawable.getIntrinsicHeight());
        //默认清空按钮状态
        setClearIconVisible(false);
        //添加焦点改变监听,设置EditText的焦点监听
        this.setOnFocusChangeListener(this);
        //添加输入框内容变化监听
        this.addTextChangedListener(this);
    }

    /**
     * 用抬起的位置来模拟点击清除图标：
     * 当位置在  EditText的宽度 - (图标到控件右边的间距 + 图标的宽度)
     * 和 EditText的宽度 - 图标到控件右边的间距 之间我们就算点击了图标，竖直方向上没有考虑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 is null while the icon is hidden, so taps only clear the text when the icon is
        // showing.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only the x position is tested: with width 600, right padding 20 and a 48 px
                // icon, a release between 532 and 580 clears the text.
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth())  && (event.getX() < ((getWidth()  - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                }
            }
        }
        // The event still reaches EditText, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }



    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     * @param visible 是否显示清除图标
     */
    protected void setClearIconVisible(boolean visible) {
        // Index 2 is the right-hand slot; the left, top and bottom drawables are passed back
        // unchanged.
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }


    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {
        // Runs on every edit, including setText(""), which hides the icon after clearing; it does
        // not check focus.
        setClearIconVisible(s.length() > 0);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
    }

}
