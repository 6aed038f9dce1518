/*
 * Renders a user's hand notes from PokerClubInfo entries whose waitingList holds positional
 * strings: seat, game name, chips, hole-card text and remark. A row shows an owner marker when
 * ownerId equals the current user's uid. The hole-card text goes through parseCardValue, which
 * writes the two card numbers into the static cardsFirst and cardsSecond fields and returns one
 * card's suit. convert calls it twice and then reads those static fields for the card faces, so
 * the calls and reads must stay in that order and on one thread.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;

import java.util.List;

public class NoteListAdapter extends BaseListAdapter<PokerClubInfo> {
	/**
	 * Static scratch fields are shared by every instance; parseCardValue writes them and convert
	 * reads them right afterwards.
	 */
	private static String cardsFirst=null;
	private static String cardsSecond=null;
	
    public NoteListAdapter(Activity activity, List<PokerClubInfo> dataList) {
        super(activity, dataList, R.layout.note_list_item);
    }

    @Override
    public void convert(ViewHolder holder, PokerClubInfo t) {
    	ImageView myView = (ImageView) holder.getView(R.id.mine_iv);
    	TextView position = (TextView) holder.getView(R.id.tabel_text);
    	TextView game_name = (TextView) holder.getView(R.id.game_name_text);
    	TextView chip = (TextView) holder.getView(R.id.chip_text);
    	TextView cards = (TextView) holder.getView(R.id.cards_text);
    	TextView second_cards = (TextView) holder.getView(R.id.second_cards_text);
    	ImageView cardsView = (ImageView) holder.getView(R.id.frist_cards_iv);
    	ImageView second_iv = (ImageView) holder.getView(R.id.second_cards_iv);//the second picture of hole cards
    	List<String> lists = t.getWaitingList();
    	String myId = t.getOwnerId();
    	if (myId.equals(String.valueOf(TApplication.getUserInfo().getUid()))) {
    		myView.setVisibility(View.VISIBLE);
		}else {
			myView.setVisibility(View.INVISIBLE);
		}
    	// waitingList needs at least five entries, since indexes 0 to 4 are read; a shorter list
    	// throws IndexOutOfBoundsException.
    	if (lists!=null&&lists.size()>0) {
    		for (int j = 0; j < lists.size(); j++) {
    			String sendPos = lists.get(0);
    			String gameNmae = lists.get(1);
    			String chips = lists.get(2);
    			String cardss = lists.get(3);
    			String getRemark = lists.get(4);
    			position.setText(sendPos+activity.getString(R.string.unit_position));
    			game_name.setText(gameNmae);
    			chip.setText(chips+activity.getString(R.string.unit_remember_marks));
    			// Empty card text shows "--" for both cards and leaves the suit images as a
    			// recycled row had them.
    			if (cardss.equals("")||cardss.equals("")) {
    				cards.setText("--");
    				second_cards.setText("--");
				}else {
					// A suit is the card number modulo 4, so card 13 gives suit 1.
					int card = parseCardValue(cardss,"1");//Get the corresponding suit value
					int card2= parseCardValue(cardss, "2");
					String cardFace = DateCardFormatUtils.getCardFace(cardsFirst);
					String cardFaceTwo=DateCardFormatUtils.getCardFace(cardsSecond);
					Drawable cone = DateCardFormatUtils.getSuitIcon(activity,card);
					Drawable conetwo = DateCardFormatUtils.getSuitIcon(activity,card2);
					cardsView.setImageDrawable(cone);
					cards.setText(cardFace);
					second_cards.setText(cardFaceTwo);
					second_iv.setImageDrawable(conetwo);
					// Suits 0 and 3 take one text color and suits 1 and 2 the other.
					if (card==0||card==3) {
						cards.setTextColor(activity.getResources().getColor(R.color.win_lose_text));
					}else {
						cards.setTextColor(activity.getResources().getColor(R.color.line_h));
					}
					if (card2==0||card2==3) {
						second_cards.setTextColor(activity.getResources().getColor(R.color.win_lose_text));
					}else {
						second_cards.setTextColor(activity.getResources().getColor(R.color.line_h));
					}
				}
			}
		}
    }
    
    /**
     * Stores the two hole cards in cardsFirst/cardsSecond and returns the suit
     * (value % 4) of the first card for "1", otherwise of the second card
     */
    private static int parseCardValue(String str,String num){
		int firstCard = 0;
		int secondCard = 0;
		// The card text is expected to be two comma-separated numbers inside one leading and one
		// trailing character, with bounds chosen by length: "[12,5]" (length 6) becomes "12,5",
		// giving suits 0 and 1; "[3,7]" (length 5) becomes "3,7"; "[12,51]" (length 7) becomes
		// "12,51".
		if (str.length()>6) {
			String card = str.substring(1, (6));
			// The split needs a comma inside the bounds, or arr[1] throws
			// ArrayIndexOutOfBoundsException; text shorter than 4 characters already fails in
			// substring.
			String[] arr=card.split(",", 2);
			for(int i=0;i<arr.length;i++){
				cardsFirst = arr[0];
				cardsSecond = arr[1];
			}
			firstCard = Integer.valueOf(cardsFirst)%4;
			secondCard= Integer.valueOf(cardsSecond)%4;
		}else if (str.length()==6) {
			String card = str.substring(1, 5);
			String[] arr=card.split(",", 2);
			for(int i=0;i<arr.length;i++){
				cardsFirst = arr[0];
				cardsSecond = arr[1];
			}
			firstCard = Integer.valueOf(cardsFirst)%4;
			secondCard= Integer.valueOf(cardsSecond)%4;
		}else if (str.length()<=5) {
			String card = str.substring(1, 4);
			String[] arr=card.split(",", 2);
			for(int i=0;i<arr.length;i++){
				cardsFirst = arr[0];
				cardsSecond = arr[1];
			}
			firstCard = Integer.valueOf(cardsFirst)%4;
			secondCard= Integer.valueOf(cardsSecond)%4;
		}
		// "1" selects the first card and any other string selects the second.
		if(num.equals("1")){
			return firstCard;
		}else{
			return secondCard;
		}
	}

}
