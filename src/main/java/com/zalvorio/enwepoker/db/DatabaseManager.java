/*
 * Keeps one static DatabaseHelper for the user's database. createDatabase builds the schema
 * through a listener that runs createTables on creation and upgradeTables when the version rises,
 * then closes the helper. openUserDatabase later replaces it with a helper bound to a per-user
 * file name and no listener. Both use schema version 3, and the fresh create path yields the same
 * tables and columns that a version 1 or 2 database reaches through the upgrade steps.
 */
package com.zalvorio.enwepoker.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.g.DatabaseListener;
import com.zalvorio.enwepoker.utils.LogUtils;

public class DatabaseManager {
	/**
	 * Shared by both static methods; each call replaces it, and openUserDatabase closes the old
	 * one first.
	 */
	private static DatabaseHelper helper;
	/**
	 * 创建用户的数据库
	 */
	public static void createDatabase(String databaseName) {
		if(!TextUtils.isEmpty(databaseName)){
			// If this version differed from the one in openUserDatabase, the helper there has no
			// listener, so its create and upgrade callbacks would do nothing.
			helper = new DatabaseHelper(TApplication.appContext, databaseName,null, 3,  
					new DatabaseListener(){
						@Override
						public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
							// Upgrades only when the version rises; DatabaseHelper also routes
							// downgrades here, and those skip the body.
							if (newVersion > oldVersion) {
								upgradeTables(db);
							}
						}

						@Override
						public void onCreate(SQLiteDatabase db) {
							createTables(db);
						}
			});
			// Opening a new file calls onCreate, and a file at version 1 or 2 calls onUpgrade,
			// before the handle is returned.
			SQLiteDatabase db = helper.getWritableDatabase();
			// Runs createTables a second time on the same handle; every statement uses if not
			// exists, so existing tables are left untouched and missing ones are added.
			helper.onCreate(db);
			// Closes the handle and the helper, so later access goes through openUserDatabase.
			helper.close();
		}
	}
	/**
	 * 打开用户的数据库
	 */
	public static DatabaseHelper openUserDatabase() {
		// Closing the old helper first also closes its cached database and last cursor.
		if(helper!=null){
			helper.close();
			helper = null;
		}
		// If this check fails the method returns null, because the old helper has already been
		// cleared.
		if(!TextUtils.isEmpty(String.valueOf(TApplication.getUserInfo().getUserId()))){
			// The file name is the user id followed by cpfans.db, so id 42 gives 42cpfans.db; no
			// listener is passed, so this helper creates and upgrades nothing.
			helper = new DatabaseHelper(TApplication.appContext, TApplication.getUserInfo().getUserId()+"cpfans.db", null, 3);
		}
		return helper;
	}
	/**
	 * 数据库更新
	 */
	private static void upgradeTables(SQLiteDatabase db) {
		// Inside onUpgrade the stored version is still the old one, because SQLiteOpenHelper sets
		// the new version only after this callback returns.
		int i = db.getVersion();
		LogUtils.log("qf", "db version:" + i);
		try{
			// The cases have no break, so a version 1 database runs the case 1 and case 2 steps in
			// turn, a version 2 database runs only case 2, and version 3 does nothing.
			switch (i) {
				case 1:
					// The columns added here already appear in the createTables statements, so a
					// freshly created database never needs these steps.
					db.execSQL("ALTER TABLE tb_system_msg ADD system_msg_id varchar default 0 ");
					db.execSQL("ALTER TABLE tb_system_msg ADD system_msg_read varchar default 0");
					db.execSQL("ALTER TABLE tb_group ADD group_member_max_num varchar default 0");
					db.execSQL("ALTER TABLE tb_group ADD group_is_receive_msg_notif varchar default 0");
					db.execSQL("ALTER TABLE tb_group ADD group_is_master varchar default 0");
					db.execSQL("ALTER TABLE tb_discuss_group ADD discuss_group_disturb varchar default 0");
					db.execSQL("ALTER TABLE tb_conversation ADD conversation_disturb varchar default 0");
				case 2:
					// These are the same statements as the last two in createTables.
					db.execSQL("create table if not exists tb_apply_friend_msg(apply_friend_uid varchar primary key);");
					db.execSQL("create table if not exists tb_apply_group_msg(apply_gid varchar,apply_fuid varchar );");
				case 3:
					break;
			}
		}catch(RuntimeException e){
			e.printStackTrace();
		}
	}
	/**
	 * 创建所有表
	 */
	private static void createTables(SQLiteDatabase db) {
		//聊天表
		String table_conversation_sql = "create table if not exists tb_conversation(id integer PRIMARY KEY autoincrement, conversation_id varchar, conversation_type varchar, conversation_head varchar, conversation_time varchar, conversation_title varchar, conversation_msg varchar, conversation_chater_uid varchar, conversation_group_id varchar, conversation_chat_record_id varchar, conversation_is_read varchar, conversation_unread_num varchar, conversation_send_uid varchar, conversation_disturb varchar, conversation_dission_id varchar);";
		//好友表
		String table_friend_sql = "create table if not exists tb_friend(id integer PRIMARY KEY autoincrement, friend_uid varchar, friend_head varchar, friend_nickname varchar, friend_markname varchar, friend_sex varchar, friend_sign varchar, friend_full_spell varchar, friend_notify integer, friend_first_spell varchar);";
		//群表
		String table_group_sql = "create table if not exists tb_group(id integer PRIMARY KEY autoincrement, group_uid varchar, group_head varchar, group_name varchar, group_address varchar, group_sys_tag varchar, group_nosys_tag varchar, group_full_spell varchar, group_num varchar, group_instro varchar, group_notice varchar, group_create_time varchar, group_apply_time varchar, group_members_id varchar, group_private varchar, group_create_auth varchar, group_member_max_num varchar, group_is_receive_msg_notif varchar, group_is_master varchar, group_first_spell varchar);";
		//群成员表
		String table_group_member_sql = "create table if not exists tb_group_member(id integer PRIMARY KEY autoincrement, group_member_uid varchar, group_member_header varchar, group_member_gid varchar, group_member_nickname varchar, group_member_sign varchar, group_member_gender integer, group_member_role integer, group_member_full_spell varchar, group_member_first_spell varchar, group_member_isfriend integer);";
		//讨论组表
		String table_discuss_group_sql = "create table if not exists tb_discuss_group(id integer PRIMARY KEY autoincrement, discuss_group_did varchar, discuss_group_create_uid varchar, discuss_group_nickname varchar, discuss_group_member_key varchar, discuss_group_num varchar, discuss_group_head varchar, discuss_group_disturb varchar, discuss_group_members varchar);";
		//讨论组成员表
		String table_discuss_group_member_sql = "create table if not exists tb_discuss_group_member(id integer PRIMARY KEY autoincrement, discuss_group_member_uid varchar, discuss_group_member_header varchar, discuss_group_member_did varchar, discuss_group_member_nickname varchar, discuss_group_member_sign varchar, discuss_group_member_gender integer, discuss_group_member_role integer, discuss_group_member_full_spell varchar, discuss_group_member_first_spell varchar, discuss_group_member_isfriend integer);";
		//保险消息表
		String table_insure_msg_sql = "create table if not exists tb_insure_msg(id integer PRIMARY KEY autoincrement, insure_msg_title varchar, insure_msg_time varchar, insure_msg_content varchar, insure_msg_poker_id varchar, insure_msg_invite_code varchar);";
		//忽略消息表--群消息
		String table_Ignore_Group_Msg_sql = "create table if not exists tb_ignore_group_msg(id integer PRIMARY KEY autoincrement, tb_ignore_group_mid varchar, tb_ignore_group_time varchar);";
		//系统消息
		String table_system_msg_sql = "create table if not exists tb_system_msg(id integer PRIMARY KEY autoincrement, system_msg_title varchar, system_msg_image varchar, system_msg_desc varchar, system_msg_url varchar, system_msg_time varchar, system_msg_id varchar,system_msg_read varchar);";
		//战绩数据
		String table_career_data_sql = "create table if not exists tb_record_data(id integer PRIMARY KEY autoincrement, career_total varchar, total varchar, time varchar, pokerid varchar, creatorName varchar, coin varchar, gameTime varchar, uid varchar, pokerBlind varchar, icon varchar );";
		//个人资料
		String table_mine_data_sql = "create table if not exists tb_mine_data(id integer PRIMARY KEY autoincrement, uid varchar, mine_coin varchar, nickname varchar, sign varchar, gender integer, icon varchar );";
		//授权去留--交易消息
		String table_authority_msg_sql = "create table if not exists tb_authority_msg(id integer PRIMARY KEY autoincrement, authority_game_pid varchar, authority_uid varchar, authority_game_from_type varchar, authority_game_apply_uid varchar, authority_game_apply_nickname varchar, authority_game_apply_header varchar, authority_game_apply_gender varchar, authority_game_take_chips varchar, authority_game_roomname varchar, authority_game_time varchar, authority_game_type varchar, authority_game_deal_status varchar, authority_game_deal_result varchar);";
		//请求好友列表
		String table_apply_friend_msg_sql = "create table if not exists tb_apply_friend_msg(apply_friend_uid varchar primary key );";
		//请求群--邀请--被邀请列表
		String table_apply_group_msg_sql = "create table if not exists tb_apply_group_msg(apply_gid varchar,apply_fuid varchar );";

		// Creates fourteen tables in order; if not exists lets this run both on creation and on
		// the extra call from createDatabase without error.
		db.execSQL(table_conversation_sql);
		db.execSQL(table_friend_sql);
		db.execSQL(table_group_sql);
		db.execSQL(table_group_member_sql);
		db.execSQL(table_discuss_group_sql);
		db.execSQL(table_discuss_group_member_sql);
		db.execSQL(table_insure_msg_sql);
		db.execSQL(table_Ignore_Group_Msg_sql);
		db.execSQL(table_system_msg_sql);
		db.execSQL(table_career_data_sql);
		db.execSQL(table_mine_data_sql);
		db.execSQL(table_authority_msg_sql);
		db.execSQL(table_apply_friend_msg_sql);
		db.execSQL(table_apply_group_msg_sql);
	}
}
