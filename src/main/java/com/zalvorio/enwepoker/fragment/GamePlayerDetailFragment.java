/*
 * Shows one player's settlement for a game identified by the hosting activity's "pokerId" extra:
 * summary rates, a per-opponent win and loss breakdown with lists and pie charts, progress bars,
 * and four highlighted hands that each open a hand review. The overridden setup methods look up
 * the views, wire the click listeners and bind adapters to lists owned here. initData uses views
 * found in initViews, so initViews must run first. refreshData then fetches everything in one
 * request, and its success callback fills those lists, notifies the adapters and stores the
 * per-hand fields that onClick later puts into review bundles. Sharing screenshots the scroll view
 * and sends it through ShareSDK platforms or the Facebook helper, and the outcome is reported as a
 * toast.
 */
package com.zalvorio.enwepoker.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.MineInfoAdapter;
import com.zalvorio.enwepoker.adapter.MineInfoAdapter2;
import com.zalvorio.enwepoker.adapter.ProgressBarAdapter;
import com.zalvorio.enwepoker.adapter.WinGoldWaterAdapter;
import com.zalvorio.enwepoker.adapter.WinListAdapter;
import com.zalvorio.enwepoker.activity.GamePlayerRecordActivity;
import com.zalvorio.enwepoker.activity.PokerHandActivity;
import com.zalvorio.enwepoker.activity.PokerHandsReviewActivity;
import com.zalvorio.enwepoker.activity.WinLoseRecordActivity;
import com.zalvorio.enwepoker.api.UserRecordApi;
import com.zalvorio.enwepoker.customview.ListViewForScrollView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.PieChartView;
import com.zalvorio.enwepoker.customview.SharePopupWindow;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.ScaleConfig;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.FacebookShareHelper;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.ScreenShotUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 玩家战绩详情
 */
public class GamePlayerDetailFragment extends BaseFragment implements View.OnClickListener, PopupWindow.OnDismissListener, PlatformActionListener {

    private TitleView titleView;//title
    private TextView incomingRateText;//平均入池
    private TextView winText;//盈亏额
    private TextView showdownRateText;//摊牌率
    private TextView totalBuyNumberText;//买入数
    private TextView excitingProgressText;//进度条说明
    private TextView flopRateText;//翻牌率
    private TextView allWinText;//整体盈亏
    private ListViewForScrollView progressList;
    private ListViewForScrollView gamePlayerList;
    private ListViewForScrollView winList;
    private ListViewForScrollView mineList;
    private ListViewForScrollView loseList;
    private PieChartView winPieView;
    private PieChartView losePieView;
    private LinearLayout winLayout;//盈利
    private LinearLayout loseLayout;//亏损
    private LinearLayout shareLayout;//分享
    private ScrollView recordScroll;
    private RelativeLayout winRelativeLayout;
    private RelativeLayout loseRelativeLayout;
    private LinearLayout loadingNoData;//无数据提示
    private TextView tipText;
    private RelativeLayout winDetailLayout;
    private RelativeLayout loseDetailLayout;
    private ProgressBarAdapter progressAdapter;
    private MineInfoAdapter mineAdapter;
    private MineInfoAdapter2 gamePlayerAdapter;
    private WinListAdapter winAdapter;
    private WinGoldWaterAdapter loseAdapter;
    private List<Integer> progressValues;
    private List<PokerClubInfo> mineRecords;
    private List<PokerClubInfo> winRecords;
    private List<PokerClubInfo> loseRecords;
    private List<PokerClubInfo> allRecords;
    private List<PokerClubInfo> winHands;
    private RelativeLayout winMostPokerLayout;//疯狂盈利最多的一手牌
    private RelativeLayout giveUpLayout;//弃牌率最高的手牌
    private RelativeLayout loseMostLayout;//亏损最多牌局
    private RelativeLayout loseMostHandLayout;//亏损最多手牌
    private RelativeLayout allHandsCardLayout;//所有手牌区域
    private List<ScaleConfig> winPieItems;
    private List<ScaleConfig> losePieItems;
    /**
     * Total won and total lost for the game, parsed from the summary in showStats. fillPieChart
     * divides each slice's value by these, so they must be set before any pie is filled. Being
     * floats, a zero total yields Infinity or NaN percentages rather than an exception.
     */
    private float winCount;
    private float loseCount;
    private int[] defaultPieColors = {-65536, -16711936, -16776961, -256, -65281, -16711681};
    /**
     * Colour arrays loaded from resources in initData. fillPieChart takes the colour at slice
     * position i, so colours follow the sorted record order.
     */
    private TypedArray winColors;
    private TypedArray loseColors;
    private TextView winMostPokerText;
    private TextView winMostPokersText;
    private TextView giveUpHandText;
    private TextView giveUpHandsText;
    private TextView loseMostPokerText;
    private TextView loseMostPokersText;
    private TextView loseMostHandsText;
    private TextView loseMostHandText;
    private ImageView giveUpImage;
    private ImageView giveUpTwoImage;
    private ImageView winMostImage;
    private ImageView winMostTwoImage;
    private ImageView loseMostImage;
    private ImageView loseMostTwoImage;
    private ImageView loseMostHandImage;
    private ImageView loseMostHandTwoImage;
    private FrameLayout winMostPokerFrame;
    private FrameLayout giveUpFrame;
    private FrameLayout loseMostFrame;
    private FrameLayout loseHandFrame;
    List<Integer> pokerValues;
    LayoutInflater inflater;
    private LinearLayout footView;
    /**
     * Bottom popup listing the share targets. Its button clicks go to ShareClickListener and its
     * dismissal goes to onDismiss.
     */
    private SharePopupWindow shareDialog;
    private String pokerId;
    /**
     * Which of the four highlight hands (0 to 3) was opened last. It is also passed as the request
     * code, but onActivityResult switches on this field, not on requestCode. Because it is static,
     * every instance of this fragment shares it.
     */
    private static int reviewIndex = 0;//调用复盘界面的下标
    private GamePlayerRecordActivity recordActivity;
    /**
     * The following field groups hold values for each of the four highlight hands: most won,
     * highest fold rate, biggest losing game and biggest losing hand. loadPokerDetail copies them
     * from the response and onClick puts them into the review bundle. A null hand id means no data
     * arrived, and a click then shows a toast instead of opening the review.
     */
    private String winMostHandId;
    private int winMostPreviousBet;
    private String giveUpHandId;
    private int giveUpPreviousBet;
    private String loseMostHandId;
    private int loseMostPreviousBet;
    private String loseHandId;
    private int loseHandPreviousBet;
    /**
     * Two card values per highlight hand, taken from the first two entries of that hand's score
     * list. They stay 0 until a response fills them.
     */
    private int[] winMostCards = new int[2];
    private int[] giveUpCards = new int[2];
    private int[] loseMostCards = new int[2];
    private int[] loseHandCards = new int[2];
    private int winMostBigBlind;
    private int giveUpBigBlind;
    private int loseMostBigBlind;
    private int loseHandBigBlind;
    private int winMostSmallBlind;
    private int giveUpSmallBlind;
    private int loseMostSmallBlind;
    private int loseHandSmallBlind;
    private long winMostTime;
    private long giveUpTime;
    private long loseMostTime;
    private long loseHandTime;
    /**
     * Review ids. Besides the response, onActivityResult overwrites them with the "cid" returned
     * from the review screen, so reopening a review sends the updated value.
     */
    private int winMostCid;
    private int giveUpCid;
    private int loseMostCid;
    private int loseHandCid;
    private int winMostChips;
    private int giveUpChips;
    private int loseMostChips;
    private int loseHandChips;

    @Override
    protected View createView() {
        // The layout is inflated with a null parent. rootView is the view the other setup methods
        // search with findViewById.
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.fragment_game_player_detaile, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) rootView.findViewById(R.id.view_detail_data_title);
        incomingRateText = (TextView) rootView.findViewById(R.id.incoming_rate_text);
        winText = (TextView) rootView.findViewById(R.id.win_text);
        showdownRateText = (TextView) rootView.findViewById(R.id.showdown_rate_text);
        totalBuyNumberText = (TextView) rootView.findViewById(R.id.total_buy_number_text);
        excitingProgressText = (TextView) rootView.findViewById(R.id.exciting_progress_text);
        flopRateText = (TextView) rootView.findViewById(R.id.flop_rate_text);
        allWinText = (TextView) rootView.findViewById(R.id.all_win_text);
        mineList = (ListViewForScrollView) rootView.findViewById(R.id.mine_list);
        progressList = (ListViewForScrollView) rootView.findViewById(R.id.progress_list);
        gamePlayerList = (ListViewForScrollView) rootView.findViewById(R.id.game_player_list);
        winList = (ListViewForScrollView) rootView.findViewById(R.id.win_listview);
        winPieView = (PieChartView) rootView.findViewById(R.id.win_pie_view);
        losePieView = (PieChartView) rootView.findViewById(R.id.lose_pie_view);
        loseList = (ListViewForScrollView) rootView.findViewById(R.id.lose_listview);
        winLayout = (LinearLayout) rootView.findViewById(R.id.win_ll);
        loseLayout = (LinearLayout) rootView.findViewById(R.id.lose_ll);
        winRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.win_rl);
        loseRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.lose_rl);
        winDetailLayout = (RelativeLayout) rootView.findViewById(R.id.win_detaile_rl);
        loseDetailLayout = (RelativeLayout) rootView.findViewById(R.id.lose_detaile_rl);
        // Unlike the other views, the share button is looked up in the hosting activity's layout,
        // not in rootView. This fragment therefore relies on that activity containing share_ll.
        shareLayout = (LinearLayout) getActivity().findViewById(R.id.share_ll);
        recordScroll = (ScrollView) rootView.findViewById(R.id.record_scroll);

        loadingNoData = (LinearLayout) rootView.findViewById(R.id.loading_no_data);
        tipText = (TextView) rootView.findViewById(R.id.tip_text);

        winMostPokerLayout = (RelativeLayout) rootView.findViewById(R.id.crueet_win_most_poker_rl);
        giveUpLayout = (RelativeLayout) rootView.findViewById(R.id.give_up_rl);
        loseMostLayout = (RelativeLayout) rootView.findViewById(R.id.lose_most_rl);
        loseMostHandLayout = (RelativeLayout) rootView.findViewById(R.id.lose_most_hand_rl);
        allHandsCardLayout = (RelativeLayout) rootView.findViewById(R.id.all_hands_card_rl);

        winMostPokerText = (TextView) rootView.findViewById(R.id.crueet_win_most_poker_text);
        winMostPokersText = (TextView) rootView.findViewById(R.id.crueet_win_most_pokers_text);
        giveUpHandsText = (TextView) rootView.findViewById(R.id.crueet_give_up_hands_text);
        giveUpHandText = (TextView) rootView.findViewById(R.id.crueet_give_up_hand_text);
        loseMostHandsText = (TextView) rootView.findViewById(R.id.crueet_lose_most_hands_text);
        loseMostHandText = (TextView) rootView.findViewById(R.id.crueet_lose_most_hand_text);
        loseMostPokersText = (TextView) rootView.findViewById(R.id.crueet_lose_most_pokers_text);
        loseMostPokerText = (TextView) rootView.findViewById(R.id.crueet_lose_most_poker_text);

        giveUpImage = (ImageView) rootView.findViewById(R.id.give_up_iv);
        giveUpTwoImage = (ImageView) rootView.findViewById(R.id.give_up_two_iv);
        winMostImage = (ImageView) rootView.findViewById(R.id.win_most_iv);
        winMostTwoImage = (ImageView) rootView.findViewById(R.id.win_most_two_iv);

        loseMostImage = (ImageView) rootView.findViewById(R.id.lose_most_iv);
        loseMostTwoImage = (ImageView) rootView.findViewById(R.id.lose_most_two_iv);
        loseMostHandImage = (ImageView) rootView.findViewById(R.id.lose_most_hand_iv);
        loseMostHandTwoImage = (ImageView) rootView.findViewById(R.id.lose_most_hand_two_iv);

        winMostPokerFrame = (FrameLayout) rootView.findViewById(R.id.crueet_win_most_poker_fl);
        giveUpFrame = (FrameLayout) rootView.findViewById(R.id.crueet_give_up_fl);
        loseMostFrame = (FrameLayout) rootView.findViewById(R.id.lose_most_fl);
        loseHandFrame = (FrameLayout) rootView.findViewById(R.id.lose_most_hand_fl);
        footView = (LinearLayout) rootView.findViewById(R.id.game_player_foot_view);
        // Scrolls the record view 20 pixels down at start-up. smoothScrollTo animates the move
        // rather than jumping.
        recordScroll.smoothScrollTo(0, 20);
        // Created once here; setListeners then attaches this fragment as its dismiss listener, so
        // this must run before setListeners.
        shareDialog = new SharePopupWindow(getContext(), new ShareClickListener(), "0", "1", 2);
    }

    @Override
    protected void setListeners() {
        // A single onClick handles every region and tells them apart by view id.
        winDetailLayout.setOnClickListener(this);
        loseDetailLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        winMostPokerLayout.setOnClickListener(this);
        giveUpLayout.setOnClickListener(this);
        loseMostLayout.setOnClickListener(this);
        loseMostHandLayout.setOnClickListener(this);
        allHandsCardLayout.setOnClickListener(this);
        shareDialog.setOnDismissListener(this);
    }

    @Override
    protected void initData() {
        // The lists are created before the adapters below. Later code fills these same list
        // objects and calls notifyDataSetChanged rather than handing new lists to the adapters.
        winHands = new ArrayList<>();
        mineRecords = new ArrayList<>();
        progressValues = new ArrayList<>();
        pokerValues = new ArrayList<>();
        winRecords = new ArrayList<>();
        loseRecords = new ArrayList<>();
        allRecords = new ArrayList<>();
        winPieItems = new ArrayList<>();
        losePieItems = new ArrayList<>();
        recordActivity = new GamePlayerRecordActivity();

        progressAdapter = new ProgressBarAdapter(getActivity(), progressValues);
        progressList.setAdapter(progressAdapter);
        // mineAdapter receives both the player's own row and the merged opponent list.
        mineAdapter = new MineInfoAdapter(getActivity(), mineRecords, allRecords);
        mineList.setAdapter(mineAdapter);
        winAdapter = new WinListAdapter(getActivity(), winRecords);
        winList.setAdapter(winAdapter);
        loseAdapter = new WinGoldWaterAdapter(getActivity(), loseRecords);
        loseList.setAdapter(loseAdapter);
        gamePlayerAdapter = new MineInfoAdapter2(getActivity(), allRecords);
        gamePlayerList.setAdapter(gamePlayerAdapter);

        Resources res = getResources();
        // TypedArrays of colours for the win and loss pies, read by slice index in fillPieChart.
        winColors = res.obtainTypedArray(R.array.win_color_array);
        loseColors = res.obtainTypedArray(R.array.lose_color_array);
        titleView.setTitle(getString(R.string.share_app_name));
    }

    @Override
    public void refreshData() {
        // The game id comes from the hosting activity's intent, not from fragment arguments.
        // Without a "pokerId" extra nothing is loaded and the views keep their layout defaults.
        pokerId = getActivity().getIntent().getStringExtra("pokerId");
        if (pokerId != null) {
            loadPokerDetail();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.win_detaile_rl:
                //进入盈利明细
                openRecordDetail("1");
                break;
            case R.id.lose_detaile_rl:
                //进入亏损明细
                openRecordDetail("2");
                break;
            case R.id.crueet_win_most_poker_rl:
                //疯狂盈利最多一手牌
                reviewIndex = 0;
                // Keys big_blind, small_blind, cid, ctime, chips and previous_bet carry the fields
                // copied from the response in loadPokerDetail. "number" 1 to 4 identifies the
                // highlight, and "note" is the label text currently shown for it.
                Bundle b = new Bundle();
                b.putString("poker_id", pokerId);
                b.putString("hand_id", winMostHandId);
                b.putString("note", winMostPokersText.getText().toString().trim());
                b.putString("number", "1");
                b.putInt("big_blind", winMostBigBlind);
                b.putInt("small_blind", winMostSmallBlind);
                b.putInt("cid", winMostCid);
                b.putLong("ctime", winMostTime);
                b.putInt("chips", winMostChips);
                b.putInt("previous_bet", winMostPreviousBet);
                b.putString("type", "1");
                b.putIntArray("card", winMostCards);
                // The bundle is built even when no hand id arrived. Only a non-null id starts the
                // review; otherwise a short toast reports that there is no hand data.
                if (winMostHandId != null) {
                    Intent intent1 = new Intent(context, PokerHandsReviewActivity.class);
                    intent1.putExtras(b);
                    startActivityForResult(intent1, reviewIndex);
                } else {
                    ToastUtils.showShortToast(getActivity(), R.string.no_hand_poker_data);
                }
                break;
            case R.id.give_up_rl:
                //弃牌率最高的手牌
                reviewIndex = 1;
                Bundle b2 = new Bundle();
                b2.putString("poker_id", pokerId);
                b2.putString("hand_id", giveUpHandId);
                // This highlight's note is read from giveUpHandText, which showHandCards may have
                // overwritten with a fixed English label.
                b2.putString("note", giveUpHandText.getText().toString().trim());
                b2.putString("number", "2");
                b2.putIntArray("card", giveUpCards);
                b2.putInt("big_blind", giveUpBigBlind);
                b2.putInt("small_blind", giveUpSmallBlind);
                b2.putInt("cid", giveUpCid);
                b2.putLong("ctime", giveUpTime);
                b2.putInt("chips", giveUpChips);
                b2.putInt("previous_bet", giveUpPreviousBet);
                b2.putString("type", "1");
                if (giveUpHandId != null) {
                    Intent intent2 = new Intent(context, PokerHandsReviewActivity.class);
                    intent2.putExtras(b2);
                    startActivityForResult(intent2, reviewIndex);
                } else {
                    ToastUtils.showShortToast(getActivity(), R.string.no_hand_poker_data);
                }
                break;
            case R.id.lose_most_rl:
                //亏损最多牌局
                reviewIndex = 2;
                Bundle b3 = new Bundle();
                b3.putString("poker_id", pokerId);
                b3.putString("hand_id", loseMostHandId);
                b3.putString("note", loseMostPokersText.getText().toString().trim());
                b3.putString("number", "3");
                b3.putInt("big_blind", loseMostBigBlind);
                b3.putInt("small_blind", loseMostSmallBlind);
                b3.putInt("cid", loseMostCid);
                b3.putLong("ctime", loseMostTime);
                b3.putInt("chips", loseMostChips);
                b3.putInt("previous_bet", loseMostPreviousBet);
                b3.putIntArray("card", loseMostCards);
                b3.putString("type", "1");
                if (loseMostHandId != null) {
                    Intent intent3 = new Intent(context, PokerHandsReviewActivity.class);
                    intent3.putExtras(b3);
                    startActivityForResult(intent3, reviewIndex);
                } else {
                    ToastUtils.showShortToast(getActivity(), R.string.no_hand_poker_data);
                }
                break;
            case R.id.lose_most_hand_rl:
                //亏损最多手牌
                reviewIndex = 3;
                Bundle b4 = new Bundle();
                b4.putString("poker_id", pokerId);
                b4.putString("hand_id", loseHandId);
                b4.putString("note", loseMostHandText.getText().toString().trim());
                b4.putString("number", "4");
                b4.putIntArray("card", loseHandCards);
                b4.putInt("cid", loseHandCid);
                b4.putLong("ctime", loseHandTime);
                b4.putInt("big_blind", loseHandBigBlind);
                b4.putInt("small_blind", loseHandSmallBlind);
                b4.putInt("chips", loseHandChips);
                b4.putInt("previous_bet", loseHandPreviousBet);
                b4.putString("type", "1");
                if (loseHandId != null) {
                    Intent intent4 = new Intent(context, PokerHandsReviewActivity.class);
                    intent4.putExtras(b4);
                    startActivityForResult(intent4, reviewIndex);
                } else {
                    ToastUtils.showShortToast(getActivity(), R.string.no_hand_poker_data);
                }
                break;
            case R.id.all_hands_card_rl:
                //所有手牌
                Bundle b1 = new Bundle();
                b1.putString("poker_id", pokerId);
                ActivityNavigator.startActivity(getActivity(), PokerHandActivity.class, b1);
                break;
            case R.id.share_ll:
                //分享
                shareDialog.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                footView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Opens the win or loss record list for this game: type "1" is used for the winning breakdown
     * and "2" for the losing one. It starts the activity with getContext() rather than
     * getActivity().
     */
    private void openRecordDetail(String type) {
        Bundle b1 = new Bundle();
        b1.putString("poker_id", pokerId);
        b1.putString("type", type);
        ActivityNavigator.startActivity(getContext(), WinLoseRecordActivity.class, b1);
    }

    /**
     * 获取所有数据
     */
    private void loadPokerDetail() {
        // The loading dialog is dismissed in both onSuccess and onFail, so every completed request
        // closes it.
        LoadingDialog.showLoading(getActivity());
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                // Runs inside the task executor. The single response carries the summary, the
                // player's own row, the win and loss lists and the four highlight hands, each in a
                // separate field.
                return new UserRecordApi().getUserSettle(pokerId);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                // A null summary object means the game has no data, and the empty-state tip
                // replaces the scroll view. The highlight-hand blocks below are still processed.
                if (response.getObject() == null) {
                    loadingNoData.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.poker_empty_data);
                    recordScroll.setVisibility(View.GONE);
                } else {
                    loadingNoData.setVisibility(View.GONE);
                    recordScroll.setVisibility(View.VISIBLE);
                    PokerClubInfo info = (PokerClubInfo) response.getObject();
                    // showStats must run before fillPieChart below, because it sets winCount and
                    // loseCount, which the pie percentages divide by.
                    showStats(info);
                    PokerClubInfo minePokerInfo = (PokerClubInfo) response.getExtras();
                    // The player's own row is appended, not replaced. Each further refresh adds
                    // more rows here, and the same holds for every other list filled in this
                    // callback.
                    mineRecords.add(minePokerInfo);
                    mineAdapter.notifyDataSetChanged();
                    ArrayList<PokerClubInfo> winInfos = (ArrayList<PokerClubInfo>) response.getPayload();
                    //取玩家赢注的前5值
                    if (winInfos != null && winInfos.size() > 0) {
                        // Sorts the response's own list in place, using PokerClubInfo's natural
                        // ordering reversed. mergeRecords later receives this already-sorted list.
                        Collections.sort(winInfos, Collections.reverseOrder());
                        // Fewer than five winners are shown as they are. Five or more go through
                        // groupTopFive: exactly five come back unchanged, and six or more have
                        // everything after the fourth folded into one "Other synthesis" entry.
                        if (winInfos.size() < 5) {
                            winRecords.addAll(winInfos);
                            Collections.sort(winRecords, Collections.reverseOrder());
                            winAdapter.notifyDataSetChanged();
                            fillPieChart(winRecords, "1");
                        } else {
                            ArrayList<PokerClubInfo> topFiveWin = groupTopFive(winInfos);
                            Collections.sort(topFiveWin, Collections.reverseOrder());
                            winRecords.addAll(topFiveWin);
                            winAdapter.notifyDataSetChanged();
                            fillPieChart(winRecords, "1");
                        }
                    } else {
                        // With no winners, the win list and its pie section are hidden; true
                        // selects the win side.
                        hideEmptySection(true);
                    }
                    //取玩家输注的前5值
                    List<PokerClubInfo> loseInfos = (List<PokerClubInfo>) response.getMeta();
                    if (loseInfos != null && loseInfos.size() > 0) {
                        Collections.sort(loseInfos, Collections.reverseOrder());
                        if (loseInfos.size() < 5) {
                            loseRecords.addAll(loseInfos);
                            Collections.sort(loseRecords, Collections.reverseOrder());
                            loseAdapter.notifyDataSetChanged();
                            fillPieChart(loseRecords, "2");
                        } else {
                            List<PokerClubInfo> topFiveLose = groupTopFiveList(loseInfos);
                            Collections.sort(topFiveLose, Collections.reverseOrder());
                            loseRecords.addAll(topFiveLose);
                            loseAdapter.notifyDataSetChanged();
                            fillPieChart(loseRecords, "2");
                        }
                    } else {
                        hideEmptySection(false);
                    }
                    // A local list that shadows the field of the same name. It collects each
                    // merged record's net seat count for the progress bars.
                    List<Integer> progressList = new ArrayList<>();
                    // Opponents found in both lists become one net entry; mergeRecords describes
                    // how each case is built.
                    List<PokerClubInfo> allRecords_ = mergeRecords(winInfos, loseInfos);
                    for (PokerClubInfo info_ : allRecords_) {
                        progressList.add(info_.getSeatCount());
                    }
                    allRecords.addAll(allRecords_);
                    gamePlayerAdapter.notifyDataSetChanged();
                    // The overall result is total won minus total lost. Both are parsed as ints
                    // from the same strings showStats parsed as floats, so they must be integer
                    // text. Example: 800 won and 500 lost gives "+300"; 500 won and 800 lost gives
                    // "-300" in green; equal totals give "+0".
                    String win = String.valueOf(Integer.parseInt(info.getLastMessage()) - Integer.parseInt(info.getAvatarUrl()));
                    if (win.contains("-")) {
                        allWinText.setText("" + win);
                        allWinText.setTextColor(context.getResources().getColor(R.color.green));
                    } else {
                        allWinText.setText("+" + win);
                    }
                    // The bar maximum is the signed value with the largest magnitude among the net
                    // counts (see chooseBound). It is set before the values are added and the
                    // adapter notified.
                    int max = chooseBound(progressList);
                    progressAdapter.setMax(max);
                    progressValues.addAll(progressList);
                    progressAdapter.notifyDataSetChanged();
                }
                //疯狂盈利最多一手牌
                PokerClubInfo winMostPoker = (PokerClubInfo) response.getResult();
                if (winMostPoker != null) {
                    winMostHandId = winMostPoker.getHandId();
                    winMostBigBlind = winMostPoker.getMaxBet();
                    winMostSmallBlind = winMostPoker.getMinBet();
                    winMostTime = winMostPoker.getClubId();
                    winMostCid = winMostPoker.getRank();
                    winMostChips = winMostPoker.getLevel();
                    winMostPreviousBet = winMostPoker.getPreviousBet();
                    List<Integer> winMostPokerCards = winMostPoker.getScores();
                    // Copies score values 0 and 1 into the two-card array. A non-empty list is
                    // expected to hold at least two values.
                    if (winMostPokerCards != null && winMostPokerCards.size() > 0) {
                        for (int i = 0; i < winMostPokerCards.size(); i++) {
                            winMostCards[0] = winMostPokerCards.get(0);
                            winMostCards[1] = winMostPokerCards.get(1);
                        }
                    }
                    showHandCards(winMostPoker, winMostPokersText, winMostPokerText, winMostImage, winMostTwoImage, winMostPokerFrame);
                } else {
                    // Without this hand, only the first card image gets the empty-card drawable.
                    // The hand id stays null, so a click shows the no-data toast.
                    winMostImage.setImageDrawable(getResources().getDrawable(R.drawable.card_no_bg));
                }
                //弃牌率最高的手牌
                PokerClubInfo giveUpPoker = (PokerClubInfo) response.getRecords();
                if (giveUpPoker != null) {
                    giveUpHandId = giveUpPoker.getHandId();
                    giveUpBigBlind = giveUpPoker.getMaxBet();
                    giveUpSmallBlind = giveUpPoker.getMinBet();
                    giveUpTime = giveUpPoker.getClubId();
                    giveUpCid = giveUpPoker.getRank();
                    giveUpChips = giveUpPoker.getLevel();
                    giveUpPreviousBet = giveUpPoker.getPreviousBet();
                    List<Integer> giveUpPokerCards = giveUpPoker.getScores();
                    if (giveUpPokerCards != null && giveUpPokerCards.size() > 0) {
                        for (int i = 0; i < giveUpPokerCards.size(); i++) {
                            giveUpCards[0] = giveUpPokerCards.get(0);
                            giveUpCards[1] = giveUpPokerCards.get(1);
                        }
                    }
                    showHandCards(giveUpPoker, giveUpHandText, giveUpHandsText, giveUpImage, giveUpTwoImage, giveUpFrame);
                } else {
                    giveUpImage.setImageDrawable(getResources().getDrawable(R.drawable.card_no_bg));
                }
                //亏损最多牌局
                PokerClubInfo loseMostPoker = (PokerClubInfo) response.getItems();
                if (loseMostPoker != null) {
                    loseMostHandId = loseMostPoker.getHandId();
                    loseMostBigBlind = loseMostPoker.getMaxBet();
                    loseMostSmallBlind = loseMostPoker.getMinBet();
                    loseMostTime = loseMostPoker.getClubId();
                    loseMostCid = loseMostPoker.getRank();
                    loseMostChips = loseMostPoker.getLevel();
                    loseMostPreviousBet = loseMostPoker.getPreviousBet();
                    // Here the cards are drawn before the card array is filled. Both steps read
                    // the same score list, so the order does not change the result.
                    showHandCards(loseMostPoker, loseMostPokersText, loseMostPokerText, loseMostImage, loseMostTwoImage, loseMostFrame);
                    List<Integer> loseMostPokerCards = loseMostPoker.getScores();
                    if (loseMostPokerCards != null && loseMostPokerCards.size() > 0) {
                        for (int i = 0; i < loseMostPokerCards.size(); i++) {
                            loseMostCards[0] = loseMostPokerCards.get(0);
                            loseMostCards[1] = loseMostPokerCards.get(1);
                        }
                    }
                } else {
                    loseMostImage.setImageDrawable(getResources().getDrawable(R.drawable.card_no_bg));
                }
                //亏损最多手牌
                PokerClubInfo loseHandPoker = (PokerClubInfo) response.getTotal();
                if (loseHandPoker != null) {
                    loseHandId = loseHandPoker.getHandId();
                    loseHandBigBlind = loseHandPoker.getMaxBet();
                    loseHandSmallBlind = loseHandPoker.getMinBet();
                    loseHandTime = loseHandPoker.getClubId();
                    loseHandCid = loseHandPoker.getRank();
                    loseHandChips = loseHandPoker.getLevel();
                    loseHandPreviousBet = loseHandPoker.getPreviousBet();
                    List<Integer> loseHandPokerCards = loseHandPoker.getScores();
                    if (loseHandPokerCards != null && loseHandPokerCards.size() > 0) {
                        for (int i = 0; i < loseHandPokerCards.size(); i++) {
                            loseHandCards[0] = loseHandPokerCards.get(0);
                            loseHandCards[1] = loseHandPokerCards.get(1);
                        }
                    }
                    showHandCards(loseHandPoker, loseMostHandText, loseMostHandsText, loseMostHandImage, loseMostHandTwoImage, loseHandFrame);
                } else {
                    loseMostHandImage.setImageDrawable(getResources().getDrawable(R.drawable.card_no_bg));
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                // On failure the server message from the response is shown as a short toast. No
                // views or lists are changed.
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(getContext(), response.getInfo());
            }
        });
    }

    /**
     * 显示手牌牌值
     *
     * @param pokerInfo
     */
    private void showHandCards(PokerClubInfo pokerInfo, TextView countText, TextView levelText, ImageView firstImage, ImageView twoImage, FrameLayout frameLayout) {
        // A null input leaves every passed view untouched.
        if (pokerInfo != null) {
            String avatar = pokerInfo.getAvatar();
            // The avatar text picks a fixed English label. If it contains "Winning most hand",
            // that label goes to giveUpHandText; anything else sets loseMostHandText. These are
            // fields, not the views passed in, so a call for one highlight can relabel a different
            // block.
            if (avatar != null) {
                if (avatar.contains("Winning most hand")) {
                    giveUpHandText.setText("Winning most hand");
                } else {
                    loseMostHandText.setText("Losing most hand");
                }
            }
            // Level is the hand's chip result, and its sign is detected from the text. Example:
            // -120 is shown as "-120" in green, 45 as "+45" in pink, and 0 as "+0" in pink.
            String level = String.valueOf(pokerInfo.getLevel());
            if (level.contains("-")) {
                levelText.setTextColor(getResources().getColor(R.color.green));
                levelText.setText(level);
            } else {
                levelText.setTextColor(getResources().getColor(R.color.pink));
                levelText.setText("+" + level);
            }
            List<Integer> pokerCards = pokerInfo.getScores();
            // DateCardFormatUtils converts each card value into a face string and a suit index.
            // The two cards are then drawn tilted -10 and +10 degrees so they fan out. At least
            // two values are expected.
            if (pokerCards != null && pokerCards.size() > 0) {
                for (int i = 0; i < pokerCards.size(); i++) {
                    int value0 = pokerCards.get(0);
                    int value1 = pokerCards.get(1);
                    String face0 = DateCardFormatUtils.getCardFace(String.valueOf(value0));
                    String face1 = DateCardFormatUtils.getCardFace(String.valueOf(value1));
                    Drawable drawable0 = DateCardFormatUtils.getCardIcon(getActivity(), face0, DateCardFormatUtils.getSuitIndex(value0));
                    Drawable drawable1 = DateCardFormatUtils.getCardIcon(getActivity(), face1, DateCardFormatUtils.getSuitIndex(value1));
                    firstImage.setImageDrawable(drawable0);
                    firstImage.setRotation(-10f);
                    twoImage.setImageDrawable(drawable1);
                    twoImage.setRotation(10f);
                }
            } else {
                // With no cards, the empty-card drawable becomes the first image's background, not
                // its image source.
                firstImage.setBackgroundResource(R.drawable.card_no_bg);
            }
        }
    }

    /**
     * 显示统计数据
     *
     * @param info
     */
    private void showStats(PokerClubInfo info) {
        // Each display value comes from a PokerClubInfo getter whose name differs from its meaning
        // here. The texts are shown as received after a localized label.
        String incomingRate = info.getDealer();//平均入池
        String flopRate = info.getRemark();//翻牌率
        String winMoney = info.getStatus();//盈亏额
        String showdownRate = info.getGameType();//摊牌率
        String buyNumber = info.getTotalHands();//买入数
        String excitingProgress = info.getCurrency();//搏彩进度
        // Float.valueOf throws NumberFormatException on non-numeric text. That would abort the
        // success callback before any list is filled.
        winCount = Float.valueOf(info.getLastMessage());//赢
        loseCount = Float.valueOf(info.getAvatarUrl());//输
        // Rate of entry and win amount are appended directly to their label; the other values
        // follow a ":" separator.
        incomingRateText.setText(getString(R.string.rate_of_entry) + incomingRate);
        flopRateText.setText(getString(R.string.flop_rate) + ":" + flopRate);
        winText.setText(getString(R.string.win) + winMoney);
        showdownRateText.setText(getString(R.string.showdown_rate) + ":" + showdownRate);
        totalBuyNumberText.setText(getString(R.string.buy_number) + ":" + buyNumber);
        excitingProgressText.setText(getString(R.string.exciting_progress) + ":" + excitingProgress);
    }

    /**
     * 隐藏没有数据的列表
     */
    public void hideEmptySection(boolean flag) {
        // true hides the win section (header and list), false hides the loss section. Nothing in
        // this class shows them again.
        if (flag) {
            winRelativeLayout.setVisibility(View.GONE);
            winLayout.setVisibility(View.GONE);
        } else {
            loseRelativeLayout.setVisibility(View.GONE);
            loseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 按比例填充饼图
     */
    private void fillPieChart(List<PokerClubInfo> mRecords, String type) {
        // Builds one slice per record, in list order, and gives the chart the growing list after
        // each add. Each slice's percentage is 100 × the record's seat count ÷ the total for that
        // side: a record of 30 with winCount 120 gives 25. The full total is stored as scaleY, and
        // the colour at position i is stored as the slice index.
        if (mRecords != null && mRecords.size() > 0) {
            for (int i = 0; i < mRecords.size(); i++) {
                ScaleConfig scale = new ScaleConfig();
                float win1 = Float.valueOf(mRecords.get(i).getSeatCount());
                float win1Radio = 100 * win1 / winCount;
                // Type "1" fills the win pie from winColors and winCount; any other value fills
                // the loss pie. winPieItems and losePieItems are not cleared here, so repeated
                // loads add more slices.
                if (type.equals("1")) {
                    scale.setIndex(winColors.getColor(i, 0));
                    scale.setScaleY(winCount);
                    scale.setScaleX(win1Radio);
                    winPieItems.add(scale);
                    winPieView.setData(winPieItems);
                } else {
                    // The loss pie divides by loseCount instead of winCount.
                    float lose1Radio = 100 * win1 / loseCount;//百分比
                    scale.setScaleX(lose1Radio);
                    scale.setIndex(loseColors.getColor(i, 0));
                    scale.setScaleY(loseCount);
                    losePieItems.add(scale);
                    losePieView.setData(losePieItems);
                }
            }
        }
    }

    /**
     * 取5个玩家赢注，其余合并为一项
     */
    private ArrayList<PokerClubInfo> groupTopFive(ArrayList<PokerClubInfo> infos) {
        // Copies the input so the caller's list is not changed. With more than five entries,
        // already sorted by the caller, it sums the seat counts from the fifth entry on, inserts
        // that sum as an "Other synthesis" entry at index 4, then drops everything after it.
        // Example: 90,70,50,40,30,20,10 becomes 90,70,50,40, Other 60. Five or fewer entries are
        // returned as copied.
        ArrayList<PokerClubInfo> topFiveInfos = new ArrayList<PokerClubInfo>();
        if (infos != null && infos.size() > 0) {
            topFiveInfos.addAll(infos);
        }
        if (topFiveInfos.size() > 5) {
            int sum = 0;
            for (int i = 4; i < topFiveInfos.size(); i++) {
                sum += topFiveInfos.get(i).getSeatCount();
            }
            PokerClubInfo newInfo = new PokerClubInfo();
            newInfo.setRoomCode("Other synthesis");
            newInfo.setSeatCount(sum);
            topFiveInfos.add(4, newInfo);
            // The loop has no increment. Each remove shifts the next element into index 5, until
            // only five entries remain.
            for (int i = 5; i < topFiveInfos.size(); ) {
                topFiveInfos.remove(i);
            }
        }
        return topFiveInfos;
    }

    /**
     * 取前5项，其余合并为一项
     *
     * @param infos
     * @return
     */
    private List<PokerClubInfo> groupTopFiveList(List<PokerClubInfo> infos) {
        ArrayList<PokerClubInfo> topFiveInfos = new ArrayList<PokerClubInfo>();
        if (infos != null && infos.size() > 0) {
            topFiveInfos.addAll(infos);
        }
        if (topFiveInfos.size() > 5) {
            int sum = 0;
            // Same grouping as groupTopFive, but for a List. The sum reads the input list, which
            // here holds the same elements in the same order as the copy.
            for (int i = 4; i < infos.size(); i++) {
                sum += infos.get(i).getSeatCount();
            }
            PokerClubInfo newInfo = new PokerClubInfo();
            newInfo.setRoomCode("Other synthesis");
            newInfo.setSeatCount(sum);
            topFiveInfos.add(4, newInfo);
            for (int i = 5; i < topFiveInfos.size(); ) {
                topFiveInfos.remove(i);
            }
        }
        return topFiveInfos;
    }

    /**
     * 将赢注和输注按ownerId合并并求和
     *
     * @param winInfos
     * @param loseInfos
     */
    private ArrayList mergeRecords(List<PokerClubInfo> winInfos, List<PokerClubInfo> loseInfos) {
        // Builds a net result per opponent, matched by ownerId. Loss entries carry positive seat
        // counts and are negated here. Only losers: each loss becomes a negative entry. Only
        // winners: each winner is copied. Both: each winner is combined with every same-owner
        // loser via subtractSeats, or added as is if none matches, and unmatched losers are then
        // appended as negatives. Both lists empty returns an empty list.
        ArrayList<PokerClubInfo> allRecordsList = new ArrayList<PokerClubInfo>();
        ArrayList<PokerClubInfo> addLoseList = new ArrayList<PokerClubInfo>();
        ArrayList<PokerClubInfo> cloneInfoList = null;
        if (loseInfos != null && loseInfos.size() > 0) {
            // A copy of the losers from which matched entries are removed. What remains are the
            // losers with no winning record.
            cloneInfoList = new ArrayList<PokerClubInfo>(loseInfos);
        }
        if ((winInfos == null || winInfos.size() == 0)
                && loseInfos != null && loseInfos.size() > 0) {//如果赢注玩家为0
            for (PokerClubInfo loseInfo : loseInfos) {
                int seat = loseInfo.getSeatCount();
                String roomCode = loseInfo.getTableCode();
                String nickName = loseInfo.getRoomCode();
                String ownerId = loseInfo.getOwnerId();
                PokerClubInfo newInfo = new PokerClubInfo();
                // Copies only the seat count (negated), room code, table code and owner id; no
                // other field of the loser is carried over.
                newInfo.setSeatCount(-seat);
                newInfo.setRoomCode(nickName);
                newInfo.setOwnerId(ownerId);
                newInfo.setTableCode(roomCode);
                allRecordsList.add(newInfo);
            }
        }
        if ((loseInfos == null || loseInfos.size() == 0)
                && winInfos != null && winInfos.size() > 0) {//如果输注玩家为0
            for (PokerClubInfo winInfo : winInfos) {
                int seat = winInfo.getSeatCount();
                String roomCode = winInfo.getTableCode();
                String nickName = winInfo.getRoomCode();
                String ownerId = winInfo.getOwnerId();
                PokerClubInfo newInfo = new PokerClubInfo();
                newInfo.setSeatCount(seat);
                newInfo.setRoomCode(nickName);
                newInfo.setTableCode(roomCode);
                newInfo.setOwnerId(ownerId);
                allRecordsList.add(newInfo);
            }
        }
        // Example: winners A 50 and B 20, losers A 30 and C 10. The result is the subtractSeats
        // entry for A, B's own object with 20, then C as -10 from the leftover step below.
        if (winInfos != null && winInfos.size() > 0
                && loseInfos != null && loseInfos.size() > 0) {//如果输注、赢注玩家均不为0
            for (PokerClubInfo info : winInfos) {
                boolean isHaveFlag = false;
                for (PokerClubInfo info1 : loseInfos) {
                    if (info.getOwnerId() != null && info1.getOwnerId() != null
                            && info.getOwnerId().equals(info1.getOwnerId())) {
                        PokerClubInfo newInfo = info.subtractSeats(info1);
                        allRecordsList.add(newInfo);
                        // remove(Object) drops the first element equal to info1, so each matched
                        // loser is kept out of the leftovers.
                        cloneInfoList.remove(info1);
                        isHaveFlag = true;
                    }
                }
                if (!isHaveFlag) {
                    // The winner's own object is added, not a copy, unlike in the single-side
                    // branches.
                    allRecordsList.add(info);
                }
            }
        }
        // Leftover losers are handled only when winners exist. When there are no winners, the
        // first branch has already added every loser.
        if (cloneInfoList != null && cloneInfoList.size() > 0
                && winInfos != null && winInfos.size() > 0 && loseInfos != null) {
            for (PokerClubInfo info : cloneInfoList) {
                int seat = info.getSeatCount();
                String roomCode = info.getTableCode();
                String nickName = info.getRoomCode();
                String ownerId = info.getOwnerId();
                PokerClubInfo newInfo = new PokerClubInfo();
                newInfo.setSeatCount(-seat);
                newInfo.setRoomCode(nickName);
                LogUtils.log("qf", "nickname:" + nickName);
                newInfo.setTableCode(roomCode);
                newInfo.setOwnerId(ownerId);
                addLoseList.add(newInfo);
            }
            allRecordsList.addAll(addLoseList);
        }
        return allRecordsList;
    }

    /**
     * Returns 0 for a null or empty list, otherwise the largest value.
     */
    private int maxValue(List<Integer> list) {
        int max = 0;
        if (list != null && list.size() > 0) {
            max = Collections.max(list);
        }
        return max;
    }

    private static int minValue(List<Integer> list) {
        int min = 0;
        if (list != null && list.size() > 0) {
            min = Collections.min(list);
        }
        return min;
    }

    /**
     * Returns whichever signed extreme has the larger magnitude; the minimum's absolute value is
     * found by removing its "-" from the text. Example: 120 and -300 give 300 > 120, so -300 is
     * returned. On a tie, such as 80 and -80, it returns 80. An empty list gives 0.
     */
    private int chooseBound(List<Integer> list) {
        int max = maxValue(list);
        int min = minValue(list);
        String minStr = String.valueOf(min);
        String maxStr = String.valueOf(max);
        if (minStr.contains("-")) {
            minStr = minStr.replaceAll("-", "");
        }
        int minAbs = Integer.valueOf(minStr);
        int maxNumber = Integer.valueOf(maxStr);
        if (maxNumber > minAbs) {
            return max;
        } else if (maxNumber < minAbs) {
            return min;
        } else {
            return max;
        }
    }

    /**
     * Runs whenever the share popup closes, including after shareToPlatform dismisses it. It hides
     * the footer and title that the share click revealed.
     */
    @Override
    public void onDismiss() {
        footView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    /**
     * Routes the popup's buttons: the two WeChat texts share through ShareSDK, while the
     * qq_fri_text button starts the Facebook share.
     */
    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wechat_text:
                    shareToPlatform(Wechat.NAME);
                    break;
                case R.id.wechat_fri_text:
                    shareToPlatform(WechatMoments.NAME);
                    break;
                case R.id.qq_fri_text:
                    shareViaFacebook(GamePlayerDetailFragment.this);
                    break;
            }
        }
    }

    /**
     * Saves a screenshot of the record scroll view and shares it by file path, together with a
     * download address; share type 2 is passed to ShareSDK as is. Results come back through this
     * fragment's PlatformActionListener methods, and the popup is dismissed right after the share
     * call.
     */
    private void shareToPlatform(String platformName) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(2);
        // The screenshot is saved first because the image path is then read from
        // ScreenShotUtils.screenImagePath.
        ScreenShotUtils.saveScrollViewShot(this, recordScroll);
        shareParams.setImagePath(ScreenShotUtils.screenImagePath);
        shareParams.setUrl("http://download.example/download/poker-friends.apk");
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(this);
        platform.share(shareParams);
        shareDialog.dismiss();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Results are posted to shareHandler as message codes rather than shown here. Codes 1, 2
        // and 3 select the success message for each platform; other platforms post nothing.
        if (platform.getName().equals(Wechat.NAME)) {
            shareHandler.sendEmptyMessage(1);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            shareHandler.sendEmptyMessage(2);
        } else if (platform.getName().equals(QQ.NAME)) {
            shareHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Created with the looper of the thread that constructs the fragment. It turns message codes
     * into long toasts: 1 to 3 are per-platform successes, 5 is a cancel and 6 an error; other
     * codes show nothing. Returning false lets Handler's own handleMessage run afterwards.
     */
    Handler shareHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //微信朋友
                    Toast.makeText(getContext(), R.string.weixin_share_app_success, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(getContext(), R.string.weixin_circle_of_app_success, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(getContext(), R.string.qq_share_app_success, Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Toast.makeText(getContext(), R.string.app_share_cancel, Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(getContext(), R.string.app_share_fail, Toast.LENGTH_LONG).show();
                    break;
            }
            return false;
        }
    });


    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // The error text is attached as msg.obj, but the handler shows a fixed failure message and
        // does not read it.
        throwable.printStackTrace();

        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        shareHandler.sendMessage(msg);

    }

    @Override
    public void onCancel(Platform platform, int i) {
        shareHandler.sendEmptyMessage(5);
    }

    /**
     * Only the highlight opened last is updated, selected by the static reviewIndex. Its cid is
     * replaced by the "cid" extra (default 0) when resultCode is 0 and data is present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (reviewIndex) {
            case 0:
                if (resultCode == 0 && data != null) {
                    int cid = data.getIntExtra("cid", 0);
                    winMostCid = cid;
                }
                break;
            case 1:
                if (resultCode == 0 && data != null) {
                    int cid = data.getIntExtra("cid", 0);
                    giveUpCid = cid;
                }
                break;
            case 2:
                if (resultCode == 0 && data != null) {
                    int cid = data.getIntExtra("cid", 0);
                    loseMostCid = cid;
                }
                break;
            case 3:
                if (resultCode == 0 && data != null) {
                    int cid = data.getIntExtra("cid", 0);
                    loseHandCid = cid;
                }
                break;
        }

        // 273 为 facebook 分享返回的请求码
        if (273 == requestCode) {
            // callbackManager is the instance created by the most recent shareViaFacebook call.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * facebook分享回调
     */
    CallbackManager callbackManager;
    /**
     * Every outcome of the Facebook share only logs and closes the share popup; no toast is shown.
     */
    FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            LogUtils.log("Log", "==========onSuccess====");
            shareDialog.dismiss();
        }

        @Override
        public void onCancel() {
            LogUtils.log("Log", "==========onCancel====");
            shareDialog.dismiss();
        }

        @Override
        public void onError(FacebookException error) {
            LogUtils.log("Log", "==========onError====");
            shareDialog.dismiss();
        }

    };

    /**
     * Captures the scroll view as a bitmap, then creates a new CallbackManager for each share.
     * onActivityResult therefore forwards results to the manager tied to this share's callback.
     */
    private void shareViaFacebook(GamePlayerDetailFragment gamePlayerDetailFragment) {
        Bitmap bitmap = ScreenShotUtils.captureScrollViewBitmap(gamePlayerDetailFragment, recordScroll);
        callbackManager = CallbackManager.Factory.create();
        FacebookShareHelper facebookShareHelper = new FacebookShareHelper(getActivity(), callbackManager, shareCallback, "IMAGE");
        facebookShareHelper.share(bitmap);
    }
}
