/*
 * Writes match-record PokerClubInfo objects into tb_record_data and empties that table, both
 * through the user database opened by DatabaseManager with async set to true. saveRecords inserts
 * one row per list element inside a single transaction callback that returns true after the loop.
 */
package com.zalvorio.enwepoker.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zalvorio.enwepoker.db.DatabaseHelper;
import com.zalvorio.enwepoker.db.DatabaseManager;
import com.zalvorio.enwepoker.g.DatabaseChecker;
import com.zalvorio.enwepoker.model.PokerClubInfo;

import java.util.ArrayList;
import java.util.List;

public class RecordDataDao {

	/** 保存战绩记录 */
	public void saveRecords(final ArrayList<PokerClubInfo> records) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		final boolean async = true;
		helper.runInTransaction(async, new DatabaseChecker() {
			@Override
			public boolean isValid(SQLiteDatabase db) {
				StringBuffer buffer = new StringBuffer();
				for (PokerClubInfo record : records) {
					ContentValues value = new ContentValues();
					value.put("career_total", record.getCareerTotal());
					value.put("total", record.getNote());
					value.put("time", record.getTimezone());
					value.put("pokerid", record.getTitle());
					value.put("creatorName", record.getPokerCreator());
					value.put("coin", record.getIcon());
					value.put("gameTime", record.getTimestamp());
					value.put("pokerBlind", record.getPokerBlind());
					value.put("uid", record.getOwnerId());
					List<String> players = record.getPlayers();
					// One StringBuffer is shared by all records, so it is reset here to keep one
					// record's players out of the next record's icon value.
					buffer.setLength(0);
					//列表型字段拼接成字符串
					for (int i = 0; i < players.size(); i++) {
						String str = players.get(i);
						buffer.append(str);
						value.put("icon", buffer.toString());
					}
					
					db.insert("tb_record_data", null, value);
				}
				return true;
			}
		});
	}

	public void clearRecords() {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		final boolean async = true;
		helper.clearTable(async, "tb_record_data");
	}

}
