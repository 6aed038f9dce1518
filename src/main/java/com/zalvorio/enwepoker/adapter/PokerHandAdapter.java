/*
 * Lists a player's recorded poker hands, one row per HandRecord, numbered from 1. Each row shows
 * the blinds, with the previous bet in brackets when it is non-zero. It also shows the hand time,
 * the chips won or lost on a colour-coded background, an optional note, and the first two hole
 * cards as tilted card images. setItems swaps the list by reference and getItems returns that same
 * list, so callers and the adapter share one list.
 */
package com.zalvorio.enwepoker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.model.HandRecord;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PokerHandAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<HandRecord> items;

	public PokerHandAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public ArrayList<HandRecord> getItems() {
		return items;
	}

	public void setItems(ArrayList<HandRecord> items) {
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
		PokerHandViewHolder holder;
		if (convertView == null) {
			holder = new PokerHandViewHolder();
			convertView = inflater.inflate(R.layout.item_poker_hand, null);
			holder.name = (TextView) convertView.findViewById(R.id.txt_collction_name);
			holder.bigSmallBind = (TextView) convertView.findViewById(R.id.txt_big_small_bind);
			holder.time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.coins = (TextView) convertView.findViewById(R.id.pokercoin_text);
			holder.header =  (CircleImageView) convertView.findViewById(R.id.iv_poker_header);
			holder.note =  (TextView) convertView.findViewById(R.id.txt_note);
			holder.firstCards = (ImageView)convertView.findViewById(R.id.frist_cards_iv);
			holder.secondCards= (ImageView)convertView.findViewById(R.id.second_cards_iv);
			convertView.setTag(holder);
		} else {
			holder = (PokerHandViewHolder) convertView.getTag();
		}

		if (items != null && items.size() > 0) {
			HandRecord user = items.get(position);
			int bbBringIn = user.getBigBlind();
			int sbBringIn = user.getSmallBlind();
			// previousBet decides the blinds text below. For example, small 1 and big 2 give "1/2"
			// when previousBet is 0, and "1/2(4)" when previousBet is 4.
			int previousBet = user.getPreviousBet();
			//设置"名字"
			holder.name.setText((position+1)+"");
			//设置"大小盲注"
			if(previousBet == 0) {
				holder.bigSmallBind.setText(sbBringIn + "/" + bbBringIn);
			} else {
				holder.bigSmallBind.setText(sbBringIn + "/" + bbBringIn + "(" + previousBet + ")");
			}
			// getTime is in seconds and is multiplied by 1000 to milliseconds before it is
			// formatted as day/month hour:minute.
			String daTime= DateCardFormatUtils.formatDateWithPattern(user.getTime() *1000,"dd/MM HH:mm");
			holder.time.setText(daTime);
			holder.coins.setText(user.getChips() + "");
			String note = user.getNote();
			// A literal "null" string counts as an empty note, so only real notes appear, wrapped
			// in brackets.
			if(TextUtils.isEmpty(note) || "null".equals(note)) {
				holder.note.setText("");
			} else {
				holder.note.setText("(" + note + ")");
			}
			//判断"盈利"和"亏损"的颜色
			String texts= holder.coins.getText().toString().trim();
			// The sign is read back from the displayed chips text. Negative values keep their
			// minus on the lose background, and exactly "0" gets the zero background with no plus.
			// Anything else, for example 250, becomes "+250" on the win background.
			if(texts.contains("-")){
				holder.coins.setBackgroundResource(R.mipmap.lose_data_bg);
				holder.coins.setText(""+user.getChips());
			}else{
				if(texts.equals("0")){
					holder.coins.setBackgroundResource(R.mipmap.zero_data_bg);
				}else{
					holder.coins.setBackgroundResource(R.mipmap.win_data_bg);
					holder.coins.setText("+" + user.getChips());
				}
			}
			JSONArray cards = user.getCards();
			// Only the first two entries of the cards array are drawn. Each card number is turned
			// into a face string and a suit index, which together pick the card drawable.
			if(cards!=null && cards.length()>0) {
				for (int i = 0; i < cards.length(); i++) {
					try {
						// Each entry is cast straight to int, so the array must hold at least two
						// Integer values.
						int cardNumber1 = (int)cards.get(0);
						int cardNumber2 = (int)cards.get(1);
						String cardText1 = DateCardFormatUtils.getCardFace(String.valueOf(cardNumber1));
						String cardText2 = DateCardFormatUtils.getCardFace(String.valueOf(cardNumber2));
						Drawable image1 = DateCardFormatUtils.getCardIcon(context, cardText1, DateCardFormatUtils.getSuitIndex(cardNumber1));
						Drawable image2 = DateCardFormatUtils.getCardIcon(context, cardText2, DateCardFormatUtils.getSuitIndex(cardNumber2));
						holder.firstCards.setImageDrawable(image1);
						// Opposite rotations of 10 degrees fan the two cards apart.
						holder.firstCards.setRotation(-10.0f);
						holder.secondCards.setImageDrawable(image2);
						holder.secondCards.setRotation(10.0f);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}

		return convertView;
	}

	class PokerHandViewHolder {
		private TextView name;
		private TextView bigSmallBind;
		private TextView time;
		private TextView coins;
		private ImageView firstCards;
		private ImageView secondCards;
		private CircleImageView header;
		private TextView note;
	}

}
