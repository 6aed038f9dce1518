/*
 * Lists game-authorization requests fetched with DeskApi.getPokerAuths on a pull-to-refresh list.
 * A successful load that returns a list replaces the shown players and resets this conversation's
 * unread count to zero. It also lowers the app-wide unread total by the same amount, broadcasts
 * the change, and cancels the related notification. Leaving by the title arrow or the back key
 * fires countPokerAuths unless the intent asked otherwise, and both of its callbacks ignore the
 * result.
 */
package com.zalvorio.enwepoker.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.GameAuthorityAdapter;
import com.zalvorio.enwepoker.api.DeskApi;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.model.Player;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;

public class AuthorityActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    private TitleView titleView;
    private PullToRefreshListView listView;
    private ArrayList<Player> players;
    private GameAuthorityAdapter adapter;
    private int page = 1;
    /**
     * Starts true. It becomes false only when the extras carry "need_num" equal to 1. Without
     * extras it stays true.
     */
    private boolean needDeal = true;//是否需要处理按返回键事件
    private DeskApi deskApi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authority_layout;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        listView = (PullToRefreshListView) findViewById(R.id.lv_authority);

        titleView.setTitle(R.string.authority_title);
        titleView.setLeftImage(R.mipmap.arrow_left_white);
    }

    @Override
    protected void initTitle() {
        deskApi = new DeskApi();
        players = new ArrayList<Player>();
        adapter = new GameAuthorityAdapter(this, players);
        listView.setAdapter(adapter);
        // Puts the list into its refreshing state at start-up. Later pulls reach loadAuthorities
        // through onRefresh.
        listView.setRefreshing(true);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int num = bundle.getInt("need_num");
            if (num == 1) {
                needDeal = false;
            } else {
                needDeal = true;
            }
        }
    }

    @Override
    protected void initListeners() {
        titleView.setLeftImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needDeal) {
                    countAuthorities();
                }
                // The screen finishes right after the count request is queued and does not wait
                // for its reply.
                finish();
            }
        });
        listView.setOnRefreshListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key triggers the count. The event is still passed to super, so normal back
        // handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && needDeal) {
            countAuthorities();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void countAuthorities() {
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return deskApi.countPokerAuths();
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {

            }

            @Override
            public void onFail(ResponseBean responseBean) {

            }
        });
    }

    private void loadAuthorities() {
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return deskApi.getPokerAuths();
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                // The refresh indicator is stopped first in both success and failure, so the list
                // never stays stuck in its loading state.
                listView.onRefreshComplete();
                if (responseBean.getObject() != null) {
                    ArrayList<Player> ps = (ArrayList<Player>) responseBean.getObject();
                    players.clear();
                    players.addAll(ps);
                    adapter.notifyDataSetChanged();

                    //清除未读消息
                    String unread = MessageDao.getInstance().getConversationUnreadNum("con_authority");
                    MessageDao.getInstance().setConversationUnreadNum("con_authority", 0);
                    int unreadNum = PreferenceHelper.getInstance().getInt("unread_msg_num", 0);
                    // Subtracts this conversation's unread count from the global total, clamped at
                    // zero. For example, a total of 5 with 3 here leaves 2, and a total of 2 with
                    // 3 here leaves 0.
                    if (unreadNum >= Integer.parseInt(unread)) {
                        PreferenceHelper.getInstance().putInt("unread_msg_num", unreadNum - Integer.parseInt(unread));
                    } else {
                        PreferenceHelper.getInstance().putInt("unread_msg_num", 0);
                    }

                    //通知更新未读消息
                    Intent intent = new Intent("com.qf.cpfans.already_authority.msg");
                    // players was assigned in initTitle, so in practice this tests for an empty
                    // list. Only then does the broadcast carry isEmpty=true.
                    if (players == null || players.size() == 0) {//没有游戏授权消息
                        intent.putExtra("isEmpty", true);
                    }
                    sendBroadcast(intent);

                    NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels the notification posted under id 999 now that the requests have been
                    // viewed.
                    m.cancel(999);
                } else {
                    // A null object leaves the current list untouched and only shows a toast.
                    ToastUtils.showShortToast(AuthorityActivity.this, R.string.game_msg_none);
                }
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                listView.onRefreshComplete();
                ToastUtils.showShortToast(AuthorityActivity.this, responseBean.getInfo());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadAuthorities();
    }
}
