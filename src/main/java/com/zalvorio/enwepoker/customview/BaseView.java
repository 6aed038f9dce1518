/*
 * Base class for compound views. From its constructor, it inflates the layout given by
 * getContentViewId and adds it as a child. It then calls initViews, readAttributes, initListeners
 * and initData in that order. These hooks run inside the superclass constructor, before the
 * subclass's field initializers. So a subclass field with an initializer is not yet set during the
 * hooks, and any value a hook stores in it is overwritten afterwards.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseView extends RelativeLayout {

    protected Context context;

    protected View contentView;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * 返回内容布局的资源ID
     */
    protected abstract int getContentViewId();

    /**
     * 初始化控件
     */
    protected abstract void initViews();

    /**
     * 可以在此完成参数读取
     *
     * @param context
     */
    protected abstract void readAttributes(Context context, AttributeSet attrs);

    /**
     * 将监听事件放在该方法中进行设置
     */
    protected abstract void initListeners();

    /**
     * 初始化数据
     */
    protected abstract void initData();


    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // With a null root, the inflated view loses its layout's root layout params, and addView
        // gives it default ones.
        contentView = LayoutInflater.from(this.context).inflate(getContentViewId(), null);
        addView(contentView);

        // Views are set up before the attributes are read, so initViews cannot depend on attribute
        // values.
        initViews();
        readAttributes(context, attrs);
        initListeners();
        initData();
    }

}
