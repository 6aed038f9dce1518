/*
 * Shows per-opponent statistics from a list of HandRecord: display name, hand count, wins, losses,
 * a net-chips figure and an avatar. setItems swaps the list by reference and does not notify the
 * view, so the caller must call notifyDataSetChanged afterwards. getView reuses rows through a
 * holder kept in the view tag, then fills every field from the record at that position. The
 * net-chips text chooses between a loss and a win background and decides whether a leading plus is
 * added.
 */
package com.zalvorio.enwepoker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.model.HandRecord;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.ArrayList;

/**
 * 对手数据统计
 */
public class OpponentDataAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private com.nostra13.universalimageloader.core.DisplayImageOptions options;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private ArrayList<HandRecord> items;

	/**
	 * Keeps the caller's list itself rather than a copy, so later edits to that list show up on
	 * the next redraw.
	 */
	public void setItems(ArrayList<HandRecord> items) {
		this.items = items;
	}

	/**
	 * The inflater is created once here and reused for every row.
	 */
	public OpponentDataAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		options = ImageOptions.create(R.mipmap.head_default);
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
		OpponentViewHolder holder;

		if (convertView == null) {
			holder = new OpponentViewHolder();

			convertView = inflater.inflate(
					R.layout.item_opponent_data_layout, null);

			holder.nickName = (TextView)convertView.findViewById(R.id.text_game_nick_name);
			holder.hands = (TextView)convertView.findViewById(R.id.text_hands);
			holder.win = (TextView)convertView.findViewById(R.id.text_win);
			holder.lose = (TextView)convertView.findViewById(R.id.text_lose);
			holder.record = (TextView)convertView.findViewById(R.id.text_record);
			holder.icon = (CircleImageView)convertView.findViewById(R.id.cv_nick_icon);
			convertView.setTag(holder);
		} else {
			holder = (OpponentViewHolder) convertView.getTag();
		}

		// Rows are filled only for a non-empty list. With a null or empty list getCount is zero
		// and no row is requested.
		if (items != null && items.size() > 0) {
			HandRecord user = items.get(position);
			String chip = user.getChipsText();
			String fmark = user.getFmark();
			// A non-empty fmark wins over the nickname. An empty or null fmark falls back to
			// getNickname.
			if(!TextUtils.isEmpty(fmark)) {
				holder.nickName.setText(user.getFmark());
			} else {
				holder.nickName.setText(user.getNickname());
			}
			holder.hands.setText(user.getCountText());
			holder.win.setText(user.getWinTimesText());
			holder.lose.setText(user.getLoseTimesText());
			// The chips text is written first so that the sign check below can read it back from
			// the view.
			holder.record.setText(user.getChipsText());
			// The avatar is loaded on every bind, with head_default shown if the load fails.
			Glide.with(context).load(user.getIcon())
					.error(R.mipmap.head_default).into(holder.icon);
			// A minus anywhere in the trimmed text marks a loss. For example "-300" keeps its own
			// sign on the lose background, while "300" becomes "+300" on the win background, and
			// "0" also gets a plus and the win background.
			if( holder.record.getText().toString().trim().contains("-")){
				holder.record.setBackgroundResource(R.mipmap.lose_data_bg);
				holder.record.setText(""+user.getChipsText());
			}else{
				holder.record.setBackgroundResource(R.mipmap.win_data_bg);
				holder.record.setText("+"+user.getChipsText());
			}


		}

		return convertView;
	}

	class OpponentViewHolder {

		private TextView nickName;
		private TextView hands;
		private TextView win;
		private TextView lose;
		private TextView record;
		
		private CircleImageView icon;
	}

}
