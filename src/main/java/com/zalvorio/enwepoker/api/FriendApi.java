/*
 * Wraps friend-related server calls, one method per call, and builds each request in two forms.
 * The first is a JSON body from RequestParams.buildRequestBody with the call's fields under
 * "request". The second is a sorted TreeMap from RequestParams.buildParamMap holding the same
 * fields as strings. Both go to the inherited request method with the value 20000. Only when the
 * returned status is "1" does a method reshape the payload, either through BaseBean helpers or by
 * parsing the returned JSON string by hand, and it writes the result back into the same
 * ResponseBean. Most calls read the current user's uid from TApplication.getUserInfo, so a user
 * must be set before they run.
 */
package com.zalvorio.enwepoker.api;

import com.zalvorio.enwepoker.model.BaseBean;
import com.zalvorio.enwepoker.model.ChatMessage;
import com.zalvorio.enwepoker.model.ContactItem;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.UserInfo2;
import com.zalvorio.enwepoker.model.UserProfile;
import com.zalvorio.enwepoker.config.RequestParams;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.utils.JsonUtils;
import com.zalvorio.enwepoker.utils.LogUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友相关的API操作类
 * 
 */
public class FriendApi extends ApiClient {

    /**
     * 获取好友列表
     * 
     * @return
     */
    public ResponseBean getFriendList() {
        // Sends userfriends#getfriendlist with only the caller's uid. On status "1",
        // BaseBean.parseResponseMode turns the payload into Friend beans inside resp. Any other
        // status returns resp as request produced it.
        ResponseBean resp = null;
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject attrs = new JSONObject();
        TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
        try {
            attrs.put("method", "userfriends#getfriendlist");
            // The body takes uid in whatever type getUid returns, while the sorted map needs a
            // String, hence the "" + prefix below; both end up holding the same keys.
            attrs.put("uid", TApplication.getUserInfo().getUid());
            requestObj.put("request", attrs);

            sortedParamsMap.put("method", "userfriends#getfriendlist");
            sortedParamsMap.put("uid", "" + TApplication.getUserInfo().getUid());
        } catch (JSONException e) {
            // A JSONException only prints its trace, and the request below is still sent with
            // whichever fields were added before the failure.
            e.printStackTrace();
        }
        resp = request(20000, requestObj, sortedParamsMap);
        // 解析好友列表
        if (resp.getStatus().equals("1")) {
            BaseBean.parseResponseMode(resp, Friend.class, true);
        }
        return resp;
    }

    /**
     * 申请加某人为好友
     * 
     * @param fUid 对方的uid
     * @param message 请求信息
     * @return
     */
    public ResponseBean applyAddFriend(String fUid, String message) {
        ResponseBean resp = null;
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject attrs = new JSONObject();
        TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
        try {
            attrs.put("method", "userfriends#applyaddfriend");
            attrs.put("uid", TApplication.getUserInfo().getUid());
            attrs.put("fuid", fUid);
            // The body gets the message URL-encoded with the platform default charset, while the
            // sorted map below keeps the raw text, so the two differ whenever encoding changes a
            // character, e.g. a space becomes "+".
            attrs.put("message", URLEncoder.encode(message));
            requestObj.put("request", attrs);

            sortedParamsMap.put("method", "userfriends#applyaddfriend");
            sortedParamsMap.put("uid", "" + TApplication.getUserInfo().getUid());
            sortedParamsMap.put("fuid", fUid);
            sortedParamsMap.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Nothing is parsed here; the caller reads the outcome from the returned bean as request
        // built it.
        resp = request(20000, requestObj, sortedParamsMap);
        return resp;
    }

    /**
     * 精确搜索用户和群
     * 
     * @param searchText
     * @return
     */
    public ResponseBean searchExact(String searchText) {
        // Exact search that returns users and groups together, unpacked by hand into four slots of
        // the response bean.
        ResponseBean resp = null;
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject attrs = new JSONObject();
        TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
        try {
            attrs.put("method", "userfriends#searchexact");
            attrs.put("uid", TApplication.getUserInfo().getUid() + "");
            attrs.put("searchtext", searchText);
            requestObj.put("request", attrs);

            sortedParamsMap.put("method", "userfriends#searchexact");
            sortedParamsMap.put("uid", TApplication.getUserInfo().getUid() + "");
            sortedParamsMap.put("searchtext", searchText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the payload string is read as a map with counts user_num and group_num and
        // the entries user and group.
        resp = request(20000, requestObj, sortedParamsMap);
        if (resp.getStatus().equals("1")) {
            try {
                HashMap<String, String> usersMap = JsonUtils.jsonToMap((String) resp.getObject());
                // Integer.parseInt throws NumberFormatException, not JSONException, if a count is
                // missing or non-numeric, so that case is not caught by the catch below.
                int userNum = Integer.parseInt(usersMap.get("user_num"));
                int groupNum = Integer.parseInt(usersMap.get("group_num"));

                // From here getObject returns the Integer user count instead of the raw JSON
                // string, and getPayload returns the group count.
                resp.setObject(userNum);
                resp.setPayload(groupNum);

                // The lists are parsed only for a positive count, so with user_num 0, meta keeps
                // whatever request left there, and likewise extras for groups.
                if (userNum > 0) {
                    resp.setMeta(BaseBean.parseBeanList(usersMap.get("user").toString(), UserInfo2.class));
                }
                if (groupNum > 0) {
                    resp.setExtras(BaseBean.parseBeanList(usersMap.get("group").toString(), Group.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * 群搜索
     * 
     * @param searchText
     * @return
     */
    public ResponseBean searchGroup(String searchText) {
        // Same request shape as searchUser but with opt_groupsearch; a successful payload becomes
        // Group beans.
        ResponseBean resp = null;
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject attrs = new JSONObject();
        TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
        try {
            attrs.put("method", "userfriends#opt_groupsearch");
            attrs.put("uid", TApplication.getUserInfo().getUid() + "");
            attrs.put("searchtext", searchText);
            requestObj.put("request", attrs);

            sortedParamsMap.put("method", "userfriends#opt_groupsearch");
            sortedParamsMap.put("uid", TApplication.getUserInfo().getUid() + "");
            sortedParamsMap.put("searchtext", searchText);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        resp = request(20000, requestObj, sortedParamsMap);
        if (resp.getStatus().equals("1")) {
            BaseBean.parseResponseMode(resp, Group.class, true);
        }
        return resp;
    }

    /**
     * 人员搜索
     * 
     * @param searchText
     * @return
     */
    public ResponseBean searchUser(String searchText) {
        // Sends opt_usersearch; a successful payload becomes UserInfo2 beans.
        ResponseBean resp = null;
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject attrs = new JSONObject();
        TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
        try {
            attrs.put("method", "userfriends#opt_usersearch");
            attrs.put("uid", TApplication.getUserInfo().getUid() + "");
            attrs.put("searchtext", searchText);
            requestObj.put("request", attrs);

            sortedParamsMap.put("method", "userfriends#opt_usersearch");
            sortedParamsMap.put("uid", TApplication.getUserInfo().getUid() + "");
            sortedParamsMap.put("searchtext", searchText);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        resp = request(20000, requestObj, sortedParamsMap);
        if (resp.getStatus().equals("1")) {
            BaseBean.parseResponseMode(resp, UserInfo2.class, true);
        }
        return resp;
    }

    /**
     * 获取热门城市
     * 
     * @return
     */
    public ResponseBean getHotCity() {
        // Unlike most methods here, building and sending sit inside one try, so a JSONException
        // while building skips the request and the method returns null.
        ResponseBean resp = null;
        try {
            JSONObject requestObj = RequestParams.buildRequestBody();
            JSONObject attrs = new JSONObject();
            TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
            attrs.put("method", "userfriends#opt_hotcity");
            attrs.put("uid", TApplication.getUserInfo().getUid() + "");
            requestObj.put("request", attrs);
            sortedParamsMap.put("method", "userfriends#opt_hotcity");
            sortedParamsMap.put("uid", TApplication.getUserInfo().getUid() + "");
            resp = request(20000, requestObj, sortedParamsMap);
            if (resp.getStatus().equals("1")) {
                try {
                    // The payload is a JSON array read element by element with optString, so
                    // non-string entries become their string form. For example, ["A","B"] yields a
                    // two-element list that replaces the raw string in resp.
                    JSONArray arrays = new JSONArray((String) resp.getObject());
                    ArrayList<String> listCity = new ArrayList<String>();
                    for (int i = 0; i < arrays.length(); i++) {
                        listCity.add(arrays.optString(i));
                    }
                    resp.setObject(listCity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * 查询好友信息
     * 
     * @param fuid
     * @return
     */
    public ResponseBean getFriendInfo(String fuid) {
        // Building and sending share one try as in getHotCity, so a build failure returns null
        // instead of a bean.
        ResponseBean resp = null;
        try {
            JSONObject requestObj = RequestParams.buildRequestBody();
            JSONObject attrs = new JSONObject();
            TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
            attrs.put("method", "userfriends#getfriendinfo");
            attrs.put("uid", TApplication.getUserInfo().getUid() + "");
            attrs.put("fuid", fuid);
            requestObj.put("request", attrs);
            sortedParamsMap.put("method", "userfriends#getfriendinfo");
            sortedParamsMap.put("uid", TApplication.getUserInfo().getUid() + "");
            sortedParamsMap.put("fuid", fuid);
            resp = request(20000, requestObj, sortedParamsMap);
            if (resp.getStatus().equals("1")) {
                String jsonInfo = (String) resp.getObject();
                HashMap<String, String> mapInfo = JsonUtils.jsonToMap(jsonInfo);
                // parseResponseField reads the payload's "info" field into a UserProfile held in
                // resp.
                BaseBean.parseResponseField(resp, UserProfile.class, "info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * 删除好友(支持批量删除)
     * 
     * @param deleUidArrayList
     * @return
     */
    public ResponseBean deleteFriends(ArrayList<String> deleUidArrayList) {
        ResponseBean resp = null;
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject attrs = new JSONObject();
        // Copies the uids into a JSONArray in list order; an empty list sends an empty array.
        JSONArray jsonArray = new JSONArray();
        for (String muid : deleUidArrayList) {
            jsonArray.put(muid);
        }
        TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
        try {
            attrs.put("method", "userfriends#deletefriend");
            attrs.put("uid", TApplication.getUserInfo().getUid());
            attrs.put("fuidlist", jsonArray);
            requestObj.put("request", attrs);

            sortedParamsMap.put("method", "userfriends#deletefriend");
            sortedParamsMap.put("uid", "" + TApplication.getUserInfo().getUid());
            // The sorted map takes the array's text form, e.g. ["12","34"] for two uids, while the
            // body keeps the array object.
            sortedParamsMap.put("fuidlist", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resp = request(20000, requestObj, sortedParamsMap);
        return resp;
    }

    /**
     * 获取用户处理消息
     * 
     * @return
     */
    public ResponseBean getUserDealMsg() {
        // Sends getuserdealmsg for the current user; a successful payload becomes ChatMessage
        // beans.
        ResponseBean resp = null;
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject attrs = new JSONObject();
        TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
        try {
            attrs.put("method", "userfriends#getuserdealmsg");
            attrs.put("uid", TApplication.getUserInfo().getUid() + "");
            requestObj.put("request", attrs);
            sortedParamsMap.put("method", "userfriends#getuserdealmsg");
            sortedParamsMap.put("uid", TApplication.getUserInfo().getUid() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resp = request(20000, requestObj, sortedParamsMap);
        if (resp.getStatus().equals("1")) {
            BaseBean.parseResponseMode(resp, ChatMessage.class, true);
        }
        return resp;
    }

    /**
     * 处理添加好友消息
     * 
     * @param fuid
     * @param mid
     * @param act 处理方式
     * @return
     */
    public ResponseBean dealAddFriendMsg(String fuid, String mid, int act) {
        ResponseBean resp = null;
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject attrs = new JSONObject();
        TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
        try {
            attrs.put("method", "userfriends#dealaddfriendmsg");
            attrs.put("uid", TApplication.getUserInfo().getUid() + "");
            attrs.put("fuid", fuid);
            attrs.put("mid", mid);
            // act goes into the body as an int but into the sorted map as its decimal string, e.g.
            // 1 becomes "1".
            attrs.put("act", act);
            requestObj.put("request", attrs);
            sortedParamsMap.put("method", "userfriends#dealaddfriendmsg");
            sortedParamsMap.put("uid", TApplication.getUserInfo().getUid() + "");
            sortedParamsMap.put("fuid", fuid);
            sortedParamsMap.put("mid", mid);
            sortedParamsMap.put("act", act + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resp = request(20000, requestObj, sortedParamsMap);
        return resp;
    }

    /**
     * 获取手机通讯录好友信息
     * 
     * @param regist
     * @param contactItems
     * @return
     */
    public ResponseBean getPhoneBookFriends(String regist, ArrayList<ContactItem> contactItems) {
        ResponseBean resp = null;
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject attrs = new JSONObject();
        TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();

        try {
            // Maps each contact's code to its name. JSONObject.put replaces on a repeated key, so
            // for contacts sharing a code only the last name is sent.
            JSONObject json = new JSONObject();
            Iterator<ContactItem> it = contactItems.iterator();
            while (it.hasNext()) {
                ContactItem contactItem = it.next();
                json.put(contactItem.getCode(), contactItem.getName());
            }
            attrs.put("method", "userfriends#getphonebookfriend");
            attrs.put("uid", TApplication.getUserInfo().getUid());
            attrs.put("phonelist", json);
            attrs.put("regist", regist);
            requestObj.put("request", attrs);

            sortedParamsMap.put("method", "userfriends#getphonebookfriend");
            sortedParamsMap.put("uid", "" + TApplication.getUserInfo().getUid());
            sortedParamsMap.put("regist", regist);
            sortedParamsMap.put("phonelist", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resp = request(20000, requestObj, sortedParamsMap);
        if (resp.getStatus().equals("1")) {
            try {
                // The reply maps each code to either the string "0" or a JSON object with uid,
                // icon and gender. The loop below sorts these entries into two lists.
                JSONObject attrs1 = new JSONObject((String) resp.getObject());
                Iterator it = attrs1.keys();
                ArrayList<Friend> registUsers = new ArrayList<Friend>();
                ArrayList<Friend> unRegistUsers = new ArrayList<Friend>();
                while (it.hasNext()) {
                    String phoneNum = (String) it.next();
                    Friend friend = new Friend();
                    friend.setPhoneNum(phoneNum);
                    String userInfo = attrs1.optString(phoneNum);
                    // The value "0" marks an unregistered entry. Such an entry keeps only local
                    // contact data and gets setMuted(false); registered ones get setMuted(true).
                    if (userInfo != null && userInfo.equals("0")) {// 未注册
                        friend.setMuted(false);
                        // Takes the first contact whose code equals the reply key and copies its
                        // name, pinyin and sort letter; with no match these stay unset.
                        for (ContactItem contactItem : contactItems) {
                            if (contactItem.getCode().equals(phoneNum)) {
                                friend.setNickname(contactItem.getName());
                                friend.setPinyin(contactItem.getPinyin());
                                friend.setInitial(contactItem.getSortLetter());
                                break;
                            }
                        }
                        unRegistUsers.add(friend);
                    } else {// 已注册
                        friend.setMuted(true);
                        // Any value other than "0" is parsed as a JSON object. A non-object value
                        // throws JSONException, which abandons the whole result and leaves the raw
                        // string in resp.
                        JSONObject userObj = new JSONObject(userInfo);
                        friend.setFriendUid(userObj.optString("uid"));
                        friend.setIcon(userObj.optString("icon"));
                        for (ContactItem contactItem : contactItems) {
                            if (contactItem.getCode().equals(phoneNum)) {
                                friend.setNickname(contactItem.getName());
                                friend.setPinyin(contactItem.getPinyin());
                                friend.setInitial(contactItem.getSortLetter());
                                break;
                            }
                        }
                        friend.setGender(userObj.optInt("gender"));
                        registUsers.add(friend);
                    }
                }
                // 未注册的用户按首字母和拼音排序，"#"排在最后
                Collections.sort(unRegistUsers, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareFriends((Friend) o1, (Friend) o2);
                    }

                    // An entry with initial "#" sorts after every entry without it. Otherwise,
                    // including between two "#" entries, order is by pinyin string comparison, so
                    // "LI" precedes "WANG".
                    public int compareFriends(Friend f1, Friend f2) {
                        if ("#".equals(f1.getInitial()) && !"#".equals(f2.getInitial())) {
                            return 1;
                        } else if (!"#".equals(f1.getInitial()) && "#".equals(f2.getInitial())) {
                            return -1;
                        }
                        return f1.getPinyin().compareTo(f2.getPinyin());
                    }
                });
                for (int i = 0; i < unRegistUsers.size(); i++) {
                    LogUtils.log("qf", "=========" + contactItems.get(i).getPinyin());
                }
                // Registered entries come first in key iteration order, then the sorted
                // unregistered ones. The combined list replaces the payload string.
                registUsers.addAll(unRegistUsers);
                resp.setObject(registUsers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     *  删除消息
     *  
     * @param mid
     *            消息唯一id
     * @return
     */
    public ResponseBean deleteUserMsg(String mid) {
        // Deletes a single message identified by mid for the current user; the response is
        // returned unparsed.
        ResponseBean resp = null;
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject attrs = new JSONObject();
        TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
        try {
            attrs.put("method", "userfriends#deleteusermsg");
            attrs.put("uid", TApplication.getUserInfo().getUid() + "");
            attrs.put("mid", mid);
            requestObj.put("request", attrs);
            sortedParamsMap.put("method", "userfriends#deleteusermsg");
            sortedParamsMap.put("uid", TApplication.getUserInfo().getUid() + "");
            sortedParamsMap.put("mid", mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resp = request(20000, requestObj, sortedParamsMap);
        return resp;
    }

    /**
     *  删除群消息
     *  
     * @param mid
     *            消息唯一id
     * @param gid
     *            群gid
     * 
     * @return
     */
    public ResponseBean deleteUserGroupMsg(String mid, String gid) {
        ResponseBean resp = null;
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject attrs = new JSONObject();
        TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
        try {
            // Unlike the other calls, neither the body nor the sorted map carries uid; only mid
            // and gid are sent.
            attrs.put("method", "userfriends#deleteusergroupmsg");
            attrs.put("mid", mid);
            attrs.put("gid", gid);
            requestObj.put("request", attrs);
            sortedParamsMap.put("method", "userfriends#deleteusergroupmsg");
            sortedParamsMap.put("mid", mid);
            sortedParamsMap.put("gid", gid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resp = request(20000, requestObj, sortedParamsMap);
        return resp;
    }

    /**
     * 修改好友备注名
     * 
     * @param fuid
     * @param fmark
     * @return
     */
    public ResponseBean setFriendMark(String fuid, String fmark) {
        ResponseBean resp = null;
        JSONObject requestObj = RequestParams.buildRequestBody();
        JSONObject attrs = new JSONObject();
        TreeMap<String, String> sortedParamsMap = RequestParams.buildParamMap();
        try {
            attrs.put("method", "userfriends#setfriendmark");
            attrs.put("uid", TApplication.getUserInfo().getUid() + "");
            attrs.put("fuid", fuid);
            attrs.put("fmark", fmark);
            requestObj.put("request", attrs);
            sortedParamsMap.put("method", "userfriends#setfriendmark");
            sortedParamsMap.put("uid", TApplication.getUserInfo().getUid() + "");
            sortedParamsMap.put("fuid", fuid);
            sortedParamsMap.put("fmark", fmark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resp = request(20000, requestObj, sortedParamsMap);
        if (resp.getStatus().equals("1")) {
            try {
                // A status "1" reply still carries a flag, and only flag 1 counts as success,
                // placing the returned mark into object. Any other value, including a missing
                // flag, which optInt reads as 0, rewrites status to "201" with a failure message,
                // so callers that check status alone see the failure.
                JSONObject jsonObj = new JSONObject((String) resp.getObject());
                if (jsonObj.optInt("flag") == 1) {
                    resp.setObject(jsonObj.optString("fmark"));
                } else {
                    resp.setStatus("201");
                    resp.setInfo("修改备注失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

}
