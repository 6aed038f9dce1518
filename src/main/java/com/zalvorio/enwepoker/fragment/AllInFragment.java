/*
 * Shows the player's all-in win rate, chip record, a pie chart of the rate and three bars for
 * all-in, won and lost hands. BaseFragment.onCreate builds the views, then initData starts one
 * background request through CareerRecordApi.queryAllIn while a loading dialog is shown. On
 * success the HandRecord is passed to bindInfo, which fills the texts, stores the rate in
 * percentValue for updatePieChart and sizes the bars by screen resolution. Pulling to refresh is
 * not wired here, so data loads only once per fragment creation.
 */
package com.zalvorio.enwepoker.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.CareerRecordApi;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.HandRecord;
import com.zalvorio.enwepoker.customview.AllinHorizontalProgressBarView;
import com.zalvorio.enwepoker.customview.CustomPieChartView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.DensityUtils;

/**
 * 胜率全压
 * 
 */
public class AllInFragment extends BaseFragment {

	private TextView winningText;
	private TextView recordText;
	private CustomPieChartView pieChart;
	private AllinHorizontalProgressBarView winHandsBar, loseHandsBar, allInBar;

	/**
	 * Win-rate text from the last response; bindInfo stores it and updatePieChart reads it,
	 * expecting a whole number with optional '%' signs.
	 */
	private String percentValue;
	
	@Override
	protected View createView() {
		// Inflated without a parent; BaseFragment.onCreate calls this once and onCreateView hands
		// back this same view each time.
		rootView = LayoutInflater.from(context).inflate(R.layout.fragment_all_in_layout, null);
		return rootView;
	}

	@Override
	protected void initViews() {
		
		winningText = (TextView) rootView.findViewById(R.id.winning_text);
		recordText = (TextView) rootView.findViewById(R.id.record_text);
		pieChart = (CustomPieChartView) rootView.findViewById(R.id.win_pie_view);
		allInBar = (AllinHorizontalProgressBarView) rootView.findViewById(R.id.all_in_pb);
		winHandsBar = (AllinHorizontalProgressBarView) rootView.findViewById(R.id.win_hands_pb);
		loseHandsBar = (AllinHorizontalProgressBarView) rootView.findViewById(R.id.lose_hands_pb);
	}

	@Override
	protected void setListeners() {
		
	}

	@Override
	protected void initData() {
		loadAllInData();
	}

    @Override
    public void refreshData() {
    }
	
	/**
	 * 胜率全压
	 */
	private void loadAllInData(){
	    // The dialog is dismissed in both onSuccess and onFail, so it closes whichever way the
	    // request ends.
	    LoadingDialog.showLoading(getActivity());
		TaskExecutor.execute(new BaseRequestTask() {
			@Override
			public ResponseBean sendRequest() {
				CareerRecordApi api = new CareerRecordApi();
				ResponseBean httpResponse = api.queryAllIn();
			    return httpResponse;
			}
			@Override
			public void onSuccess(ResponseBean value) {
			    LoadingDialog.dismissLoading();
				// A null activity means the fragment is detached; bindInfo calls getString and
				// getResources, which need an attached fragment, so binding stops here after the
				// dialog is closed.
				if (getActivity() == null) {
					return;
				}
				// Assumes the all-in response carries a HandRecord; any other object type throws
				// ClassCastException.
				HandRecord record = (HandRecord) value.getObject();
				bindInfo(record);
			}
			
			@Override
			public void onFail(ResponseBean value) {
			    LoadingDialog.dismissLoading();
			}
		});
	}
	
	
	/**
	 * 全压界面刷新
	 * @param vo
	 */
	private void bindInfo(HandRecord vo){
	    // Stored in the field before updatePieChart runs, because that method reads the field
	    // rather than taking an argument.
	    percentValue = vo.getRWin();  //胜率
		winningText.setText(percentValue);
		recordText.setText(getString(R.string.record) + ": "+ vo.getChipsText());
		updatePieChart();
		
		int times = vo.getTimes();            //全压次数
		int winCount = vo.getWinCount();      //全压赢次数
		int loseCount = vo.getLoseCount();   //全压输次数
		
		// With zero all-in hands the all-in bar gets the setAllIn(true) flag, and its progress and
		// max below are both 0.
		if (times == 0) {
			allInBar.setAllIn(true);
		}
		LogUtils.log("Log","===========times==========="+times);
		// All three bars share times as their max, so each shows a share of all-in hands: times
		// 10, winCount 6 and loseCount 4 fill the win bar 6/10, the lose bar 4/10 and the all-in
		// bar 10/10.
		allInBar.setProgress(times);
		allInBar.setMax(times);
		winHandsBar.setProgress(winCount);
		winHandsBar.setMax(times);
		loseHandsBar.setMax(times);
		loseHandsBar.setProgress(loseCount);

		// Bar sizes come from an exact pixel match: 720x1280 gives 280x55, 540x960 gives 200x50,
		// 720x1184 gives 275x50, and any other screen, such as 1080x1920, falls through to 450x55.
		// The three blocks below apply the same table to each bar.
		int screenWidth = DensityUtils.getScreenWidth(context);
		int screenHeight = DensityUtils.getScreenHeight(context);
		
		if (screenWidth == 720 && screenHeight == 1280) { // 1280
			allInBar.setmWidth(280);
			allInBar.setmHeight(55);
		}else if (screenWidth == 540 && screenHeight==960) {   //960
            allInBar.setmWidth(200);
            allInBar.setmHeight(50);
        } else if (screenWidth == 720 && screenHeight == 1184) {   //720*1184
			allInBar.setmWidth(275);
			allInBar.setmHeight(50);
		} else {
			allInBar.setmWidth(450);
			allInBar.setmHeight(55);
		}

		if (screenWidth == 720 && screenHeight == 1280) {
			winHandsBar.setmWidth(280);
			winHandsBar.setmHeight(55);
		}else if (screenWidth == 540 && screenHeight==960) {
            winHandsBar.setmWidth(200);
            winHandsBar.setmHeight(50);
        } else if (screenWidth == 720 && screenHeight == 1184) {
			winHandsBar.setmWidth(275);
			winHandsBar.setmHeight(50);
		}else {
			winHandsBar.setmWidth(450);
			winHandsBar.setmHeight(55);
		}

		if (screenWidth == 720 && screenHeight == 1280) {
			loseHandsBar.setmWidth(280);
			loseHandsBar.setmHeight(55);
		}else if (screenWidth == 540 && screenHeight==960) {
			loseHandsBar.setmWidth(200);
            loseHandsBar.setmHeight(50);
        } else if (screenWidth == 720 && screenHeight == 1184) {
			loseHandsBar.setmWidth(275);
			loseHandsBar.setmHeight(50);
		}else {
			loseHandsBar.setmWidth(450);
			loseHandsBar.setmHeight(55);
		}
		
	}
	
	public void updatePieChart(){
	    // Null or empty text leaves the chart unchanged.
	    if(!TextUtils.isEmpty(percentValue)){
	        pieChart.setArcColor(getResources().getColor(R.color.pink));
	        pieChart.setProgressValue(percentValue);
	     
	        // Percent signs are stripped before parsing, so "45%" becomes progress 45; text that
	        // is not a whole number after stripping, such as "45.5%", makes Integer.parseInt throw
	        // NumberFormatException.
	        String s= percentValue.replaceAll("%", "");
	        pieChart.setProgress(Integer.parseInt(s));
	    }
	}
	
	
}
