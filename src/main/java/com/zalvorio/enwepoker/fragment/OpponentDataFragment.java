/*
 * Shows opponent hand records in a pull-to-refresh list, loaded through CareerRecordApi in one of
 * three modes: the recent-hands query, a date-range query or the all-history query. Until a search
 * result comes back, a pull refresh uses the recent mode. After that, the stored dates drive later
 * refreshes, and the returned extras can also start the recent or history load. On a non-empty
 * result each loader refills the one records list the adapter was given and notifies it; the empty
 * view and its tip text are attached for the empty case.
 */
package com.zalvorio.enwepoker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.OpponentDataAdapter;
import com.zalvorio.enwepoker.activity.RecordSearchActivity;
import com.zalvorio.enwepoker.api.CareerRecordApi;
import com.zalvorio.enwepoker.model.HandRecord;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对手数据
 */
public class OpponentDataFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    /** 显示对手数据的下拉listview */
    private PullToRefreshListView refreshListView;

    /** 加载显示对手数据的布局 */
    private RelativeLayout dateLayout;

    /** 显示时间内容文本 */
    private TextView dateText;

    /** 赛局数据列表适配器 */
    private OpponentDataAdapter adapter;

    /** 赛局数据列表子项对象实体 */
    private ArrayList<HandRecord> records;

    /** 开始时间 */
    private String startDate;

    /** 结束时间 */
    private String endDate;

    /** true,首次加载数据 */
    private boolean isFirstLoad = true;

    /** 无记录布局 */
    private View emptyView;

    /** 无记录提示文本 */
    private TextView emptyTipText;

    private LayoutInflater inflater;

    @Override
    protected View createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_opponent_data_layout, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(context);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.opponent_data_list);
        dateLayout = (RelativeLayout) rootView.findViewById(R.id.date_rl);
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        // Inflated without a parent; the loaders hand it to the list through setEmptyView.
        emptyView = inflater.inflate(R.layout.loading_no_data_layout, null); // 无文本记录布局
        emptyTipText = (TextView) emptyView.findViewById(R.id.tip_text); // 无文本记录提示文本
    }

    @Override
    protected void setListeners() {
        // 下拉刷新监听事件
        refreshListView.setOnRefreshListener(this);
        // Resets the mode so the next pull refresh loads recent hands; onActivityResult clears it
        // once a search result returns.
        isFirstLoad = true;
        dateLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        adapter = new OpponentDataAdapter(getActivity());
        // The adapter is bound to this one list object; loaders later clear and refill it in
        // place, so it must not be reassigned.
        records = new ArrayList<HandRecord>();
        adapter.setItems(records);
        refreshListView.setAdapter(adapter);
        // Shows the list as refreshing once the empty adapter is in place; onRefresh decides which
        // query runs.
        refreshListView.setRefreshing(true);
    }

    @Override
    public void refreshData() {

    }

    /**
     * Queries opponent records between two date strings, which both callers check are non-empty
     * first. The success callback returns early when the fragment has no activity, because it
     * reads resources from it.
     */
    private void loadOpponentData(final String start, final String end) {
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return new CareerRecordApi().queryRivalTime(start, end);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ResponseBean response) {
                if (getActivity() == null) {
                    return;
                }
                // A null response is handled like an empty result: the rows are cleared and the
                // tip is shown.
                if (response == null) {
                    refreshListView.onRefreshComplete();
                    records.clear();
                    adapter.notifyDataSetChanged();
                    emptyTipText.setText(getActivity().getResources().getString(R.string.opponent_tip));
                    refreshListView.setEmptyView(emptyView);
                } else {
                    refreshListView.setEmptyView(emptyView);
                    emptyTipText.setText(getActivity().getResources().getString(R.string.opponent_tip));
                    // The payload is expected to be a List of HandRecord; the unchecked cast is
                    // why the method carries SuppressWarnings.
                    List<HandRecord> handRecords = (List<HandRecord>) response.getObject();
                    // Non-empty: hide the empty view, replace the rows in place, stop the spinner
                    // and rebind the adapter before notifying.
                    if (handRecords != null && handRecords.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        records.clear();
                        records.addAll(handRecords);
                        refreshListView.onRefreshComplete();
                        refreshListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        refreshListView.onRefreshComplete();
                        records.clear();
                        adapter.notifyDataSetChanged();
                        refreshListView.setEmptyView(emptyView);
                        emptyTipText.setText(getActivity().getResources().getString(R.string.opponent_tip));
                    }
                }
            }

            @Override
            public void onFail(ResponseBean error) {
                // On failure only the spinner stops; the rows and the date label keep what they
                // had.
                refreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Before any search result, a pull refresh reloads recent hands. Afterwards it reruns the
        // stored range, or, with no range (for example after a history-only result), just stops
        // the spinner.
        if (isFirstLoad) {
            loadRecentData();
        } else {
            if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                loadOpponentData(startDate, endDate);
            } else {
                refreshListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, RecordSearchActivity.class);
        // Request code 1 matches the check in onActivityResult; the search screen receives a type
        // extra of "1".
        intent.putExtra("type", "1");
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 0 (RESULT_CANCELED) is accepted, so the search screen must return its
        // extras with that code.
        if (requestCode == 1 && resultCode == 0) { // 赛局搜索栏，RESULT_CANCELED
            if (data != null) {
                Bundle bundle = data.getExtras();
                String scheduleDay = bundle.getString("scheduleDay");
                startDate = bundle.getString("startDate");
                endDate = bundle.getString("endDate");
                String defaultData = bundle.getString("defaultData");
                String type = bundle.getString("type"); // 加载历史纪录
                // Any non-null scheduleDay switches the label to the recent-hands text; a date
                // range handled below overwrites it.
                if (scheduleDay != null) {
                    dateText.setText(R.string.recent_hands);
                }

                // Both dates must be non-empty to query. The label shows one date when they match,
                // or start--end otherwise; for example, start A and end B gives A--B.
                if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                    loadOpponentData(startDate, endDate);
                    if (startDate.equals(endDate)) {
                        dateText.setText(startDate);
                    } else {
                        dateText.setText(startDate + "--" + endDate);
                    }
                }
                // Set for every returned bundle, so later pull refreshes use startDate and endDate
                // instead of the recent query.
                isFirstLoad = false;
                // defaultData "100" and type "0" each start their own request, so one result can
                // launch several loads; whichever finishes last with rows decides the list.
                if (!TextUtils.isEmpty(defaultData) && defaultData.equals("100")) {
                    loadRecentData();
                }

                if (!TextUtils.isEmpty(type) && type.equals("0")) {
                    loadHistoryData();
                }

            }
        }
    }

    /**
     * 获取最近100手数据
     */
    public void loadRecentData() {
        // Requests recent hands with both arguments "0". Unlike the range query, an empty list
        // leaves records untouched, and the label is set to the recent-hands text on every
        // success, empty or not.
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return new CareerRecordApi().queryRivalAmount("0", "0");
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ResponseBean response) {
                if (getActivity() == null) {
                    return;
                }
                if (response == null) {
                    refreshListView.onRefreshComplete();
                    records.clear();
                    adapter.notifyDataSetChanged();
                    emptyTipText.setText(getActivity().getResources().getString(R.string.opponent_tip));
                    refreshListView.setEmptyView(emptyView);
                } else {
                    refreshListView.onRefreshComplete();
                    refreshListView.setEmptyView(emptyView);
                    emptyTipText.setText(getActivity().getResources().getString(R.string.opponent_tip));
                    List<HandRecord> handRecords = (List<HandRecord>) response.getObject();
                    if (handRecords != null && handRecords.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        records.clear();
                        records.addAll(handRecords);
                        refreshListView.onRefreshComplete();
                        refreshListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
                dateText.setText(R.string.recent_hands);
            }

            @Override
            public void onFail(ResponseBean error) {
                refreshListView.onRefreshComplete();
            }

        });
    }

    /**
     * 获取历史数据
     */
    public void loadHistoryData() {
        // Loads all opponent records. Its success path reads nothing from the activity and leaves
        // the tip text as it is; its failure path shows the error info as a short toast before
        // stopping the spinner.
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return new CareerRecordApi().queryRivalAll();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ResponseBean response) {
                if (response == null) {
                    refreshListView.onRefreshComplete();
                    records.clear();
                    adapter.notifyDataSetChanged();
                    refreshListView.setEmptyView(emptyView);
                } else {
                    refreshListView.setEmptyView(emptyView);
                    List<HandRecord> handRecords = (List<HandRecord>) response.getObject();
                    if (handRecords != null && handRecords.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        records.clear();
                        records.addAll(handRecords);
                        refreshListView.onRefreshComplete();
                        refreshListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The label switches to the history text after any success, even when no rows came
                // back.
                dateText.setText(R.string.history_data);
            }

            @Override
            public void onFail(ResponseBean response) {
                ToastUtils.showShortToast(getActivity(), response.getInfo());
                refreshListView.onRefreshComplete();
            }
        });
    }
}
