/*
 * Stores groups, group members, discussion groups with their members, and ignored group join
 * messages in the per-user SQLite database, and rebuilds model objects from those rows. Every
 * method opens its own DatabaseHelper through DatabaseManager.openUserDatabase, so no state is
 * kept between calls. Bulk saves insert one row per list element inside runInTransaction with a
 * DatabaseChecker callback, while the update methods write only the fields the caller has filled
 * in. List fields such as tags and member ids are joined into one comma-separated column on write
 * and split back on read.
 */
package com.zalvorio.enwepoker.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalvorio.enwepoker.db.DatabaseHelper;
import com.zalvorio.enwepoker.db.DatabaseManager;
import com.zalvorio.enwepoker.g.DatabaseChecker;
import com.zalvorio.enwepoker.model.Conversation;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.JoinRequest;

import java.util.ArrayList;

/**
 * Holds no fields, so an instance can be shared or created per call without setup; all persistence
 * state lives in the user database.
 */
public class GroupDao {

	/**
	 * 保存群列表
	 * 
	 * @param groups
	 */
	public void saveGroups(final ArrayList<Group> groups) {
		// The whole loop runs inside one runInTransaction call, so the group rows are written
		// together rather than one transaction per row.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.runInTransaction(true, new DatabaseChecker() {

			@Override
			public boolean isValid(SQLiteDatabase conn) {
				// Rows are inserted without checking whether group_uid already exists; an empty
				// list inserts nothing. Use saveGroup for a single group that must not be stored
				// twice.
				for (Group group : groups) {
					ContentValues values = new ContentValues();
					values
							.put("group_uid",
									group.getGroupId());
					values.put("group_head",
							group.getIcon());
					values.put("group_name",
							group.getName());
					values.put("group_address",
							group.getArea());
					// Both tag lists are flattened with joinTags, so ["a","b"] becomes "a,b" and a
					// null or empty list becomes ""; getAllGroups and getGroup reverse this with
					// splitTags.
					values.put("group_sys_tag",
							joinTags(group.getSysTags()));
					values.put("group_nosys_tag",
							joinTags(group.getNoSysTags()));
					values.put("group_full_spell",
							group.getPinyin());
					values.put("group_num",
							group.getMemberNum());
					values.put("group_instro",
							group.getIntro());
					values.put("group_notice",
							group.getNotice());
					values.put("group_create_time",
							group.getCreateTime());
					values.put("group_apply_time",
							group.getUpdateTime());
					values.put("group_first_spell",
							group.getInitial());
					// group_private takes the string from isOpen and group_create_auth the one
					// from isAuth; getAllGroups and getGroup read them back as strings through
					// setOpen and setAuth.
					values.put("group_private", group.isOpen());
					values.put("group_create_auth", group.isAuth());
					values.put("group_member_max_num",
							group.getMaxNum());
					values.put("group_is_receive_msg_notif",
							group.getDisturb());
					// The group_is_master column carries the unread count, and the read methods
					// parse it back with Integer.parseInt into setUnreadCount, so it must stay
					// numeric.
					values.put("group_is_master",
							group.getUnreadCount());
					// The null argument is the nullColumnHack of SQLiteDatabase.insert, which only
					// matters when values is empty; here at least group_uid is always put.
					conn.insert("tb_group", null, values);
				}
				// Returns true once every element has been inserted; this is the only value the
				// callback gives back.
				return true;
			}
		});
	}

	/**
	 * 保存群成员列表
	 * 
	 * @param members
	 */
	public void saveGroupMembers(final ArrayList<GroupMember> members) {
		// Same pattern as saveGroups: one transaction, one inserted row in tb_group_member per
		// element, with no duplicate check on gid and uid.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.runInTransaction(true, new DatabaseChecker() {

			@Override
			public boolean isValid(SQLiteDatabase conn) {
				for (GroupMember member : members) {
					ContentValues values = new ContentValues();
					values.put("group_member_uid",
							member.getUid());
					values.put("group_member_header",
							member.getIcon());
					values.put("group_member_gid",
							member.getGid());
					values.put("group_member_nickname",
							member.getNickname());
					values.put("group_member_sign",
							member.getUserSig());
					values.put("group_member_gender",
							member.getGender());
					values.put("group_member_role",
							member.getRole());
					// The friend flag is stored as 1 or 0, and the readers treat only 1 as true.
					values.put("group_member_isfriend",
							member.isFriend() ? 1 : 0);
					values.put("group_member_full_spell",
							member.getPinyin());
					values.put("group_member_first_spell",
							member.getInitial());
					conn.insert("tb_group_member", null, values);
				}
				return true;
			}
		});
	}

	/**
	 * 保存讨论组成员列表
	 * 
	 * @param members
	 */
	public void saveDiscussGroupMembers(final ArrayList<GroupMember> members) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.runInTransaction(true, new DatabaseChecker() {

			@Override
			public boolean isValid(SQLiteDatabase conn) {
				// Writes to tb_discuss_group_member, keyed by the member's discussion id from
				// getDid instead of the group id used in saveGroupMembers.
				for (GroupMember member : members) {
					ContentValues values = new ContentValues();
					values.put(
							"discuss_group_member_uid",
							member.getUid());
					values.put(
							"discuss_group_member_header",
							member.getIcon());
					values.put(
							"discuss_group_member_did",
							member.getDid());
					values.put(
							"discuss_group_member_nickname",
							member.getNickname());
					values.put(
							"discuss_group_member_sign",
							member.getUserSig());
					values.put(
							"discuss_group_member_gender",
							member.getGender());
					values.put(
							"discuss_group_member_role",
							member.getRole());
					values.put(
							"discuss_group_member_isfriend",
							member.isFriend()? 1 : 0);
					values.put(
							"discuss_group_member_full_spell",
							member.getPinyin());
					values.put(
							"discuss_group_member_first_spell",
							member.getInitial());
					conn.insert("tb_discuss_group_member", null, values);
				}
				return true;
			}
		});
	}

	/**
	 * Converts a list of friends into discussion group members of discussion did and inserts them
	 * in one transaction. ownerUid must be non-null, since equals is called on it for each friend.
	 */
	public void saveDiscussMemberList(final ArrayList<Friend> friends,
			final String did, final String ownerUid) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.runInTransaction(true, new DatabaseChecker() {

			@Override
			public boolean isValid(SQLiteDatabase conn) {
				for (Friend friend : friends) {
					ContentValues values = new ContentValues();
					values.put(
							"discuss_group_member_uid",
							friend.getFriendUid());
					values.put(
							"discuss_group_member_header",
							friend.getIcon());
					values.put(
							"discuss_group_member_did",
							did);
					values.put(
							"discuss_group_member_nickname",
							friend.getNickname());
					values.put(
							"discuss_group_member_sign",
							friend.getUserSig());
					values.put(
							"discuss_group_member_gender",
							friend.getGender());
					// Role is derived rather than copied: the friend whose uid equals ownerUid
					// gets 1 and everyone else 0. For ownerUid "u1" and friends "u1" and "u2", the
					// rows get roles 1 and 0.
					values.put(
							"discuss_group_member_role",
							ownerUid.equals(friend.getFriendUid()) ? 1 : 0);
					// Every inserted row is marked as a friend, because the source list consists
					// only of Friend objects.
					values.put(
							"discuss_group_member_isfriend",
							true);
					values.put(
							"discuss_group_member_full_spell",
							friend.getPinyin());
					values.put(
							"discuss_group_member_first_spell",
							friend.getInitial());
					conn.insert("tb_discuss_group_member", null, values);
				}
				return true;
			}
		});
	}

	/**
	 * Looks up one member by group id and user id and returns the first matching row, or null when
	 * there is none.
	 */
	public GroupMember getGroupMember(String gid, String uid) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase db = helper.openReadable();
		Cursor cursor = db
				.rawQuery(
						"select * from tb_group_member where group_member_gid=? and group_member_uid=?",
						new String[] { gid, uid });
		if (cursor.moveToNext()) {
			GroupMember member = new GroupMember();
			// Columns are looked up by name with getColumnIndex, so the order of columns in the
			// table does not matter, only their names.
			member.setGid(cursor.getString(cursor
					.getColumnIndex("group_member_gid")));
			member.setUid(cursor.getString(cursor
					.getColumnIndex("group_member_uid")));
			member.setIcon(cursor
					.getString(cursor
							.getColumnIndex("group_member_header")));
			member.setNickname(cursor.getString(cursor
					.getColumnIndex("group_member_nickname")));
			member.setUserSig(cursor
					.getString(cursor
							.getColumnIndex("group_member_sign")));
			member.setGender(cursor.getInt(cursor
					.getColumnIndex("group_member_gender")));
			member.setRole(cursor.getInt(cursor
					.getColumnIndex("group_member_role")));
			member.setPinyin(cursor.getString(cursor
					.getColumnIndex("group_member_full_spell")));
			member.setInitial(cursor.getString(cursor
					.getColumnIndex("group_member_first_spell")));
			// Only a stored 1 becomes true; 0 or any other integer becomes false.
			member.setFriend(cursor.getInt(cursor
					.getColumnIndex("group_member_isfriend")) == 1);
			cursor.close();
			return member;
		} else {
			cursor.close();
			helper.close();
			return null;
		}
	}

	/**
	 * 获取群成员列表
	 * 
	 * @param groupId
	 */
	public ArrayList<GroupMember> getGroupMembers(String groupId) {
		// Returns every member stored for groupId, in the order the query yields them; no match
		// gives an empty list rather than null.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase db = helper.openReadable();
		Cursor cursor = db.rawQuery(
				"select * from tb_group_member where group_member_gid=?",
				new String[] { groupId });
		ArrayList<GroupMember> members = new ArrayList<GroupMember>();
		while (cursor.moveToNext()) {
			GroupMember member = new GroupMember();
			member.setGid(cursor.getString(cursor
					.getColumnIndex("group_member_gid")));
			member.setUid(cursor.getString(cursor
					.getColumnIndex("group_member_uid")));
			member.setIcon(cursor
					.getString(cursor
							.getColumnIndex("group_member_header")));
			member.setNickname(cursor.getString(cursor
					.getColumnIndex("group_member_nickname")));
			member.setUserSig(cursor
					.getString(cursor
							.getColumnIndex("group_member_sign")));
			member.setGender(cursor.getInt(cursor
					.getColumnIndex("group_member_gender")));
			member.setRole(cursor.getInt(cursor
					.getColumnIndex("group_member_role")));
			member.setPinyin(cursor.getString(cursor
					.getColumnIndex("group_member_full_spell")));
			member.setInitial(cursor.getString(cursor
					.getColumnIndex("group_member_first_spell")));
			member.setFriend(cursor.getInt(cursor
					.getColumnIndex("group_member_isfriend")) == 1);
			members.add(member);
		}
		// The cursor is closed after the loop, once all rows have been copied into model objects.
		cursor.close();
		helper.close();
		return members;
	}

	/**
	 * 获取讨论组成员列表
	 * 
	 * @param did
	 */
	public ArrayList<GroupMember> getDiscussGroupMembers(String did) {
		// Discussion counterpart of getGroupMembers, reading tb_discuss_group_member by discussion
		// id; no match returns an empty list.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase db = helper.openReadable();
		Cursor cursor = db.rawQuery(
				"select * from tb_discuss_group_member where discuss_group_member_did=?",
				new String[] { did });
		ArrayList<GroupMember> members = new ArrayList<GroupMember>();
		while (cursor.moveToNext()) {
			GroupMember member = new GroupMember();
			member.setDid(cursor
					.getString(cursor
							.getColumnIndex("discuss_group_member_did")));
			member.setUid(cursor
					.getString(cursor
							.getColumnIndex("discuss_group_member_uid")));
			member.setIcon(cursor
					.getString(cursor
							.getColumnIndex("discuss_group_member_header")));
			member.setNickname(cursor.getString(cursor
					.getColumnIndex("discuss_group_member_nickname")));
			member.setUserSig(cursor
					.getString(cursor
							.getColumnIndex("discuss_group_member_sign")));
			member.setGender(cursor
					.getInt(cursor
							.getColumnIndex("discuss_group_member_gender")));
			member.setRole(cursor.getInt(cursor
					.getColumnIndex("discuss_group_member_role")));
			member.setPinyin(cursor.getString(cursor
					.getColumnIndex("discuss_group_member_full_spell")));
			member.setInitial(cursor.getString(cursor
					.getColumnIndex("discuss_group_member_first_spell")));
			member.setFriend(cursor.getInt(cursor
					.getColumnIndex("discuss_group_member_isfriend")) == 1);
			members.add(member);
		}
		cursor.close();
		helper.close();
		return members;
	}

	/**
	 * 获取讨论组中的一个成员
	 * 
	 * @param did
	 * @param uid
	 */
	public GroupMember getDiscussGroupMember(String did, String uid) {
		// Fetches one discussion member by discussion id and user id, or null when no row matches.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase db = helper.openReadable();
		Cursor cursor = db
				.rawQuery(
						"select * from tb_discuss_group_member where discuss_group_member_did=? and discuss_group_member_uid=?",
						new String[] { did, uid });
		if (cursor.moveToNext()) {
			GroupMember member = new GroupMember();
			// did and uid come from the arguments rather than the row, since the query already
			// matched both.
			member.setDid(did);
			member.setUid(uid);
			member.setIcon(cursor
					.getString(cursor
							.getColumnIndex("discuss_group_member_header")));
			member.setNickname(cursor.getString(cursor
					.getColumnIndex("discuss_group_member_nickname")));
			member.setUserSig(cursor
					.getString(cursor
							.getColumnIndex("discuss_group_member_sign")));
			member.setGender(cursor
					.getInt(cursor
							.getColumnIndex("discuss_group_member_gender")));
			member.setRole(cursor.getInt(cursor
					.getColumnIndex("discuss_group_member_role")));
			member.setPinyin(cursor.getString(cursor
					.getColumnIndex("discuss_group_member_full_spell")));
			member.setInitial(cursor.getString(cursor
					.getColumnIndex("discuss_group_member_first_spell")));
			member.setFriend(cursor.getInt(cursor
					.getColumnIndex("discuss_group_member_isfriend")) == 1);
			cursor.close();
			return member;
		} else {
			cursor.close();
			helper.close();
			return null;
		}
	}

	/**
	 * Updates the row matched by the member's uid and gid, writing only fields that carry a value;
	 * the member must have both ids set for any row to match.
	 */
	public void updateGroupMember(GroupMember member) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase db = helper.openWritable();
		ContentValues values = new ContentValues();

		// Empty or null strings are skipped, so a member with only a nickname set changes just the
		// nickname column.
		if (!TextUtils.isEmpty(member.getIcon()))
			values.put("group_member_header",
					member.getIcon());
		if (!TextUtils.isEmpty(member.getNickname()))
			values.put("group_member_nickname",
					member.getNickname());
		if (!TextUtils.isEmpty(member.getUserSig()))
			values.put("group_member_sign",
					member.getUserSig());
		// -1 marks gender or role as unknown; such a value leaves the stored column as it is.
		if (member.getGender() != -1)
			values.put("group_member_gender",
					member.getGender());
		if (member.getRole() != -1)
			values.put("group_member_role", member.getRole());
		// The friend flag has no unset value and is always written, so values is never empty and
		// update always gets at least one column.
		values.put("group_member_isfriend",
				member.isFriend()? 1 : 0);
		if (!TextUtils.isEmpty(member.getPinyin()))
			values.put("group_member_full_spell",
					member.getPinyin());
		if (!TextUtils.isEmpty(member.getInitial()))
			values.put("group_member_first_spell",
					member.getInitial());

		db.update("tb_group_member", values, "group_member_uid=? and group_member_gid=?", new String[]{member.getUid(), member.getGid()});
	}
	
	
	/**
	 * 删除群成员列表
	 * 
	 * @param groupId
	 */
	public void deleteGroupMembers(String groupId) {
		// Removes every member row of the group; the tb_group row itself is left in place, so
		// deleteGroup is a separate call.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.deleteRows(true, "tb_group_member",
				"group_member_gid=?",
				new String[] { groupId });
	}

	/**
	 * 删除讨论组成员列表
	 * 
	 * @param did
	 */
	public void deleteDiscussGroupMembers(String did) {
		// Removes every member row of the discussion; the tb_discuss_group row stays until
		// deleteDiscussGroup.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.deleteRows(true, "tb_discuss_group_member",
				"discuss_group_member_did=?",
				new String[] { did });
	}

	/**
	 * Builds the comma-separated tag string: ["a","b","c"] gives "a,b,c", one tag gives just that
	 * tag, and null or empty gives "". Tags that contain a comma will come back split apart.
	 */
	private String joinTags(ArrayList<String> tags) {
		StringBuilder sb = new StringBuilder();
		if (tags == null || tags.size() == 0) {
			return "";
		} else {
			for (int i = 0; i < tags.size(); i++) {
				sb.append(tags.get(i));
				// A comma is appended after every tag except the last, so the result has no
				// trailing separator.
				if (i != tags.size() - 1) {
					sb.append(",");
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Inverse of joinTags; null or empty input gives an empty list, never null.
	 */
	private ArrayList<String> splitTags(String tags) {
		ArrayList<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(tags)) {
			// String.split drops trailing empty strings, so "a,b," yields [a, b] while "a,,b"
			// keeps an empty middle tag.
			String[] str = tags.split(",");
			for (String tag : str) {
				list.add(tag);
			}
		}
		return list;
	}

	/**
	 * 获取群组列表
	 */
	public ArrayList<Group> getAllGroups() {
		// Reads every row of tb_group into Group objects; an empty table gives an empty list.
		ArrayList<Group> groups = new ArrayList<Group>();
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		// The null arguments mean all columns, no filter and no ordering are passed to queryRows.
		Cursor cursor = helper.queryRows("tb_group", null, null, null,
				null, null, null, null);
		while (cursor.moveToNext()) {
			Group group = new Group();
			group.setGroupId(cursor.getString(cursor
					.getColumnIndex("group_uid")));
			group.setIcon(cursor.getString(cursor
					.getColumnIndex("group_head")));
			group.setName(cursor.getString(cursor
					.getColumnIndex("group_name")));
			group.setArea(cursor.getString(cursor
					.getColumnIndex("group_address")));
			group.setSysTags(splitTags(cursor.getString(cursor
					.getColumnIndex("group_sys_tag"))));
			group.setNoSysTags(splitTags(cursor.getString(cursor
					.getColumnIndex("group_nosys_tag"))));
			group.setPinyin(cursor.getString(cursor
					.getColumnIndex("group_full_spell")));
			group.setInitial(cursor.getString(cursor
					.getColumnIndex("group_first_spell")));
			// The member count is stored and restored as a string.
			group.setMemberNum(cursor.getString(cursor
					.getColumnIndex("group_num")));
			group.setIntro(cursor.getString(cursor
					.getColumnIndex("group_instro")));
			group.setNotice(cursor.getString(cursor
					.getColumnIndex("group_notice")));
			group.setCreateTime(cursor.getString(cursor
					.getColumnIndex("group_create_time")));
			group.setUpdateTime(cursor.getString(cursor
					.getColumnIndex("group_apply_time")));
			group.setOpen(cursor.getString(cursor
					.getColumnIndex("group_private")));
			group.setAuth(cursor.getString(cursor
					.getColumnIndex("group_create_auth")));
			group.setMaxNum(cursor.getString(cursor
					.getColumnIndex("group_member_max_num")));
			// Integer.parseInt requires a numeric string; a null or non-numeric value in this
			// column or in group_is_master throws NumberFormatException.
			group.setDisturb(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("group_is_receive_msg_notif"))));
			group.setUnreadCount(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("group_is_master"))));
			groups.add(group);
		}
		cursor.close();
		helper.close();
		return groups;
	}

	/**
	 * Same mapping as getAllGroups, restricted to the row whose group_uid equals groupId; returns
	 * null when no row matches.
	 */
	public Group getGroup(String groupId) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		Cursor cursor = helper.queryRows("tb_group", null,
				"group_uid=?",
				new String[] { groupId }, null, null, null, null);
		// Only the first matching row is read, so duplicate rows for one group id return just one
		// of them.
		if (cursor.moveToNext()) {
			Group group = new Group();
			group.setGroupId(cursor.getString(cursor
					.getColumnIndex("group_uid")));
			group.setIcon(cursor.getString(cursor
					.getColumnIndex("group_head")));
			group.setName(cursor.getString(cursor
					.getColumnIndex("group_name")));
			group.setArea(cursor.getString(cursor
					.getColumnIndex("group_address")));
			group.setSysTags(splitTags(cursor.getString(cursor
					.getColumnIndex("group_sys_tag"))));
			group.setNoSysTags(splitTags(cursor.getString(cursor
					.getColumnIndex("group_nosys_tag"))));
			group.setPinyin(cursor.getString(cursor
					.getColumnIndex("group_full_spell")));
			group.setInitial(cursor.getString(cursor
					.getColumnIndex("group_first_spell")));
			group.setMemberNum(cursor.getString(cursor
					.getColumnIndex("group_num")));
			group.setIntro(cursor.getString(cursor
					.getColumnIndex("group_instro")));
			group.setNotice(cursor.getString(cursor
					.getColumnIndex("group_notice")));
			group.setCreateTime(cursor.getString(cursor
					.getColumnIndex("group_create_time")));
			group.setUpdateTime(cursor.getString(cursor
					.getColumnIndex("group_apply_time")));
			group.setOpen(cursor.getString(cursor
					.getColumnIndex("group_private")));
			group.setAuth(cursor.getString(cursor
					.getColumnIndex("group_create_auth")));
			group.setMaxNum(cursor.getString(cursor
					.getColumnIndex("group_member_max_num")));
			group.setDisturb(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("group_is_receive_msg_notif"))));
			group.setUnreadCount(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("group_is_master"))));
			cursor.close();
			helper.close();
			return group;
		} else {
			cursor.close();
			helper.close();
			return null;
		}

	}

	/**
	 * Used by saveGroup to avoid inserting a second row for a group id.
	 */
	private boolean groupExists(String groupId) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		Cursor cursor = helper.queryRows("tb_group", null,
				"group_uid=?",
				new String[] { groupId }, null, null, null, null);
		// moveToNext is true only when the query returned at least one row, which is all that is
		// needed here.
		boolean exists = cursor.moveToNext();
		cursor.close();
		helper.close();
		return exists;
	}

	/**
	 * Empties tb_group only; member rows in tb_group_member are not touched.
	 */
	public void clearGroups() {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.clearTable(true, "tb_group");
	}

	/**
	 * Inserts a group only when its id is not yet stored; an existing row is left unchanged, so
	 * changes to a known group need updateGroup.
	 */
	public void saveGroup(Group group) {
		if (!groupExists(group.getGroupId())) {
			DatabaseHelper helper = DatabaseManager.openUserDatabase();
			// The column and value arrays are matched by position, so both have eighteen entries
			// in the same order; adding a column means adding its value at the same index. Numbers
			// are turned into strings, for example a disturb value of 0 becomes "0".
			helper.insertRow(
					true,
					"tb_group",
					new String[] { "group_uid",
							"group_head",
							"group_name",
							"group_address",
							"group_sys_tag",
							"group_nosys_tag",
							"group_full_spell",
							"group_instro",
							"group_notice",
							"group_create_time",
							"group_apply_time",
							"group_first_spell",
							"group_private",
							"group_create_auth",
							"group_member_max_num",
							"group_is_receive_msg_notif",
							"group_is_master",
							"group_num" },
					new String[] { group.getGroupId(), group.getIcon(),
							group.getName(), group.getArea(),
							joinTags(group.getSysTags()),
							joinTags(group.getNoSysTags()), group.getPinyin(),
							group.getIntro(), group.getNotice(),
							group.getCreateTime(), group.getUpdateTime(),
							group.getInitial(), group.isOpen(),
							group.isAuth(), group.getMaxNum(),
							group.getDisturb() + "", group.getUnreadCount() + "",
							group.getMemberNum() });
		}
	}

	/**
	 * 通过讨论组成员关键值从数据库中读取讨论组数据
	 * 
	 * @param members
	 */
	public Conversation getDiscussGroupByMemberKey(String members) {
		// Finds a discussion group by its member key and returns it as a Conversation, or null
		// when no row matches.
		Conversation discussGroup = null;
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase database = helper.openReadable();
		Cursor cursor = database.rawQuery(
				"select * from tb_discuss_group where discuss_group_member_key=?",
				new String[] { members });
		if (cursor.moveToNext()) {
			discussGroup = new Conversation();
			discussGroup
					.setOwnerUid(cursor.getString(cursor
							.getColumnIndex("discuss_group_create_uid")));
			discussGroup.setId(cursor
					.getString(cursor
							.getColumnIndex("discuss_group_did")));
			discussGroup.setIcon(cursor
					.getString(cursor
							.getColumnIndex("discuss_group_head")));
			// The key is taken from the argument, since the query matched on it.
			discussGroup.setKey(members);
			discussGroup.setName(cursor
					.getString(cursor
							.getColumnIndex("discuss_group_nickname")));
			// splitMembers returns null for an empty column, so a discussion saved with an empty
			// member list comes back with null members.
			discussGroup
					.setMembers(splitMembers(cursor
							.getString(cursor
									.getColumnIndex("discuss_group_members"))));
			// Both the member count and the disturb setting are stored as text and parsed with
			// Integer.parseInt, so non-numeric or null values throw NumberFormatException.
			discussGroup.setNumber(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("discuss_group_num"))));
			discussGroup.setDoNotDisturb(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("discuss_group_disturb"))));
		}
		cursor.close();
		helper.close();
		return discussGroup;
	}

	/**
	 * 从数据库中读取讨论组信息
	 * 
	 * @param did
	 */
	public Conversation getDiscussGroup(String did) {
		// Same mapping as getDiscussGroupByMemberKey but looked up by discussion id; the id is set
		// from the argument and the key from the row.
		Conversation discussGroup = null;
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase database = helper.openReadable();
		Cursor cursor = database.rawQuery(
				"select * from tb_discuss_group where discuss_group_did=?",
				new String[] { did });
		if (cursor.moveToNext()) {
			discussGroup = new Conversation();
			discussGroup
					.setOwnerUid(cursor.getString(cursor
							.getColumnIndex("discuss_group_create_uid")));
			discussGroup.setId(did);
			discussGroup.setIcon(cursor
					.getString(cursor
							.getColumnIndex("discuss_group_head")));
			discussGroup.setKey(cursor
					.getString(cursor
							.getColumnIndex("discuss_group_member_key")));
			discussGroup.setName(cursor
					.getString(cursor
							.getColumnIndex("discuss_group_nickname")));
			discussGroup
					.setMembers(splitMembers(cursor
							.getString(cursor
									.getColumnIndex("discuss_group_members"))));
			discussGroup.setNumber(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("discuss_group_num"))));
			discussGroup.setDoNotDisturb(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("discuss_group_disturb"))));
		}
		cursor.close();
		helper.close();
		return discussGroup;
	}

	/**
	 * Joins member ids with commas, for example ["u1","u2"] gives "u1,u2" and an empty list gives
	 * ""; the list must not be null because size is called on it.
	 */
	private String joinMembers(ArrayList<String> members) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < members.size(); i++) {
			sb.append(members.get(i));
			if (i != members.size() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Inverse of joinMembers; unlike splitTags it returns null, not an empty list, for null or
	 * empty input.
	 */
	private ArrayList<String> splitMembers(String str) {
		ArrayList<String> members = null;
		if (TextUtils.isEmpty(str)) {
			members = null;
		} else {
			members = new ArrayList<String>();
			String[] memberArr = str.split(",");
			for (String uid : memberArr) {
				members.add(uid);
			}
		}
		return members;
	}

	/**
	 * 保存讨论组到数据库中
	 * 
	 * @param discussGroup
	 */
	public void saveDiscussGroup(Conversation discussGroup) {
		// Inserts the discussion group only if no row with its id exists; an existing row is not
		// updated.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase database = helper.openReadable();
		Cursor cursor = database.rawQuery(
				"select * from tb_discuss_group where discuss_group_did=?",
				new String[] { discussGroup.getId() });
		// A match means the discussion is already stored, so nothing is written.
		if (cursor.moveToNext()) {
			// 已存在，不必保存
		} else {
			ContentValues values = new ContentValues();
			values.put("discuss_group_create_uid",
					discussGroup.getOwnerUid());
			values.put("discuss_group_did",
					discussGroup.getId());
			values.put("discuss_group_head",
					discussGroup.getIcon());
			values.put("discuss_group_nickname",
					discussGroup.getName());
			// getMembers must be non-null here, because joinMembers calls size on it.
			values.put("discuss_group_members",
					joinMembers(discussGroup.getMembers()));
			values.put("discuss_group_num",
					discussGroup.getNumber());
			values.put("discuss_group_member_key",
					discussGroup.getKey());
			values.put("discuss_group_disturb",
					discussGroup.getDoNotDisturb());
			// The existence check used the readable connection; the insert asks the same helper
			// for a writable one.
			helper.openWritable().insert("tb_discuss_group", null, values);
		}
		cursor.close();
		helper.close();
	}

	/**
	 * 更新讨论组的昵称
	 * 
	 * @param nickname
	 * @param did
	 */
	public void updateDiscussGroupNickname(String nickname, String did) {
		// Changes only the nickname of the discussion with id did; no match updates zero rows.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase database = helper.openWritable();
		ContentValues values = new ContentValues();
		values.put("discuss_group_nickname", nickname);
		database.update("tb_discuss_group", values,
				"discuss_group_did=?",
				new String[] { did });
		helper.close();
	}

	/**
	 * 更新讨论组信息
	 * 
	 * @param discuss
	 */
	public void updateDiscussGroup(Conversation discuss) {
		// Writes only the fields set on discuss and matches the row by its id; owner and disturb
		// setting are never changed here.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase database = helper.openWritable();
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(discuss.getName()))
			values.put("discuss_group_nickname",
					discuss.getName());
		if (!TextUtils.isEmpty(discuss.getIcon()))
			values.put("discuss_group_head",
					discuss.getIcon());
		if (!TextUtils.isEmpty(discuss.getKey()))
			values.put("discuss_group_member_key",
					discuss.getKey());
		// -1 means the member count is unknown and leaves the stored number unchanged.
		if (discuss.getNumber() != -1)
			values.put("discuss_group_num",
					discuss.getNumber());
		// A null member list is skipped, but an empty list is written as "".
		if (discuss.getMembers() != null)
			values.put("discuss_group_members",
					joinMembers(discuss.getMembers()));
		// If no field was set, values is empty, and SQLiteDatabase.update throws
		// IllegalArgumentException for empty values.
		database.update("tb_discuss_group", values,
				"discuss_group_did=?",
				new String[] { discuss.getId() });
		helper.close();
	}

	/**
	 * Updates the tb_group row for the group's id with only the fields that carry a value; max
	 * size, times and unread count are never written here.
	 */
	public void updateGroup(Group group) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase database = helper.openWritable();
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(group.getIcon()))
			values.put("group_head", group.getIcon());
		if (!TextUtils.isEmpty(group.getName()))
			values.put("group_name", group.getName());
		if (!TextUtils.isEmpty(group.getArea()))
			values.put("group_address", group.getArea());
		// Null tag lists are skipped, but an empty list is written as "", which clears the stored
		// tags.
		if (group.getSysTags() != null)
			values.put("group_sys_tag",
					joinTags(group.getSysTags()));
		if (group.getNoSysTags() != null)
			values.put("group_nosys_tag",
					joinTags(group.getNoSysTags()));
		if (!TextUtils.isEmpty(group.getPinyin()))
			values.put("group_full_spell",
					group.getPinyin());
		if (!TextUtils.isEmpty(group.getIntro()))
			values.put("group_instro", group.getIntro());
		if (!TextUtils.isEmpty(group.getNotice()))
			values.put("group_notice", group.getNotice());
		if (!TextUtils.isEmpty(group.getInitial()))
			values.put("group_first_spell",
					group.getInitial());
		// The open and auth values are strings, so they follow the same empty-means-unchanged rule
		// as the text fields.
		if (!TextUtils.isEmpty(group.isOpen()))
			values.put("group_private", group.isOpen());
		if (!TextUtils.isEmpty(group.isAuth()))
			values.put("group_create_auth", group.isAuth());
		if (!TextUtils.isEmpty(group.getMemberNum()))
			values.put("group_num",
					group.getMemberNum());
		// Disturb is written only when it is 0 or more, so any negative value leaves the stored
		// setting as it is.
		if (group.getDisturb() >= 0)
			values.put("group_is_receive_msg_notif", group.getDisturb());
		// As with updateDiscussGroup, an update with no fields set would pass an empty values
		// object to SQLiteDatabase.update, which throws IllegalArgumentException.
		database.update("tb_group", values,
				"group_uid=?",
				new String[] { group.getGroupId() });
		helper.close();
	}

	/**
	 * 更新消息提醒
	 * 
	 * @param groupId
	 * @param notify
	 */
	public void updateGroupNotify(String groupId, int notify) {
		// Writes one column, the notification setting, for the group with id groupId.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase database = helper.openWritable();
		ContentValues values = new ContentValues();
		values.put("group_is_receive_msg_notif", notify);
		database.update("tb_group", values,
				"group_uid=?",
				new String[] { groupId });
	}

	/**
	 * 更新讨论组消息免打扰设置
	 * 
	 * @param did
	 * @param doNotDisturb
	 */
	public void updateDiscussGroupDisturb(String did, int doNotDisturb) {
		// Writes only the disturb setting of the discussion with id did; no match changes nothing.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase database = helper.openWritable();
		ContentValues values = new ContentValues();
		values.put("discuss_group_disturb", doNotDisturb);
		database.update("tb_discuss_group", values,
				"discuss_group_did=?",
				new String[] { did });
	}

	/**
	 * Deletes only the tb_group row; its members stay until deleteGroupMembers is called.
	 */
	public void deleteGroup(String id) {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.deleteRows(true, "tb_group",
				"group_uid=?",
				new String[] { id });
	}
	
	/**
	 * 删除讨论组
	 * @param did
	 */
	public void deleteDiscussGroup(String did) {
		// Deletes only the tb_discuss_group row; its members are removed by
		// deleteDiscussGroupMembers.
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		helper.deleteRows(true, "tb_discuss_group",
				"discuss_group_did=?",
				new String[] {did});
	}

	/**
	 * Returns every row of tb_ignore_group_msg as a JoinRequest carrying only the message id and
	 * time; an empty table gives an empty list.
	 */
	public ArrayList<JoinRequest> getIgnoredGroupMsgs() {
		DatabaseHelper helper = DatabaseManager.openUserDatabase();
		SQLiteDatabase db = helper.openReadable();
		// A null selection argument array is valid here because the query has no placeholders.
		Cursor cursor = db.rawQuery("select * from tb_ignore_group_msg", null);
		ArrayList<JoinRequest> requests = new ArrayList<JoinRequest>();
		while (cursor.moveToNext()) {
			JoinRequest request = new JoinRequest();
			String messageId = cursor
					.getString(cursor
							.getColumnIndex("tb_ignore_group_mid"));
			String messageTime = cursor
					.getString(cursor
							.getColumnIndex("tb_ignore_group_time"));
			request.setMessageId(messageId);
			request.setMessageTime(messageTime);
			requests.add(request);
		}
		cursor.close();
		helper.close();
		return requests;
	}
}
