/*
 * Stand-in for the share and sign-in service SDK (ShareSDK), which no registry serves: the
 * WeChat platform, known to ShareSDK.getPlatform by its NAME.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
