package com.zalvorio.enwepoker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalvorio.enwepoker.config.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * StoragePaths.rootDir without its trailing "/".
     */
    public static String getStorageDir() {
        return StoragePaths.rootDir.substring(0, StoragePaths.rootDir.length() - 1);
    }

    /**
     * Creates every StoragePaths directory. Runs once write access to external storage is granted.
     */
    public static void initAppDirectory() {
        createDir(StoragePaths.rootDir);
        createDir(StoragePaths.logDir);
        createDir(StoragePaths.recordDir);
        createDir(StoragePaths.cacheDir);
        createDir(StoragePaths.downloadDir);
        createDir(StoragePaths.fileDir);
        createDir(StoragePaths.thumbnailDir);
        createDir(StoragePaths.imageDir);
    }

    /**
     * File path of a picked image: a file Uri gives its path, a content Uri the MediaStore data
     * column. Null when neither is known.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Copies what a content Uri holds into a file of the app's cache, for a picked image that has no
     * file path. The copy's path, or null when the Uri can't be read.
     */
    public static String copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
