/*
 * A debugging aid that reads a package's signing certificates from PackageManager and logs the
 * SHA-1 digest of each as Base64 under the tag KeyHash; any failure is printed and swallowed.
 */
package com.zalvorio.enwepoker.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class SignatureHelper {

    /**
     * Logs the Base64 SHA-1 hash of each signing certificate of packageName, the form third-party
     * sign-in consoles ask for.
     */
    public static void logSignatureHashes(Context context, String packageName) {
        try {
            // An unknown package throws NameNotFoundException, which is caught below.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return;
            }
            for (Signature signature : info.signatures) {
                // "SHA" is the JCA name for SHA-1: a 20-byte digest, 28 Base64 characters.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                LogUtils.log("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
