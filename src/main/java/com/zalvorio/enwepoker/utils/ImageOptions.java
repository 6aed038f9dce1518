package com.zalvorio.enwepoker.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for the image loader, cached in memory and on disk.
 */
public class ImageOptions {

    private static DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * resId is shown while loading, for an empty URL and when loading fails.
     */
    public static DisplayImageOptions create(int resId) {
        return builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .build();
    }

    /**
     * No placeholder image.
     */
    public static DisplayImageOptions create() {
        return builder().build();
    }
}
