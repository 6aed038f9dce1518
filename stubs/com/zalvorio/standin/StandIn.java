/*
 * Starts the stand-ins of the game's two servers on this machine: the HTTP API server on the port of
 * the app's api_url setting (res/values/config.xml) and the chat server on a free port, which the
 * login reply hands to the app. From main (the start command) or from tests; started once a JVM.
 */
package com.zalvorio.standin;

import java.io.IOException;

public class StandIn {

    /** The port of the app's api_url setting. */
    public static final int API_PORT = 18080;

    private static StandIn running;

    public final ApiServer api = new ApiServer();
    public final ChatServer chat = new ChatServer(api::checkSig, api::membersOf);

    public static synchronized StandIn start() throws IOException {
        if (running == null) {
            StandIn s = new StandIn();
            int chatPort = s.chat.start(0);
            s.api.start(API_PORT, chatPort);
            // seat-authority notices come from the game server's id 1002 (service/SocketService)
            s.api.onAuthorityNotice((uid, text) -> s.chat.notice(uid, 1002, text));
            // change notices (SyncUpdateInfo) come from the server itself, id 0
            s.api.onUpdateNotice(s.chat::syncUpdate);
            System.out.println("[stand-in] API on 127.0.0.1:" + API_PORT + ", chat on 127.0.0.1:" + chatPort);
            running = s;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        // outside the app's host there is no android.util.Log for the chat codec's debug log
        com.zalvorio.enwepoker.utils.LogUtils.enabled = false;
        start();
        Thread.currentThread().join();
    }
}
