/*
 * Renders incoming friend requests with nickname, message, avatar and a status button: status 0
 * offers the agree action and status 1 shows that the request was already agreed. A tap while the
 * row was bound with status 0 calls acceptFriend, which shows a loading dialog and sends the
 * accept request on the TaskExecutor. On success it switches the button to the agreed look, stores
 * the new friend through FriendDao, sets the message to status 1 and sends a broadcast; on failure
 * it dismisses the dialog and toasts the server's info text.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.model.ChatMessage;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.List;

public class NewFriendMsgAdapter extends BaseListAdapter<ChatMessage> {

	private FriendApi friendApi;

	private FriendDao friendDao;

	public NewFriendMsgAdapter(Activity activity, List<ChatMessage> dataList) {
		super(activity, dataList, R.layout.item_new_friend_msg);
		friendApi = new FriendApi();
		friendDao = new FriendDao();
	}

	@Override
	public void convert(ViewHolder holder,final ChatMessage message) {
		holder.setText2(R.id.txt_new_friend_nickname, message.getNickname());
		holder.setText2(R.id.txt_new_friend_sign, message.getContent());
		// A non-empty icon falls back to the default head only on a load error; an empty icon
		// loads the default resource directly.
		if (!TextUtils.isEmpty(message.getIcon())) {
			Glide.with(activity).load(message.getIcon()).error(R.mipmap.head_default).into(((CircleImageView)holder.getView(R.id.iv_new_friend_header)));
		} else {
			Glide.with(activity).load(R.mipmap.head_default).into(((CircleImageView)holder.getView(R.id.iv_new_friend_header)));
		}
        final int status=message.getStatus();
        final TextView statusView=(TextView) holder.getView(R.id.btn_new_friend_status);
        // Any status other than 0 or 1 sets nothing, so the button keeps the style of a recycled
        // row.
        switch (status) {
		case 0://to confirm
			statusView.setBackgroundResource(R.drawable.btn_yellow_bg);
			statusView.setTextColor(activity.getResources().getColor(R.color.item_grey_color));
			statusView.setText(R.string.new_friend_status_agree);
			break;
		case 1://has been agreed
			statusView.setBackgroundResource(R.drawable.btn_translate_bg);
			statusView.setTextColor(activity.getResources().getColor(R.color.item_subhead_color));
			statusView.setText(R.string.new_friend_status_already_agree);
			break;
		}
        statusView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// status is captured when the row is bound, so a row bound with status 1 ignores
				// taps.
				if(status==0){
					acceptFriend(statusView,message);
				}
			}
		});
	}
	
	private void acceptFriend(final TextView statusView,final ChatMessage message){
		LoadingDialog.showLoading(activity);
		BaseRequestTask task=new BaseRequestTask() {
			
			@Override
			public ResponseBean sendRequest() {
				return friendApi.dealAddFriendMsg(message.getFriendUid(), message.getMessageId()+"", 1);
			}
			
			@Override
			public void onSuccess(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				// The captured button is updated in place, so it shows the agreed state without a
				// list refresh, and setClickable(false) stops further taps on it.
				statusView.setText(R.string.new_friend_status_already_agree);
				statusView.setClickable(false);
				statusView.setBackgroundResource(R.drawable.btn_translate_bg);
				statusView.setTextColor(activity.getResources().getColor(R.color.item_subhead_color));
				
				Friend friend=new Friend();
				friend.setIcon(message.getIcon());
				friend.setFriendUid(message.getFriendUid());
				friend.setNickname(message.getNickname());
				friend.setDeleted(false);
				friend.setFriend(true);
				friend.setUserSig(message.getUserSig());
				friend.setGender(message.getGender());
				// The remark starts out as the nickname.
				friend.setRemark(message.getNickname());
				
				// Any stored record for this uid is removed before the new one is saved.
				friendDao.deleteFriend(friend.getFriendUid());
				friendDao.saveFriend(friend);
				// Setting status 1 on the message makes later binds of this row show the agreed
				// state and ignore taps.
				message.setStatus(1);
				// The intent carries only this action and no extras; it reaches whatever receivers
				// are registered for it.
				Intent intent = new Intent("com.qf.cpfans.receive.agree_apply_friend");
    			activity.sendBroadcast(intent);
			}
			
			@Override
			public void onFail(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(activity, responseBean.getInfo());
			}
		};
		TaskExecutor.execute(task);
	}
}
