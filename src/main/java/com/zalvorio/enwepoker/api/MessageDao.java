/*
 * Keeps the app's local chat data in the user database: a conversation list (tb_conversation), one
 * message table per chat, insure messages, system messages, and friend and group apply records.
 * Each method gets a helper from DatabaseManager.openUserDatabase() and runs one query or write,
 * and most close the cursor and helper they open directly. Conversation rows map to fixed Category
 * getters and chat rows to fixed NewsDetail getters, so the insert, update and load methods must
 * use the same column pairings. saveConversation upserts a conversation and then creates its chat
 * table, named by the Category url, which the chat-message methods read and write.
 */
package com.zalvorio.enwepoker.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalvorio.enwepoker.db.DatabaseHelper;
import com.zalvorio.enwepoker.db.DatabaseManager;
import com.zalvorio.enwepoker.g.DatabaseChecker;
import com.zalvorio.enwepoker.model.Announcement;
import com.zalvorio.enwepoker.model.Article;
import com.zalvorio.enwepoker.model.Category;
import com.zalvorio.enwepoker.model.NewsDetail;

import java.util.ArrayList;

/**
 * Singleton: the private constructor and the eager static instance mean every caller shares the
 * one object returned by getInstance().
 */
public class MessageDao {
	private MessageDao() {
	}

	private static MessageDao instance = new MessageDao();

	public static MessageDao getInstance() {
		return instance;
	}

	/**
	 * Table names cannot be bound as ? parameters, so names built into SQL text are wrapped in
	 * double quotes with each inner quote doubled, keeping the name one identifier; for example
	 * ab"c becomes "ab""c".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Drops the named table if present; a missing table is not an error because of IF EXISTS.
	 */
	public void dropTable(String tbName) {
		String sql = "DROP TABLE IF EXISTS " + quoteIdentifier(tbName);
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.openWritable().execSQL(sql);
		helper.close();
	}

	/**
	 * A null or empty name returns false without opening the database.
	 */
	public boolean isTableExists(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase db = helper.openReadable();
		boolean exists = false;
		Cursor cursor = null;
		try {
			// Counts sqlite_master entries of type table with this exact name, so a view or index
			// with the same name does not count.
			String sql = "select count(*) as c from sqlite_master where type = 'table' and name =?";
			cursor = db.rawQuery(sql, new String[] { name });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					exists = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			helper.close();
		}
		return exists;
	}

	public int getTotalUnreadNum() {
		int totalUnread = 0;
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		// Only conversations with conversation_disturb=0 count toward the total. Unread counts are
		// stored as text and summed after parsing: rows "2" and "3" with disturb 0 plus "5" with
		// disturb 1 give 5.
		String sql = "select conversation_unread_num from tb_conversation where conversation_disturb=0";
		Cursor cursor = helper.openReadable().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String numStr = cursor.getString(cursor
					.getColumnIndex("conversation_unread_num"));
			totalUnread += Integer.parseInt(numStr);
		}
		cursor.close();
		helper.close();
		return totalUnread;
	}

	public void insertConversation(Category cvt) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		// Column order must line up with the values array below: name is the title, code the id,
		// desc the head, title the time, cover the message, count the type, url the chat table
		// name, color the chatter uid, tag the group id, note the dission id, position the disturb
		// flag and extra the sender uid.
		String[] columns = { "conversation_title", "conversation_id",
				"conversation_head", "conversation_time", "conversation_msg",
				"conversation_type", "conversation_chat_record_id",
				"conversation_is_read", "conversation_chater_uid",
				"conversation_group_id", "conversation_dission_id",
				"conversation_unread_num", "conversation_disturb",
				"conversation_send_uid", };
		// The unread count comes from the Category level field.
		int unreadNum = cvt.getLevel();
		// 未读数为0时, 未读的会话记为1条未读
		if (unreadNum == 0) {
			// A level of 0 on a conversation that is not selected (unread) is stored as 1, and the
			// Category's level is updated to match; a level of 3 is stored as 3, and a selected
			// conversation with 0 stays 0.
			unreadNum = cvt.isSelected() ? 0 : 1;
		}
		String[] values = { cvt.getName(), cvt.getCode(), cvt.getDesc(),
				cvt.getTitle(), cvt.getCover(), "" + cvt.getCount(),
				cvt.getUrl(), (cvt.isSelected() ? 1 : 2) + "", cvt.getColor(),
				cvt.getTag(), cvt.getNote(), unreadNum + "",
				"" + cvt.getPosition(), cvt.getExtra() };
		cvt.setLevel(unreadNum);
		helper.insertRow(true, "tb_conversation", columns, values);
	}

	/**
	 * Writes the same pairings as insertConversation, but takes the level unchanged, resets
	 * conversation_disturb to "0" and leaves conversation_send_uid out of the row.
	 */
	public void replaceConversation(Category cvt) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String[] columns = { "conversation_title", "conversation_id",
				"conversation_head", "conversation_time", "conversation_msg",
				"conversation_type", "conversation_chat_record_id",
				"conversation_is_read", "conversation_chater_uid",
				"conversation_group_id", "conversation_dission_id",
				"conversation_unread_num", "conversation_disturb" };

		String[] values = { cvt.getName(), cvt.getCode(), cvt.getDesc(),
				cvt.getTitle(), cvt.getCover(), "" + cvt.getCount(),
				cvt.getUrl(), (cvt.isSelected() ? 1 : 2) + "", cvt.getColor(),
				cvt.getTag(), cvt.getNote(), cvt.getLevel() + "", "0" };
		helper.insertRow(true, "tb_conversation", columns, values);
	}

	/**
	 * Copies a message's time (link), text (author) and sender (subtitle) into its conversation.
	 * The row is found by prefixing the sender with "con_", so subtitle "42" updates
	 * conversation_id "con_42".
	 */
	public void updateConversationLast(NewsDetail info) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String[] columns = { "conversation_time", "conversation_msg",
				"conversation_send_uid" };
		String[] values = { info.getLink(), info.getAuthor(),
				info.getSubtitle() };
		helper.updateRows(true, "tb_conversation", columns, values,
				"conversation_id=?", new String[] { "con_" + info.getSubtitle() });
	}

	/**
	 * conversation_id is only the match key here, and conversation_disturb is not in the column
	 * list, so an existing do-not-disturb setting is kept when a conversation is refreshed.
	 */
	public void updateConversation(Category cvt) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String[] columns = { "conversation_type", "conversation_head",
				"conversation_time", "conversation_title", "conversation_msg",
				"conversation_chat_record_id", "conversation_is_read",
				"conversation_chater_uid", "conversation_group_id",
				"conversation_dission_id", "conversation_unread_num",
				"conversation_send_uid" };

		String[] values = { "" + cvt.getCount(), cvt.getDesc(),
				cvt.getTitle(), cvt.getName(), cvt.getCover(), cvt.getUrl(),
				(cvt.isSelected() ? 1 : 2) + "", cvt.getColor(), cvt.getTag(),
				cvt.getNote(), cvt.getLevel() + "", cvt.getExtra() };
		helper.updateRows(true, "tb_conversation", columns, values,
				"conversation_id=?", new String[] { cvt.getCode() });
	}

	// 获取当前会话的未读消息个数
	public String getConversationUnreadNum(String cvtId) {
		// Returns the stored text; when no row matches or the stored value is null or empty, "0"
		// is returned instead.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String selectSql = "select conversation_unread_num from tb_conversation where conversation_id=?";
		String unreadNum = null;
		Cursor cursor = helper.openReadable().rawQuery(selectSql,
				new String[] { cvtId });
		if (cursor.moveToNext()) {
			int index = cursor.getColumnIndex("conversation_unread_num");
			unreadNum = cursor.getString(index);
		}
		cursor.close();
		helper.close();
		if (TextUtils.isEmpty(unreadNum)) {
			unreadNum = "0";
		}
		return unreadNum;
	}

	// 设置当前会话的未读消息个数
	public void setConversationUnreadNum(String cvtId, int count) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		ContentValues values = new ContentValues();
		// The count is written as text, the same form getTotalUnreadNum and loadConversations
		// parse back.
		values.put("conversation_unread_num", "" + count);
		helper.openWritable().update("tb_conversation", values,
				"conversation_id=?", new String[] { cvtId });
		helper.close();
	};

	public void setConversationTitle(String cvtId, String content) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String[] columns = { "conversation_title" };
		String[] values = { content };
		helper.updateRows(true, "tb_conversation", columns, values,
				"conversation_id=?", new String[] { cvtId });
	}

	// 设置当前会话的消息
	public void updateConversationMsg(String cvtId, String content, String time) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String[] columns = { "conversation_msg", "conversation_time" };
		String[] values = { content, time };
		helper.updateRows(true, "tb_conversation", columns, values,
				"conversation_id=?", new String[] { cvtId });
	}

	// 设置当前会话的消息免打扰
	public void setConversationDisturb(String cvtId, String isDisturb) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		ContentValues values = new ContentValues();
		// The flag is stored as given; getTotalUnreadNum counts only rows whose value is 0 and
		// loadConversations parses it as an int into position.
		values.put("conversation_disturb", isDisturb);
		helper.openWritable().update("tb_conversation", values,
				"conversation_id=?", new String[] { cvtId });
		helper.close();
	};

	/**
	 * Removes only the conversation row; the chat table named by its url is left in place.
	 */
	public void deleteConversation(String cvtId) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.deleteRows(true, "tb_conversation", "conversation_id=?",
				new String[] { cvtId });
	}

	public ArrayList<Category> loadConversations() {
		ArrayList<Category> list = new ArrayList<Category>();
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		// Null selection and order arguments are passed, so every conversation row is read and no
		// sort order is requested.
		Cursor cursor = helper.queryRows("tb_conversation", null, null,
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			Category cvt = new Category();
			cvt.setCode(cursor.getString(cursor
					.getColumnIndex("conversation_id")));
			// Numeric fields (type, is_read, unread_num, disturb) are stored as text and parsed
			// back with Integer.parseInt.
			cvt.setCount(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("conversation_type"))));
			cvt.setUrl(cursor.getString(cursor
					.getColumnIndex("conversation_chat_record_id")));
			cvt.setDesc(cursor.getString(cursor
					.getColumnIndex("conversation_head")));
			cvt.setSelected(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("conversation_is_read"))) == 1);
			cvt.setCover(cursor.getString(cursor
					.getColumnIndex("conversation_msg")));
			cvt.setTitle(cursor.getString(cursor
					.getColumnIndex("conversation_time")));
			cvt.setName(cursor.getString(cursor
					.getColumnIndex("conversation_title")));
			cvt.setColor(cursor.getString(cursor
					.getColumnIndex("conversation_chater_uid")));
			cvt.setTag(cursor.getString(cursor
					.getColumnIndex("conversation_group_id")));
			cvt.setNote(cursor.getString(cursor
					.getColumnIndex("conversation_dission_id")));
			cvt.setLevel(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("conversation_unread_num"))));
			cvt.setExtra(cursor.getString(cursor
					.getColumnIndex("conversation_send_uid")));
			cvt.setPosition(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("conversation_disturb"))));
			list.add(cvt);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * Upsert by conversation_id: update when a row exists, otherwise insert. The chat table named
	 * by the url is created each time; CREATE TABLE IF NOT EXISTS makes repeat calls harmless.
	 */
	public void saveConversation(Category cvt) {
		if (hasConversation(cvt.getCode())) {
			updateConversation(cvt);
		} else {
			insertConversation(cvt);
		}
		createChatTable(cvt.getUrl());
	}

	private boolean hasConversation(String cvtId) {
		boolean exist = false;
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		// count(*) always returns one row, so the result depends only on whether that count is
		// above zero.
		String selectSql = "select count(*) as c from tb_conversation where conversation_id=?";
		Cursor cursor = helper.openReadable().rawQuery(selectSql,
				new String[] { cvtId });
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				exist = true;
			}
		}
		cursor.close();
		helper.close();
		return exist;
	}

	public void createChatTable(final String tableName) {

		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		// Every column is varchar, so numbers are stored as text and parsed on read. The
		// autoincrement id keeps insertion order, which the paging queries use as "newest first".
		String sql = "create table if not exists "
				+ quoteIdentifier(tableName)
				+ "(id integer PRIMARY KEY autoincrement, chat_uid varchar, chat_head varchar, chat_nickname varchar, chat_content varchar, chat_send_time varchar, chat_record_type varchar, chat_type varchar, chat_image_url varchar, chat_image_surl varchar, chat_voice_duration varchar, chat_voice_url varchar, chat_voice_local_url varchar, chat_poker_id varchar, chat_poker_title varchar, chat_poker_coins varchar, chat_poker_time varchar, chat_poker_status varchar, chat_poker_invide_code varchar, chat_remain_poker_time varchar, chat_poker_player_num varchar, chat_poker_seat_limit varchar, chat_send_status varchar);";
		helper.openWritable().execSQL(sql);
		helper.close();
	}

	public void insertChatMessages(final String targetUid,
			final ArrayList<NewsDetail> messages) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		// All inserts run inside one runInTransaction callback on the db it supplies, and the
		// callback always returns true after the loop.
		helper.runInTransaction(true, new DatabaseChecker() {
			@Override
			public boolean isValid(SQLiteDatabase db) {
				for (NewsDetail infos : messages) {
					ContentValues values = new ContentValues();
					// Same field-to-column pairing as insertChatMessage; chat_nickname is never
					// set here and is filled later by updateChatUser.
					values.put("chat_uid", infos.getSubtitle());
					values.put("chat_head", infos.getImageUrl());
					values.put("chat_content", infos.getAuthor());
					values.put("chat_send_time", infos.getLink());
					values.put("chat_record_type", infos.getPosition());
					values.put("chat_type", infos.getIndex());
					values.put("chat_send_status", infos.getHits());
					values.put("chat_image_surl", infos.getKeywords());
					values.put("chat_image_url", infos.getSummary());
					values.put("chat_voice_duration", infos.getSource());
					values.put("chat_voice_local_url", infos.getCategory());
					values.put("chat_voice_url", infos.getDate());
					values.put("chat_poker_id", infos.getBadge());
					values.put("chat_poker_title", infos.getCaption());
					values.put("chat_poker_coins", infos.getFooter());
					values.put("chat_poker_time", infos.getNotice());
					values.put("chat_poker_status", infos.getHint());
					values.put("chat_remain_poker_time", infos.getMark());
					values.put("chat_poker_player_num", infos.getLabel());
					values.put("chat_poker_seat_limit", infos.getValue());
					values.put("chat_poker_invide_code", infos.getContent());
					
					// The table name is quoted here, because db.insert is called directly rather
					// than through the helper.
					db.insert(quoteIdentifier(targetUid), null, values);
				}
				return true;
			}
		});
	}

	/**
	 * Returns the insertRow result; addFriendApply treats -1 from that call as a failed insert.
	 * Numeric getters are turned to text by appending "".
	 */
	public long insertChatMessage(String targetUid, NewsDetail info) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String[] columns = { "chat_uid", "chat_head", "chat_content",
				"chat_send_time", "chat_record_type", "chat_type",
				"chat_send_status", "chat_image_surl", "chat_image_url",
				"chat_voice_duration", "chat_voice_local_url",
				"chat_voice_url", "chat_poker_id", "chat_poker_title",
				"chat_poker_coins", "chat_poker_time", "chat_poker_status",
				"chat_remain_poker_time", "chat_poker_player_num",
				"chat_poker_seat_limit", "chat_poker_invide_code" };
		// Order must match the columns array one-for-one: for example the link, as send time, is
		// the fourth column and the content, as invite code, is the last.
		String[] values = { info.getSubtitle(), info.getImageUrl(),
				info.getAuthor(), info.getLink() + "", info.getPosition() + "",
				info.getIndex() + "", info.getHits() + "", info.getKeywords(),
				info.getSummary(), info.getSource(), info.getCategory(),
				info.getDate(), info.getBadge(), info.getCaption(),
				info.getFooter(), info.getNotice() + "", info.getHint() + "",
				info.getMark() + "", info.getLabel() + "", info.getValue()
						+ "", info.getContent() };
		return helper.insertRow(true, targetUid, columns, values);
	}

	public void updateChatUser(String targetUid, String nickName, String head,
			String uid) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String[] updateArr = { "chat_nickname", "chat_head" };
		String[] valueArr = { nickName, head };
		// Sets nickname and avatar on every row sent by that uid in the chat table.
		helper.updateRows(true, targetUid, updateArr, valueArr, "chat_uid=?",
				new String[] { uid });
	}

	/**
	 * A message is identified by its send time, so every row sharing that time is marked sent (2).
	 * markChatFailed writes 1 the same way, and 0 means still pending.
	 */
	public void markChatSent(String targetUid, long time) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String[] updateArr = { "chat_send_status" };
		String[] valueArr = { "2" };
		// The long is turned into decimal text, so it matches only when chat_send_time was stored
		// as the same digits; 1000L matches "1000".
		helper.updateRows(true, targetUid, updateArr, valueArr,
				"chat_send_time=?", new String[] { time + "" });
	}

	public void markChatFailed(String targetUid, long time) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String[] updateArr = { "chat_send_status" };
		String[] valueArr = { "1" };
		// Same send-time match as markChatSent, writing the value 1.
		helper.updateRows(true, targetUid, updateArr, valueArr,
				"chat_send_time=?", new String[] { time + "" });
	}

	/**
	 * Sets both image URLs on the row whose chat_send_time equals the given time, the same key
	 * markChatSent uses.
	 */
	public void updateChatMedia(String targetUid, String imageUrl,
			String imageSurl, long time) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String[] updateArr = { "chat_image_url", "chat_image_surl" };
		String[] valueArr = { imageUrl, imageSurl };
		helper.updateRows(true, targetUid, updateArr, valueArr,
				"chat_send_time=?", new String[] { time + "" });
	}
	
	public void updatePokerStatus(String targetUid, String status,
			String pokerId) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String[] updateArr = { "chat_poker_status" };
		String[] valueArr = { status };
		// Every row carrying this poker id in the chat table gets the new status.
		helper.updateRows(true, targetUid, updateArr, valueArr,
				"chat_poker_id=?", new String[] { pokerId });
	}

	/**
	 * Matches rows by chat_poker_invide_code, the column insertChatMessage fills from
	 * getContent().
	 */
	public void updatePokerInfo(String targetUid, NewsDetail info) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		ContentValues values = new ContentValues();
		values.put("chat_poker_player_num", info.getLabel());
		values.put("chat_remain_poker_time", info.getNotice());
		values.put("chat_poker_status", info.getHint());
		values.put("chat_remain_poker_time", info.getMark());
		// The table name is quoted here because the update goes straight to the SQLiteDatabase.
		helper.openWritable().update(quoteIdentifier(targetUid), values, "chat_poker_invide_code=?", new String[]{info.getContent()});
		helper.close();
	}

	public void deleteChatMessage(String targetUid, String uid, String chatId) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		// Both sender uid and send time must match, so another sender's message at the same time
		// is not removed; chatId is the send-time text.
		helper.deleteRows(true, targetUid, "chat_uid=? and chat_send_time=?",
				new String[] { uid, chatId });
	}

	public ArrayList<NewsDetail> getChatMessages(String targetUid, int offset) {
		ArrayList<NewsDetail> list = new ArrayList<NewsDetail>();
		// Pages of 20, newest first: offset 0 reads the 20 highest ids, offset 1 skips those 20
		// and reads the next 20.
		String sql = "select * from " + quoteIdentifier(targetUid)
				+ " order by id DESC limit (20) offset " + (offset * 20);
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		Cursor cursor = helper.openWritable().rawQuery(sql, null);
		// One timestamp is taken before the loop, so every row in the page is aged against the
		// same moment.
		long now = System.currentTimeMillis();
		while (cursor.moveToNext()) {
			NewsDetail info = new NewsDetail();
			info.setHits(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("chat_send_status"))));
			info.setSubtitle(cursor.getString(cursor
					.getColumnIndex("chat_uid")));
			info.setPosition(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("chat_record_type"))));
			info.setImageUrl(cursor.getString(cursor
					.getColumnIndex("chat_head")));
			info.setLink(cursor.getString(cursor.getColumnIndex("chat_send_time")));
			// 发送状态为0且已超过50秒的消息, 状态改为1
			if (info.getHits() == 0) {
				// chat_send_time must parse as epoch milliseconds whenever the status is 0. With
				// now=100000 and time=40000 the age is 60000 > 50000, so the returned status is 1.
				// Only the returned object changes; the stored row keeps 0.
				long time = Long.parseLong(info.getLink());
				if (now-time>50000) {
					info.setHits(1);
				}
			}
			info.setIndex(Integer
					.parseInt(cursor.getString(cursor.getColumnIndex("chat_type"))));
			info.setAuthor(cursor.getString(cursor
					.getColumnIndex("chat_content")));
			info.setKeywords(cursor.getString(cursor
					.getColumnIndex("chat_image_surl")));
			info.setSummary(cursor.getString(cursor
					.getColumnIndex("chat_image_url")));
			info.setSource(cursor.getString(cursor
					.getColumnIndex("chat_voice_duration")));

			info.setDate(cursor.getString(cursor.getColumnIndex("chat_voice_url")));
			info.setCategory(cursor.getString(cursor
					.getColumnIndex("chat_voice_local_url")));

			info.setBadge(cursor.getString(cursor.getColumnIndex("chat_poker_id")));
			info.setCaption(cursor.getString(cursor
					.getColumnIndex("chat_poker_title")));
			info.setFooter(cursor.getString(cursor
					.getColumnIndex("chat_poker_coins")));
			info.setNotice(cursor.getString(cursor
					.getColumnIndex("chat_poker_time")));
			info.setHint(cursor.getString(cursor
					.getColumnIndex("chat_poker_status")));
			info.setContent(cursor.getString(cursor
					.getColumnIndex("chat_poker_invide_code")));
			info.setTitle(cursor.getString(cursor
					.getColumnIndex("chat_nickname")));
			info.setMark(cursor.getString(cursor
					.getColumnIndex("chat_remain_poker_time")));
			info.setLabel(cursor.getString(cursor
					.getColumnIndex("chat_poker_player_num")));
			info.setValue(cursor.getString(cursor
					.getColumnIndex("chat_poker_seat_limit")));
			// Inserting at index 0 reverses the DESC order, so each page comes back
			// oldest-to-newest for display.
			list.add(0, info);
		}
		cursor.close();
		helper.close();
		return list;
	}

	public NewsDetail getLastChatMessage(String targetUid) {
		NewsDetail info = null;
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		// LIMIT 1 on the highest id means the loop runs at most once; an empty table leaves info
		// null.
		String sql = "select * from " + quoteIdentifier(targetUid) + " order by id DESC limit (1)";
		Cursor cursor = helper.openReadable().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			info = new NewsDetail();
			// Unlike getChatMessages, no 50-second aging is applied, so the status is the stored
			// value.
			info.setHits(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("chat_send_status"))));
			info.setSubtitle(cursor.getString(cursor
					.getColumnIndex("chat_uid")));
			info.setPosition(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("chat_record_type"))));
			info.setImageUrl(cursor.getString(cursor
					.getColumnIndex("chat_head")));
			info.setLink(cursor.getString(cursor.getColumnIndex("chat_send_time")));
			info.setIndex(Integer
					.parseInt(cursor.getString(cursor.getColumnIndex("chat_type"))));
			info.setAuthor(cursor.getString(cursor
					.getColumnIndex("chat_content")));
			info.setKeywords(cursor.getString(cursor
					.getColumnIndex("chat_image_surl")));
			info.setSummary(cursor.getString(cursor
					.getColumnIndex("chat_image_url")));
			info.setSource(cursor.getString(cursor
					.getColumnIndex("chat_voice_duration")));

			info.setDate(cursor.getString(cursor.getColumnIndex("chat_voice_url")));
			info.setCategory(cursor.getString(cursor
					.getColumnIndex("chat_voice_local_url")));

			info.setBadge(cursor.getString(cursor.getColumnIndex("chat_poker_id")));
			info.setCaption(cursor.getString(cursor
					.getColumnIndex("chat_poker_title")));
			info.setFooter(cursor.getString(cursor
					.getColumnIndex("chat_poker_coins")));
			info.setNotice(cursor.getString(cursor
					.getColumnIndex("chat_poker_time")));
			info.setHint(cursor.getString(cursor
					.getColumnIndex("chat_poker_status")));
			info.setContent(cursor.getString(cursor
					.getColumnIndex("chat_poker_invide_code")));
			info.setTitle(cursor.getString(cursor
					.getColumnIndex("chat_nickname")));
			info.setMark(cursor.getString(cursor
					.getColumnIndex("chat_remain_poker_time")));
			info.setLabel(cursor.getString(cursor
					.getColumnIndex("chat_poker_player_num")));
			info.setValue(cursor.getString(cursor
					.getColumnIndex("chat_poker_seat_limit")));
		}
		cursor.close();
		helper.close();
		return info;
	}

	public ArrayList<Announcement> getInsureMessages(int offset) {
		ArrayList<Announcement> list = new ArrayList<Announcement>();
		// Pages of 20 by descending id, as in getChatMessages, but rows are appended, so the list
		// stays newest first.
		String sql = "select * from tb_insure_msg order by id DESC limit (20) offset "
				+ (offset * 20);
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		Cursor cursor = helper.openWritable().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Announcement info = new Announcement();
			info.setTitle(cursor.getString(cursor
					.getColumnIndex("insure_msg_title")));
			info.setContent(cursor.getString(cursor
					.getColumnIndex("insure_msg_content")));
			info.setSource(cursor.getString(cursor
					.getColumnIndex("insure_msg_invite_code")));
			// insure_msg_time must hold a parseable long or the read fails.
			info.setTime(Long.parseLong(cursor.getString(cursor
					.getColumnIndex("insure_msg_time"))));
			info.setAuthor(cursor.getString(cursor
					.getColumnIndex("insure_msg_poker_id")));
			list.add(info);
		}
		cursor.close();
		helper.close();

		return list;
	}

	public void insertSystemMessages(final ArrayList<Article> infos) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.runInTransaction(true, new DatabaseChecker() {
			@Override
			public boolean isValid(SQLiteDatabase db) {
				// Each Article becomes one tb_system_msg row inside a single transaction; the sort
				// order field is stored as the read flag.
				for (Article infos : infos) {
					ContentValues values = new ContentValues();
					values.put("system_msg_title", infos.getTitle());
					values.put("system_msg_image", infos.getImage());
					values.put("system_msg_desc", infos.getDesc());
					values.put("system_msg_url", infos.getUrl());
					values.put("system_msg_time", infos.getTime());
					values.put("system_msg_id", infos.getId());
					values.put("system_msg_read", infos.getSortOrder());
					db.insert("tb_system_msg", null, values);
				}
				return true;
			}
		});
	}

	/**
	 * Removes every row from tb_system_msg, then runs CREATE TABLE IF NOT EXISTS with the column
	 * set that insertSystemMessages and getSystemMessages use.
	 */
	public void recreateSystemMsgTable() {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String del = "delete from tb_system_msg";
		helper.openWritable().execSQL(del);
		String sql = "create table if not exists tb_system_msg(id integer PRIMARY KEY autoincrement, system_msg_title varchar, system_msg_image varchar, system_msg_desc varchar, system_msg_url varchar, system_msg_time varchar, system_msg_id varchar,system_msg_read varchar);";
		helper.openWritable().execSQL(sql);
		helper.close();
	}

	public void markAllSystemMsgRead(int read) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		ContentValues cv = new ContentValues();
		cv.put("system_msg_read", read);
		// Null where clause and args: every system message row gets the given read value.
		helper.openWritable().update("tb_system_msg", cv, null, null);
		helper.close();
	}

	public ArrayList<Article> getSystemMessages(int offset) {
		ArrayList<Article> list = new ArrayList<Article>();
		// No LIMIT or OFFSET is applied, so all rows come back newest first.
		String sql = "select * from tb_system_msg order by id DESC";
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		Cursor cursor = helper.openWritable().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Article info = new Article();
			info.setTitle(cursor.getString(cursor
					.getColumnIndex("system_msg_title")));
			info.setImage(cursor.getString(cursor
					.getColumnIndex("system_msg_image")));
			info.setDesc(cursor.getString(cursor
					.getColumnIndex("system_msg_desc")));
			info.setUrl(cursor.getString(cursor.getColumnIndex("system_msg_url")));
			info.setTime(cursor.getString(cursor
					.getColumnIndex("system_msg_time")));
			info.setId(cursor.getString(cursor.getColumnIndex("system_msg_id")));
			String read = cursor.getString(cursor
					.getColumnIndex("system_msg_read"));
			// A missing or empty read flag becomes 0 rather than reaching Integer.parseInt.
			if (TextUtils.isEmpty(read)) {
				info.setSortOrder(0);
			} else {
				info.setSortOrder(Integer.parseInt(read));
			}
			list.add(info);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * Inserts the uid with no duplicate check and reports false only when insertRow returns -1.
	 */
	public boolean addFriendApply(String uid) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		String[] columns = { "apply_friend_uid" };
		String[] values = { uid };
		long res = helper.insertRow(true, "tb_apply_friend_msg", columns,
				values);
		return res == -1 ? false : true;
	}

	public boolean addGroupApply(String gid, String uid) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		// Looks for an existing gid/uid pair first, so one pair is stored once.
		String sql = "select * from tb_apply_group_msg where apply_gid=?and apply_fuid=?";
		Cursor cursor = helper.openReadable().rawQuery(sql,
				new String[] { gid, uid });
		boolean exist = cursor.moveToNext();
		cursor.close();
		if (!exist) {
			String[] columns = { "apply_gid", "apply_fuid" };
			String[] values = { gid, uid };
			helper.insertRow(true, "tb_apply_group_msg", columns, values);
		}
		// True means a new pair was inserted; false means the pair already existed and nothing was
		// written.
		return !exist;
	}

	// 清空本地的好友请求
	public void clearFriendApplies() {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		// Null selection deletes every friend apply row.
		helper.deleteRows(true, "tb_apply_friend_msg", null, null);
	}

	// 清空本地的群请求
	public void clearGroupApplies() {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		// Null selection deletes every group apply row.
		helper.deleteRows(true, "tb_apply_group_msg", null, null);
	}

	public void deleteGroupApply(String gid, String uid) {
		// Either key empty returns early, so a partial key never reaches the delete.
		if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(uid)) {
			return;
		}
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.openWritable().delete("tb_apply_group_msg",
				"apply_gid=?and apply_fuid=?", new String[] { gid, uid });
		helper.close();
	}
}
