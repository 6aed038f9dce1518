/*
 * Shows one club message passed in the "groupDealMsgBean" extra and lets the user accept or refuse
 * it. initData reads the JoinRequest. initTitle fills the avatar, nickname, content and status
 * line from it. initListeners links the detail row to the sender's profile and the two buttons to
 * handleDeal. handleDeal chooses the request by the message's getUnreadCount, and on success marks
 * the message handled and closes the screen.
 */
package com.zalvorio.enwepoker.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.JoinRequest;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ImageOptions;
import com.zalvorio.enwepoker.utils.ToastUtils;

/**
 * 处理俱乐部消息
 *
 */
public class GroupDealMsgDetailActivity extends BaseActivity {
    /**
     * Assigned only in initData and used by initTitle and every listener. The extra must therefore
     * be present, and initData must run before those.
     */
    private JoinRequest msg;

    private TitleView titleView;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView dealStatusView;
    private TextView messageView;
    private TextView timeView;
    private Button refuseButton;
    private Button agreeButton;
    private RelativeLayout detailLayout;


    private GroupApi groupMsgApi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_deal_msg_detail;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        avatarView = (ImageView) findViewById(R.id.iv_group_header);
        nicknameView = (TextView) findViewById(R.id.txt_apply_nickname);
        dealStatusView = (TextView) findViewById(R.id.txt_group_deal);
        messageView = (TextView) findViewById(R.id.txt_group_msg);
        timeView = (TextView) findViewById(R.id.txt_deal_time);
        refuseButton = (Button) findViewById(R.id.btn_refuse);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        detailLayout = (RelativeLayout) findViewById(R.id.rl_deal_detail);

        titleView.setLeftFinish(this);
        titleView.setTitle(R.string.add_club);
        titleView.setRightText(R.string.ignore);
    }

    @Override
    protected void initTitle() {
        // Created here and reused by every handleDeal call.
        groupMsgApi = new GroupApi();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // A null or empty icon URL skips the loader and leaves the view with the image the layout
        // gives it. Otherwise head_default is passed to ImageOptions.create for the load.
        if (!TextUtils.isEmpty(msg.getIcon())) {
            imageLoader.displayImage(
                    msg.getIcon(),
                    avatarView, ImageOptions.create(R.mipmap.head_default));
        }
        nicknameView.setText(msg.getNickname());
        messageView.setText(msg.getContent());
        // The status line depends on getUnreadCount: 1 and 2 each get their own text around the
        // group name. Any other count leaves the layout's text.
        if (msg.getUnreadCount() == 1) {
            dealStatusView.setText("2131296769 " + msg.getGroupName() + " 2131296529");
        } else if (msg.getUnreadCount() == 2) {
            dealStatusView.setText("2131296800" + msg.getGroupName() + "2131296529");
        }

    }

    @Override
    protected void initData() {
        msg = (JoinRequest) getIntent().getSerializableExtra("groupDealMsgBean");
    }

    @Override
    protected void initListeners() {

        // Tapping the detail row opens the sender's profile with the same fuid key that the list
        // screen uses.
        detailLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("fuid", msg.getFriendUid());
                                                ActivityNavigator.startActivity(GroupDealMsgDetailActivity.this, FriendDetailActivity.class, bundle);
                                            }
                                        }
        );
        // Refuse sends action 2 and agree sends action 1, which are the values documented on
        // handleDeal.
        refuseButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                handleDeal(msg, 2);
                                            }
                                        }
        );
        agreeButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               handleDeal(msg, 1);
                                           }
                                       }
        );
    }


    /**
     * 处理俱乐部信息
     *
     * @param msg    待处理的消息
     * @param action 1为接受，2为拒绝
     */
    private void handleDeal(final JoinRequest msg, final int action) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
                                 @Override
                                 public ResponseBean sendRequest() {
                                     // Count 1 calls dealAddGroupMessage and count 2 calls
                                     // dealInviteGroupMessage, both with the same four arguments.
                                     // Any other count sends no request and returns null.
                                     if (msg.getUnreadCount() == 1)
                                         return groupMsgApi.dealAddGroupMessage(
                                                 msg.getFriendUid(),
                                                 msg.getGroupId(),
                                                 msg.getMessageId(),
                                                 action);
                                     else if (msg.getUnreadCount() == 2)
                                         return groupMsgApi.dealInviteGroupMessage(
                                                 msg.getFriendUid(),
                                                 msg.getGroupId(),
                                                 msg.getMessageId(),
                                                 action);
                                     else
                                         return null;
                                 }

                                 @Override
                                 public void onSuccess(ResponseBean response) {
                                     LoadingDialog.dismissLoading();

                                     // Sets status to "1", which no longer matches the "0" the
                                     // list screen checks before opening this screen. finish then
                                     // returns to the list, whose onRestart reloads from the
                                     // server.
                                     msg.setStatus("1");

                                     finish();
                                 }

                                 @Override
                                 public void onFail(ResponseBean response) {
                                     LoadingDialog.dismissLoading();
                                     // On failure the screen stays open so the user can try again,
                                     // and the server's info text is shown.
                                     ToastUtils.showShortToast(GroupDealMsgDetailActivity.this, response.getInfo());
                                 }
                             }

        );
    }
}
