/*
 * Robolectric tests of the career and records screens. Each test signs a user in through Host and
 * stores records on the fake API server with putRecord. It then taps through the career tab and
 * checks the texts, popups, dialogs, toasts and web view URLs the screens show. The game builder
 * makes one finished-game record whose list row, settlement, per-user result, hand_list, maxplay
 * and hands entries all use the same uid and pokerid. That lets the list, result, win/loss detail,
 * hands and replay screens all open from one record. Helpers tap list rows, popup items and dialog
 * buttons. openGameDetail is the shared path to a game's Details tab, and backToMain returns to
 * the main screen between sections.
 */
package com.zalvorio.enwepoker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvorio.enwepoker.activity.BrandProfilesActivity;
import com.zalvorio.enwepoker.activity.DataGroupActivity;
import com.zalvorio.enwepoker.activity.GamePlayerRecordActivity;
import com.zalvorio.enwepoker.activity.MainActivity;
import com.zalvorio.enwepoker.activity.PokerHandActivity;
import com.zalvorio.enwepoker.activity.PokerHandsReviewActivity;
import com.zalvorio.enwepoker.activity.RecordActivity;
import com.zalvorio.enwepoker.activity.RecordSearchActivity;
import com.zalvorio.enwepoker.activity.WinLoseRecordActivity;
import com.zalvorio.enwepoker.api.CareerRecordApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Career and records jobs J46-J50: career overview, game records, hands and replay, collections, statistics. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

    /**
     * A finished game of the user, as the game would leave it: one row of the list, the table's
     * settlement, the user's own result (best hand only when withBestHand), the biggest-win hand
     * and the game's hands (only when withHands).
     */
    private static JSONObject game(String pokerid, String uid, long time, boolean withBestHand, boolean withHands) throws Exception {
        // One object is used for user_info and for the settle entries tuhao, fish and mvp, so each
        // of them names the same uid.
        JSONObject me = new JSONObject().put("uid", uid);
        // hand_list stays an empty object when withBestHand is false. Even with it, only most_win
        // is filled, so any other best or worst hand is absent; the no-hand-data check on
        // give_up_rl depends on that.
        JSONObject handList = new JSONObject();
        if (withBestHand) {
            // The hand_id "3" and the time 600 s after the game start match the one entry put into
            // hands below, so the best-hand row and the hands list refer to the same hand. The
            // replay tests expect hand_id=3 in the review URL.
            handList.put("most_win", new JSONObject().put("desc", "Winning most hand").put("hand_id", "3")
                    .put("hand_cards", new JSONArray().put(12).put(51)).put("win_chips", 150).put("big_blind", 2).put("small_blind", 1).put("time", time + 600));
        }
        JSONArray hands = new JSONArray();
        // With withHands false the hands array stays empty; the empty-lists test uses that to
        // reach the no-record message on the hands screen.
        if (withHands) {
            hands.put(new JSONObject().put("hand_id", "3").put("pokerid", pokerid).put("note", "").put("big_blind", 2).put("small_blind", 1)
                    .put("previous_bet", 0).put("chips", 150).put("card", new JSONArray().put(12).put(51)).put("time", time + 600));
        }
        // time is in seconds, like now(), and settle.pokerstart carries the same value as a
        // string. The table is named "Table " + pokerid, the text the list checks look for. The
        // buy-in of 200 ends at 320, a difference of 120 that agrees with detail.coin and with the
        // "+120" the result test expects. r_in "40%" is what the Details tab shows as "VPIP: 40%".
        // In maxplay, before_open holds a raise and opened_three a bet, which give the Raise and
        // Bet texts of the win/loss detail.
        return new JSONObject().put("users", new JSONArray().put(uid)).put("time", time)
                .put("detail", new JSONObject().put("pokerid", pokerid).put("time", "2026-12-15 12:00").put("name", "Table " + pokerid)
                        .put("coin", "120").put("blind", "1/2").put("timeconsuming", 3600).put("previous_bet", 0))
                .put("settle", new JSONObject().put("pokerid", pokerid).put("pokername", "Table " + pokerid).put("pokerblind", "1/2")
                        .put("previous_bet", "0").put("pokerstart", "" + time).put("totalhands", "12").put("bigbase", "2")
                        .put("totalbuyin", "200").put("buyincoin", "200").put("pokercreator", "Dealer Dan")
                        .put("buyinlist", new JSONArray().put(new JSONObject().put("uid", uid).put("buyincoin", "200").put("pokercoin", "320")))
                        .put("tuhao", me).put("fish", me).put("mvp", me))
                .put("usersettle", new JSONObject().put(uid, new JSONObject().put("lose_total", "50").put("win_total", "170")
                        .put("user_info", me)
                        .put("user_ratio", new JSONObject().put("r_win", "50%").put("r_in", "40%").put("r_sd", "30%").put("r_sf", "20%").put("r_jin", "10%").put("totalhands", "12"))
                        .put("hand_list", handList)
                        .put("lose_list", new JSONArray().put(new JSONObject().put("uid", uid).put("chips", "170")))
                        .put("win_list", new JSONArray().put(new JSONObject().put("uid", uid).put("chips", "50")))))
                .put("maxplay", new JSONObject().put("1", new JSONObject().put("small_blind", "1").put("big_blind", "2").put("previous_bet", "0")
                        .put("share_cards", new JSONArray().put(10).put(20).put(30).put(40).put(50))
                        .put("played_players", new JSONObject().put(uid, new JSONArray().put("BTN").put("Me").put("320").put("[12,51]").put("")))
                        .put("before_open", new JSONArray().put(new JSONArray().put(uid).put("raise").put("6")))
                        .put("opened_three", new JSONArray().put(new JSONArray().put(uid).put("bet").put("10")))
                        .put("opened_four", new JSONArray()).put("opened_five", new JSONArray())
                        .put("settle_data", new JSONObject().put(uid, new JSONArray().put("150")))))
                .put("hands", hands);
    }

    /**
     * Returns the signed-in user's uid as a string, the key used by stats, usersettle, buyinlist
     * and played_players. Call it only after Host.signIn, because it reads the current user.
     */
    private static String uid() {
        return "" + TApplication.getUserInfo().getUid();
    }

    private static long now() {
        // Returns Unix time in seconds, the unit of the records' time fields. The records test
        // places one game 60 s before it and one 10 days before it.
        return System.currentTimeMillis() / 1000;
    }

    private static void tapRow(int listId, int position) {
        // Looks the list up on the current top activity. A PullToRefreshListView wraps the real
        // ListView, so the inner view is taken from it.
        View v = Host.top().findViewById(listId);
        ListView lv = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
        // The row view is built from the adapter and handed to performItemClick, so the item
        // listener receives a real view; position also serves as the id. Callers pass 1 for the
        // first game of record_list but 0 for the hands and saved-hands lists.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private static PopupWindow popup() {
        // Returns the most recent PopupWindow that Robolectric recorded for the app. Callers must
        // open the popup they want first, or they get an earlier one.
        return shadowOf(Host.app()).getLatestPopupWindow();
    }

    /** Taps an item of the title-right popup of the replay. */
    private static void tapMenu(int id) throws Exception {
        // The title-right icon opens the replay's popup, and the item is then looked up in that
        // popup's content view. The closing Host.run(1000) gives the click's work time to end
        // before the caller checks toasts or screens.
        Host.click(R.id.iv_title_right);
        popup().getContentView().findViewById(id).performClick();
        Host.run(1000);
    }

    /** Names the hand in the open collection dialog and confirms. */
    private static Dialog nameHand(String name) throws Exception {
        // Takes the latest dialog, which must be the naming dialog the menu tap just opened.
        // collection_rl is its confirm button. The dialog is returned so callers can check that it
        // closed on an accepted name or stayed open on a rejected one.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.eidt_name_text)).setText(name);
        d.findViewById(R.id.collection_rl).performClick();
        Host.run(1000);
        return d;
    }

    private static void backToMain() throws Exception {
        // Finishes top activities one at a time until MainActivity is on top. The short run after
        // each finish lets the activity below resume before the next check. MainActivity must be
        // in the back stack, because the loop has no other exit.
        while (!(Host.top() instanceof MainActivity)) {
            Host.top().finish();
            Host.run(300);
        }
    }

    /** Career tab -> records -> the first game -> its "Details" tab. */
    private static Activity openGameDetail() throws Exception {
        // Path: the career footbar tab, then the records row. Row 1 of record_list opens the first
        // game's result, which starts on its settlement view, and right_btn switches to the user's
        // Details view. The activity returned is what Host.run reports after the last wait.
        Host.click(R.id.main_footbar_recordbtn);
        Host.run(500);
        Host.click(R.id.rl_record);
        Host.runUntil(RecordActivity.class, 1000);
        Host.run(1000);
        tapRow(R.id.record_list, 1);
        Host.runUntil(GamePlayerRecordActivity.class, 1000);
        Host.run(1000);
        Host.click(R.id.right_btn);
        return Host.run(1500);
    }

    /** J46: the career tab shows the user's totals and rates; a stat opens its explanation bubble. */
    @Test
    public void careerOverviewShowsTotalsAndExplainsAStat() throws Exception {
        Host.signIn("7704600001", "secret1");
        // The stats record is keyed by uid and holds a career object. Every value is distinct, so
        // each can be found by an exact text match below.
        Host.servers().api.putRecord("stats", new JSONObject().put(uid(), new JSONObject().put("career", new JSONObject()
                .put("total_time", 42).put("total_hands", 1234).put("single_highest", 900).put("single_hand_highest", 450)
                .put("winning", "27%").put("rate_of_entry", "31%").put("exciting_progress", "12%").put("flop_winning", "44%")
                .put("fill_again", "8%").put("fill_keep", "55%").put("total_buy", 3000))));
        Host.click(R.id.main_footbar_recordbtn);
        Activity a = Host.run(1000);
        List<String> texts = Host.texts(a);
        // Texts must match whole: "27%" must be a TextView's entire text, not part of one.
        for (String s : new String[]{"42", "1234", "900", "450", "27%", "31%", "12%", "44%", "8%", "55%", "3000"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        // win_rl is the win-rate row. Its tap must open a popup whose texts, gathered by
        // popupTexts, include the win_content string.
        Host.click(R.id.win_rl);
        assertTrue(popup().isShowing());
        assertTrue(String.valueOf(popupTexts()), popupTexts().contains(a.getString(R.string.win_content)));
    }

    private static List<String> popupTexts() {
        // Flattens the latest popup's view tree into the texts of its TextViews, in depth-first
        // order.
        List<String> out = new java.util.ArrayList<>();
        collect(popup().getContentView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Buttons count as well, since Button extends TextView. A view that is not a ViewGroup
        // ends the recursion.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** J47: records list, the date filter, a game's result (both tabs) and its win/loss detail. */
    @Test
    public void gameRecordsFilterResultAndWinLossDetail() throws Exception {
        Host.signIn("7704700001", "secret1");
        // There are two games, one a minute old and one ten days old, so the date filter has
        // exactly one record to keep and one to drop.
        Host.servers().api.putRecord("4701", game("4701", uid(), now() - 60, true, true));
        Host.servers().api.putRecord("4702", game("4702", uid(), now() - 10 * 24 * 3600, true, true));
        Host.click(R.id.main_footbar_recordbtn);
        Host.run(500);
        Host.click(R.id.rl_record);
        Activity a = Host.runUntil(RecordActivity.class, 1000);
        Host.run(1000);
        assertTrue(Host.texts(a).contains("Table 4701"));
        assertTrue(Host.texts(a).contains("Table 4702"));

        // date filter: today only
        Host.click(R.id.record_date_rl);
        Host.runUntil(RecordSearchActivity.class, 1000);
        // The search screen is confirmed without changes. The result must keep the recent game and
        // drop the ten-day-old one.
        Host.click(R.id.btn_search_confirm);
        a = Host.runUntil(RecordActivity.class, 1000);
        Host.run(1000);
        assertTrue(Host.texts(a).contains("Table 4701"));
        assertFalse(Host.texts(a).contains("Table 4702"));

        // the game's result: settlement tab, then the user's details
        tapRow(R.id.record_list, 1);
        a = Host.runUntil(GamePlayerRecordActivity.class, 1000);
        Host.run(1000);
        assertTrue(Host.texts(a).contains("Dealer Dan"));
        assertTrue(Host.texts(a).contains("Table 4701"));
        // The Details tab takes longer (1500) than the other waits before its texts are read.
        Host.click(R.id.right_btn);
        Host.run(1500);
        List<String> texts = Host.texts(a);
        assertTrue(texts.toString(), texts.contains("VPIP: 40%"));
        assertTrue(texts.contains("+120"));
        // share the result's screenshot to Moments
        Host.click(R.id.share_ll);
        // The share item is looked up in the share popup that share_ll opened. Only the success
        // toast is checked.
        popup().getContentView().findViewById(R.id.wechat_fri_text).performClick();
        Host.run(300);
        assertEquals(a.getString(R.string.weixin_circle_of_app_success), Host.toast());

        // win/loss detail: blinds, board and the actions per street
        Host.click(R.id.win_detaile_rl);
        // The win/loss detail is checked for the 1/2 blinds and the capitalised Raise and Bet that
        // come from the lowercase actions in before_open and opened_three.
        a = Host.runUntil(WinLoseRecordActivity.class, 1000);
        Host.run(1000);
        texts = Host.texts(a);
        assertTrue(texts.toString(), texts.contains("1/2"));
        assertTrue(texts.contains("Raise"));
        assertTrue(texts.contains("Bet"));
    }

    /** J47: under "Your game" the result lists the user alone, however many others played; the largest win comes first. */
    @Test
    public void ownRowOnlyUnderYourGame() throws Exception {
        // Host.register returns the new account's uid, which is put into the user's lose_list and
        // win_list below.
        String p2 = Host.register("7704700012");
        String p3 = Host.register("7704700013");
        Host.signIn("7704700011", "secret1");
        JSONObject g = game("4711", uid(), now() - 60, true, true);
        // the user lost to both others, the larger loss first, and won from one of them
        g.getJSONObject("usersettle").getJSONObject(uid())
                .put("lose_list", new JSONArray().put(new JSONObject().put("uid", p3).put("chips", "30"))
                        .put(new JSONObject().put("uid", p2).put("chips", "170")))
                .put("win_list", new JSONArray().put(new JSONObject().put("uid", p3).put("chips", "50")));
        // The record is stored only after the edits to usersettle, so the server returns the
        // changed lists.
        Host.servers().api.putRecord("4711", g);
        Activity a = openGameDetail();
        // mine_list must hold just the user's own row, although lose_list and win_list name two
        // other players.
        assertEquals(java.util.Collections.singletonList("Player0011"), Host.textsOf(a.findViewById(R.id.mine_list)));
        // p2 is second in lose_list but has the larger amount, 170 against p3's 30, and the test
        // expects p2 first, so the order comes from the amounts and not from the record.
        assertEquals("Player0012", Host.textsOf(a.findViewById(R.id.win_listview)).get(0));
    }

    /** J47: a game nobody lost: no tuhao, fish or mvp in the settlement, no pre-flop actions in the win/loss detail. */
    @Test
    public void resultAndWinLossDetailOfAGameNobodyLost() throws Exception {
        Host.signIn("7704700021", "secret1");
        JSONObject g = game("4721", uid(), now() - 60, true, true);
        // tuhao, fish and mvp become empty arrays instead of user objects. The settlement view
        // must still show the creator and the table.
        g.getJSONObject("settle").put("tuhao", new JSONArray()).put("fish", new JSONArray()).put("mvp", new JSONArray());
        // With before_open empty, the detail must still show the blinds and the later street's
        // Bet.
        g.getJSONObject("maxplay").getJSONObject("1").put("before_open", new JSONArray());
        Host.servers().api.putRecord("4721", g);
        Activity a = openGameDetail();
        // openGameDetail leaves the screen on Details, so left_btn goes back to the settlement
        // view before it is checked.
        Host.click(R.id.left_btn);
        Host.run(500);
        assertTrue(Host.texts(a).toString(), Host.texts(a).contains("Dealer Dan"));
        assertTrue(Host.texts(a).contains("Table 4721"));
        Host.click(R.id.right_btn);
        Host.run(500);
        Host.click(R.id.win_detaile_rl);
        a = Host.runUntil(WinLoseRecordActivity.class, 1000);
        Host.run(1000);
        assertTrue(Host.texts(a).toString(), Host.texts(a).contains("1/2"));
        assertTrue(Host.texts(a).contains("Bet"));
    }

    /** J48: a game's hands, then the replay of one: the review page for that hand in the web view; share it. */
    @Test
    public void handsOfAGameAndReplay() throws Exception {
        Host.signIn("7704800001", "secret1");
        Host.servers().api.putRecord("4801", game("4801", uid(), now() - 3600, true, true));
        openGameDetail();
        Host.click(R.id.all_hands_card_rl);
        Activity a = Host.runUntil(PokerHandActivity.class, 1000);
        Host.run(1000);
        // "Total：1" uses a full-width colon, unlike the "Total:1" of the saved-hands screen. The
        // count is 1 because the record has one hand.
        assertTrue(Host.texts(a).toString(), Host.texts(a).contains("Total：1"));
        tapRow(R.id.poker_hand_list, 0);
        a = Host.runUntil(PokerHandsReviewActivity.class, 1000);
        // Reads the URL the review web view last loaded through its Robolectric shadow.
        String url = shadowOf((android.webkit.WebView) a.findViewById(R.id.review_wv)).getLastLoadedUrl();
        // The URL must start with the review base URL followed by the uid as the first query
        // parameter. The trailing "&" in the next check requires more parameters after hand_id.
        assertTrue(url, url.startsWith(TApplication.gameInfo.getReviewUrl() + "?uid=" + uid()));
        assertTrue(url, url.contains("&pokerid=4801&hand_id=3&"));
        tapMenu(R.id.wechat_text);
        assertEquals(a.getString(R.string.weixin_share_app_success), Host.toast());
    }

    /** J49: collect a hand from its replay, rename it, find it under "Saved Hands", uncollect it there. */
    @Test
    public void collectRenameAndUncollectAHand() throws Exception {
        Host.signIn("7704900001", "secret1");
        Host.servers().api.putRecord("4901", game("4901", uid(), now() - 3600, true, true));
        openGameDetail();
        // The biggest-win row opens the replay of hand 3, the most_win entry of hand_list.
        Host.click(R.id.crueet_win_most_poker_rl);
        Activity review = Host.runUntil(PokerHandsReviewActivity.class, 1000);
        String url = shadowOf((android.webkit.WebView) review.findViewById(R.id.review_wv)).getLastLoadedUrl();
        assertTrue(url, url.contains("&pokerid=4901&hand_id=3&"));
        // An accepted name closes the dialog, and the name then appears on the replay screen.
        tapMenu(R.id.poker_collection_text);
        Dialog d = nameHand("Aces");
        assertFalse(d.isShowing());
        assertTrue(Host.texts(review).contains("Aces"));
        // On a collected hand the menu offers the edit item, and renaming replaces the shown name.
        tapMenu(R.id.edit_poker_collection_text);
        d = nameHand("Pocket aces");
        assertFalse(d.isShowing());
        assertTrue(Host.texts(review).contains("Pocket aces"));

        backToMain();
        Host.click(R.id.rl_brand_profiles);
        Activity a = Host.runUntil(BrandProfilesActivity.class, 1000);
        Host.run(1000);
        // The saved-hands list shows the single collected hand under its latest name.
        assertTrue(Host.texts(a).contains("Total:1"));
        tapRow(R.id.brand_profiles_data_list, 0);
        review = Host.runUntil(PokerHandsReviewActivity.class, 1000);
        assertTrue(Host.texts(review).contains("Pocket aces"));
        // On an already collected hand the same menu item removes it. The test then waits for the
        // saved-hands screen to be on top again and expects its empty message.
        tapMenu(R.id.poker_collection_text);
        a = Host.runUntil(BrandProfilesActivity.class, 1000);
        Host.run(1000);
        assertTrue(Host.texts(a).toString(), Host.texts(a).contains(a.getString(R.string.no_collection_hand_history)));
    }

    /** J50: opponents, all-in and AK statistics. */
    @Test
    public void statisticsOfOpponentsAllInAndAk() throws Exception {
        Host.signIn("7705000001", "secret1");
        // The values mix strings and numbers. chips "+900" already has its sign, while the AK
        // row's chips "400" has none, and the tab is expected to show it as "+400".
        Host.servers().api.putRecord("stats", new JSONObject().put(uid(), new JSONObject()
                .put("allin", new JSONObject().put("r_win", "60%").put("chips", "+900").put("times", 5).put("win", 3).put("lose", 2))
                .put("akcard", new JSONArray().put(new JSONObject().put("card", "AKs").put("chips", "400").put("count", 4).put("r_win", "75%")))
                .put("rivals", new JSONArray().put(new JSONObject().put("nickname", "Bob").put("chips", "-300").put("count", "20").put("win", "8").put("lose", "12")))));
        Host.click(R.id.main_footbar_recordbtn);
        Host.run(500);
        Host.click(R.id.rl_data);
        Activity a = Host.runUntil(DataGroupActivity.class, 1000);
        Host.run(1000);
        List<String> texts = Host.texts(a);
        assertTrue(texts.toString(), texts.contains("Bob") && texts.contains("-300") && texts.contains("20"));
        // the opponents' date filter: all time
        Host.click(R.id.date_rl);
        Host.runUntil(RecordSearchActivity.class, 1000);
        Host.click(R.id.txt_search_history);
        Host.runUntil(DataGroupActivity.class, 1000);
        Host.run(1000);
        texts = Host.texts(a);
        assertTrue(texts.toString(), texts.contains(a.getString(R.string.history_data)) && texts.contains("Bob"));
        Host.click(R.id.middle_btn);
        Host.run(1000);
        texts = Host.texts(a);
        // The all-in figure is the record label string, ": " and the chips as stored, giving "…:
        // +900".
        assertTrue(texts.toString(), texts.contains("60%") && texts.contains(a.getString(R.string.record) + ": +900"));
        Host.click(R.id.right_btn);
        Host.run(1000);
        texts = Host.texts(a);
        assertTrue(texts.toString(), texts.contains("75%") && texts.contains("+400"));
        // left at once, before the opponents and the all-in figures arrive
        backToMain();
        // The whole sequence holds the api object's lock: the screen opens, switches to the all-in
        // tab and is finished with no waiting time (runUntil and run with 0). This matches the
        // comment above about leaving before the figures arrive.
        synchronized (Host.servers().api) {
            Host.click(R.id.rl_data);
            a = Host.runUntil(DataGroupActivity.class, 0);
            a.findViewById(R.id.middle_btn).performClick();
            a.finish();
            Host.run(0);
        }
        // Once the lock is released, the app must end up on MainActivity.
        assertTrue(Host.run(1000) instanceof MainActivity);
    }

    /** J47/J49 checks: "no hand data" for a missing best/worst hand; the collection name checks; the limit. */
    @Test
    public void noHandDataNameChecksAndCollectionLimit() throws Exception {
        Host.signIn("7704900002", "secret1");
        Host.servers().api.putRecord("4903", game("4903", uid(), now() - 3600, true, true));
        openGameDetail();
        // hand_list has only most_win, so the give-up row has no hand to open and shows the
        // no_hand_poker_data toast instead.
        Host.click(R.id.give_up_rl);
        assertEquals(Host.app().getString(R.string.no_hand_poker_data), Host.toast());

        Host.click(R.id.crueet_win_most_poker_rl);
        Host.runUntil(PokerHandsReviewActivity.class, 1000);
        tapMenu(R.id.poker_collection_text);
        // A name of only spaces is refused with collect_poker_title_none, and the dialog stays
        // open.
        Dialog d = nameHand("   ");
        assertEquals(Host.app().getString(R.string.collect_poker_title_none), Host.toast());
        assertTrue(d.isShowing());
        // Sixteen letters are over the length limit (edit_group_tag_error), while the eleven
        // characters of "Pocket aces" pass in the collection test.
        d = nameHand("ABCDEFGHIJKLMNOP");
        assertEquals(Host.app().getString(R.string.edit_group_tag_error), Host.toast());
        assertTrue(d.isShowing());
        d.dismiss();
        Host.run(100);

        // the server holds 50 saved hands at most
        for (int i = 0; i < 50; i++) {
            // Direct API calls make 50 collections with hand ids "90" to "949", none equal to hand
            // 3. The menu's collect attempt then hits the limit and gets the
            // collect_poker_number_much toast.
            new CareerRecordApi().collectHand("4903", "9" + i, "Hand " + i, 2, 1, 10, 0, new int[]{1, 2});
        }
        tapMenu(R.id.poker_collection_text);
        assertEquals(Host.app().getString(R.string.collect_poker_number_much), Host.toast());
    }

    /** Empty lists: no records, no hands of a game, no saved hands, no opponents. */
    @Test
    public void emptyListsSayThereIsNoData() throws Exception {
        // A new account without records, so each list starts empty.
        Host.signIn("7704600002", "secret1");
        Host.click(R.id.main_footbar_recordbtn);
        Host.run(500);
        Host.click(R.id.rl_record);
        Activity a = Host.runUntil(RecordActivity.class, 1000);
        Host.run(1000);
        assertTrue(Host.texts(a).contains(a.getString(R.string.poker_empty_data)));
        backToMain();
        Host.click(R.id.rl_brand_profiles);
        a = Host.runUntil(BrandProfilesActivity.class, 1000);
        Host.run(1000);
        assertTrue(Host.texts(a).contains(a.getString(R.string.no_collection_hand_history)));
        backToMain();
        Host.click(R.id.rl_data);
        a = Host.runUntil(DataGroupActivity.class, 1000);
        Host.run(1000);
        // The opponents screen with no rivals shows the opponent_tip text.
        assertTrue(Host.texts(a).toString(), Host.texts(a).contains(a.getString(R.string.opponent_tip)));
        backToMain();

        // The game is built without a best hand and without hands. It appears in the records list,
        // but its hands screen shows none_poker_record.
        Host.servers().api.putRecord("4601", game("4601", uid(), now() - 3600, false, false));
        openGameDetail();
        Host.click(R.id.all_hands_card_rl);
        a = Host.runUntil(PokerHandActivity.class, 1000);
        Host.run(1000);
        assertTrue(Host.texts(a).toString(), Host.texts(a).contains(a.getString(R.string.none_poker_record)));
    }
}
