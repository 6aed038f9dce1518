/*
 * Robolectric tests drive the app's game-table screens end to end. A test seeds tables on the
 * local API server with putDesk, signs in through Host and taps through the main tabs, code entry,
 * the create screen, club chat and the message list. It then asserts on what the app hands the
 * game engine's activity through its start intent. A second user is played by Other, which
 * registers over UserApi, logs onto the chat socket through Apache MINA with the app's own codec
 * and handler, and posts JSON requests to the API server under its own uid. The helpers me() and
 * assertEngine read TApplication's signed-in user, so they only work after Host.signIn.
 */
package com.zalvorio.enwepoker;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.protobuf.ByteString;
import com.zalvorio.enwepoker.activity.AuthorityActivity;
import com.zalvorio.enwepoker.activity.ChatActivity;
import com.zalvorio.enwepoker.activity.CreatCardsActivity;
import com.zalvorio.enwepoker.activity.EnterGameActivity;
import com.zalvorio.enwepoker.activity.GameListActivity;
import com.zalvorio.enwepoker.activity.MainActivity;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshSwipeListView;
import com.zalvorio.enwepoker.customview.seekbar.RangeBar;
import com.zalvorio.enwepoker.model.Category;
import com.zalvorio.enwepoker.model.UserInfo;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon;
import com.zalvorio.enwepoker.socket.MessageCodecFactory;
import com.zalvorio.enwepoker.socket.SocketHandler;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.zalvorio.enwepoker.Host.textsOf;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Game table jobs J38-J45. Desks come from the game, which a test stands for through putDesk. */
@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest {

    /** J38: the game tab lists the user's running table; a tap hands its code to the game engine. */
    @Test
    public void myTablesOnGameTabEnterTheGame() throws Exception {
        // Seeds a desk whose master is the signed-in user, so it belongs in the user's running
        // tables; me() depends on the sign-in just above.
        Host.signIn("7701600001", "secret1");
        desk("101", "101101", me(), 3600, null);
        Host.click(R.id.main_footbar_cardbtn);
        Host.run(500);
        // desk() names each table "Desk" plus its id, so desk 101 shows as Desk101.
        assertTrue(Host.texts(Host.top()).contains("Desk101"));
        ListView lv = (ListView) Host.top().findViewById(R.id.lv_game);
        // The row view is built from the adapter itself, so the click does not depend on the
        // ListView having created child views yet.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // The tap must pass the desk's 6-digit invite code, not its id 101, along with action
        // enter_desk.
        assertEngine("enter_desk", "101101");
    }

    /** J39: the 6-digit code of a table the user may join goes to the engine. */
    @Test
    public void joinByCodeEntersGame() throws Exception {
        Host.signIn("7701600002", "secret1");
        // Another uid owns the desk, but the user is on its authorized list, so the code alone
        // should admit the user.
        desk("201", "201201", "99999", 3600, new JSONArray().put(me()));
        openJoin();
        // All six digits are typed at once; type() then lets the app run for the lookup.
        type("201201");
        assertEngine("enter_desk", "201201");
    }

    /** J39 checks: unknown code, game over (toast, field cleared). */
    @Test
    public void joinByCodeUnknownOrOverIsRefused() throws Exception {
        Host.signIn("7701600003", "secret1");
        // Desk 301 has last_time 0 and game_started 1, which the app must report as game over
        // rather than unknown.
        Host.servers().api.putDesk(new JSONObject().put("id", "301").put("invite_code", "301301").put("desk_name", "Desk301")
                .put("master_uid", "99999").put("last_time", 0).put("game_started", 1));
        openJoin();
        // No desk has this code, so the refusal is the game_not_exist toast.
        type("999000");
        assertEquals(str(R.string.game_not_exist), Host.toast());
        // After each refusal the code field is emptied, so the next six digits start fresh.
        assertEquals("", code());
        type("301301");
        assertEquals(str(R.string.game_over), Host.toast());
        assertEquals("", code());
        // Refusals keep the user on the code-entry screen.
        assertTrue(Host.top() instanceof EnterGameActivity);
    }

    /** J39 not authorized -> back on the tab -> J42: the request reaches the table's owner, is kept as a conversation and notified; once agreed, the code lets the user in. */
    @Test
    public void joinWithoutAuthorityAppliesForSeat() throws Exception {
        // The owner is a second registered user on the chat socket; desk() gets null for the
        // authorized list, so the user has no right to the desk.
        Other owner = new Other("7701609004");
        Host.signIn("7701600004", "secret1");
        desk("401", "401401", owner.uid, 3600, null);
        openJoin();
        type("401401");
        // Without authority, the code screen closes and the user is back on the main screen, where
        // a dialog offers to apply for a seat.
        assertTrue(Host.top() instanceof MainActivity);
        // Pressing the dialog's right button sends the request.
        confirmDialog();
        Host.run(1000);
        // The request is stored locally as the con_authority conversation, with a cover that names
        // the desk.
        Category c = conversation("con_authority");
        assertNotNull(c);
        assertTrue(c.getCover().contains("Desk401"));
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's notification shadow keeps posted notifications by id, so a non-null lookup
        // shows the app notified under that id.
        assertNotNull(shadowOf(nm).getNotification(999));
        // The owner reads its pending requests through the API under its own uid; the first must
        // come from this user for desk 401.
        JSONArray asked = owner.api(new JSONObject().put("method", "pokerabout#getpokerauth")).getJSONArray("object");
        assertEquals(me(), asked.getJSONObject(0).getString("uid"));
        assertEquals("401", asked.getJSONObject(0).getString("desk_id"));
        // The owner answers by the request's pid with action 1; the checks that follow show this
        // is the agreement the app turns into an "accepted" cover.
        owner.api(new JSONObject().put("method", "pokerabout#dealpokerauth").put("pid", asked.getJSONObject(0).getString("pid")).put("action", 1));
        // Gives the answer time to reach this device and update the conversation.
        Host.run(1500);
        assertTrue(conversation("con_authority").getCover().contains("accepted"));
        openJoin();
        type("401401");
        assertEngine("enter_desk", "401401");
        owner.close();
    }

    /** J40: the create card (storage permission) -> settings -> the engine gets the table's arguments. */
    @Test
    public void createTableFromGameTab() throws Exception {
        Host.signIn("7701600005", "secret1");
        // openCreate grants storage permission first, so the create card opens without a
        // permission prompt.
        openCreate();
        Activity a = Host.top();
        ((EditText) a.findViewById(R.id.et_poker_room_name)).setText("Friday");
        ((RadioButton) a.findViewById(R.id.six_pop_rb)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cbox_straddle)).setChecked(true);
        ((RangeBar) a.findViewById(R.id.sbar_game_time_length)).setThumbIndices(1, 1);
        // Creating starts the engine with action create_desk and the settings as a JSON string
        // extra named desk.
        Host.click(R.id.creat_btn);
        JSONObject desk = new JSONObject(assertEngine("create_desk", null).getStringExtra("desk"));
        assertEquals("Friday", desk.getString("room_name"));
        // The six-seat radio button gives seat_limit 6, and the straddle checkbox gives straddle
        // 1.
        assertEquals(6, desk.getInt("seat_limit"));
        assertEquals(1, desk.getInt("straddle"));
        // Thumb index 1 on the game-length bar must come out as 3600 seconds.
        assertEquals(3600, desk.getInt("last_time"));
        // The blind choice is left untouched, and room_id 1 is expected for it.
        assertEquals(1, desk.getInt("room_id"));
    }

    /** J40 on a first start: the room configs are still loading when the create screen opens; once loaded the labels fill and the table is made. */
    @Test
    public void createTableBeforeRoomConfigsLoaded() throws Exception {
        Host.signIn("7701600015", "secret1");
        // Waits for the sign-in's own config load to finish, so that load cannot refill the field
        // after the reset below and hide the case under test.
        assertTrue(Host.runUntil(() -> TApplication.roomConfigs != null, 3000));
        // as on a first start, where the login's load has not finished yet
        TApplication.roomConfigs = null;
        // The create screen now opens with no configs and must load them itself.
        openCreate();
        Activity a = Host.top();
        // Passes only if the create screen's own load sets TApplication.roomConfigs again.
        assertTrue(Host.runUntil(() -> TApplication.roomConfigs != null, 3000));
        Host.run(300);
        // After the late load, the big-blind label must be filled, reading 1/2.
        assertEquals("1/2", ((android.widget.TextView) a.findViewById(R.id.txt_big_blind)).getText().toString());
        ((EditText) a.findViewById(R.id.et_poker_room_name)).setText("First");
        Host.click(R.id.creat_btn);
        JSONObject desk = new JSONObject(assertEngine("create_desk", null).getStringExtra("desk"));
        // The late-loaded configs still give room_id 1.
        assertEquals(1, desk.getInt("room_id"));
    }

    /** J40 checks: empty name, name over 20, options refused with 2 seats, coins below the take-in. */
    @Test
    public void createTableChecks() throws Exception {
        Host.signIn("7701600006", "secret1");
        openCreate();
        Activity a = Host.top();
        EditText name = (EditText) a.findViewById(R.id.et_poker_room_name);
        // Two spaces count as an empty name, so the "none" toast shows.
        name.setText("  ");
        Host.click(R.id.creat_btn);
        assertEquals(str(R.string.create_game_roomname_none), Host.toast());
        // Twenty-one letters, one over the limit of 20, gives the length error toast.
        name.setText("abcdefghijklmnopqrstu");
        Host.click(R.id.creat_btn);
        assertEquals(str(R.string.create_game_roomname_error), Host.toast());
        ((RadioButton) a.findViewById(R.id.two_pop_rb)).setChecked(true);
        // With two seats chosen, checking insurance is refused: the box unchecks itself and a
        // dialog shows the seat-count tip.
        CheckBox insurance = (CheckBox) a.findViewById(R.id.cb_ensure_setting);
        insurance.setChecked(true);
        assertFalse(insurance.isChecked());
        assertTrue(dialogText().contains(str(R.string.create_game_num_tip)));
        // A valid name, so the next click gets past the name checks to the coin check.
        name.setText("Rich");
        ((RangeBar) a.findViewById(R.id.sbar_weath_value)).setThumbIndices(4, 4);
        ((RangeBar) a.findViewById(R.id.into_chip_sb)).setThumbIndices(2, 4);
        // With the wealth bar at index 4 and the take-in range at 2 to 4, creation stops with the
        // coins-below-take-in toast.
        Host.click(R.id.creat_btn);
        assertEquals(str(R.string.create_game_coins_less), Host.toast());
        // No engine start, so the user stays on the create screen.
        assertTrue(Host.top() instanceof CreatCardsActivity);
    }

    /** J41: club chat float button -> the club's table list; a member without right cannot create where the club requires authority. */
    @Test
    public void clubTableListAndClubAuthority() throws Exception {
        Other owner = new Other("7701609007");
        // creategroup returns the new club's gid under object.
        String gid = owner.api(new JSONObject().put("method", "userfriends#creategroup").put("groupinfo", new JSONObject().put("gname", "Aces")))
                .getJSONObject("object").getString("gid");
        // Setting isauth to 1 on the club is what the test expects to block members without right
        // from creating tables.
        owner.api(new JSONObject().put("method", "userfriends#setgroupinfo").put("gid", gid).put("groupinfo", new JSONObject().put("isauth", 1)));
        Host.signIn("7701600007", "secret1");
        // The signed-in user applies through the static Other.api under its own uid, bypassing the
        // UI.
        Other.api(me(), new JSONObject().put("method", "userfriends#applyaddgroup").put("groupid", gid));
        // The first entry of the owner's audit list is this application; act 1 accepts it.
        JSONObject req = owner.api(new JSONObject().put("method", "userfriends#getgroupdealmsg")).getJSONObject("object").getJSONArray("audit").getJSONObject(0);
        owner.api(new JSONObject().put("method", "userfriends#dealaddgroupmsg").put("mid", req.getString("mid")).put("act", 1));
        // The club desk lists the user as authorized, so the user can enter it even though
        // creating is refused.
        Host.servers().api.putDesk(new JSONObject().put("id", "701").put("invite_code", "701701").put("desk_name", "ClubDesk")
                .put("master_uid", owner.uid).put("last_time", 3600).put("group_id", gid).put("authorized", new JSONArray().put(me())));
        Host.click(R.id.main_footbar_friendbtn);
        PullToRefreshListView clubs = (PullToRefreshListView) Host.top().findViewById(R.id.lv_group);
        // Reloads the club list so the newly joined club appears.
        clubs.setRefreshing(true); // pulled down
        Host.run(500);
        // tapRow matches the row by its visible text.
        tapRow(clubs.getRefreshableView(), "Aces");
        // In the club's chat, the first child of the drag view is the float that opens the club's
        // table list.
        Host.runUntil(ChatActivity.class, 2000);
        ((ViewGroup) Host.top().findViewById(R.id.chat_dragView)).getChildAt(0).performClick();
        Activity list = Host.runUntil(GameListActivity.class, 2000);
        assertTrue(Host.texts(list).contains("ClubDesk"));
        // In an authority club, a member without right sees the create button disabled and the tip
        // shown; a click must still give the no-authority toast.
        assertFalse(list.findViewById(R.id.txt_create_game).isEnabled());
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_create_game_tip).getVisibility());
        list.findViewById(R.id.txt_create_game).performClick();
        Host.run(500);
        assertEquals(str(R.string.create_game_none_authoritys), Host.toast());
        // Entering still works, because the user is on the club desk's authorized list.
        tapRow((ListView) list.findViewById(R.id.lv_chat_game_list), "ClubDesk");
        assertEngine("enter_desk", "701701");
        owner.close();
    }

    /** J41 -> J40: the club's owner creates a table from the club's table list; the engine gets the club with it. */
    @Test
    public void clubOwnerCreatesClubTable() throws Exception {
        Host.signIn("7701600013", "secret1");
        // The signed-in user creates the club itself, so it is the owner and may create club
        // tables.
        String gid = Other.api(me(), new JSONObject().put("method", "userfriends#creategroup").put("groupinfo", new JSONObject().put("gname", "Kings")))
                .getJSONObject("object").getString("gid");
        Host.click(R.id.main_footbar_friendbtn);
        PullToRefreshListView clubs = (PullToRefreshListView) Host.top().findViewById(R.id.lv_group);
        clubs.setRefreshing(true); // pulled down
        Host.run(500);
        tapRow(clubs.getRefreshableView(), "Kings");
        Host.runUntil(ChatActivity.class, 2000);
        ((ViewGroup) Host.top().findViewById(R.id.chat_dragView)).getChildAt(0).performClick();
        Host.runUntil(GameListActivity.class, 2000);
        // Opened from the club's list, the create screen is tied to that club.
        Host.click(R.id.txt_create_game);
        Activity create = Host.runUntil(CreatCardsActivity.class, 2000);
        Host.run(500);
        ((EditText) create.findViewById(R.id.et_poker_room_name)).setText("Kings night");
        Host.click(R.id.creat_btn);
        Host.run(500);
        JSONObject desk = new JSONObject(assertEngine("create_desk", null).getStringExtra("desk"));
        // The club's gid and name travel in the desk JSON.
        assertEquals(gid, desk.getString("group_id"));
        assertEquals("Kings", desk.getString("group_name"));
        // In this path the room name arrives URL-encoded: "Kings night" becomes "Kings+night".
        assertEquals(java.net.URLEncoder.encode("Kings night", "UTF-8"), desk.getString("room_name"));
    }

    /** J43: a game card a friend sent in chat; a tap checks the table and enters it. */
    @Test
    public void joinFromChatGameCard() throws Exception {
        Other friend = new Other("7701609008");
        Host.signIn("7701600008", "secret1");
        // The friend owns desk 801 and the user is authorized, so the card's check can let the
        // user in.
        desk("801", "801801", friend.uid, 3600, new JSONArray().put(me()));
        Host.run(500);
        // sendGame posts a MSG_GAME message over the friend's own socket, shaped as the engine on
        // that device would send it.
        friend.sendGame(me(), new JSONObject().put("invite_code", "801801").put("room_name", "Desk801").put("poker_id", "p801")
                .put("is_end", "0").put("last_time", 3600).put("seat_limit", 6).put("players_num", 1).put("small", 1).put("", 2));
        Host.run(1500);
        Host.click(R.id.main_footbar_msgbtn);
        Host.run(300);
        ListView conv = ((PullToRefreshSwipeListView) Host.top().findViewById(R.id.msg_lv)).getRefreshableView();
        conv.performItemClick(conv.getChildAt(1), 1, 0);
        Activity chat = Host.runUntil(ChatActivity.class, 2000);
        assertTrue(Host.texts(chat).contains("Desk801"));
        assertTrue(Host.texts(chat).contains("1/2"));
        // findById searches the whole window for the visible received-card view, because the card
        // sits inside a list row.
        findById(chat.getWindow().getDecorView(), R.id.rl_chat_receive_poker).performClick();
        assertEngine("enter_desk", "801801");
        friend.close();
    }

    /** J43 branches: a card of an ended table opens its record (J47); one of a table that never started shows the invalid dialog. */
    @Test
    public void chatGameCardEndedOrInvalid() throws Exception {
        Other friend = new Other("7701609012");
        Host.signIn("7701600012", "secret1");
        // Desk 121 ended after play (game_started 1); desk 122 ended without starting
        // (game_started 0); both have last_time 0.
        Host.servers().api.putDesk(new JSONObject().put("id", "121").put("invite_code", "121000").put("desk_name", "Ended")
                .put("master_uid", friend.uid).put("last_time", 0).put("game_started", 1));
        Host.servers().api.putDesk(new JSONObject().put("id", "122").put("invite_code", "122000").put("desk_name", "Never")
                .put("master_uid", friend.uid).put("last_time", 0).put("game_started", 0));
        Host.run(500);
        // Both cards carry is_end "0", so the different outcomes below must come from each desk's
        // state on the server.
        friend.sendGame(me(), new JSONObject().put("invite_code", "121000").put("room_name", "Ended").put("poker_id", "p121").put("is_end", "0")
                .put("last_time", 1800).put("seat_limit", 6).put("players_num", 2).put("small", 1).put("", 2));
        friend.sendGame(me(), new JSONObject().put("invite_code", "122000").put("room_name", "Never").put("poker_id", "p122").put("is_end", "0")
                .put("last_time", 1800).put("seat_limit", 6).put("players_num", 1).put("small", 1).put("", 2));
        Host.run(1500);
        Host.click(R.id.main_footbar_msgbtn);
        Host.run(300);
        ListView conv = ((PullToRefreshSwipeListView) Host.top().findViewById(R.id.msg_lv)).getRefreshableView();
        conv.performItemClick(conv.getChildAt(1), 1, 0);
        Activity chat = Host.runUntil(ChatActivity.class, 2000);
        ListView lv = ((PullToRefreshListView) chat.findViewById(R.id.lv_chat_content)).getRefreshableView();
        // The ended desk's card opens its record screen, keyed by the card's poker_id.
        card(lv, "Ended").performClick();
        Activity record = Host.runUntil(com.zalvorio.enwepoker.activity.GamePlayerRecordActivity.class, 2000);
        assertEquals("p121", record.getIntent().getStringExtra("pokerId"));
        // Closing the record returns to the same chat, so lv still holds the cards for the next
        // tap.
        record.finish();
        Host.runUntil(ChatActivity.class, 1000);
        card(lv, "Never").performClick();
        Host.run(1000);
        card(lv, "Never").performClick();
        Host.run(100);
        assertTrue(dialogText().contains(str(R.string.game_invalid)));
        friend.close();
    }

    /** J44: a request for the user's table arrives as the authority conversation; its row opens the list; the owner agrees; the applicant is let in. */
    @Test
    public void ownerHandlesSeatRequests() throws Exception {
        Other applicant = new Other("7701609009");
        MainActivity main = Host.signIn("7701600009", "secret1");
        // The user owns desk 901, and the applicant is not on its authorized list.
        desk("901", "901901", me(), 3600, null);
        Host.run(500);
        // The applicant's API request must surface on this device as the authority conversation
        // naming the desk.
        applicant.api(new JSONObject().put("method", "pokerabout#authorized_apply").put("desk_id", "901"));
        Host.run(1500);
        assertTrue(conversation("con_authority").getCover().contains("Desk901"));
        Host.click(R.id.main_footbar_msgbtn);
        Host.run(300);
        // The authority conversation's row is found by the authority_title string, not by its
        // code.
        tapRow(((PullToRefreshSwipeListView) main.findViewById(R.id.msg_lv)).getRefreshableView(), str(R.string.authority_title));
        Activity au = Host.runUntil(AuthorityActivity.class, 2000);
        Host.run(1000);
        assertTrue(Host.texts(au).contains("Desk901"));
        // Presses the agree button of the first visible request row.
        findById(au.getWindow().getDecorView(), R.id.iv_game_agree).performClick();
        Host.run(1000);
        // Asked as the applicant, getdesktime for the invite code must now report is_authorized 1.
        JSONObject seen = applicant.api(new JSONObject().put("method", "pokerabout#getdesktime").put("invite_codes", new JSONArray().put("901901")));
        assertEquals(1, seen.getJSONObject("object").getJSONObject("901901").getInt("is_authorized"));
        applicant.close();
    }

    /** J45: from the table the engine adds a friend, then invites the friend: a game card over the chat socket and in the local chat. */
    @Test
    public void engineAddsFriendAndInvitesToTable() throws Exception {
        Other friend = new Other("7701609010");
        // A registered user who never becomes a friend, used for the mixed invite below.
        String stranger = Host.register("7701609011");
        MainActivity main = Host.signIn("7701600010", "secret1");
        // engine() initialises TexasAPI for the signed-in user before building the listener.
        com.zalvorio.texas.util.MyPokerListener engine = engine(main);
        final int[] added = {-1};
        // The one-element array lets the lambda store the callback's code; joining the thread
        // makes that write visible to the assert.
        Thread t = new Thread(() -> engine.onAddFriend(friend.uid, "from table 1", (code, msg) -> added[0] = code));
        t.start();
        t.join();
        assertEquals(1, added[0]);
        // The friend's pending message list holds the request, with this user as fuid and the
        // table's message.
        JSONObject ask = friend.api(new JSONObject().put("method", "userfriends#getuserdealmsg")).getJSONArray("object").getJSONObject(0);
        assertEquals(me(), ask.getString("fuid"));
        assertEquals("from table 1", ask.getString("message"));
        // The friend accepts with act 1, so the user's contact list can load the friend.
        friend.api(new JSONObject().put("method", "userfriends#dealaddfriendmsg").put("mid", ask.getString("mid")).put("act", 1));
        Host.click(R.id.main_footbar_friendbtn);
        Host.run(300);
        ((PullToRefreshListView) Host.top().findViewById(R.id.lv_contact)).setRefreshing(true); // pulled down
        Host.run(1000);
        // data holds the target uids; further down it carries a comma-separated pair.
        engine.onInviteGameBuddy(new JSONObject().put("data", friend.uid).put("invite_code", "121212").put("room_name", "Desk121")
                .put("poker_id", "p121").put("small", 1).put("", 2).put("last_time", 3600).put("seatLimit", 6).put("players_num", 2).toString());
        Host.run(1000);
        // received() syncs the friend's messages from the chat server and returns the game cards'
        // JSON.
        JSONObject card = new JSONObject(friend.received().get(0));
        assertEquals("121212", card.getString("invite_code"));
        assertEquals("Desk121", card.getString("room_name"));
        // The invite is also stored locally under the key chat_ plus the friend's uid.
        com.zalvorio.enwepoker.model.NewsDetail kept = MessageDao.getInstance().getChatMessages("chat_" + friend.uid, 0).get(0);
        assertEquals(14, kept.getPosition());
        assertEquals("121212", kept.getContent());
        assertEquals("1/2", kept.getFooter());
        // invited together with someone who is no friend: the friend's card is still made
        engine.onInviteGameBuddy(new JSONObject().put("data", stranger + "," + friend.uid).put("invite_code", "131313").put("room_name", "Desk131")
                .put("poker_id", "p131").put("small", 1).put("", 2).put("last_time", 3600).put("seatLimit", 6).put("players_num", 2).toString());
        Host.run(1000);
        // Two cards are now kept: the stranger in the list did not stop the friend's card.
        assertEquals(2, MessageDao.getInstance().getChatMessages("chat_" + friend.uid, 0).size());
        friend.close();
    }

    /** J40 from a friend's profile ("play") + J45 game started: the engine's start report sends the friend a game card. */
    @Test
    public void playWithFriendSendsCardWhenGameStarts() throws Exception {
        Other friend = new Other("7701609014");
        Host.signIn("7701600014", "secret1");
        // The friend asks to befriend the user, and the user accepts through the API as itself, so
        // the contact exists before the UI loads it.
        friend.api(new JSONObject().put("method", "userfriends#applyaddfriend").put("fuid", me()).put("message", "hi"));
        String mid = Other.api(me(), new JSONObject().put("method", "userfriends#getuserdealmsg")).getJSONArray("object").getJSONObject(0).getString("mid");
        Other.api(me(), new JSONObject().put("method", "userfriends#dealaddfriendmsg").put("mid", mid).put("act", 1));
        Host.click(R.id.main_footbar_friendbtn);
        PullToRefreshListView contacts = (PullToRefreshListView) Host.top().findViewById(R.id.lv_contact);
        contacts.setRefreshing(true); // pulled down
        Host.run(1000);
        tapRow(contacts.getRefreshableView(), "Player9014");
        Host.runUntil(com.zalvorio.enwepoker.activity.FriendDetailActivity.class, 2000);
        Host.run(500);
        // Play on the profile opens the create screen tied to that friend.
        Host.click(R.id.btn_detail_play);
        Host.runUntil(CreatCardsActivity.class, 2000);
        Host.run(500);
        Host.click(R.id.creat_btn);
        // The engine starts without an invite code; the code exists only once the game reports it.
        assertEngine("create_desk", null);
        // Reporting a started game (type 1) to the delegate that TexasAPI holds makes the app send
        // the friend a card with the new invite code.
        com.zalvorio.texas.util.TexasAPI.getPyqDelegate().gameDidSuccess(new JSONObject().put("type", 1).put("poker_id", "p141")
                .put("room_name", "Desk141").put("invite_code", "141141").put("small", 1).put("", 2).put("last_time", 1800).put("seatLimit", 6).toString());
        Host.run(1000);
        assertEquals("141141", new JSONObject(friend.received().get(0)).getString("invite_code"));
        // The same card is also kept in the local chat.
        assertEquals("141141", MessageDao.getInstance().getChatMessages("chat_" + friend.uid, 0).get(0).getContent());
        friend.close();
    }

    /** J45: the engine's other calls: sound setting, QR of the hand link, voice without the microphone, new server list, get authority (J44), shop, exit settle (J47), error 1 logout. */
    @Test
    public void engineBridgeActions() throws Exception {
        MainActivity main = Host.signIn("7701600011", "secret1");
        com.zalvorio.texas.util.MyPokerListener engine = engine(main);
        // Sound reads 1 while the setting is on and 0 after the settings switch is turned off.
        assertEquals(1, engine.isOpenSound());
        Host.click(R.id.main_footbar_minebtn);
        Host.click(R.id.setting_rl);
        Host.runUntil(com.zalvorio.enwepoker.activity.SettingActivity.class, 1000);
        ((android.widget.CompoundButton) Host.top().findViewById(R.id.splitbutton_game_audio)).setChecked(false);
        assertEquals(0, engine.isOpenSound());
        Host.top().finish();
        Host.runUntil(MainActivity.class, 1000);

        // produceQRCode returns a file path; the test only checks that the file is non-empty.
        java.io.File qr = new java.io.File(engine.produceQRCode("p55"));
        assertTrue(qr.length() > 0);

        final int[] voice = {0};
        // Without the microphone permission, the callback has received -103 by the time the call
        // returns, and the last permission request is for RECORD_AUDIO.
        engine.onStartRecordVoice(engine.getVoiceCacheDirectory() + "v1.amr", 10, (code, msg) -> voice[0] = code);
        assertEquals(-103, voice[0]);
        assertEquals(android.Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // A server list holding one entry with port 9001.
        String servers = new JSONArray().put(new JSONObject().put("", "127.0.0.1").put("port", 9001)).toString();
        // updateHostAndPort writes the list into the saved userinfo preference, under
        // serverinfo.poker_list.
        engine.updateHostAndPort(servers);
        JSONObject saved = new JSONObject(com.zalvorio.enwepoker.utils.PreferenceHelper.getInstance().getString("userinfo", ""));
        assertEquals(9001, new JSONObject(saved.getString("serverinfo")).getJSONArray("poker_list").getJSONObject(0).getInt("port"));
        final int[] conf = {-9};
        // requestPyqReObtainIP runs on a separate thread that is joined before the check; its
        // callback code must be 0.
        Thread t = new Thread(() -> engine.requestPyqReObtainIP((code, path, len) -> conf[0] = code));
        t.start();
        t.join();
        assertEquals(0, conf[0]);

        // Each call opens a screen that is closed again, returning to the main screen before the
        // next call.
        engine.getAuthorityNotify();
        Host.runUntil(AuthorityActivity.class, 1000);
        Host.top().finish();
        Host.runUntil(MainActivity.class, 1000);

        engine.goShop();
        Host.runUntil(com.zalvorio.enwepoker.activity.ShoppingActivity.class, 1000);
        Host.top().finish();
        Host.runUntil(MainActivity.class, 1000);

        JSONObject mine = new JSONObject().put("uid", me());
        // putRecord seeds settle data for hand p55 that includes this user, so the record screen
        // has something to load.
        Host.servers().api.putRecord("p55", new JSONObject().put("users", new JSONArray().put(me())).put("settle", new JSONObject()
                .put("pokerid", "p55").put("pokername", "Desk55").put("pokerblind", "1/2").put("previous_bet", "0")
                .put("pokerstart", "" + System.currentTimeMillis() / 1000).put("totalhands", "3").put("bigbase", "2").put("totalbuyin", "200")
                .put("buyincoin", "200").put("pokercreator", "Host").put("buyinlist", new JSONArray().put(new JSONObject(mine.toString())
                        .put("buyincoin", "200").put("pokercoin", "260"))).put("tuhao", mine).put("fish", mine).put("mvp", mine)));
        // Exit reason 3 with a poker id leads to the record screen for that hand.
        engine.gameDidExit(new JSONObject().put("reason", 3).put("poker_id", "p55").toString());
        Activity record = Host.runUntil(com.zalvorio.enwepoker.activity.GamePlayerRecordActivity.class, 2000);
        assertEquals("p55", record.getIntent().getStringExtra("pokerId"));

        // Error 1 sends the user to the login screen and clears the saved userinfo to empty.
        engine.gameDidError(1);
        Host.runUntil(com.zalvorio.enwepoker.activity.LoginActivity.class, 2000);
        assertEquals("", com.zalvorio.enwepoker.utils.PreferenceHelper.getInstance().getString("userinfo", ""));
    }

    // ---- helpers of this area ----

    /** The other user, on another device: registered, on the chat socket, and calling the API itself. */
    static class Other {
        /**
         * The registered uid as text, used as the message head's cid and added to every API
         * request.
         */
        final String uid;
        /**
         * Filled by the MINA handler on its I/O thread and read by the test thread; the
         * copy-on-write list lets both use it concurrently.
         */
        final List<ImProtoCommon.IMMessage> got = new CopyOnWriteArrayList<>();
        final NioSocketConnector connector = new NioSocketConnector();
        final IoSession session;

        Other(String phone) throws Exception {
            // Called first so the servers Host manages are up before registering and connecting.
            Host.servers();
            uid = ((UserInfo) new UserApi().registByPhone(phone, "secret9", "44").getObject()).getUid() + "";
            // The codec filter is added before connecting, so every write is encoded the way the
            // app encodes it.
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
            connector.setHandler(new SocketHandler(got::add));
            // Connects to the chat server given by the game info's name and count, blocking until
            // the session exists.
            session = connector.connect(new InetSocketAddress(TApplication.getGameInfo().getName(), TApplication.getGameInfo().getCount()))
                    .awaitUninterruptibly().getSession();
            // Logs in with the signature from the game info before any other message is sent.
            write("UserLoginReq", ImProtoCommon.UserLoginReq.newBuilder().setSig(TApplication.getGameInfo().getAddress()).build().toByteString());
        }

        /**
         * Wraps a protobuf body in an IMMessage whose head carries this user's cid and the body's
         * type name; received() picks replies by that name.
         */
        void write(String name, ByteString body) {
            session.write(ImProtoCommon.IMMessage.newBuilder()
                    .setMessageHead(ImProtoCommon.MessageHead.newBuilder().setCid(Integer.parseInt(uid)).setMessageBodyName(name))
                    .setMessageBody(body).build());
        }

        /** A game card, as the engine on that device sends it. */
        void sendGame(String to, JSONObject game) throws Exception {
            // A MSG_GAME message from this uid to a single user, with the card JSON as UTF-8
            // bytes; nanoTime makes each session info distinct.
            write("SendMsgReq", ImProtoCommon.SendMsgReq.newBuilder()
                    .setMsgHead(ImProtoCommon.MsgHead.newBuilder().setSourceUserinfo(ImProtoCommon.MsgUserBriefInfo.newBuilder().setCid(Integer.parseInt(uid)))
                            .setTargetUserinfo(ImProtoCommon.MsgUserBriefInfo.newBuilder().setCid(Integer.parseInt(to)).setIdType(ImProtoCommon.IDType.ID_SINGLE))
                            .setMsgType(ImProtoCommon.MsgType.MSG_GAME))
                    .setMsgInfo(ImProtoCommon.GameMsgInfo.newBuilder().setGameData(ByteString.copyFromUtf8(game.toString())).build().toByteString())
                    .setSessionInfo("o" + System.nanoTime()).build().toByteString());
        }

        /** The game cards handed to this user by the chat server. */
        List<String> received() throws Exception {
            // Clears earlier messages, so only replies to this sync are scanned.
            got.clear();
            // Sends one SyncMsgReq with sync number Long.MAX_VALUE; the loop below waits for its
            // SyncMsgRes.
            write("SyncMsgReq", ImProtoCommon.SyncMsgReq.newBuilder().setSyncNo(Long.MAX_VALUE).build().toByteString());
            List<String> cards = new ArrayList<>();
            // Polls up to 100 times, 20 ms apart (about 2 s), and stops at the first poll that
            // finds any card; on timeout it returns an empty list.
            for (int i = 0; i < 100 && cards.isEmpty(); i++) {
                Thread.sleep(20);
                for (ImProtoCommon.IMMessage m : got) {
                    if (m.getMessageHead().getMessageBodyName().equals("SyncMsgRes")) {
                        // Each pushed message in the response is checked for MSG_GAME, and its
                        // game data is decoded back to the JSON string.
                        for (ImProtoCommon.PushMsg p : ImProtoCommon.SyncMsgRes.parseFrom(m.getMessageBody()).getMsgsList()) {
                            if (p.getMsgHead().getMsgType() == ImProtoCommon.MsgType.MSG_GAME) {
                                cards.add(ImProtoCommon.GameMsgInfo.parseFrom(p.getMsgInfo()).getGameData().toStringUtf8());
                            }
                        }
                    }
                }
            }
            return cards;
        }

        JSONObject api(JSONObject request) throws Exception {
            // Calls the API under this user's uid.
            return api(uid, request);
        }

        /** A request to the API server from a device of that user; returns the reply. */
        static JSONObject api(String uid, JSONObject request) throws Exception {
            // Each request is a separate POST to the local API server.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // Wraps the request as {"request": ...} with uid added; put changes the caller's
                // object, so the uid stays in it afterwards.
                out.write(new JSONObject().put("request", request.put("uid", uid)).toString().getBytes("UTF-8"));
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                // With the \A delimiter, next() returns the whole response body.
                JSONObject r = new JSONObject(in.useDelimiter("\\A").next());
                // Every reply must have status "1"; on failure, the assertion message shows the
                // full reply.
                assertEquals(r.toString(), "1", r.getString("status"));
                return r;
            }
        }

        void close() {
            // Disposing the connector ends this user's chat session.
            connector.dispose();
        }
    }

    private static String me() {
        // The uid TApplication holds, so this is valid only after sign-in.
        return "" + TApplication.getUserInfo().getUid();
    }

    private static String str(int id) {
        return Host.app().getString(id);
    }

    /**
     * Seeds a desk named Desk plus its id, with six seats, one player and blinds 1 and 2.
     */
    private static void desk(String id, String code, String master, int lastTime, JSONArray authorized) throws Exception {
        JSONObject d = new JSONObject().put("id", id).put("invite_code", code).put("desk_name", "Desk" + id)
                .put("master_uid", master).put("last_time", lastTime).put("seat_limit", 6).put("players_num", 1)
                .put("small_blind", 1).put("big_blind", 2);
        // The authorized list is set only when given, so null leaves the desk without one.
        if (authorized != null) {
            d.put("authorized", authorized);
        }
        Host.servers().api.putDesk(d);
    }

    /** The engine's activity was started with these arguments; returns its intent. */
    private static Intent assertEngine(String action, String inviteCode) throws Exception {
        // Waits for the engine's AppActivity and checks its start intent: action and uid always,
        // the invite code only when given, so create_desk checks pass null.
        Activity a = Host.runUntil(AppActivity.class, 2000);
        Intent i = a.getIntent();
        assertEquals(action, i.getStringExtra("action"));
        if (inviteCode != null) {
            assertEquals(inviteCode, i.getStringExtra("invite_code"));
        }
        assertEquals(me(), i.getStringExtra("uid"));
        return i;
    }

    private static void openJoin() throws Exception {
        // Game tab first, then the join button, until the code screen is on top.
        Host.click(R.id.main_footbar_cardbtn);
        Host.run(300);
        Host.click(R.id.txt_game_join);
        Host.runUntil(EnterGameActivity.class, 1000);
    }

    private static void openCreate() throws Exception {
        Host.click(R.id.main_footbar_cardbtn);
        Host.run(300);
        // Grants storage permission before the create card is tapped.
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.click(R.id.iv_create_game_01);
        Host.runUntil(CreatCardsActivity.class, 1000);
        // Gives the create screen time for its own loading.
        Host.run(1000);
    }

    private static EditText codeField() {
        // The digits live in the EditText that is the first child of the code widget's
        // FrameLayout.
        return (EditText) ((FrameLayout) Host.top().findViewById(R.id.gpv_passwordType)).getChildAt(0);
    }

    private static String code() {
        return codeField().getText().toString();
    }

    private static void type(String code) throws Exception {
        codeField().setText(code);
        // Gives the app one second to react to the full code.
        Host.run(1000);
    }

    private static void confirmDialog() throws Exception {
        // The latest dialog shown anywhere; it must be visible before its right button is pressed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.txt_dialog_right).performClick();
        Host.run(100);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns empty text when no dialog was shown, so contains checks fail instead of
        // throwing.
        return d == null ? "" : String.valueOf(textsOf(d.getWindow().getDecorView()));
    }

    private static Category conversation(String code) {
        // Scans the stored conversations in order and returns the first with the given code, or
        // null.
        for (Category c : MessageDao.getInstance().loadConversations()) {
            if (code.equals(c.getCode())) {
                return c;
            }
        }
        return null;
    }

    private static com.zalvorio.texas.util.MyPokerListener engine(Activity a) {
        // Uses the app's own app id and key with the signed-in uid, so engine callbacks act for
        // that user.
        com.zalvorio.texas.util.TexasAPI.init(a, TApplication.getGameInfo().getAppId(), me(), TApplication.getGameInfo().getAppKey());
        return new com.zalvorio.texas.util.MyPokerListener(a);
    }

    private static void tapRow(ListView lv, String text) throws Exception {
        ListAdapter a = lv.getAdapter();
        // Builds each row from the adapter and taps the first whose texts contain the string,
        // passing its item id; if none matches, it fails naming the top activity.
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, lv);
            if (textsOf(v).contains(text)) {
                lv.performItemClick(v, i, a.getItemId(i));
                Host.run(300);
                return;
            }
        }
        throw new AssertionError("no row " + text + " on " + Host.top());
    }

    /** The game card of the chat that shows the table name. */
    private static View card(ListView lv, String name) {
        // Searches only the list children that currently exist, so the card must be among the rows
        // shown.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View card = findById(lv.getChildAt(i), R.id.rl_chat_receive_poker);
            if (card != null && textsOf(card).contains(name)) {
                return card;
            }
        }
        throw new AssertionError("no card " + name);
    }

    private static View findById(View v, int id) {
        // Depth-first, and the first match wins; a view with the id that is not visible is
        // skipped, but its children are still searched.
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findById(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
