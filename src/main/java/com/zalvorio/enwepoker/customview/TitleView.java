/*
 * Builds the shared title bar on BaseView from the title_layout resource, with left, centre and
 * right parts. initViews looks up the text and image children from contentView. Each setter makes
 * a child visible and fills in its text or image, and click setters attach listeners.
 * setLeftFinish puts in a back arrow that finishes a given Activity through ActivityNavigator.
 * Every setter dereferences fields that initViews fills in, so they can only be used after it has
 * run.
 */
package com.zalvorio.enwepoker.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.utils.ActivityNavigator;

/**
 *  公共标题栏
 */
public class TitleView extends BaseView {

    private TextView centerText;
    private TextView leftText;
    private TextView rightText;
    private ImageView leftImage;
    private ImageView rightImage;
    private RelativeLayout leftContainer;
    private FrameLayout rightContainer;
    private RelativeLayout rootLayout;

    public TitleView(Context context) {
        super(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No custom XML attributes are read for this view.
     */
    @Override
    protected void readAttributes(Context context, AttributeSet attrs) {

    }

    @Override
    protected int getContentViewId() {
        // Layout whose child views initViews looks up through contentView.
        return R.layout.title_layout;
    }

    @Override
    protected void initViews() {
        // Each cast must match the view type in the layout, or a ClassCastException is thrown
        // here.
        leftContainer = (RelativeLayout) contentView.findViewById(R.id.rl_title_left);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_title_root);

        leftText = (TextView) contentView.findViewById(R.id.txt_title_left);
        leftImage = (ImageView) contentView.findViewById(R.id.iv_title_left);

        centerText = (TextView) contentView.findViewById(R.id.txt_title_center);
        rightContainer = (FrameLayout) contentView.findViewById(R.id.fl_title_right);

        rightImage = (ImageView) contentView.findViewById(R.id.iv_title_right);
        rightText = (TextView) contentView.findViewById(R.id.txt_title_right);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }


    //-----------set title method---------

    /**
     *  标题栏的名称(中间)
     *
     */
    public void setTitle(String str){
        // Forces the centre text visible on every call, whatever its earlier visibility.
        this.centerText.setVisibility(VISIBLE);
        this.centerText.setText(str);
    }

    public void setTitle(int stringId){
        this.centerText.setVisibility(VISIBLE);
        // This overload resolves a string resource id rather than literal text.
        this.centerText.setText(stringId);
    }

    /**
     * 左边的图片
     */
    public void setLeftImage(int imageId){
        this.leftImage.setVisibility(VISIBLE);
        this.leftImage.setImageResource(imageId);
    }

    /**
     * 默认左边点击事件
     */
    public void setLeftImageFinish(final Activity activity) {
        // Attaches the finish listener only if the left image is already visible, so call it after
        // setLeftImage; otherwise it does nothing.
        if(this.leftImage.getVisibility() == VISIBLE){
            this.leftImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ending the activity is delegated to ActivityNavigator instead of calling
                    // finish directly.
                    ActivityNavigator.finish(activity);
                }
            });
        }
    }

    /**
     * 右边的图片
     */

    public void setRightImage(int imageId){
        this.rightImage.setVisibility(VISIBLE);
        this.rightImage.setImageResource(imageId);
    }

    /**
     * 右边的文字
     *
     */
    public void setRightText(String str){
        this.rightText.setVisibility(VISIBLE);
        this.rightText.setText(str);
    }

    public void setRightText(int stringId){
        this.rightText.setVisibility(VISIBLE);
        this.rightText.setText(stringId);
    }


    //----------------------------------------------------------------

    /**
     * 设置 右边文字点击事件
     */
    public void setRightTxtClickListener(OnClickListener listener){
        // A null listener is ignored, so any listener already attached stays in place.
        if(listener != null)
            this.rightText.setOnClickListener(listener);
    }


    /**
     * 设置 左边图片点击事件
     */
    public void setLeftImageClickListener(OnClickListener listener) {
        // A null listener is ignored here too, leaving any back-arrow finish listener attached.
        if(listener != null)
            this.leftImage.setOnClickListener(listener);
    }

    /**
     * 设置 右边文字点击是否可以用
     */
    public void setRightTxtEable(boolean b){
        // false stops the right text from receiving clicks; visibility is unchanged.
        this.rightText.setEnabled(b);
    }

    /**
     * 设置 右边图片的点击事件
     */
    public void setRightIvClickListener(OnClickListener listener){
        // Same null rule: a null listener leaves the previous one on the right image.
        if(listener != null)
            this.rightImage.setOnClickListener(listener);
    }

    /**
     * 设置 左边为back键的点击事件 结束该activity
     */
    public void setLeftFinish(final Activity activity) {
        // Sets the arrow and makes it visible first so the visibility check in setLeftImageFinish
        // passes.
        this.leftImage.setImageResource(R.mipmap.arrow_left_white);
        this.leftImage.setVisibility(VISIBLE);
        setLeftImageFinish(activity);
    }


    /**
     * Hands out the right image view itself so callers can change it beyond what the setters
     * cover.
     */
    public ImageView getRightIv() {
        return this.rightImage;
    }




}
