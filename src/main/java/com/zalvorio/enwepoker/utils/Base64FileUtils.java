/*
 * Reads a whole file into memory and returns its bytes as one Base64 string with no line breaks,
 * or null when opening or reading fails.
 */
package com.zalvorio.enwepoker.utils;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64FileUtils {
    public static String encodeFileToBase64(String filePath){
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // The buffer is sized from available() and filled by a single read call, so the
            // encoded text covers what that one read returns.
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            in.close();
            base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException exception){
            exception.printStackTrace();
        }
        return base64;
    }
}
