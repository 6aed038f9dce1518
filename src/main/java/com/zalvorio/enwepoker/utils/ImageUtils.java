/*
 * Image helpers for picked photos and backgrounds. compressImage decodes a file with power-of-two
 * subsampling, then writes a JPEG copy and a smaller thumbnail under StoragePaths.
 * setBlurredBackground shrinks a bitmap to a quarter, runs a horizontal and then a vertical
 * box-blur pass over its ARGB pixels, and sets the result as a view background.
 */
package com.zalvorio.enwepoker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zalvorio.enwepoker.config.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static final int MAX_SIDE = 1280;
    private static final int THUMB_SIDE = 200;

    /**
     * Writes srcPath as a JPEG no larger than 1280 px a side to StoragePaths.imageDir + fileName,
     * and a thumbnail of at most 200 px a side under the same name in StoragePaths.thumbnailDir.
     * Returns the path of the compressed copy.
     */
    public static String compressImage(String srcPath, String fileName) throws FileNotFoundException {
        Bitmap bitmap = decodeScaled(srcPath, MAX_SIDE);
        if (bitmap == null) {
            // An unreadable or non-image source decodes to null and is reported as
            // FileNotFoundException carrying the path.
            throw new FileNotFoundException(srcPath);
        }
        String path = StoragePaths.imageDir + fileName;
        writeJpeg(bitmap, path, 80);
        // The scale is capped at 1 so small images are never enlarged; e.g. 1000×750 gives
        // 200/1000 = 0.2 and a 200×150 thumbnail.
        float scale = Math.min(1f, (float) THUMB_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, …) keeps a very thin image from scaling a side to 0, which
        // createScaledBitmap rejects.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        writeJpeg(thumb, StoragePaths.thumbnailDir + fileName, 70);
        return path;
    }

    private static Bitmap decodeScaled(String srcPath, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // E.g. a 4000×3000 source: 4000, then 2000, then 1000 ≤ 1280, so sample 4 decodes about
        // 1000×750. If bounds cannot be read, outWidth is -1 and the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(srcPath, options);
    }

    private static void writeJpeg(Bitmap bitmap, String path, int quality) throws FileNotFoundException {
        File file = new File(path);
        // Creates imageDir or thumbnailDir if absent, so compressImage also works before those
        // directories exist.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            // A close failure is only printed, so the method throws only when the file cannot be
            // opened.
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets a blurred copy of bitmap as the view's background. radius is the blur radius in pixels
     * of a copy scaled down to a quarter.
     */
    public static void setBlurredBackground(Context context, Bitmap bitmap, View view, int radius) {
        // Working at quarter size cuts blur time and memory; Math.max(1, …) keeps a bitmap under 4
        // px from becoming empty.
        int w = Math.max(1, bitmap.getWidth() / 4);
        int h = Math.max(1, bitmap.getHeight() / 4);
        // The ARGB_8888 copy is mutable, so setPixels can write the blurred values back.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // The radius is kept in 1..max(w, h); e.g. 0 becomes 1 (a 3-pixel window), and 500 on a
        // 100×80 copy becomes 100.
        int r = Math.max(1, Math.min(radius, Math.max(w, h)));
        // Rows then columns: two one-dimensional passes give a two-dimensional box blur at 2r+1
        // reads per pixel per pass instead of (2r+1)².
        boxBlur(pixels, w, h, r, true);
        boxBlur(pixels, w, h, r, false);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), small));
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns, edges clamped.
     */
    private static void boxBlur(int[] pixels, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        // Each line is copied out first because results are written into pixels during the same
        // pass; reading pixels directly would mix blurred and original values.
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                line[i] = pixels[horizontal ? l * w + i : i * w + l];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    // Out-of-range neighbours repeat the edge pixel, so edges do not darken; e.g.
                    // at i = 0 with r = 2 the window reads line[0] three times, then line[1] and
                    // line[2].
                    int c = line[Math.min(len - 1, Math.max(0, i + k))];
                    // The unsigned shift keeps alpha in 0..255; the other channels are masked to 8
                    // bits.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = 2 * r + 1;
                // Each channel averages 2r+1 values of at most 255, truncated, so it fits back
                // into 8 bits.
                pixels[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
