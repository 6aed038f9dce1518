package com.zalvorio.enwepoker.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Sends a Message with what (and obj) to a Handler; receivers read only what and obj.
 */
public class HandlerUtils {

    public static void sendMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }

}
