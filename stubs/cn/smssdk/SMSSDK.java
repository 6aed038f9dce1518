/*
 * Stand-in for the SMS verification service SDK (cn.smssdk), which no registry serves. It sends no
 * SMS: a code request is reported to the registered EventHandlers as done, the way the service
 * reports it, and the code itself is checked by the app's own server.
 */
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new ArrayList<>();

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    public static void unregisterAllEventHandler() {
        synchronized (handlers) {
            handlers.clear();
        }
    }

    /**
     * 没有国家列表可取，不产生事件
     */
    public static void getSupportedCountries() {
    }

    /**
     * 请求验证码：onSendMessage返回true时不发送；否则通知EVENT_GET_VERIFICATION_CODE完成（data为false，非智能验证）
     */
    public static void getVerificationCode(String country, String phone, OnSendMessageHandler listener) {
        if (listener != null && listener.onSendMessage(country, phone)) {
            return;
        }
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    private static void afterEvent(int event, int result, Object data) {
        List<EventHandler> copy;
        synchronized (handlers) {
            copy = new ArrayList<>(handlers);
        }
        for (EventHandler handler : copy) {
            handler.afterEvent(event, result, data);
        }
    }
}
