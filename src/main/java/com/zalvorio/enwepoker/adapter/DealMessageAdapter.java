/*
 * Shows join requests as a list of verification messages and lets the user accept the pending
 * ones. convert parses the status (0 pending, 1 agreed, 2 refused) and reads getUnreadCount as the
 * request kind: 1 means someone applied to join, 2 means the user was invited. Tapping the agree
 * button calls sendDealRequest. It shows a loading dialog and runs the matching GroupApi call
 * through TaskExecutor. On success it sets the item's status to "1" and re-binds, so the row
 * switches to its agreed layout.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.model.JoinRequest;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.List;

/**
 * 验证消息管理适配器
 * 
 */
public class DealMessageAdapter extends BaseListAdapter<JoinRequest> {
	/**
	 * Created once per adapter and used from inside each request task's sendRequest.
	 */
	private GroupApi groupApi;

	public DealMessageAdapter(Activity activity, List<JoinRequest> items) {
		super(activity, items, R.layout.item_group_deal_msg);
		groupApi = new GroupApi();
	}

	@Override
	public void convert(ViewHolder holder, final JoinRequest item) {
		String icon = item.getIcon();
		// With an empty icon the default header image is loaded.
		if (!TextUtils.isEmpty(icon)) {
			// A non-empty icon URL is loaded with the default head image as the error fallback.
			Glide.with(activity)
			.load(icon)
			.error(R.mipmap.head_default)
			.into((CircleImageView) holder.getView(R.id.iv_group_header));
		} else {
			Glide.with(activity)
			.load(R.mipmap.head_default)
			.into((CircleImageView) holder.getView(R.id.iv_group_header));
		}
		holder.setText2(R.id.txt_apply_nickname, item.getNickname());
		// Integer.parseInt throws NumberFormatException when the status is null or not numeric.
		// Values other than 0, 1 and 2 fall to default and leave the row's views as they were last
		// bound.
		int status = Integer.parseInt(item.getStatus());
		TextView btnDealAdd = (TextView) holder.getView(R.id.btn_deal_add);
		TextView txtDealStatus = (TextView) holder.getView(R.id.txt_deal_status);
		// Each case sets the visibility of both the button and the status label, because a
		// recycled row may come from another status.
		switch (status) {
		case 0:
			btnDealAdd.setVisibility(View.VISIBLE);
			txtDealStatus.setVisibility(View.GONE);
			holder.setText2(R.id.txt_group_msg, item.getContent());
			if (item.getUnreadCount() == 1) { // 申请加入
				holder.setText2(R.id.txt_group_deal, activity.getString(R.string.apply_to_join) + " " + item.getGroupName());
				btnDealAdd.setText(R.string.group_deal_msg_agree);
			} else if (item.getUnreadCount() == 2) { // 被邀请
				holder.setText2(R.id.txt_group_deal, activity.getString(R.string.invite_you_to_join) + " "+ item.getGroupName());
				btnDealAdd.setText(R.string.group_deal_msg_agree);
			}
			// A listener is attached only for pending rows; in the other cases the button is
			// hidden.
			btnDealAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendDealRequest(item);
				}
			});

			break;
		case 1: // 已同意
			btnDealAdd.setVisibility(View.GONE);
			txtDealStatus.setVisibility(View.VISIBLE);
			if (item.getUnreadCount() == 1) { // 申请加入
				holder.setText2(R.id.txt_group_deal, activity.getString(R.string.apply_to_join) + " " + item.getGroupName());
				holder.setText2(R.id.txt_group_msg, item.getContent());
				txtDealStatus.setText(R.string.group_deal_msg_alread_agree);
			} else if (item.getUnreadCount() == 2) { // 被邀请
				holder.setText2(R.id.txt_group_deal, activity.getString(R.string.invite_to_join) + " " +item.getGroupName());
				// The message line is cleared for invitations so a recycled row does not keep the
				// previous item's content.
				holder.setText2(R.id.txt_group_msg, "");
				txtDealStatus.setText(R.string.group_deal_msg_alread_agree1);
			}

			break;
		case 2: // 已拒绝
			btnDealAdd.setVisibility(View.GONE);
			txtDealStatus.setVisibility(View.VISIBLE);
			if (item.getUnreadCount() == 1) { // 申请加入
				holder.setText2(R.id.txt_group_deal, " 2131296919" + item.getGroupName());
				holder.setText2(R.id.txt_group_msg, "2131296919" + item.getDealerNickname());
				txtDealStatus.setText(R.string.group_deal_msg_alread_refuse);
			} else if (item.getUnreadCount() == 2) { // 被邀请
				holder.setText2(R.id.txt_group_deal, "2131296800 " + item.getGroupName());
				holder.setText2(R.id.txt_group_msg, "");
				txtDealStatus.setText(R.string.group_deal_msg_alread_refuse);
			}

			break;

		default:
			break;
		}
	}
	
	/**
	 * sendRequest runs through TaskExecutor and picks the API by request kind. Both calls pass the
	 * friend uid, group id, message id and the constant 1. A kind other than 1 or 2 returns null
	 * instead of sending anything.
	 */
	private void sendDealRequest(final JoinRequest item) {
		LoadingDialog.showLoading(activity);
		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				if (item.getUnreadCount() == 1) {
					return groupApi.dealAddGroupMessage(item.getFriendUid(), item.getGroupId(), item.getMessageId(), 1);
				} else if (item.getUnreadCount() == 2) {
					return groupApi.dealInviteGroupMessage(item.getFriendUid(), item.getGroupId(), item.getMessageId(), 1);
				}
				return null;
			}

			@Override
			public void onSuccess(ResponseBean response) {
				// The item is changed in place and not reloaded: setting status "1" sends the next
				// convert into case 1, so the agree button turns into the agreed label.
				LoadingDialog.dismissLoading();
				item.setStatus("1");
				notifyDataSetChanged();
			}

			@Override
			public void onFail(ResponseBean response) {
				LoadingDialog.dismissLoading();
				// The server's info text from the failed response is shown as a short toast; the
				// item's status stays unchanged.
				ToastUtils.showShortToast(activity, response.getInfo());
			}
		});
	}

}
