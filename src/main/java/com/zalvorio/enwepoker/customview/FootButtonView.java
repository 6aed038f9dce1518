/*
 * A bottom-navigation item built from an inflated layout with an icon, a label and a message
 * badge. The attribute constructor reads the checked state, label, colours, icons and backgrounds
 * from the footBtn styleable, falling back to defaults, and applies the matching set at once.
 * setChecked later swaps between the same checked and unchecked resource sets, and setMessNumber
 * controls the badge.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;

/**
 * 底部导航栏
 */
public class FootButtonView extends RelativeLayout {

    private TextView messageView, contentView;
    private ImageView iconView;
    /**
     * Kept so setChecked can resolve colour resources after construction.
     */
    private Context context;
    //默认选中图标
    private int checkedIconRes;
    //默认未选中图标
    private int uncheckedIconRes;
    //默认选中背景
    private int checkedBackgroundRes;
    //默认未选中背景
    private int uncheckedBackgroundRes;
    //未选中的文字颜色
    private int uncheckedTextColorRes;
    //选中的文字颜色
    private int checkedTextColorRes;
    //标题文字
    private String labelText;
    //是否选中
    private boolean checked;
    //整控件View
    private View rootView;

    public FootButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public FootButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        //获取自定义属性
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.footBtn);
        //默认选中文字颜色
        checkedTextColorRes = typeArray.getResourceId(2, R.color.item_main_head_color);
        //默认未选中文字颜色
        uncheckedTextColorRes = typeArray.getResourceId(3, R.color.bg_main_foot_txt_color);
        //默认选中图标
        checkedIconRes = typeArray.getResourceId(4, R.mipmap.app_icon);
        //默认未选中图标
        uncheckedIconRes = typeArray.getResourceId(5, R.mipmap.app_icon);
        //默认选中背景色
        checkedBackgroundRes = typeArray.getResourceId(6, R.color.transparent);
        //默认未选中背景色
        uncheckedBackgroundRes = typeArray.getResourceId(7, R.color.transparent);
        //默认选中状态
        checked = typeArray.getBoolean(0, false);
        //默认文字内容
        labelText = typeArray.getString(1);
        //配置View
        rootView = View.inflate(context, R.layout.view_footbtn, null);
        this.addView(rootView);
        iconView = (ImageView) rootView.findViewById(R.id.foot_img_icon);
        contentView = (TextView) rootView.findViewById(R.id.foot_txt_content);
        messageView = (TextView) rootView.findViewById(R.id.foot_img_mess_new);
        //设置内容
        if (TextUtils.isEmpty(labelText)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(labelText);
        }
        //设置选中状态
        if (checked) {
            iconView.setImageResource(checkedIconRes);
            contentView.setTextColor(this.context.getResources().getColor(checkedTextColorRes));
            setBackgroundResource(checkedBackgroundRes);
        } else {
            iconView.setImageResource(uncheckedIconRes);
            contentView.setTextColor(this.context.getResources().getColor(uncheckedTextColorRes));
            setBackgroundResource(uncheckedBackgroundRes);
        }
        // Centres the inflated child inside this RelativeLayout.
        setGravity(Gravity.CENTER);
        // Released only after every attribute has been read, since a TypedArray must not be read
        // after recycle.
        typeArray.recycle();
    }

    public FootButtonView(Context context) {
        super(context);
    }

    /**
     * 设置选中状态
     *
     * @param checked
     */
    public void setChecked(boolean checked) {
        if (checked) {
            iconView.setImageResource(checkedIconRes);
            contentView.setTextColor(context.getResources().getColor(checkedTextColorRes));
            setBackgroundResource(checkedBackgroundRes);
        } else {
            iconView.setImageResource(uncheckedIconRes);
            contentView.setTextColor(context.getResources().getColor(uncheckedTextColorRes));
            setBackgroundResource(uncheckedBackgroundRes);
        }
    }

    /**
     * 设置提示信息条数
     *
     * @param number
     */
    public void setMessNumber(int number) {

        // A count of zero or less hides the badge. Counts from 1 to 99 show the number, and
        // anything above, for example 150, shows 99+.
        if (number <= 0) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            if (number > 99) {
                messageView.setText("99+");
            } else {
                messageView.setText(number + "");
            }
        }
    }
}
