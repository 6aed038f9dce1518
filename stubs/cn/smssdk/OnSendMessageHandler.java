/*
 * Stand-in for the SMS verification service SDK (cn.smssdk): asked before a code is sent;
 * true stops the sending.
 */
package cn.smssdk;

public interface OnSendMessageHandler {
    boolean onSendMessage(String country, String phone);
}
