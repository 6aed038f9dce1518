/*
 * Fills each row of the card table list from a GameTable: host avatar and name, blinds, seat
 * count, remaining time, room name, running or paused badge, and lock icon. The host name prefers
 * a value stored in TApplication config under the host uid.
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
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.GameTable;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.List;

/**
 * 牌局列表适配器
 * 
 *
 */
public class GameListAdapter2 extends BaseListAdapter<GameTable> {
	private ImageLoader imageLoader4;
	private DisplayImageOptions displayOptions2;
	
	public GameListAdapter2(Activity activity, List<GameTable> items) {
		super(activity, items, R.layout.item_game_list);
		imageLoader4 = ImageLoader.getInstance();
		displayOptions2 = ImageOptions.create(R.mipmap.head_default);
	}

	/**
	 * Form used by GameListActivity; the rows take the name from each table, so pokerType and
	 * groupName are not needed here.
	 */
	public GameListAdapter2(Activity activity, List<GameTable> items, int pokerType, String groupName) {
		this(activity, items);
	}

	@Override
	public void convert(ViewHolder holder, GameTable item) {

		// 初始化控件默认值
		ImageView masterHeadView = (ImageView) holder.getView(R.id.iv_master_header);
		
		Glide.with(activity)
		.load(item.getMasterIcon())
		.error(R.mipmap.head_default)
		.into(masterHeadView);
		
		// A non-empty config value keyed by the host uid replaces the table's host name. Null or
		// empty falls back to getMasterName.
		String masterNickname = TApplication.getConfigValue(item.getMasterUid());
		if (!TextUtils.isEmpty(masterNickname)) {
			holder.setText2(R.id.txt_master_nickname, masterNickname);
		} else {
			holder.setText2(R.id.txt_master_nickname, item.getMasterName()); 
		}
		// A positive previous bet is appended in parentheses, so blinds 1 and 2 with a previous
		// bet of 4 show "1/2(4)".
		if (item.getPreviousBet() > 0) { 
			holder.setText2(R.id.txt_blind, 
					item.getSmallBlind() + "/" + item.getBigBlind() + "(" + item.getPreviousBet() + ")");
		} else {
			holder.setText2(R.id.txt_blind, 
					item.getSmallBlind() + "/" + item.getBigBlind());
		}
		holder.setText2(R.id.txt_players_num, 
				item.getPlayersNum() + "/" + item.getSeatLimit());

		int type = item.getType();
		if (type == 1) {
			holder.setText2(R.id.txt_game_type, item.getName());
		} else if (type == 2) {
			holder.setText2(R.id.txt_game_type, 
					activity.getString(R.string.gamelist_from_discuss));
		} else if (type == 3) {
			if (item.getMasterUid().equals("" + TApplication.getUserInfo().getUid())) {
				holder.setText2(R.id.txt_game_type, 
						activity.getString(R.string.gamelist_from_quick));
			} else {
				holder.setText2(R.id.txt_game_type, 
						activity.getString(R.string.gamelist_from_quick));
			}
		}
		
		holder.setText2(R.id.txt_game_type, item.getName());
		// Remaining time is in seconds and is formatted by formatDuration below.
		holder.setText2(R.id.txt_game_time, formatDuration(item.getRemainTime()));
		holder.setText2(R.id.txt_game_roomname, item.getDeskName());
		TextView txtGameStatus = (TextView) holder.getView(R.id.txt_game_status);
		// Paused 0 means running and 1 means paused. Any other value leaves the badge as it was.
		if (item.getPaused() == 0) {
			txtGameStatus.setText(R.string.gamelist_play_status_going);
			txtGameStatus.setTextColor(0xff151515);
			txtGameStatus.setBackgroundResource(R.mipmap.item_game_going);
		} else if (item.getPaused() == 1) {
			txtGameStatus.setText(R.string.gamelist_play_status_pause);
			txtGameStatus.setTextColor(0xff151515);
			txtGameStatus.setBackgroundResource(R.mipmap.item_game_pause);
		}
		
		// The lock icon is hidden only when authorized equals 1; any other value shows it.
		ImageView ivGameLockStatus = (ImageView) holder.getView(R.id.iv_game_lock_status);
		// 加载授权信息
		if (item.getAuthorized() == 1) {
			ivGameLockStatus.setVisibility(View.GONE);
		} else {
			ivGameLockStatus.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 格式化时长
	 * 
	 * @param durations
	 *            秒
	 * @return
	 */
	private String formatDuration(int durations) {
		// Traced: 45 gives 45 s; 125 gives 2 min 5 s; 3725 gives 1 h 2 min, dropping the seconds;
		// 3630 gives 1 h 30 s. Values of 86400 or more give an empty string.
		StringBuffer sb = new StringBuffer();
		if (durations < 60) {
			sb.append(durations).append(activity.getString(R.string.unit_second));
		} else if (durations < 60 * 60) { // 小于一小时
			sb.append(durations / 60).append(activity.getString(R.string.unit_minite)).append(durations % 60).append(activity.getString(R.string.unit_second));
		} else if (durations < 24 * 60 * 60) {
			int hours = durations / 3600;
			int durations_left = durations % 3600;
			if (durations_left < 60) {
				sb.append(hours)
				.append(activity.getString(R.string.unit_hour))
				.append(durations_left).append(activity.getString(R.string.unit_second));
			} else {
				sb.append(hours)
				.append(activity.getString(R.string.unit_hour))
				.append(durations_left / 60).append(activity.getString(R.string.unit_minite));
			}
		}

		return sb.toString();
	}
}
