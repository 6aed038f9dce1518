/*
 * Reads and writes the tb_friend table of the database returned by
 * DatabaseManager.openUserDatabase, turning each row into a Friend and back. Each method opens its
 * own helper. The three read methods and the two update methods close it themselves, while the
 * others hand their work to helper calls passed true. friend_sex is stored as text and parsed back
 * to an int, and a friend_notify of 0 reads back as a visible Friend. saveFriend removes any row
 * with the same uid before inserting, whereas saveFriends inserts each Friend as given.
 */
package com.zalvorio.enwepoker.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalvorio.enwepoker.g.DatabaseChecker;
import com.zalvorio.enwepoker.db.DatabaseHelper;
import com.zalvorio.enwepoker.db.DatabaseManager;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 好友数据表的操作类
 * 
 */
public class FriendDao {

    /**
     * 获取所有好友
     * 
     * @return
     */
    public ArrayList<Friend> getAllFriends() {
        ArrayList<Friend> friends = new ArrayList<Friend>();
        DatabaseHelper helper = DatabaseManager.openUserDatabase();
        // Reads every row with no selection or ordering, so list order is whatever the query
        // yields.
        Cursor c = helper.queryRows("tb_friend", null, null, null, null, null, null, null);
        while (c.moveToNext()) {
            Friend f = new Friend();
            f.setFriendUid(c.getString(c.getColumnIndex("friend_uid")));
            f.setIcon(c.getString(c.getColumnIndex("friend_head")));
            f.setNickname(c.getString(c.getColumnIndex("friend_nickname")));
            f.setRemark(c.getString(c.getColumnIndex("friend_markname")));
            // friend_sex holds text and goes through Integer.parseInt, so a null or non-numeric
            // value throws NumberFormatException and stops the read.
            f.setGender(Integer.parseInt(c.getString(c.getColumnIndex("friend_sex"))));
            f.setUserSig(c.getString(c.getColumnIndex("friend_sign")));
            f.setPinyin(c.getString(c.getColumnIndex("friend_full_spell")));
            f.setInitial(c.getString(c.getColumnIndex("friend_first_spell")));
            // friend_notify 0 means visible; any other value, such as a nonzero flag written by
            // updateNotify, reads as not visible.
            f.setVisible(c.getInt(c.getColumnIndex("friend_notify")) == 0);
            friends.add(f);
        }
        c.close();
        helper.close();
        return friends;
    }

    /**
     * Builds the same Friend objects as getAllFriends but keys them by uid, so if two rows share a
     * uid, only the later one stays.
     */
    public HashMap<String, Friend> getFriendMap() {
        HashMap<String, Friend> friends = new HashMap<String, Friend>();
        DatabaseHelper helper = DatabaseManager.openUserDatabase();
        Cursor c = helper.queryRows("tb_friend", null, null, null, null, null, null, null);
        while (c.moveToNext()) {
            Friend f = new Friend();
            f.setFriendUid(c.getString(c.getColumnIndex("friend_uid")));
            f.setIcon(c.getString(c.getColumnIndex("friend_head")));
            f.setNickname(c.getString(c.getColumnIndex("friend_nickname")));
            f.setRemark(c.getString(c.getColumnIndex("friend_markname")));
            f.setGender(Integer.parseInt(c.getString(c.getColumnIndex("friend_sex"))));
            f.setUserSig(c.getString(c.getColumnIndex("friend_sign")));
            f.setPinyin(c.getString(c.getColumnIndex("friend_full_spell")));
            f.setInitial(c.getString(c.getColumnIndex("friend_first_spell")));
            f.setVisible(c.getInt(c.getColumnIndex("friend_notify")) == 0);
            friends.put(f.getFriendUid(), f);
        }
        c.close();
        helper.close();
        return friends;
    }

    /**
     * 表的单条记录
     * 
     * @param fid
     * @return
     */
    public Friend getFriend(String fid) {
        Friend f = null;
        DatabaseHelper helper = DatabaseManager.openUserDatabase();
        Cursor c = helper.queryRows("tb_friend", null, "friend_uid=?",
                new String[] { fid }, null, null, null, null);
        // Only the first matching row is read; with no match the method returns null.
        if (c.moveToNext()) {
            f = new Friend();
            f.setFriendUid(c.getString(c.getColumnIndex("friend_uid")));
            f.setIcon(c.getString(c.getColumnIndex("friend_head")));
            f.setNickname(c.getString(c.getColumnIndex("friend_nickname")));
            f.setRemark(c.getString(c.getColumnIndex("friend_markname")));
            f.setGender(Integer.parseInt(c.getString(c.getColumnIndex("friend_sex"))));
            f.setUserSig(c.getString(c.getColumnIndex("friend_sign")));
            f.setPinyin(c.getString(c.getColumnIndex("friend_full_spell")));
            f.setInitial(c.getString(c.getColumnIndex("friend_first_spell")));
            f.setVisible(c.getInt(c.getColumnIndex("friend_notify")) == 0);
        }
        c.close();
        helper.close();
        return f;
    }

    /**
     * 清空好友表
     */
    public void clearFriends() {
        DatabaseHelper helper = DatabaseManager.openUserDatabase();
        helper.clearTable(true, "tb_friend");
    }

    /**
     * 保存好友列表至本地库
     * 
     * @param friends
     */
    public void saveFriends(final ArrayList<Friend> friends) {
        DatabaseHelper helper = DatabaseManager.openUserDatabase();
        // All inserts run inside one runInTransaction callback, and isValid returns true after the
        // loop whatever the insert results.
        helper.runInTransaction(true, new DatabaseChecker() {
            @Override
            public boolean isValid(SQLiteDatabase database) {
                for (Friend f : friends) {
                    ContentValues values = new ContentValues();
                    values.put("friend_uid", f.getFriendUid());
                    values.put("friend_head", f.getIcon());
                    values.put("friend_nickname", f.getNickname());
                    values.put("friend_markname", f.getRemark());
                    values.put("friend_sex", f.getGender() + "");
                    values.put("friend_sign", f.getUserSig());
                    values.put("friend_full_spell", f.getPinyin());
                    values.put("friend_first_spell", f.getInitial());
                    // Every saved row starts with friend_notify 0, which reads back as visible,
                    // whatever the Friend's own visible flag is.
                    values.put("friend_notify", 0);
                    database.insert("tb_friend", null, values);
                }
                return true;
            }
        });
    }

    /**
     * 修改备注名，全拼，首字母
     * 
     * @param fuid
     * @param remark
     */
    public void updateMarkName(String fuid, String remark) {
        DatabaseHelper helper = DatabaseManager.openUserDatabase();
        SQLiteDatabase db = helper.openWritable();
        ContentValues values = new ContentValues();
        values.put("friend_markname", remark);
        String pinyin = "";
        String initial = "#";
        // An empty or null remark stores an empty pinyin and initial "#". Otherwise the pinyin is
        // uppercased so that firstLetter, which matches only A-Z, can accept it; pinyin starting
        // with "L" gives "L", and one starting with a digit gives "#".
        if(!TextUtils.isEmpty(remark)){
            pinyin = PinyinUtils.toPinyin(remark).toUpperCase();
            initial = firstLetter(pinyin);
        }
        values.put("friend_full_spell", pinyin);
        values.put("friend_first_spell", initial);
        // Only the row with this uid changes; when no row matches, nothing is written.
        db.update("tb_friend", values, "friend_uid=?", new String[] { fuid });
        helper.close();
    }
    /**
     * 第一个字符
     * 
     * @param displayName
     * @return
     */
    private String firstLetter(String displayName) {
        // Returns the first non-space character when it is an uppercase A-Z, and "#" otherwise.
        // For example, "TOM" gives "T" and "1A" gives "#". Text that is empty after trimming
        // gives "#".
        String letter = "#";
        displayName = displayName.trim();
        String reg = "[A-Z]";
        if (displayName.length() > 0 && displayName.substring(0, 1).matches(reg)) {
            letter = displayName.substring(0, 1);
        }
        return letter;
    }
    /**
     * 修改好友的通知设置
     * 
     * @param fid
     * @param flag
     */
    public void updateNotify(String fid, int flag) {
        DatabaseHelper helper = DatabaseManager.openUserDatabase();
        SQLiteDatabase db = helper.openWritable();
        ContentValues values = new ContentValues();
        // flag is stored as given; 0 later reads back as visible and any other value as not
        // visible.
        values.put("friend_notify", flag);
        db.update("tb_friend", values, "friend_uid=?", new String[] { fid });
        helper.close();
    }

    /**
     * 保存单个好友
     * 
     * @param friend
     */
    public void saveFriend(Friend friend) {
        // 如果表中存在该好友，就提前删除
        deleteFriend(friend.getFriendUid());
        // 将好友信息插入表中
        DatabaseHelper helper = DatabaseManager.openUserDatabase();
        // Column names and values are parallel arrays, so their positions must stay matched;
        // gender and notify go in as strings, with notify always "0".
        String[] columns = { "friend_uid", "friend_head", 
                "friend_nickname", "friend_markname",
                "friend_sex", "friend_sign", 
                "friend_full_spell",  "friend_first_spell", 
                "friend_notify" };
        String[] values = { friend.getFriendUid(), friend.getIcon(), friend.getNickname(), friend.getRemark(),
                friend.getGender() + "", friend.getUserSig(), friend.getPinyin(), friend.getInitial(), 0 + "" };
        helper.insertRow(true, "tb_friend", columns, values);
    }

    /**
     * Removes every row with this uid; saveFriend calls it first so an update does not leave a
     * second row.
     */
    public void deleteFriend(String fid) {
        DatabaseHelper helper = DatabaseManager.openUserDatabase();
        helper.deleteRows(true, "tb_friend", "friend_uid=?", new String[] { fid });
    }

}
