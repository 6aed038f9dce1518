/*
 * Shows the locally stored insurance messages of type msgType in a list and opens
 * GamePlayerRecordActivity for a tapped message. Messages are read from the MessageDao singleton
 * once, in initData, and a null result is replaced with an empty list so the adapter always has
 * one.
 */
package com.zalvorio.enwepoker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.InsureMsgAdapter;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.Announcement;
import com.zalvorio.enwepoker.utils.ActivityNavigator;

import java.util.ArrayList;

/**
 * 保险消息页面
 */
public class InsureMsgActivity extends BaseActivity {
    private TitleView titleView;

    private ListView listView;
    private InsureMsgAdapter adapter;
    private ArrayList<Announcement> messages;
    private MessageDao insureManager;
    /**
     * Message type passed to getInsureMessages; nothing in this class changes it from 0.
     */
    private int msgType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insure_msg_layout;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        listView = (ListView) findViewById(R.id.lv_insure_msg);

        titleView.setTitle("保险消息");
        titleView.setLeftFinish(this);
    }

    @Override
    protected void initData() {
        insureManager = MessageDao.getInstance();
        messages = insureManager.getInsureMessages( msgType );
        if ( messages == null ) {
            messages = new ArrayList<>();
        }
        adapter = new InsureMsgAdapter( this, messages);
        listView.setAdapter( adapter );
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initTitle() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header is added to this ListView, so position maps straight into messages.
                Announcement message = messages.get(position);
                Bundle bundle = new Bundle();
                // The message's author value is passed on as the "pokerId" extra.
                bundle.putString("pokerId", message.getAuthor());
                ActivityNavigator.startActivity( InsureMsgActivity.this, GamePlayerRecordActivity.class, bundle );
            }
        });
    }
}
