/*
 * Binds a list of HandRecord rows into a list view, showing each hand's icon, its win rate, a win
 * count derived from that rate and the hand count, and a chip result whose background marks a
 * loss, a break-even or a gain. setItems swaps the backing list, getCount treats a null list as
 * empty, and getView reuses inflated rows through a ViewHolder kept as the view's tag.
 */
package com.zalvorio.enwepoker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.model.HandRecord;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.math.BigDecimal;
import java.util.ArrayList;

public class GameRecordAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;

	private ImageLoader imageLoader;

	private DisplayImageOptions imageOptions;
	
	private ArrayList<HandRecord> items;

	/**
	 * The context kept here is also used in getView to resolve the hand icon drawable.
	 */
	public GameRecordAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance();
		imageOptions = ImageOptions.create(R.mipmap.head_default);
	}
	
	/**
	 * The list is kept by reference, so the list view shows new contents only after
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void setItems(ArrayList<HandRecord> items){
		this.items=items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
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
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_alevel_group_data, null);
			holder.countText=(TextView) convertView.findViewById(R.id.count_text);
			holder.winningText=(TextView) convertView.findViewById(R.id.wining_text);
			holder.recordText=(TextView) convertView.findViewById(R.id.record_text);
			holder.cardsImage=(ImageView) convertView.findViewById(R.id.cards_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(items!=null&&items.size()>0){
			HandRecord hand=items.get(position);
			String cards=hand.getCard();
			int chips=hand.getChips();
			Drawable cone = DateCardFormatUtils.getHandIcon(context,cards);
			holder.cardsImage.setImageDrawable(cone);
			holder.winningText.setText(hand.getRWin());
			// The win rate must be an integer percentage such as "60%", or Integer.valueOf throws
			// NumberFormatException once the "%" is stripped.
			String winCount=hand.getRWin().replace("%","");
			int count = hand.getCount();
			int cou = Integer.valueOf(winCount)*count;
			// Wins are the rate times the hand count over 100, rounded half up: "60%" of 7 gives
			// 420 / 100 = 4.2, shown as "7(Win4)"; "50%" of 5 gives 2.5, shown as "5(Win3)".
			BigDecimal b=new BigDecimal(cou).divide(new BigDecimal(100));
			int clo = b.setScale(0, b.ROUND_HALF_UP).intValue();
			holder.countText.setText(hand.getCount()+"(Win"+clo+")");
			holder.recordText.setText(hand.getChips()+"");
			// The sign test runs on the rendered text: a negative value contains "-" and keeps its
			// text on the loss background, zero keeps its text on the neutral background, and a
			// positive value gets a "+" prefix, so 150 shows as "+150".
			String wc=holder.recordText.getText().toString().trim();
			if(wc.contains("-")){
				holder.recordText.setBackgroundResource(R.mipmap.lose_data_bg);
				holder.recordText.setText(wc);
			}else{
				if(chips==0){
					holder.recordText.setBackgroundResource(R.mipmap.zero_data_bg);
					holder.recordText.setText(wc);
				}else{
					holder.recordText.setBackgroundResource(R.mipmap.win_data_bg);
					holder.recordText.setText("+"+wc);
				}
			}
			
		}
		return convertView;
	}

	class ViewHolder{
		private TextView countText,winningText,recordText;
		private ImageView cardsImage;
	}
 
}
