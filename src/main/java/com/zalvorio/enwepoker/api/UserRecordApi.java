/*
 * Wraps the poker record endpoints of the remote service. Each public method sends one named
 * method call for the current user and turns the JSON reply into PokerClubInfo objects, which it
 * places in the slots of the returned ResponseBean. All six methods build a nested JSON body and a
 * sorted string map that carry the same method name, uid and arguments, pass both to the inherited
 * request call, and parse only when the status is "1". Before parsing, the bean's object holds the
 * raw reply text, and parsed results replace it. A JSONException while parsing is printed, and the
 * bean is returned with whatever slots were filled up to that point.
 */
package com.zalvorio.enwepoker.api;

import android.text.TextUtils;

import com.zalvorio.enwepoker.config.RequestParams;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UserRecordApi.java
 * @Description: 用户交易记录请求api
 */
public class UserRecordApi extends ApiClient {
    /**
     * @Description: 获取牌局结算信息
     */
    public ResponseBean copyString(String pokerId) {
        // Two forms of the same call are built. requestObj nests the arguments under "request",
        // while param holds them as strings in a TreeMap, which iterates in key order. Both go to
        // request() together, so a new argument belongs in each.
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject paramObj = new JSONObject();
        PokerClubInfo user = new PokerClubInfo();
        TreeMap<String, String> param = RequestParams.buildParamMap();
        try {
            paramObj.put("method", "userallrecord#getpokersettle");
            // The uid goes into the JSON as its own value but into the map with + "", because the
            // map holds only strings. If a put fails, the exception is only printed and the
            // request is still sent with the entries added so far.
            paramObj.put("uid", TApplication.getUserInfo().getUid());
            paramObj.put("pokerid", pokerId);
            requestObj.put("request", paramObj);
            param.put("method", "userallrecord#getpokersettle");
            param.put("uid", TApplication.getUserInfo().getUid() + "");
            param.put("pokerid", pokerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // request() is inherited. The bean it returns is parsed only when its status is "1";
        // otherwise it is returned as it came back, with object still holding whatever request()
        // put there.
        ResponseBean bean = request(20000, requestObj, param);
        if (bean.getStatus().equals("1")) {
            try {
                // At this point object still holds the raw reply text. An empty array or empty
                // object reply means there is no settlement, so object becomes null and meta is
                // left unset.
                String receveMsg = ((String) bean.getObject());
                if (receveMsg.equals("[]") || receveMsg.equals("{}")) {
                    bean.setObject(null);
                } else {
                    // jsonToMap yields top-level values as strings, so nested parts such as
                    // buyinlist and the three award entries are parsed again from those strings
                    // below.
                    HashMap<String, String> objMap = JsonUtils.jsonToMap((String) bean.getObject());
                    //拿到数据
                    String pokerid = objMap.get("pokerid");
                    String pokername = objMap.get("pokername");
                    String pokerblind = objMap.get("pokerblind");
                    String previous_bet = objMap.get("previous_bet");
                    String pokerstart = objMap.get("pokerstart");
                    String totalhands = objMap.get("totalhands");
                    String bigbase = objMap.get("bigbase");
                    String totalbuyin = objMap.get("totalbuyin");
                    String buyincoin = objMap.get("buyincoin");
                    String pokercreator = objMap.get("pokercreator");
                    // Each buy-in entry becomes one PokerClubInfo: uid goes to ownerId, icon to
                    // tableCode, the remark or nickname to roomCode, buyincoin to smallBase and
                    // pokercoin to startTime.
                    List<PokerClubInfo> room = new ArrayList<PokerClubInfo>();
                    // 买入列表
                    JSONArray buyArray = new JSONArray(objMap.get("buyinlist"));
                    for (int i = 0; i < buyArray.length(); i++) {
                        PokerClubInfo bList = new PokerClubInfo();
                        // Each element of buyinlist must be a JSON object; the cast throws
                        // ClassCastException for anything else.
                        JSONObject obj = (JSONObject) buyArray.get(i);
                        String buy_userid = obj.optString("uid");
                        String isfriend = obj.optString("isfriend");
                        String nickname = obj.optString("nickname");
                        String fmark = obj.optString("fmark");
                        // An empty remark falls back to the nickname, so
                        // {"nickname":"A1","fmark":""} gives roomCode "A1". optString yields ""
                        // for a missing key, so a missing remark falls back as well.
                        if (TextUtils.isEmpty(fmark)) {
                            fmark = nickname;
                        }
                        String buy_userhead = obj.optString("icon");
                        String gender = obj.optString("gender");
                        String buyergcoin = obj.optString("buyincoin");
                        String out = obj.optString("pokercoin");
                        bList.setOwnerId(buy_userid);
                        bList.setTableCode(buy_userhead);
                        bList.setRoomCode(fmark);
                        bList.setSmallBase(buyergcoin);
                        bList.setStartTime(out);
                        room.add(bList);
                        // meta is reassigned to the same list on each pass, so it is set only when
                        // buyinlist has at least one entry; an empty list leaves meta untouched.
                        bean.setMeta(room);
                    }
                    //最豪
                    JSONObject tuhaoObj = parseEntry(objMap.get("tuhao"));
                    if (tuhaoObj.equals("[]")) {
                        bean.setObject(null);
                    }
                    // For a non-empty entry, getString throws JSONException when a key is missing. The catch below then
                    // returns the bean with object still holding the raw response string, while
                    // meta may already hold the buy-in list.
                    String tuhao_userid = entryString(tuhaoObj, "uid");
                    String tuhao_nickname = entryString(tuhaoObj, "nickname");
                    String tuhao_isfriend = entryString(tuhaoObj, "isfriend");
                    String tuhao_fmark = entryString(tuhaoObj, "fmark");
                    // For an absent entry both remark and nickname are null, so this fallback
                    // leaves a null name.
                    if (TextUtils.isEmpty(tuhao_fmark)) {
                        tuhao_fmark = tuhao_nickname;
                    }
                    String tuhao_userhead = entryString(tuhaoObj, "icon");
                    String tuhaoGender = entryString(tuhaoObj, "gender");
                    //韭菜
                    JSONObject fishObj = parseEntry(objMap.get("fish"));
                    String fish_nickname = entryString(fishObj, "nickname");
                    String fish_userid = entryString(fishObj, "uid");
                    String fish_isfriend = entryString(fishObj, "isfriend");
                    String fish_fmark = entryString(fishObj, "fmark");
                    // 备注为空时显示昵称
                    String fish_name = !TextUtils.isEmpty(fish_fmark) ? fish_fmark : fish_nickname;
                    String fish_userhead = entryString(fishObj, "icon");
                    // Gender is read as an int for this award. An absent fish entry gives 0, which
                    // avoids calling getInt on an empty object, since that call would throw
                    // JSONException.
                    int fishGender = fishObj.length() == 0 ? 0 : fishObj.getInt("gender");
                    if (fishObj.equals("[]")) {
                        bean.setObject(null);
                    }
                    //mvp
                    JSONObject mvpObj = parseEntry(objMap.get("mvp"));
                    String mvp_userid = entryString(mvpObj, "uid");
                    String mvp_nickname = entryString(mvpObj, "nickname");
                    String mvp_isfriend = entryString(mvpObj, "isfriend");
                    String mvp_fmark = entryString(mvpObj, "fmark");
                    if (TextUtils.isEmpty(mvp_fmark)) {
                        mvp_fmark = mvp_nickname;
                    }
                    String mvp_userhead = entryString(mvpObj, "icon");
                    String mvpGender = entryString(mvpObj, "gender");
                    // The game fields fill the summary object first. Its title is the pokerId
                    // argument, not the pokerid value from the reply.
                    user.setTitle(pokerId);
                    user.setPokerName(pokername);
                    user.setPokerBlind(pokerblind);
                    // previous_bet and pokerstart must be numeric text. Integer.valueOf and
                    // Long.valueOf throw NumberFormatException for a missing or non-numeric value,
                    // and the JSONException handler below does not catch it, so it leaves this
                    // method.
                    user.setPreviousBet(Integer.valueOf(previous_bet).intValue());
                    user.setPokerStart(Long.valueOf(pokerstart).longValue());
                    user.setTotalHands(totalhands);
                    user.setBigBase(bigbase);
                    user.setTotalBuyIn(totalbuyin);
                    user.setPokerCreator(pokercreator);
                    if (mvpObj.equals("[]")) {
                        bean.setObject(null);
                    }
                    //最绿
                    user.setOwnerId(fish_userid);
                    user.setRoomCode(fish_name);
                    user.setTableCode(fish_userhead);
                    // lastAction keeps the raw remark, which can be empty or null, while roomCode
                    // above carries the name with the nickname fallback.
                    user.setLastAction(fish_fmark);
                    user.setVersion(fishGender);
                    //mvp
                    user.setBbPos(mvp_fmark);
                    user.setSbPos(mvp_userhead);
                    user.setDealerPos(mvp_userid);
                    //最豪
                    user.setPot(tuhao_userhead);
                    user.setBoard(tuhao_fmark);
                    user.setTurnPos(tuhao_userid);
                    bean.setObject(user);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * @Description: 获取用户主页信息
     */
    public ResponseBean getUserInfo() {
        // Same two-form request as the settlement call, carrying only method and uid.
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject paramObj = new JSONObject();
        PokerClubInfo info = new PokerClubInfo();
        TreeMap<String, String> param = RequestParams.buildParamMap();
        try {
            paramObj.put("method", "userinfo#getuserinfo");
            paramObj.put("uid", TApplication.getUserInfo().getUid());
            requestObj.put("request", paramObj);
            param.put("method", "userinfo#getuserinfo");
            param.put("uid", TApplication.getUserInfo().getUid() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, requestObj, param);
        if (bean.getStatus().equals("1")) {
            try {
                // The baseinfo, gameinfo and platinfo sections are each parsed from their string
                // value. getString and getInt throw JSONException on any missing key. That skips
                // the rest, and object keeps the raw reply text, because object is replaced only
                // at the end.
                HashMap<String, String> objMap = JsonUtils.jsonToMap((String) bean.getObject());
                //用户信息
                JSONObject baseInfo = new JSONObject(objMap.get("baseinfo"));
                String uid = baseInfo.getString("uid");
                String nickname = baseInfo.getString("nickname");
                String headpic = baseInfo.getString("icon");
                // gender is stored later in version, and usersig, read here, is stored later in
                // blindLevel.
                int gender = baseInfo.getInt("gender");
                String usersig = baseInfo.getString("usersig");
                //游戏数据
                JSONObject gameinfo = new JSONObject(objMap.get("gameinfo"));
                String play = gameinfo.getString("play");
                String r_win = gameinfo.getString("r_win");
                String r_in = gameinfo.getString("r_in");
                String r_sd = gameinfo.getString("r_sd");
                String totalbuyin = gameinfo.getString("totalbuyin");
                String r_jin = gameinfo.getString("r_jin");
                String r_fc = gameinfo.getString("r_fc");
                String r_100hands = gameinfo.getString("r_100hands");
                String totalhands = gameinfo.getString("totalhands");
                String r_sf = gameinfo.getString("r_sf");
                String r_ch = gameinfo.getString("r_ch");
                String cb = gameinfo.getString("cb");
                // Fields map onto setters as follows: uid to ownerId, nickname to roomCode, icon
                // to tableCode, then each gameinfo value into its own setter, for example play to
                // holeCards, r_win to status and cb to updateTime.
                info.setOwnerId(uid);
                info.setRoomCode(nickname);
                info.setTableCode(headpic);
                info.setHoleCards(play);
                info.setStatus(r_win);
                info.setDealer(r_in);
                info.setGameType(r_sd);
                info.setTotalBuyIn(totalbuyin);
                info.setCurrency(r_jin);
                info.setLocation(r_fc);
                info.setGameMode(r_100hands);
                info.setTotalHands(totalhands);
                info.setRemark(r_sf);
                info.setCreateTime(r_ch);
                info.setUpdateTime(cb);
                //平台信息
                JSONObject platinfo = new JSONObject(objMap.get("platinfo"));
                // coins goes to dealerName and level to rules.
                String coins = platinfo.getString("coins");
                String level = platinfo.getString("level");
                info.setBlindLevel(usersig);
                info.setVersion(gender);
                info.setDealerName(coins);
                info.setRules(level);
                bean.setObject(info);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * @Description: 获取用户单场结算
     */
    public ResponseBean getUserSettle(String pokerid) {
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject paramObj = new JSONObject();
        TreeMap<String, String> param = RequestParams.buildParamMap();
        try {
            paramObj.put("method", "userallrecord#getusersettle");
            paramObj.put("uid", TApplication.getUserInfo().getUid());
            paramObj.put("pokerid", pokerid);
            requestObj.put("request", paramObj);
            param.put("method", "userallrecord#getusersettle");
            param.put("uid", TApplication.getUserInfo().getUid() + "");
            param.put("pokerid", pokerid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, requestObj, param);
        if (bean.getStatus().equals("1")) {
            try {
                // Here only an empty object reply counts as no settlement. object becomes null and
                // no other slot is set.
                String receveMsg = ((String) bean.getObject());
                if (receveMsg.equals("{}")) {
                    bean.setObject(null);
                } else {
                    // Results are spread across the bean. extras holds the player's identity and
                    // object holds the ratios and totals. result, records, items and total hold
                    // the four notable hands, payload holds the lose_list entries and meta holds
                    // the win_list entries.
                    HashMap<String, String> objMap = JsonUtils.jsonToMap((String) bean.getObject());
                    //输赢总额
                    String lose_total = objMap.get("lose_total");
                    String win_total = objMap.get("win_total");
                    // userArray
                    JSONObject userArray = new JSONObject(objMap.get("user_info"));
                    String user_info_userid =  userArray.optString("uid");
                    String user_info_nickname =  userArray.optString("nickname");
                    String user_info_userhead =  userArray.optString("icon");

                    PokerClubInfo info = new PokerClubInfo();
                    info.setOwnerId(user_info_userid);
                    info.setRoomCode(user_info_nickname);
                    info.setTableCode(user_info_userhead);
                    bean.setExtras(info);

                    //用户比率
                    PokerClubInfo ratio = new PokerClubInfo();
                    // The user_ratio fields r_win, r_in, r_sd, r_sf, r_jin and totalhands land in
                    // status, dealer, gameType, remark, currency and totalHands. These are the
                    // same setters getUserInfo uses for those keys.
                    JSONObject gameinfo = new JSONObject(objMap.get("user_ratio"));
                    String r_win = gameinfo.optString("r_win");
                    String r_in = gameinfo.optString("r_in");
                    String r_sd = gameinfo.optString("r_sd");
                    String r_sf = gameinfo.optString("r_sf");
                    String r_jin = gameinfo.optString("r_jin");
                    String totalhands = gameinfo.optString("totalhands");
                    ratio.setStatus(r_win);
                    ratio.setDealer(r_in);
                    ratio.setGameType(r_sd);
                    ratio.setCurrency(r_jin);
                    ratio.setTotalHands(totalhands);
                    ratio.setRemark(r_sf);
                    // The loss and win totals are carried on the ratio object, in avatarUrl and
                    // lastMessage.
                    ratio.setAvatarUrl(lose_total);
                    ratio.setLastMessage(win_total);
                    bean.setObject(ratio);

                    // hand_list
                    String hand_list = objMap.get("hand_list");
                    // An empty hand list arrives as "[]" and is skipped. Otherwise hand_list is an
                    // object whose four keys are each optional, and a missing key leaves its bean
                    // slot unset.
                    if (!hand_list.equals("[]")) {
                        //最大赢牌
                        PokerClubInfo  playerPokerMax= new PokerClubInfo();
                        // optJSONObject returns null for a missing or non-object key, and the null
                        // checks below use that to skip the hand.
                        JSONObject obj = new JSONObject(hand_list);
                        JSONObject objOne = obj.optJSONObject("most_win");
                        List<Integer> scoresList = new ArrayList<Integer>();
                        if (objOne != null) {
                            // Card values must be JSON integers, or the cast throws
                            // ClassCastException. setScores is called inside the loop with the
                            // same list, so scores is set only when hand_cards has at least one
                            // entry.
                            JSONArray array = objOne.optJSONArray("hand_cards");
                            if (array != null) {
                                for (int i=0;i<array.length();i++) {
                                    scoresList.add((Integer) array.get(i));
                                    playerPokerMax.setScores(scoresList);
                                }
                            }
                            String description = objOne.optString("desc");
                            String hand_id = objOne.optString("hand_id");
                            // The opt getters return 0 for missing numbers and "" for missing
                            // strings, so absent fields become zero or empty instead of failing.
                            // win_chips goes to level, big_blind to maxBet, small_blind to minBet,
                            // cid to rank and time to clubId.
                            int porclbrr = objOne.optInt("win_chips");
                            int previous_bet = objOne.optInt("previous_bet");
                            int big_blind = objOne.optInt("big_blind");
                            int small_blind = objOne.optInt("small_blind");
                            long timing = objOne.optLong("time");
                            int rank = objOne.optInt("cid");

                            playerPokerMax.setDescription(description);
                            playerPokerMax.setHandId(hand_id);
                            playerPokerMax.setLevel(porclbrr);
                            playerPokerMax.setMaxBet(big_blind);
                            playerPokerMax.setMinBet(small_blind);
                            playerPokerMax.setPreviousBet(previous_bet);
                            playerPokerMax.setRank(rank);
                            playerPokerMax.setClubId(timing);

                            bean.setResult(playerPokerMax);
                        }

                        //弃掉的最大牌
                        PokerClubInfo  playerPokerMin= new PokerClubInfo();
                        List<Integer> porcmin = new ArrayList<Integer>();
                        JSONObject minObj = obj.optJSONObject("max_cards_fold");
                        if (minObj != null) {
                            String description = minObj.optString("desc");
                            JSONArray array = minObj.optJSONArray("hand_cards");
                            if (array != null) {
                                for (int i=0;i<array.length();i++) {
                                    porcmin.add((Integer) array.get(i));
                                    playerPokerMin.setScores(porcmin);
                                }
                            }
                            String hand_id = minObj.optString("hand_id");
                            int porclbrr = minObj.optInt("win_chips");
                            int big_blind = minObj.optInt("big_blind");
                            int small_blind = minObj.optInt("small_blind");
                            int previous_bet = minObj.optInt("previous_bet");
                            long timing = minObj.optLong("time");
                            int rank = minObj.optInt("cid");

                            playerPokerMin.setHandId(hand_id);
                            playerPokerMin.setDescription(description);
                            playerPokerMin.setLevel(porclbrr);
                            playerPokerMin.setMaxBet(big_blind);
                            playerPokerMin.setMinBet(small_blind);
                            playerPokerMin.setPreviousBet(previous_bet);
                            playerPokerMin.setRank(rank);
                            playerPokerMin.setClubId(timing);

                            bean.setRecords(playerPokerMin);
                        }

                        //最大输牌
                        PokerClubInfo  playerPokerWinMax = new PokerClubInfo();
                        List<Integer> porcwinmin = new ArrayList<Integer>();
                        JSONObject winmaxObj = obj.optJSONObject("most_lose");
                        if (winmaxObj != null) {
                            String description = winmaxObj.optString("desc");
                            JSONArray array = winmaxObj.optJSONArray("hand_cards");
                            if (array != null) {
                                for (int i=0;i<array.length();i++) {
                                    porcwinmin.add((Integer) array.get(i));
                                    playerPokerWinMax.setScores(porcwinmin);
                                }
                            }
                            String hand_id = winmaxObj.optString("hand_id");
                            int porclbrr = winmaxObj.optInt("win_chips");
                            int big_blind = winmaxObj.optInt("big_blind");
                            int small_blind = winmaxObj.optInt("small_blind");
                            int previous_bet = winmaxObj.optInt("previous_bet");
                            long timing = winmaxObj.optLong("time");
                            int rank = winmaxObj.optInt("cid");

                            playerPokerWinMax.setDescription(description);
                            playerPokerWinMax.setHandId(hand_id);
                            playerPokerWinMax.setLevel(porclbrr);
                            playerPokerWinMax.setMaxBet(big_blind);
                            playerPokerWinMax.setMinBet(small_blind);
                            playerPokerWinMax.setPreviousBet(previous_bet);
                            playerPokerWinMax.setRank(rank);
                            playerPokerWinMax.setClubId(timing);

                            bean.setItems(playerPokerWinMax);
                        }

                        //输掉的最大牌
                        PokerClubInfo  playerPokerWinMin= new PokerClubInfo();
                        List<Integer> porcwinmax = new ArrayList<Integer>();
                        JSONObject winminObj = obj.optJSONObject("max_cards_lose");
                        if (winminObj != null) {
                            String description = winminObj.optString("desc");
                            JSONArray array = winminObj.optJSONArray("hand_cards");
                            if (array != null) {
                                for (int i=0;i<array.length();i++) {
                                    porcwinmax.add((Integer) array.get(i));
                                    playerPokerWinMin.setScores(porcwinmax);
                                }
                            }
                            String hand_id = winminObj.optString("hand_id");
                            int porclbrr = winminObj.optInt("win_chips");
                            int big_blind = winminObj.optInt("big_blind");
                            int small_blind = winminObj.optInt("small_blind");
                            int previous_bet = winminObj.optInt("previous_bet");
                            long timing = winminObj.optLong("time");
                            int rank = winminObj.optInt("cid");

                            playerPokerWinMin.setRank(rank);
                            playerPokerWinMin.setClubId(timing);
                            playerPokerWinMin.setDescription(description);
                            playerPokerWinMin.setHandId(hand_id);
                            playerPokerWinMin.setLevel(porclbrr);
                            playerPokerWinMin.setMaxBet(big_blind);
                            playerPokerWinMin.setMinBet(small_blind);
                            playerPokerWinMin.setPreviousBet(previous_bet);

                            bean.setTotal(playerPokerWinMin);
                        }
                    }

                    // loseArray
                    String lose_list = objMap.get("lose_list");
                    // A non-empty lose_list is an array of players. Each player becomes ownerId, a
                    // roomCode with the nickname fallback, tableCode, and a seatCount taken from
                    // chips.
                    if (!lose_list.equals("[]")) {
                        JSONArray loseArray = new JSONArray(lose_list);
                        List<PokerClubInfo> losePerson = new ArrayList<PokerClubInfo>();
                        if (loseArray != null) {
                            for (int i=0;i<loseArray.length();i++) {
                                PokerClubInfo loseList = new PokerClubInfo();
                                JSONObject obj = (JSONObject) loseArray.get(i);
                                String lose_userid =  obj.optString("uid");
                                String lose_nickname =  obj.optString("nickname");
                                String lose_fmark =  obj.optString("fmark");
                                if (TextUtils.isEmpty(lose_fmark)) {
                                    lose_fmark = lose_nickname;
                                }
                                String lose_userhead =  obj.optString("icon");
                                String lose_loseintos =  obj.optString("chips");

                                loseList.setOwnerId(lose_userid);
                                loseList.setRoomCode(lose_fmark);
                                loseList.setTableCode(lose_userhead);
                                // chips must be integer text. Integer.valueOf throws
                                // NumberFormatException for "" (a missing key) or a decimal such
                                // as "12.5", and that exception is not caught here.
                                loseList.setSeatCount(Integer.valueOf(lose_loseintos).intValue());

                                losePerson.add(loseList);
                                // payload is set on each pass with the same list, so it stays
                                // unset when the array has no elements.
                                bean.setPayload(losePerson);
                            }
                        }
                    }

                    // winArray
                    String win_list = objMap.get("win_list");
                    if (!win_list.equals("[]")) {
                        JSONArray winArray = new JSONArray(win_list);
                        List<PokerClubInfo> winPerson = new ArrayList<PokerClubInfo>();
                        for (int i=0;i<winArray.length();i++) {
                            PokerClubInfo winList = new PokerClubInfo();
                            JSONObject obj = (JSONObject) winArray.get(i);
                            String win_userid =  obj.optString("uid");
                            String win_nickname =  obj.optString("nickname");
                            String win_fmark =  obj.optString("fmark");
                            if (TextUtils.isEmpty(win_fmark)) {
                                win_fmark = win_nickname;
                            }
                            String win_userhead =  obj.optString("icon");
                            String win_losingintos =  obj.optString("chips");

                            winList.setOwnerId(win_userid);
                            winList.setRoomCode(win_fmark);
                            winList.setTableCode(win_userhead);
                            winList.setSeatCount(Integer.valueOf(win_losingintos).intValue());

                            winPerson.add(winList);
                            // Win entries go to meta, in the same way the lose list goes to
                            // payload, and meta is likewise set only when the array has elements.
                            bean.setMeta(winPerson);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * @Description: 最大牌局记录
     */
    public ResponseBean getMaxPlayRecord(String pokerid, String type) {
        // Asks for one recorded game by pokerid and type, both passed through as given.
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject paramObj = new JSONObject();
        TreeMap<String, String> param = RequestParams.buildParamMap();
        try {
            paramObj.put("method", "userallrecord#getmaxplayrecord");
            paramObj.put("uid", TApplication.getUserInfo().getUid());
            paramObj.put("pokerid",pokerid);
            paramObj.put("type",type);
            requestObj.put("request", paramObj);
            param.put("method", "userallrecord#getmaxplayrecord");
            param.put("uid", TApplication.getUserInfo().getUid() + "");
            param.put("pokerid",pokerid);
            param.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, requestObj, param);
        if (bean.getStatus().equals("1")) {
            JSONObject obj = null;
            try {
                // The reply is parsed directly from object's text rather than through jsonToMap,
                // so nested arrays and objects are read without a second parse.
                obj = new JSONObject(String.valueOf(bean.getObject()));
                // blinds
                String small_blind = obj.optString("small_blind");
                String big_blind = obj.optString("big_blind");
                String previous_bet = obj.optString("previous_bet");
                PokerClubInfo bank = new PokerClubInfo();
                // The blinds become one PokerClubInfo in object: small_blind in minBet, big_blind
                // in maxBet and previous_bet in previousBet. A missing key gives "", and
                // Integer.valueOf then throws NumberFormatException, which the handler below does
                // not catch.
                bank.setMinBet(Integer.valueOf(small_blind).intValue());
                bank.setMaxBet(Integer.valueOf(big_blind).intValue());
                bank.setPreviousBet(Integer.valueOf(previous_bet).intValue());
                // object is replaced before the lists are parsed. A later JSONException therefore
                // returns the blinds plus only the slots filled so far.
                bean.setObject(bank);
                // shareCard
                JSONArray shareArray = obj.optJSONArray("share_cards");
                List<Integer> port = new ArrayList<Integer>();
                List<Integer> shares = new ArrayList<Integer>();
                for (int i = 0; i < shareArray.length(); i++) {
                    int sharescard = (Integer) shareArray.get(i);
                    shares.add(sharescard);
                    bean.setMeta(shares);
                }
                // playArray
                JSONObject userIdKeyJsonObj = obj.optJSONObject("played_players");
                Iterator<String> it = userIdKeyJsonObj.keys();
                List<PokerClubInfo> play = new ArrayList <PokerClubInfo>();
                while (it.hasNext()) {// 遍历JSONObject
                    String key = it.next();
                    JSONArray value = userIdKeyJsonObj.optJSONArray(key);
                    PokerClubInfo playPorcier = new PokerClubInfo();
                    playPorcier.setOwnerId(key);
                    List<String> scorelist = new ArrayList <String>();
                    for (int i = 0; i < value.length(); i++) {
                        String po = value.optString(i);
                        scorelist.add(po);
                    }
                    playPorcier.setWaitingList(scorelist);
                    play.add(playPorcier);
                }
                bean.setPayload(play);
                // openBefore
                JSONArray openBefore = obj.optJSONArray("before_open");
                List<PokerClubInfo> beforeAllPorcier = new ArrayList<PokerClubInfo>();
                for (int i = 0; i < openBefore.length(); i++) {
                    PokerClubInfo openPorcier = new PokerClubInfo();
                    // Each element must itself be an array; the cast throws ClassCastException for
                    // anything else.
                    JSONArray arr =(JSONArray) openBefore.get(i);
                    List<String> list = new ArrayList <String>();
                    for (int k = 0; k < arr.length(); k++) {
                        String po = arr.optString(k);
                        list.add(po);
                    }
                    openPorcier.setSpectators(list);
                    beforeAllPorcier.add(openPorcier);
                    bean.setResult(beforeAllPorcier);
                }
                // openThree
                JSONArray openThree = obj.optJSONArray("opened_three");
                List<PokerClubInfo> threePorcier = new ArrayList <PokerClubInfo>();
                for (int i = 0; i < openThree.length(); i++) {
                    JSONArray arr = (JSONArray) openThree.get(i);
                    PokerClubInfo threePoker = new PokerClubInfo();
                    List<String> threeList = new ArrayList<String>();
                    for (int k = 0; k < arr.length(); k++) {
                        String po = arr.optString(k);
                        threeList.add(po);
                    }
                    threePoker.setRanking(threeList);
                    threePorcier.add(threePoker);
                    bean.setRecords(threePorcier);
                }
                // openFour
                JSONArray openFour = obj.optJSONArray("opened_four");
                List<PokerClubInfo> fourPorcier = new ArrayList <PokerClubInfo>();
                for (int i = 0; i < openFour.length(); i++) {
                    JSONArray arr = (JSONArray) openFour.get(i);
                    PokerClubInfo fourPoker = new PokerClubInfo();
                    List<String> fourList = new ArrayList<String>();
                    for (int k = 0; k < arr.length(); k++) {
                        String po = arr.optString(k);
                        fourList.add(po);
                    }
                    fourPoker.setBets(fourList);
                    fourPorcier.add(fourPoker);
                    bean.setItems(fourPorcier);
                }
                // openFive
                JSONArray open = obj.optJSONArray("opened_five");
                List<PokerClubInfo> openPorcier = new ArrayList <PokerClubInfo>();
                for (int i = 0; i < open.length(); i++) {
                    JSONArray arr = (JSONArray) open.get(i);
                    PokerClubInfo threePoker = new PokerClubInfo();
                    List<String> threeList = new ArrayList<String>();
                    for (int k = 0; k < arr.length(); k++) {
                        String po = arr.optString(k);
                        threeList.add(po);
                    }
                    threePoker.setFolded(threeList);
                    openPorcier.add(threePoker);
                    bean.setTotal(openPorcier);
                }
                // settleArray
                JSONObject settleJsonObj = obj.optJSONObject("settle_data");
                Iterator<String> its = settleJsonObj.keys();
                List<PokerClubInfo> settleAll = new ArrayList <PokerClubInfo>();
                while (its.hasNext()) {// 遍历JSONObject
                    String key = its.next();
                    JSONArray value = settleJsonObj.optJSONArray(key);
                    List<String> settlelist = new ArrayList <String>();
                    PokerClubInfo settlePorcier = new PokerClubInfo();
                    settlePorcier.setOwnerId(key);
                    for (int i = 0; i < value.length(); i++) {
                        String po = value.optString(i);
                        settlelist.add(po);
                    }
                    settlePorcier.setSeatedList(settlelist);
                    settleAll.add(settlePorcier);
                }
                bean.setExtras(settleAll);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * @Description: 获取用户某时间段内所有牌局
     */
    public ResponseBean getPokerAnyTime(String start, String end) {
        // Requests all games of the current user between start and end, which are passed through
        // unchanged as strings.
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject paramObj = new JSONObject();
        TreeMap<String, String> param = RequestParams.buildParamMap();
        try {
            paramObj.put("method", "userallrecord#getpokeranytime");
            paramObj.put("uid", TApplication.getUserInfo().getUid());
            paramObj.put("start",start);
            paramObj.put("end",end);
            requestObj.put("request", paramObj);
            param.put("method", "userallrecord#getpokeranytime");
            param.put("uid", TApplication.getUserInfo().getUid() + "");
            param.put("start",start);
            param.put("end",end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, requestObj, param);
        if (bean.getStatus().equals("1")) {
            try {
                // An empty array reply clears object. Unless jsonToMap fails first, the parse of
                // String.valueOf(object) below then sees the text "null", which is not a JSON
                // object. The JSONException handler then ends the method with object null and no
                // lists set.
                String  receveMsg= ((String) bean.getObject());
                if ((receveMsg).equals("[]")) {
                    bean.setObject(null);
                }
                // The reply is read twice: jsonToMap supplies career_total and total as strings,
                // and a JSONObject over the same text supplies the detail array.
                HashMap<String, String> objMap = JsonUtils.jsonToMap(receveMsg);
                JSONObject obj = new JSONObject(String.valueOf(bean.getObject()));
                String career_total = objMap.get("career_total");
                String note = objMap.get("total");
                JSONArray objoneArray = obj.optJSONArray("detail");
                List<PokerClubInfo> allPoker = new ArrayList<PokerClubInfo>();
                List<PokerClubInfo> member = new ArrayList<PokerClubInfo>();
                // Each detail entry becomes one PokerClubInfo in allPoker: time goes to timezone,
                // coin to icon, pokerid to title, name to pokerCreator and blind to pokerBlind.
                // The reply-wide career_total and total are copied onto each entry as careerTotal
                // and note.
                for (int i = 0; i < objoneArray.length(); i++) {
                    PokerClubInfo coin = new PokerClubInfo();
                    JSONObject objone = (JSONObject) objoneArray.get(i);
                    String time = objone.optString("time");
                    String poker_id = objone.optString("pokerid");
                    String clubname = objone.optString("name");
                    String poker_coin = objone.optString("coin");
                    String poker_blind = objone.optString("blind");
                    int previous_bet = objone.optInt("previous_bet");
                    // optLong yields 0 when timeconsuming is missing, and the long is boxed to
                    // Long for setTimestamp.
                    Long timing = objone.optLong("timeconsuming");
                    coin.setTimezone(time);
                    coin.setIcon(poker_coin);
                    coin.setTitle(poker_id);
                    coin.setPokerCreator(clubname);
                    coin.setPokerBlind(poker_blind);
                    coin.setTimestamp(timing);
                    coin.setCareerTotal(career_total);
                    coin.setPreviousBet(previous_bet);
                    coin.setNote(note);
                    allPoker.add(coin);
                    //members
                    JSONArray objoneok = objone.optJSONArray("member");
                    List<String> iconlist = new ArrayList<String>();
                    for (int j =0; j < objoneok.length();j++) {
                        PokerClubInfo info = new PokerClubInfo();
                        JSONObject member_arr = (JSONObject) objoneok.get(j);
                        String id = member_arr.optString("uid");
                        String name = member_arr.optString("nickname");
                        String head = member_arr.optString("icon");
                        int sex = member_arr.optInt("gender");
                        info.setOwnerId(id);
                        info.setRoomCode(name);
                        iconlist.add(head);
                        info.setVersion(sex);
                        member.add(info);
                        bean.setPayload(member);
                    }
                    coin.setPlayers(iconlist);
                    // object and payload are set on each pass. With an empty detail array, object
                    // keeps the raw reply text and payload stays unset.
                    bean.setObject(allPoker);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }
    /**
     * @Description: 输入金额查询交易记录
     */
    public ResponseBean getPokerByMount(String mount) {
        // Same flow as the time-range query, filtered by the mount argument instead, with the same
        // parsing of detail entries, members and totals.
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject paramObj = new JSONObject();
        TreeMap<String, String> param = RequestParams.buildParamMap();
        try {
            paramObj.put("method", "userallrecord#getpokeranymount");
            paramObj.put("uid", TApplication.getUserInfo().getUid());
            paramObj.put("mount", mount);
            requestObj.put("request", paramObj);
            param.put("method", "userallrecord#getpokeranymount");
            param.put("uid", TApplication.getUserInfo().getUid() + "");
            param.put("mount", mount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, requestObj, param);
        if (bean.getStatus().equals("1")) {
            try {
                String  receveMsg= ((String) bean.getObject());
                // As in the time-range query, an empty array reply ends in the JSONException
                // handler with object null, unless jsonToMap fails first.
                if ((receveMsg).equals("[]")) {
                    bean.setObject(null);
                }
                HashMap<String, String> objMap = JsonUtils.jsonToMap(receveMsg);
                JSONObject obj = new JSONObject(String.valueOf(bean.getObject()));
                String career_total = objMap.get("career_total");
                //区间总金额
                String note = objMap.get("total");
                JSONArray objoneArray = obj.optJSONArray("detail");
                List<PokerClubInfo> allPoker = new ArrayList<PokerClubInfo>();
                List<PokerClubInfo> member = new ArrayList<PokerClubInfo>();
                for (int i = 0; i < objoneArray.length(); i++) {
                    PokerClubInfo coin = new PokerClubInfo();
                    JSONObject objone = (JSONObject) objoneArray.get(i);
                    String time = objone.optString("time");
                    String poker_id = objone.optString("pokerid");
                    String clubname = objone.optString("name");
                    String poker_coin = objone.optString("coin");
                    String poker_blind = objone.optString("blind");
                    Long timing = objone.optLong("timeconsuming");
                    int previous_bet = objone.optInt("previous_bet");
                    coin.setTimezone(time);
                    coin.setIcon(poker_coin);
                    coin.setTitle(poker_id);
                    coin.setPokerCreator(clubname);
                    coin.setPokerBlind(poker_blind);
                    coin.setTimestamp(timing);
                    coin.setCareerTotal(career_total);
                    coin.setNote(note);
                    coin.setPreviousBet(previous_bet);
                    allPoker.add(coin);
                    //members
                    JSONArray objoneok = objone.optJSONArray("member");
                    List<String> iconlist = new ArrayList<String>();
                    for (int j =0; j < objoneok.length();j++) {
                        PokerClubInfo info = new PokerClubInfo();
                        JSONObject member_arr = (JSONObject) objoneok.get(j);
                        String id = member_arr.optString("uid");
                        String name = member_arr.optString("nickname");
                        String head =  member_arr.optString("icon");
                        int sex = member_arr.optInt("gender");
                        iconlist.add(head);
                        info.setOwnerId(id);
                        info.setRoomCode(name);
                        info.setVersion(sex);
                        member.add(info);
                        bean.setPayload(member);
                    }
                    coin.setPlayers(iconlist);
                    // allPoker replaces object after each game, so an empty detail array leaves
                    // the raw reply text in object.
                    bean.setObject(allPoker);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * Treats the exact text "[]" as an absent entry and returns an empty object. Any other text
     * must be a JSON object, or the constructor throws JSONException.
     */
    private static JSONObject parseEntry(String json) throws JSONException {
        return "[]".equals(json) ? new JSONObject() : new JSONObject(json);
    }

    /**
     * Returns null for any entry with no keys, which covers the "[]" placeholder and a literal {}.
     * For a non-empty entry, getString throws JSONException when the key is missing.
     */
    private static String entryString(JSONObject entry, String key) throws JSONException {
        return entry.length() == 0 ? null : entry.getString(key);
    }
}
