/*
 * Stores and reads a single PokerClubInfo row in the user database table tb_mine_data, using
 * DatabaseManager.openUserDatabase for both paths. Saving inserts through a transaction callback
 * run with async set to true. Loading queries by uid and copies the columns back into a new
 * PokerClubInfo, using the same column-to-accessor pairing that saving uses.
 */
package com.zalvorio.enwepoker.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvorio.enwepoker.db.DatabaseHelper;
import com.zalvorio.enwepoker.db.DatabaseManager;
import com.zalvorio.enwepoker.g.DatabaseChecker;
import com.zalvorio.enwepoker.model.PokerClubInfo;

public class MineDataDao {

	/** 保存个人数据 */
	public void saveMineData(final PokerClubInfo mineData) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		final boolean async = true;
		helper.runInTransaction(async, new DatabaseChecker() {
			@Override
			public boolean isValid(SQLiteDatabase db) {
				// Column names and accessor names do not line up, for example nickname takes
				// getRoomCode and gender takes getVersion; loadMineData reads each column back
				// into the matching setter.
				ContentValues value = new ContentValues();
				value.put("uid", mineData.getOwnerId());
				value.put("icon", mineData.getTableCode());
				value.put("nickname", mineData.getRoomCode());
				value.put("sign", mineData.getBlindLevel());
				value.put("gender", mineData.getVersion());
				value.put("mine_coin", mineData.getDealerName());
				db.insert("tb_mine_data", null, value);
				return true;
			}
		});
	}

	
	public PokerClubInfo loadMineData(String uid) {
		PokerClubInfo mineData =null;
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		Cursor cs = helper.queryRows("tb_mine_data", null, "uid=?", new String[] { uid }, null, null, null, null);
		if (cs != null) {
			// When several rows share the uid, each pass builds a fresh object, so the last row
			// returned wins; with no rows the method returns null.
			while (cs.moveToNext()) {
				mineData = new PokerClubInfo();
				mineData.setRoomCode(cs.getString(cs.getColumnIndex("nickname")));
				mineData.setOwnerId(cs.getString(cs.getColumnIndex("uid")));
				mineData.setTableCode(cs.getString(cs.getColumnIndex("icon")));
				mineData.setDealerName(cs.getString(cs.getColumnIndex("mine_coin")));
				// gender is read with getInt for setVersion, while every other column is read as a
				// string.
				mineData.setVersion(cs.getInt(cs.getColumnIndex("gender")));
				mineData.setBlindLevel(cs.getString(cs.getColumnIndex("sign")));
			}
		}
		cs.close();
		helper.close();
		return mineData;
	}

}
