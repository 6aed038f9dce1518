/*
 * Lists system messages as Article items, starting from the first page stored in MessageDao and
 * showing them through a FriendListAdapter backed by the same list. A pull to refresh sends the
 * first item's time to the server, appends returned articles not already present, and re-sorts the
 * list newest first. Tapping an item opens SysMsgDetailActivity with that article's URL.
 */
package com.zalvorio.enwepoker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.FriendListAdapter;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.model.Article;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 系统消息列表
 *
 */

public class SystemMsgActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {

    private TitleView titleView;
    private PullToRefreshListView listView;
    private ArrayList<Article> messages;
    private FriendListAdapter msgAdapter;
    /**
     * Stays 0, so only the first stored page is loaded.
     */
    private int page = 0;
    private MessageDao messageStore;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_msg;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.title_view);
        listView = (PullToRefreshListView) findViewById(R.id.msg_lv);

        titleView.setTitle(R.string.title_system_msg);
        titleView.setLeftFinish(this);
    }

    private void loadMessages() {
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                // The first item's time is sent, or an empty string when the list is empty; after
                // a merge the list is sorted newest first, so index 0 then holds the latest time.
                String lastTime = messages.size() > 0 ? messages.get(0).getTime() : "";
                return new UserApi().copyString(lastTime);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                // Request finished
                listView.onRefreshComplete();
                ArrayList<Article> arrTemp = (ArrayList<Article>) response.getObject();
                if (arrTemp.size() > 0) {
                    // Have message, renovate interface
                    for (int i = 0; i < arrTemp.size(); i++) {
                        // An incoming article is skipped only when an existing one has both the
                        // same id and the same time; the same id with a different time is added as
                        // a new entry.
                        boolean shouldAdd = true;
                        Article temp = arrTemp.get(i);
                        for (int j = 0; j < messages.size(); j++) {
                            Article temp1 = messages.get(j);
                            if (temp.getId().equals(temp1.getId()) && temp.getTime().equals(temp1.getTime())) {
                                shouldAdd = false;
                                break;
                            } else {
                                shouldAdd = true;
                            }
                        }
                        if (shouldAdd) {
                            messages.add(temp);
                        }
                    }
                    // Sorts by time parsed as int, descending: with times "200" and "150", compare
                    // returns 150 - 200 = -50, so the 200 item comes first. Times must be integer
                    // strings or parseInt throws.
                    Collections.sort(messages, new Comparator() {

                        @Override
                        public int compare(Object o1, Object o2) {
                            Article f1 = (Article) o1;
                            Article f2 = (Article) o2;
                            return compareArticles(f1, f2);
                        }

                        int compareArticles(Article f1, Article f2) {
                            int tCompare = Integer.parseInt(f2.getTime())
                                    - Integer.parseInt(f1.getTime());
                            return tCompare;
                        }
                    });
                }
                // Runs after every successful refresh, even when nothing new arrived.
                msgAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFail(ResponseBean response) {
                // A failed request only ends the refresh animation; the list stays as it was.
                listView.onRefreshComplete();
            }

        });
    }

    @Override
    protected void initTitle() {
        // get database
        messageStore = MessageDao.getInstance();
        // get message collection
        messages = messageStore.getSystemMessages(page);
        // The adapter holds the same list object that loadMessages adds to, so
        // notifyDataSetChanged is enough to show merged items.
        msgAdapter = new FriendListAdapter(this, messages);
        listView.setAdapter(msgAdapter);
        listView.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position 1 maps to messages index 0, as the list places one row ahead of
                // the data.
                Article article = messages.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("sys_url", article.getUrl());
                ActivityNavigator.startActivity(SystemMsgActivity.this, SysMsgDetailActivity.class, bundle);
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        loadMessages();
    }
}
