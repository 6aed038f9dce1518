package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.model.PokerClubInfo;

import java.util.List;

/**
 * Settlement of one hand (WinLoseRecordActivity): a row per settle_data entry (ownerId = uid).
 * Name and chips come from the hand's players (gameRecords, filled later: ownerId, waitingList
 * [position, name, chips, ...]); the uid shows until they are there.
 */
public class SettlementListAdapter extends BaseListAdapter<PokerClubInfo> {
	private List<PokerClubInfo> gameRecords;

	public SettlementListAdapter(Activity activity, List<PokerClubInfo> settlementRecords, List<PokerClubInfo> gameRecords) {
		super(activity, settlementRecords, R.layout.item_city_list);
		this.gameRecords = gameRecords;
	}

	@Override
	public void convert(ViewHolder holder, PokerClubInfo item) {
		String text = item.getOwnerId();
		for (PokerClubInfo player : gameRecords) {
			List<String> info = player.getWaitingList();
			if (TextUtils.equals(player.getOwnerId(), item.getOwnerId()) && info != null && info.size() > 2) {
				text = info.get(1) + "  " + info.get(2) + activity.getString(R.string.unit_remember_marks);
				break;
			}
		}
		holder.setText2(R.id.txt_city_name, text);
	}
}
