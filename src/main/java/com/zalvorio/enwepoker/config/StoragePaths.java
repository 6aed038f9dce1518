/*
 * Fixed paths under one app folder on external storage, for logs, recordings, cache, downloads,
 * files, thumbnails and images, plus one temporary image file. All of them are computed once, when
 * the class loads, from the external storage directory at that time. Each directory path ends with
 * a slash, so a file name can be appended directly.
 */
package com.zalvorio.enwepoker.config;

import android.os.Environment;

public class StoragePaths {

    /**
     * 缓存根目录
     */
    public static final String rootDir = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/com.py.enpoker/";
    /**
     * 日志目录
     */
    public static final String logDir = rootDir + "Log/";
    /**
     * 录音目录
     */
    public static final String recordDir = rootDir + "Rec/";
    /**
     * 缓存目录
     */
    public static final String cacheDir = rootDir + "Cache/";
    /**
     * 下载目录
     */
    public static final String downloadDir = rootDir + "Download/";
    /**
     * 文件存储目录
     */
    public static final String fileDir = rootDir + "File/";

    /**
     * 缩略图存储目录
     */
    public static final String thumbnailDir = rootDir
            + "thumbanil/";
    public static final String imageDir = rootDir + "img/";
    //     临时图片路径
    public static final String tempImagePath = rootDir + "temp.jpg";
}
