/*
 * Shows the player's game records in a pull-to-refresh list with header totals. The records come
 * from either the recent-records query (type "100") or a date-range query chosen on
 * RecordSearchActivity. isDefaultQuery decides which query a pull-to-refresh repeats: it starts
 * true and is set false once onActivityResult handles a search result. Both loaders run through
 * TaskExecutor and, on success, refill the shared records list that the adapter displays, then
 * update the header texts. Tapping a row opens the player record screen for that game; tapping the
 * date bar opens the search screen.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.RecordAdapter;
import com.zalvorio.enwepoker.model.ReverseNameComparator;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.api.UserRecordApi;
import com.zalvorio.enwepoker.api.RecordDataDao;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener{
    private LayoutInflater inflater;
    private RecordAdapter adapter;
    private PullToRefreshListView recordList;
    /**
     * One list instance shared with the adapter from initTitle; the loaders clear and refill it in
     * place, so the adapter keeps seeing the same object.
     */
    private ArrayList<PokerClubInfo> records;
    private TextView numText;
    private TextView careerTotalsText;
    private TextView dateText;
    private RelativeLayout dateLayout;
    private TextView grossIncomeText;

    /**
     * True means pull-to-refresh reloads recent records; false means it repeats the last
     * date-range query stored in mStartDate and mEndDate.
     */
    private boolean isDefaultQuery;
    /**
     * startDate and endDate only build the date label, while mStartDate and mEndDate are the
     * values sent to the date-range query.
     */
    private String startDate;
    private String endDate;
    private String mStartDate;
    private String mEndDate;
    /**
     * Holds a copy of the latest recent-records result; only loadRecordsByType writes it, and it
     * clears the old copy first.
     */
    private RecordDataDao cache;
    /**
     * Game ids parsed from record icons after each date-range load; entries are appended and this
     * class never clears the list.
     */
    private List<Integer> pokerIds;
    private LinearLayout loadingNoData;
    private TextView dateImg;
    TitleView titleView ;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record_layout;
    }

    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(this);
        titleView = (TitleView)findViewById(R.id.view_record_title);
        careerTotalsText = (TextView)findViewById(R.id.career_totals_text);
        dateText = (TextView)findViewById(R.id.date_text);
        dateImg = (TextView)findViewById(R.id.date_img);
        numText = (TextView)findViewById(R.id.num_text);
        grossIncomeText = (TextView)findViewById(R.id.gross_income_text);
        dateLayout = (RelativeLayout)findViewById(R.id.record_date_rl);
        loadingNoData = (LinearLayout)findViewById(R.id.loading_no_data);
        recordList = (PullToRefreshListView) findViewById(R.id.record_list);

        // Inflated without a parent so it can be handed to setEmptyView later; the loaders hide it
        // when the server returns data.
        emptyView = inflater.inflate(R.layout.loading_no_data_layout,null);
    }


    @Override
    protected void initTitle() {
        titleView.setTitle(R.string.record);
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        records = new ArrayList<>();
        adapter = new RecordAdapter(this);
        pokerIds = new ArrayList<>();
        cache = new RecordDataDao();
        adapter.setItems(records);
        recordList.setAdapter(adapter);
        // Puts the list into its refreshing state on open; onRefreshComplete in the loaders'
        // callbacks ends that state.
        recordList.setRefreshing(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the date bar is registered with this listener, so a click here always starts a new
        // search; request code 1 is what onActivityResult checks for.
        Intent intent = new Intent(this,RecordSearchActivity.class);
        intent.putExtra("type","0");
        startActivityForResult(intent, 1);

    }

    @Override
    protected void initListeners() {
        recordList.setOnItemClickListener(this);
        //判断默认查询记录的条件
        isDefaultQuery = true;
        recordList.setOnRefreshListener(this);
        dateLayout.setOnClickListener(this);
        titleView.setLeftImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordActivity.this.finish();
            }
        });
    }

    /**
     * 查询最近游戏记录
     * type = 100
     *
     * @param type
     */
    private void loadRecordsByType(final String type) {
        // The request is built in sendRequest, and the views and records are changed only in
        // onSuccess or onFail.
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return new UserRecordApi().getPokerByMount(type);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                recordList.onRefreshComplete();
                // A null payload counts as no records: the list is emptied and the header falls
                // back to zero in pink.
                if (responseBean.getObject() == null) {
                    recordList.onRefreshComplete();
                    records.clear();
                    adapter.notifyDataSetChanged();
                    recordList.setEmptyView(emptyView);
                    numText.setText("0");
                    careerTotalsText.setText("0");
                    dateText.setText(R.string.recent_hands);
                    numText.setTextColor(getResources().getColor(R.color.pink));
                } else {
                    emptyView.setVisibility(View.GONE);
                    recordList.onRefreshComplete();
                    List<PokerClubInfo> list = (List<PokerClubInfo>) responseBean.getObject();
                    // An empty list leaves the current rows, totals and cache as they were; only
                    // the date label is reset.
                    if (list != null && list.size() > 0) {
                        records.clear();
                        records.addAll(list);
                        recordList.onRefreshComplete();
                        updateTotalGains(records);
                        updateTotalNumber(records);
                        adapter.notifyDataSetChanged();
                        // The cache is cleared before saving, so it holds just this result rather
                        // than an accumulation of earlier loads.
                        cache.clearRecords();
                        cache.saveRecords(records);
                    }
                    dateText.setText(R.string.recent_hands);
                }
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                ToastUtils.showShortToast(RecordActivity.this, responseBean.getInfo());
                recordList.onRefreshComplete();
                // On failure the rows already shown stay in records; only the empty view and the
                // career total are reset.
                recordList.setEmptyView(emptyView);
                careerTotalsText.setText("0");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(RecordActivity.this,GamePlayerRecordActivity.class);
        // The adapter index is one less than the reported position, so position 1 opens item 0;
        // that item's title is sent as the pokerId extra.
        intent.putExtra("pokerId",adapter.getItems().get(position - 1).getTitle());
        startActivity(intent);
    }



    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only results for request code 1 with result code 0 and a non-null intent are handled;
        // anything else is ignored.
        if(requestCode==1&&resultCode==0&&data!=null){
            Bundle bundle = data.getExtras();
            String selectDate = bundle.getString("scheduleDay");
            String dataType = bundle.getString("defaultData");
            startDate =bundle.getString("startDate");
            endDate = bundle.getString("endDate");
            mStartDate = bundle.getString("mStartDate");
            mEndDate = bundle.getString("mEndDate");
            String type = bundle.getString("type");
            if(selectDate!=null){
                dateText.setText(selectDate);
            }
            // The date-range query runs only when both mStartDate and mEndDate are non-empty.
            if(!TextUtils.isEmpty(mStartDate)&&!TextUtils.isEmpty(mEndDate)){
                loadRecordsByDate(mStartDate,mEndDate);
            }
            // Label rule: equal start and end show one value, otherwise the two are joined with
            // "--", so start A and end B show "A--B". This can overwrite the scheduleDay label set
            // just above.
            if(!TextUtils.isEmpty(startDate)&&!TextUtils.isEmpty(endDate)){
                if(startDate.equals(endDate)){
                    dateText.setText(startDate);
                }else{
                    dateText.setText(startDate+"--"+endDate);
                }
            }
            // From here on pull-to-refresh follows the non-default branch in onRefresh, even when
            // the result chose recent records.
            isDefaultQuery = false;
            // With defaultData "100" the recent-records query also runs, so if a date range came
            // back too, both requests are started.
            if(dataType!=null&&dataType.equals("100")){
                //查询最近游戏记录
                loadRecordsByType("100");
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if(isDefaultQuery){
            loadRecordsByType("100");
        }else{
            if(!TextUtils.isEmpty(mStartDate)&&!TextUtils.isEmpty(mEndDate)){
                loadRecordsByDate(mStartDate,mEndDate);
            }else{
                // With no stored range there is nothing to query, so the refresh spinner is
                // stopped right away.
                recordList.onRefreshComplete();
            }
        }
    }


    private void loadRecordsByDate(String startDate, String endDate) {
        LoadingDialog.showLoading(this);
        // These final copies let the anonymous request task read the dates.
        final String start = startDate;
        final String end = endDate;
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return new UserRecordApi().getPokerAnyTime(start, end);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                // Unlike loadRecordsByType, a null payload here resets only the count text, not
                // the career total or the date label.
                if (responseBean.getObject() == null) {
                    recordList.onRefreshComplete();
                    records.clear();
                    adapter.notifyDataSetChanged();
                    recordList.setEmptyView(emptyView);
                    numText.setText("0");
                    numText.setTextColor(getResources().getColor(R.color.pink));
                } else {
                    emptyView.setVisibility(View.GONE);
                    recordList.onRefreshComplete();
                    List<PokerClubInfo> list = (List<PokerClubInfo>) responseBean.getObject();
                    if (list != null && list.size() > 0) {
                        //如果查询到了加入到数组中,同时给adapter重新设置数据源，更新数据
                        records.clear();
                        records.addAll(list);
                        recordList.onRefreshComplete();
                        //把数据重新排个序
                        ReverseNameComparator comparator = new ReverseNameComparator();
                        // Sorted in place with ReverseNameComparator before binding, so the shown
                        // order comes from that comparator and not from the server.
                        Collections.sort(records, comparator);
                        adapter.setItems(records);
                        //更新头部的组数
                        updateTotalNumber(records);
                        //设置adapter
                        recordList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }
                    // Runs over whatever records holds after the branch above, which is still the
                    // previous rows when the new list was empty; each icon must parse as a decimal
                    // integer.
                    for (PokerClubInfo club : records) {
                        Integer gameId = Integer.valueOf(club.getIcon());
                        pokerIds.add(gameId);
                    }
                }
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(RecordActivity.this, responseBean.getInfo());
                recordList.onRefreshComplete();
            }
        });
    }

    /**
     * 更新总收益
     * @param recordList
     */
    private void updateTotalGains(ArrayList<PokerClubInfo> recordList){
        // Each record overwrites the label, so the text and colour left on screen come from the
        // last record in the list. A value containing "-" is shown as is in green; any other value
        // gets a "+" prefix in pink, so "-30" stays "-30" and "45" becomes "+45". grossIncomeText
        // only changes colour.
        String totalGainLabel;
        if(recordList!=null&&recordList.size()>0){
            for(PokerClubInfo club:recordList){
                totalGainLabel = club.getCareerTotal();
                if(totalGainLabel.contains("-")){
                    careerTotalsText.setText(""+totalGainLabel);
                    careerTotalsText.setTextColor(getResources().getColor(R.color.green));
                    grossIncomeText.setTextColor(getResources().getColor(R.color.green));
                }else{
                    careerTotalsText.setText("+"+totalGainLabel);
                    careerTotalsText.setTextColor(getResources().getColor(R.color.pink));
                    grossIncomeText.setTextColor(getResources().getColor(R.color.pink));
                }
            }
        }
    }

    //更新时间区间内的总手数
    private void updateTotalNumber(ArrayList<PokerClubInfo> recordList){

        // Same last-record-wins rule as updateTotalGains, using each record's note: a note "12"
        // shows "+12" in pink, and "-3" shows "-3" in green.
        String counts;
        if(recordList!=null&&recordList.size()>0){
            for(PokerClubInfo club:recordList){
                counts = club.getNote();
                if(String.valueOf(counts).contains("-")){
                    numText.setText(""+counts);
                    numText.setTextColor(getResources().getColor(R.color.green));
                }else{
                    numText.setText("+"+counts);
                    numText.setTextColor(getResources().getColor(R.color.pink));
                }

            }
        }
    }

}
