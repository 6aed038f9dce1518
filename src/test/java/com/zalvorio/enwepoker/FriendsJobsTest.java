/*
 * Robolectric tests that drive the friends features through the app's own screens. Each test
 * starts the servers, registers users, signs in, clicks through views and then asserts on shown
 * texts, visibilities, toasts, started intents, the local FriendDao table and the lists the server
 * API returns. The helpers share a static map from phone number to uid, which signIn, signInAgain
 * and befriend fill. Switching users always goes through signInAgain's log-out and log-in flow.
 * Contacts is a fake contacts provider whose static rows a test fills before it registers the
 * provider, so the app's contact queries read those rows.
 */
package com.zalvorio.enwepoker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvorio.enwepoker.activity.AddFriendActivity;
import com.zalvorio.enwepoker.activity.ChatActivity;
import com.zalvorio.enwepoker.activity.FriendDetailActivity;
import com.zalvorio.enwepoker.activity.GroupApplyActivity;
import com.zalvorio.enwepoker.activity.LoginActivity;
import com.zalvorio.enwepoker.activity.MainActivity;
import com.zalvorio.enwepoker.activity.ModifyMarkActivity;
import com.zalvorio.enwepoker.activity.MultSearchActivity;
import com.zalvorio.enwepoker.activity.NewFriendActivity;
import com.zalvorio.enwepoker.activity.SayHiActivity;
import com.zalvorio.enwepoker.activity.SettingActivity;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.model.ChatMessage;
import com.zalvorio.enwepoker.config.TApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.zalvorio.enwepoker.Host.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends jobs (J15-J22): friend list and profile, search, requests, phone contacts, remark, delete, invite. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    /** Lets the server calls a test's screens started finish within the test. */
    @After
    public void settle() throws Exception {
        // JUnit runs this after every test, whether the test passed or failed.
        Host.run(1000);
    }

    /** J15: the Friends tab lists the friend under its letter; the profile shows coins, games, hands and the friend's buttons. */
    @Test
    public void friendListAndProfile() throws Exception {
        // befriend returns the first user's main screen, with the second user already an accepted
        // friend.
        MainActivity main = befriend("7701301001", "7701301002");
        ListView list = friendsTab(main);
        List<String> shown = Host.texts(main);
        // The friend must be grouped under the letter header "P".
        assertTrue(shown.toString(), shown.contains("Player1002") && shown.contains("P"));
        assertNotNull("saved to tb_friend", new FriendDao().getFriend(uid("7701301002")));

        // Position 0 of the refreshable list is the refresh header (see friendsTab), so the
        // friend's row is counted past it.
        row(list, 2);
        Activity profile = Host.runUntil(FriendDetailActivity.class, 2000);
        // Waits for the profile's loading dialog before its texts are read.
        loaded();
        List<String> p = Host.texts(profile);
        // The test expects the nickname, the uid prefixed with "ID:" and the value 10000 on the
        // profile.
        assertTrue(p.toString(), p.contains("Player1002") && p.contains("ID:" + uid("7701301002")) && p.contains("10000"));
        // For a friend, the bottom bar and "more" are shown and "add" is hidden;
        // searchUsersAndClubs checks the opposite for a non-friend.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_detail_bottom).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txt_detail_more).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_add_friend).getVisibility());

        // The chat button must open ChatActivity with the friend's uid under the extra chater_uid.
        Host.click(R.id.btn_detail_chat);
        Activity chat = Host.runUntil(ChatActivity.class, 2000);
        assertEquals(uid("7701301002"), chat.getIntent().getStringExtra("chater_uid"));
    }

    /** J16: Messages "+" > add friend searches users and clubs; a user opens the profile, an own club the chat. */
    @Test
    public void searchUsersAndClubs() throws Exception {
        // The servers start before register, because this test does not go through befriend, which
        // starts them itself.
        Host.servers();
        register("7701302002");
        MainActivity main = Host.signIn("7701302001", "secret1");
        // The club is created while 7701302001 is signed in, so it is that user's own club.
        new GroupApi().createGroup("Club13Search", "44", "", new ArrayList<String>());

        Activity search = openSearch(main);
        searchFor(search, "7701302002");
        // The tab labels carry counts: a phone number as keyword matches 0 clubs and 1 user.
        assertTrue(Host.texts(search).toString(), Host.texts(search).containsAll(java.util.Arrays.asList("Club( 0 )", "WePoker( 1 )", "Player2002")));
        // Page 1 of the search holds user results and page 0 holds club results (see resultList).
        row(resultList(search, 1), 0);
        Activity profile = Host.runUntil(FriendDetailActivity.class, 2000);
        loaded();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_add_friend).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.ll_detail_bottom).getVisibility());
        // Returns to the search screen before the next query.
        profile.onBackPressed();
        Host.run(100);

        searchFor(search, "Club13Search");
        assertTrue(Host.texts(search).toString(), Host.texts(search).containsAll(java.util.Arrays.asList("Club( 1 )", "WePoker( 0 )", "Club13Search")));
        row(resultList(search, 0), 0);
        Activity chat = Host.runUntil(ChatActivity.class, 2000);
        // A club row opens the chat with chat_type 2; getIntExtra would give the default 0 if the
        // extra were missing.
        assertEquals(2, chat.getIntent().getIntExtra("chat_type", 0));
    }

    /** J17: profile "add" opens the greeting prefilled with the own nickname; sent, it reaches the other user's new-friend list. */
    @Test
    public void sendFriendRequest() throws Exception {
        Host.servers();
        register("7701303002");
        MainActivity main = Host.signIn("7701303001", "secret1");
        Activity search = openSearch(main);
        searchFor(search, "7701303002");
        row(resultList(search, 1), 0);
        Host.runUntil(FriendDetailActivity.class, 2000);
        loaded();
        Host.click(R.id.btn_add_friend);
        Activity hi = Host.runUntil(SayHiActivity.class, 2000);
        EditText greeting = (EditText) hi.findViewById(R.id.et_send_message);
        // Nicknames in these tests are "Player" plus the phone's last four digits, e.g. 7701303001
        // gives Player3001.
        assertEquals("Hi, I am Player3001", greeting.getText().toString());
        // Appending keeps the prefilled text, so the receiver should see both parts joined, as
        // checked below.
        greeting.append(", let us play");
        Host.click(R.id.txt_title_right);
        loaded();
        assertEquals("Friend request sent", Host.toast());
        // The greeting screen must close once the request is sent.
        assertTrue(hi.isFinishing() || hi.isDestroyed());

        // Logs out and signs in as the receiver, so the new-friend list is read from that user's
        // side.
        MainActivity other = signInAgain("7701303002", "secret1");
        friendsTab(other);
        other.findViewById(R.id.rl_contact_new).performClick();
        Activity newFriends = Host.runUntil(NewFriendActivity.class, 2000);
        loaded();
        assertTrue(Host.texts(newFriends).toString(),
                Host.texts(newFriends).containsAll(java.util.Arrays.asList("Player3001", "Hi, I am Player3001, let us play", "Accept")));
    }

    /** J18: the second user accepts: saved to its tb_friend and list; the first user's list shows it too. Swipe deletes a request. */
    @Test
    public void acceptNewFriendRequest() throws Exception {
        Host.servers();
        // register returns the new user's uid, which the requests below address.
        String b = register("7701304002");
        register("7701304003");
        // The local signIn records 7701304001's uid, which uid() reads later.
        signIn("7701304001");
        // "1" is the status these tests treat as success.
        assertEquals("1", new FriendApi().applyAddFriend(b, "hello").getStatus());
        signInAgain("7701304003", "secret1");
        assertEquals("1", new FriendApi().applyAddFriend(b, "hi from c").getStatus());

        MainActivity mb = signInAgain("7701304002", "secret1");
        friendsTab(mb);
        mb.findViewById(R.id.rl_contact_new).performClick();
        Activity nf = Host.runUntil(NewFriendActivity.class, 2000);
        loaded();
        ListView requests = (ListView) nf.findViewById(R.id.lv_new_friend);
        // Two requests arrive and their order is not fixed, so the next line finds the one from
        // Player4001.
        assertEquals(2, requests.getAdapter().getCount());
        // With exactly two rows, the other request sits at 1 - fromA.
        int fromA = "Player4001".equals(((ChatMessage) requests.getAdapter().getItem(0)).getNickname()) ? 0 : 1;
        // The child index equals the adapter position here because the list has not scrolled.
        TextView accept = (TextView) requests.getChildAt(fromA).findViewById(R.id.btn_new_friend_status);
        accept.performClick();
        loaded();

        assertEquals("Added", accept.getText().toString());
        String a = uid("7701304001");
        assertNotNull("saved to tb_friend", new FriendDao().getFriend(a));

        // swipe the other request away
        swipeAndTapMenu(requests, 1 - fromA);
        loaded();
        assertEquals(1, requests.getAdapter().getCount());

        // Back on the main list, the accepted user appears and the deleted requester does not.
        nf.onBackPressed();
        Host.run(200);
        assertTrue(Host.texts(mb).toString(), Host.texts(mb).contains("Player4001"));
        assertFalse(Host.texts(mb).contains("Player4003"));

        // The first user's list must show the new friend too, so the friendship holds on both
        // sides.
        MainActivity ma = signInAgain("7701304001", "secret1");
        friendsTab(ma);
        assertTrue(Host.texts(ma).toString(), Host.texts(ma).contains("Player4002"));
        // the deleted request is gone for good
        signInAgain("7701304002", "secret1");
        // Only the accepted request from 7701304001 remains in the server's list, so the count is
        // 1.
        assertEquals(1, ((List<?>) new FriendApi().getUserDealMsg().getObject()).size());
    }

    /** J17/J18: a request from another device reaches the online user at once (chat server notice): badge on the Friends tab and its "new friends" row. */
    @Test
    public void friendRequestReachesOnlineUser() throws Exception {
        String b = register("7701311002");
        MainActivity main = signIn("7701311001");
        // The badge is looked up inside the Friends footer button, not elsewhere in the screen.
        TextView badge = (TextView) main.findViewById(R.id.main_footbar_friendbtn).findViewById(R.id.foot_img_mess_new);
        assertEquals(View.GONE, badge.getVisibility());
        // Sends, as user b through the chat server, the applyaddfriend command with fuid set to
        // the signed-in user's uid and the message "hi".
        ChatJobsTest.call(Integer.parseInt(b), "userfriends#applyaddfriend", "fuid", uid("7701311001"), "message", "hi");
        // The notice arrives asynchronously, so the test waits up to 3000 ms for the badge.
        Host.runUntil(() -> badge.getVisibility() == View.VISIBLE, 3000);
        // One request gives a badge count of 1, and the "new friends" row shows the same count.
        assertEquals("1", badge.getText().toString());
        friendsTab(main);
        TextView row = (TextView) main.findViewById(R.id.txt_unread_msg);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("1", row.getText().toString());
    }

    /** J19 + rules: only mobile numbers of ^1[34578]\d{9}$ (after +86) are sent; registered get "add", others "invite" (SMS); local search. */
    @Test
    public void phoneContactsAndSmsInvite() throws Exception {
        Host.servers();
        // The registered number is the one contact 1 should match once "+86" and the dashes are
        // stripped.
        String reg = register("13901300002");
        // rows is static and shared between tests, so it is cleared before it is filled.
        Contacts.rows.clear();
        // Shown as 13901300002, which matches the registered user and so gets "Add".
        Contacts.rows.add(new Object[]{1L, "Zoe Reg", "+86 139-0130-0002", 2});
        // A valid mobile number with no account, so it gets "Invite".
        Contacts.rows.add(new Object[]{2L, "Al Unreg", "13800138000", 2});
        // Type 1 is filtered out by the provider when the app asks for data2='2'.
        Contacts.rows.add(new Object[]{3L, "Home Line", "13800138001", 1});
        // Ten digits fail the 11-digit pattern.
        Contacts.rows.add(new Object[]{4L, "Short", "1380013800", 2});
        // The second digit 2 is not in [34578], so the pattern rejects it.
        Contacts.rows.add(new Object[]{5L, "Twelve", "12800138000", 2});
        // Registers the fake provider under the contacts authority so that the app's queries reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // Granted up front, so the screen loads at once without asking; phoneContactsPermission
        // covers the asking path.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS);

        MainActivity main = Host.signIn("7701305001", "secret1");
        friendsTab(main);
        main.findViewById(R.id.rl_contact_phone).performClick();
        Activity af = Host.runUntil(AddFriendActivity.class, 2000);
        loaded();
        ListView contacts = (ListView) af.findViewById(R.id.lv_phone_contact);
        // Of the five rows, only "Zoe Reg" and "Al Unreg" pass both the type filter and the
        // pattern.
        assertEquals(2, contacts.getAdapter().getCount());
        List<String> shown = Host.texts(af);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("1 contact is using the app", "Zoe Reg",
                "13901300002", "Add", "Al Unreg", "13800138000", "Invite")));

        // invite: the SMS app with the preset text
        contacts.getChildAt(1).findViewById(R.id.txt_phone_contact_add).performClick();
        // Robolectric records the started intent instead of opening an SMS app.
        Intent sms = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800138000", sms.getDataString());
        assertEquals(af.getString(R.string.apply_content), sms.getStringExtra("sms_body"));

        // local search
        ((EditText) af.findViewById(R.id.et_search)).setText("Zo");
        // Typing into the search field fills a separate result list; "Zo" matches only Zoe.
        ListView found = (ListView) af.findViewById(R.id.lv_search_contact);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(1, found.getAdapter().getCount());
        ((EditText) af.findViewById(R.id.et_search)).setText("");

        // add: the greeting screen for the registered contact
        contacts.getChildAt(0).findViewById(R.id.txt_phone_contact_add).performClick();
        Activity hi = Host.runUntil(SayHiActivity.class, 2000);
        assertEquals(reg, hi.getIntent().getStringExtra("fuid"));
    }

    /** J19 branches: without the contacts permission the screen asks for it; refused, a toast; granted in the dialog, the list loads. */
    @Test
    public void phoneContactsPermission() throws Exception {
        Host.servers();
        // No permission is granted here, so opening the screen must trigger a request.
        register("13901310002");
        Contacts.rows.clear();
        Contacts.rows.add(new Object[]{1L, "Ann Reg", "13901310002", 2});
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MainActivity main = Host.signIn("7701305101", "secret1");
        friendsTab(main);
        main.findViewById(R.id.rl_contact_phone).performClick();
        Activity af = Host.runUntil(AddFriendActivity.class, 2000);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(af).getLastRequestedPermission();
        // The same request code, 1000, is passed back in the simulated results below.
        assertEquals(1000, asked.requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);

        // Calls the result callback directly to simulate the user refusing.
        af.onRequestPermissionsResult(1000, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("Contacts access was denied", Host.toast());
        Host.run(200);
        ListView contacts = (ListView) af.findViewById(R.id.lv_phone_contact);
        assertEquals(0, contacts.getAdapter().getCount());

        // The permission is granted in the shadow as well, so the app's own permission check
        // agrees with the granted result.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        af.onRequestPermissionsResult(1000, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        loaded();
        // Contacts load asynchronously, so the test waits up to 3000 ms for the single row.
        Host.runUntil(() -> contacts.getAdapter().getCount() == 1, 3000);
        assertTrue(Host.texts(af).toString(), Host.texts(af).contains("Ann Reg"));
    }

    /** J20 + rules: remark input cut at weighted length 6, blank disables Complete; saved on server, tb_friend, list and profile. */
    @Test
    public void friendRemark() throws Exception {
        MainActivity main = befriend("7701306001", "7701306002");
        String b = uid("7701306002");
        ListView list = friendsTab(main);
        row(list, 2);
        Activity profile = Host.runUntil(FriendDetailActivity.class, 2000);
        loaded();
        // Opens the "more" popup, where the btn_select_local entry opens the remark screen.
        Host.click(R.id.txt_detail_more);
        popupClick(R.id.btn_select_local);
        Activity mark = Host.runUntil(ModifyMarkActivity.class, 2000);
        // The remark screen shows the friend's current nickname.
        assertTrue(Host.texts(mark).contains("Player6002"));
        EditText input = (EditText) mark.findViewById(R.id.et_friend_markname);
        View complete = mark.findViewById(R.id.txt_title_right);
        // With an empty input, Complete starts disabled.
        assertFalse(complete.isEnabled());
        // Whitespace alone counts as blank.
        type(input, "   ");
        assertFalse("blank keeps Complete disabled", complete.isEnabled());
        input.setText("");
        // 13 letters are typed and 12 remain: 12 letters reach the weighted limit of 6, and the
        // 13th is dropped with the toast.
        type(input, "Robertsonsons");
        assertEquals("Robertsonson", input.getText().toString());
        assertEquals("Maximum length reached", Host.toast());
        assertTrue(complete.isEnabled());
        input.setText("");
        type(input, "Bobby");
        // Complete saves the remark; the screen closes and the profile, FriendDao and the list all
        // show it.
        Host.click(R.id.txt_title_right);
        loaded();
        assertTrue(mark.isFinishing() || mark.isDestroyed());
        assertTrue(Host.texts(profile).contains("Bobby"));
        assertEquals("Bobby", new FriendDao().getFriend(b).getRemark());
        profile.onBackPressed();
        Host.run(200);
        assertTrue(Host.texts(main).toString(), Host.texts(main).contains("Bobby"));
        // the server keeps it: the profile loads it again
        row(list, 2);
        // Reopening the profile reloads it from the server.
        Activity again = Host.runUntil(FriendDetailActivity.class, 2000);
        loaded();
        assertTrue(Host.texts(again).contains("Bobby"));
    }

    /** J21: profile "more" > delete: toast, gone from the list, tb_friend and the server on both sides. */
    @Test
    public void deleteFriend() throws Exception {
        MainActivity main = befriend("7701307001", "7701307002");
        String b = uid("7701307002");
        ListView list = friendsTab(main);
        row(list, 2);
        Host.runUntil(FriendDetailActivity.class, 2000);
        loaded();
        Host.click(R.id.txt_detail_more);
        // In the "more" popup, the btn_select_take_camera entry deletes the friend.
        popupClick(R.id.btn_select_take_camera);
        loaded();
        assertEquals("Friend deleted", Host.toast());
        // After deleting, the app returns to the main screen.
        assertTrue(Host.top() instanceof MainActivity);
        assertFalse(Host.texts(main).toString(), Host.texts(main).contains("Player7002"));
        assertNull(new FriendDao().getFriend(b));
        // The server's friend list is empty for the first user, and after the switch below for the
        // second user too.
        assertEquals(0, ((List<?>) new FriendApi().getFriendList().getObject()).size());
        signInAgain("7701307002", "secret1");
        assertEquals(0, ((List<?>) new FriendApi().getFriendList().getObject()).size());
    }

    /** J22: Friends tab "invite" share popup shares the app link to WeChat, Moments and Facebook. */
    @Test
    public void inviteThroughShare() throws Exception {
        MainActivity main = Host.signIn("7701308001", "secret1");
        friendsTab(main);
        main.findViewById(R.id.rl_contact_invite).performClick();
        // Gives the share popup time to show.
        Host.run(50);
        PopupWindow share = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        popupClick(R.id.wechat_text);
        Host.run(100);
        assertEquals("Shared to WeChat", Host.toast());
        // Sharing closes the popup, so it is opened again before each following share.
        assertFalse(share.isShowing());
        main.findViewById(R.id.rl_contact_invite).performClick();
        popupClick(R.id.wechat_fri_text);
        Host.run(100);
        assertEquals("Shared to Moments", Host.toast());
        // the Facebook row opens Facebook's link (feed) dialog with the app's link; internet is an install-time permission
        shadowOf(Host.app()).grantPermissions(Manifest.permission.INTERNET);
        main.findViewById(R.id.rl_contact_invite).performClick();
        // The qq_fri_text entry is the row the test uses for Facebook.
        popupClick(R.id.qq_fri_text);
        Activity facebook = Host.runUntil(com.facebook.FacebookActivity.class, 1000);
        Intent fb = facebook.getIntent();
        // The dialog's arguments are nested: params sits inside the METHOD_ARGS bundle, and its
        // link must equal content_url.
        android.os.Bundle params = fb.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals(main.getString(R.string.content_url), params.getString("link"));
    }

    /** J16 rules: an empty keyword only toasts; no match shows zero counts; the own profile has no "add"; a club the user is not in opens the apply screen. */
    @Test
    public void searchRules() throws Exception {
        Host.servers();
        register("7701309001");
        register("7701309002");
        // The club is created by 7701309002, so 7701309001, who searches later, is not a member.
        Host.signIn("7701309002", "secret1");
        new GroupApi().createGroup("Club13Other", "44", "", new ArrayList<String>());
        MainActivity main = signInAgain("7701309001", "secret1");
        Activity search = openSearch(main);
        // An empty keyword only shows a toast; the result tabs stay hidden.
        searchFor(search, "");
        assertEquals("Please enter a search term", Host.toast());
        assertEquals(View.GONE, search.findViewById(R.id.search_view_tabs).getVisibility());
        searchFor(search, "nobody13");
        // A keyword that matches nothing still shows both tabs, each with a count of 0.
        assertTrue(Host.texts(search).containsAll(java.util.Arrays.asList("Club( 0 )", "WePoker( 0 )")));
        // the own profile offers no "add"
        searchFor(search, "7701309001");
        row(resultList(search, 1), 0);
        Activity own = Host.runUntil(FriendDetailActivity.class, 2000);
        loaded();
        // Searching one's own number opens one's own profile, which hides "add".
        assertEquals(View.GONE, own.findViewById(R.id.btn_add_friend).getVisibility());
        own.onBackPressed();
        Host.run(100);
        searchFor(search, "Club13Other");
        // A club the user is not in opens GroupApplyActivity instead of a chat.
        row(resultList(search, 0), 0);
        Host.runUntil(GroupApplyActivity.class, 2000);
    }

    // ---- helpers -------------------------------------------------------------------------

    /** Runs the app until the loading dialog of a server call has closed. */
    private static void loaded() throws Exception {
        // Passes when no dialog was ever shown or the latest one has closed; it waits up to 5000
        // ms.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 5000);
    }

    private static MainActivity signIn(String phone) throws Exception {
        MainActivity main = Host.signIn(phone, "secret1");
        // The uid is read from the signed-in user's info, so it is only available after the
        // sign-in.
        uids.put(phone, String.valueOf(TApplication.getUserInfo().getUid()));
        return main;
    }

    /**
     * Maps a phone number to its uid string. The map is static and is never cleared, so entries
     * persist across the tests in this class, and each test uses its own numbers.
     */
    private static final java.util.Map<String, String> uids = new java.util.HashMap<>();

    private static String uid(String phone) {
        // Returns null for a phone number that was never recorded.
        return uids.get(phone);
    }

    /** a signs in and asks b through the app's API; b signs in second and accepts; a signs in again. */
    private static MainActivity befriend(String a, String b) throws Exception {
        // Starts the servers itself, so callers of befriend must not do it again.
        Host.servers();
        // b has not signed in yet, so its uid is recorded from register's return value.
        uids.put(b, register(b));
        signIn(a);
        // The request goes through the API directly rather than through the screens.
        assertEquals("1", new FriendApi().applyAddFriend(uid(b), "hi").getStatus());
        signInAgain(b, "secret1");
        // b is a fresh user, so its only pending message is a's request; its sender uid and
        // message id identify it.
        ChatMessage m = (ChatMessage) ((List<?>) new FriendApi().getUserDealMsg().getObject()).get(0);
        // The value 1 is the choice that accepts the request, as this helper's comment states.
        assertEquals("1", new FriendApi().dealAddFriendMsg(m.getFriendUid(), m.getMessageId() + "", 1).getStatus());
        return signInAgain(a, "secret1");
    }

    /** Shows the Friends tab; returns its contact list. */
    private static ListView friendsTab(MainActivity main) throws Exception {
        main.findViewById(R.id.main_footbar_friendbtn).performClick();
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_contact);
        View header = list.getRefreshableView().getAdapter().getView(0, null, list); // the list's top row: "Loading…" while it refreshes
        // Waits up to 5000 ms until the header no longer shows the refreshing label.
        Host.runUntil(() -> !Host.textsOf(header).contains(main.getString(R.string.ptr_refreshing_label)), 5000);
        // Returns the inner ListView, so its positions include the header row.
        return list.getRefreshableView();
    }

    private static Activity openSearch(MainActivity main) throws Exception {
        main.findViewById(R.id.main_footbar_msgbtn).performClick();
        Host.run(50);
        // The conversation screen is the first fragment in the manager, looked up by its tag to
        // reach its view.
        View conv = main.getSupportFragmentManager().findFragmentByTag(
                main.getSupportFragmentManager().getFragments().get(0).getTag()).getView();
        // The title's right icon opens the popup that holds the "add friend" entry.
        conv.findViewById(R.id.iv_title_right).performClick();
        Host.run(50);
        popupClick(R.id.txt_add_friend);
        return Host.runUntil(MultSearchActivity.class, 2000);
    }

    private static void searchFor(Activity search, String keyword) throws Exception {
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        search.findViewById(R.id.txt_search).performClick();
        // Each search waits for the server call's dialog to close before the results are read.
        loaded();
    }

    private static ListView resultList(Activity search, int page) {
        // The fragments follow the tab order: 0 for clubs and 1 for users.
        return (ListView) ((MultSearchActivity) search).getSupportFragmentManager().getFragments().get(page)
                .getView().findViewById(R.id.lv_search_result);
    }

    private static void row(ListView lv, int pos) throws Exception {
        // Passes a view built by the adapter, not the on-screen child, so positions past the
        // visible rows also work.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        Host.run(50);
    }

    /** Types text as a keyboard does, one character at the cursor at a time. */
    private static void type(EditText input, String text) {
        for (char ch : text.toCharArray()) {
            // Inserts at the cursor, so each character passes through the field's filters and
            // watchers; Math.max turns a missing selection (-1) into position 0.
            input.getText().insert(Math.max(0, input.getSelectionStart()), String.valueOf(ch));
        }
    }

    /** Swipes a row of a SwipeMenuListView to the left and taps its first menu item. */
    private static void swipeAndTapMenu(ListView lv, int pos) throws Exception {
        // Converts the adapter position into a child index by subtracting the first visible
        // position.
        View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        // Starts 10 px from the right edge, halfway down the row.
        float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px each over 100 ms drag the row 600 px to the left.
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 600, y, 0));
        // Lets the menu finish opening before it is tapped.
        Host.run(300);
        // Child 1 of the row holds the swipe menu; child 0 of the menu is its first item.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        menu.getChildAt(0).performClick();
    }

    private static void popupClick(int id) throws Exception {
        PopupWindow p = shadowOf(Host.app()).getLatestPopupWindow();
        View v = p.getContentView().findViewById(id);
        if (v == null) {
            // Fails with the missing id instead of a NullPointerException.
            throw new AssertionError("no view " + id + " in popup");
        }
        v.performClick();
        Host.run(50);
    }

    /** Presses back until the main screen is on top. */
    private static MainActivity backToMain() throws Exception {
        // Presses back at most 6 times; if MainActivity is still not on top, the cast below fails.
        for (int i = 0; i < 6 && !(Host.top() instanceof MainActivity); i++) {
            Host.top().onBackPressed();
            Host.run(100);
        }
        return (MainActivity) Host.top();
    }

    /** The user signs out (Mine > Settings > log out) and another signs in on the login screen. */
    private static MainActivity signInAgain(String phone, String pw) throws Exception {
        MainActivity main = backToMain();
        main.findViewById(R.id.main_footbar_minebtn).performClick();
        Host.run(100);
        main.findViewById(R.id.setting_rl).performClick();
        Host.runUntil(SettingActivity.class, 2000);
        // The log-out button opens a popup, and its btn_select_exit entry confirms.
        Host.click(R.id.destory_btn);
        popupClick(R.id.btn_select_exit);
        Activity login = Host.runUntil(LoginActivity.class, 2000);
        ((EditText) login.findViewById(R.id.et_login_id)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(pw);
        Host.click(R.id.btn_login);
        MainActivity next = Host.runUntil(MainActivity.class, 5000);
        // Records the uid of whoever just signed in, as signIn does.
        uids.put(phone, String.valueOf(TApplication.getUserInfo().getUid()));
        return next;
    }

    /** The device's contacts provider: rows of (contact id, name, number, type); the app asks for type 2 (mobile). */
    public static class Contacts extends ContentProvider {
        /**
         * Each entry is {contact id, name, number, type}; tests clear and refill the list before
         * registering the provider.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows supply three values in the order id, name, number; MatrixCursor.addRow throws
            // if the projection does not have exactly three columns.
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] r : rows) {
                // A null selection returns every row. Any other selection returns only rows whose
                // type makes it equal exactly, e.g. data2='2' keeps type 2 and drops "Home Line"
                // (type 1).
                if (selection == null || selection.equals("data2='" + r[3] + "'")) {
                    c.addRow(new Object[]{r[0], r[1], r[2]});
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Reads are all the tests need; the remaining methods return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
