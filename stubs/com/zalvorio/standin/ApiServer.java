/*
 * Stand-in for the game's HTTP API server, which is not here. It answers the app's "domain#name"
 * methods (the envelope of config/RequestParams POSTed as JSON by api/ApiClient to the api_url
 * setting; the reply {"status","info","object"}) from the state it keeps in
 * memory: users, SMS codes, friends, clubs, discussions, system messages, uploads, collections and
 * orders. Desks and game records come from the game, which is not here either: a test puts them in
 * through putDesk / putRecord. Payment orders stay unpaid.
 */
package com.zalvorio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ApiServer {

    /** Status the client reads as success. */
    private static final String OK = "1";
    /** The club tags the server offers; others a club gives itself are its own ("nosys"). */
    private static final List<String> SYS_TAGS = java.util.Arrays.asList("Texas", "Friends", "Weekend", "High stakes", "Beginners");

    private HttpServer server;
    private String base;
    private int chatPort;
    private final Random random = new Random();

    private int nextUid = 10001, nextId = 1;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> phoneToUid = new HashMap<>();
    private final Map<String, String> openidToUid = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    /** owner uid -> (friend uid -> {fmark, ftime}) */
    private final Map<String, Map<String, JSONObject>> friends = new HashMap<>();
    private final List<JSONObject> friendRequests = new ArrayList<>();
    private final Map<String, JSONObject> groups = new LinkedHashMap<>();
    /** gid -> (uid -> {grole, disturb}) */
    private final Map<String, Map<String, JSONObject>> members = new HashMap<>();
    private final List<JSONObject> groupRequests = new ArrayList<>();
    private final Map<String, JSONObject> discussions = new LinkedHashMap<>();
    private final List<JSONObject> desks = new ArrayList<>();
    private final List<JSONObject> auths = new ArrayList<>();
    private final Map<String, JSONObject> records = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> collections = new HashMap<>();
    private final List<JSONObject> sysMessages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    /** (uid, text): a seat-authority notice of the game server to a user, over the chat server. */
    private java.util.function.BiConsumer<String, String> authorityNotices = (uid, text) -> { };
    /** (uid, JSON): a change notice of the server to a user (SyncUpdateInfo, service/SocketService), over the chat server. */
    private java.util.function.BiConsumer<String, String> updateNotices = (uid, json) -> { };
    private JSONObject version;

    /** Starts on the given port of this machine (0 = any free one); returns the port. */
    public synchronized int start(int port, int chatPort) throws IOException {
        this.chatPort = chatPort;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return server.getAddress().getPort();
    }

    // ---- what the chat stand-in asks -------------------------------------------------------

    /** True when the signature is the one the last login handed to that user. */
    public synchronized boolean checkSig(String uid, String sig) {
        JSONObject u = users.get(uid);
        return u != null && sig != null && sig.equals(u.optString("chatsig"));
    }

    /** The members of a club or a discussion. */
    public synchronized Collection<String> membersOf(String id) {
        if (members.containsKey(id)) {
            return new ArrayList<>(members.get(id).keySet());
        }
        JSONObject d = discussions.get(id);
        return d == null ? Collections.<String>emptyList() : strings(d.optJSONArray("dmember"));
    }

    // ---- what the game (a test) puts in ------------------------------------------------------

    /**
     * A desk the game made: keys of model/GameTable (begin_time in unix seconds, now if absent;
     * game_started 0/1 or a boolean) plus group_id / discussion_id / players / authorized (uids).
     */
    public synchronized void putDesk(JSONObject desk) throws JSONException {
        if (!desk.has("begin_time")) {
            desk.put("begin_time", now());
        }
        desks.add(desk);
    }

    /**
     * A finished game: "users" (uids), "time" (unix seconds), "detail" (one getpokeranytime entry),
     * "settle" (getpokersettle), "usersettle" (uid -> getusersettle), "maxplay" ("1"/"2" ->
     * getmaxplayrecord), "hands" (getcareer_userpokerhand entries). Pokerid "stats" holds uid ->
     * {gameinfo, career, allin, akcard, rivals} instead.
     */
    public synchronized void putRecord(String pokerid, JSONObject record) {
        records.put(pokerid, record);
    }

    /** An article of model/Article; id and time (unix seconds) are given when absent. */
    public synchronized void putSystemMessage(JSONObject article) throws JSONException {
        if (!article.has("id")) {
            article.put("id", String.valueOf(nextId++));
        }
        if (!article.has("time")) {
            article.put("time", String.valueOf(now()));
        }
        sysMessages.add(article);
    }

    public synchronized void onAuthorityNotice(java.util.function.BiConsumer<String, String> notices) {
        authorityNotices = notices;
    }

    public synchronized void onUpdateNotice(java.util.function.BiConsumer<String, String> notices) {
        updateNotices = notices;
    }

    public synchronized JSONObject order(String orderid) {
        return orders.get(orderid);
    }

    /** The version the server offers (type, newversion, content, url); null offers the app's own, 261. */
    public synchronized void putVersion(JSONObject v) {
        version = v;
    }

    /** The SMS code last made for a phone; stands for reading the SMS. */
    public synchronized String smsCode(String phone) {
        return captchas.get(phone);
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/files/")) {
                synchronized (this) {
                    out = files.get(path.substring(7));
                }
                type = "application/octet-stream";
                if (out == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
            } else if (path.startsWith("/gameconf")) {
                out = gameConf().toString().getBytes("UTF-8");
            } else if (path.startsWith("/review")) {
                type = "text/html; charset=utf-8";
                out = ("<html><body><p>Hand " + ex.getRequestURI().getQuery() + "</p></body></html>").getBytes("UTF-8");
            } else {
                String body = new String(readAll(ex.getRequestBody()), "UTF-8");
                out = answer(body).toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = ("{\"status\":\"0\",\"info\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    /** The body is the envelope {"public":..,"extend":..,"request":{"method":..,...}}. */
    synchronized JSONObject answer(String body) throws Exception {
        JSONObject req = new JSONObject(body).getJSONObject("request");
        String method = req.getString("method");
        System.out.println("[api stand-in] " + method);
        // No token travels with a request: a uid this server does not know reads as a lost login.
        if (req.has("uid") && !users.containsKey(uid(req))) {
            return fail("-999", "Please log in again");
        }
        switch (method) {
            // -- login, registration, SMS --
            case "userlogin#sms_captcha_conf": return ok(obj("sharesdk", 0));
            case "userlogin#phone_getcaptcha": {
                String code = String.valueOf(1000 + random.nextInt(9000));
                captchas.put(req.getString("phone"), code);
                System.out.println("[api stand-in] SMS to " + req.getString("phone") + ": " + code);
                return ok(obj("captcha", ""));
            }
            case "userlogin#sms_captcha_check":
                return ok(obj("flag", req.optString("captcha").equals(captchas.get(req.optString("phone"))) ? "1" : "0"));
            case "userlogin#phone_regist_check":
                return phoneToUid.containsKey(req.getString("phone")) ? fail("This phone is already registered") : ok(obj());
            case "userlogin#phone_regist": {
                if (phoneToUid.containsKey(req.getString("phone"))) {
                    return fail("This phone is already registered");
                }
                JSONObject u = newUser(req.getString("phone"), zone(req));
                u.put("password", req.getString("password"));
                return ok(login(u, "100", u.getString("phone")).put("topage", "0"));
            }
            case "userlogin#phone_login": {
                JSONObject u = byPhone(req);
                if (u == null) {
                    return fail("This phone is not registered");
                }
                if (!req.optString("password").equals(u.optString("password"))) {
                    return fail("Wrong password");
                }
                // "1" while the user is seated at a desk still running: the app goes back to it
                boolean seated = false;
                for (JSONObject d : desks) {
                    seated |= live(d) && strings(d.optJSONArray("players")).contains(u.getString("uid"));
                }
                return ok(login(u, "100", u.getString("phone")).put("status", seated ? "1" : "0"));
            }
            case "userlogin#phone_third_login": {
                JSONObject u = byPhone(req);
                return u == null ? fail("This phone is not registered") : ok(login(u, "100", u.getString("phone")));
            }
            case "userlogin#phone_quickcheckpwd": {
                JSONObject u = byPhone(req);
                return u == null ? fail("This phone is not registered") : ok(obj("haspwd", u.optString("password").isEmpty() ? 0 : 1));
            }
            case "userlogin#phone_quicksetpwd": {
                JSONObject u = byPhone(req);
                if (u == null) {
                    return fail("This phone is not registered");
                }
                u.put("password", req.getString("password"));
                return ok(obj("flag", 1));
            }
            case "userlogin#phone_resetpwd": {
                JSONObject u = byPhone(req);
                if (u == null) {
                    return fail("This phone is not registered");
                }
                u.put("password", req.getString("newpassword"));
                return ok(obj("flag", "1"));
            }
            case "userlogin#bindphone_check": {
                JSONObject u = byPhone(req);
                boolean mapped = u != null && u.has("openid");
                return ok(obj("mapping", mapped ? "1" : "0", "regist", u != null ? "1" : "0"));
            }
            case "userlogin#bindphone": {
                String openid = req.getString("plat") + ":" + req.getString("openid");
                JSONObject u = byPhone(req);
                if (u != null && openid.equals(u.optString("openid"))) {
                    return fail("-3", "This phone is already bound");
                }
                if (u != null && u.has("openid")) {
                    return fail("This phone is bound to another account");
                }
                if (u == null) {
                    u = newUser(req.getString("phone"), zone(req));
                    u.put("password", req.optString("password"));
                } else if (!u.optString("password").isEmpty() && !u.getString("password").equals(req.optString("password"))) {
                    return fail("Wrong password");
                }
                u.put("openid", openid);
                openidToUid.put(openid, u.getString("uid"));
                return ok(obj("flag", 1));
            }
            case "userlogin#weixin_login": {
                JSONObject wx = new JSONObject(req.getString("wx_userinfo"));
                return third(req, wx.optString("openid", wx.optString("id")), true);
            }
            case "userlogin#openqq_login": return third(req, new JSONObject(req.getString("qq_userinfo")).optString("uid"), false);
            case "userlogin#facebook_login":
            case "userlogin#google_login": return third(req, req.getString("id"), false);
            case "userlogin#register_noobgroup": return ok(obj());

            // -- user info --
            case "userinfo#updatebaseinfo": {
                JSONObject u = user(req);
                JSONObject e = req.getJSONObject("einfo");
                if (e.has("nickname")) {
                    u.put("nickname", dec(e.getString("nickname")));
                }
                if (e.has("usersig")) {
                    u.put("usersig", dec(e.getString("usersig")));
                }
                if (e.has("gender")) {
                    u.put("gender", Integer.parseInt(dec(e.getString("gender"))));
                }
                if (e.has("iconcode")) {
                    u.put("icon", store(dec(e.getString("iconcode")), ".jpg"));
                }
                return ok(baseinfo(u));
            }
            case "userinfo#getbaseinfo": return ok(baseinfo(user(req)));
            case "userinfo#getplatinfo": return ok(obj("coins", String.valueOf(user(req).getLong("coins"))));
            case "userinfo#getuserinfo": {
                JSONObject u = user(req);
                return ok(obj("baseinfo", baseinfo(u), "gameinfo", gameinfo(u.getString("uid")),
                        "platinfo", obj("coins", String.valueOf(u.getLong("coins")), "level", "1")));
            }
            case "pokerabout#getuserstatus": {
                // 1 while the user is seated at a desk still running
                boolean seated = false;
                for (JSONObject d : desks) {
                    seated |= live(d) && strings(d.optJSONArray("players")).contains(uid(req));
                }
                return ok(obj("status", seated ? 1 : 0));
            }

            // -- friends --
            case "userfriends#getfriendlist": {
                JSONArray a = new JSONArray();
                String uid = uid(req);
                for (String f : friendsOf(uid).keySet()) {
                    a.put(friendJson(uid, f));
                }
                return list(a);
            }
            case "userfriends#applyaddfriend": {
                String uid = uid(req), fuid = req.getString("fuid");
                if (users.get(fuid) == null) {
                    return fail("No such user");
                }
                friendRequests.removeIf(m -> m.optString("from").equals(uid) && m.optString("to").equals(fuid)
                        && m.optInt("mstatus") == 0);
                friendRequests.add(obj("mid", nextId++, "from", uid, "to", fuid, "message", dec(req.optString("message")),
                        "mstatus", 0, "mtime", now(), "dealtime", 0));
                update(Collections.singletonList(fuid), obj("type", 0, "fuid", uid));
                return ok(obj());
            }
            case "userfriends#getfriendinfo": {
                String uid = uid(req), fuid = req.getString("fuid");
                JSONObject f = users.get(fuid);
                if (f == null) {
                    return fail("No such user");
                }
                JSONObject info = baseinfo(f);
                JSONObject g = gameinfo(fuid);
                JSONObject mark = friendsOf(uid).get(fuid);
                info.put("userarea", f.optString("userarea")).put("coins", f.getLong("coins")).put("regtime", f.getLong("regtime"))
                        .put("fmark", mark == null ? "" : mark.optString("fmark")).put("isfriend", mark == null ? 0 : 1)
                        .put("r_in", g.get("r_in")).put("r_win", g.get("r_win")).put("play", g.getInt("play"))
                        .put("totalhands", g.getInt("totalhands"));
                return ok(obj("info", info));
            }
            case "userfriends#deletefriend": {
                String uid = uid(req);
                for (String f : strings(req.getJSONArray("fuidlist"))) {
                    if (friendsOf(f).remove(uid) != null) {
                        update(Collections.singletonList(f), obj("type", 2, "del", 1, "fuid", uid));
                    }
                    friendsOf(uid).remove(f);
                }
                return ok(obj());
            }
            case "userfriends#setfriendmark": {
                JSONObject mark = friendsOf(uid(req)).get(req.getString("fuid"));
                if (mark == null) {
                    return ok(obj("flag", 0, "fmark", ""));
                }
                mark.put("fmark", req.optString("fmark"));
                return ok(obj("flag", 1, "fmark", mark.getString("fmark")));
            }
            case "userfriends#searchexact": {
                String t = req.optString("searchtext");
                JSONArray us = searchUsers(t, true, uid(req)), gs = new JSONArray();
                for (JSONObject g : groups.values()) {
                    if (g.getString("gid").equals(t) || g.getString("gname").equals(t)) {
                        gs.put(groupJson(g, uid(req)));
                    }
                }
                return ok(obj("user_num", us.length(), "group_num", gs.length(), "user", us, "group", gs));
            }
            case "userfriends#opt_usersearch": return list(searchUsers(req.optString("searchtext"), false, uid(req)));
            case "userfriends#getphonebookfriend": {
                JSONObject book = req.get("phonelist") instanceof JSONObject ? req.getJSONObject("phonelist") : new JSONObject(req.getString("phonelist"));
                JSONObject r = new JSONObject();
                for (String phone : keys(book)) {
                    JSONObject u = users.get(phoneToUid.get(phone));
                    r.put(phone, u == null ? "0" : obj("uid", u.getString("uid"), "icon", u.optString("icon"), "gender", u.getInt("gender")));
                }
                return ok(r);
            }

            // -- friend and club requests --
            case "userfriends#getuserdealmsg": {
                JSONArray a = new JSONArray();
                for (JSONObject m : friendRequests) {
                    if (!m.getString("to").equals(uid(req)) || hidden(m, uid(req))) {
                        continue;
                    }
                    JSONObject from = users.get(m.getString("from"));
                    a.put(obj("fuid", m.getString("from"), "nickname", from.optString("nickname"), "icon", from.optString("icon"),
                            "gender", from.getInt("gender"), "usersig", from.optString("usersig"), "message", m.optString("message"),
                            "mid", m.getInt("mid"), "mstatus", m.getInt("mstatus"), "mtime", m.getLong("mtime"), "dealtime", m.getLong("dealtime")));
                }
                return list(a);
            }
            case "userfriends#dealaddfriendmsg": {
                JSONObject m = find(friendRequests, "mid", req.getString("mid"));
                if (m == null || !m.getString("to").equals(uid(req))) {
                    return fail("No such request");
                }
                m.put("mstatus", req.getInt("act") == 1 ? 1 : 2).put("dealtime", now());
                if (req.getInt("act") == 1) {
                    befriend(m.getString("from"), m.getString("to"));
                    update(Collections.singletonList(m.getString("from")), friendJson(m.getString("from"), m.getString("to")).put("type", 2).put("new", 1));
                }
                return ok(obj());
            }
            case "userfriends#deleteusermsg": {
                JSONObject m = find(friendRequests, "mid", req.getString("mid"));
                if (m == null) {
                    m = find(groupRequests, "mid", req.getString("mid"));
                }
                if (m == null) {
                    return ok(obj("flag", 0));
                }
                m.put("hidden" + uid(req), true);
                return ok(obj("flag", 1));
            }
            case "userfriends#deleteusergroupmsg": {
                JSONObject m = find(groupRequests, "mid", req.getString("mid"));
                if (m == null) {
                    return ok(obj("flag", 0));
                }
                m.put("hidden", true);
                return ok(obj("flag", 1));
            }
            case "userfriends#getgroupdealmsg": {
                String uid = uid(req);
                JSONArray audit = new JSONArray(), invite = new JSONArray();
                for (JSONObject m : groupRequests) {
                    if (hidden(m, uid)) {
                        continue;
                    }
                    JSONObject g = groups.get(m.getString("gid"));
                    if (g == null) {
                        continue;
                    }
                    boolean application = m.getInt("grole") == 1;
                    if (application ? role(g.getString("gid"), uid) >= 1 : m.getString("to").equals(uid)) {
                        (application ? audit : invite).put(joinRequest(m, g));
                    }
                }
                return ok(obj("audit", audit, "invite", invite));
            }
            case "userfriends#dealaddgroupmsg":
            case "userfriends#dealinvitegroupmsg": {
                JSONObject m = find(groupRequests, "mid", req.getString("mid"));
                boolean application = method.endsWith("addgroupmsg");
                if (m == null || m.getInt("grole") != (application ? 1 : 2)
                        || !(application ? role(m.getString("gid"), uid(req)) >= 1 : m.getString("to").equals(uid(req)))) {
                    return fail("No such request");
                }
                if (m.getInt("mstatus") != 0) {
                    return fail("This request has already been handled");
                }
                if (!groups.containsKey(m.getString("gid"))) {
                    return fail("This club no longer exists");
                }
                int act = req.getInt("act");
                m.put("mstatus", act).put("dealuid", uid(req)).put("dealtime", now());
                String joined = application ? m.getString("fuid") : m.getString("to");
                if (act == 1) {
                    join(m.getString("gid"), joined, 0);
                    update(Collections.singletonList(joined), obj("type", 3, "gid", m.getString("gid"), "new", 1));
                    update(membersOf(m.getString("gid")), obj("type", 3, "gid", m.getString("gid"), "update", 2), uid(req), joined);
                }
                // the other owner and admins drop the handled application
                if (application) {
                    update(admins(m.getString("gid")), obj("type", 1, "update", 1, "gid", m.getString("gid"), "uid", m.getString("fuid")), uid(req));
                }
                return ok(obj());
            }

            // -- clubs --
            case "userfriends#opt_grouplist": {
                String uid = uid(req);
                JSONArray own = new JSONArray(), other = new JSONArray();
                for (JSONObject g : groups.values()) {
                    int r = role(g.getString("gid"), uid);
                    if (r == 2) {
                        own.put(groupJson(g, uid));
                    } else if (r >= 0) {
                        other.put(groupJson(g, uid));
                    }
                }
                if (own.length() + other.length() == 0) {
                    return list(new JSONArray());
                }
                return ok(obj("2", own, "0", other));
            }
            case "userfriends#creategroup": {
                String uid = uid(req);
                if (ownedCount(uid) >= 5) {
                    return fail("You cannot create more clubs");
                }
                JSONObject in = req.getJSONObject("groupinfo");
                String gid = String.valueOf(100000 + nextId++);
                JSONObject g = obj("gid", gid, "gname", in.optString("gname"), "garea", in.optString("garea"),
                        "gintro", in.optString("gintro"), "isopen", in.optInt("isopen"), "isauth", 0,
                        "gnotice", in.optString("gnotice"), "maxnum", 100, "gtime", now(), "utime", now(),
                        "gicon", in.has("giconcode") ? store(dec(in.getString("giconcode")), ".jpg") : "");
                setTags(g, in.optJSONArray("gtag"));
                groups.put(gid, g);
                join(gid, uid, 2);
                return ok(groupJson(g, uid));
            }
            case "userfriends#user_getgroupnum": return ok(obj("has", ownedCount(uid(req)), "can", 5));
            case "userfriends#getgroupinfo": {
                JSONObject g = groups.get(req.getString("gid"));
                return g == null ? fail("This club no longer exists") : ok(groupJson(g, uid(req)));
            }
            case "userfriends#getgroupmember": {
                String gid = req.getString("gid");
                if (!members.containsKey(gid)) {
                    return fail("This club no longer exists");
                }
                JSONArray a = new JSONArray();
                for (Map.Entry<String, JSONObject> e : members.get(gid).entrySet()) {
                    a.put(memberJson(e.getKey(), uid(req)).put("gid", gid).put("grole", e.getValue().getInt("grole")));
                }
                return list(a);
            }
            case "userfriends#setgroupinfo": {
                JSONObject g = groups.get(req.getString("gid"));
                if (g == null) {
                    return fail("This club no longer exists");
                }
                if (role(g.getString("gid"), uid(req)) < 1) {
                    return fail("Only the owner or an admin can do this");
                }
                JSONObject in = req.getJSONObject("groupinfo");
                for (String k : new String[]{"gname", "garea", "gintro", "gnotice"}) {
                    if (in.has(k)) {
                        g.put(k, in.getString(k));
                    }
                }
                for (String k : new String[]{"isopen", "isauth"}) {
                    if (in.has(k)) {
                        g.put(k, in.getInt(k));
                    }
                }
                if (in.has("gtag")) {
                    setTags(g, in.getJSONArray("gtag"));
                }
                if (in.has("giconcode")) {
                    g.put("gicon", store(dec(in.getString("giconcode")), ".jpg"));
                }
                g.put("utime", now());
                update(membersOf(g.getString("gid")), obj("type", 3, "gid", g.getString("gid"), "update", 1), uid(req));
                return ok(groupJson(g, uid(req)));
            }
            case "userfriends#applyaddgroup": {
                String gid = req.getString("groupid");
                if (!groups.containsKey(gid)) {
                    return fail("This club no longer exists");
                }
                if (role(gid, uid(req)) >= 0) {
                    return fail("You are already a member");
                }
                groupRequests.removeIf(m -> m.optString("gid").equals(gid) && m.optString("fuid").equals(uid(req))
                        && m.optInt("grole") == 1 && m.optInt("mstatus") == 0);
                groupRequests.add(obj("mid", nextId++, "gid", gid, "fuid", uid(req), "to", "", "grole", 1,
                        "message", req.optString("message"), "mstatus", 0, "mtime", now(), "dealuid", "", "dealtime", 0));
                update(admins(gid), obj("type", 1, "new", 1, "gid", gid, "uid", uid(req)));
                return ok(obj());
            }
            case "userfriends#inviteaddgroup": {
                String gid = req.getString("gid");
                if (role(gid, uid(req)) < 0) {
                    return fail("You are not a member of this club");
                }
                for (String f : strings(req.getJSONArray("fuidlist"))) {
                    if (role(gid, f) < 0) {
                        groupRequests.add(obj("mid", nextId++, "gid", gid, "fuid", uid(req), "to", f, "grole", 2,
                                "message", "", "mstatus", 0, "mtime", now(), "dealuid", "", "dealtime", 0));
                        update(Collections.singletonList(f), obj("type", 1, "new", 1, "gid", gid, "uid", uid(req)));
                    }
                }
                return ok(obj());
            }
            case "userfriends#disbandgroup": {
                String gid = req.getString("gid");
                if (role(gid, uid(req)) != 2) {
                    return fail("Only the owner can disband the club");
                }
                update(membersOf(gid), obj("type", 3, "gid", gid, "del", 1, "disband", 1, "gname", groups.get(gid).optString("gname")), uid(req));
                groups.remove(gid);
                members.remove(gid);
                return ok(obj());
            }
            case "userfriends#exitgroup": {
                Map<String, JSONObject> m = members.get(req.getString("gid"));
                if (m == null || m.remove(uid(req)) == null) {
                    return fail("You are not a member of this club");
                }
                update(m.keySet(), obj("type", 3, "gid", req.getString("gid"), "update", 2));
                return ok(obj());
            }
            case "userfriends#addgroupadmin":
            case "userfriends#delgroupadmin": {
                String gid = req.getString("gid");
                if (role(gid, uid(req)) != 2) {
                    return fail("Only the owner can do this");
                }
                JSONObject m = members.get(gid).get(req.getString("adminuid"));
                if (m == null) {
                    return fail("Not a member");
                }
                m.put("grole", method.endsWith("addgroupadmin") ? 1 : 0);
                update(membersOf(gid), obj("type", 3, "gid", gid, "update", 2), uid(req));
                return ok(obj());
            }
            case "userfriends#deletegroupmemberlist": {
                String gid = req.getString("gid");
                int r = role(gid, uid(req));
                if (r < 1) {
                    return fail("Only the owner or an admin can do this");
                }
                for (String m : strings(req.getJSONArray("memberlist"))) {
                    if (role(gid, m) < r && members.get(gid).remove(m) != null) {
                        update(Collections.singletonList(m), obj("type", 3, "gid", gid, "del", 1, "kick", 1, "gname", groups.get(gid).optString("gname")));
                    }
                }
                update(membersOf(gid), obj("type", 3, "gid", gid, "update", 2), uid(req));
                return ok(obj());
            }
            case "userfriends#opt_setgroupmsg": {
                JSONObject m = members.containsKey(req.getString("gid")) ? members.get(req.getString("gid")).get(uid(req)) : null;
                if (m == null) {
                    return fail("You are not a member of this club");
                }
                m.put("disturb", req.getInt("disturb"));
                return ok(obj());
            }
            case "userfriends#getsystags": return list(new JSONArray(SYS_TAGS));
            case "userfriends#opt_groupsearch": {
                JSONArray a = new JSONArray();
                String t = req.optString("searchtext");
                for (JSONObject g : groups.values()) {
                    if (g.getString("gid").equals(t) || g.getString("gname").contains(t)) {
                        a.put(groupJson(g, uid(req)));
                    }
                }
                return list(a);
            }
            case "userfriends#opt_hotcity": {
                Set<String> cities = new LinkedHashSet<>();
                for (JSONObject g : groups.values()) {
                    if (!g.optString("garea").isEmpty()) {
                        cities.add(g.getString("garea"));
                    }
                }
                return list(new JSONArray(cities));
            }
            case "userfriends#opt_groupcity": {
                JSONArray a = new JSONArray();
                for (JSONObject g : groups.values()) {
                    if (g.optString("garea").contains(req.optString("city"))) {
                        a.put(groupJson(g, uid(req)));
                    }
                }
                return list(a);
            }
            case "userfriends#opt_gruoprecom": {
                JSONArray near = new JSONArray(), newest = new JSONArray();
                for (JSONObject g : groups.values()) {
                    if (role(g.getString("gid"), uid(req)) >= 0) {
                        continue;
                    }
                    JSONObject j = groupJson(g, uid(req));
                    if (g.optString("garea").contains(req.optString("city"))) {
                        near.put(new JSONObject(j.toString()).put("remark", "Nearby clubs"));
                    }
                    newest.put(j.put("remark", "New clubs"));
                }
                return ok(new JSONArray().put(obj("near", near)).put(obj("new", newest))
                        .put(obj("keyname", new JSONArray().put(obj("near", "Nearby clubs")).put(obj("new", "New clubs")))));
            }

            // -- discussions --
            case "userfriends#creatediscussion": {
                String uid = uid(req);
                List<String> m = new ArrayList<>();
                m.add(uid);
                for (String f : strings(req.getJSONArray("dmember"))) {
                    if (!m.contains(f)) {
                        m.add(f);
                    }
                }
                String did = String.valueOf(500000 + nextId++);
                JSONObject d = obj("did", did, "dname", dec(req.optString("dname")), "uid", uid, "dicon", "",
                        "dmember", new JSONArray(m), "dkey", dkey(m), "disturb", new JSONObject());
                discussions.put(did, d);
                update(m, obj("type", 4, "did", did, "new", 1), uid);
                return ok(discussionJson(d, uid));
            }
            case "userfriends#getdiscussioninfo": {
                JSONObject d = discussionOf(req);
                return d == null ? fail("You are not in this discussion") : ok(discussionJson(d, uid(req)));
            }
            case "userfriends#getdiscussionmember": {
                JSONObject d = discussionOf(req);
                if (d == null) {
                    return fail("You are not in this discussion");
                }
                JSONArray a = new JSONArray();
                for (String m : strings(d.getJSONArray("dmember"))) {
                    a.put(memberJson(m, uid(req)).put("did", d.getString("did")).put("grole", m.equals(d.getString("uid")) ? 2 : 0));
                }
                return list(a);
            }
            case "userfriends#pulladddiscussion": {
                JSONObject d = discussionOf(req);
                if (d == null) {
                    return fail("You are not in this discussion");
                }
                List<String> m = strings(d.getJSONArray("dmember"));
                update(m, obj("type", 4, "did", d.getString("did"), "update", 2), uid(req));
                for (String f : strings(req.getJSONArray("fuidlist"))) {
                    if (!m.contains(f)) {
                        m.add(f);
                        update(Collections.singletonList(f), obj("type", 4, "did", d.getString("did"), "new", 1));
                    }
                }
                d.put("dmember", new JSONArray(m)).put("dkey", dkey(m));
                return ok(obj());
            }
            case "userfriends#setdiscussiontheme": {
                JSONObject d = discussionOf(req);
                if (d == null) {
                    return fail("You are not in this discussion");
                }
                d.put("dname", req.getString("dname"));
                update(strings(d.getJSONArray("dmember")), obj("type", 4, "did", d.getString("did"), "update", 1), uid(req));
                return ok(obj());
            }
            case "userfriends#exitdiscussion": {
                JSONObject d = discussionOf(req);
                if (d == null) {
                    return fail("You are not in this discussion");
                }
                List<String> m = strings(d.getJSONArray("dmember"));
                m.remove(uid(req));
                d.put("dmember", new JSONArray(m)).put("dkey", dkey(m));
                update(m, obj("type", 4, "did", d.getString("did"), "update", 2));
                return ok(obj());
            }
            case "userfriends#opt_setdiscussmsg": {
                JSONObject d = discussionOf(req);
                if (d == null) {
                    return fail("You are not in this discussion");
                }
                d.getJSONObject("disturb").put(uid(req), req.getInt("disturb"));
                return ok(obj());
            }

            // -- desks and seat authority --
            case "pokerabout#usergetdesklist": {
                JSONArray a = new JSONArray();
                for (JSONObject d : desks) {
                    if (live(d) && (d.optString("master_uid").equals(uid(req)) || strings(d.optJSONArray("players")).contains(uid(req)))) {
                        a.put(deskJson(d, uid(req), true));
                    }
                }
                return ok(obj("desk_list", a));
            }
            case "pokerabout#getdesklist": {
                JSONObject r = new JSONObject();
                String key = req.getInt("type") == 1 ? "group_id" : "discussion_id";
                for (String id : strings(req.getJSONArray("idlist"))) {
                    JSONArray a = new JSONArray();
                    for (JSONObject d : desks) {
                        if (live(d) && d.optString(key).equals(id)) {
                            a.put(deskJson(d, uid(req), false));
                        }
                    }
                    r.put(id, obj("count", a.length(), "info", a));
                }
                return ok(r);
            }
            case "pokerabout#getdesktime": {
                JSONObject r = new JSONObject();
                for (String code : strings(req.getJSONArray("invite_codes"))) {
                    JSONObject d = find(desks, "invite_code", code);
                    if (d == null) {
                        continue;
                    }
                    r.put(code, obj("remain_time", remain(d), "game_started", started(d) ? 1 : 0,
                            "players_num", d.optInt("players_num"), "seat_limit", d.optInt("seat_limit"),
                            "is_authorized", authorized(d, uid(req)), "desk_id", d.optString("id"),
                            "desk_name", d.optString("desk_name"), "master_uid", d.optString("master_uid"),
                            "discussion_id", d.optString("discussion_id", "0"), "group_id", d.optString("group_id", "0")));
                }
                return ok(r);
            }
            case "pokerabout#authorized_apply": {
                JSONObject d = find(desks, "id", req.getString("desk_id"));
                if (d == null) {
                    return fail("This table does not exist");
                }
                JSONObject u = user(req);
                auths.removeIf(p -> p.optString("uid").equals(uid(req)) && p.optString("desk_id").equals(d.optString("id"))
                        && p.optInt("status") == 0);
                auths.add(obj("pid", nextId++, "fromtype", d.optInt("type"), "uid", u.getString("uid"), "username", u.optString("nickname"),
                        "icon", u.optString("icon"), "gender", u.getInt("gender"), "chips", 0, "ptime", now(), "status", 0,
                        "desk_name", d.optString("desk_name"), "type", 1, "name", deskJson(d, u.getString("uid"), false).optString("name"),
                        "desk_id", d.optString("id"), "master_uid", d.optString("master_uid")));
                authorityNotices.accept(d.optString("master_uid"), u.optString("nickname") + " asks to join \"" + d.optString("desk_name") + "\"");
                return ok(obj());
            }
            case "pokerabout#getpokerauth": {
                JSONArray a = new JSONArray();
                for (JSONObject p : auths) {
                    if (p.getString("uid").equals(uid(req)) || p.getString("master_uid").equals(uid(req))) {
                        a.put(p);
                    }
                }
                return list(a);
            }
            case "pokerabout#dealpokerauth": {
                JSONObject p = find(auths, "pid", req.getString("pid"));
                if (p == null || !p.getString("master_uid").equals(uid(req))) {
                    return fail("No such request");
                }
                p.put("status", req.getInt("action"));
                if (req.getInt("action") == 1) {
                    JSONObject d = find(desks, "id", p.getString("desk_id"));
                    JSONArray au = d.optJSONArray("authorized");
                    d.put("authorized", (au == null ? new JSONArray() : au).put(p.getString("uid")));
                }
                authorityNotices.accept(p.getString("uid"), "Your request to join \"" + p.optString("desk_name") + "\" was " + (req.getInt("action") == 1 ? "accepted" : "refused"));
                return ok(obj());
            }
            case "pokerabout#countpokerauth": {
                int n = 0;
                for (JSONObject p : auths) {
                    if (p.getString("master_uid").equals(uid(req)) && p.getInt("status") == 0) {
                        n++;
                    }
                }
                return ok(obj("count", n));
            }

            // -- career and collections --
            case "userallrecord#getcareer_usertotal": return ok(career(uid(req)));
            case "userallrecord#getcareer_userallin": {
                JSONObject c = stat(uid(req), "allin");
                return ok(c != null ? c : obj("r_win", "0%", "chips", "0", "times", 0, "win", 0, "lose", 0));
            }
            case "userallrecord#getcareer_userakcrad": return list(statList(uid(req), "akcard"));
            case "userallrecord#getcareer_userrivaltime":
            case "userallrecord#getcareer_userrivalmount":
            case "userallrecord#getcareer_userrivalall": return list(statList(uid(req), "rivals"));
            case "userallrecord#getcareer_userpokerhand": {
                JSONObject rec = records.get(req.optString("pokerid"));
                JSONArray hands = rec == null ? new JSONArray() : rec.optJSONArray("hands");
                JSONArray a = new JSONArray();
                for (int i = 0; hands != null && i < hands.length(); i++) {
                    JSONObject h = new JSONObject(hands.getJSONObject(i).toString());
                    JSONObject c = collected(uid(req), req.optString("pokerid"), h.optString("hand_id"));
                    h.put("cid", c == null ? 0 : c.getInt("cid")).put("ctime", c == null ? 0 : c.getLong("ctime"));
                    a.put(h);
                }
                return list(a);
            }
            case "userallrecord#career_countcollect":
                if (collectionsOf(uid(req)).size() >= 50) {
                    return fail("Saved hands limit reached");
                }
                return ok(obj("flag", 1, "havenum", collectionsOf(uid(req)).size(), "totalnum", 50));
            case "userallrecord#career_usercollect": {
                List<JSONObject> mine = collectionsOf(uid(req));
                if (mine.size() >= 50) {
                    return ok(obj("flag", 0));
                }
                JSONObject c = obj("cid", nextId++, "pokerid", req.optString("pokerid"), "hand_id", req.optString("hand_id"),
                        "collname", req.optString("collname"), "big_blind", req.opt("big_blind"), "small_blind", req.opt("small_blind"),
                        "chips", req.opt("chips"), "previous_bet", req.opt("previous_bet"), "card", req.opt("card"), "ctime", now());
                mine.add(c);
                return ok(obj("flag", 1, "cid", c.getInt("cid")));
            }
            case "userallrecord#career_editcollectname": {
                JSONObject c = find(collectionsOf(uid(req)), "cid", req.getString("cid"));
                if (c == null) {
                    return ok(obj("flag", "0"));
                }
                c.put("collname", req.optString("collname"));
                return ok(obj("flag", "1"));
            }
            case "userallrecord#getcareer_usercollect": return list(new JSONArray(collectionsOf(uid(req))));
            case "userallrecord#career_usercancelcollect": {
                JSONObject c = find(collectionsOf(uid(req)), "cid", req.getString("cid"));
                return ok(obj("flag", c != null && collectionsOf(uid(req)).remove(c) ? "1" : "0"));
            }

            // -- game records --
            case "userallrecord#getpokeranytime":
            case "userallrecord#getpokeranymount": {
                List<JSONObject> mine = new ArrayList<>();
                long start = req.optLong("start", 0), end = req.optLong("end", Long.MAX_VALUE);
                for (JSONObject r : records.values()) {
                    if (strings(r.optJSONArray("users")).contains(uid(req)) && r.optLong("time") >= start && r.optLong("time") <= end) {
                        mine.add(detail(r, uid(req)));
                    }
                }
                int mount = req.optInt("mount", mine.size());
                JSONArray detail = new JSONArray(mine.subList(Math.max(0, mine.size() - mount), mine.size()));
                if (detail.length() == 0) {
                    return list(detail);
                }
                return ok(obj("career_total", detail.length(), "total", detail.length(), "detail", detail));
            }
            case "userallrecord#getpokersettle": {
                JSONObject r = records.get(req.optString("pokerid"));
                if (r == null) {
                    return ok(new JSONObject());
                }
                JSONObject settle = new JSONObject(r.getJSONObject("settle").toString());
                JSONArray buyin = settle.optJSONArray("buyinlist");
                for (int i = 0; buyin != null && i < buyin.length(); i++) {
                    mark(buyin.getJSONObject(i), uid(req));
                }
                for (String k : new String[]{"tuhao", "fish", "mvp"}) {
                    mark(settle.optJSONObject(k), uid(req));
                }
                return ok(settle);
            }
            case "userallrecord#getusersettle": {
                JSONObject r = records.get(req.optString("pokerid"));
                JSONObject s = r == null ? null : r.optJSONObject("usersettle");
                if (s == null || s.optJSONObject(uid(req)) == null) {
                    return ok(new JSONObject());
                }
                JSONObject mine = new JSONObject(s.getJSONObject(uid(req)).toString());
                for (String k : new String[]{"lose_list", "win_list"}) {
                    JSONArray a = mine.optJSONArray(k);
                    for (int i = 0; a != null && i < a.length(); i++) {
                        mark(a.getJSONObject(i), uid(req));
                    }
                }
                mark(mine.optJSONObject("user_info"), uid(req));
                return ok(mine);
            }
            case "userallrecord#getmaxplayrecord": {
                JSONObject r = records.get(req.optString("pokerid"));
                JSONObject m = r == null ? null : r.optJSONObject("maxplay");
                JSONObject hand = m == null ? null : m.optJSONObject(req.optString("type"));
                return hand == null ? fail("No hand data") : ok(hand);
            }

            // -- system --
            case "sysversion#getsysversion": return ok(version != null ? version : obj("type", "0", "newversion", 261, "content", "", "url", ""));
            case "sysmisc#getcountrycode": {
                JSONArray a = new JSONArray();
                String[][] c = {{"+44", "GB", "United Kingdom"}, {"+1", "US", "United States"}, {"+86", "CN", "China"},
                        {"+852", "HK", "Hong Kong"}, {"+65", "SG", "Singapore"}};
                for (String[] r : c) {
                    a.put(obj("code", r[0], "shortname", r[1], "fullname", r[2]));
                }
                return list(a);
            }
            case "sysmisc#get_group_country": return list(regions(new String[]{"United Kingdom", "2"}, new String[]{"United States", "2"}, new String[]{"Singapore", "0"}));
            case "sysmisc#get_group_province": {
                String c = req.optString("country");
                return list(c.contains("United States") ? regions(new String[]{"California", "2"}, new String[]{"New York", "1"})
                        : regions(new String[]{"England", "2"}, new String[]{"Scotland", "1"}));
            }
            case "sysmisc#get_group_city": {
                String p = req.optString("province");
                String[][] all = {{"England", "London"}, {"England", "Manchester"}, {"Scotland", "Edinburgh"},
                        {"California", "Los Angeles"}, {"California", "San Francisco"}, {"New York", "New York City"}};
                JSONArray a = new JSONArray();
                for (String[] r : all) {
                    if (r[0].equals(p)) {
                        a.put(obj("name", r[1], "count", "0"));
                    }
                }
                return list(a);
            }
            case "sysmisc#getserverconf": return ok(obj("chat", obj("ip", "127.0.0.1", "port", chatPort), "poker_list", new JSONArray()));
            case "sysmisc#getsysmsg": {
                long since = req.optLong("time", 0);
                JSONArray a = new JSONArray();
                for (JSONObject m : sysMessages) {
                    if (m.optLong("time") > since) {
                        a.put(m);
                    }
                }
                return list(a);
            }
            case "sysupload#sysuploadfile": {
                String url = store(dec(req.getString("base64code")), "1".equals(req.optString("ftype")) ? ".jpg" : ".amr");
                return ok(obj("url", url, "surl", url));
            }

            // -- payment: orders are made and stay unpaid --
            case "syspayment#alipayorder":
            case "syspayment#paypalorder":
            case "syspayment#google_order": {
                String id = "O" + (nextId++);
                orders.put(id, obj("orderid", id, "uid", uid(req), "platid", req.optString("platid"),
                        "ordername", req.optString("ordername"), "orderamt", req.optString("orderamt"), "paid", false));
                return ok(obj("orderid", id));
            }
            case "syspayment#ipaynowsign": return fail("Payment is not available");
            case "syspayment#google_delivery": {
                // The purchase names the order in its developer payload; only a paid order is delivered.
                JSONObject data = req.optJSONObject("gpa_data");
                JSONObject o = data == null ? null : orders.get(data.optString("developerPayload"));
                return ok(obj("flag", o != null && o.optBoolean("paid") ? 1 : 0));
            }
        }
        return fail("Unknown method " + method);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static JSONObject ok(Object object) throws JSONException {
        return new JSONObject().put("status", OK).put("info", "").put("object", object);
    }

    /** A list reply: an empty one says "[]" in info, as the screens test. */
    private static JSONObject list(JSONArray a) throws JSONException {
        return ok(a).put("info", a.length() == 0 ? "[]" : "");
    }

    private static JSONObject fail(String info) throws JSONException {
        return fail("0", info);
    }

    private static JSONObject fail(String status, String info) throws JSONException {
        return new JSONObject().put("status", status).put("info", info);
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optString(i));
        }
        return l;
    }

    private static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
            l.add(it.next());
        }
        return l;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** A request message deleted by everybody (no uid) or by this user. */
    private static boolean hidden(JSONObject m, String uid) {
        return m.optBoolean("hidden") || m.optBoolean("hidden" + uid);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The zone without "+", URL-encoded in the body or not. */
    private static String zone(JSONObject req) {
        return req.optString("zone").replace("%2B", "").replace("%2b", "").replace("+", "").trim();
    }

    /** Undoes the URL-encoding some body fields carry; plain text passes as it is. */
    private static String dec(String s) {
        try {
            return s.contains("%") || s.contains("+") ? URLDecoder.decode(s, "UTF-8") : s;
        } catch (Exception e) {
            return s;
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private String uid(JSONObject req) {
        return req.optString("uid");
    }

    private JSONObject user(JSONObject req) throws JSONException {
        JSONObject u = users.get(uid(req));
        if (u == null) {
            throw new JSONException("unknown uid " + uid(req));
        }
        return u;
    }

    private JSONObject byPhone(JSONObject req) {
        return users.get(phoneToUid.get(req.optString("phone")));
    }

    private JSONObject newUser(String phone, String zone) throws JSONException {
        String uid = String.valueOf(nextUid++);
        JSONObject u = obj("uid", uid, "phone", phone == null ? "" : phone, "zone", zone == null ? "" : zone.replace("+", ""),
                "password", "", "nickname", phone == null ? "Player" + uid : "Player" + phone.substring(Math.max(0, phone.length() - 4)),
                "icon", "", "gender", 0, "usersig", "", "userarea", "", "coins", 10000L, "regtime", now());
        users.put(uid, u);
        if (phone != null) {
            phoneToUid.put(phone, uid);
        }
        return u;
    }

    /** A sign-in through a platform: a known id logs in, an unknown one must bind a phone (-6). */
    private JSONObject third(JSONObject req, String id, boolean withTopage) throws Exception {
        String uid = openidToUid.get(req.getString("plat") + ":" + id);
        if (uid == null) {
            return fail("-6", "Please bind a phone number");
        }
        JSONObject r = login(users.get(uid), req.getString("plat"), id);
        return ok(withTopage ? r.put("topage", "0") : r);
    }

    /** The login reply (server.md section 3); every login hands out a new chat signature. */
    private JSONObject login(JSONObject u, String plat, String platid) throws Exception {
        u.put("chatsig", md5(u.getString("uid") + random.nextLong()));
        u.put("authtoken", md5("a" + random.nextLong()));
        return obj("baseinfo", baseinfo(u).put("phone", u.optString("phone")),
                "serverinfo", obj("chat", obj("ip", "127.0.0.1", "port", chatPort), "poker_list", new JSONArray()),
                "urlconf", obj("ipaynow", base + "/pay", "alipay", base + "/pay", "upload", base + "/files/", "review", base + "/review"),
                "gzconf", obj("poker", obj("url", base + "/gameconf", "time", 1)),
                "platinfo", obj("coins", String.valueOf(u.getLong("coins"))),
                "switchconf", obj("thirdpay", "0", "storeopen", "1"),
                "authtoken", u.getString("authtoken"), "accesstoken", u.getString("authtoken"),
                "chatsig", u.getString("chatsig"), "plat", plat, "platid", platid);
    }

    private static JSONObject baseinfo(JSONObject u) throws JSONException {
        return obj("uid", Integer.parseInt(u.getString("uid")), "nickname", u.optString("nickname"), "icon", u.optString("icon"),
                "gender", u.getInt("gender"), "usersig", u.optString("usersig"));
    }

    /**
     * Table levels the game offers, read by utils/GameConfigLoader into model/PlayerStats: one a
     * tick of the create-game screen's level bar (5), service_rate a fraction of the take-in.
     */
    private static JSONObject gameConf() throws JSONException {
        JSONArray rooms = new JSONArray();
        int[][] levels = {{1, 2}, {2, 4}, {5, 10}, {10, 20}, {25, 50}};
        for (int i = 0; i < levels.length; i++) {
            rooms.put(obj("room_id", i + 1, "small_blind", levels[i][0], "big_blind", levels[i][1],
                    "service_rate", 0.05, "take_in_coins", levels[i][1] * 100));
        }
        return obj("time", 1, "rooms", rooms);
    }

    /** Statistics from the records a test put in, for the user's own career. */
    private JSONObject gameinfo(String uid) throws JSONException {
        JSONObject g = stat(uid, "gameinfo");
        if (g != null) {
            return g;
        }
        int play = 0;
        for (JSONObject r : records.values()) {
            if (strings(r.optJSONArray("users")).contains(uid)) {
                play++;
            }
        }
        return obj("play", play, "r_win", "0%", "r_in", "0%", "r_sd", "0%", "totalbuyin", 0, "r_jin", "0%", "r_fc", "0%",
                "r_100hands", "0", "totalhands", 0, "r_sf", "0%", "r_ch", "0%", "cb", "0%");
    }

    private JSONObject career(String uid) throws JSONException {
        JSONObject c = stat(uid, "career");
        return c != null ? c : obj("total_time", 0, "total_hands", 0, "single_highest", 0, "single_hand_highest", 0,
                "winning", "0%", "rate_of_entry", "0%", "exciting_progress", "0%", "flop_winning", "0%",
                "fill_again", "0%", "fill_keep", "0%", "total_buy", 0);
    }

    /** Per-user statistics a test put in under record "stats" -> uid -> name. */
    private JSONObject stat(String uid, String name) {
        JSONObject s = records.containsKey("stats") ? records.get("stats").optJSONObject(uid) : null;
        return s == null ? null : s.optJSONObject(name);
    }

    private JSONArray statList(String uid, String name) {
        JSONObject s = records.containsKey("stats") ? records.get("stats").optJSONObject(uid) : null;
        JSONArray a = s == null ? null : s.optJSONArray(name);
        return a == null ? new JSONArray() : a;
    }

    /** Puts the viewer's friend flag and remark on a player of a game record, and what it lacks of the user. */
    private void mark(JSONObject p, String viewer) throws JSONException {
        if (p == null) {
            return;
        }
        JSONObject f = friendsOf(viewer).get(p.optString("uid")), u = users.get(p.optString("uid"));
        p.put("isfriend", f == null ? "0" : "1").put("fmark", f == null ? "" : f.optString("fmark"));
        for (String k : new String[]{"nickname", "icon", "gender"}) {
            if (u != null && !p.has(k)) {
                p.put(k, u.get(k));
            }
        }
    }

    /** A game's row of the record list; its members are the game's users when the game gave none. */
    private JSONObject detail(JSONObject r, String viewer) throws JSONException {
        JSONObject d = new JSONObject(r.getJSONObject("detail").toString());
        if (!d.has("member")) {
            JSONArray m = new JSONArray();
            for (String uid : strings(r.optJSONArray("users"))) {
                JSONObject p = obj("uid", uid);
                mark(p, viewer);
                m.put(p);
            }
            d.put("member", m);
        }
        return d;
    }

    private Map<String, JSONObject> friendsOf(String uid) {
        Map<String, JSONObject> m = friends.get(uid);
        if (m == null) {
            friends.put(uid, m = new LinkedHashMap<>());
        }
        return m;
    }

    private void befriend(String a, String b) throws JSONException {
        if (!friendsOf(a).containsKey(b)) {
            friendsOf(a).put(b, obj("fmark", "", "ftime", now()));
        }
        if (!friendsOf(b).containsKey(a)) {
            friendsOf(b).put(a, obj("fmark", "", "ftime", now()));
        }
    }

    private JSONObject friendJson(String uid, String f) throws JSONException {
        JSONObject u = users.get(f), mark = friendsOf(uid).get(f);
        return obj("fuid", f, "nickname", u.optString("nickname"), "icon", u.optString("icon"), "usersig", u.optString("usersig"),
                "fmark", mark == null ? "" : mark.optString("fmark"), "ftime", mark == null ? 0 : mark.getLong("ftime"),
                "bedelete", 0, "gender", u.getInt("gender"), "isfriend", mark == null ? 0 : 1);
    }

    private JSONArray searchUsers(String t, boolean exact, String viewer) throws JSONException {
        JSONArray a = new JSONArray();
        if (t.isEmpty()) {
            return a;
        }
        for (JSONObject u : users.values()) {
            if (u.getString("uid").equals(t) || u.optString("phone").equals(t)
                    || (exact ? u.optString("nickname").equals(t) : u.optString("nickname").contains(t))) {
                a.put(baseinfo(u).put("isfriend", friendsOf(viewer).containsKey(u.getString("uid")) ? 1 : 0));
            }
        }
        return a;
    }

    private JSONObject memberJson(String uid, String viewer) throws JSONException {
        JSONObject u = users.get(uid);
        return obj("uid", uid, "icon", u.optString("icon"), "nickname", u.optString("nickname"), "gender", u.getInt("gender"),
                "usersig", u.optString("usersig"), "isfriend", friendsOf(viewer).containsKey(uid) ? 1 : 0);
    }

    /** The caller's role in a club: 2 owner, 1 admin, 0 member, -1 not a member. */
    /** The owner and admins of a club. */
    private List<String> admins(String gid) {
        List<String> a = new ArrayList<>();
        for (String u : membersOf(gid)) {
            if (role(gid, u) >= 1) {
                a.add(u);
            }
        }
        return a;
    }

    /** A change notice (SyncUpdateInfo) to each of the users but those excepted. */
    private void update(Collection<String> to, JSONObject json, String... except) {
        for (String u : new ArrayList<>(to)) {
            if (!java.util.Arrays.asList(except).contains(u)) {
                updateNotices.accept(u, json.toString());
            }
        }
    }

    private int role(String gid, String uid) {
        Map<String, JSONObject> m = members.get(gid);
        JSONObject r = m == null ? null : m.get(uid);
        return r == null ? -1 : r.optInt("grole");
    }

    private void join(String gid, String uid, int grole) throws JSONException {
        Map<String, JSONObject> m = members.get(gid);
        if (m == null) {
            members.put(gid, m = new LinkedHashMap<>());
        }
        if (!m.containsKey(uid)) {
            m.put(uid, obj("grole", grole, "disturb", 0));
        }
    }

    private int ownedCount(String uid) {
        int n = 0;
        for (String gid : groups.keySet()) {
            if (role(gid, uid) == 2) {
                n++;
            }
        }
        return n;
    }

    private static void setTags(JSONObject g, JSONArray tags) throws JSONException {
        JSONArray sys = new JSONArray(), nosys = new JSONArray();
        for (String t : strings(tags)) {
            (SYS_TAGS.contains(t) ? sys : nosys).put(t);
        }
        g.put("gtag", obj("sys", sys, "nosys", nosys));
    }

    private JSONObject groupJson(JSONObject g, String uid) throws JSONException {
        JSONObject j = new JSONObject(g.toString());
        String gid = g.getString("gid");
        int r = role(gid, uid);
        Map<String, JSONObject> m = members.get(gid);
        j.put("grole", String.valueOf(Math.max(r, 0))).put("isin", r >= 0 ? 1 : 0)
                .put("gnum", m == null ? 0 : m.size()).put("disturb", r >= 0 ? m.get(uid).optInt("disturb") : 0);
        return j;
    }

    private JSONObject joinRequest(JSONObject m, JSONObject g) throws JSONException {
        JSONObject from = users.get(m.getString("fuid"));
        JSONObject dealer = users.get(m.optString("dealuid"));
        return obj("fuid", m.getString("fuid"), "nickname", from.optString("nickname"), "icon", from.optString("icon"),
                "gender", from.getInt("gender"), "mid", m.getInt("mid"), "message", m.optString("message"),
                "mstatus", m.getInt("mstatus"), "mtime", m.getLong("mtime"), "gid", g.getString("gid"),
                "gname", g.optString("gname"), "gicon", g.optString("gicon"), "garea", g.optString("garea"),
                "gintro", g.optString("gintro"), "gnum", members.get(g.getString("gid")).size(), "grole", m.getInt("grole"),
                "dealuid", m.optString("dealuid"), "dealnickname", dealer == null ? "" : dealer.optString("nickname"),
                "dealtime", m.getLong("dealtime"));
    }

    private JSONObject discussionOf(JSONObject req) throws JSONException {
        JSONObject d = discussions.get(req.optString("did"));
        return d != null && strings(d.getJSONArray("dmember")).contains(uid(req)) ? d : null;
    }

    private static String dkey(List<String> m) throws Exception {
        List<String> s = new ArrayList<>(m);
        Collections.sort(s);
        StringBuilder sb = new StringBuilder();
        for (String x : s) {
            sb.append(x);
        }
        return md5(sb.toString());
    }

    private static JSONObject discussionJson(JSONObject d, String uid) throws JSONException {
        JSONObject j = new JSONObject(d.toString());
        j.put("dnum", d.getJSONArray("dmember").length()).put("disturb", d.getJSONObject("disturb").optInt(uid));
        return j;
    }

    private static int remain(JSONObject d) {
        long end = d.optLong("begin_time") + d.optLong("last_time");
        return (int) Math.max(0, end - now());
    }

    /** game_started as the game put it: 0/1 or a boolean. */
    private static boolean started(JSONObject d) {
        return d.optBoolean("game_started") || d.optInt("game_started") == 1;
    }

    private static boolean live(JSONObject d) {
        return remain(d) > 0;
    }

    private static int authorized(JSONObject d, String uid) {
        return d.optInt("is_authorized", 0) == 1 || d.optString("master_uid").equals(uid)
                || strings(d.optJSONArray("authorized")).contains(uid) ? 1 : 0;
    }

    private JSONObject deskJson(JSONObject d, String uid, boolean startedAsBoolean) throws JSONException {
        JSONObject j = new JSONObject(d.toString());
        j.put("remain_time", remain(d)).put("is_authorized", authorized(d, uid));
        JSONObject m = users.get(d.optString("master_uid")), g = groups.get(d.optString("group_id"));
        if (m != null) {
            j.put("master_icon", m.optString("icon")).put("master_username", m.optString("nickname"))
                    .put("master_gender", String.valueOf(m.optInt("gender")));
        }
        if (g != null) {
            j.put("name", g.optString("gname"));
        }
        j.put("game_started", startedAsBoolean ? (Object) started(d) : (Object) (started(d) ? 1 : 0));
        return j;
    }

    private List<JSONObject> collectionsOf(String uid) {
        List<JSONObject> l = collections.get(uid);
        if (l == null) {
            collections.put(uid, l = new ArrayList<>());
        }
        return l;
    }

    private JSONObject collected(String uid, String pokerid, String handId) {
        for (JSONObject c : collectionsOf(uid)) {
            if (c.optString("pokerid").equals(pokerid) && c.optString("hand_id").equals(handId)) {
                return c;
            }
        }
        return null;
    }

    private static JSONArray regions(String[]... rows) throws JSONException {
        JSONArray a = new JSONArray();
        for (String[] r : rows) {
            a.put(obj("name", r[0], "count", r[1]));
        }
        return a;
    }

    /** Keeps an uploaded file (base64) and gives the URL it is served back at. */
    private String store(String base64, String ext) {
        String name = "f" + (nextId++) + ext;
        files.put(name, java.util.Base64.getMimeDecoder().decode(base64));
        return base + "/files/" + name;
    }
}
