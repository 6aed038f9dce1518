/*
 * Shows the settings of one discussion group: its name, a member grid, a do-not-disturb switch,
 * and actions to invite, list members, rename, clear history and leave. Group info and members
 * come from the local GroupDao first and are fetched over the network only when nothing is stored,
 * and each fetch result is saved back. The member list keeps one trailing empty GroupMember as the
 * grid's invite cell, so code that counts or passes on members must allow for it. Changes that
 * other screens care about, such as a rename, cleared history or leaving the group, are sent as
 * broadcasts.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.DiscussMembersAdapter;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.customview.KickedDialog;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.MyGridView;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.switvhbutton.SwitchButton;
import com.zalvorio.enwepoker.model.Conversation;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;

public class DiscussDetailActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;

	private RelativeLayout groupNameLayout;

	private RelativeLayout shareLayout;

	private RelativeLayout conversationLayout;

	private RelativeLayout historyLayout;

	private TextView groupNameText;

	private TextView memberCountText;

	private LinearLayout memberLayout;

	private TextView exitText;

	private RelativeLayout memberManagerLayout;

	private SwitchButton msgSettingSwitch;

	private MyGridView membersGrid;

	private GroupApi requestApi;

	private GroupDao discussManager;

	private String discussId;

	private String discussName;

	private Conversation discussInfo;

	private DiscussMembersAdapter membersAdapter;

	/**
	 * Backing list of the grid adapter. It is changed in place (cleared and refilled) so the
	 * adapter keeps the same instance, and it ends with the invite placeholder whenever it holds
	 * loaded members.
	 */
	private ArrayList<GroupMember> members;

	/**
	 * Copy of members without the invite placeholder, handed to the member list screen through the
	 * shared cache.
	 */
	private ArrayList<GroupMember> listedMembers;

	private ImageLoader imageLoader;

	@Override
	protected int getLayoutId() {

		return R.layout.activity_discuss_group;
	}

	@Override
	protected void initViews() {
		titleView = (TitleView) findViewById(R.id.view_title);
		groupNameLayout = (RelativeLayout) findViewById(R.id.rl_discuss_group_name);
		groupNameText = (TextView) findViewById(R.id.txt_discuss_group_name);
		memberCountText = (TextView) findViewById(R.id.txt_discuss_group_member_num);
		memberLayout = (LinearLayout) findViewById(R.id.ll_discuss_group_member);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_discuss_group_share);
		conversationLayout = (RelativeLayout) findViewById(R.id.rl_discuss_group_conver);
		historyLayout = (RelativeLayout) findViewById(R.id.rl_discuss_group_history);
		memberManagerLayout = (RelativeLayout) findViewById(R.id.rl_discuss_group_member_manager);
		msgSettingSwitch = (SwitchButton) findViewById(R.id.splitbutton_msg_setting);
		exitText = (TextView) findViewById(R.id.txt_discuss_group_exit);
		membersGrid = (MyGridView) findViewById(R.id.gv_discuss_members);

		titleView.setLeftImage(R.mipmap.arrow_left_white);
		titleView.setLeftImageFinish(this);
	}

	@Override
	protected void initTitle() {
		// Needs discussId, which initData reads from the intent. The cached group info is used if
		// present; otherwise loadGroupInfo fetches it and fills the views when the request
		// returns.
		imageLoader = ImageLoader.getInstance();
		discussManager = new GroupDao();
		requestApi = new GroupApi();
		discussInfo = discussManager.getDiscussGroup(discussId);
		if (discussInfo == null) {
			loadGroupInfo(discussId);
		} else {
			refreshGroupInfo();
		}
		members = discussManager.getDiscussGroupMembers(discussId);

		membersAdapter = new DiscussMembersAdapter(this, members);
		membersGrid.setAdapter(membersAdapter);
		// The count is written before the placeholder is appended, so it counts only real members;
		// with 3 stored members it shows 3 while the grid has 4 cells.
		memberCountText.setText(members.size() + " " + getString(R.string.people));
		if (members.size() == 0) {
			// Nothing is stored locally, so members are fetched; the placeholder is added in
			// loadMembers after the result arrives.
			loadMembers(discussId);
		} else {
			// trailing empty item acts as the "invite member" entry
			members.add(new GroupMember());
			membersAdapter.notifyDataSetChanged();
		}
	}

	private void refreshGroupInfo() {
		groupNameText.setText(discussInfo.getName());

		// A stored do-not-disturb value of 0 shows the switch off and any other value shows it on.
		// The no-event setter keeps this from reaching the change listener and sending an update
		// request.
		msgSettingSwitch.setCheckedImmediatelyNoEvent(discussInfo.getDoNotDisturb() == 0 ? false : true);
	}

	/**
	 * Fetches the members on a background task, saves them locally and refills the shared list in
	 * place. On failure the grid is left as it was.
	 */
	private void loadMembers(final String did) {
		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				return requestApi.getDiscussionMembers(did);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseBean responseBean) {
				ArrayList<GroupMember> result = (ArrayList<GroupMember>) responseBean.getObject();

				discussManager.saveDiscussGroupMembers(result);
				members.clear();
				members.addAll(result);
				// Count is taken before the placeholder is appended, as in initTitle.
				memberCountText.setText(members.size() + " People");
				members.add(new GroupMember());
				membersAdapter.notifyDataSetChanged();

			}

			@Override
			public void onFail(ResponseBean responseBean) {
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 1008 returns from the invite screen. Members are reread from local storage, which
			// that screen is expected to have updated, and fetched from the network if none are
			// stored.
			if (requestCode == 1008) {
				ArrayList<GroupMember> users = discussManager.getDiscussGroupMembers(discussId);
				memberCountText.setText(users.size() + " People");
				if (users.size() == 0) {
					loadMembers(discussId);
				} else {
					members.clear();
					members.addAll(users);
					members.add(new GroupMember());
					membersAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == 1009) {
				String newName = data.getStringExtra("name");
				titleView.setTitle(newName);
				groupNameText.setText(newName);
				discussInfo.setName(newName);
				Intent i = new Intent("com.qf.cpfans.receive.update_discuss_group_info");
				i.putExtra("discussGroupBean", discussInfo);
				sendBroadcast(i);
			}
		}
	}

	/**
	 * Shows a loading dialog for the request; both callbacks dismiss it. On success the result is
	 * cached locally and shown; on failure the server message is shown as a toast.
	 */
	private void loadGroupInfo(final String did) {
		LoadingDialog.showLoading(this);
		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {

				return requestApi.getDiscussionInfo(did);
			}

			@Override
			public void onSuccess(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				discussInfo = (Conversation) responseBean.getObject();
				discussManager.saveDiscussGroup(discussInfo);
				refreshGroupInfo();
			}

			@Override
			public void onFail(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(DiscussDetailActivity.this, responseBean.getInfo());
			}
		});
	}

	@Override
	protected void initData() {
		Intent i = getIntent();
		// discussId and the name come from the launching intent under "did" and "name"; the name
		// is shown at once, before any group info loads.
		discussId = i.getStringExtra("did");
		discussName = i.getStringExtra("name");
		titleView.setTitle(discussName);
		groupNameText.setText(discussName);
	}

	@Override
	protected void initListeners() {
		exitText.setOnClickListener(this);
		groupNameLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		memberManagerLayout.setOnClickListener(this);

		msgSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Sends an update only when the new state differs from the stored one. When onFail
				// in updateMsgSetting flips the switch back, this runs again with the old value,
				// which still matches the stored value, so no second request is sent.
				int type = isChecked ? 1 : 0;
				if (discussInfo != null) {
					if (type != discussInfo.getDoNotDisturb()) {
						updateMsgSetting(type);
					}
				}

			}
		});

		membersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				GroupMember member = members.get(i);
				Bundle bundle = new Bundle();
				// The last cell is the invite placeholder. It opens the invite screen with request
				// code 1008, passing the current list, placeholder included, both in the bundle
				// and in the shared cache.
				if (i == members.size() - 1) {
					bundle.putString("", discussInfo.getId());
					bundle.putSerializable("group_members", members);
					GroupDetailActivity.DataCache.put("", members);
					bundle.putInt("type", 1);
					ActivityNavigator.startActivityForResult(DiscussDetailActivity.this, GroupInviteMemberActivity.class, bundle, 1008);
				} else {
					// Any other cell opens that member's detail screen by uid.
					bundle.putString("fuid", member.getUid());
					ActivityNavigator.startActivity(DiscussDetailActivity.this, FriendDetailActivity.class, bundle);
				}
			}
		});

	}

	/**
	 * Stores the new value locally only after the server accepts it, both in the group record and
	 * in the conversation list. On failure the switch is set back to the opposite of the requested
	 * state.
	 */
	private void updateMsgSetting(final int type) {
		LoadingDialog.showLoading(this);
		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				return requestApi.setDiscussionMessageDisturb(discussId, type);
			}

			@Override
			public void onSuccess(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				discussInfo.setDoNotDisturb(type);
				discussManager.updateDiscussGroupDisturb(discussId, type);
				MessageDao.getInstance().setConversationDisturb("" + discussId, "" + type);
			}

			@Override
			public void onFail(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(DiscussDetailActivity.this, responseBean.getInfo());
				msgSettingSwitch.setChecked(!(type == 1));
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_discuss_group_member_manager:
				Bundle bundle = new Bundle();
				bundle.putSerializable("memberList", members);
				// the member list reads the shared cache; the grid's trailing "invite" cell is no member
				listedMembers = new ArrayList<>(members.subList(0, Math.max(members.size() - 1, 0)));
				GroupDetailActivity.DataCache.put("", listedMembers);
				bundle.putInt("type", 1);
				ActivityNavigator.startActivity(this, GroupMemberListActivity.class, bundle);
				break;
			case R.id.rl_discuss_group_history:
				KickedDialog dialog = new KickedDialog(DiscussDetailActivity.this);
				dialog.setTitleText(getString(R.string.discuss_group_dialog_tip));
				dialog.setContentText(getString(R.string.discuss_group_dialog_delete_history_commit));
				dialog.setDismissable(true);
				dialog.setListener(new KickedDialog.KickedDialogListener() {

					@Override
					public void onRightClick() {
						// After confirmation, drops the group's chat table, clears the
						// conversation's last message and broadcasts the group id under "fuid" so
						// open chat views can clear their history.
						MessageDao.getInstance().dropTable("chat_" + discussId);
						MessageDao.getInstance().dropTable("chat_" + discussId);
						MessageDao.getInstance().updateConversationMsg("" + discussId, "", "0");
						Intent delHisIntent = new Intent("com.qf.cpfans.remove_history");
						delHisIntent.putExtra("fuid", discussId);
						sendBroadcast(delHisIntent);
					}

					@Override
					public void onLeftClick() {

					}
				});
				dialog.show();
				break;
			case R.id.rl_discuss_group_name:
				bundle = new Bundle();
				bundle.putString("did", discussId);
				// Opens the rename screen with request code 1009; onActivityResult handles the
				// returned name.
				ActivityNavigator.startActivityForResult(this, DiscussGroupNameEditActivity.class, bundle, 1009);
				break;
			case R.id.txt_discuss_group_exit:
				dialog = new KickedDialog(DiscussDetailActivity.this);
				dialog.setTitleText(getString(R.string.discuss_group_dialog_tip));
				dialog.setContentText(getString(R.string.discuss_group_dialog_exit_commit));
				dialog.setDismissable(true);
				dialog.setListener(new KickedDialog.KickedDialogListener() {

					@Override
					public void onLeftClick() {

					}

					@Override
					public void onRightClick() {
						// Leaving the group needs the dialog's confirm button; cancel does
						// nothing.
						exitGroup();

					}
				});
				dialog.show();
				break;
		}
	}

	/**
	 * Local records are removed only after the server accepts the exit: the group, its members,
	 * the conversation and its chat table. A broadcast then carries the id under "did" and the
	 * screen closes. On failure everything stays and the server message is shown.
	 */
	private void exitGroup() {
		LoadingDialog.showLoading(this);
		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				return requestApi.exitDiscussion(discussId);
			}

			@Override
			public void onSuccess(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(DiscussDetailActivity.this, R.string.toast_exit_discuss_group_success);
				discussManager.deleteDiscussGroup(discussId);
				discussManager.deleteDiscussGroupMembers(discussId);
				MessageDao.getInstance().deleteConversation("" + discussId);
				MessageDao.getInstance().dropTable("chat_" + discussId);
				Intent i = new Intent("com.qf.cpfans.exit_discuss_group");
				i.putExtra("did", discussId);
				sendBroadcast(i);
				finish();
			}

			@Override
			public void onFail(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(DiscussDetailActivity.this, responseBean.getInfo());
			}
		});
	}
}
