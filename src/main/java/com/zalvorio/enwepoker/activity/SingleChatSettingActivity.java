/*
 * Shows the settings screen for a chat with one friend, identified by the uid in the "fuid" intent
 * extra and looked up through FriendDao. initData loads the stored friend, initTitle fills the
 * avatar, nickname, signature and receive switch from it, and initListeners routes row taps to
 * onClick and switch changes to their handlers. Clearing history and deleting the friend both act
 * on local tables named by prefixing the uid with "chat_" or "con_", then send a broadcast
 * carrying the uid so other screens can react. Deletion asks the server first and changes local
 * data only after that request succeeds.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.SlipButton;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.TwoButtonPopup;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ImageOptions;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;

public class SingleChatSettingActivity extends BaseActivity implements
        View.OnClickListener {
    private TitleView titleView;
    private RelativeLayout chatInfoLayout;
    private ImageView headerImage;
    private TextView nicknameText;
    private TextView signText;
    private RelativeLayout discussLayout;
    private SlipButton msgFirstSwitch;
    private SlipButton receiveSwitch;
    /**
     * Uid of the friend this screen is about; it is the FriendDao key and the suffix of the local
     * table names.
     */
    private String friendUid;
    /**
     * Stored record of the friend, or null when FriendDao has none; the switch handler and
     * initTitle check for null, while the group-creation row passes it on as it is.
     */
    private Friend friendInfo;
    private FriendDao friendDao;
    private TextView recordText;
    private TextView deleteFriendText;
    /**
     * Both popups are built on their first tap and kept, so later taps reuse the same instance.
     */
    private TwoButtonPopup deleteFriendDialog;
    private TwoButtonPopup clearHistoryDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_chat;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        chatInfoLayout = (RelativeLayout) findViewById(R.id.rl_chat_info);
        headerImage = (ImageView) findViewById(R.id.iv_header);
        nicknameText = (TextView) findViewById(R.id.txt_chatter_nickname);
        signText = (TextView) findViewById(R.id.txt_chatter_sign);
        recordText = (TextView) findViewById(R.id.txt_chat_record);
        deleteFriendText = (TextView) findViewById(R.id.txt_delete_friend);
        discussLayout = (RelativeLayout) findViewById(R.id.rl_chat_set_discuss);
        msgFirstSwitch = (SlipButton) findViewById(R.id.splitbutton_msg_setting_first);
        receiveSwitch = (SlipButton) findViewById(R.id.splitbutton_msg_setting_receive);
    }

    /**
     * Holds the single uid sent to the delete request; deleteFriend clears and refills it on each
     * call, so it carries only the current uid.
     */
    private ArrayList<String> uidList;

    @Override
    protected void initTitle() {
        // uidList is created here rather than at its declaration, so deleteFriend relies on
        // initTitle having run first.
        uidList = new ArrayList<String>();
        titleView.setLeftFinish(this);
        titleView.setTitle(R.string.single_chat_setting_title);
        com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Without a stored friend the header views and the receive switch keep their layout
        // defaults.
        if (friendInfo != null) {
            imageLoader.displayImage(friendInfo.getIcon(), headerImage,
                    ImageOptions.create(
                            R.mipmap.head_default));
            nicknameText.setText(friendInfo.getNickname());
            signText.setText(friendInfo.getUserSig());
            // The receive switch shows the stored notify flag (FriendDao: 0 reads back as
            // visible): checked means messages are received.
            if (!friendInfo.isVisible()) {
                receiveSwitch.setCheck(false);
            } else {
                receiveSwitch.setCheck(true);
            }
        }
    }

    @Override
    protected void initData() {
        friendUid = getIntent().getStringExtra("fuid");
        friendDao = new FriendDao();
        // The result can be null if no row matches friendUid, which is why later uses check it.
        friendInfo = friendDao.getFriend(friendUid);

    }

    @Override
    protected void initListeners() {
        chatInfoLayout.setOnClickListener(this);
        discussLayout.setOnClickListener(this);
        recordText.setOnClickListener(this);
        deleteFriendText.setOnClickListener(this);
        msgFirstSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(View v, boolean checkState) {

            }
        });
        // Each toggle updates both the in-memory friend and the stored row, saved as 0 for on and
        // 1 for off.
        receiveSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(View v, boolean checkState) {
                if (friendInfo != null) {
                    friendInfo.setMuted(!checkState);
                }
                // The store update runs even when friendInfo is null; only the in-memory copy
                // needs the guard.
                friendDao.updateNotify(friendUid, checkState ? 0 : 1);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_chat_info:
                // Opens the friend's detail page, passing only the uid under the same "fuid" key
                // this screen reads.
                Bundle bundle = new Bundle();
                bundle.putString("fuid", friendUid);
                ActivityNavigator.startActivity(SingleChatSettingActivity.this,
                        FriendDetailActivity.class, bundle);
                break;
            case R.id.rl_chat_set_discuss:
                Bundle bundle2 = new Bundle();
                // The group-creation screen receives the whole Friend object as a Serializable
                // under "selectBean", not just the uid.
                bundle2.putSerializable("selectBean", friendInfo);
                ActivityNavigator.startActivity(SingleChatSettingActivity.this,
                        DiscussGroupCreateActivity.class, bundle2);
                break;
            case R.id.txt_chat_record:
                if (clearHistoryDialog == null) {
                    clearHistoryDialog = new TwoButtonPopup(
                            SingleChatSettingActivity.this,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.btn_first:
                                            // Confirming drops the whole per-friend message table,
                                            // then rewrites the conversation row "con_" plus uid
                                            // with an empty string and "0" rather than deleting it
                                            // as deleteFriend does.
                                            MessageDao.getInstance().dropTable(
                                                    "chat_" + friendUid);
                                            MessageDao.getInstance()
                                                    .updateConversationMsg(
                                                            "con_" + friendUid,
                                                            "", "0");
                                            // The broadcast carries the uid under "fuid" so
                                            // listeners can tell which chat was cleared.
                                            Intent intent =
                                                    new Intent(
                                                            "com.qf.cpfans.remove_history");
                                            intent.putExtra("fuid", friendUid);
                                            sendBroadcast(intent);
                                            clearHistoryDialog.dismiss();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }, "0");
                    clearHistoryDialog.setFirstText(getString(R.string.chat_delete_history));
                }
                // The popup is anchored to the window's root view.
                clearHistoryDialog.toggle(getWindow().getDecorView());
                break;
            case R.id.txt_delete_friend:
                if (deleteFriendDialog == null) {
                    deleteFriendDialog = new TwoButtonPopup(
                            SingleChatSettingActivity.this,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.btn_first:
                                            // This popup is not dismissed here; on success the
                                            // activity finishes, and on failure only a toast
                                            // appears.
                                            deleteFriend(friendUid);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }, "0");
                }
                deleteFriendDialog.toggle(getWindow().getDecorView());
                break;

        }

    }

    /**
     * Deletes one friend on the server through FriendApi while a loading dialog is shown. On
     * success it removes the friend row, the conversation row and the message table for the uid,
     * broadcasts the uid under "uid", and finishes; on failure it hides the dialog and shows the
     * server's message, leaving local data as it was.
     */
    private void deleteFriend(final String uid) {
        uidList.clear();
        uidList.add(uid);
        LoadingDialog
                .showLoading(SingleChatSettingActivity.this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return new FriendApi().deleteFriends(uidList);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog
                        .dismissLoading();
                ToastUtils
                        .showShortToast(
                                SingleChatSettingActivity.this,
                                R.string.toast_delete_friend_success);
                // Local cleanup runs only after the server confirmed, so a failed request leaves
                // the friend fully present locally.
                new FriendDao().deleteFriend(uid);
                MessageDao.getInstance().deleteConversation(
                        "con_" + uid);
                MessageDao.getInstance().dropTable("chat_" + uid);
                Intent intent = new Intent(
                        "com.qf.cpfans.receive.delete_friend");
                intent.putExtra("uid", uid);
                sendBroadcast(intent);
                SingleChatSettingActivity.this.finish();
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog
                        .dismissLoading();
                ToastUtils
                        .showShortToast(
                                SingleChatSettingActivity.this,
                                response.getMessage());
            }

        });
    }

}
