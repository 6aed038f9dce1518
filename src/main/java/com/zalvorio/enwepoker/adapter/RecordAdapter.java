/*
 * Lists past game records, one row per PokerClubInfo. Each row shows a date, a colour-coded
 * result, the creator, the blinds, the game's duration and a grid of player avatars. getView
 * reuses rows through a holder kept in the view tag. The avatar grid is disabled and gets a fresh
 * GridImageAdapter over that record's player list on every bind. setItems and getItems share the
 * list by reference.
 */
package com.zalvorio.enwepoker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.TimeUtils;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<PokerClubInfo> items;

	public ArrayList<PokerClubInfo> getItems() {
		return items;
	}

	public void setItems(ArrayList<PokerClubInfo> items) {
		this.items = items;
	}

	public RecordAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder holder;
		if (convertView == null) {
			holder = new RecordViewHolder();
			convertView = inflater.inflate(R.layout.item_record, null);
			holder.time = (TextView) convertView.findViewById(R.id.time_text);
			holder.money = (TextView) convertView.findViewById(R.id.account_moeny_text);
			holder.creator = (TextView) convertView.findViewById(R.id.creator_name);
			holder.blind = (TextView) convertView.findViewById(R.id.txt_blind);
			holder.gameTime = (TextView) convertView.findViewById(R.id.txt_game_time);
			holder.date = (TextView) convertView.findViewById(R.id.date_text);
			holder.grid = (GridView) convertView.findViewById(R.id.image_gv);
			// Disabling the inner grid keeps it from reacting to presses or clicks.
			holder.grid.setPressed(false);
			holder.grid.setEnabled(false);
			holder.grid.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (RecordViewHolder) convertView.getTag();
		}

		if (items != null) {
			PokerClubInfo user = items.get(position);
			//设置时间
			String date = user.getTimezone();

			LogUtils.log("Log", "=========date========" + date);
			date.substring(0, 7);
			// The string from getTimezone is shown unchanged in the date field.
			holder.date.setText(date);
			String users = user.getIcon();
			// The amount comes from getIcon as text. "-200" keeps its sign on the lose background,
			// "0" becomes "+0" on the zero background, and for example "150" becomes "+150" on the
			// win background.
			if (users.contains("-")) {
				holder.money.setText(users);
				holder.money.setBackgroundResource(R.mipmap.lose_data_bg);
			} else {
				holder.money.setBackgroundResource(R.mipmap.win_data_bg);
				holder.money.setText("+" + users
				);
				if (users
						.equals("0")) {
					holder.money.setBackgroundResource(R.mipmap.zero_data_bg);
				}
			}
			//创建人
			holder.creator.setText(user.getPokerCreator());
			//设置大小盲注
			int previousBet = user.getPreviousBet();
			// A previousBet of 0 shows only the blinds text. Otherwise the bet follows in
			// brackets, for example blinds "1/2" with bet 4 give "1/2(4)".
			if (previousBet == 0) {
				holder.blind.setText(user.getPokerBlind());
			} else {
				holder.blind.setText(user.getPokerBlind() + "(" + previousBet + ")");
			}
			// getTimestamp is treated as seconds and multiplied by 1000 to milliseconds before
			// TimeUtils formats it as a duration.
			String gameTime = TimeUtils.formatDuration(user.getTimestamp() * 1000);
			//设置牌局用时
			holder.gameTime.setText(gameTime);
			for (int i = 0; i < user.getPlayers().size(); i++) {
				String player = user.getPlayers().get(i);
			}
			// A new grid adapter is made on each bind, so a recycled row shows the current
			// record's players and not those of the row's earlier record.
			holder.grid.setAdapter(new GridImageAdapter(context, user.getPlayers()));
		}

		return convertView;
	}

	class RecordViewHolder {

		TextView time;
		TextView money;
		TextView creator;
		TextView blind;
		TextView gameTime;
		TextView date;

		GridView grid;

	}

}
