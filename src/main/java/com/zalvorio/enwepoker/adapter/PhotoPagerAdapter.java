/*
 * Drives a ViewPager of full-screen zoomable photos for BrowserPhotoActivity, one page per URL.
 * instantiateItem builds a FrameLayout that holds a PhotoView and a centred progress spinner.
 * Glide loads the URL into the PhotoView with disk caching and hides the spinner on success or
 * failure. Once an image is ready, a long press opens a TwoButtonPopup whose first button saves
 * that image as a JPEG under StoragePaths.imageDir and asks the media scanner to index it. A tap
 * on or outside the photo finishes the activity. The popup and the image it was built for are
 * shared across all pages through two fields.
 */
package com.zalvorio.enwepoker.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.activity.BrowserPhotoActivity;
import com.zalvorio.enwepoker.config.StoragePaths;
import com.zalvorio.enwepoker.customview.TwoButtonPopup;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ImageOptions;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerAdapter extends android.support.v4.view.PagerAdapter {
	private BrowserPhotoActivity activity;
	private ArrayList<String> urls;
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * One popup is shared by all pages. It is rebuilt whenever a long press comes from a page
     * whose image is not saveResource.
     */
    private TwoButtonPopup saveDialog;
    /**
     * The drawable the current saveDialog was built for. It is compared by identity to decide
     * whether the popup can be reused.
     */
    private com.bumptech.glide.load.resource.drawable.GlideDrawable saveResource;
	public PhotoPagerAdapter(BrowserPhotoActivity activity, ArrayList<String> urls) {
		super();
		this.activity = activity;
		this.urls = urls;
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		options = ImageOptions.create();
	}
	
	@Override
	public int getCount() {
		// The URL list has no null check, so it must be set before the pager asks for its count.
		return urls.size();
	}

	/**
	 * Builds one page and adds it to the container. The returned FrameLayout is also the key
	 * object that isViewFromObject compares against.
	 */
	public View createPageView(ViewGroup container, int position) {
		FrameLayout fl = new FrameLayout(activity);

		final PhotoView view = new PhotoView(container.getContext());
		fl.addView(view);

		final ProgressBar progressBar = new ProgressBar(activity);
		// The spinner wraps its content and is centred over the photo by the FrameLayout gravity.
		progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressBar.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.chat_sending));
		fl.addView(progressBar);
		progressBar.setVisibility(View.VISIBLE);

		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		// DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, and
		// dontAnimate shows the image without a fade. default_image is shown on failure.
		Glide.with(activity).load(urls.get(position)).error(R.mipmap.default_image).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
			@Override
			public boolean onResourceReady(final com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,boolean isFromMemoryCache, boolean isFirstResource) {
				progressBar.setVisibility(View.GONE);
				// The long-press listener is attached only once the image has loaded, so a page
				// that is still loading or failed has no save popup.
				if(view!=null){
					view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // The popup is built on the first long press and rebuilt when the
                            // pressed image changes. Otherwise later presses only toggle it.
                            if(saveDialog == null || saveResource != resource){
                                saveResource = resource;
                                saveDialog = new TwoButtonPopup(activity,new SaveImageClickListener(resource),"0");
                                saveDialog.setFirstText(activity.getString(R.string.save_pic_text));
                                saveDialog.toggle(activity.getWindow().getDecorView());
                            }else{
                                saveDialog.toggle(activity.getWindow().getDecorView());
                            }
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });
				}
				// Returning false lets Glide go on to put the drawable into the PhotoView itself.
				return false;
			}

			@Override
			public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
				progressBar.setVisibility(View.GONE);
				// Returning false lets Glide go on to show the error image.
				return false;
			}
		}).into(view);

		view.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Any tap on the photo closes the viewer, and so does a tap outside it.
				ActivityNavigator.finish(activity);
			}

			public void onOutsidePhotoTap() {
				ActivityNavigator.finish(activity);
			}


		});
		// The page fills the pager in both directions.
		container.addView(fl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return fl;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object arg2) {
		// The object is the FrameLayout returned by instantiateItem, so removing it undoes the
		// addView made there.
		container.removeView((View) arg2);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are identified by the view itself, because instantiateItem returns the page view
		// as its key.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPageView(container, position);
	}

	/**
	 * Saves the one drawable captured when the popup was built, so a reused popup still saves the
	 * image it was opened for.
	 */
	private class SaveImageClickListener implements View.OnClickListener {

		private com.bumptech.glide.load.resource.drawable.GlideDrawable image;

		public SaveImageClickListener(com.bumptech.glide.load.resource.drawable.GlideDrawable image){
			this.image = image;
		}

		@Override
		public void onClick(View v) {
			// The file name is the current time in milliseconds followed by .jpg, placed under
			// imageDir.
			String imgFile = StoragePaths.imageDir+System.currentTimeMillis()+".jpg";
			File file = new File(imgFile);
			try {
				file.createNewFile();
                FileOutputStream fout = new FileOutputStream(imgFile);
                // Only GifDrawable and GlideBitmapDrawable are handled here. Any other drawable
                // type would throw ClassCastException at the cast.
                Bitmap bitmap = image instanceof com.bumptech.glide.load.resource.gif.GifDrawable ? ((com.bumptech.glide.load.resource.gif.GifDrawable) image).getFirstFrame() : ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) image).getBitmap();
                // An animated image is saved as its first frame. JPEG quality
                // 100 is the maximum.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
			}catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
            // The toast and the dismissal come after the try block and run once the write attempt
            // is over.
            ToastUtils.showShortToast(activity, R.string.save_pic_success);
            if(saveDialog != null){
                saveDialog.dismiss();
            }
			// The media-scanner broadcast asks the system to index the new file so that gallery
			// apps can list it.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			activity.sendBroadcast(intent);
		}
	}

}
