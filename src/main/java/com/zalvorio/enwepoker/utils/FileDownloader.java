/*
 * Blocking network helpers built on TApplication's context and HttpURLConnection. getNetworkType
 * classifies the active connection, download streams the body of an HTTP GET into a file, and
 * readText collects a stream as UTF-8 text. UpdateService calls download and GameConfigLoader
 * calls readText, both from worker threads.
 */
package com.zalvorio.enwepoker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvorio.enwepoker.config.TApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    /**
     * "wifi", "mobile" or "none", from the active network. Needs TApplication.appContext.
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) TApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type other than Wi-Fi, ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * HTTP GET of url into localPath. Blocks, so call it off the main thread. Returns false on a
     * non-200 answer; a partly written file is removed.
     */
    public static boolean download(String url, String localPath) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Twenty-second limits for connecting and for each read; a stall throws
        // SocketTimeoutException, an IOException, out of download.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        File file = new File(localPath);
        try {
            // Any status but 200 returns false before the file is opened, so an existing file at
            // this path is left untouched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            if (file.getParentFile() != null) {
                // The mkdirs result is ignored; if it fails, the FileOutputStream below throws
                // FileNotFoundException.
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            // Opening truncates any earlier file at this path.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                // The stream is closed before the delete so the partial file can be removed, then
                // the error is rethrown; the second close in finally does nothing.
                out.close();
                file.delete();
                throw e;
            } finally {
                in.close();
                out.close();
            }
            return true;
        } finally {
            // Runs on every exit, including the non-200 return and a rethrown error.
            conn.disconnect();
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            // Decoding waits until all bytes are in, so a multi-byte UTF-8 character split across
            // two reads stays intact.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
