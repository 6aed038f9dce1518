package com.zalvorio.enwepoker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvorio.enwepoker.activity.AddGroupManagerActivity;
import com.zalvorio.enwepoker.activity.ChatActivity;
import com.zalvorio.enwepoker.activity.GroupApplyActivity;
import com.zalvorio.enwepoker.activity.GroupApplyActivity2;
import com.zalvorio.enwepoker.activity.GroupCreateActivity;
import com.zalvorio.enwepoker.activity.GroupDealMsgActivity;
import com.zalvorio.enwepoker.activity.GroupDealMsgDetailActivity;
import com.zalvorio.enwepoker.activity.GroupInstroEdit;
import com.zalvorio.enwepoker.activity.GroupDetailActivity;
import com.zalvorio.enwepoker.activity.GroupInviteMemberActivity;
import com.zalvorio.enwepoker.activity.GroupManagerActivity;
import com.zalvorio.enwepoker.activity.GroupMemberListActivity;
import com.zalvorio.enwepoker.activity.GroupTagEditActivity;
import com.zalvorio.enwepoker.activity.HotGroupActivity;
import com.zalvorio.enwepoker.activity.LaunchActivity;
import com.zalvorio.enwepoker.activity.LoginActivity;
import com.zalvorio.enwepoker.activity.MainActivity;
import com.zalvorio.enwepoker.activity.MyClubBarCodeActivity;
import com.zalvorio.enwepoker.activity.SearchClubActivity;
import com.zalvorio.enwepoker.activity.SearchResultActivity;
import com.zalvorio.enwepoker.activity.SettingActivity;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.model.ChatMessage;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.JoinRequest;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.ScreenShotUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.zalvorio.enwepoker.Host.register;
import static com.zalvorio.enwepoker.Host.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Club jobs J23-J35: club list, create, search, recommend, apply, detail, edit, members, admins, invite, leave, QR, requests. */
@RunWith(RobolectricTestRunner.class)
public class ClubsJobsTest {

    private static final String PW = "secret1";

    /** What the screens still load when a test ends finishes inside that test. */
    @After
    public void settle() throws Exception {
        Host.run(2000);
    }

    /** J24: a club made with a tag and a city from the country/province/city pickers reaches the server and the list. */
    @Test
    public void createClubWithTagAndCityFromPickers() throws Exception {
        openCreateClub("7701400001");
        Host.run(300);
        assertShows("0/5");
        ((EditText) Host.top().findViewById(R.id.et_group_create_name)).setText("Aces High");
        tapTag(R.id.view_group_create_tag, "Texas");
        Host.click(R.id.rl_group_create_address_change);
        tapRow(R.id.country_search_list, "United Kingdom");
        tapRow(R.id.country_search_list, "England");
        tapRow(R.id.country_search_list, "London");
        Host.runUntil(GroupCreateActivity.class, 3000);
        assertShows("London");
        Host.click(R.id.txt_title_right);
        Activity main = Host.runUntil(MainActivity.class, 3000);
        Host.run(300);
        List<String> shown = Host.texts(main);
        assertTrue(shown.toString(), shown.contains("Aces High") && shown.contains("London") && shown.contains("Texas"));
        Group g = club("Aces High");
        assertEquals("London", g.getArea());
        assertTrue(new GroupApi().getGroupInfo(g.getGroupId()).getStatus().equals("1"));
    }

    /** J23: the club list loads the user's clubs from the server, stores them, and a tap opens the club chat. */
    @Test
    public void clubListLoadsAndOpensClubChat() throws Exception {
        Host.signIn("7701400002", PW);
        new GroupApi().createGroup("River Rats", "Singapore", null, tags("Friends"));
        pullClubList();
        assertShows("River Rats");
        assertNotNull(new GroupDao().getGroup(owned("River Rats")));
        tapRow(R.id.lv_group, "River Rats");
        Host.runUntil(ChatActivity.class, 2000);
        assertShows("River Rats");
    }

    /** J25: search clubs by keyword (result opens the join screen) and by a hot city. */
    @Test
    public void searchClubsByKeywordAndByCity() throws Exception {
        register("7701400004");
        Host.signIn("7701400003", PW);
        new GroupApi().createGroup("Flop Masters", "Singapore", null, tags("Texas"));
        switchTo("7701400004");
        Host.click(R.id.main_footbar_friendbtn);
        Host.click(R.id.rl_group_hot_tab);
        SearchClubActivity search = Host.runUntil(SearchClubActivity.class, 2000);
        // by city: the hot-city grid shown before any search
        assertShows("Singapore");
        clickText(search.findViewById(R.id.city_recycler_view), "Singapore");
        Host.runUntil(SearchResultActivity.class, 2000);
        row(list(R.id.search_result_list), "Flop Masters");
        Host.top().onBackPressed();
        Host.runUntil(SearchClubActivity.class, 2000);
        // by keyword
        ((EditText) search.findViewById(R.id.et_search)).setText("Flop");
        Host.click(R.id.txt_search);
        tapRow(R.id.club_search_list, "Flop Masters");
        Host.runUntil(GroupApplyActivity.class, 2000);
        assertShows("Flop Masters");
    }

    /** J26: the club list's second tab shows recommended clubs the user is not in. */
    @Test
    public void recommendedClubsListsOthersClubs() throws Exception {
        register("7701400006");
        Host.signIn("7701400005", PW);
        new GroupApi().createGroup("Nuts Club", "Singapore", null, tags("Weekend"));
        switchTo("7701400006");
        Host.click(R.id.main_footbar_friendbtn);
        Host.click(R.id.rl_group_msg_tab);
        HotGroupActivity hot = Host.runUntil(HotGroupActivity.class, 2000);
        Host.run(300);
        row(list(R.id.lv_hot_group), "Nuts Club");
    }

    /** J27: a user applies to join a club with a message; the owner receives the request. */
    @Test
    public void applyToJoinReachesOwner() throws Exception {
        String applicant = register("7701400008");
        Host.signIn("7701400007", PW);
        new GroupApi().createGroup("Big Blinds", "Singapore", null, tags("Texas"));
        switchTo("7701400008");
        Host.click(R.id.main_footbar_friendbtn);
        Host.click(R.id.rl_group_msg_tab);
        Host.runUntil(HotGroupActivity.class, 2000);
        Host.run(300);
        tapRow(R.id.lv_hot_group, "Big Blinds");
        Host.runUntil(GroupApplyActivity.class, 2000);
        Host.run(300);
        Host.click(R.id.btn_group_apply);
        GroupApplyActivity2 form = Host.runUntil(GroupApplyActivity2.class, 2000);
        ((EditText) form.findViewById(R.id.et_send_message)).setText("Let me in");
        Host.click(R.id.txt_title_right);
        Host.runUntil(HotGroupActivity.class, 2000);
        assertToast(Host.app().getString(R.string.toast_send_request_apply_success));
        switchTo("7701400007");
        JoinRequest r = request(applicant);
        assertNotNull(r);
        assertEquals("Let me in", r.getContent());
    }

    /** J28: from the club chat the detail screen opens; private, create-table and mute switches reach the server. */
    @Test
    public void clubDetailSwitchesReachServer() throws Exception {
        Host.signIn("7701400009", PW);
        String gid = openDetailOfNewClub("Suited Connectors");
        GroupDetailActivity detail = (GroupDetailActivity) Host.top();
        assertShows("Suited Connectors");
        assertShows(gid);
        Host.click(R.id.splitbutton_private);
        Host.click(R.id.splitbutton_create_game);
        Host.click(R.id.splitbutton_distub);
        Host.run(300);
        Group g = (Group) new GroupApi().getGroupInfo(gid).getObject();
        assertEquals("1", g.isOpen());
        assertEquals("1", g.isAuth());
        assertEquals(1, g.getDisturb());
    }

    /** J29: the owner edits the club's name, intro and tags; the server and the detail screen show them. */
    @Test
    public void editClubNameIntroTags() throws Exception {
        Host.signIn("7701400010", PW);
        String gid = openDetailOfNewClub("Old Name");
        Host.click(R.id.iv_group_detail_more);
        tap(R.id.btn_second);
        GroupTagEditActivity edit = Host.runUntil(GroupTagEditActivity.class, 2000);
        ((EditText) edit.findViewById(R.id.et_group_name)).setText("New Name");
        ((EditText) edit.findViewById(R.id.et_group_instro)).setText("Friday games");
        addTag("Deep");
        Host.click(R.id.txt_title_right);
        GroupDetailActivity detail = Host.runUntil(GroupDetailActivity.class, 2000);
        assertShows("New Name");
        assertShows("Deep");
        Group g = (Group) new GroupApi().getGroupInfo(gid).getObject();
        assertEquals("New Name", g.getName());
        assertEquals("Friday games", g.getIntro());
        assertTrue(g.getNoSysTags().contains("Deep"));
    }

    /** J30: the owner removes a member from the member list. */
    @Test
    public void ownerRemovesMember() throws Exception {
        String gid = clubWithMember("7701400011", "7701400012", "Short Stacks");
        String member = memberUid;
        openDetail("Short Stacks");
        Host.click(R.id.rl_group_member_manager);
        GroupMemberListActivity list = Host.runUntil(GroupMemberListActivity.class, 2000);
        swipeDelete(R.id.lv_group_members, "Player0012");
        assertToast(list.getString(R.string.delet_member_tip));
        assertFalse(memberUids(gid).contains(member));
    }

    /** J31: the owner makes a member an admin. */
    @Test
    public void ownerAddsAdmin() throws Exception {
        String gid = clubWithMember("7701400013", "7701400014", "Pocket Pairs");
        openDetail("Pocket Pairs");
        Host.click(R.id.rl_group_manager_setting);
        Host.runUntil(GroupManagerActivity.class, 2000);
        tapRow(R.id.lv_group_manager, Host.app().getString(R.string.layout_add_admin));
        Host.runUntil(AddGroupManagerActivity.class, 2000);
        tapRow(R.id.lv_members, "Player0014");
        GroupManagerActivity managers = Host.runUntil(GroupManagerActivity.class, 2000);
        assertShows("Player0014");
        assertEquals(1, role(gid, memberUid));
    }

    /** J32: the owner invites a friend; confirm stays off until one is chosen; the friend gets the invitation. */
    @Test
    public void inviteFriendToClub() throws Exception {
        String friend = register("7701400016");
        Host.signIn("7701400015", PW);
        new FriendApi().applyAddFriend(friend, "hi");
        switchTo("7701400016");
        for (Object o : (List<?>) new FriendApi().getUserDealMsg().getObject()) {
            new FriendApi().dealAddFriendMsg(((ChatMessage) o).getFriendUid(), String.valueOf(((ChatMessage) o).getMessageId()), 1);
        }
        switchTo("7701400015");
        openDetailOfNewClub("Card Sharks");
        ViewGroup strip = (ViewGroup) Host.top().findViewById(R.id.ll_group_member);
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        GroupInviteMemberActivity invite = Host.runUntil(GroupInviteMemberActivity.class, 2000);
        assertFalse(invite.findViewById(R.id.txt_title_right).isEnabled());
        tapRow(R.id.lv_members, "Player0016");
        assertTrue(invite.findViewById(R.id.txt_title_right).isEnabled());
        Host.click(R.id.txt_title_right);
        Host.runUntil(GroupDetailActivity.class, 2000);
        switchTo("7701400016");
        List<JoinRequest> got = requests();
        assertEquals(1, got.size());
        assertEquals("Card Sharks", got.get(0).getGroupName());
    }

    /** J33: the owner disbands the club after confirming; it leaves the list, the device and the server. */
    @Test
    public void ownerDisbandsClub() throws Exception {
        Host.signIn("7701400017", PW);
        String gid = openDetailOfNewClub("Bad Beats");
        Host.click(R.id.iv_group_detail_more);
        tap(R.id.btn_first);
        tap(R.id.txt_dialog_right);
        Activity main = Host.runUntil(MainActivity.class, 3000);
        Host.run(300);
        assertFalse(Host.texts(main).contains("Bad Beats"));
        assertNull(new GroupDao().getGroup(gid));
        assertFalse(new GroupApi().getGroupInfo(gid).getStatus().equals("1"));
    }

    /** J34: the club QR screen shows the code and shares a screenshot of it to Wechat. */
    @Test
    public void clubQrCodeShownAndShared() throws Exception {
        Host.signIn("7701400018", PW);
        openDetailOfNewClub("Rivered");
        Host.click(R.id.rl_group_barcode);
        MyClubBarCodeActivity qr = Host.runUntil(MyClubBarCodeActivity.class, 2000);
        assertShows("Rivered");
        Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
        assertEquals(DensityUtils.dp2px(qr, 150), bm.getWidth());
        // a device with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(ScreenShotUtils.screenImagePath).delete();
        Host.click(R.id.iv_title_right);
        tap(R.id.wechat_text);
        assertToast(qr.getString(R.string.weixin_share_app_success));
        assertTrue(new File(ScreenShotUtils.screenImagePath).exists());
    }

    /**
     * J35: the owner sees the count of club messages on the Clubs page and opens them; agrees to one
     * join request, refuses another on its own screen; the count is gone and only the agreed
     * applicant is a member, at the server and in the applicant's club list.
     */
    @Test
    public void ownerAgreesToOneJoinRequestAndRefusesAnother() throws Exception {
        String applicant = register("7701400020");
        String refused = register("7701400031");
        Host.signIn("7701400019", PW);
        new GroupApi().createGroup("All In", "Singapore", null, tags("Texas"));
        String gid = owned("All In");
        switchTo("7701400020");
        new GroupApi().applyToGroup("hello", gid);
        switchTo("7701400031");
        new GroupApi().applyToGroup("me too", gid);
        switchTo("7701400019");
        Host.click(R.id.main_footbar_friendbtn);
        TextView badge = (TextView) Host.top().findViewById(R.id.rl_group_deal_msg).findViewById(R.id.txt_unread_msg);
        Host.runUntil(() -> "2".equals(badge.getText().toString()), 3000);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        Host.click(R.id.rl_group_deal_msg);
        Host.runUntil(GroupDealMsgActivity.class, 2000);
        tapIn(R.id.lv_group_deal_msg, "Player0020", R.id.btn_deal_add);
        assertTrue(memberUids(gid).contains(applicant));
        tapRow(R.id.lv_group_deal_msg, "Player0031");
        Host.runUntil(GroupDealMsgDetailActivity.class, 2000);
        Host.click(R.id.btn_refuse);
        Host.runUntil(GroupDealMsgActivity.class, 2000);
        assertShows(Host.app().getString(R.string.group_deal_msg_alread_refuse));
        assertEquals("2", request(refused).getStatus());
        assertFalse(memberUids(gid).contains(refused));
        Host.top().onBackPressed();
        Host.runUntil(MainActivity.class, 2000);
        assertEquals(View.GONE, badge.getVisibility());
        switchTo("7701400020");
        Host.click(R.id.main_footbar_friendbtn);
        assertShows("All In");
    }

    // ---- rules, branches and errors ----

    /** J24 checks: empty name, no tag, more than 4 tags, duplicate custom tag, empty custom tag, no city; club count limit. */
    @Test
    public void createClubChecks() throws Exception {
        GroupCreateActivity create = openCreateClub("7701400021");
        Host.run(300);
        Host.click(R.id.txt_title_right);
        assertToast(create.getString(R.string.create_group_name_none));
        ((EditText) create.findViewById(R.id.et_group_create_name)).setText("Checks");
        Host.click(R.id.txt_title_right);
        assertToast(create.getString(R.string.edit_group_tag_error2));
        // typing past 24 letters (weighted 12) cuts the name back
        EditText name = (EditText) create.findViewById(R.id.et_group_create_name);
        name.setText("ABCDEFGHIJKLMNOPQRSTUVWX");
        name.setSelection(name.length());
        name.getText().append("YZ");
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWX", name.getText().toString());
        assertToast(create.getString(R.string.edit_nickname_too_long));
        tapTag(R.id.view_group_create_tag, "Texas");
        Host.click(R.id.txt_title_right);
        assertToast(create.getString(R.string.edit_group_city_error));
        for (String t : new String[]{"Friends", "Weekend", "High stakes", "Beginners"}) {
            tapTag(R.id.view_group_create_tag, t);
        }
        Host.click(R.id.txt_title_right);
        assertToast(create.getString(R.string.edit_group_tag_error3));
        // custom tags: the add tile opens the dialog
        ViewGroup tagsView = (ViewGroup) create.findViewById(R.id.view_group_create_tag);
        tagsView.getChildAt(tagsView.getChildCount() - 1).performClick();
        Host.run(100);
        tap(R.id.txt_dialog_right);
        assertToast(create.getString(R.string.edittext_dialog_none));
        ((EditText) find(R.id.et_dialog_content)).setText("Texas");
        tap(R.id.txt_dialog_right);
        assertToast(create.getString(R.string.group_tag_exist));
        create.onBackPressed();
        Host.runUntil(MainActivity.class, 2000);
        // at the limit of owned clubs the create screen does not open
        for (int i = 0; i < 5; i++) {
            new GroupApi().createGroup("Limit " + i, "Singapore", null, tags("Texas"));
        }
        Host.click(R.id.rl_group_create_tab);
        Host.run(300);
        assertTrue(Host.top() instanceof MainActivity);
        assertToast(Host.app().getString(R.string.group_create_much));
    }

    /** J25 checks: empty keyword, no result. */
    @Test
    public void searchClubChecks() throws Exception {
        Host.signIn("7701400022", PW);
        Host.click(R.id.main_footbar_friendbtn);
        Host.click(R.id.rl_group_hot_tab);
        SearchClubActivity search = Host.runUntil(SearchClubActivity.class, 2000);
        Host.click(R.id.txt_search);
        assertToast(search.getString(R.string.enter_keyword));
        ((EditText) search.findViewById(R.id.et_search)).setText("No such club anywhere");
        Host.click(R.id.txt_search);
        Host.run(300);
        assertToast(search.getString(R.string.no_result));
    }

    /** J29 checks: empty name, the last tag stays, at most 4 tags, duplicate tag. */
    @Test
    public void editClubChecks() throws Exception {
        Host.signIn("7701400023", PW);
        openDetailOfNewClub("Edit Checks");
        Host.click(R.id.iv_group_detail_more);
        tap(R.id.btn_second);
        GroupTagEditActivity edit = Host.runUntil(GroupTagEditActivity.class, 2000);
        ((EditText) edit.findViewById(R.id.et_group_name)).setText("");
        Host.click(R.id.txt_title_right);
        assertToast(edit.getString(R.string.toast_group_name_edit_error));
        ViewGroup tagsView = (ViewGroup) edit.findViewById(R.id.view_group_create_tag);
        tagsView.getChildAt(0).findViewById(R.id.iv_remove).performClick();
        assertToast(edit.getString(R.string.toast_group_tag_delete_error));
        assertShows("Texas");
        addTag("Texas");
        assertToast(edit.getString(R.string.group_tag_exist));
        addTag("A");
        addTag("B");
        addTag("C");
        assertShows("4/4");
        tagsView.getChildAt(tagsView.getChildCount() - 1).performClick();
        Host.run(100);
        assertToast(edit.getString(R.string.group_tag_much));
    }

    /** J28/J33 branch: a plain member sees no admin rows and leaves the club (not disband); the owner keeps it. */
    @Test
    public void memberLeavesClub() throws Exception {
        String gid = clubWithMember("7701400024", "7701400025", "Leavers");
        switchTo("7701400025");
        openDetail("Leavers");
        assertTrue(Host.top().findViewById(R.id.rl_group_manager_setting).getVisibility() != View.VISIBLE);
        // the intro opens read-only
        Host.click(R.id.rl_group_instro);
        GroupInstroEdit intro = Host.runUntil(GroupInstroEdit.class, 2000);
        assertFalse(intro.findViewById(R.id.et_group_instro).isEnabled());
        intro.onBackPressed();
        Host.runUntil(GroupDetailActivity.class, 2000);
        Host.click(R.id.iv_group_detail_more);
        tap(R.id.btn_first);
        tap(R.id.txt_dialog_right);
        Activity main = Host.runUntil(MainActivity.class, 3000);
        Host.run(300);
        assertFalse(Host.texts(main).contains("Leavers"));
        assertFalse(memberUids(gid).contains(memberUid));
        assertTrue(new GroupApi().getGroupInfo(gid).getStatus().equals("1"));
    }

    /** J25 branch: a member's search result opens the club chat, not the join screen. */
    @Test
    public void memberSearchResultOpensChat() throws Exception {
        Host.signIn("7701400026", PW);
        new GroupApi().createGroup("Own Search", "Singapore", null, tags("Texas"));
        Host.click(R.id.main_footbar_friendbtn);
        Host.click(R.id.rl_group_hot_tab);
        SearchClubActivity search = Host.runUntil(SearchClubActivity.class, 2000);
        ((EditText) search.findViewById(R.id.et_search)).setText("Own Search");
        Host.click(R.id.txt_search);
        tapRow(R.id.club_search_list, "Own Search");
        Host.runUntil(ChatActivity.class, 2000);
        assertShows("Own Search");
    }

    /** J35 branch: an invited user agrees to an invitation in the club messages, then deletes the message. */
    @Test
    public void invitedUserAgreesAndDeletesMessage() throws Exception {
        String invited = register("7701400028");
        Host.signIn("7701400027", PW);
        new GroupApi().createGroup("Invites", "Singapore", null, tags("Texas"));
        String gid = owned("Invites");
        Friend f = new Friend();
        f.setFriendUid(invited);
        ArrayList<Friend> fl = new ArrayList<>();
        fl.add(f);
        new GroupApi().inviteToGroup(gid, fl);
        switchTo("7701400028");
        Host.click(R.id.main_footbar_friendbtn);
        Host.click(R.id.rl_group_deal_msg);
        Host.runUntil(GroupDealMsgActivity.class, 2000);
        tapIn(R.id.lv_group_deal_msg, "Player0027", R.id.btn_deal_add);
        assertTrue(memberUids(gid).contains(invited));
        swipeDelete(R.id.lv_group_deal_msg, "Player0027");
        Host.runUntil(() -> requests().isEmpty(), 2000);
        assertTrue(requests().isEmpty());
        Host.top().onBackPressed();
        Host.runUntil(MainActivity.class, 2000);
        assertShows("Invites");
    }

    /** J28/J29 rows: the share row shares the club to Wechat; the owner edits the intro on its own screen; the pencil opens the edit screen. */
    @Test
    public void clubDetailShareIntroAndNameRows() throws Exception {
        Host.signIn("7701400032", PW);
        String gid = openDetailOfNewClub("Row Club");
        Host.click(R.id.rl_group_share);
        tap(R.id.wechat_text);
        assertToast(Host.app().getString(R.string.weixin_share_app_success));
        Host.click(R.id.rl_group_instro);
        GroupInstroEdit intro = Host.runUntil(GroupInstroEdit.class, 2000);
        ((EditText) intro.findViewById(R.id.et_group_instro)).setText("Cash games nightly");
        Host.click(R.id.txt_title_right);
        Host.runUntil(GroupDetailActivity.class, 2000);
        assertShows("Cash games nightly");
        assertEquals("Cash games nightly", ((Group) new GroupApi().getGroupInfo(gid).getObject()).getIntro());
        Host.click(R.id.iv_group_edit_name);
        GroupTagEditActivity edit = Host.runUntil(GroupTagEditActivity.class, 2000);
        assertEquals("Row Club", ((EditText) edit.findViewById(R.id.et_group_name)).getText().toString());
    }

    /** J27 branch: a club link opens the join screen; after sending, the form stays (no caller to go back to). */
    @Test
    public void applyFromClubLink() throws Exception {
        register("7701400030");
        Host.signIn("7701400029", PW);
        new GroupApi().createGroup("Linked", "Singapore", null, tags("Texas"));
        String gid = owned("Linked");
        switchTo("7701400030");
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("enwepoker://openapp?gid=" + gid))
                .setClassName(Host.app(), LaunchActivity.class.getName()));
        Host.runUntil(GroupApplyActivity.class, 5000);
        assertShows("Linked");
        Host.click(R.id.btn_group_apply);
        Host.runUntil(GroupApplyActivity2.class, 2000);
        Host.click(R.id.txt_title_right);
        assertToast(Host.app().getString(R.string.toast_send_request_apply_success));
        assertTrue(Host.top() instanceof GroupApplyActivity2);
    }

    /** J29: a club intro over 50 letters survives a save that changes only the name on the edit screen. */
    @Test
    public void editNameKeepsLongIntro() throws Exception {
        Host.signIn("7701400033", PW);
        String gid = openDetailOfNewClub("Long Intro");
        String longIntro = "Weekly Texas holdem games every Friday night, friendly players of all levels join";
        Host.click(R.id.rl_group_instro);
        GroupInstroEdit intro = Host.runUntil(GroupInstroEdit.class, 2000);
        ((EditText) intro.findViewById(R.id.et_group_instro)).setText(longIntro);
        Host.click(R.id.txt_title_right);
        Host.runUntil(GroupDetailActivity.class, 2000);
        Host.click(R.id.iv_group_edit_name);
        GroupTagEditActivity edit = Host.runUntil(GroupTagEditActivity.class, 2000);
        ((EditText) edit.findViewById(R.id.et_group_name)).setText("Short Name");
        Host.click(R.id.txt_title_right);
        Host.runUntil(GroupDetailActivity.class, 2000);
        Group g = (Group) new GroupApi().getGroupInfo(gid).getObject();
        assertEquals("Short Name", g.getName());
        assertEquals(longIntro, g.getIntro());
    }

    /** J24: an ordinary tag is only selected, the add tile only opens the dialog; the club gets exactly the chosen tags. */
    @Test
    public void createClubTagTapsSelectOnlyTags() throws Exception {
        GroupCreateActivity create = openCreateClub("7701400034");
        ((EditText) create.findViewById(R.id.et_group_create_name)).setText("Tag Taps");
        ViewGroup tagsView = (ViewGroup) create.findViewById(R.id.view_group_create_tag);
        Host.runUntil(() -> textsOf(tagsView).contains("Friends"), 3000);
        for (String t : new String[]{"Texas", "Friends"}) {
            tagsView.getChildAt(textsOf(tagsView).indexOf(t)).performClick();
            Host.run(100);
            assertNull("add-tag dialog on tapping " + t, findOrNull(R.id.et_dialog_content));
        }
        tagsView.getChildAt(tagsView.getChildCount() - 1).performClick();
        Host.run(100);
        assertNotNull(findOrNull(R.id.et_dialog_content));
        tap(R.id.txt_dialog_left);
        Host.click(R.id.rl_group_create_address_change);
        tapRow(R.id.country_search_list, "Singapore");
        Host.runUntil(GroupCreateActivity.class, 3000);
        Host.click(R.id.txt_title_right);
        Host.runUntil(MainActivity.class, 3000);
        Group g = (Group) new GroupApi().getGroupInfo(owned("Tag Taps")).getObject();
        List<String> got = new ArrayList<>(g.getSysTags());
        if (g.getNoSysTags() != null) {
            got.addAll(g.getNoSysTags());
        }
        java.util.Collections.sort(got);
        assertEquals(tags("Friends", "Texas"), got);
    }

    /** J24: in the city picker, clearing the search shows the full list again and a tap picks that row; a second pull adds no rows. */
    @Test
    public void cityPickerSearchClearedPicksFromFullList() throws Exception {
        openCreateClub("7701400035");
        Host.click(R.id.rl_group_create_address_change);
        tapRow(R.id.country_search_list, "United Kingdom");
        tapRow(R.id.country_search_list, "England");
        ListView cities = list(R.id.country_search_list);
        row(cities, "London");
        PullToRefreshListView pull = (PullToRefreshListView) Host.top().findViewById(R.id.country_search_list);
        pull.setRefreshing(true);
        Host.run(500);
        assertEquals(2, cities.getAdapter().getCount() - cities.getHeaderViewsCount() - cities.getFooterViewsCount());
        EditText search = (EditText) Host.top().findViewById(R.id.et_search);
        search.setText("Man");
        Host.run(100);
        search.setText("");
        Host.run(100);
        tapRow(R.id.country_search_list, "London");
        Host.runUntil(GroupCreateActivity.class, 3000);
        assertShows("London");
    }

    // ---- helpers of this area ----

    private static String memberUid;

    private static ArrayList<String> tags(String... t) {
        ArrayList<String> l = new ArrayList<>();
        for (String s : t) {
            l.add(s);
        }
        return l;
    }

    /** The latest toast, waiting for it up to 2 s of device time. */
    private static void assertToast(String expected) throws Exception {
        Host.runUntil(() -> expected.equals(Host.toast()), 2000);
        assertEquals(expected, Host.toast());
    }

    /** Another user on this device: the current one logs out in the settings, the other logs in. */
    private static MainActivity switchTo(String phone) throws Exception {
        Host.run(500);
        while (!(Host.top() instanceof MainActivity)) {
            Host.top().onBackPressed();
            Host.run(100);
        }
        Host.click(R.id.main_footbar_minebtn);
        Host.click(R.id.setting_rl);
        Host.runUntil(SettingActivity.class, 2000);
        // what the screens behind still load finishes first, as it would before a user's next tap
        Host.run(1500);
        Host.click(R.id.destory_btn);
        tap(R.id.btn_select_exit);
        LoginActivity login = Host.runUntil(LoginActivity.class, 3000);
        ((EditText) login.findViewById(R.id.et_login_id)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(PW);
        Host.click(R.id.btn_login);
        return Host.runUntil(MainActivity.class, 5000);
    }

    /** Pulls the club list down, which reloads it from the server. */
    private static void pullClubList() throws Exception {
        Host.click(R.id.main_footbar_friendbtn);
        PullToRefreshListView lv = (PullToRefreshListView) Host.top().findViewById(R.id.lv_group);
        View header = lv.getRefreshableView().getAdapter().getView(0, null, lv); // the list's top row: "Loading…" while it refreshes
        String loading = lv.getContext().getString(R.string.ptr_refreshing_label);
        // a user pulls once the list has finished its own loading
        Host.runUntil(() -> !textsOf(header).contains(loading), 3000);
        lv.setRefreshing(true);
        Host.runUntil(() -> !textsOf(header).contains(loading), 3000);
    }

    /** The club of that name as the server lists it for the current user. */
    @SuppressWarnings("unchecked")
    private static Group club(String name) {
        Object o = new GroupApi().getGroupList().getObject();
        if (o instanceof List) {
            for (Group g : (List<Group>) o) {
                if (name.equals(g.getName())) {
                    return g;
                }
            }
        }
        return null;
    }

    private static String owned(String name) {
        Group g = club(name);
        return g == null ? null : g.getGroupId();
    }

    @SuppressWarnings("unchecked")
    private static List<String> memberUids(String gid) {
        List<String> out = new ArrayList<>();
        Object o = new GroupApi().getGroupMembers(gid).getObject();
        if (o instanceof List) {
            for (GroupMember m : (List<GroupMember>) o) {
                out.add(m.getUid());
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static int role(String gid, String uid) {
        for (GroupMember m : (List<GroupMember>) new GroupApi().getGroupMembers(gid).getObject()) {
            if (m.getUid().equals(uid)) {
                return m.getRole();
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static List<JoinRequest> requests() {
        Object o = new GroupApi().getGroupDealMessages().getObject();
        return o instanceof List ? (List<JoinRequest>) o : new ArrayList<JoinRequest>();
    }

    private static JoinRequest request(String from) {
        for (JoinRequest r : requests()) {
            if (from.equals(r.getFriendUid())) {
                return r;
            }
        }
        return null;
    }

    /**
     * A club of owner's with member in it: the owner invites the member, who agrees. Ends signed
     * in as the owner, on the main screen; memberUid is set.
     */
    private static String clubWithMember(String owner, String member, String name) throws Exception {
        memberUid = register(member);
        Host.signIn(owner, PW);
        new GroupApi().createGroup(name, "Singapore", null, tags("Texas"));
        String gid = owned(name);
        Friend f = new Friend();
        f.setFriendUid(memberUid);
        ArrayList<Friend> fl = new ArrayList<>();
        fl.add(f);
        new GroupApi().inviteToGroup(gid, fl);
        switchTo(member);
        for (JoinRequest r : requests()) {
            new GroupApi().dealInviteGroupMessage(r.getFriendUid(), r.getGroupId(), r.getMessageId(), 1);
        }
        switchTo(owner);
        return gid;
    }

    /** Creates a club through the app's API, then opens it: club list, club chat, detail. Returns its id. */
    private static GroupCreateActivity openCreateClub(String phone) throws Exception {
        Host.signIn(phone, PW);
        Host.click(R.id.main_footbar_friendbtn);
        Host.click(R.id.rl_group_create_tab);
        return Host.runUntil(GroupCreateActivity.class, 3000);
    }

    private static String openDetailOfNewClub(String name) throws Exception {
        new GroupApi().createGroup(name, "Singapore", null, tags("Texas"));
        String gid = owned(name);
        pullClubList();
        openDetail(name);
        return gid;
    }

    private static void openDetail(String name) throws Exception {
        Host.click(R.id.main_footbar_friendbtn);
        Host.run(300);
        tapRow(R.id.lv_group, name);
        Host.runUntil(ChatActivity.class, 2000);
        Host.click(R.id.iv_title_right);
        Host.runUntil(GroupDetailActivity.class, 2000);
        Host.run(300);
    }

    /** Adds a custom tag on the tag edit screen: add tile, dialog, confirm. */
    private static void addTag(String tag) throws Exception {
        ViewGroup tagsView = (ViewGroup) Host.top().findViewById(R.id.view_group_create_tag);
        tagsView.getChildAt(tagsView.getChildCount() - 1).performClick();
        Host.run(100);
        ((EditText) find(R.id.et_dialog_content)).setText(tag);
        tap(R.id.txt_dialog_right);
    }

    /** Taps a tag of a tag layout by its text, and closes the add-tag dialog the tap opens. */
    private static void tapTag(int layoutId, String text) throws Exception {
        ViewGroup tagsView = (ViewGroup) Host.top().findViewById(layoutId);
        // the server's tags arrive after the screen opens
        Host.runUntil(() -> textsOf(tagsView).contains(text), 3000);
        for (int i = 0; i < tagsView.getChildCount(); i++) {
            if (text.equals(((TextView) tagsView.getChildAt(i)).getText().toString())) {
                tagsView.getChildAt(i).performClick();
                Host.run(100);
                View cancel = findOrNull(R.id.txt_dialog_left);
                if (cancel != null) {
                    cancel.performClick();
                }
                Host.run(100);
                return;
            }
        }
        throw new AssertionError("no tag " + text);
    }

    /** The list view of an id: a pull-to-refresh list's inner list, or the list itself. */
    private static ListView list(int listId) {
        View v = Host.top().findViewById(listId);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** Taps the row of a list that shows the text (its own click handler, else the list's). */
    private static void tapRow(int listId, String text) throws Exception {
        ListView lv = list(listId);
        int i = row(lv, text);
        View v = lv.getAdapter().getView(i, null, lv);
        if (!v.performClick()) {
            lv.performItemClick(v, i, lv.getAdapter().getItemId(i));
        }
        Host.run(300);
    }

    /** The position of the list row that shows the text, waiting up to 3 s of device time for it. */
    private static int row(ListView lv, String text) throws Exception {
        for (int t = 0; t <= 3000; t += 100) {
            ListAdapter a = lv.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (textsOf(a.getView(i, null, lv)).contains(text)) {
                    return i;
                }
            }
            Host.run(100);
        }
        throw new AssertionError("no row " + text + " on " + Host.top() + " " + Host.texts(Host.top()));
    }

    /** Waits up to 3 s of device time until the screen on top shows the text. */
    private static void assertShows(String text) throws Exception {
        Host.runUntil(() -> Host.texts(Host.top()).contains(text), 3000);
        assertTrue(text + " not in " + Host.texts(Host.top()), Host.texts(Host.top()).contains(text));
    }

    /** Taps a view inside the list row that shows the text. */
    private static void tapIn(int listId, String text, int viewId) throws Exception {
        ListView lv = list(listId);
        lv.getAdapter().getView(row(lv, text), null, lv).findViewById(viewId).performClick();
        Host.run(300);
    }

    /** Swipes the row that shows the text and taps its delete item. */
    private static void swipeDelete(int listId, String text) throws Exception {
        ListView lv = list(listId);
        View v = lv.getAdapter().getView(row(lv, text), null, lv);
        ((ViewGroup) ((ViewGroup) v).getChildAt(1)).getChildAt(0).performClick();
        Host.run(300);
    }

    private static void clickText(View root, String text) throws Exception {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            (v == null ? root : v).performClick();
            Host.run(300);
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (textsOf(((ViewGroup) root).getChildAt(i)).contains(text)) {
                    clickText(((ViewGroup) root).getChildAt(i), text);
                    return;
                }
            }
        }
    }

    /** A view of the newest window (activity, popup, dialog) that has it. */
    private static View findOrNull(int id) {
        List<View> roots = ((ShadowWindowManagerImpl) Shadow.extract(Host.top().getWindowManager())).getViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return Host.top().findViewById(id);
    }

    private static View find(int id) {
        View v = findOrNull(id);
        if (v == null) {
            throw new AssertionError("no view " + id + " in any window of " + Host.top());
        }
        return v;
    }

    /** Taps a view in a popup or dialog as well as on the screen. */
    private static void tap(int id) throws Exception {
        find(id).performClick();
        Host.run(300);
    }
}
