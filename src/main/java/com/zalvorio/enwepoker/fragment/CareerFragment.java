/*
 * Shows the player's career statistics and links to record, data and profile screens. The layout
 * is inflated in createView, the views are looked up in initViews and the click and refresh
 * listeners are attached in setListeners, so that order must hold. Statistics come from
 * CareerRecordApi.queryTotal on a background task, and fillCareerStats copies the returned
 * HandRecord into the text views. Tapping a statistic row opens a TipPopupWindow anchored under
 * that row's value text.
 */
package com.zalvorio.enwepoker.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.activity.BrandProfilesActivity;
import com.zalvorio.enwepoker.activity.DataGroupActivity;
import com.zalvorio.enwepoker.activity.RecordActivity;
import com.zalvorio.enwepoker.api.CareerRecordApi;
import com.zalvorio.enwepoker.customview.TipPopupWindow;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.model.HandRecord;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

/**
 * 生涯fragment
 */

public  class CareerFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener {
    private RelativeLayout recordLayout;
    private RelativeLayout dataLayout;
    private RelativeLayout brandProfilesLayout;
    private TitleView titleView;
    private RelativeLayout rateLayout;
    private RelativeLayout winLayout;
    private RelativeLayout flopWinLayout;
    private RelativeLayout excitingProgressLayout;
    private RelativeLayout fillAgainLayout;
    private RelativeLayout fillKeepLayout;
    private PullToRefreshListView opponentDataList;

    private TipPopupWindow tipPopup;

    private TextView totalTimeText;
    private TextView totalHandsText;
    private TextView singleHighestRecordText;
    private TextView singleHandsHighestRecordText;
    private TextView rateOfEntryText;
    private TextView winningText;
    private TextView flopWinningText;
    private TextView excitingProgressText;
    private TextView fillAgainText;
    private TextView fillKeepText;
    private TextView totalBuyText;
    private TextView rateText;

    /**
     * Pixel offsets for the tip popup, recomputed from dp on every showTip call; the initial zeros
     * are never used for showing.
     */
    private int popupOffsetX = 0;
    private int popupOffsetY = 0;

    @Override
    protected View createView() {
        // The inflated view is also stored in rootView, which initViews reads, so createView has
        // to run before initViews.
        return rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_career_layout, null);
    }

    @Override
    protected void initViews() {
        // Every lookup goes through rootView, so a view id missing from fragment_career_layout
        // leaves a null field that setListeners or fillCareerStats would then dereference.
        recordLayout = (RelativeLayout) rootView.findViewById(R.id.rl_record);
        dataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_data);
        brandProfilesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_brand_profiles);

        totalTimeText = (TextView)rootView.findViewById(R.id.text_total_time);
        totalHandsText = (TextView)rootView.findViewById(R.id.total_hands_text);
        singleHighestRecordText = (TextView)rootView.findViewById(R.id.text_single_highest_record);
        rateOfEntryText = (TextView) rootView.findViewById(R.id.rate_of_entry_text);
        winningText = (TextView) rootView.findViewById(R.id.winning_text);
        flopWinningText = (TextView)rootView.findViewById(R.id.flop_wining_text);
        rateText = (TextView) rootView.findViewById(R.id.rate_text);

        totalBuyText = (TextView) rootView.findViewById(R.id.text_total_buy);
        excitingProgressText = (TextView) rootView.findViewById(R.id.exciting_progress_text);
        fillAgainText = (TextView) rootView.findViewById(R.id.fill_again_text);
        fillKeepText = (TextView) rootView.findViewById(R.id.fill_keep_text);
        titleView = (TitleView) rootView.findViewById(R.id.view_career_title);
        rateLayout = (RelativeLayout) rootView.findViewById(R.id.rate_rl);
        winLayout = (RelativeLayout) rootView.findViewById(R.id.win_rl);
        opponentDataList = (PullToRefreshListView) rootView.findViewById(R.id.opponent_data_list);
        flopWinLayout = (RelativeLayout) rootView.findViewById(R.id.flop_win_rl);
        excitingProgressLayout = (RelativeLayout) rootView.findViewById(R.id.exciting_progres_rl);
        fillAgainLayout = (RelativeLayout) rootView.findViewById(R.id.fill_agains_rl);
        fillKeepLayout = (RelativeLayout) rootView.findViewById(R.id.fill_keep_rl);
        singleHandsHighestRecordText = (TextView)rootView.findViewById(R.id.text_single_hands_highest_record);
    }

    @Override
    protected void setListeners() {
        // All clickable rows share this fragment as listener; onClick tells them apart by view id.
        recordLayout.setOnClickListener(this);
        dataLayout.setOnClickListener(this);
        brandProfilesLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        winLayout.setOnClickListener(this);
        flopWinLayout.setOnClickListener(this);
        excitingProgressLayout.setOnClickListener(this);
        fillAgainLayout.setOnClickListener(this);
        fillKeepLayout.setOnClickListener(this);


        // The pull-to-refresh list calls onRefresh, whose body is empty, so pulling the list does
        // not itself reload the statistics.
        opponentDataList.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        titleView.setTitle(R.string.career);
        // Only puts the list into its refreshing state; the statistics are fetched by
        // loadCareerData through refreshData or onHiddenChanged.
        opponentDataList.setRefreshing(true);
    }

    @Override
    public void refreshData() {//从服务器更新数据
        loadCareerData();//加载生涯数据
    }
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment becomes visible again, so the numbers catch up after
        // games played elsewhere; hiding it triggers no request.
        if(!hidden) {
            loadCareerData();//加载生涯数据
        }
    }

    @Override
    public void onClick(View v) {//点击事件
        // Tip rows pass the value TextView as anchor, an x/y offset in dp and a style type: "0"
        // for win, rate and flop-win, "1" for the three progress/fill rows. Navigation rows start
        // an activity and show no tip.
        switch (v.getId()) {
            case R.id.win_rl:
                showTip(winningText,0,-90,getResources().getString(R.string.win_content),
                        "0");
                break;
            case R.id.rl_record:
                ActivityNavigator.startActivity(getActivity(), RecordActivity.class);
                break;
            case R.id.rl_data:
                ActivityNavigator.startActivity(getActivity(), DataGroupActivity.class);
                break;
            case R.id.rl_brand_profiles:
                ActivityNavigator.startActivity(getActivity(), BrandProfilesActivity.class);
                break;
            case R.id.rate_rl:
                showTip(rateText, 20,-60,getResources().getString(R.string.rate_content),
                        "0");
                break;
            case R.id.flop_win_rl:
                showTip(flopWinningText, 0,-90,getResources().getString(R.string.flop_winings),
                        "0");
                break;
            case R.id.exciting_progres_rl:
                showTip(excitingProgressText, 0, -100, getResources().getString(R.string.exciting_progress_content),
                        "1");
                break;
            case R.id.fill_agains_rl:
                showTip(fillAgainText, 0,-100,getResources().getString(R.string.fill_agin_description),
                        "1");
                break;
            case R.id.fill_keep_rl:
                showTip(fillKeepText, -35,-100,getResources().getString(R.string.continuous_filling_description),
                        "1");
                break;
        }
    }

    /**
     * 显示说明气泡
     */
    private void showTip(TextView text, int offsetX, int offsetY,String tip,String type) {
        // Offsets are converted to pixels for the current activity before use, so callers can give
        // density-independent values such as -90 or -100 to lift the bubble above the anchor.
        popupOffsetX = DensityUtils.dp2px(getActivity(), offsetX);
        popupOffsetY = DensityUtils.dp2px(getActivity(), offsetY);
        // A new popup is built on every tap and replaces the field; the previous popup is not
        // dismissed here.
        tipPopup = new TipPopupWindow(getActivity(), tip,type);
        tipPopup.showAsDropDown(text,popupOffsetX, popupOffsetY);
    }

    /**
     * 加载生涯数据
     */
    private void loadCareerData() {
        // sendRequest runs the query off the UI thread; onSuccess and onFail receive its
        // ResponseBean and update the UI.
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                CareerRecordApi careerRecordApi = new CareerRecordApi();
                return careerRecordApi.queryTotal();
            }

            @Override
            public void onSuccess(ResponseBean response) {
                // A null response is ignored, leaving the old values on screen; the response data
                // is cast to HandRecord without a type check.
                if (response != null) {
                    HandRecord handRecord = (HandRecord) response.getData();
                    fillCareerStats(handRecord);
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                // On failure only a short toast with the server message is shown; the displayed
                // statistics stay unchanged.
                ToastUtils.showShortToast(getActivity(), response.getMessage());
            }
        });
    }

    /**
     * Does nothing for a null record. Numeric fields are turned into text with String.valueOf or
     * "" concatenation, and the other fields are handed to setText as they come from HandRecord.
     */
    private void fillCareerStats(HandRecord handRecord) {
        if (handRecord != null){
            totalTimeText.setText(String.valueOf(handRecord.getTotalTime()));
            totalHandsText.setText(String.valueOf(handRecord.getTotalHands()));
            singleHighestRecordText.setText(String.valueOf(handRecord.getSingleHighestRecord()));
            singleHandsHighestRecordText.setText(String.valueOf(handRecord.getSingleHandsHighestRecord()));
            winningText.setText(handRecord.getWinning());
            rateOfEntryText.setText(handRecord.getRateOfEntry());
            excitingProgressText.setText("" + handRecord.getExcitingProgress());
            flopWinningText.setText(handRecord.getFlopWinning());
            fillAgainText.setText(handRecord.getFillAgain());
            fillKeepText.setText(handRecord.getFillKeep());
            totalBuyText.setText("" + handRecord.getTotalBuy());
        }
    }

    /**
     * Empty, so a pull gesture on the opponent list fetches nothing.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
    }
}
