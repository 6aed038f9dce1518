/*
 * Stand-in for the share and sign-in service SDK (ShareSDK), which no registry serves: the
 * QQ platform, known to ShareSDK.getPlatform by its NAME.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
