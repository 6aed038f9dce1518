/*
 * Stand-in for the share and sign-in service SDK (ShareSDK), which no registry serves: the
 * WeChat Moments platform, known to ShareSDK.getPlatform by its NAME.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
