/*
 * Stand-in for the share and sign-in service SDK (ShareSDK), which no registry serves: the
 * Facebook platform, known to ShareSDK.getPlatform by its NAME.
 */
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
