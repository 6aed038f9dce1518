/*
 * Shows a month grid that the user flips with horizontal swipes, and returns the tapped date to
 * the caller. The constructor fixes today's year, month and day. Each flip builds a fresh GridView
 * and CalendarAdapter for today plus monthOffset months and swaps it into the ViewFlipper. Several
 * fields are static, so the current adapter, the selection and the month offset outlive the
 * activity and are seen by the next instance. onItemClick reads the adapter's year and month,
 * moves them by one when the tapped cell lies in a neighbouring month's rows, and finishes with
 * the result.
 */
package com.zalvorio.enwepoker.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.CalendarAdapter;
import com.zalvorio.enwepoker.utils.CalendarHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * 选中的view,通过getTag(),重现隐藏信息
     */
    public static View selectedView ;
    public static int selectedPosition;
    public static int selectedMonth;

    public static CalendarAdapter calendarAdapter = null;
    /**
     * Number of months away from today that the grid shows; because it is static, a reopened
     * calendar starts on the month last flipped to.
     */
    private static int monthOffset = 0; // 每滑动一次，月份增加一或减一, 月份差，
    private static int dayOffset = 0;

    /**
     * Holds the tapped position, its day and the number of days in the month shown, in that order.
     */
    public static int[] selectedDate = new int[3];

    private LinearLayout rootLayout;
    private android.view.GestureDetector gestureDetector = null;
    private ViewFlipper flipper = null;
    private GridView gridView = null;
    private int todayYear = 0;
    private int todayMonth = 0;
    private int todayDay = 0;
    private String todayString = "";

    private int lastPosition = 0;

    private TextView monthTitle;

    public CalendarActivity() {
        Date date = new Date();
        // The yyyy-M-d pattern gives the month and day without leading zeros, and splitting on -
        // yields the three numbers for parseInt.
        todayString = new SimpleDateFormat("yyyy-M-d").format(date);
        todayYear = Integer.parseInt(todayString.split("-")[0]);
        todayMonth =  Integer.parseInt(todayString.split("-")[1]);
        todayDay = Integer.parseInt(todayString.split("-")[2]);
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.calendar);
        initCalendar();
    }

    /**
     * 初始化日历对象
     */
    private void initCalendar() {
        rootLayout = (LinearLayout) findViewById(R.id.root_calendar_layout_id);
        monthTitle = (TextView) findViewById(R.id.currentMonth);
        gestureDetector = new android.view.GestureDetector(this,
                new FlingGestureListener());
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        // The flipper is emptied first so the grid added at index 0 becomes its only child.
        flipper.removeAllViews();
        calendarAdapter = new CalendarAdapter(this, this, getResources(),monthOffset , dayOffset, todayYear, todayMonth, todayDay);
        setupGridView();
        gridView.setAdapter(calendarAdapter);

        flipper.addView(gridView, 0);
        showMonthTitle(monthTitle);
    }

    // 日历的事件处理函数
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        CalendarAdapter.ChatMessageTag lastTag = (CalendarAdapter.ChatMessageTag)view.getTag();
        int first = calendarAdapter.getFirstOffset();
        int last = calendarAdapter.getLastOffset();
        calendarAdapter.markSelected(view, "1");
        selectedView = view;//选中的日期
        selectedPosition = position;
        int day = calendarAdapter.getDateItem(position).getDay();
        int year = calendarAdapter.getYear();
        int month = calendarAdapter.getMonth();
        selectedMonth =month;
        selectedDate[0] = this.selectedPosition;
        selectedDate[1] = day;
        // The day count is taken for the month shown, before any move to a neighbouring month
        // below.
        selectedDate[2] = new CalendarHelper().getDaysInMonth(year, month);
        // Cells within seven positions of the adapter's first or last offset are treated as days
        // of the adjacent month. For example, with first 10 and last 38, position 2 passes first >
        // position+7 but fails first <= position+7, so the month goes back one. Position 35 passes
        // position > last-7 and both inner tests, so the month goes forward one. December rolls
        // over to January of the next year, and January back to December of the previous year.
        if (first > position+7 || position > last-7) {
            if (first <= position+7 && position >= last-7) {
                month++;
                if (month > 12) {
                    month = 1;
                    year++;
                }
            } else {
                month--;
                if (month < 1) {
                    month = 12;
                    year--;
                }
            }
        }

        returnResult(year, month, day);
    }

    //点击日历返回值
    private void returnResult(int year, int month, int day){
        Bundle b = new Bundle();
        b.putInt("scheduleYear", year);
        b.putInt("scheduleMonth", month);
        b.putInt("scheduleDay", day);
        // The caller gets result code 0, which equals RESULT_CANCELED, with the date in
        // scheduleYear, scheduleMonth and scheduleDay.
        setResult(0, getIntent().putExtras(b));
        finish();
    }

    /**
     *
     * 跳转到下一个月
     */
    private void showNextMonth(int lastPosition) {
        // A new grid is made before the offset changes; the adapter built from the changed offset
        // is then bound to it, and the title follows that adapter.
        setupGridView();
        monthOffset ++;
        calendarAdapter = new CalendarAdapter(this, this, getResources(), monthOffset, dayOffset, todayYear, todayMonth, todayDay);
        gridView.setAdapter(calendarAdapter);
        showMonthTitle(monthTitle);
        // With lastPosition 0, as onFling passes, the new grid goes in at index 1. showNext moves
        // to it, and removing index 0 drops the old grid, leaving one child again.
        flipper.addView(gridView, lastPosition + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);
    }

    /**
     *
     * 跳转到上一个月
     */
    private void showPreviousMonth(int lastPosition) {
        setupGridView();
        monthOffset --;
        calendarAdapter = new CalendarAdapter(this, this,getResources(), monthOffset, dayOffset, todayYear, todayMonth, todayDay);
        gridView.setAdapter(calendarAdapter);
        showMonthTitle(monthTitle);
        flipper.addView(gridView, lastPosition + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        // showPrevious from index 0 wraps around to the last child, which is the new grid at index
        // 1, so the same add, show and remove order works for going back.
        flipper.showPrevious();
        flipper.removeViewAt(0);
    }

    //显示“当前日历显示的年月”
    public void showMonthTitle(TextView tv) {
        StringBuffer textDate = new StringBuffer();
        // The title joins the year and month with the Chinese year and month markers, both read
        // from the current adapter.
        textDate.append(calendarAdapter.getYear()).append("年").append(calendarAdapter.getMonth()).append("月");
        tv.setText(textDate);
    }

    //创建日历网格
    private void setupGridView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        rootLayout.getMeasuredHeight();
        // Before the first layout pass the measured width is 0, giving a column width of 0; after
        // layout, a width of 700 pixels gives 100 per column.
        int gvWidth = rootLayout.getMeasuredWidth();

        gridView = new GridView(this);

        gridView.setNumColumns(7);//一页展示7列
        gridView.setColumnWidth(gvWidth / 7);//列宽
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(0));
        gridView.setDrawSelectorOnTop(false);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(25);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the grid go to the fling detector first; when it returns true, the
                // grid does not handle that touch itself.
                return  gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(this);
        gridView.setLayoutParams(params);
    }

    // 监听类,滑动事件
    private class FlingGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Only horizontal distance counts. A finger moving left more than 120 pixels, say from
            // x 400 to 250, shows the next month, and moving right more than 120 shows the
            // previous one; vertical travel and velocity are ignored.
            int leftSide = e1.getX() -e2.getX()>120? 1 :0;
            int rightSide = e1.getX() - e2.getX()<-120?1:0;
            boolean result = false;

            if (leftSide ==1){
                showNextMonth(0);
                result = true;
            }else if(rightSide ==1){
                showPreviousMonth(0);
                result = true;
            }
            return result;
        }
    }
}
