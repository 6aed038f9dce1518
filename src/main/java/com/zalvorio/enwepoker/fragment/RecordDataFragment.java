/*
 * Fetches record info once through UserRecordApi and fills the name, counters, rate texts and
 * avatar from the returned PokerClubInfo. The pool-entry rate and win rate are kept in static
 * fields, so they outlive this instance. updatePieCharts draws both pies from those fields after
 * binding and again on every onResume. A checkbox toggles the eight description texts between
 * shown and hidden.
 */
package com.zalvorio.enwepoker.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.UserRecordApi;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.customview.CustomPieChartView;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ImageOptions;

/**
 * 我的记录栏
 */
public class RecordDataFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /** 入池率饼图 */
    private CustomPieChartView leftPieView; 

    /** 胜率布局 */
    private CustomPieChartView rightPieView;

    /** 用户头像 */
    private CircleImageView avatarView;

    /** 用户名称文本 */
    private TextView nameText;

    /** 总局数 */
    private TextView administrationNumberText;

    /** 总手数 */
    private TextView totalNumberText;

    /** 胜率或赢盈 */
    private TextView coinText;

    
    private TextView continuousFillingText; // 连续补码
    private TextView fillAginText; // 重新补码(一次性)
    private TextView averageProfitText; // 平均盈(赢)
    private TextView flopWinningText; // 翻前加注赢率
    private TextView excitingProgressText; // 刺激进度
    private TextView totalBuyText; // 总买入
    private TextView showdownRateText; // 摊牌率
    private TextView flopRateText; // F/C/R
    private TextView interyRateText; // 入池率

    private CheckBox descriptionCheckBox; // 获取详细说明
    
    private TextView flopRatesDescText;
    private TextView showdownRateDescText;
    private TextView totalBuyDescText;
    private TextView flopWinningDescText;
    private TextView excitingProgressDescText;
    private TextView averageProfitDescText;
    
    private TextView fillAginDescText;
    private TextView continuousFillDescText;
    
    /**
     * Public and static, so the last bound value is shared by every instance and read by
     * updatePieCharts; it holds the text from getStatus, for example "45%".
     */
    public static String winRate;// 胜率
    /**
     * Static like winRate; holds the getDealer text and drives the left pie.
     */
    public static String interyRate;// 入池率

    @Override
    protected View createView() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_record_data_layout, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        nameText = (TextView) rootView.findViewById(R.id.name_text);
        administrationNumberText = (TextView) rootView.findViewById(R.id.administration_number_text);
        totalNumberText = (TextView) rootView.findViewById(R.id.total_number_text);
        coinText = (TextView) rootView.findViewById(R.id.coin_text);
        interyRateText = (TextView) rootView.findViewById(R.id.rate_of_intery_text);
        flopRateText = (TextView) rootView.findViewById(R.id.flop_rate_text);
        showdownRateText = (TextView) rootView.findViewById(R.id.showdown_rate);
        totalBuyText = (TextView) rootView.findViewById(R.id.total_buy_text);
        excitingProgressText = (TextView) rootView.findViewById(R.id.exciting_progress_text);
        flopWinningText = (TextView) rootView.findViewById(R.id.flop_wining_text);
        averageProfitText = (TextView) rootView.findViewById(R.id.average_profit_text);
        avatarView = (CircleImageView) rootView.findViewById(R.id.iv_data_head);
        leftPieView = (CustomPieChartView) rootView.findViewById(R.id.left_pie_view);
        rightPieView = (CustomPieChartView) rootView.findViewById(R.id.right_pie_view);
        descriptionCheckBox = (CheckBox) rootView.findViewById(R.id.description_cb);
        
        flopRatesDescText = (TextView) rootView.findViewById(R.id.flop_rates_text);
        showdownRateDescText = (TextView) rootView.findViewById(R.id.showdown_rate_text);
        totalBuyDescText = (TextView) rootView.findViewById(R.id.total_buy_descrption_text);
        excitingProgressDescText = (TextView) rootView.findViewById(R.id.exciting_progress_description_text);
        flopWinningDescText = (TextView) rootView.findViewById(R.id.flop_wining_description_text);
        averageProfitDescText = (TextView) rootView.findViewById(R.id.average_profit_description_text);
        
        
        fillAginText = (TextView) rootView.findViewById(R.id.fill_agin_text);
        continuousFillingText = (TextView) rootView.findViewById(R.id.continuous_filling_text);
        fillAginDescText = (TextView) rootView.findViewById(R.id.fill_agin_description_text);
        continuousFillDescText = (TextView) rootView.findViewById(R.id.continuous_filling_description_text);
        
    }

    @Override
    protected void setListeners() {
        descriptionCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        // Only initData starts the request; refreshData does nothing.
        loadRecordData();
    }

    @Override
    public void refreshData() {

    }

    /**
     * 获取记录栏数据
     */
    public void loadRecordData() {
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return new UserRecordApi().getUserInfo();
            }

            @Override
            public void onSuccess(ResponseBean response) {
                // The payload is cast straight to PokerClubInfo and bound; on failure the views
                // keep their layout contents.
                PokerClubInfo pokerClubInfo = (PokerClubInfo) response.getObject();
                bindRecordInfo(pokerClubInfo);
            }

            @Override
            public void onFail(ResponseBean response) {

            }

        });
    }

    /**
     * Each getter feeds the text view named in its inline comment; for example, getGameType is
     * shown as the showdown rate. A null total hands count shows "0" and a null rate shows "0%";
     * other texts are set as received.
     */
    private void bindRecordInfo(PokerClubInfo pokerClubInfo) {
        nameText.setText(pokerClubInfo.getRoomCode());

        administrationNumberText.setText("总局数：" + pokerClubInfo.getHoleCards()); // 局数
        String totalHands = pokerClubInfo.getTotalHands();
        if (totalHands != null) {
            totalNumberText.setText("总手数：" + totalHands); // 手数
        } else {
            totalNumberText.setText("总手数：" + "0"); // 手数
        }
        
        // The static field keeps the raw value even when it is null, and in that case
        // updatePieCharts skips the right pie.
        winRate = pokerClubInfo.getStatus();
        if (winRate != null) {
            if (winRate.equals("0")) {
                coinText.setText("0%"); // 筹码
            }
            coinText.setText(winRate); // 筹码
        } else{
            coinText.setText("0%"); // 筹码
        }
        // A null value is displayed as "0%", but interyRate itself stays null, so the left pie is
        // not updated.
        interyRate = pokerClubInfo.getDealer();
        if (interyRate != null) {
            interyRateText.setText(interyRate); // 入池率
        } else{
            interyRateText.setText("0%"); // 入池率
        }
        
        flopRateText.setText(pokerClubInfo.getRemark()); // f/c/r
        totalBuyText.setText(pokerClubInfo.getTotalBuyIn()); // 总买入
        excitingProgressText.setText(pokerClubInfo.getCurrency()); // 刺激进度
        showdownRateText.setText(pokerClubInfo.getGameType()); // 摊牌率
        flopWinningText.setText(pokerClubInfo.getLocation()); // 翻前加注赢率
        averageProfitText.setText(pokerClubInfo.getGameMode()); // 平均盈（赢）
        
        fillAginText.setText(pokerClubInfo.getCreateTime()); // 重新补码（一次性）
        continuousFillingText.setText(pokerClubInfo.getUpdateTime()); // 连续补码
        
        
        // getTableCode supplies the image address that Universal Image Loader shows in the avatar
        // view.
        ImageLoader.getInstance().displayImage(pokerClubInfo.getTableCode(), avatarView, ImageOptions.create());

        // Colors are set before updatePieCharts so both pies draw with them: the left one from a
        // fixed ARGB literal, the right one from the pink color resource.
        leftPieView.setArcColor(0xFF40E0D0);
        rightPieView.setArcColor(getResources().getColor(R.color.pink));
        updatePieCharts();

    }
    /**
     * 更新视图
     */
    public void updatePieCharts() {
    	// Rate texts must be whole numbers with an optional percent sign. For example, "45%" is
    	// shown as is and becomes "45", giving progress 45. A fraction such as "45.5%" makes
    	// Integer.parseInt throw.
    	if (!TextUtils.isEmpty(interyRate)) {
			String interyRateStr = interyRate.replaceAll("%", "");
    		leftPieView.setProgressValue(interyRate);
    		leftPieView.setProgress(Integer.parseInt(interyRateStr));
    	}
    	
    	if (!TextUtils.isEmpty(winRate)) {
    		String winRateStr = winRate.replaceAll("%", "");
    		rightPieView.setProgressValue(winRate);
			rightPieView.setProgress(Integer.parseInt(winRateStr));
    	}
    }
    @Override
    public void onResume() {
        super.onResume();

        // Redraws from the static rates, which may already hold values bound by an earlier load or
        // instance.
        updatePieCharts();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked hides all eight description texts and gives the box the expand label; unchecked
        // shows them and switches to the other label.
        if (isChecked) {
            descriptionCheckBox.setText(getString(R.string.expand_description));
            flopRatesDescText.setVisibility(View.GONE);
            showdownRateDescText.setVisibility(View.GONE);
            totalBuyDescText.setVisibility(View.GONE);
            excitingProgressDescText.setVisibility(View.GONE);
            flopWinningDescText.setVisibility(View.GONE);
            averageProfitDescText.setVisibility(View.GONE);
            continuousFillDescText.setVisibility(View.GONE);
            fillAginDescText.setVisibility(View.GONE);
        } else { 
            descriptionCheckBox.setText(getString(R.string.escriptionPack));
            flopRatesDescText.setVisibility(View.VISIBLE);
            showdownRateDescText.setVisibility(View.VISIBLE);
            totalBuyDescText.setVisibility(View.VISIBLE);
            excitingProgressDescText.setVisibility(View.VISIBLE);
            flopWinningDescText.setVisibility(View.VISIBLE);
            averageProfitDescText.setVisibility(View.VISIBLE);
            continuousFillDescText.setVisibility(View.VISIBLE);
            fillAginDescText.setVisibility(View.VISIBLE);
        }
    }


}
