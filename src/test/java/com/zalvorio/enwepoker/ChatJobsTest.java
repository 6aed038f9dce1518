/*
 * Drives the app's chat screens end to end under Robolectric against local servers. Each test
 * creates Peer users who log in to the chat server through the app's own socket classes, and signs
 * the device user in through Host. It then taps through the screens and checks three things: what
 * the app stored in its DAOs, what a peer received over its socket, and what the HTTP API reports.
 * The helpers find list rows by their visible texts, call the HTTP API directly as any user, make
 * two users friends, and simulate holding the voice button. Every peer is disconnected after each
 * test, together with the app's ChatConnection.
 */
package com.zalvorio.enwepoker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.protobuf.ByteString;
import com.zalvorio.enwepoker.activity.*;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.config.StoragePaths;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshSwipeListView;
import com.zalvorio.enwepoker.model.NewsDetail;
import com.zalvorio.enwepoker.model.UserInfo;
import com.zalvorio.enwepoker.photopicker.PhotoPicker;
import com.zalvorio.enwepoker.photopicker.bean.PhotoItem;
import com.zalvorio.enwepoker.photopicker.ui.ImageGridActivity;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon;
import com.zalvorio.enwepoker.socket.ChatConnection;
import com.zalvorio.enwepoker.socket.MessageCodecFactory;
import com.zalvorio.enwepoker.socket.SocketHandler;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Chat jobs (J09-J14, J36-J37): conversation list, system messages, chat with another user, discussions. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Each Peer adds itself here in its constructor. JUnit makes a fresh instance for each test,
     * so peersOff closes only this test's peers.
     */
    private final List<Peer> peers = new ArrayList<>();

    /**
     * The other user, on another device: registered through the app's UserApi, then on the chat
     * server through the app's own socket classes (codec, handler) with the signature the API
     * handed out; it fetches and acknowledges what the server announces, as the app does.
     */
    class Peer {
        /**
         * Sent as cid in every message head and as uid in every API call this peer makes.
         */
        final int uid;
        /**
         * The login signature that online sends in UserLoginReq.
         */
        final String sig;
        /**
         * Every message the server sent this peer, in arrival order. These are copy-on-write lists
         * because the socket handler adds to them from MINA's I/O threads while the test thread
         * reads them.
         */
        final List<ImProtoCommon.IMMessage> got = new CopyOnWriteArrayList<>();
        /**
         * Only the chat messages taken out of SyncMsgRes replies, that is, what other users sent
         * to this peer.
         */
        final List<ImProtoCommon.PushMsg> delivered = new CopyOnWriteArrayList<>();
        final NioSocketConnector connector = new NioSocketConnector();
        IoSession session;

        /**
         * Logs in as an account that already exists; the second-login test uses it with the device
         * user's own uid and signature.
         */
        Peer(int uid, String sig) {
            this.uid = uid;
            this.sig = sig;
            peers.add(this);
        }

        Peer(String phone) throws Exception {
            Host.servers();
            // Registration goes through the app's UserApi, and uid and signature are read back
            // from the app's TApplication state. That is why the tests create their peers before
            // Host.signIn, which then sets the device user's own info.
            UserInfo u = (UserInfo) new UserApi().registByPhone(phone, "secret9", "44").getObject();
            uid = u.getUid();
            sig = TApplication.getGameInfo().getAddress();
            peers.add(this);
        }

        Peer online() throws Exception {
            // The codec filter must be in the chain before connect, so that even the first frames
            // are encoded and decoded as IMMessage.
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
            // Follows the app's sync exchange. A SyncMsgPush is answered with a SyncMsgReq for its
            // sync number. The SyncMsgRes that follows has its messages recorded and its sync
            // number acknowledged with SyncMsgAck. Without this, nothing would ever reach
            // delivered.
            connector.setHandler(new SocketHandler(m -> {
                got.add(m);
                try {
                    String name = m.getMessageHead().getMessageBodyName();
                    if (name.equals("SyncMsgPush")) {
                        write("SyncMsgReq", ImProtoCommon.SyncMsgReq.newBuilder()
                                .setSyncNo(ImProtoCommon.SyncMsgPush.parseFrom(m.getMessageBody()).getSyncNo()).build().toByteString());
                    } else if (name.equals("SyncMsgRes")) {
                        ImProtoCommon.SyncMsgRes res = ImProtoCommon.SyncMsgRes.parseFrom(m.getMessageBody());
                        delivered.addAll(res.getMsgsList());
                        write("SyncMsgAck", ImProtoCommon.SyncMsgAck.newBuilder().setSyncNo(res.getSyncNo()).build().toByteString());
                    }
                } catch (Exception e) {
                    // Checked parse failures are rethrown unchecked from inside the handler.
                    throw new RuntimeException(e);
                }
            }));
            // Connects to localhost on the port held in the game info's getCount, and blocks until
            // the connect attempt finishes.
            session = connector.connect(new InetSocketAddress("127.0.0.1", TApplication.getGameInfo().getCount()))
                    .awaitUninterruptibly().getSession();
            // Login is the first request on the new session, before any sync traffic.
            write("UserLoginReq", ImProtoCommon.UserLoginReq.newBuilder().setSig(sig).build().toByteString());
            return this;
        }

        void write(String name, ByteString body) {
            // Every request carries this peer's uid as cid, and a body name that says which
            // protobuf type the body holds. The handler above also uses that name to tell replies
            // apart.
            session.write(ImProtoCommon.IMMessage.newBuilder()
                    .setMessageHead(ImProtoCommon.MessageHead.newBuilder().setCid(uid).setMessageBodyName(name))
                    .setMessageBody(body).build());
        }

        void send(int to, ImProtoCommon.MsgType type, ByteString info) {
            // Source and target are both single users (ID_SINGLE). The session info gets a
            // nanoTime suffix, so each send carries its own value.
            write("SendMsgReq", ImProtoCommon.SendMsgReq.newBuilder()
                    .setMsgHead(ImProtoCommon.MsgHead.newBuilder()
                            .setSourceUserinfo(ImProtoCommon.MsgUserBriefInfo.newBuilder().setCid(uid).setIdType(ImProtoCommon.IDType.ID_SINGLE))
                            .setTargetUserinfo(ImProtoCommon.MsgUserBriefInfo.newBuilder().setCid(to).setIdType(ImProtoCommon.IDType.ID_SINGLE))
                            .setMsgType(type))
                    .setMsgInfo(info).setSessionInfo("peer" + System.nanoTime()).build().toByteString());
        }

        void sendText(int to, String text) {
            // Uses the same envelope as send, with the type fixed to MSG_TEXT and the body a
            // TextMsgInfo holding the text.
            write("SendMsgReq", ImProtoCommon.SendMsgReq.newBuilder()
                    .setMsgHead(ImProtoCommon.MsgHead.newBuilder()
                            .setSourceUserinfo(ImProtoCommon.MsgUserBriefInfo.newBuilder().setCid(uid).setIdType(ImProtoCommon.IDType.ID_SINGLE))
                            .setTargetUserinfo(ImProtoCommon.MsgUserBriefInfo.newBuilder().setCid(to).setIdType(ImProtoCommon.IDType.ID_SINGLE))
                            .setMsgType(ImProtoCommon.MsgType.MSG_TEXT))
                    .setMsgInfo(ImProtoCommon.TextMsgInfo.newBuilder().setMsg(text).build().toByteString())
                    .setSessionInfo("peer" + System.nanoTime()).build().toByteString());
        }

        /** The last message delivered to this user, after waiting for it. */
        ImProtoCommon.PushMsg lastDelivered() throws Exception {
            // Host.runUntil keeps the app running until something has been delivered or the 3000
            // limit passes; otherwise the assertion fails naming this uid.
            assertTrue("nothing delivered to " + uid, Host.runUntil(() -> !delivered.isEmpty(), 3000));
            return delivered.get(delivered.size() - 1);
        }

        /** A call to the API stand-in as this user makes it from the other device. */
        JSONObject call(String method, Object... kv) throws Exception {
            return ChatJobsTest.call(uid, method, kv);
        }
    }

    static JSONObject call(int uid, String method, Object... kv) throws Exception {
        JSONObject req = new JSONObject().put("method", method).put("uid", String.valueOf(uid));
        // kv holds key and value in turn. For example, call(a, "userfriends#dealaddfriendmsg",
        // "mid", "7", "act", 1) adds mid "7" and act 1 next to method and uid. An odd count throws
        // at kv[i + 1], and a key that is not a String throws on the cast.
        for (int i = 0; i < kv.length; i += 2) {
            req.put((String) kv[i], kv[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api").openConnection();
        // setDoOutput makes HttpURLConnection send a POST. The body is the request wrapped as
        // {"request": {...}}, encoded in UTF-8.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(new JSONObject().put("request", req).toString().getBytes("UTF-8"));
        }
        // The reply body is parsed as one JSON object. HttpURLConnection throws on an error status
        // before any parsing happens.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(readAll(in), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    /** b asks a for friendship and a accepts (both at the stand-in, as from their devices). */
    static void befriend(int a, int b) throws Exception {
        call(b, "userfriends#applyaddfriend", "fuid", String.valueOf(a), "message", "");
        JSONObject msgs = call(a, "userfriends#getuserdealmsg");
        // Pulls the mid number out of the response text. Because the leading .* is greedy, it
        // takes the last "mid": value when the text holds several.
        String mid = msgs.toString().replaceAll(".*\"mid\":(\\d+).*", "$1");
        call(a, "userfriends#dealaddfriendmsg", "mid", mid, "act", 1);
    }

    @After
    public void peersOff() {
        // Disposing the connector closes the peer's session and stops its I/O threads.
        for (Peer p : peers) {
            p.connector.dispose();
        }
        // The app's own chat socket is closed too, so the next test starts without a live
        // connection left over.
        ChatConnection.getInstance().close();
    }

    static ListView conversations(MainActivity main) {
        // The swipe list wraps a plain ListView, and rows are read from that inner view.
        return (ListView) ((PullToRefreshSwipeListView) main.findViewById(R.id.msg_lv)).getRefreshableView();
    }

    /** Taps the conversation row whose texts contain the text. */
    static void openConversation(MainActivity main, String text) throws Exception {
        // Switches to the messages tab first. Only rows currently laid out as children are
        // searched, so a row scrolled out of view is not found.
        Host.click(R.id.main_footbar_msgbtn);
        Host.run(300);
        ListView lv = conversations(main);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (rowTexts(row).contains(text)) {
                // The child index is offset by the first visible position to get the adapter
                // position that performItemClick expects.
                lv.performItemClick(row, lv.getFirstVisiblePosition() + i, 0);
                Host.run(100);
                return;
            }
        }
        throw new AssertionError("no conversation " + text + " in " + Host.texts(main));
    }

    static List<String> rowTexts(View v) {
        List<String> out = new ArrayList<>();
        // Only the TextView's own visibility is checked, so a visible TextView inside a hidden
        // group is still collected. Texts come in depth-first order.
        if (v instanceof android.widget.TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(rowTexts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static ArrayList<NewsDetail> stored(int chater) {
        // The app keeps one table per chat partner, named chat_ followed by the partner's uid.
        return MessageDao.getInstance().getChatMessages("chat_" + chater, 0);
    }

    /** Opens the chat with the peer: the peer writes first, the user taps the conversation. */
    ChatActivity chatWith(MainActivity main, Peer b, String first) throws Exception {
        // The peer writes first so that a conversation row with this text exists to tap; the
        // one-second run lets the message arrive.
        b.sendText(TApplication.getUserInfo().getUid(), first);
        Host.run(1000);
        openConversation(main, first);
        return Host.runUntil(ChatActivity.class, 2000);
    }

    // ---- J09 + J11 (issue 9): text and emoji between two users, ack and delivery --------------

    @Test
    public void j11TextAndEmojiChatWithAckAndDelivery() throws Exception {
        Peer b = new Peer("7701200002");
        MainActivity main = Host.signIn("7701200001", "secret1");
        int me = TApplication.getUserInfo().getUid();
        b.online();
        ChatActivity chat = chatWith(main, b, "hello from b");
        assertTrue(Host.texts(chat).contains("hello from b"));

        EditText input = (EditText) chat.findViewById(R.id.et_chat_content);
        input.setText("hi b ");
        Host.click(R.id.iv_chat_emotion);
        // The first GridView inside the emoji panel holds the emoji cells. Tapping the first cell
        // must lengthen the input; the exact characters are not checked.
        GridView emojis = firstGrid(chat.findViewById(R.id.emojicons));
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        String text = input.getText().toString();
        assertTrue(text.length() > "hi b ".length());
        Host.click(R.id.btn_chat_send);
        Host.run(1000);

        // on the screen and acknowledged by the server (hits 2 = sent)
        assertTrue(Host.texts(chat).contains(text));
        // The latest stored row is the message just sent, and its getAuthor holds the text.
        NewsDetail mine = stored(b.uid).get(stored(b.uid).size() - 1);
        assertEquals(text, mine.getAuthor());
        assertEquals(2, mine.getHits());
        // delivered to the other user, from this user
        ImProtoCommon.PushMsg got = b.lastDelivered();
        assertEquals(me, got.getMsgHead().getSourceUserinfo().getCid());
        assertEquals(text, ImProtoCommon.TextMsgInfo.parseFrom(got.getMsgInfo()).getMsg());

        // back on the conversation list the row shows the last message
        Host.click(R.id.iv_title_left);
        Host.runUntil(MainActivity.class, 1000);
        assertTrue(rowTexts(conversations(main)).contains(text));
    }

    static GridView firstGrid(View v) {
        // Searches depth-first; the first GridView found wins, or null comes back when there is
        // none.
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = firstGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    // ---- J09 + J10: the conversation list, the pinned system row and the system messages ----

    @Test
    public void j09j10ConversationListAndSystemMessages() throws Exception {
        // Put on the server before sign-in, so the system message already exists when the app
        // first asks for it.
        Host.servers().api.putSystemMessage(new JSONObject().put("title", "Club cup this Sunday")
                .put("desc", "Sign up in the club").put("image", "").put("url", "http://127.0.0.1:18080/review?cup"));
        Peer b = new Peer("7701200012");
        MainActivity main = Host.signIn("7701200011", "secret1");
        b.online();
        b.sendText(TApplication.getUserInfo().getUid(), "table at eight?");
        Host.run(1000);
        Host.click(R.id.main_footbar_msgbtn);
        Host.run(300);
        // the system row is pinned first, the chat row below with its unread count
        ListView lv = conversations(main);
        // Child 0 is not a conversation row: the system row is child 1 and the chat row is child
        // 2.
        List<String> first = rowTexts(lv.getChildAt(1)), second = rowTexts(lv.getChildAt(2));
        assertTrue(first.toString(), first.contains("Club cup this Sunday"));
        // The chat row must show the text and a "1" among its texts, the unread count of the
        // single message.
        assertTrue(second.toString(), second.contains("table at eight?") && second.contains("1"));

        openConversation(main, "Club cup this Sunday");
        Activity sys = Host.runUntil(SystemMsgActivity.class, 2000);
        assertTrue(Host.texts(sys).contains("Club cup this Sunday"));
        ListView list = (ListView) ((com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView) sys.findViewById(R.id.msg_lv)).getRefreshableView();
        // The system message is child 1, at position 1, for the same reason as in the conversation
        // list.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity detail = Host.runUntil(SysMsgDetailActivity.class, 2000);
        // The detail screen must load the message's url into its WebView; the shadow records the
        // last URL loaded.
        assertEquals("http://127.0.0.1:18080/review?cup",
                shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview_sys_detail)).getLastLoadedUrl());
    }

    // ---- J12: a picture from the album ------------------------------------------------------

    @Test
    public void j12SendImage() throws Exception {
        Peer b = new Peer("7701200022");
        MainActivity main = Host.signIn("7701200021", "secret1");
        b.online();
        ChatActivity chat = chatWith(main, b, "send me the photo");
        Host.click(R.id.iv_chat_more);
        GridView more = (GridView) chat.findViewById(R.id.gridview_chat_more);
        // The first cell of the more grid opens the album (ImageGridActivity).
        more.performItemClick(more.getChildAt(0), 0, 0);
        Activity album = Host.runUntil(ImageGridActivity.class, 1000);
        // the photo the user picks in the album
        File photo = new File(Host.app().getExternalFilesDir(null), "table.jpg");
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff336699);
        try (FileOutputStream o = new FileOutputStream(photo)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        PhotoItem item = new PhotoItem();
        item.path = photo.getAbsolutePath();
        // The photo is selected through PhotoPicker directly instead of by tapping grid cells.
        // picker_done then returns to the chat, which sends it.
        PhotoPicker.getInstance().addSelectedImageItem(0, item, true);
        Host.click(R.id.picker_done);
        Host.runUntil(ChatActivity.class, 1000);
        // The extra run leaves time for the upload and the send.
        Host.run(1500);

        NewsDetail pic = stored(b.uid).get(stored(b.uid).size() - 1);
        assertEquals(13, pic.getPosition());
        assertEquals(2, pic.getHits());
        ImProtoCommon.PushMsg got = b.lastDelivered();
        assertEquals(ImProtoCommon.MsgType.MSG_PIC_BRIEF, got.getMsgHead().getMsgType());
        ImProtoCommon.PicBriefInfo info = ImProtoCommon.PicBriefInfo.parseFrom(got.getMsgInfo());
        // The dimensions of the JPEG made above must reach the receiver unchanged.
        assertEquals(64, info.getWidth());
        assertEquals(48, info.getHeight());
        // the uploaded picture is at the URL the other user got
        Bitmap back = android.graphics.BitmapFactory.decodeStream(new URL(info.getUrl()).openStream());
        assertEquals(64, back.getWidth());
    }

    // ---- J13: a voice message ----------------------------------------------------------------

    @Test
    public void j13VoiceMessage() throws Exception {
        Peer b = new Peer("7701200032");
        MainActivity main = Host.signIn("7701200031", "secret1");
        b.online();
        ChatActivity chat = chatWith(main, b, "say it");
        // Storage and microphone permissions are both granted before voice mode is switched on;
        // storage goes through MainActivity's own callback.
        grantStorage(main);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Host.click(R.id.iv_chat_voice);
        View talk = chat.findViewById(R.id.txt_chat_voice);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // Holds the button for 1500 ms and lets go at y 0, on the button itself, which sends the
        // recording.
        File rec = hold(talk, 1500, 0);
        assertNotNull(rec);
        Host.run(1500);

        NewsDetail voice = stored(b.uid).get(stored(b.uid).size() - 1);
        assertEquals(12, voice.getPosition());
        assertEquals(2, voice.getHits());
        assertEquals("1", voice.getSource());
        ImProtoCommon.PushMsg got = b.lastDelivered();
        assertEquals(ImProtoCommon.MsgType.MSG_AUDIO_BRIEF, got.getMsgHead().getMsgType());
        ImProtoCommon.AudioMsgBriefInfo info = ImProtoCommon.AudioMsgBriefInfo.parseFrom(got.getMsgInfo());
        // A 1500 ms hold is reported as an audio length of 1.
        assertEquals(1, info.getAudioLength());
        // The server must hold exactly the bytes that hold wrote into the recording file.
        assertArrayEquals(RECORDED, readAll(new URL(info.getUrl()).openStream()));

        // the other user answers by voice: a tap downloads it, then plays it
        b.send(TApplication.getUserInfo().getUid(), ImProtoCommon.MsgType.MSG_AUDIO_BRIEF, ImProtoCommon.AudioMsgBriefInfo.newBuilder()
                .setUrl(info.getUrl()).setAudioLength(1).setAudioSize(RECORDED.length).build().toByteString());
        Host.run(1000);
        NewsDetail answer = stored(b.uid).get(stored(b.uid).size() - 1);
        // The received voice message is not downloaded when it arrives: its local path does not
        // exist until the row is tapped.
        assertFalse(new File(answer.getCategory()).exists());
        // Robolectric's MediaPlayer needs known media for a data source. The media is registered
        // under both the plain path and its Uri form, so either way of opening finds 1000 ms of
        // audio instead of failing.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(answer.getCategory()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(Host.app(), android.net.Uri.parse(answer.getCategory())),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        ListView rows = (ListView) ((com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView) chat.findViewById(R.id.lv_chat_content)).getRefreshableView();
        // The last visible row holds the answer just received.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.rl_chat_receive_voice).performClick();
        Host.run(1000);
        // The downloaded file must match the uploaded bytes exactly.
        assertArrayEquals(RECORDED, readAll(new java.io.FileInputStream(answer.getCategory())));
    }

    /** J13: voice messages sent while the user was logged out arrive in one batch at the next login; each keeps its own local file. */
    @Test
    public void j13VoiceMessagesOfOneBatchGetOwnFiles() throws Exception {
        Peer b = new Peer("7701200034");
        List<String> urls = new ArrayList<>();
        for (int k = 0; k < 4; k++) {
            // Each file holds "#!AMR\n voice k", which is 6 + 7 + 1 = 14 bytes; that matches the
            // audio size sent with each message below.
            File rec = new File(Host.app().getCacheDir(), "b" + k + ".amr");
            try (FileOutputStream o = new FileOutputStream(rec)) {
                o.write(("#!AMR\n voice " + k).getBytes());
            }
            // Uploaded before the device user signs in; the returned object is the file's URL.
            urls.add((String) new UserApi().uploadFile(rec.getAbsolutePath(), "2").getObject());
        }
        Host.signIn("7701200033", "secret1");
        int a = TApplication.getUserInfo().getUid();
        // Mine > Settings > log out: the user is offline
        Host.click(R.id.main_footbar_minebtn);
        Host.run(300);
        Host.click(R.id.setting_rl);
        Host.runUntil(SettingActivity.class, 2000);
        Host.click(R.id.destory_btn);
        // The exit is confirmed inside the latest popup window.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_select_exit).performClick();
        Host.runUntil(LoginActivity.class, 2000);
        // The peer comes online only after the device user has logged out, so all four messages
        // wait on the server and arrive together at the next login.
        b.online();
        for (String url : urls) {
            b.send(a, ImProtoCommon.MsgType.MSG_AUDIO_BRIEF, ImProtoCommon.AudioMsgBriefInfo.newBuilder()
                    .setUrl(url).setAudioLength(1).setAudioSize(14).build().toByteString());
        }
        Host.run(300);
        ((EditText) Host.top().findViewById(R.id.et_login_id)).setText("7701200033");
        ((EditText) Host.top().findViewById(R.id.et_login_pwd)).setText("secret1");
        Host.click(R.id.btn_login);
        Host.runUntil(MainActivity.class, 5000);
        Host.run(1500);
        List<NewsDetail> voices = stored(b.uid);
        assertEquals(4, voices.size());
        java.util.Set<String> files = new java.util.HashSet<>();
        for (NewsDetail v : voices) {
            assertEquals(12, v.getPosition());
            files.add(v.getCategory());
        }
        // Four distinct paths: no two messages of the batch share a local file.
        assertEquals(4, files.size());
    }

    /** The user allows the storage the main screen asked for at its start. */
    static void grantStorage(MainActivity main) throws Exception {
        // Besides the shadow grant, the result is handed straight to MainActivity's
        // onRequestPermissionsResult, as the system would do after its prompt.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(18, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Known bytes written into the recording; the upload and later downloads are compared against
     * them.
     */
    static final byte[] RECORDED = "#!AMR\n recorded voice frames".getBytes();

    /**
     * Holds the talk button for ms, the recorder writing what the microphone gives (under the
     * host the recorder itself writes nothing), and lets go at y. Returns the recorded file.
     */
    static File hold(View talk, long ms, float upY) throws Exception {
        File dir = new File(StoragePaths.recordDir);
        long t = SystemClock.uptimeMillis();
        // Presses at (10, 10), then lets the app run 100 ms so the recorder has made its file
        // before the directory is read.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.run(100);
        File rec = null;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // The newest file by modification time is taken as this recording; the >= lets a
                // later-listed file win a tie.
                if (rec == null || f.lastModified() >= rec.lastModified()) {
                    rec = f;
                }
            }
        }
        // Only an empty file is filled, so a recorder that did write keeps its own bytes.
        if (rec != null && rec.length() == 0) {
            try (FileOutputStream o = new FileOutputStream(rec)) {
                o.write(RECORDED);
            }
        }
        // the app times the recording by the wall clock
        for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < ms; ) {
            Host.run(50);
        }
        // The up event keeps the down time t. A y of 0 lets go on the button; a large negative y
        // such as -5000 is far above it, which is what the app treats as a cancel.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, upY, 0));
        Host.run(100);
        // Null when the directory is missing or empty.
        return rec;
    }

    // ---- J14: single-chat settings -------------------------------------------------------------

    @Test
    public void j14SingleChatSettings() throws Exception {
        Peer b = new Peer("7701200042");
        // The device user is registered directly so that its uid is known to befriend before
        // signing in.
        int a = ((UserInfo) new UserApi().registByPhone("7701200041", "secret1", "44").getObject()).getUid();
        befriend(a, b.uid);
        MainActivity main = Host.signIn("7701200041", "secret1");
        b.online();
        ChatActivity chat = chatWith(main, b, "we are friends now");
        Host.click(R.id.iv_title_right);
        Activity set = Host.runUntil(SingleChatSettingActivity.class, 1000);
        // The settings screen must show the friend's nickname as FriendDao keeps it.
        assertTrue(Host.texts(set).contains(new FriendDao().getFriend("" + b.uid).getNickname()));

        // mute: the receive switch slid off
        View sw = set.findViewById(R.id.splitbutton_msg_setting_receive);
        long t = SystemClock.uptimeMillis();
        // A drag from x 1 to x 0 slides the switch left, to off; the friend row's visible flag
        // must then be false.
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 1, 0));
        assertFalse(new FriendDao().getFriend("" + b.uid).isVisible());

        // clear history, confirmed in the popup
        Host.click(R.id.txt_chat_record);
        android.widget.PopupWindow p = shadowOf(Host.app()).getLatestPopupWindow();
        // btn_first confirms. The chat's table must then be dropped, not just emptied.
        p.getContentView().findViewById(R.id.btn_first).performClick();
        Host.run(100);
        assertFalse(MessageDao.getInstance().isTableExists("chat_" + b.uid));

        // "discuss" opens the new discussion with this friend chosen
        Host.click(R.id.rl_chat_set_discuss);
        Activity create = Host.runUntil(DiscussGroupCreateActivity.class, 1000);
        // The create screen opens with this one friend already in the member grid.
        assertEquals(1, ((GridView) create.findViewById(R.id.gv_member_select)).getCount());
        Host.click(R.id.iv_title_left);
        Host.runUntil(SingleChatSettingActivity.class, 1000);
        // the chat screen dropped what it showed
        Host.click(R.id.iv_title_left);
        Host.runUntil(ChatActivity.class, 1000);
        assertFalse(Host.texts(chat).contains("we are friends now"));
    }

    /** J14 with a stranger: no friend row is kept for a non-friend, and the mute switch still slides without a crash. */
    @Test
    public void j14SingleChatSettingsOfNonFriend() throws Exception {
        Peer b = new Peer("7701200092");
        MainActivity main = Host.signIn("7701200091", "secret1");
        b.online();
        chatWith(main, b, "not your friend yet");
        Host.click(R.id.iv_title_right);
        Activity set = Host.runUntil(SingleChatSettingActivity.class, 1000);
        // the receive switch, off for a stranger, slid to the right end
        View sw = set.findViewById(R.id.splitbutton_msg_setting_receive);
        long t = SystemClock.uptimeMillis();
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, sw.getWidth() - 1, 1, 0));
        Host.run(100);
        // The settings screen must still be on top and not finishing, which shows the slide
        // neither crashed nor closed it.
        assertTrue(Host.top() == set && !set.isFinishing());
    }

    // ---- J36 + J37: a discussion made from friends, and its settings -----------------------------

    @Test
    public void j36j37CreateDiscussionAndSettings() throws Exception {
        // Three friends are made, but only b and c go online, since only they are checked for
        // delivery; d joins the discussion later.
        Peer b = new Peer("7701200052"), c = new Peer("7701200053"), d = new Peer("7701200054");
        int a = ((UserInfo) new UserApi().registByPhone("7701200051", "secret1", "44").getObject()).getUid();
        befriend(a, b.uid);
        befriend(a, c.uid);
        befriend(a, d.uid);
        MainActivity main = Host.signIn("7701200051", "secret1");
        b.online();
        c.online();
        Host.click(R.id.main_footbar_msgbtn);
        // The add button sits in the conversation list fragment's title, so it is clicked inside
        // that fragment's view.
        clickInFragment(main, R.id.iv_title_right);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_create_discuss).performClick();
        Activity create = Host.runUntil(DiscussGroupCreateActivity.class, 1000);
        Host.run(1000);
        ListView friends = (ListView) create.findViewById(R.id.lv_members);
        // All three friends are offered for the new discussion.
        assertEquals(3, friends.getCount());
        pick(friends, new FriendDao().getFriend("" + b.uid).getNickname());
        pick(friends, new FriendDao().getFriend("" + c.uid).getNickname());
        Host.click(R.id.txt_title_right);
        ChatActivity chat = Host.runUntil(ChatActivity.class, 2000);
        // The new discussion's id is taken from the app's getToken.
        String did = TApplication.class.cast(Host.app()).getToken();
        assertNotNull(new GroupDao().getDiscussGroup(did));

        // a message to the discussion reaches both members
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("discussion open");
        Host.click(R.id.btn_chat_send);
        Host.run(1000);
        assertEquals("discussion open", ImProtoCommon.TextMsgInfo.parseFrom(b.lastDelivered().getMsgInfo()).getMsg());
        assertEquals("discussion open", ImProtoCommon.TextMsgInfo.parseFrom(c.lastDelivered().getMsgInfo()).getMsg());

        // settings: info and members
        Host.click(R.id.iv_title_right);
        Activity set = Host.runUntil(DiscussDetailActivity.class, 1000);
        Host.run(500);
        // Three people are the device user plus b and c; the label uses the app's R.string.people.
        assertTrue(Host.texts(set).toString(), Host.texts(set).contains("3 " + set.getString(R.string.people)));
        // rename
        Host.click(R.id.rl_discuss_group_name);
        Activity rename = Host.runUntil(DiscussGroupNameEditActivity.class, 1000);
        ((EditText) rename.findViewById(R.id.et_discuss_group_name)).setText("Friday game");
        Host.click(R.id.txt_title_right);
        Host.runUntil(DiscussDetailActivity.class, 2000);
        assertTrue(Host.texts(set).contains("Friday game"));
        // The rename must reach the server as well as the screen.
        assertTrue(call(a, "userfriends#getdiscussioninfo", "did", did).toString().contains("Friday game"));
        // add the third friend
        GridView grid = (GridView) set.findViewById(R.id.gv_discuss_members);
        // The last cell of the member grid is the one that opens the invite screen.
        grid.performItemClick(grid.getChildAt(grid.getCount() - 1), grid.getCount() - 1, 0);
        Activity invite = Host.runUntil(GroupInviteMemberActivity.class, 1000);
        ListView inv = (ListView) invite.findViewById(R.id.lv_members);
        pick(inv, new FriendDao().getFriend("" + d.uid).getNickname());
        Host.click(R.id.txt_title_right);
        Host.runUntil(DiscussDetailActivity.class, 2000);
        // Now four: the user, b, c and d. This check uses the literal English label.
        assertTrue(Host.texts(set).toString(), Host.texts(set).contains("4 People"));
        // mute
        ((android.widget.CompoundButton) set.findViewById(R.id.splitbutton_msg_setting)).setChecked(true);
        Host.run(500);
        // Mute is stored locally as doNotDisturb 1.
        assertEquals(1, new GroupDao().getDiscussGroup(did).getDoNotDisturb());
        // members
        Host.click(R.id.rl_discuss_group_member_manager);
        Activity members = Host.runUntil(GroupMemberListActivity.class, 1000);
        assertTrue(Host.texts(members).contains(new FriendDao().getFriend("" + d.uid).getNickname()));
        Host.click(R.id.iv_title_left);
        Host.runUntil(DiscussDetailActivity.class, 1000);
        // exit, confirmed
        Host.click(R.id.txt_discuss_group_exit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txt_dialog_right).performClick();
        Host.run(1000);
        // After the exit, the server's status for this discussion must be anything but "1", and
        // the local group must be gone.
        assertFalse("1".equals(call(a, "userfriends#getdiscussioninfo", "did", did).optString("status")));
        assertNull(new GroupDao().getDiscussGroup(did));
        // the discussion's chat and settings are closed
        assertTrue(String.valueOf(Host.top()), Host.top() instanceof DiscussGroupCreateActivity);
    }

    static void clickInFragment(MainActivity main, int id) throws Exception {
        // Clicks the view in every ConversationListFragment attached to MainActivity, then runs
        // the app for 100 ms.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.zalvorio.enwepoker.fragment.ConversationListFragment) {
                f.getView().findViewById(id).performClick();
            }
        }
        Host.run(100);
    }

    /** Ticks the list row that shows the text. */
    static void pick(ListView list, String text) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rowTexts(list.getChildAt(i)).contains(text)) {
                // As in openConversation, only rows currently laid out are searched, and the
                // position is offset by the first visible one.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                Host.run(50);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    // ---- rules, branches, errors ------------------------------------------------------------------

    @Test
    public void emptyMessageNotSentAndEmptyPickNothing() throws Exception {
        Peer b = new Peer("7701200062");
        MainActivity main = Host.signIn("7701200061", "secret1");
        b.online();
        ChatActivity chat = chatWith(main, b, "anyone?");
        int before = stored(b.uid).size();
        // empty text: the send button is not even offered, and a send of nothing stores nothing
        assertNotEquals(View.VISIBLE, chat.findViewById(R.id.btn_chat_send).getVisibility());
        // Called directly, past the hidden button, so the empty-text rule inside sendTextMessage
        // is checked on its own.
        chat.sendTextMessage("");
        Host.run(300);
        assertEquals(before, stored(b.uid).size());
        // voice: too short, slid up to cancel: nothing stored or sent
        grantStorage(main);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Host.click(R.id.iv_chat_voice);
        View talk = chat.findViewById(R.id.txt_chat_voice);
        // A 300 ms hold is too short, so the short-recording text must show. The 600 ms run gives
        // the app time before the next hold.
        hold(talk, 300, 0);
        assertTrue(Host.texts(chat).contains(chat.getString(R.string.voice_record_time_short)));
        Host.run(600);
        // A 2000 ms hold released at y -5000, far above the button, is the cancel.
        hold(talk, 2000, -5000);
        Host.run(600);
        assertEquals(before, stored(b.uid).size());
        // The peer received nothing, so neither recording was sent.
        assertTrue(b.delivered.isEmpty());
    }

    @Test
    public void discussionChecks() throws Exception {
        Peer b = new Peer("7701200072");
        int a = ((UserInfo) new UserApi().registByPhone("7701200071", "secret1", "44").getObject()).getUid();
        befriend(a, b.uid);
        MainActivity main = Host.signIn("7701200071", "secret1");
        Host.click(R.id.main_footbar_msgbtn);
        clickInFragment(main, R.id.iv_title_right);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_create_discuss).performClick();
        Activity create = Host.runUntil(DiscussGroupCreateActivity.class, 1000);
        Host.run(800);
        // nobody selected: "complete" is off and makes no discussion
        View done = create.findViewById(R.id.txt_title_right);
        assertFalse(done.isEnabled());
        // performClick runs the click handler even on a disabled view, so the handler's own check
        // is what shows the none-selected toast.
        done.performClick();
        Host.run(300);
        assertEquals(create.getString(R.string.toast_create_discuss_group_error_none_select), Host.toast());
        assertTrue(Host.top() instanceof DiscussGroupCreateActivity);
        // one friend chosen: the discussion is made and its chat opens
        ListView friends = (ListView) create.findViewById(R.id.lv_members);
        pick(friends, new FriendDao().getFriend("" + b.uid).getNickname());
        Host.click(R.id.txt_title_right);
        Host.runUntil(ChatActivity.class, 2000);
        String did = ((TApplication) Host.app()).getToken();
        // settings opened while the members still load (none kept here): "members" opens an empty list
        new GroupDao().deleteDiscussGroupMembers(did);
        // Both taps are made while this test holds the api object's monitor, so the members row is
        // tapped before any members have loaded.
        synchronized (Host.servers().api) {
            Host.top().findViewById(R.id.iv_title_right).performClick();
            Host.run(0);
            assertTrue(Host.top() instanceof DiscussDetailActivity);
            Host.top().findViewById(R.id.rl_discuss_group_member_manager).performClick();
        }
        Host.runUntil(GroupMemberListActivity.class, 1000);
        Host.click(R.id.iv_title_left);
        Host.runUntil(DiscussDetailActivity.class, 1000);
        // empty discussion name is refused
        Host.click(R.id.rl_discuss_group_name);
        Activity rename = Host.runUntil(DiscussGroupNameEditActivity.class, 1000);
        ((EditText) rename.findViewById(R.id.et_discuss_group_name)).setText("");
        Host.click(R.id.txt_title_right);
        assertEquals(rename.getString(R.string.update_discuss_name_none), Host.toast());
        assertTrue(Host.top() instanceof DiscussGroupNameEditActivity);
        assertNotNull(did);
    }

    @Test
    public void kickedBySecondLoginGoesBackToLogin() throws Exception {
        MainActivity main = Host.signIn("7701200081", "secret1");
        Host.run(500);
        // the same account logs in on another device with the same chat signature
        Peer again = new Peer(TApplication.getUserInfo().getUid(), TApplication.getGameInfo().getAddress());
        again.online();
        Host.run(1000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        // On being kicked, the app has cleared its stored userinfo preference to an empty string.
        assertEquals("", com.zalvorio.enwepoker.utils.PreferenceHelper.getInstance().getString("userinfo", ""));
        d.findViewById(R.id.txt_dialog_right).performClick();
        Host.runUntil(LoginActivity.class, 2000);
    }

}
