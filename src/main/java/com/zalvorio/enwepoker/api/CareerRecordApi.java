/*
 * Wraps the career-record calls of a poker client: opponent statistics, all-in and AK statistics,
 * hands of one game, saved ("collected") hands and the overall total. Every method follows the
 * same steps. It builds a JSON body from RequestParams.buildRequestBody() with a nested "request"
 * object, and a sorted String map holding the same method name and fields. It sends both through
 * the inherited request(20000, ...) call. When the status is "1", it rewrites the result, either
 * through a BaseBean parser with HandRecord or by pulling out a "flag" value. The user id is read
 * from TApplication's current user on every call, so a user must already be set before any method
 * runs.
 */
package com.zalvorio.enwepoker.api;

import com.zalvorio.enwepoker.model.BaseBean;
import com.zalvorio.enwepoker.model.HandRecord;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.config.RequestParams;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.utils.JsonUtils;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api接口 用户战绩记录
 */
public class CareerRecordApi extends ApiClient {

    /**
     * 我的面板 按时间段查询对手统计
     *
     * @param start 起始时间
     * @param end 结束时间
     */
    public ResponseBean queryRivalTime(String start, String end) {
        // The outer body comes from RequestParams, and this method's own fields go into a separate
        // object that is attached under the "request" key once it is filled. The same base-body,
        // inner-object and param-map trio is repeated in every method below.
        JSONObject jsonRequest = RequestParams.buildRequestBody();
        JSONObject jsonRequest1 = new JSONObject();
        TreeMap<String, String> paramMap = RequestParams.buildParamMap();
        try {
            // The method string is written twice, once here and once in the param map. The two
            // must stay identical, because the JSON body and the map are sent together in one
            // request call.
            jsonRequest1.put("method", "userallrecord#getcareer_userrivaltime");
            // The JSON side stores the uid exactly as getUid() returns it. The map side
            // concatenates it with "" because the TreeMap only holds String values.
            jsonRequest1.put("uid", TApplication.getUserInfo().getUid());
            jsonRequest1.put("start", start);
            jsonRequest1.put("end", end);
            jsonRequest.put("request", jsonRequest1);
            // The map mirrors each JSON field as text. Being a TreeMap, it iterates in key order,
            // not in insertion order.
            paramMap.put("method", "userallrecord#getcareer_userrivaltime");
            paramMap.put("uid", "" + TApplication.getUserInfo().getUid());
            paramMap.put("start", start);
            paramMap.put("end", end);
        } catch (JSONException e) {
            // A JSONException here is only printed. Execution continues, and the request is sent
            // with whatever fields were added before the failure.
            e.printStackTrace();
        }
        // Every method in this class passes the same first argument, 20000, along with both
        // representations of the request.
        ResponseBean bean = request(20000, jsonRequest, paramMap);
        // Any status other than "1" leaves the bean as request() returned it, so callers must
        // check the status before using the object.
        if (bean.getStatus().equals("1")) {
            // Opponent queries use parseResponseMode with the flag set to true. queryAllIn,
            // collectHand, countCollections and queryTotal call parseResponse instead.
            BaseBean.parseResponseMode(bean, HandRecord.class, true);
        }
        return bean;
    }

    /**
     * 我的面板 查询某一个对手的数据
     *
     * @param id 对手id
     * @param amount 数量
     */
    public ResponseBean queryRivalAmount(String id, String amount) {
        // The opponent id and amount are forwarded as strings without any check. The server
        // receives them exactly as the caller passed them.
        JSONObject jsonRequest = RequestParams.buildRequestBody();
        JSONObject jsonRequest1 = new JSONObject();
        TreeMap<String, String> paramMap = RequestParams.buildParamMap();
        try {
            // Only the method name and these two fields differ from queryRivalTime. The start/end
            // pair is replaced by id/amount.
            jsonRequest1.put("method", "userallrecord#getcareer_userrivalmount");
            jsonRequest1.put("uid", TApplication.getUserInfo().getUid());
            jsonRequest1.put("id", id);
            jsonRequest1.put("amount", amount);
            jsonRequest.put("request", jsonRequest1);
            paramMap.put("method", "userallrecord#getcareer_userrivalmount");
            paramMap.put("uid", "" + TApplication.getUserInfo().getUid());
            paramMap.put("id", id);
            paramMap.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, jsonRequest, paramMap);
        if (bean.getStatus().equals("1")) {
            BaseBean.parseResponseMode(bean, HandRecord.class, true);
        }
        return bean;
    }

    /**
     * 我的面板 查询本人所有对手
     */
    public ResponseBean queryRivalAll() {
        // This method sends no filter beyond the uid, so the query covers every opponent of the
        // current user.
        JSONObject jsonRequest = RequestParams.buildRequestBody();
        JSONObject jsonRequest1 = new JSONObject();
        TreeMap<String, String> paramMap = RequestParams.buildParamMap();
        try {
            jsonRequest1.put("method", "userallrecord#getcareer_userrivalall");
            jsonRequest1.put("uid", TApplication.getUserInfo().getUid());
            jsonRequest.put("request", jsonRequest1);
            paramMap.put("method", "userallrecord#getcareer_userrivalall");
            paramMap.put("uid", "" + TApplication.getUserInfo().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, jsonRequest, paramMap);
        if (bean.getStatus().equals("1")) {
            BaseBean.parseResponseMode(bean, HandRecord.class, true);
        }
        return bean;
    }

    /**
     * 我的面板 全下统计
     */
    public ResponseBean queryAllIn() {
        // This builds a uid-only request like queryRivalAll, but it is parsed with parseResponse
        // rather than parseResponseMode.
        JSONObject jsonRequest = RequestParams.buildRequestBody();
        JSONObject jsonRequest1 = new JSONObject();
        TreeMap<String, String> paramMap = RequestParams.buildParamMap();
        try {
            jsonRequest1.put("method", "userallrecord#getcareer_userallin");
            jsonRequest1.put("uid", TApplication.getUserInfo().getUid());
            jsonRequest.put("request", jsonRequest1);
            paramMap.put("method", "userallrecord#getcareer_userallin");
            paramMap.put("uid", "" + TApplication.getUserInfo().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, jsonRequest, paramMap);
        if(bean.getStatus().equals("1")) {
            BaseBean.parseResponse(bean, HandRecord.class);
        }
        return bean;
    }

    /**
     * AK牌统计
     */
    public ResponseBean queryAkCard() {
        JSONObject jsonRequest = RequestParams.buildRequestBody();
        JSONObject jsonRequest1 = new JSONObject();
        TreeMap<String, String> paramMap = RequestParams.buildParamMap();
        try {
            // This is a uid-only request parsed with parseResponseMode, the same way as the
            // opponent queries.
            jsonRequest1.put("method", "userallrecord#getcareer_userakcrad");
            jsonRequest1.put("uid", TApplication.getUserInfo().getUid());
            jsonRequest.put("request", jsonRequest1);
            paramMap.put("method", "userallrecord#getcareer_userakcrad");
            paramMap.put("uid", "" + TApplication.getUserInfo().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, jsonRequest, paramMap);
        if (bean.getStatus().equals("1")) {
            BaseBean.parseResponseMode(bean, HandRecord.class, true);
        }
        return bean;
    }

    /**
     * 查询某一牌局的手牌
     *
     * @param pokerid 牌局id
     */
    public ResponseBean copyString(String pokerid) {
        // This sends the pokerhand method for a single pokerid. The result is parsed like the
        // opponent lists, with parseResponseMode and true.
        JSONObject jsonRequest = RequestParams.buildRequestBody();
        JSONObject jsonRequest1 = new JSONObject();
        TreeMap<String, String> paramMap = RequestParams.buildParamMap();
        try {
            jsonRequest1.put("method", "userallrecord#getcareer_userpokerhand");
            jsonRequest1.put("uid", TApplication.getUserInfo().getUid());
            jsonRequest1.put("pokerid", pokerid);
            jsonRequest.put("request", jsonRequest1);
            paramMap.put("method", "userallrecord#getcareer_userpokerhand");
            paramMap.put("uid", "" + TApplication.getUserInfo().getUid());
            paramMap.put("pokerid", pokerid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, jsonRequest, paramMap);
        if (bean.getStatus().equals("1")) {
            BaseBean.parseResponseMode(bean, HandRecord.class, true);
        }
        return bean;
    }

    /**
     * 收藏手牌
     *
     * @param pokerid 牌局id
     * @param handId 手牌id
     * @param collname 收藏名
     * @param bigblind 大盲注
     * @param smallblind 小盲注
     * @param chips 筹码
     * @param previous_bet 前注
     * @param card 卡牌数组
     */
    public ResponseBean collectHand(String pokerid, String handId, String collname,
            int bigblind, int smallblind, int chips, int previous_bet, int[] card) {
        // Collecting a hand sends the most fields of any call in this class. These are the game
        // and hand ids, the save name, the three stake values and the card list.
        JSONObject jsonRequest = RequestParams.buildRequestBody();
        JSONObject jsonRequest1 = new JSONObject();
        JSONArray arrays = new JSONArray();
        // The cards are copied in order into a JSONArray. card must be non-null because its length
        // is read. An empty array sends an empty list, which appears as "[]" in the map.
        for (int i = 0; i < card.length; i++) {
            arrays.put(card[i]);
        }
        TreeMap<String, String> paramMap = RequestParams.buildParamMap();
        try {
            jsonRequest1.put("method", "userallrecord#career_usercollect");
            jsonRequest1.put("uid", TApplication.getUserInfo().getUid());
            jsonRequest1.put("pokerid", pokerid);
            jsonRequest1.put("hand_id", handId);
            jsonRequest1.put("collname", collname);
            jsonRequest1.put("big_blind", bigblind);
            jsonRequest1.put("small_blind", smallblind);
            jsonRequest1.put("chips", chips);
            // In the JSON body the cards go in as a real array. In the map they go in as that
            // array's text, so {3, 14} becomes "[3,14]".
            jsonRequest1.put("card", arrays);
            jsonRequest1.put("previous_bet", previous_bet);
            jsonRequest.put("request", jsonRequest1);
            paramMap.put("method", "userallrecord#career_usercollect");
            paramMap.put("uid", "" + TApplication.getUserInfo().getUid());
            paramMap.put("pokerid", pokerid);
            paramMap.put("hand_id", handId);
            paramMap.put("collname", collname);
            // The ints are turned into text with String.valueOf. Because of TreeMap ordering, the
            // map iterates big_blind, card, chips, collname, hand_id, method, pokerid,
            // previous_bet, small_blind, uid, whatever order the puts use.
            paramMap.put("big_blind", String.valueOf(bigblind));
            paramMap.put("previous_bet", String.valueOf(previous_bet));
            paramMap.put("small_blind", String.valueOf(smallblind));
            paramMap.put("chips", String.valueOf(chips));
            paramMap.put("card", arrays.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, jsonRequest, paramMap);
        if(bean.getStatus().equals("1")) {
            BaseBean.parseResponse(bean, HandRecord.class);
        }
        return bean;
    }

    /**
     * 修改收藏名字
     *
     * @param collname 更新的名字
     * @param cid 收藏ID
     * @return 成功时对象为返回的 flag
     */
    public ResponseBean editCollectName(String collname, int cid) {
        JSONObject jsonRequest = RequestParams.buildRequestBody();
        JSONObject jsonRequest1 = new JSONObject();
        TreeMap<String, String> paramMap = RequestParams.buildParamMap();
        try {
            jsonRequest1.put("method", "userallrecord#career_editcollectname");
            jsonRequest1.put("uid", TApplication.getUserInfo().getUid());
            // cid is stored as an int in the JSON and as the string "" + cid in the map. For
            // example, 42 becomes "42".
            jsonRequest1.put("cid", cid);
            jsonRequest1.put("collname", collname);
            jsonRequest.put("request", jsonRequest1);
            paramMap.put("method", "userallrecord#career_editcollectname");
            paramMap.put("uid", "" + TApplication.getUserInfo().getUid());
            paramMap.put("collname", collname);
            paramMap.put("cid", "" + cid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ResponseBean bean = request(20000, jsonRequest, paramMap);
        if (bean.getStatus().equals("1")) {
            try {
                // On success the raw object is cast to String, turned into a map by JsonUtils, and
                // replaced by its "flag" entry alone. Callers therefore receive only that flag,
                // not the full response.
                bean.setObject(JsonUtils.jsonToMap((String) bean.getObject()).get("flag"));
            } catch (JSONException e) {
                // If the response text cannot be parsed, the exception is printed and the bean
                // keeps its original string object while the status stays "1".
                e.printStackTrace();
            }

        }
        return bean;
    }


    /**
     * 查看收藏
     */
    public ResponseBean queryCollections() {
        JSONObject jsonRequest = RequestParams.buildRequestBody();
        JSONObject jsonRequest1 = new JSONObject();
        TreeMap<String, String> paramMap = RequestParams.buildParamMap();
        try {
            // This lists the saved hands with parseResponseMode. countCollections below uses a
            // different method name and parseResponse.
            jsonRequest1.put("method", "userallrecord#getcareer_usercollect");
            jsonRequest1.put("uid", TApplication.getUserInfo().getUid());
            jsonRequest.put("request", jsonRequest1);
            paramMap.put("method", "userallrecord#getcareer_usercollect");
            paramMap.put("uid", "" + TApplication.getUserInfo().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, jsonRequest, paramMap);
        if (bean.getStatus().equals("1")) {
            BaseBean.parseResponseMode(bean, HandRecord.class, true);
        }
        return bean;
    }

    /**
     * 统计收藏
     */
    public ResponseBean countCollections() {
        JSONObject jsonRequest = RequestParams.buildRequestBody();
        JSONObject jsonRequest1 = new JSONObject();
        TreeMap<String, String> paramMap = RequestParams.buildParamMap();
        try {
            // This is the counting counterpart of queryCollections and sends only the uid.
            jsonRequest1.put("method", "userallrecord#career_countcollect");
            jsonRequest1.put("uid", TApplication.getUserInfo().getUid());
            jsonRequest.put("request", jsonRequest1);
            paramMap.put("method", "userallrecord#career_countcollect");
            paramMap.put("uid", "" + TApplication.getUserInfo().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, jsonRequest, paramMap);
        if(bean.getStatus().equals("1")) {
            BaseBean.parseResponse(bean, HandRecord.class);
        }
        return bean;
    }

    /**
     * 取消收藏
     *
     * @param cid 收藏id
     * @param pokerid 牌局id
     * @param handId 手牌id
     * @return 成功时对象为返回的 flag
     */
    public ResponseBean cancelCollection(int cid, String pokerid, String handId) {
        JSONObject jsonRequest = RequestParams.buildRequestBody();
        JSONObject jsonRequest1 = new JSONObject();
        TreeMap<String, String> paramMap = RequestParams.buildParamMap();
        try {
            // Cancelling sends the collection id together with the game and hand ids that
            // collectHand stored. All three go to the server.
            jsonRequest1.put("method", "userallrecord#career_usercancelcollect");
            jsonRequest1.put("uid", TApplication.getUserInfo().getUid());
            jsonRequest1.put("cid", cid);
            jsonRequest1.put("pokerid", pokerid);
            jsonRequest1.put("hand_id", handId);
            jsonRequest.put("request", jsonRequest1);
            paramMap.put("method", "userallrecord#career_usercancelcollect");
            paramMap.put("uid", "" + TApplication.getUserInfo().getUid());
            paramMap.put("cid", "" + cid);
            paramMap.put("pokerid", pokerid);
            paramMap.put("hand_id", handId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean bean = request(20000, jsonRequest, paramMap);
        if (bean.getStatus().equals("1")) {
            try {
                // The result is handled the same way as in editCollectName: on success only the
                // "flag" value is kept, and on a parse failure the raw string remains.
                bean.setObject(JsonUtils.jsonToMap((String) bean.getObject()).get("flag"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return bean;
    }

    /**
     * 查询用户战绩总计
     */
    public ResponseBean queryTotal() {
        JSONObject jsonRequest = RequestParams.buildRequestBody();
        JSONObject jsonRequest1 = new JSONObject();
        TreeMap<String, String> paramMap = RequestParams.buildParamMap();

        try {
            // This is a uid-only request for the career total. Its result is parsed with
            // parseResponse like queryAllIn.
            jsonRequest1.put("method", "userallrecord#getcareer_usertotal");
            jsonRequest1.put("uid", TApplication.getUserInfo().getUid());
            jsonRequest.put("request", jsonRequest1);
            paramMap.put("method", "userallrecord#getcareer_usertotal");
            paramMap.put("uid", "" + TApplication.getUserInfo().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request and the status check follow the same pattern as every other method here.
        // Only a status of "1" triggers parsing.
        ResponseBean bean = request(20000, jsonRequest, paramMap);
        if(bean.getStatus().equals("1")) {
            BaseBean.parseResponse(bean, HandRecord.class);
        }
        return bean;

    }

}
