package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.CalendarView;
import com.zalvorio.enwepoker.customview.TitleView;

import java.util.Calendar;
import java.util.Date;

/**
 * Date filter for game records (RecordActivity, "type" "0") and opponent data
 * (OpponentDataFragment, "type" "1"). Answers with result code 0 (the callers test
 * RESULT_CANCELED with data): a range as "startDate"/"endDate" (yyyy-MM-dd, shown and used by the
 * opponent query) and "mStartDate"/"mEndDate" (seconds from the start of the first day to the end
 * of the last, used by the record query); or the recent preset ("scheduleDay" label,
 * "defaultData" "100"); or, for opponent data, all history ("type" "0").
 */
public class RecordSearchActivity extends BaseActivity implements View.OnClickListener, CalendarView.OnDateRangeSelectedListener {
    private TitleView titleView;
    private CalendarView calendarView;
    private TextView monthText;
    private TextView historyText;
    private Date startDate;
    private Date endDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_search;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_record_search_title);
        calendarView = (CalendarView) findViewById(R.id.calendar_search_view);
        monthText = (TextView) findViewById(R.id.txt_search_month);
        historyText = (TextView) findViewById(R.id.txt_search_history);
    }

    @Override
    protected void initData() {
        startDate = new Date();
        endDate = startDate;
        calendarView.setSelectMore(true);
        monthText.setText(calendarView.getYearAndmonth());
        // Only the opponent data screen loads all history.
        historyText.setVisibility("1".equals(getIntent().getStringExtra("type")) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListeners() {
        calendarView.setOnItemClickListener(this);
        findViewById(R.id.txt_search_prev).setOnClickListener(this);
        findViewById(R.id.txt_search_next).setOnClickListener(this);
        findViewById(R.id.txt_search_recent).setOnClickListener(this);
        historyText.setOnClickListener(this);
        findViewById(R.id.btn_search_confirm).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        titleView.setTitle(R.string.record_search_title);
        titleView.setLeftFinish(this);
    }

    @Override
    public void onDateRangeSelected(Date startDate, Date endDate, Date curDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        switch (v.getId()) {
            case R.id.txt_search_prev:
                monthText.setText(calendarView.previousMonth());
                return;
            case R.id.txt_search_next:
                monthText.setText(calendarView.nextMonth());
                return;
            case R.id.txt_search_recent:
                data.putExtra("scheduleDay", getString(R.string.recent_hands));
                data.putExtra("defaultData", "100");
                break;
            case R.id.txt_search_history:
                data.putExtra("type", "0");
                break;
            case R.id.btn_search_confirm:
                data.putExtra("startDate", CalendarView.formatDate(startDate));
                data.putExtra("endDate", CalendarView.formatDate(endDate));
                data.putExtra("mStartDate", String.valueOf(dayStart(startDate) / 1000));
                data.putExtra("mEndDate", String.valueOf((dayStart(endDate) + 24L * 3600 * 1000) / 1000 - 1));
                break;
            default:
                return;
        }
        setResult(0, data);
        finish();
    }

    private long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
