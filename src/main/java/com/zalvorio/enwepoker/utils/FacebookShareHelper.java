package com.zalvorio.enwepoker.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares a picture through the Facebook share dialog; the result goes to callback through
 * callbackManager, which the activity feeds from onActivityResult.
 */
public class FacebookShareHelper {

    private final Activity activity;
    private final CallbackManager callbackManager;
    private final FacebookCallback callback;
    private final String type;

    /**
     * type is "IMAGE" (a screenshot) or "CONTENT" (a composed picture); both share one photo.
     */
    public FacebookShareHelper(Activity activity, CallbackManager callbackManager, FacebookCallback callback, String type) {
        this.activity = activity;
        this.callbackManager = callbackManager;
        this.callback = callback;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public void share(Bitmap bitmap) {
        if (bitmap == null) {
            LogUtils.log("Log", "facebook share " + type + ": no picture");
            return;
        }
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, callback);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).setUserGenerated(true).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        dialog.show(content);
    }
}
