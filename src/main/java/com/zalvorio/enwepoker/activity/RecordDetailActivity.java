/*
 * Shows the detail of one game whose pokerId arrives as an intent extra: a header of game facts
 * and three player avatars above a pull-to-refresh list of detail rows. initData starts
 * loadRecordDetail, and onRefresh repeats it. On success, bindRecord fills the header from the
 * returned PokerClubInfo, and the response meta becomes the list's items. bindRecord also stores
 * the user ids that the avatar clicks pass to FriendDetailActivity, so avatar taps start nothing
 * until a load has set them. The title's right text opens RecordDetailDataActivity for the same
 * pokerId.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.RecordDetailAdapter;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.api.UserRecordApi;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.ArrayList;

public class RecordDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    TitleView titleView;
    private PullToRefreshListView recordDetailList;
    private RecordDetailAdapter detailAdapter;
    /**
     * Read once in initData; the first load and every refresh query with this value.
     */
    private String pokerId;
    private TextView gameNickNameText;
    private TextView tuHaoNickNameText;
    private TextView opponentNickNameText;
    private TextView timeText;
    private TextView totalNumberText;
    private TextView totalBuyText;
    private PorterShapeImageView tuhaoAvatar;
    private TextView gameNickNameOneText;
    private TextView pokerCreatorNickText;
    private TextView pokerBlindText;
    private TextView bigBaseText;
    private PorterShapeImageView mvpAvatar;
    private PorterShapeImageView fishAvatar;
    /**
     * Passed to detailAdapter when the adapter is built; bindRecord appends the header record to
     * it on each successful load.
     */
    private ArrayList<PokerClubInfo> records;
    /**
     * Filled by bindRecord: fish from the dealer position field, tuhao from the turn position
     * field and mvp from the owner id. Each stays null until a load succeeds.
     */
    private String fishUserId;
    private String tuhaoUserId;
    private String mvpUserId;
    private String creatorUserId;

    @Override
    protected int getLayoutId() {
        return R.layout.record_detail_layout;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView)findViewById(R.id.view_recored_detail_title);
        gameNickNameText = (TextView)findViewById(R.id.game_nick_name_text);
        pokerCreatorNickText = (TextView)findViewById(R.id.pokercreator_nick_text);
        opponentNickNameText = (TextView)findViewById(R.id.opponent_nick_name_text);
        pokerBlindText = (TextView)findViewById(R.id.pokerblind_text);
        bigBaseText = (TextView)findViewById(R.id.big_base_text);
        tuHaoNickNameText = (TextView)findViewById(R.id.tuHao_nick_name_text);
        recordDetailList = (PullToRefreshListView)findViewById(R.id.record_detail_list);
        timeText = (TextView)findViewById(R.id.time_text);
        totalNumberText = (TextView)findViewById(R.id.total_number_text);
        totalBuyText = (TextView)findViewById(R.id.total_buy_text);
        gameNickNameOneText = (TextView)findViewById(R.id.game_nick_name_one_text);
        mvpAvatar = (PorterShapeImageView)findViewById(R.id.iv_header);
        fishAvatar = (PorterShapeImageView)findViewById(R.id.iv_header_one);
        tuhaoAvatar = (PorterShapeImageView)findViewById(R.id.iv_header_two);
        titleView.setTitle("战绩");
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setRightText("详情");

        // The right title text reads pokerId when tapped, so it passes whatever initData stored,
        // which is null if the extra was missing.
        titleView.setRightTxtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecordDetailActivity.this, RecordDetailDataActivity.class);
                intent.putExtra("pokerId", pokerId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initTitle() {
        records = new ArrayList<>();
        // records is created before the adapter, so the adapter gets the live list that bindRecord
        // later adds to.
        detailAdapter = new RecordDetailAdapter(this,records);
    }

    @Override
    protected void initData() {
       pokerId =  getIntent().getStringExtra("pokerId");
       // Without a pokerId no request is made, and the screen keeps its layout defaults.
       if(pokerId!=null){
           loadRecordDetail(pokerId);
       }
    }

    @Override
    protected void initListeners() {
        // A click anywhere on the title view closes the screen; onClick tells it apart by the
        // title's id.
        titleView.setOnClickListener(this);
        mvpAvatar.setOnClickListener(this);
        fishAvatar.setOnClickListener(this);
        tuhaoAvatar.setOnClickListener(this);
        recordDetailList.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View view) {

        // Each avatar id maps to one stored user id; a null id means openFriendDetail starts
        // nothing.
        switch (view.getId()){
            case R.id.iv_header:
                //跳转到mvp好友
                openFriendDetail(mvpUserId);
                break;
            case R.id.view_recored_detail_title:
                finish();
                break;
            case R.id.iv_header_one:
                //跳转到fish好友
                openFriendDetail(fishUserId);
                break;
            case R.id.iv_header_two:
                //跳转到tuhao好友
                openFriendDetail(tuhaoUserId);
                break;
            default:break;

        }
    }

    /**
     * 查询俱乐部详情
     * @param pokerId
     */
    private void loadRecordDetail(String pokerId){
        LoadingDialog.showLoading(this);
        BaseRequestTask requestTask = new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                // Reads the activity's pokerId field, not the method parameter; both callers pass
                // that same field, so the two agree.
                return new UserRecordApi().copyString(RecordDetailActivity.this.pokerId);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                //请求数据
                PokerClubInfo club = (PokerClubInfo) responseBean.getObject();
                // The meta payload is taken as a raw ArrayList of detail rows and handed to the
                // adapter unchecked.
                ArrayList infos = (ArrayList) responseBean.getMeta();
                //绑定数据
                recordDetailList.onRefreshComplete();
                // The header is bound before the adapter is reattached and given the new rows, so
                // each refresh rebuilds the list from the meta.
                bindRecord(club);
                recordDetailList.setAdapter(detailAdapter);
                detailAdapter.setItems(infos);
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(RecordDetailActivity.this, responseBean.getInfo());
                recordDetailList.onRefreshComplete();
            }
        };
        TaskExecutor.execute(requestTask);

    }

    /**
     * 绑定数据
     */
    private void bindRecord(PokerClubInfo club){
        // The id fields are kept for avatar clicks; mvp and creator both come from the owner id.
        mvpUserId = club.getOwnerId();
        String pokerName = club.getTitle();
        String pokerContent = club.getPokerName();
        String pokerCreatorName = club.getPokerCreator();
        String pokerBlind = club.getPokerBlind();
        long pokerTime = club.getPokerStart();
        String totalNumber = club.getTotalHands();
        String bigBase = club.getBigBase();
        String totalBuy = club.getTotalBuyIn();
        String smallBase = club.getSmallBase();
        String tableId = club.getRoomCode();
        String gameTableId = club.getTableCode();
        String tuhao = club.getBoard();
        String turnPos = club.getTuhaoAvatar();
        String small = club.getBbPos();
        String big = club.getSbPos();
        fishUserId = club.getDealerPos();
        creatorUserId = club.getOwnerId();
        tuhaoUserId = club.getTurnPos();
        // Header texts come from these getters: room code goes to the first nick-name text, bbPos
        // to the game nick-name text and board to the tuhao text.
        gameNickNameOneText.setText(tableId);
        gameNickNameText.setText(small);
        tuHaoNickNameText.setText(tuhao);
        // pokerStart is a long timestamp, shown as month/day/hour:minute with two digits in each
        // part.
        String dateTimeFormat = DateCardFormatUtils.formatDateWithPattern(pokerTime, "MM/dd/HH:mm");
        timeText.setText(dateTimeFormat);
        pokerCreatorNickText.setText(pokerCreatorName);
        pokerBlindText.setText(pokerBlind);
        opponentNickNameText.setText(pokerContent);
        bigBaseText.setText(bigBase);
        totalNumberText.setText(totalNumber);
        totalBuyText.setText(totalBuy);
        // The record is appended, not replaced, so records grows by one on each successful load or
        // refresh.
        records.add(club);
        // Each avatar loads an image URL from its field through the shared ImageLoader when that
        // field is present, and otherwise gets a placeholder background. Fish uses sbPos, mvp uses
        // tableCode and tuhao uses tuhaoAvatar.
        if(club.getSbPos()!=null){
            ImageLoader.getInstance().displayImage(club.getSbPos(), fishAvatar, ImageOptions.create());
        }else{
            fishAvatar.setBackgroundResource(R.drawable.fish_elipse_view);
        }
        if(club.getTableCode()!=null){
            ImageLoader.getInstance().displayImage(club.getTableCode(), mvpAvatar, ImageOptions.create());
        }else{
            mvpAvatar.setBackgroundResource(R.drawable.mvp_elipse_view);
        }
        if(club.getTuhaoAvatar()!=null){
            ImageLoader.getInstance().displayImage(club.getTuhaoAvatar(), tuhaoAvatar, ImageOptions.create());
        }else{
            tuhaoAvatar.setBackgroundResource(R.drawable.tuhao_elipse_view);
        }

    }

    /**
     * 进入好友资料界面
     * @param uid
     */
    private void openFriendDetail(String uid){
        Intent intent = new Intent(RecordDetailActivity.this,FriendDetailActivity.class);
        // The intent is built first but started only when a user id exists, which is passed under
        // the "fuid" key.
        if(uid!=null){
            intent.putExtra("fuid", uid);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Repeats the full load, loading dialog included, with the stored pokerId.
        loadRecordDetail(pokerId);
    }
}
