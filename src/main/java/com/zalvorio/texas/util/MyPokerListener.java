/*
 * Bridges the embedded poker game to the host app: game events, friend requests, sharing, voice
 * recording, server lists and QR codes arrive as interface callbacks and are served with local
 * data, network calls and Android UI. Game start, invite, error and exit events are posted to one
 * Handler, which then runs gameSuccess, inviteFriend, the logout path or getGameRecordInfo on the
 * thread that built this object. Game invitations are stored as a local chat message and
 * conversation, sent over the chat socket as nested protobuf messages and tracked by a
 * PendingRequest whose result comes back through onSendSuccess or onSendFail. Callers set uid,
 * poker_type, title and conversaction_header before a game starts so sendGameMsg knows which
 * conversation to post to. Share results from ShareSDK come back through the
 * PlatformActionListener methods and are shown as toasts by the same Handler.
 */
package com.zalvorio.texas.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.google.protobuf.ByteString;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.kubility.demo.MP3Recorder;
import com.zalvorio.enwepoker.activity.AuthorityActivity;
import com.zalvorio.enwepoker.activity.GamePlayerRecordActivity;
import com.zalvorio.enwepoker.activity.LoginActivity;
import com.zalvorio.enwepoker.activity.ShoppingActivity;
import com.zalvorio.enwepoker.model.Item;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.PendingRequest;
import com.zalvorio.enwepoker.model.NewsDetail;
import com.zalvorio.enwepoker.model.Category;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.api.UserRecordApi;
import com.zalvorio.enwepoker.api.DeskApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.config.StoragePaths;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.g.SendStatusListener;
import com.zalvorio.enwepoker.h.ActivityStackManager;
import com.zalvorio.enwepoker.h.VoiceRecorder;
import com.zalvorio.enwepoker.socket.ChatConnection;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon;
import com.zalvorio.enwepoker.service.SocketService;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.FacebookShareHelper;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPokerListener implements PlatformActionListener,SendStatusListener, PyqDelegate {

    /**
     * Conversation name used by sendGameMsg when poker_type is 2 or 3; unused for single chats.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getConversaction_header() {
        return conversaction_header;
    }

    public void setConversaction_header(String conversaction_header) {
        this.conversaction_header = conversaction_header;
    }

    /**
     * Avatar or header image for group and discussion conversations, stored as the conversation's
     * desc in sendGameMsg when poker_type is 2 or 3.
     */
    private  String conversaction_header;

    /**
     * Keeps no reference to the activity; every UI call in this class goes through
     * TexasAPI.getS_activity() instead.
     */
    public  MyPokerListener(Activity activity){
    }

    /**
     * 游戏错误
     */
    @Override
    public void gameDidError(int errorCode) {
        // Only error code 1 has an effect: it posts message 7, which the handler treats as a lost
        // login and sends the user back to the login screen.
        LogUtils.log("", "game start fail :" + errorCode);
        switch (errorCode) {
            case 1:
                HandlerUtils.sendMessage(handler, 7);
                break;
        }

    }

    /**
     * 请求添加好友
     *
     * @param remark :备注(验证信息)
     */
    private void sendAddRequest(String userId, String remark, InterfaceCallBack callBack) {
        // Runs the request synchronously on the caller's thread; a status of "1" gives result code
        // 1, any other status gives 0.
        FriendApi api = new FriendApi();
        ResponseBean result = api.applyAddFriend(userId, remark);
        if (result.getStatus().equals("1")) {
            callBack.onComplete(1, "Send add friend request successfully");
        } else {
            callBack.onComplete(0, "Send add friend request failed");
        }
    }

    /**
     * 查询授权数量
     */
    private void getAuthorityNum() {
        // The count request runs through TaskExecutor; it is called from gameSuccess each time a
        // game starts.
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                DeskApi api = new DeskApi();
                return api.countPokerAuths();
            }

            @Override
            public void onSuccess(ResponseBean bean) {
            }

            @Override
            public void onFail(ResponseBean bean) {
            }
        });
    }

    /**
     * 游戏启动成功
     *
     * @param json json  , 包含游戏房间信息
     */
    private void gameSuccess(String json) {
        // Runs on the handler thread (message 8); it reshapes the game's room JSON and, for type 1
        // games only, posts an invitation card into the conversation named by the uid field.
        LogUtils.log("", "======> game start success " + json);
        getAuthorityNum();
        try {
            JSONObject data = new JSONObject(json);
            String pokerId = data.optString("poker_id");
            String roomName = data.optString("room_name");
            int lastTime = data.optInt("last_time");
            int room = data.optInt("");
            int small = data.optInt("small");
            int seatLimit = data.optInt("seatLimit");
            int previous_bet = data.optInt("previous_bet");
            String invite_code = data.optString("invite_code");
            // Copies the room fields under the key names the chat card uses, for example deskid
            // becomes desk_id and seatLimit becomes seat_limit; players_num is fixed to "1" and
            // is_end to "0".
            JSONObject json_item = new JSONObject();
            json_item.put("room_name", roomName);
            json_item.put("poker_id", pokerId);
            json_item.put("desk_id", data.optString("deskid"));
            json_item.put("room_id", data.optString("roomid"));
            json_item.put("seat_id", data.optString("seatid"));
            json_item.put("small", small);
            json_item.put("", room);
            json_item.put("last_time", lastTime);
            json_item.put("invite_code", invite_code);
            json_item.put("is_end", "0");
            json_item.put("seat_limit", seatLimit);
            json_item.put("players_num","1");
            json_item.put("previous_bet", data.optInt("previous_bet"));
            int game_type=data.optInt("type");
            // Sends nothing unless setUid was called with a non-empty value and the game type is
            // 1; other game types only trigger the authority count.
            if (!TextUtils.isEmpty(uid)&&game_type==1) {
                sendGameMsg(uid, json_item.toString(), pokerId, lastTime, room, small, roomName, invite_code,seatLimit,previous_bet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 邀请好友
     */
    private void inviteFriend(String json) {
        try {
            // Builds one shared payload from the invite JSON and sends it to every friend id
            // listed in its comma-separated data field.
            JSONObject res = new JSONObject();
            JSONObject param = new JSONObject(json);
            res.put("invite_code", param.optString("invite_code"));
            res.put("room_name", param.optString("room_name"));
            res.put("desk_id", param.optString("deskid"));
            res.put("room_id", param.optString("roomid"));
            res.put("seat_id", param.optString("seat_id"));
            res.put("poker_id", param.optString("poker_id"));
            res.put("small", param.optString("small"));
            res.put("", param.optString(""));
            res.put("last_time", param.optString("last_time"));
            res.put("is_end", "0");
            res.put("seat_limit", param.optInt("seatLimit"));
            res.put("players_num", param.optInt("players_num"));
            res.put("previous_bet", param.optInt("previous_bet"));
            String data = param.optString("data");
            // For data "12,34" the loop calls sendGameInfo twice, once for "12" and once for "34";
            // an empty data string yields one empty id, which sendGameInfo drops when no such
            // friend is stored.
            String[] uids=data.split(",");
            if (uids!=null){
                for (String uid :uids){
                    sendGameInfo(uid, res.toString(), param.optString("poker_id"), param.optInt("last_time"), param.optInt(""),
                            param.optInt("small"), param.optString("room_name"), param.optString("invite_code"),
                            param.optInt("seatLimit"), param.optInt("players_num"),param.optInt("previous_bet"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏启动成功
     */
    @Override
    public void gameDidSuccess(String json) {
        // Only posts the raw JSON to the handler as message 8; parsing and sending happen later in
        // gameSuccess on the handler thread.
        HandlerUtils.sendMessage(handler, 8, json);
    }

    @Override
    public void gameDidExit(String json) {
        // Resets the voice timer so a recording started during the game does not carry its start
        // time past the game's end.
        start_record_time = 0;
        LogUtils.log("", "gameDidExit:" + json);
        try {
            JSONObject data = new JSONObject(json);
            int reason = data.optInt("reason");
            // Only exit reasons 3 and 5 lead to a game record lookup, passed as message 10 with
            // the poker id in a Bundle; malformed JSON is ignored.
            if (reason == 3 || reason == 5) {
                String pokerId = data.optString("poker_id");
                Bundle bundle = new Bundle();
                bundle.putString("poker_id", pokerId);
                HandlerUtils.sendMessage(handler, 10, bundle);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onInviteGameBuddy(String json) {
        // Message 9 makes the handler call inviteFriend with this JSON.
        HandlerUtils.sendMessage(handler, 9, json);
    }

    /**
     * 推送游戏邀请
     */
    private void sendGameInfo(String uid,String gameData,String pokerId,int lastTime,int room,int small,String roomName,String invite_code,int seatLimit,int players_num,int previous_bet) {
        // Sends to one friend in a single chat; if the friend is not in the local friend table,
        // nothing is stored, sent or broadcast.
        Friend bean =friendDbBiz.getFriend(uid);
        if (bean==null) return;
        NewsDetail chatMsg = new NewsDetail();
        // The current time in milliseconds is the message id; it is parsed back into the
        // PendingRequest timestamp so that onSendSuccess and onSendFail can find this same row.
        chatMsg.setLink("" + System.currentTimeMillis()); //消息ID
        chatMsg.setAuthor(gameData);
        chatMsg.setImageUrl(TApplication.getUserInfo().getAvatar());
        chatMsg.setIndex(1);
        chatMsg.setPosition(14);
        chatMsg.setTitle(TApplication.getUserInfo().getNickname());
        chatMsg.setSubtitle(TApplication.getUserInfo().getUid() + "");
        chatMsg.setHits(0);
        chatMsg.setTagline("chat_" + uid);
        chatMsg.setBadge(pokerId);
        chatMsg.setNotice(lastTime+"");
        chatMsg.setCaption(roomName);
        chatMsg.setHint("0");
        // Builds the stakes label as small/room, adding the previous bet in brackets when it is
        // positive: small 5, room 10, previous_bet 20 gives "5/10(20)", and previous_bet 0 gives
        // "5/10".
        if (previous_bet>0){
            chatMsg.setFooter(small+"/"+room+"("+previous_bet+")");
        }else {
            chatMsg.setFooter(small+"/"+room);
        }
        chatMsg.setContent(invite_code);
        chatMsg.setMark(lastTime+"");
        chatMsg.setLabel(players_num+"");
        chatMsg.setValue(seatLimit+"");
        chatMsg.setDetail(uid);
        Category bean2 = new Category();
        bean2.setCode("" + uid);
        bean2.setTitle(chatMsg.getLink());
        bean2.setCover("[Game]");
        bean2.setCount(1);//1:单聊
        bean2.setDesc(bean.getIcon());
        // The conversation shows the friend's remark when one is set and falls back to the
        // nickname.
        if (TextUtils.isEmpty(bean.getRemark())) {
            bean2.setName(bean.getNickname());
        } else {
            bean2.setName(bean.getRemark());
        }
        // Keeps the conversation's existing unread count; an empty count string from the database
        // becomes 0.
        String count = msgDbBiz.getConversationUnreadNum(bean2.getCode());
        bean2.setLevel(!TextUtils.isEmpty(count) ? Integer.parseInt(count) : 0);
        bean2.setSelected(true);
        bean2.setUrl("chat_" + uid);//用于IM,标识会话
        bean2.setColor(uid);
        // The conversation is saved before the message is inserted; the returned row id is kept in
        // the PendingRequest.
        msgDbBiz.saveConversation(bean2);
        long newId = msgDbBiz.insertChatMessage(bean2.getUrl(), chatMsg);
        //socket
        ImProtoCommon.MsgUserBriefInfo.Builder builder = ImProtoCommon.MsgUserBriefInfo.newBuilder();
        builder.setCid(TApplication.getUserInfo().getUid());//发送
        ImProtoCommon.MsgUserBriefInfo.Builder builder1 = ImProtoCommon.MsgUserBriefInfo.newBuilder();
        // Integer.parseInt throws NumberFormatException if uid is not decimal integer text, and
        // that exception is not caught here.
        builder1.setCid(Integer.parseInt(uid));//接收
        builder1.setIdType(ImProtoCommon.IDType.ID_SINGLE);
        builder.setIdType(ImProtoCommon.IDType.ID_SINGLE);
        ImProtoCommon.MsgHead.Builder builderHead = ImProtoCommon.MsgHead.newBuilder();
        builderHead.setSourceUserinfo(builder);
        builderHead.setTargetUserinfo(builder1);
        builderHead.setMsgType(ImProtoCommon.MsgType.MSG_GAME);
        long msgTime = System.currentTimeMillis();
        // Casting to int keeps only the low 32 bits of the millisecond time.
        int stamp = (int) msgTime;
        builderHead.setTimestamp(stamp);
        ImProtoCommon.GameMsgInfo.Builder builderbody = ImProtoCommon.GameMsgInfo.newBuilder();
        try {
            // The game JSON travels as UTF-8 bytes; if the encoding were refused, the body would
            // be sent without game data.
            builderbody.setGameData(ByteString.copyFrom(gameData,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.setTimestamp(Long.parseLong(chatMsg.getLink()));
        pendingRequest.setUserId(newId);
        pendingRequest.setName(bean2.getUrl());
        pendingRequest.setEndpoint(bean2.getCode());
        // Registers this object as the listener, so the socket's delivery result arrives at
        // onSendSuccess or onSendFail below.
        pendingRequest.setListener(this);
        ImProtoCommon.SendMsgReq.Builder builder2 = ImProtoCommon.SendMsgReq.newBuilder();
        builder2.setMsgHead(builderHead);
        builder2.setMsgInfo(builderbody.build().toByteString());
        // The SendMsgReq wraps the head and serialized body, and the session info carries the
        // pending request's key for matching the server reply.
        builder2.setSessionInfo(pendingRequest.getRequestKey());
        ImProtoCommon.MessageHead.Builder Mbuilder = ImProtoCommon.MessageHead.newBuilder();
        Mbuilder.setCid(Integer.parseInt("" + TApplication.getUserInfo().getUid()));
        // The outer IMMessage names its body type as a string so the receiver knows to decode the
        // bytes as a SendMsgReq.
        Mbuilder.setMessageBodyName("SendMsgReq");
        ImProtoCommon.IMMessage.Builder finaBuilder = ImProtoCommon.IMMessage.newBuilder();
        finaBuilder.setMessageHead(Mbuilder);
        finaBuilder.setMessageBody(builder2.build().toByteString());
        socketManager.sendTracked(finaBuilder.build(), pendingRequest);
        // 发送广播会话
        Intent conversactionIntent = new Intent("com.qf.cpfans.send.message");
        conversactionIntent.putExtra("conversactionBean", bean2);
        TexasAPI.getS_activity().sendBroadcast(conversactionIntent);
        //通知刷新消息
        Intent sendIntent = new Intent("com.qf.cpfans.send_game_msg");
        sendIntent.putExtra("recordBean", chatMsg);
        TexasAPI.getS_activity().sendBroadcast(sendIntent);
    }

    /**
     * Chat kind used by sendGameMsg: 1 single chat, 2 group, 3 discussion; other values leave the
     * protobuf id type unset.
     */
    private int poker_type=1;
    /**
     * Id of the target conversation (a friend, group or discussion), read by gameSuccess and
     * sendGameMsg; it must be decimal integer text for Integer.parseInt.
     */
    private String uid;
    /**
     * 推送游戏邀请
     */
    private void sendGameMsg(String friendUid, String gameData, String pokerId, int lastTime, int room, int small, String roomName, String invite_code, int seatLimit,int previous_bet) {
        NewsDetail chatMsg = new NewsDetail();
        chatMsg.setLink("" + System.currentTimeMillis()); //消息ID
        chatMsg.setAuthor(gameData);
        chatMsg.setImageUrl(TApplication.getUserInfo().getAvatar());
        chatMsg.setIndex(1);
        chatMsg.setPosition(14);
        chatMsg.setTitle(TApplication.getUserInfo().getNickname());
        chatMsg.setSubtitle(TApplication.getUserInfo().getUid() + "");
        chatMsg.setHits(0);
        chatMsg.setTagline("chat_" + this.uid);
        chatMsg.setBadge(pokerId);
        chatMsg.setNotice(lastTime + "");
        chatMsg.setCaption(roomName);
        chatMsg.setHint("0");
        if (previous_bet>0){
            chatMsg.setFooter(small+"/"+room+"("+previous_bet+")");
        }else {
            chatMsg.setFooter(small+"/"+room);
        }
        chatMsg.setContent(invite_code);
        chatMsg.setMark(lastTime + "");
        // The player count on the card is always "1", because this is sent right after the game
        // starts.
        chatMsg.setLabel("1");
        chatMsg.setValue(seatLimit + "");
        chatMsg.setDetail(friendUid);
        Category bean2 = new Category();
        bean2.setCode("" + this.uid);
        bean2.setTitle(chatMsg.getLink());
        bean2.setCover("[Game]");
        bean2.setCount(poker_type);//1:单聊 2:群聊
        String count = msgDbBiz.getConversationUnreadNum(bean2.getCode());
        bean2.setLevel(!TextUtils.isEmpty(count) ? Integer.parseInt(count) : 0);
        bean2.setSelected(true);
        bean2.setUrl("chat_" + this.uid);//用于IM,标识会话
        bean2.setColor(this.uid);
        bean2.setTag(this.uid);
        // Group and discussion conversations take their name and avatar from fields set by the
        // caller; a single chat looks up the friend and returns before saving anything if none is
        // stored.
        if (poker_type ==2|| poker_type==3){
            bean2.setName(title);
            bean2.setDesc(conversaction_header);
        }else {
            Friend bean = friendDbBiz.getFriend(friendUid);
            if (bean==null) return;
            bean2.setDesc(bean.getIcon());
            if (TextUtils.isEmpty(bean.getRemark())) {
                bean2.setName(bean.getNickname());
            } else {
                bean2.setName(bean.getRemark());
            }
        }
        msgDbBiz.saveConversation(bean2);
        long newId = msgDbBiz.insertChatMessage(bean2.getUrl(), chatMsg);
        //socket
        ImProtoCommon.MsgUserBriefInfo.Builder builder = ImProtoCommon.MsgUserBriefInfo.newBuilder();
        builder.setCid(TApplication.getUserInfo().getUid());//发送
        ImProtoCommon.MsgUserBriefInfo.Builder builder1 = ImProtoCommon.MsgUserBriefInfo.newBuilder();
        builder1.setCid(Integer.parseInt(this.uid));//接收
        // Both source and target carry the same id type, chosen from poker_type.
        if (poker_type==1){
            builder1.setIdType(ImProtoCommon.IDType.ID_SINGLE);
            builder.setIdType(ImProtoCommon.IDType.ID_SINGLE);
        }else if (poker_type==2){
            builder1.setIdType(ImProtoCommon.IDType.ID_GROUP);
            builder.setIdType(ImProtoCommon.IDType.ID_GROUP);
        }else if (poker_type==3){
            builder1.setIdType(ImProtoCommon.IDType.ID_DISCUSSION);
            builder.setIdType(ImProtoCommon.IDType.ID_DISCUSSION);
        }
        ImProtoCommon.MsgHead.Builder builderHead = ImProtoCommon.MsgHead.newBuilder();
        builderHead.setSourceUserinfo(builder);
        builderHead.setTargetUserinfo(builder1);
        builderHead.setMsgType(ImProtoCommon.MsgType.MSG_GAME);
        long msgTime = System.currentTimeMillis();
        int stamp = (int) msgTime;
        builderHead.setTimestamp(stamp);
        ImProtoCommon.GameMsgInfo.Builder builderbody = ImProtoCommon.GameMsgInfo.newBuilder();
        try {
            builderbody.setGameData(ByteString.copyFrom(gameData,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.setTimestamp(Long.parseLong(chatMsg.getLink()));
        pendingRequest.setUserId(newId);
        pendingRequest.setName(bean2.getUrl());
        pendingRequest.setEndpoint(bean2.getCode());
        pendingRequest.setListener(this);
        ImProtoCommon.SendMsgReq.Builder builder2 = ImProtoCommon.SendMsgReq.newBuilder();
        builder2.setMsgHead(builderHead);
        builder2.setMsgInfo(builderbody.build().toByteString());
        builder2.setSessionInfo(pendingRequest.getRequestKey());
        ImProtoCommon.MessageHead.Builder Mbuilder = ImProtoCommon.MessageHead.newBuilder();
        Mbuilder.setCid(Integer.parseInt("" + TApplication.getUserInfo().getUid()));
        Mbuilder.setMessageBodyName("SendMsgReq");
        ImProtoCommon.IMMessage.Builder finaBuilder = ImProtoCommon.IMMessage.newBuilder();
        finaBuilder.setMessageHead(Mbuilder);
        finaBuilder.setMessageBody(builder2.build().toByteString());
        socketManager.sendTracked(finaBuilder.build(), pendingRequest);
        // 发送广播会话
        Intent conversactionIntent = new Intent("com.qf.cpfans.send.message");
        conversactionIntent.putExtra("conversactionBean", bean2);
        TexasAPI.getS_activity().sendBroadcast(conversactionIntent);
        //通知刷新消息
        Intent sendIntent = new Intent("com.qf.cpfans.send_game_msg");
        sendIntent.putExtra("recordBean", chatMsg);
        TexasAPI.getS_activity().sendBroadcast(sendIntent);
    }


    /**
     * 通知添加好友
     */
    @Override
    public void onAddFriend(String uid, String remark, InterfaceCallBack callBack) {
        // Runs sendAddRequest synchronously on whichever thread the game uses for this callback.
        sendAddRequest(uid, remark, callBack);
    }

    @Override
    public int isOpenSound() {
        // Sound counts as on when the preference has never been stored, so the default answer is
        // 1.
        boolean sound = PreferenceHelper.getInstance().getBoolean("sound_open", true);
        return sound == false ? 0 : 1;
    }

    /**
     * 一般分享渠道
     *
     * @param path 图片路径
     * @param type 分享类型
     */
    @Override
    public void sharePyq(String path, int type) {
        // Type 1 shares to WeChat, 2 to WeChat Moments and 5 to Facebook; any other type does
        // nothing.
        if (type == 1) {
            //微信
            share(path, Wechat.NAME);
        } else if (type == 2) {
            //朋友圈
            share(path, WechatMoments.NAME);
        } else if (type == 5) {
            //facebook
            shareToFacebook(path);
        }

    }

    /**
     * Tag handed to FacebookShareHelper with each share.
     */
    private static final String SHARE_TAG = "IMAGE";
    /**
     * Created anew for each Facebook share and kept in this field until the next one.
     */
    CallbackManager callbackManager;

    /**
     * 分享
     */
    private void share(String filePath, String other) {
        // Shares a single image from a local file; the result comes back to onComplete, onError or
        // onCancel because this object is set as the platform's listener.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(filePath);
        if (other.equals(WechatMoments.NAME) || other.equals(Wechat.NAME)) {
            sp.setTitle("WePoker");
        }

        Platform platForm = ShareSDK.getPlatform(other);
        platForm.setPlatformActionListener(this);
        platForm.share(sp);
    }

    private void shareToFacebook(String file) {
        // Decodes the whole file into a Bitmap before sharing; BitmapFactory.decodeFile returns
        // null if the file cannot be decoded.
        Bitmap image = BitmapFactory.decodeFile(file);
        callbackManager = CallbackManager.Factory.create();
        LogUtils.log("Log", "=======filePath========" + file);
        FacebookShareHelper helper = new FacebookShareHelper(TexasAPI.getS_activity(), callbackManager, facebookCallback, SHARE_TAG);
        helper.share(image);
    }

    private FacebookCallback facebookCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object o) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
        }

    };

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Maps the platform back to a handler code: 1 for WeChat, 2 for Moments, 3 for QQ; the
        // toast is shown on the handler thread.
        if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(2);
        } else if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        // Code 6 carries the exception message, which the handler appends to its failure toast.
        Message message = new Message();
        message.what = 6;
        message.obj = throwable.getMessage();
        handler.sendMessage(message);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(5);
    }


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * this listener; the game and share callbacks post here rather than acting directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5://取消分享
                    Toast.makeText(TexasAPI.getS_activity(), "Share Cancel", Toast.LENGTH_LONG).show();
                    break;
                case 1://微信分享成功

                    Toast.makeText(TexasAPI.getS_activity(), "Share to WeChat successfully", Toast.LENGTH_LONG).show();
                    break;
                case 2://朋友圈分享成功

                    Toast.makeText(TexasAPI.getS_activity(), "Share to WeChat successfully", Toast.LENGTH_LONG).show();
                    break;
                case 3://QQ分享成功

                    Toast.makeText(TexasAPI.getS_activity(), "Share to QQ successfully", Toast.LENGTH_LONG).show();
                    break;
                case 6://分享失败
                    Toast.makeText(TexasAPI.getS_activity(), "Share failed" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 7://未登录，退回登录页
                    // Logout order: mark the app uninitialized, close the chat socket, mark it
                    // offline, clear the stored user info, then stop the socket service.
                    TApplication.initialized = false;
                    socketManager.close();
                    TApplication.offline = true;
                    PreferenceHelper.getInstance().putString("userinfo", "");
                    ActivityStackManager.getInstance().getContext().stopService(new Intent(ActivityStackManager.getInstance().getContext(), SocketService.class));
                    // Avoids stacking a second login screen when the user is already at the entry
                    // activity.
                    if (!ActivityStackManager.getInstance().isAtEntryActivity()) {
                        ActivityNavigator.startActivity(ActivityStackManager.getInstance().getContext(), LoginActivity.class);
                        ActivityStackManager.getInstance().finishAllExceptLogin();
                    }
                    break;
                case 8://游戏启动成功
                    String json = (String) msg.obj;
                    gameSuccess(json);
                    break;
                case 9://邀请好友
                    String invite = (String) msg.obj;
                    inviteFriend(invite);
                    break;
                case 10://查询牌局记录
                    Bundle bundle = (Bundle) msg.obj;
                    String pokerId = bundle.getString("poker_id");
                    getGameRecordInfo(pokerId);
                    break;
            }
        }
    };

    /**
     * Start time of the current recording in milliseconds; onStopRecordVoice turns the elapsed
     * time into whole seconds.
     */
    private long start_record_time = 0;

    /**
     * Shared recorder instance; its callback is cleared on stop and cancel so a finished recording
     * stops reporting to the game.
     */
    private VoiceRecorder recordManager = VoiceRecorder.getInstance();
    /**
     * Full path given by the game; the recorder gets only the file name, while stop checks the
     * full path.
     */
    private String voice_file_name;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 18;
    private MP3Recorder recorder;

    /**
     * Returns true only when the permission is already granted and the request code is the audio
     * one; otherwise it asks for the permission and returns false, so the current call fails even
     * if the user then grants it.
     */
    private boolean checkRequestPermission(String permission, int requestCode) {
        int res = ContextCompat.checkSelfPermission(TexasAPI.getS_activity(), permission);
        if (res != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TexasAPI.getS_activity(), new String[]{permission}, requestCode);
        } else if (requestCode == MY_PERMISSIONS_REQUEST_RECORD_AUDIO) {
            return true;
        }
        return false;
    }

    /**
     * 开始语音录音
     */
    @Override
    public void onStartRecordVoice(String pathName, int maxTime, InterfaceCallBack callBack) {
        voice_file_name = pathName;
        // On the first attempt without the permission the game gets -103 right away and must call
        // again after the user answers the system dialog.
        boolean permited = checkRequestPermission(Manifest.permission.RECORD_AUDIO, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        if (permited) {
            // Passes only the part after the last slash: "/sdcard/rec/v1.mp3" becomes "v1.mp3".
            String name = pathName.substring(pathName.lastIndexOf("/") + 1) + "";
            recordManager.setCallback(callBack);
            recordManager.startRecordingWithRecorder(name, true);
        } else {
            callBack.onComplete(-103, "");
        }
        // The timer is set even when recording did not start.
        start_record_time = System.currentTimeMillis();
    }


    /**
     * 停止语音录音
     */
    @Override
    public void onStopRecordVoice(InterfaceStopRecord callBack) {
        // Integer division gives whole seconds: a recording stopped 2500 ms after it started
        // reports 2.
        long time = (System.currentTimeMillis() - start_record_time) / 1000;
        int duration = (int) time;
        recordManager.stopRecording();
        recordManager.setCallback(null);
        File file = new File(voice_file_name + "");
        // Result codes: -105 when no file exists at the path, -103 when the file is empty, and 0
        // with the path and duration when audio was written.
        if (file.exists()) {
            long length = file.length();
            if (length <= 0) {
                callBack.onComplete(-103, voice_file_name + "", duration);
            } else {
                if (duration <= 1) {
                    callBack.onComplete(0, voice_file_name + "", duration);
                } else {
                    callBack.onComplete(0, voice_file_name + "", duration);
                }
            }
        } else {
            callBack.onComplete(-105, voice_file_name + "", duration);
        }
    }

    /**
     * 取消语音录音
     */
    @Override
    public void onCancelRecordVoice() {
        // Stops without reporting a result and leaves any written file in place.
        recordManager.stopRecording();
        recordManager.setCallback(null);
    }


    /**
     * 播放指定语音文件
     */
    @Override
    public void onPlayRecordVoice(String pathName) {

    }

    /**
     * 停止播放当前文件
     */
    @Override
    public void stopPlayingVoice() {

    }

    /**
     * 未做转换，固定返回1
     */
    @Override
    public int convertAmrToWav(String amr, String wav) {
        return 1;
    }

    /**
     * @return
     * @说明 返回本地语音缓存数据路径全路径
     */
    @Override
    public String getVoiceCacheDirectory() {
        return StoragePaths.recordDir;
    }

    /**
     * @return
     * @说明 返回本地图片缓存路径全路径
     */
    @Override
    public String getImageCacheDirectory() {
        return StoragePaths.cacheDir;
    }

    /**
     * @说明 主程序重新获取IP并设置
     */
    @Override
    public void requestPyqReObtainIP(InterfaceStopRecord callBack) {
        LogUtils.log("", "requestPyqReObtainIP");
        // Fetches the server config synchronously; only status "1" with a non-null object sets the
        // new host and reports 0, everything else reports -1.
        ResponseBean result = new UserApi().getServerConf();
        if (result.getStatus().equals("1")) {
            if (result.getObject() != null) {
                TexasAPI.set_host(((Item) result.getObject()).getType());
                callBack.onComplete(0, "", 0);
            } else {
                callBack.onComplete(-1, "", 0);
            }
        } else {
            callBack.onComplete(-1, "", 0);
        }
    }

    @Override
    public void updateHostAndPort(String json) {
        LogUtils.log("", json + "");
        // Replaces poker_list inside the stored user info with the array the game sends, then
        // saves it and copies the same JSON into the game info.
        String user_json = PreferenceHelper.getInstance().getString("userinfo", "");
        try {
            // An empty or malformed user info string throws JSONException here, and the stored
            // data stays unchanged.
            JSONObject user_data = new JSONObject(user_json);
            JSONObject server = user_data.optJSONObject("serverinfo");
            server.remove("poker_list");
            JSONArray item = new JSONArray(json);
            user_data.optJSONObject("serverinfo").put("poker_list", item);
            PreferenceHelper.getInstance().putString("userinfo", user_data.toString());
            TApplication.getGameInfo().setType(json);
            LogUtils.log("", "" + user_data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getRemarksName() {
        // Returns a JSON array of {nick, openid} for each cached friend with a non-empty remark;
        // friends without a remark are left out.
        JSONArray jsonArray = new JSONArray();
        try {
            for (Map.Entry<String, Friend> map : TApplication.getConfigMap().entrySet()) {
                JSONObject item = new JSONObject();
                if (!TextUtils.isEmpty(map.getValue().getRemark())) {
                    item.put("nick", map.getValue().getRemark());
                    item.put("openid", map.getKey());
                    jsonArray.put(item);
                }
            }
        } catch (Exception e) {
        }
        LogUtils.log("", "" + jsonArray.toString());
        return jsonArray.toString();
    }

    /**
     * 把新的IP和端口放在服务器列表最前面并保存
     */
    public void updateHostAndPort(String ip, int port) {
        // Moves the given server to the front of the stored list: with old list [A:1, B:2] and new
        // B:2 the result is [B:2, A:1], and with new C:3 it is [C:3, A:1, B:2].
        String user_json = PreferenceHelper.getInstance().getString("userinfo", "");
        LogUtils.log("", "==>updateHostAndPort " + user_json);
        try {
            JSONArray newServerList = new JSONArray();
            JSONObject newIP = new JSONObject();
            String currentIP = ip;
            newIP.put("", currentIP);
            newIP.put("port", port);
            newServerList.put(newIP);
            JSONObject data = new JSONObject(user_json);
            JSONObject server = data.optJSONObject("serverinfo");
            JSONArray oldServers = server.optJSONArray("poker_list");
            for (int i = 0; i < oldServers.length(); i++) {
                JSONObject item = oldServers.optJSONObject(i);
                // An old entry is kept unless both its address and its port match the new one, so
                // the same address on another port stays.
                if (!currentIP.equals(item.optString("")) || (port != item.optInt("port"))) {
                    newServerList.put(item);
                }
            }
            server.remove("poker_list");
            server.put("poker_list", newServerList);
            PreferenceHelper.getInstance().putString("userinfo", data.toString());
            // The game info receives the same reordered list that is saved in preferences.
            TApplication.getGameInfo().setType(newServerList.toString());
            LogUtils.log("", "" + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示领取权限
     */
    @Override
    public void getAuthorityNotify() {
        // Starts the authority screen from the activity held by TexasAPI.
        TexasAPI.getS_activity().startActivity(
                new Intent(TexasAPI.getS_activity(), AuthorityActivity.class));
    }

    /**
     * @说明: 生成二维码
     */
    @Override
    public String produceQRCode(String poker_id) {
        // Appends the poker id as the query string of a fixed share address and encodes it as a
        // 220 by 220 QR image, returning the file path or "" on failure.
        String qrcode_url = "https://share.example/wepoker_openapp" + ".php?" + poker_id;
        return createBarcode(qrcode_url, 220, 220);
    }

    @Override
    public void goShop() {
        // Opens the shop screen from the activity held by TexasAPI.
        Intent intent = new Intent(TexasAPI.getS_activity(), ShoppingActivity.class);
        TexasAPI.getS_activity().startActivity(intent);
    }

    private void getGameRecordInfo(final String poker_id) {
        // Runs through TaskExecutor; the record screen opens only when the response has an object
        // and its meta is a non-empty list.
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                UserRecordApi api = new UserRecordApi();
                return api.copyString(poker_id);
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                if (bean.getObject() != null) {
                    Object object = bean.getMeta();
                    ArrayList list = (ArrayList) object;
                    if (list != null && list.size() > 0) {
                        Bundle bundle = new Bundle();
                        // The record screen receives the id under the key "pokerId".
                        bundle.putString("pokerId", poker_id);
                        ActivityNavigator.startActivity(ActivityStackManager.getInstance().getContext(), GamePlayerRecordActivity.class, bundle);

                    }
                }
            }

            @Override
            public void onFail(ResponseBean bean) {
            }
        });

    }
    @Override
    public void onSendSuccess(PendingRequest request) {
        //聊天发送成功
        msgDbBiz.markChatSent(request.getName(), request.getTimestamp());
    }

    @Override
    public void onSendFail(PendingRequest request) {
        //聊天发送失败
        msgDbBiz.markChatFailed(request.getName(), request.getTimestamp());
    }
    /**
     * Local friend table, used to look up the friend's name and avatar before a game card is sent.
     */
    private FriendDao friendDbBiz = new FriendDao();
    /**
     * Shared chat socket; sendTracked sends game cards and the logout path closes it.
     */
    private ChatConnection socketManager = ChatConnection.getInstance();
    /**
     * Shared message store for conversations, chat rows, unread counts and send status.
     */
    private MessageDao msgDbBiz = MessageDao.getInstance();
    private String base_url = "http://share.example/openapp.php?code=";

    /**
     * 生成二维码图片，返回图片文件路径
     */
    public String createBarcode(String contents, int desiredWidth, int desiredHeight) {
        // High error correction and a one-module margin keep the code readable when it is scaled
        // down or partly covered.
        Bitmap ruseltBitmap = null;
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;
        Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hst.put(EncodeHintType.MARGIN, 1);
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix result = writer.encode(contents,
                    BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hst);
            // Uses the matrix's own size rather than the requested one, since the encoder may
            // return a larger matrix than asked for.
            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (result.get(x, y)) {
                        // Pixels are stored row-major: with width 220, module (3, 2) goes to index
                        // 2 * 220 + 3 = 443.
                        pixels[y * width + x] = BLACK;
                    } else {
                        pixels[y * width + x] = WHITE;
                    }
                }
            }
            ruseltBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);

            ruseltBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // Names the file after the current millisecond, and an existing file of that name is
            // deleted first.
            String fileName = StoragePaths.cacheDir + System.currentTimeMillis() + ".png";
            File f = new File(fileName);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless, so Android ignores the quality value of 90 for this format.
            ruseltBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            LogUtils.log("", "createBarcode:" + fileName);
            return fileName;

        } catch (WriterException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any encoding or file error ends with an empty string, which callers must treat as no
        // image.
        return "";

    }

    /**
     * Read by sendGameMsg to pick the conversation kind and protobuf id type.
     */
    public int getPoker_type() {
        return poker_type;
    }

    public void setPoker_type(int poker_type) {
        this.poker_type = poker_type;
    }
    public String getUid() {
        return uid;
    }

    /**
     * Must be set before the game reports a successful start, or gameSuccess skips the invitation.
     */
    public void setUid(String uid ) {
        this.uid = uid;
    }
}
