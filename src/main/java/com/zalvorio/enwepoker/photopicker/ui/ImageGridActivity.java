/*
 * Lists device pictures from MediaStore in a grid, with an optional camera cell in front, and
 * collects the choice in PhotoPicker's shared selection. In multi mode a tap toggles a photo in or
 * out, up to SELECT_LIMIT, and photos are numbered in tap order; Done returns the selection. In
 * single mode a tap replaces the selection, which is then returned, or first sent through
 * ImageCropActivity when crop is on. A tap on the camera cell starts takePicture, and the taken
 * file is added to the gallery and handled like a tapped photo.
 */
package com.zalvorio.enwepoker.photopicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.photopicker.PhotoPicker;
import com.zalvorio.enwepoker.photopicker.bean.PhotoItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册：列出设备上的图片（最新的在前）。int extra "type"为1时可多选（最多9张），点完成返回；
 * 否则点一张即选中，开启裁剪时先经过ImageCropActivity。结果为resultCode 1004和
 * extra "extra_result_items"（ArrayList&lt;PhotoItem&gt;）
 */
public class ImageGridActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * These request codes tell the crop screen's reply apart from the camera's in
     * onActivityResult.
     */
    private static final int REQUEST_CROP = 1002;
    private static final int REQUEST_CAMERA = 1001;

    private PhotoPicker picker;
    private boolean multiMode;
    /**
     * Every picture loadImages found, newest first; grid positions are offset from this list by
     * cameraCells.
     */
    private ArrayList<PhotoItem> images = new ArrayList<PhotoItem>();
    private GridAdapter adapter;
    private TextView doneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        picker = PhotoPicker.getInstance();
        // True only when the int extra "type" equals 1; a missing extra gives 0, which means
        // single mode.
        multiMode = getIntent().getIntExtra("type", 0) == 1;

        findViewById(R.id.picker_back).setOnClickListener(this);
        doneText = (TextView) findViewById(R.id.picker_done);
        doneText.setOnClickListener(this);
        // Done is shown only in multi mode, where a tap alone does not finish the screen.
        doneText.setVisibility(multiMode ? View.VISIBLE : View.GONE);

        // Images must be loaded before the adapter is set and before the empty-view check below.
        loadImages();
        GridView grid = (GridView) findViewById(R.id.picker_grid);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // The empty hint shows only when there are no photos and no camera cell to tap.
        findViewById(R.id.picker_empty).setVisibility(
                images.isEmpty() && !picker.isShowCamera() ? View.VISIBLE : View.GONE);
        // The shared selection is not cleared on open, so photos still held in PhotoPicker are
        // counted here and numbered in the grid.
        refreshDoneText();
    }

    private void loadImages() {
        images.clear();
        Cursor cursor = null;
        try {
            // Queries only the file path column, sorted by date added, newest first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows whose path is null or whose file is no longer on disk.
                if (path != null && new File(path).exists()) {
                    PhotoItem item = new PhotoItem();
                    item.path = path;
                    images.add(item);
                }
            }
        } catch (SecurityException e) {
            // Without the storage permission the album stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void refreshDoneText() {
        // With three photos selected this shows the done text followed by "(3/9)".
        doneText.setText(getString(R.string.picker_done) + "(" + picker.getSelectedImages().size()
                + "/" + PhotoPicker.SELECT_LIMIT + ")");
    }

    /**
     * Returns 0 or 1: the number of leading grid positions taken by the camera cell, which is
     * subtracted to map a position to images.
     */
    private int cameraCells() {
        return picker.isShowCamera() ? 1 : 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picker_back) {
            finish();
        } else if (v.getId() == R.id.picker_done) {
            // Done with nothing selected does nothing.
            if (picker.getSelectedImages().size() > 0) {
                returnResult(picker.getSelectedImages());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the camera cell shown, position 0 opens the camera, and its result arrives in
        // onActivityResult as REQUEST_CAMERA.
        if (position < cameraCells()) {
            picker.takePicture(this, REQUEST_CAMERA);
            return;
        }
        // For example, with the camera cell shown, position 3 maps to images[2].
        PhotoItem item = images.get(position - cameraCells());
        if (multiMode) {
            ArrayList<PhotoItem> selected = picker.getSelectedImages();
            // Items are matched by path, not by identity, because each loadImages creates new
            // PhotoItem objects, so items kept from an earlier visit still match.
            if (indexOf(selected, item) >= 0) {
                selected.remove(indexOf(selected, item));
            } else if (selected.size() < PhotoPicker.SELECT_LIMIT) {
                // Appending keeps the selection in tap order, which is the order the check numbers
                // show.
                picker.addSelectedImageItem(selected.size(), item, true);
            }
            refreshDoneText();
            // Every cell is redrawn, because removing one photo shifts the numbers of the photos
            // after it.
            adapter.notifyDataSetChanged();
        } else {
            pickSingle(item);
        }
    }

    /**
     * Single mode: the photo is the whole selection; with crop on it is cropped first.
     */
    private void pickSingle(PhotoItem item) {
        // The selection is cleared first so it holds just this photo, which ImageCropActivity
        // reads as its first item.
        picker.clearSelectedImages();
        picker.addSelectedImageItem(0, item, true);
        if (picker.isCrop()) {
            // The crop screen reads the picture from the shared selection, so nothing is passed in
            // the Intent.
            startActivityForResult(new Intent(this, ImageCropActivity.class), REQUEST_CROP);
        } else {
            returnResult(picker.getSelectedImages());
        }
    }

    private static int indexOf(ArrayList<PhotoItem> list, PhotoItem item) {
        for (int i = 0; i < list.size(); i++) {
            // Items with a null path never match.
            if (list.get(i).path != null && list.get(i).path.equals(item.path)) {
                return i;
            }
        }
        return -1;
    }

    private void returnResult(ArrayList<PhotoItem> items) {
        Intent data = new Intent();
        // A copy, so later changes to PhotoPicker's list do not reach the returned result.
        data.putExtra(PhotoPicker.EXTRA_RESULT_ITEMS, new ArrayList<PhotoItem>(items));
        setResult(PhotoPicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful crop's result is passed straight through; a back press in the crop screen
        // leaves a cancelled code, so this screen stays open.
        if (requestCode == REQUEST_CROP && resultCode == PhotoPicker.RESULT_CODE_ITEMS) {
            setResult(resultCode, data);
            finish();
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Uses the file that takePicture recorded, because the camera app writes to that file
            // rather than returning it.
            PhotoPicker.addToGallery(this, picker.getTakeImageFile());
            PhotoItem item = new PhotoItem();
            item.path = picker.getTakeImageFile().getAbsolutePath();
            // In multi mode the new photo replaces any earlier selection and is returned at once,
            // with no crop.
            if (multiMode) {
                picker.clearSelectedImages();
                picker.addSelectedImageItem(0, item, true);
                returnResult(picker.getSelectedImages());
            } else {
                // Single mode treats the taken photo like a tapped one, so crop still applies.
                pickSingle(item);
            }
        }
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one cell at the front when the camera cell is shown.
            return images.size() + cameraCells();
        }

        @Override
        public Object getItem(int position) {
            return position < cameraCells() ? null : images.get(position - cameraCells());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
            }
            // Square cells: as high as the column is wide.
            int width = ((GridView) parent).getColumnWidth();
            // A column width of 0 or less leaves the cell at its inflated size.
            if (width > 0) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.picker_item_image);
            TextView label = (TextView) convertView.findViewById(R.id.picker_item_label);
            TextView check = (TextView) convertView.findViewById(R.id.picker_item_check);
            if (position < cameraCells()) {
                // Clears any photo a recycled convertView may still show.
                image.setImageDrawable(null);
                label.setText("+");
                check.setVisibility(View.GONE);
            } else {
                PhotoItem item = images.get(position - cameraCells());
                label.setText("");
                Glide.with(ImageGridActivity.this).load(new File(item.path)).centerCrop().into(image);
                if (multiMode) {
                    int index = indexOf(picker.getSelectedImages(), item);
                    check.setVisibility(View.VISIBLE);
                    // The check shows the 1-based tap-order number, or stays blank when the photo
                    // is not selected; for example, the second photo tapped shows "2".
                    check.setText(index >= 0 ? String.valueOf(index + 1) : "");
                } else {
                    check.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
