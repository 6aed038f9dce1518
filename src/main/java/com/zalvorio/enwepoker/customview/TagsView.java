/*
 * Turns a ToggleButton into a tag chip with no on/off text, shown only through a background
 * drawable. Checking can be switched off, which forces the chip unchecked. While switched off, the
 * overridden setChecked ignores every request, including the toggle from a click.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.zalvorio.enwepoker.R;

public class TagsView extends ToggleButton {

    private boolean checkable = true;

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The defStyleAttr argument is not forwarded; 0 is passed instead.
        super(context, attrs,0);
        initView();
    }

    private void initView(){
        // Clearing both state texts and the label leaves the background drawable as the only
        // visual.
        this.setTextOn(null);
        this.setTextOff(null);
        this.setText("");
        setBackgroundResource(R.drawable.cit_tag_bg);
    }

    public void setCheckEnable(boolean b){
        this.checkable = b;
        if(!this.checkable){
            // Calls super directly because the override below would ignore it once checkable is
            // false.
            super.setChecked(false);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // CompoundButton's toggle goes through setChecked, so clicks are blocked too while
        // checking is disabled.
        if(this.checkable)
            super.setChecked(checked);
    }
}
