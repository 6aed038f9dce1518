/*
 * Stand-in for the share and sign-in service SDK (ShareSDK), which no registry serves: the
 * Google+ platform, known to ShareSDK.getPlatform by its NAME.
 */
package cn.sharesdk.google;

public class GooglePlus {
    public static final String NAME = "GooglePlus";
}
