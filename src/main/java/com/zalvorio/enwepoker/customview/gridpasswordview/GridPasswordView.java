/*
 * Collects a six-digit numeric entry in a transparent EditText that fills the view, with a row of
 * six bordered cells drawn over it that mirror the text. Every text change passes through the
 * watcher set up in initViews, which redraws the cells with showPassword and then reports to the
 * listener. setPasswordVisibility redraws the cells directly from the current text. clearPassword
 * empties the text, so the watcher fires as for typed input. The passwordVisible flag is read on
 * each redraw, so changing it affects the digits already entered.
 */
package com.zalvorio.enwepoker.customview.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 6位数字密码输入框：6个格子显示已输入的数字（或圆点），输入由下层透明的EditText接收
 */
public class GridPasswordView extends FrameLayout {

    private static final int PASSWORD_LENGTH = 6;
    /**
     * Text put in a cell for each entered character while passwordVisible is false.
     */
    private static final String PASSWORD_DOT = "\u25CF";

    private EditText inputView;
    /**
     * Cell i shows character i of the input, so the array length must match the length filter
     * below.
     */
    private TextView[] cells = new TextView[PASSWORD_LENGTH];
    /**
     * False at start, so a new view shows dots until setPasswordVisibility(true) is called.
     */
    private boolean passwordVisible = false;
    /**
     * May stay null; the watcher checks it before each callback.
     */
    private OnPasswordChangedListener listener;

    public interface OnPasswordChangedListener {
        /** Called on every change with the whole input so far. */
        void onTextChanged(String psw);

        /** Called when all six digits are in. */
        void onInputFinish(String psw);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inputView = new EditText(context);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter keeps the text to at most six characters, one for each cell;
        // showPassword ignores anything past the sixth.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        // Transparent text and background, no cursor and no long-press menu leave only the cells
        // visible while the EditText still takes focus and key input.
        inputView.setTextColor(Color.TRANSPARENT);
        inputView.setBackgroundColor(Color.TRANSPARENT);
        inputView.setCursorVisible(false);
        inputView.setLongClickable(false);
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The cells lie over the input and take no touches, so a tap reaches the input and opens
        // the keyboard.
        LinearLayout cellRow = new LinearLayout(context);
        cellRow.setOrientation(LinearLayout.HORIZONTAL);
        // One density-independent pixel converted to screen pixels; on a screen with density 2 the
        // border is 2 px wide.
        int stroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cell.setTextColor(Color.WHITE);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(stroke, 0xFF999999);
            cell.setBackgroundDrawable(border);
            cells[i] = cell;
            // Zero width with weight 1 splits the row width equally among the six cells.
            cellRow.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Added after the input, so the row is drawn on top of it.
        addView(cellRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for typed input and for setText, including the empty text set by
                // clearPassword.
                String psw = s.toString();
                showPassword(psw);
                if (listener != null) {
                    listener.onTextChanged(psw);
                    // onInputFinish follows onTextChanged only when the text is exactly six
                    // characters long; going from six to five reports only the change.
                    if (psw.length() == PASSWORD_LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
    }

    /**
     * Fills cell i when i is below the text length and blanks the rest; for "123" with hidden
     * digits, three cells show dots and three are empty.
     */
    private void showPassword(String psw) {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            if (i < psw.length()) {
                cells[i].setText(passwordVisible ? String.valueOf(psw.charAt(i)) : PASSWORD_DOT);
            } else {
                cells[i].setText("");
            }
        }
    }

    /**
     * true shows the digits themselves, false a dot per digit.
     */
    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        // Only the cells are redrawn; the text is unchanged, so the listener is not called.
        showPassword(getPassWord());
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    private String getPassWord() {
        return inputView.getText().toString();
    }

    public void clearPassword() {
        // Runs the watcher with "", which blanks all cells and calls onTextChanged("") on any
        // listener.
        inputView.setText("");
    }
}
