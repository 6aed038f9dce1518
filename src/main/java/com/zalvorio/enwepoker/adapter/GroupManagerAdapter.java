/*
 * Lists group administrators with avatar, nickname and role badge, and in manage mode adds a
 * delete button to each row. setManageMode stores the flag and re-binds every row. A delete tap
 * goes through DeleteClickListener to removeMember, which runs removeGroupAdmin on TaskExecutor
 * behind a loading dialog. On success it drops the member from the shared item list, leaves manage
 * mode, resets the member's role to 0 and saves that through GroupDao.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.customview.CircleCropTransformation;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.List;

public class GroupManagerAdapter extends BaseListAdapter<GroupMember> {

	private boolean manageMode = false;
	private GroupApi groupApi = new GroupApi();

	public GroupManagerAdapter(Activity activity, List<GroupMember> items) {
		super(activity, items, R.layout.item_group_manager);
	}

	@Override
	public void convert(ViewHolder holder, final GroupMember member) {
		ImageButton deleteButton = (ImageButton) holder.getView(R.id.imgBtn_delete_manager);
		ImageView memberRole = (ImageView) holder.getView(R.id.iv_member_role);
		if (manageMode) {
			deleteButton.setVisibility(View.VISIBLE);
			// A new listener is made on every bind so it holds this row's member rather than the
			// one the recycled button last showed.
			deleteButton.setOnClickListener(new DeleteClickListener(member));
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		Glide.with(activity)
		.load(member.getIcon())
		.error(R.mipmap.head_default)
		.transform(new BitmapTransformation[] { new CircleCropTransformation(activity) })
		.into((ImageView) holder.getView(R.id.iv_member_header));
		holder.setText2(R.id.txt_manager_nickname, member.getNickname());
		
		// Role 1 shows the admin badge and role 2 the owner badge. Any other role leaves the badge
		// as the recycled view had it.
		if (member.getRole() == 1) {
			memberRole.setVisibility(View.VISIBLE);
			memberRole.setImageResource(R.mipmap.group_admin);
		} else if (member.getRole() == 2) {
			memberRole.setVisibility(View.VISIBLE);
			memberRole.setImageResource(R.mipmap.group_ower);
		}
	}

	/**
	 * Re-binding here is what shows or hides every row's delete button at once.
	 */
	public void setManageMode(boolean manageMode) {
		this.manageMode = manageMode;
		notifyDataSetChanged();
	}

	/**
	 * 移除管理员
	 */
	private void removeMember(final GroupMember member) {
		LoadingDialog.showLoading(activity);
		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				return groupApi.removeGroupAdmin(member.getGid(), member.getUid());
			}

			@Override
			public void onSuccess(ResponseBean response) {
				LoadingDialog.dismissLoading();
				// The member is removed before setManageMode re-binds, so the list redraws without
				// it. Its role is then reset to 0 and written through GroupDao, so the stored copy
				// no longer counts it as an admin.
				items.remove(member);
				setManageMode(false);
				notifyDataSetChanged();
				member.setRole(0);
				GroupDao dao = new GroupDao();
				dao.updateGroupMember(member);
			}

			@Override
			public void onFail(ResponseBean response) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(activity, response.getInfo());
			}
		});

	}

	/**
	 * Keeps the member captured at bind time, so a tap removes exactly the row that was shown.
	 */
	private class DeleteClickListener implements View.OnClickListener {

		private GroupMember member;

		public DeleteClickListener(GroupMember member) {
			this.member = member;
		}

		@Override
		public void onClick(View v) {
			removeMember(member);
		}
	}

	public boolean isManageMode() {
		return manageMode;
	}
}
