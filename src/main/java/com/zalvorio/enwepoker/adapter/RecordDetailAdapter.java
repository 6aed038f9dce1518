/*
 * Lists per-player entries of one game record, each PokerClubInfo giving a name, a total buy-in, a
 * chip result and an avatar. getView reuses rows through a holder and writes the name from
 * getRoomCode, the buy-in from getSmallBase and the result from getStartTime. It then colour-codes
 * the result by its sign. Entries whose getOwnerId is "1003" get a fixed insurance icon and hide
 * the buy-in line when it is negative or zero. All other entries load their avatar URL from
 * getTableCode.
 */
package com.zalvorio.enwepoker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.ArrayList;

public class RecordDetailAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<PokerClubInfo> items;

	private com.nostra13.universalimageloader.core.DisplayImageOptions options;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	/**
	 * Takes the initial list. setItems can later replace it by reference.
	 */
	public RecordDetailAdapter(Context context, ArrayList<PokerClubInfo> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);

		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		options = ImageOptions.create(R.mipmap.head_default);
	}

	public void setItems(ArrayList<PokerClubInfo> items) {
		this.items = items;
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
		RecordDetailViewHolder holder;
		if (convertView == null) {
			holder = new RecordDetailViewHolder();
			convertView = inflater.inflate(
					R.layout.item_recorde_detail, null);
			holder.header = (CircleImageView)convertView.findViewById(R.id.iv_nick_header);
			holder.nickName =  (TextView)convertView.findViewById(R.id.txt_game_nickname);
			holder.totalBuy = (TextView)convertView.findViewById(R.id.txt_total_buy);
			holder.coins = (TextView)convertView.findViewById(R.id.pokercoin_text);
			convertView.setTag(holder);
		} else {
			holder = (RecordDetailViewHolder) convertView.getTag();
		}

		// getCount returns 0 for a null list, so getView only runs while a list is present.
		PokerClubInfo user = items.get(position);

		if (items != null) {
			String texts = user.getSmallBase();
			holder.nickName.setText(user.getRoomCode());
			holder.totalBuy.setText(context.getString(R.string.buy_coins)+": "+texts);
			holder.coins.setText( user.getStartTime());

			// equals is called on getOwnerId, so that value must be non-null.
			if(user.getOwnerId().equals("1003")){
				holder.header.setImageResource(R.mipmap.insurance_small_icon);
				// For this entry the buy-in line is hidden for values such as "-50" or "0" and
				// shown for values such as "50".
				if(texts.contains("-") || texts.equals("0")){
					holder.totalBuy.setVisibility(View.GONE);
				}else{
					holder.totalBuy.setVisibility(View.VISIBLE);
				}

			}else{
				// Visibility is set in both branches because a recycled row may still carry a
				// hidden line from an earlier entry.
				holder.totalBuy.setVisibility(View.VISIBLE);
				Glide.with(context).load(user.getTableCode()).error(R.mipmap.head_default).into(holder.header);
			}

			// The sign is read back from the text just written. "-80" keeps its minus on the lose
			// background and "80" becomes "+80" on the win background. "0" becomes "+0" but ends
			// on the zero background, because the check below uses the text read before the plus
			// was added.
			String textsd = holder.coins.getText().toString().trim();
			if( textsd.contains("-")){
				holder.coins.setBackgroundResource(R.mipmap.lose_data_bg);
				holder.coins.setText( user.getStartTime());
			}else{
				holder.coins.setBackgroundResource(R.mipmap.win_data_bg);
				holder.coins.setText("+"+user.getStartTime());
			}
			if(textsd.equals("0")){
				holder.coins.setBackgroundResource(R.mipmap.zero_data_bg);
			}

		}

		return convertView;
	}

	class RecordDetailViewHolder {

		TextView nickName;
		TextView totalBuy;
		TextView coins;

		CircleImageView header;
	}

}
