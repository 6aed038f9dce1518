/*
 * Lists incoming friend messages, pending ones first. Tapping an item opens the sender's details,
 * and a swipe menu deletes entries. initTitle creates the list, adapter and FriendApi, installs
 * the one-item swipe menu and starts loadFriends. friends is the list the adapter shows; both
 * loading and deleting change it and then notify the adapter. Requests run through TaskExecutor,
 * with a loading dialog shown until onSuccess or onFail dismisses it.
 */
package com.zalvorio.enwepoker.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.NewFriendMsgAdapter;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.pulltorefresh.SwipeMenuListView;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenu;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenuCreator;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenuItem;
import com.zalvorio.enwepoker.model.ChatMessage;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************
 * 类描述: 新朋友
 ******************************************************/

public class NewFriendActivity extends BaseActivity
{

    private TitleView titleView;
    private SwipeMenuListView friendListView;
    /**
     * Backs friendAdapter directly, so list-view positions index straight into it.
     */
    private ArrayList<ChatMessage> friends;
    private NewFriendMsgAdapter friendAdapter;
    private FriendApi friendApi;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_new_friend_layout;
    }

    @Override
    protected void initViews()
    {
        titleView = (TitleView) findViewById(R.id.view_title);
        friendListView = (SwipeMenuListView) findViewById(R.id.lv_new_friend);

        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setLeftImageFinish(this);
        titleView.setTitle(R.string.new_friend_title);

    }

    @Override
    protected void initTitle()
    {

        friends = new ArrayList<>();
        friendAdapter = new NewFriendMsgAdapter(this, friends);
        friendListView.setAdapter(friendAdapter);
        friendApi = new FriendApi();

        // Each row gets exactly one item, the delete item, so menu index 0 below always means
        // delete.
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {

            @Override
            public void create(SwipeMenu menu)
            {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        NewFriendActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // set item width
                deleteItem.setWidth(dpToPx(90));
                // set item title fontsize
                deleteItem.setTitleSize(dpToPx(65));
                // set a icon
                deleteItem.setIcon(R.mipmap.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        friendListView.setMenuCreator(creator);
        friendListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                if (index == 0)
                {
                    LogUtils.log("qf", "=========:" + position);
                    deleteFriend(position);
                }
            }
        });
        // Loading starts only after the adapter and swipe menu are in place, so the results land
        // in a list that is already attached.
        loadFriends();
    }

    /**
     * Converts dp to pixels using the screen density and truncates to int: at density 3.0, 90 dp
     * gives 270 px.
     */
    private int dpToPx(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void initData()
    {
    }

    @Override
    protected void initListeners()
    {
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Opens FriendDetailActivity with the sender's uid under the "fuid" key.
                ChatMessage user = friends.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("fuid", user.getFriendUid());
                ActivityNavigator.startActivity(NewFriendActivity.this,
                        FriendDetailActivity.class, bundle);
            }
        });
    }

    private void loadFriends()
    {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask()
        {
            @Override
            public ResponseBean sendRequest()
            {
                return friendApi.getUserDealMsg();
            }

            @Override
            public void onSuccess(ResponseBean response)
            {
                LoadingDialog.dismissLoading();

                // The response object is cast to a list of ChatMessage; the sort below reorders
                // that list in place before it is copied into friends.
                ArrayList<ChatMessage> users = (ArrayList<ChatMessage>) response
                        .getObject();
                friends.clear();
                // 未处理的排在前面，同类按时间倒序
                Collections.sort(users, new Comparator<Object>()
                {
                    public int compare(Object o1, Object o2)
                    {
                        return compareFriends((ChatMessage) o1,
                                (ChatMessage) o2);
                    }

                    public int compareFriends(ChatMessage user,
                            ChatMessage user2)
                    {
                        // Pending entries (status 0) sort before handled ones. Pending pairs
                        // compare by messageTime and handled pairs by dealTime, both newest first:
                        // for pending times 100 then 200 the result is 200 - 100 = 100, so the
                        // newer entry moves ahead.
                        if (user.getStatus() == 0 && user2.getStatus() == 0)
                        {
                            return (int) (user2.getMessageTime() - user
                                    .getMessageTime());
                        } else if (user.getStatus() != 0
                                && user2.getStatus() != 0)
                        {
                            return (int) (user2.getDealTime() - user
                                    .getDealTime());
                        } else
                        {
                            if (user.getStatus() == 0)
                            {
                                return -1;
                            } else if (user2.getStatus() == 0)
                            {
                                return 1;
                            } else
                            {
                                return 0;
                            }
                        }
                    }
                });
                friends.addAll(users);
                if (friends.size() != 0)
                {
                    friendAdapter.notifyDataSetChanged();
                }
                // The stored unread friend-message count resets to 0, but only after a successful
                // load.
                PreferenceHelper.getInstance().putInt(
                        "unread_friend_msg", 0);
            }

            @Override
            public void onFail(ResponseBean response)
            {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(NewFriendActivity.this,
                        response.getInfo());
            }
        });
    }

    /**
     * Deletes the message at the swiped position on the server and, when the reply's flag is 1,
     * removes that same position from the local list.
     */
    private void deleteFriend(final int position)
    {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask()
        {
            @Override
            public ResponseBean sendRequest()
            {
                // The message id is read from friends when the request is built, so position must
                // still refer to the same entry at that time.
                return friendApi.deleteUserMsg(""
                        + friends.get(position).getMessageId());
            }

            @Override
            public void onSuccess(ResponseBean response)
            {
                LoadingDialog.dismissLoading();
                String json = (String) response.getObject();
                try
                {
                    JSONObject j = new JSONObject(json);
                    // optInt gives 0 for a missing flag, which shows the failure toast. Any other
                    // flag value, or a body that is not valid JSON, changes nothing and shows
                    // nothing.
                    int result = j.optInt("flag");
                    if (result == 1)
                    {
                        friends.remove(position);
                        friendAdapter.notifyDataSetChanged();
                    } else if (result == 0)
                    {
                        ToastUtils.showShortToast(NewFriendActivity.this,
                                R.string.delete_friend_fail);
                    }
                } catch (JSONException e)
                {
                }
            }

            @Override
            public void onFail(ResponseBean response)
            {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(NewFriendActivity.this,
                        response.getInfo());
            }
        });
    }

}
