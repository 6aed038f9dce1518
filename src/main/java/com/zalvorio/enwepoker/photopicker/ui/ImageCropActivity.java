/*
 * Takes the first photo from PhotoPicker's shared selection, decodes it downsampled and shows it
 * in a square view as wide as the screen. Done cuts the centred square from the decoded bitmap,
 * scales it down to at most MAX_SIZE, writes it as a JPEG in the cache folder and returns it as
 * the only result item. Back finishes without setting a result. If nothing is selected or the
 * decode fails, the screen shows a toast and closes at once.
 */
package com.zalvorio.enwepoker.photopicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.photopicker.PhotoPicker;
import com.zalvorio.enwepoker.photopicker.bean.PhotoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 裁剪：把已选的第一张图片裁成居中的正方形（预览即为裁剪结果），存为新的JPEG文件后以
 * resultCode 1004返回，extra "extra_result_items"中第一项的path为裁剪后的文件
 */
public class ImageCropActivity extends Activity implements View.OnClickListener {

    /** Longest side the picture is decoded at, and the most the cropped square keeps. */
    private static final int MAX_SIZE = 800;

    /**
     * The decoded, downsampled picture; it is non-null whenever onCreate returns normally, and
     * saveCrop relies on that.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        findViewById(R.id.picker_back).setOnClickListener(this);
        findViewById(R.id.picker_done).setOnClickListener(this);

        ArrayList<PhotoItem> selected = PhotoPicker.getInstance().getSelectedImages();
        if (!selected.isEmpty()) {
            // Only the first selected item is used; any further selected photos are ignored.
            bitmap = decode(selected.get(0).path);
        }
        // Covers both an empty selection and a file that BitmapFactory cannot decode.
        if (bitmap == null) {
            Toast.makeText(this, R.string.picker_no_photo, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ImageView image = (ImageView) findViewById(R.id.picker_crop_image);
        // The view's side is set to the screen width in pixels, which overrides the size the
        // layout gave it.
        int side = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        lp.width = side;
        lp.height = side;
        image.setLayoutParams(lp);
        image.setImageBitmap(bitmap);
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while halving once more would still leave a side at or above
        // MAX_SIZE. For a 4000x3000 photo: 4000/2=2000, then 4000/4=1000, then 4000/8=500 and
        // 3000/8=375 stop the loop, so sample 4 gives 1000x750.
        while (options.outWidth / (sample * 2) >= MAX_SIZE || options.outHeight / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // The loop keeps the sample a power of two, which is what BitmapFactory uses for
        // inSampleSize.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picker_back) {
            finish();
        } else if (v.getId() == R.id.picker_done) {
            // The file is written first; the result list is built only once a file exists.
            File file = saveCrop();
            if (file == null) {
                Toast.makeText(this, R.string.picker_no_photo, Toast.LENGTH_SHORT).show();
                return;
            }
            PhotoItem item = new PhotoItem();
            item.path = file.getAbsolutePath();
            ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
            items.add(item);
            Intent data = new Intent();
            data.putExtra(PhotoPicker.EXTRA_RESULT_ITEMS, items);
            // Uses PhotoPicker's result code rather than RESULT_OK, because ImageGridActivity
            // checks for that code.
            setResult(PhotoPicker.RESULT_CODE_ITEMS, data);
            finish();
        }
    }

    /**
     * Cuts the centred square (side = the shorter edge, at most MAX_SIZE) and writes it to the
     * app's cache folder; null when writing fails.
     */
    private File saveCrop() {
        // For a 1000x750 bitmap the side is 750, cut from x=125, y=0; 750 is under MAX_SIZE, so
        // the square is kept as it is.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        // A side can still exceed MAX_SIZE after decoding, for example 1500x1500 at sample 1; this
        // only ever scales down.
        if (side > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        // Uses the external cache when one is available, and the internal cache otherwise.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // The millisecond timestamp gives each crop its own file name.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90 out of 100.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            // A null here makes onClick show a toast and keep the screen open.
            return null;
        } finally {
            // The stream is closed on success and on failure alike.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
