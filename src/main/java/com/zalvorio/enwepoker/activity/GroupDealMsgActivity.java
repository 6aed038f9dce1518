/*
 * Lists the user's club messages fetched by getGroupDealMessages in a swipeable list, hides those
 * that match entries in the local ignored store, and lets the user delete or open each row.
 * initTitle attaches the adapter to the shared msgs list, reads the ignored set once, wires the
 * swipe delete menu and then calls loadMessages. onRestart calls loadMessages again. Every network
 * call runs as a BaseRequestTask through TaskExecutor: it shows LoadingDialog first and dismisses
 * it in both onSuccess and onFail. Since msgs is the adapter's backing data, each change to it is
 * followed by notifyDataSetChanged.
 */
package com.zalvorio.enwepoker.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.DealMessageAdapter;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.pulltorefresh.SwipeMenuListView;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenu;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenuCreator;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenuItem;
import com.zalvorio.enwepoker.model.JoinRequest;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDealMsgActivity extends BaseActivity {
    /**
     * Backing list passed to the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same object.
     */
    private ArrayList<JoinRequest> msgs;
    /**
     * Read once from GroupDao.getIgnoredGroupMsgs in initTitle. A fetched message that matches one
     * of these on both id and time is hidden.
     */
    private ArrayList<JoinRequest> existingMsgs;
    private DealMessageAdapter adapter;
    /**
     * Sends both delete requests, deleteUserMsg and deleteUserGroupMsg.
     */
    private FriendApi groupApi;  //好友
    private GroupDao msgStore;

    private TitleView titleView;
    private SwipeMenuListView listView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_deal_msg;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        listView = (SwipeMenuListView) findViewById(R.id.lv_group_deal_msg);

        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setLeftImageFinish(this);
        titleView.setTitle(R.string.group_deal_msg_title);
    }

    /**
     * Uses listView, so it needs initViews to have run first. The adapter must be attached and
     * existingMsgs loaded before loadMessages, because its callback filters against existingMsgs
     * and then notifies the adapter.
     */
    @Override
    protected void initTitle() {

        msgs = new ArrayList<>();
        adapter = new DealMessageAdapter(this, msgs);

        listView.setAdapter(adapter);
        groupApi = new FriendApi();
        msgStore = new GroupDao();

        existingMsgs = msgStore.getIgnoredGroupMsgs();

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(GroupDealMsgActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                // The swipe button is 90 by 71 dp, converted to pixels for the current screen.
                deleteItem.setWidth(dpToPx(90));
                deleteItem.setHeight(dpToPx(71));
                deleteItem.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu holds a single delete item, so index 0 is the only case. Rows whose
                // getUnreadCount is 2 go to deleteMessage, which sends only the message id. All
                // other rows go to deleteGroupMessage, which also sends the group id.
                switch (index) {
                    case 0:
                        if (msgs.get(position).getUnreadCount() == 2) {
                            deleteMessage(position);
                        } else {
                            deleteGroupMessage(position);
                        }
                        break;
                }
            }
        });

        loadMessages();
    }


    /**
     * Scales dp by the display density and truncates. For example, 90 dp at density 1.5 gives
     * 135.0 and returns 135, and at density 2.75 it gives 247.5 and returns 247.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Deletes one message by id through FriendApi.deleteUserMsg. The reply object is parsed as a
     * JSON string, and its flag decides whether the row at position is removed.
     */
    private void deleteMessage(final int position) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
                                 @Override
                                 public ResponseBean sendRequest() {
                                     return groupApi.deleteUserMsg(msgs.get(position).getMessageId());
                                 }

                                 @Override
                                 public void onSuccess(ResponseBean response) {
                                     LoadingDialog.dismissLoading();

                                     // The cast requires getObject to hold a String on this path.
                                     String str = (String) response.getObject();

                                     try {
                                         JSONObject json = new JSONObject(str);
                                         int flag = json.optInt("flag");
                                         // optInt returns 0 when flag is missing, so a reply
                                         // without flag also shows the failure toast. Values other
                                         // than 0 and 1 change nothing.
                                         if (flag == 1) {
                                             msgs.remove(position);
                                             adapter.notifyDataSetChanged();
                                         } else if (flag == 0) {
                                             ToastUtils.showShortToast(GroupDealMsgActivity.this, R.string.delete_failed);
                                         }
                                     } catch (JSONException e) {
                                         // malformed response is ignored
                                     }
                                 }

                                 @Override
                                 public void onFail(ResponseBean response) {
                                     LoadingDialog.dismissLoading();

                                     ToastUtils.showShortToast(GroupDealMsgActivity.this, response.getInfo());
                                 }
                             }

        );
    }


    /**
     * 删除俱乐部系统消息
     *
     * @param position 消息所在位置
     */
    private void deleteGroupMessage(final int position) {
        // Follows the same flow as deleteMessage, except the request also carries the row's group
        // id and the failure toast uses a literal string instead of a resource.
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
                                 @Override
                                 public ResponseBean sendRequest() {
                                     return groupApi.deleteUserGroupMsg(msgs.get(position).getMessageId(), msgs.get(position).getGroupId());
                                 }

                                 @Override
                                 public void onSuccess(ResponseBean response) {
                                     LoadingDialog.dismissLoading();

                                     String str = (String) response.getObject();

                                     try {
                                         JSONObject json = new JSONObject(str);
                                         // As in deleteMessage, a missing flag reads as 0 and
                                         // shows the failure toast.
                                         int flag = json.optInt("flag");
                                         if (flag == 1) {
                                             msgs.remove(position);
                                             adapter.notifyDataSetChanged();
                                         } else if (flag == 0) {
                                             ToastUtils.showShortToast(GroupDealMsgActivity.this, "删除失败");
                                         }
                                     } catch (JSONException e) {
                                         // malformed response is ignored
                                     }

                                 }

                                 @Override
                                 public void onFail(ResponseBean response) {

                                     LoadingDialog.dismissLoading();

                                     ToastUtils.showShortToast(GroupDealMsgActivity.this, response.getInfo());
                                 }
                             }

        );
    }

    /**
     * All setup happens in initTitle, and this screen reads nothing from its intent.
     */
    @Override
    protected void initData() {
    }

    /** Back from a message's own screen, the list shows what was done there. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // existingMsgs is not reread here, so the filter still uses the ignored set loaded at
        // creation.
        loadMessages();
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // Tapping a pending row opens the message, where it
                                                // is agreed or refused; any other row opens the
                                                // sender's profile by fuid.
                                                JoinRequest msg = msgs.get(position);
                                                Bundle bundle = new Bundle();
                                                // Status is compared as the string "0". A null
                                                // status fails equals and falls through to the
                                                // profile branch.
                                                if ("0".equals(msg.getStatus())) {
                                                    bundle.putSerializable("groupDealMsgBean", msg);
                                                    ActivityNavigator.startActivity(GroupDealMsgActivity.this, GroupDealMsgDetailActivity.class, bundle);
                                                    return;
                                                }
                                                bundle.putString("fuid", msg.getFriendUid());
                                                ActivityNavigator.startActivity(GroupDealMsgActivity.this, FriendDetailActivity.class, bundle);
                                            }
                                        }
        );
    }

    /**
     * Fetches messages with a new GroupApi, drops any that match an ignored message, sorts the
     * rest newest first and swaps them into msgs.
     */
    private void loadMessages() {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
                                 @Override
                                 public ResponseBean sendRequest() {
                                     return new GroupApi().getGroupDealMessages();
                                 }

                                 @Override
                                 public void onSuccess(ResponseBean response) {
                                     LoadingDialog.dismissLoading();

                                     @SuppressWarnings("unchecked")
                                     ArrayList<JoinRequest> newMessages = (ArrayList<JoinRequest>) response.getObject();
                                     // If the server returns no messages, or every message is
                                     // filtered out, msgs keeps its previous rows instead of being
                                     // emptied.
                                     if (newMessages.size() != 0) {
                                         ArrayList<JoinRequest> realMessages = new ArrayList<JoinRequest>();
                                         for (int i = 0; i < newMessages.size(); i++) {
                                             JoinRequest item = newMessages.get(i);
                                             boolean isExist = false;
                                             // Each fetched message is checked against every
                                             // ignored message. A match needs both id and time, so
                                             // a message with a known id but a different time is
                                             // kept.
                                             for (int j = 0; j < existingMsgs.size(); j++) {
                                                 if (existingMsgs.get(j).getMessageId().equals(item.getMessageId())) {
                                                     if (existingMsgs.get(j).getMessageTime().equals(item.getMessageTime())) {
                                                         isExist = true;
                                                         break;
                                                     }
                                                 }
                                             }
                                             if (!isExist)
                                                 realMessages.add(item);
                                         }
                                         if (realMessages.size() > 0) {
                                             Collections.sort(realMessages, new Comparator() {
                                                 @Override
                                                 public int compare(Object lhs, Object rhs) {
                                                     return compareMessageTime((JoinRequest) lhs, (JoinRequest) rhs);
                                                 }

                                                 private int compareMessageTime(JoinRequest lhs, JoinRequest rhs) {
                                                     // Times must be decimal int strings. Subtracting lhs
                                                     // from rhs gives descending order: for items at
                                                     // times 100 and 250, compare(100-item, 250-item) is
                                                     // 250 minus 100, which is 150, so the 250 item sorts
                                                     // first.
                                                     return Integer.parseInt(rhs.getMessageTime()) - Integer.parseInt(lhs.getMessageTime());
                                                 }

                                             });
                                             msgs.clear();
                                             msgs.addAll(realMessages);
                                             adapter.notifyDataSetChanged();
                                         }
                                     }
                                     // Resets the stored unread_group_msg counter on every
                                     // successful load, even when the rows did not change.
                                     PreferenceHelper.getInstance().putInt("unread_group_msg", 0);
                                 }

                                 @Override
                                 public void onFail(ResponseBean response) {
                                     // On failure the list keeps its current rows, and the
                                     // server's info text is shown.
                                     LoadingDialog.dismissLoading();

                                     ToastUtils.showShortToast(GroupDealMsgActivity.this, response.getInfo());
                                 }
                             }

        );
    }

}
