/*
 * Shows one game's record inside a host activity. initData reads pokerId from the host's intent,
 * and loadRecordDetail sends the request through TaskExecutor. The success callback fills the
 * header through bindRecord and hands the per-player rows to the adapter. Pull-to-refresh repeats
 * the same load. initViews and setListeners use rootView from createView, and setListeners and
 * initData use views found in initViews, so these hooks must run in that order. The three avatar
 * user ids are set only in bindRecord, so avatar clicks open nothing until a load has succeeded.
 */
package com.zalvorio.enwepoker.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.activity.FriendDetailActivity;
import com.zalvorio.enwepoker.adapter.RecordDetailAdapter;
import com.zalvorio.enwepoker.api.UserRecordApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ImageOptions;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 记分战绩: the "record" tab of GamePlayerRecordActivity. Same content as RecordDetailActivity for
 * the host's "pokerId" extra: the game header (mvp, fish, tuhao) and one row per player. The host
 * has its own header, so the layout's title bar is hidden.
 */
public class GamePlayerFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {
    private PullToRefreshListView recordDetailList;
    private RecordDetailAdapter detailAdapter;
    private String pokerId;
    private TextView gameNickNameText;
    private TextView tuHaoNickNameText;
    private TextView opponentNickNameText;
    private TextView timeText;
    private TextView totalNumberText;
    private TextView totalBuyText;
    private TextView gameNickNameOneText;
    private TextView pokerCreatorNickText;
    private TextView pokerBlindText;
    private TextView bigBaseText;
    private ImageView mvpAvatar;
    private ImageView fishAvatar;
    private ImageView tuhaoAvatar;
    private String fishUserId;
    private String tuhaoUserId;
    private String mvpUserId;

    @Override
    protected View createView() {
        // Uses the inherited context field, which must already be set when createView runs.
        rootView = LayoutInflater.from(context).inflate(R.layout.record_detail_layout, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        rootView.findViewById(R.id.view_recored_detail_title).setVisibility(View.GONE);
        gameNickNameText = (TextView) rootView.findViewById(R.id.game_nick_name_text);
        pokerCreatorNickText = (TextView) rootView.findViewById(R.id.pokercreator_nick_text);
        opponentNickNameText = (TextView) rootView.findViewById(R.id.opponent_nick_name_text);
        pokerBlindText = (TextView) rootView.findViewById(R.id.pokerblind_text);
        bigBaseText = (TextView) rootView.findViewById(R.id.big_base_text);
        tuHaoNickNameText = (TextView) rootView.findViewById(R.id.tuHao_nick_name_text);
        recordDetailList = (PullToRefreshListView) rootView.findViewById(R.id.record_detail_list);
        timeText = (TextView) rootView.findViewById(R.id.time_text);
        totalNumberText = (TextView) rootView.findViewById(R.id.total_number_text);
        totalBuyText = (TextView) rootView.findViewById(R.id.total_buy_text);
        gameNickNameOneText = (TextView) rootView.findViewById(R.id.game_nick_name_one_text);
        mvpAvatar = (ImageView) rootView.findViewById(R.id.iv_header);
        fishAvatar = (ImageView) rootView.findViewById(R.id.iv_header_one);
        tuhaoAvatar = (ImageView) rootView.findViewById(R.id.iv_header_two);
        // Starts with an empty list so the list view has an adapter before any data arrives;
        // onSuccess replaces the items later.
        detailAdapter = new RecordDetailAdapter(context, new ArrayList<PokerClubInfo>());
        recordDetailList.setAdapter(detailAdapter);
    }

    @Override
    protected void setListeners() {
        mvpAvatar.setOnClickListener(this);
        fishAvatar.setOnClickListener(this);
        tuhaoAvatar.setOnClickListener(this);
        recordDetailList.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // Without a pokerId nothing loads, and onRefresh only ends the pull.
        pokerId = getActivity().getIntent().getStringExtra("pokerId");
        if (pokerId != null) {
            loadRecordDetail();
        }
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onClick(View view) {
        // Each avatar opens the user id saved by the last bindRecord; while that id is still null,
        // openFriendDetail does nothing.
        switch (view.getId()) {
            case R.id.iv_header:
                openFriendDetail(mvpUserId);
                break;
            case R.id.iv_header_one:
                openFriendDetail(fishUserId);
                break;
            case R.id.iv_header_two:
                openFriendDetail(tuhaoUserId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (pokerId != null) {
            loadRecordDetail();
        } else {
            // The pull indicator has to be closed here, otherwise it keeps spinning with no
            // request behind it.
            recordDetailList.onRefreshComplete();
        }
    }

    private void loadRecordDetail() {
        // Also shown on pull-to-refresh, so a refresh displays both the dialog and the pull
        // indicator.
        LoadingDialog.showLoading(getActivity());
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return new UserRecordApi().copyString(pokerId);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                // Both the dialog and the pull indicator are closed before the activity check, so
                // neither stays open even if the fragment was detached meanwhile.
                LoadingDialog.dismissLoading();
                recordDetailList.onRefreshComplete();
                if (getActivity() == null) {
                    return;
                }
                // The header comes from getObject and the rows from getMeta. A null header keeps
                // the previous header, but the rows are replaced on every success.
                bindRecord((PokerClubInfo) responseBean.getObject());
                detailAdapter.setItems((ArrayList<PokerClubInfo>) responseBean.getMeta());
                detailAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                // Same closing order as onSuccess; the toast is skipped once the fragment has no
                // activity.
                LoadingDialog.dismissLoading();
                recordDetailList.onRefreshComplete();
                if (getActivity() != null) {
                    ToastUtils.showShortToast(getActivity(), responseBean.getInfo());
                }
            }
        });
    }

    /**
     * Same fields as RecordDetailActivity.bindRecord.
     */
    private void bindRecord(PokerClubInfo club) {
        // A null bean leaves the earlier texts and avatar ids unchanged.
        if (club == null) {
            return;
        }
        mvpUserId = club.getOwnerId();
        fishUserId = club.getDealerPos();
        tuhaoUserId = club.getTurnPos();
        gameNickNameOneText.setText(club.getRoomCode());
        gameNickNameText.setText(club.getBbPos());
        tuHaoNickNameText.setText(club.getBoard());
        // The start time uses the pattern MM/dd/HH:mm; for example, 15 March at 20:05 reads
        // 03/15/20:05.
        timeText.setText(DateCardFormatUtils.formatDateWithPattern(club.getPokerStart(), "MM/dd/HH:mm"));
        pokerCreatorNickText.setText(club.getPokerCreator());
        pokerBlindText.setText(club.getPokerBlind());
        opponentNickNameText.setText(club.getPokerName());
        bigBaseText.setText(club.getBigBase());
        totalNumberText.setText(club.getTotalHands());
        totalBuyText.setText(club.getTotalBuyIn());
        // Each avatar loads its image URL when one is present, and otherwise sets a fixed drawable
        // as its background.
        if (club.getSbPos() != null) {
            ImageLoader.getInstance().displayImage(club.getSbPos(), fishAvatar, ImageOptions.create());
        } else {
            fishAvatar.setBackgroundResource(R.drawable.fish_elipse_view);
        }
        if (club.getTableCode() != null) {
            ImageLoader.getInstance().displayImage(club.getTableCode(), mvpAvatar, ImageOptions.create());
        } else {
            mvpAvatar.setBackgroundResource(R.drawable.mvp_elipse_view);
        }
        if (club.getTuhaoAvatar() != null) {
            ImageLoader.getInstance().displayImage(club.getTuhaoAvatar(), tuhaoAvatar, ImageOptions.create());
        } else {
            tuhaoAvatar.setBackgroundResource(R.drawable.tuhao_elipse_view);
        }
    }

    /**
     * Opens FriendDetailActivity with the id under the extra key fuid; a null id opens nothing.
     */
    private void openFriendDetail(String uid) {
        if (uid != null) {
            Intent intent = new Intent(getActivity(), FriendDetailActivity.class);
            intent.putExtra("fuid", uid);
            startActivity(intent);
        }
    }
}
