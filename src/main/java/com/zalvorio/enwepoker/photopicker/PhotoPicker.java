package com.zalvorio.enwepoker.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalvorio.enwepoker.photopicker.bean.PhotoItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 图片选择的全局状态：已选图片列表、是否裁剪、相册是否显示拍照格，以及拍照输出的文件。
 * 选图结果以resultCode 1004返回，数据为extra "extra_result_items"中的ArrayList&lt;PhotoItem&gt;
 */
public class PhotoPicker {

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final int RESULT_CODE_ITEMS = 1004;
    /** Most photos the album takes in multi-select mode. */
    public static final int SELECT_LIMIT = 9;

    private static PhotoPicker instance;

    private ArrayList<PhotoItem> selectedImages = new ArrayList<PhotoItem>();
    private boolean crop = true;
    private boolean showCamera = false;
    private File takeImageFile;

    private PhotoPicker() {
    }

    public static synchronized PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    public ArrayList<PhotoItem> getSelectedImages() {
        return selectedImages;
    }

    public void clearSelectedImages() {
        selectedImages.clear();
    }

    public void reset() {
        clearSelectedImages();
    }

    public void clearSelection() {
        clearSelectedImages();
    }

    public void clearSelected() {
        clearSelectedImages();
    }

    public void clearSelectedPhotos() {
        clearSelectedImages();
    }

    public void clear() {
        clearSelectedImages();
    }

    /**
     * isAdd true puts item into the selection (at position when that is inside the list, else at
     * the end); false takes it out.
     */
    public void addSelectedImageItem(int position, PhotoItem item, boolean isAdd) {
        if (isAdd) {
            if (position >= 0 && position <= selectedImages.size()) {
                selectedImages.add(position, item);
            } else {
                selectedImages.add(item);
            }
        } else {
            selectedImages.remove(item);
        }
    }

    public void selectItem(int position, PhotoItem item, boolean isAdd) {
        addSelectedImageItem(position, item, isAdd);
    }

    public void addPhoto(int position, PhotoItem item, boolean isAdd) {
        addSelectedImageItem(position, item, isAdd);
    }

    public boolean isCrop() {
        return crop;
    }

    /**
     * With crop on, a photo picked alone in the album goes through ImageCropActivity first.
     */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setCropEnabled(boolean crop) {
        setCrop(crop);
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Whether the album shows a "take photo" cell before the photos.
     */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * File the last takePicture asked the camera to write.
     */
    public File getTakeImageFile() {
        return takeImageFile;
    }

    public File getCaptureFile() {
        return getTakeImageFile();
    }

    public File getCameraFile() {
        return getTakeImageFile();
    }

    public File getTakePhotoFile() {
        return getTakeImageFile();
    }

    /**
     * Starts the camera app writing a new JPEG file (see getTakeImageFile); the activity gets
     * RESULT_OK with requestCode when the photo was taken. Without a camera app nothing starts.
     */
    public void takePicture(Activity activity, int requestCode) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "camera");
        } else {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        takeImageFile = new File(dir, name);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takeImageFile));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void takePhoto(Activity activity, int requestCode) {
        takePicture(activity, requestCode);
    }

    public void openCamera(Activity activity, int requestCode) {
        takePicture(activity, requestCode);
    }

    /**
     * Asks the media scanner to add the file, so it shows in the gallery.
     */
    public static void addToGallery(Context context, File file) {
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    public static void scanFile(Context context, File file) {
        addToGallery(context, file);
    }

    public static void notifyMediaScan(Context context, File file) {
        addToGallery(context, file);
    }
}
