/*
 * Renders conversation rows stored as Category objects: count selects the conversation kind and
 * its default head image, and an empty name is filled lazily from local stores and written back
 * with messageDao.updateConversation, so later binds skip the lookup. When a discussion group is
 * missing locally, fetchGroupInfo loads it on the TaskExecutor, saves it, updates the conversation
 * and refreshes the list, and only then fetchGroupMembers replaces its stored members. Each row
 * also shows the last message, its time and an unread badge.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.Category;
import com.zalvorio.enwepoker.model.Conversation;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseListAdapter<Category>{
	 private ImageLoader imageLoader2;
	 private DisplayImageOptions imageOptions;
	 private GroupDao groupDao;
	 private FriendDao friendDao;
	 private MessageDao messageDao;
	 private GroupApi requestApi;
	public MessageListAdapter(Activity activity, List<Category> dataList) {
		super(activity, dataList, R.layout.item_msg_layout);
		imageLoader2=ImageLoader.getInstance();
		imageOptions=ImageOptions.create();
		groupDao=new GroupDao();
		friendDao=new FriendDao();
		messageDao=MessageDao.getInstance();
		requestApi=new GroupApi();
	}

	@Override
	public void convert(ViewHolder holder, Category t) {
		ImageView headView= (ImageView) holder.getView(R.id.iv_msg_head);
		ImageView groupTagView= (ImageView) holder.getView(R.id.iv_group_tag);
		int count = t.getCount();
		// A count outside 1 to 6 leaves the tag visibility and head image as a recycled row last
		// set them.
		if (count==1) {//single chat
			groupTagView.setVisibility(View.GONE);
			headView.setImageResource(R.mipmap.head_default);
		} else if (count==2) {//group chat
			groupTagView.setVisibility(View.VISIBLE);
			headView.setImageResource(R.mipmap.group_create_head_default);
		}else if (count==3) {//discussion group
			groupTagView.setVisibility(View.GONE);
			headView.setImageResource(R.mipmap.msg_item_group_default);
		}else if (count==4) {//Official system news
			groupTagView.setVisibility(View.GONE);
			headView.setImageResource(R.mipmap.conversaction_system_icon);
		}else if (count==5) {//insure news
			groupTagView.setVisibility(View.GONE);
			headView.setImageResource(R.mipmap.conversaction_insure_msg);
		}else if (count==6) {//authority message
			groupTagView.setVisibility(View.GONE);
			headView.setImageResource(R.mipmap.authority_msg_icon);
		}
		String name = t.getName();
		if (TextUtils.isEmpty(name)) {
			if (count==1) {
				// color holds the peer uid as text, so it is compared with the current user's uid
				// turned into a string; a chat with oneself takes the user's own nickname and
				// icon.
				if (t.getColor().equals(TApplication.getUserInfo().getUid()+"")) {
					t.setName(TApplication.getUserInfo().getNickname());
					t.setDesc(TApplication.getUserInfo().getIcon());
					messageDao.updateConversation(t);
				}else {
					Friend f=friendDao.getFriend(t.getColor());
					// When no friend is stored under that id the name stays empty, and the lookup
					// runs again on the next bind.
					if (f!=null) {
						t.setName(pickDisplayName(f.getNickname(), f.getRemark()));
						t.setDesc(f.getIcon());
						messageDao.updateConversation(t);
					}
				}
			}else if (count==2) {
				Group g=groupDao.getGroup(t.getColor());
				if (g!=null) {
					t.setName(g.getName());
					t.setDesc(g.getIcon());
					messageDao.updateConversation(t);
				}
			}else if (count==3) {
				Conversation c=groupDao.getDiscussGroup(t.getColor());
				if (c!=null) {
					t.setName(c.getName());
					t.setDesc(c.getIcon());
					messageDao.updateConversation(t);
				}else {//Get conversation information from the server
					// The request runs asynchronously, so this bind shows an empty name until
					// onSuccess refreshes the list.
					fetchGroupInfo(t);
				}
			}
		}
		holder.setText2(R.id.item_msg_nickname, t.getName());
		// Only a non-empty url replaces the default head image chosen above with a picture loaded
		// by Glide.
		if (!TextUtils.isEmpty(t.getUrl())) {
			Glide.with(activity).load(t.getUrl()).centerCrop().placeholder(R.mipmap.head_default).into(headView);
		}
		holder.setText2(R.id.item_msg_content, DateCardFormatUtils.formatSystemMessage(t.getCover()));
		// title must hold a numeric timestamp as decimal text, or Long.parseLong throws
		// NumberFormatException.
		String time = DateCardFormatUtils.formatDateOrTime(Long.parseLong((t.getTitle())));
		holder.setText2(R.id.item_msg_time, time);
		TextView unReadMsgView = (TextView) holder.getView(R.id.txt_unread_num);
		int position = t.getPosition();
		// A position of 1 marks a muted conversation and gives the badge the muted background.
		if (position==1) {//do not disturb
			unReadMsgView.setBackgroundResource(R.drawable.unread_disturb_bg);
		}else {
			unReadMsgView.setBackgroundResource(R.drawable.unread_tag);
		}
		int level = t.getLevel();
		if (level>0) {
			unReadMsgView.setVisibility(View.VISIBLE);
			// A level of 150 shows "99+" and a level of 7 shows "7"; zero or less hides the badge.
			if (level>99) {
				unReadMsgView.setText("99+");
			}else {
				unReadMsgView.setText(level+"");
			}
		}else {
			unReadMsgView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches the discussion group info from the server, then its members
	 */
	private void fetchGroupInfo(final Category category){
		BaseRequestTask task=new BaseRequestTask() {
			
			@Override
			public ResponseBean sendRequest() {
				return requestApi.getDiscussionInfo(category.getColor());
			}
			
			@Override
			public void onSuccess(ResponseBean responseBean) {
				// The conversation is saved to groupDao first, so the next bind finds it through
				// getDiscussGroup and issues no further request.
				Conversation conversation=(Conversation) responseBean.getObject();
				groupDao.saveDiscussGroup(conversation);
				category.setName(conversation.getName());
				category.setDesc(conversation.getIcon());
				messageDao.updateConversation(category);
				// Re-binding the visible rows makes the fetched name appear.
				notifyDataSetChanged();
				// The member request starts only after the group info has arrived, because it
				// needs the returned conversation's id.
				fetchGroupMembers(conversation,category);
			}
			
			@Override
			public void onFail(ResponseBean responseBean) {
			}
		};
		TaskExecutor.execute(task);
	}
	
	private void fetchGroupMembers(final Conversation conversation,final Category category){
		BaseRequestTask task=new BaseRequestTask() {
			
			@Override
			public ResponseBean sendRequest() {
				return requestApi.getDiscussionMembers(conversation.getId());
			}
			
			@Override
			public void onSuccess(ResponseBean responseBean) {
				ArrayList<GroupMember> items=(ArrayList<GroupMember>) responseBean.getObject();
				// Stored members for the id are deleted before the new list is saved.
				groupDao.deleteDiscussGroupMembers(conversation.getId());
				groupDao.saveDiscussGroupMembers(items);
			}
			
			@Override
			public void onFail(ResponseBean responseBean) {
				
			}
		};
		TaskExecutor.execute(task);
	}
	
	/**
	 * Prefers the remark over the name when one is set
	 */
	private String pickDisplayName(String name,String remark){
		String displayName=name;
		if(!TextUtils.isEmpty(remark)){
			displayName=remark;
		}
		return displayName;
	}
	
	@Override
	public int getItemViewType(int position) {
		return items.get(position).getCount();//conversation type
	}
}
