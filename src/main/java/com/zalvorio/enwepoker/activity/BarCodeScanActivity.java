/*
 * Scans QR codes from the live camera preview or from an image picked on the device, then routes
 * the decoded text to a friend page, a group-application page, a game table or a view intent. The
 * camera path goes from the permission check to startCamera, which waits for the SurfaceView's
 * surfaceCreated callback (tracked by hasSurface) before initCamera2 opens the CameraManager,
 * creates the CaptureActivityHandler and maps the on-screen crop box into camera pixels as
 * framingRect. onPause takes this down, and onResume rebuilds it with a fresh CameraManager. The
 * picked-image path decodes the file with a QRCodeReader on a worker thread.
 */
package com.zalvorio.enwepoker.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.ChecksumException;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.KickedDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.FileUtils;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.enwepoker.zxing.camera.CameraManager;
import com.zalvorio.enwepoker.zxing.decode.AmbientLightManager;
import com.zalvorio.enwepoker.zxing.decode.CaptureActivityHandler;
import com.zalvorio.enwepoker.zxing.decode.InactivityTimer;
import com.zalvorio.enwepoker.zxing.decode.RGBLuminanceSource;
import com.zalvorio.texas.util.MyPokerListener;
import com.zalvorio.texas.util.TexasAPI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class BarCodeScanActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener {

	private static final String logTag = BarCodeScanActivity.class
			.getSimpleName();

	private CameraManager cameraManager;
	private CaptureActivityHandler captureHandler;
	private SurfaceView previewView = null;
	/**
	 * Crop box in camera-resolution pixels. It is null until calculateFramingRect runs after the
	 * camera opens, and getFramingRect exposes it.
	 */
	private Rect framingRect = null;
	private ImageView scanLine;
	private RelativeLayout captureContainer;
	private RelativeLayout cropView;
	private InactivityTimer inactivityTimer;
	private AmbientLightManager beepManager;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It decides whether startCamera opens the
	 * camera at once or registers for the surface callback.
	 */
	private boolean hasSurface = false;
	private String photoPath;
	private Bitmap photoBitmap;
	private TitleView titleView;
	private CheckBox lightSwitch;
	private TextView myBarcodeText;
	/**
	 * Request code for the image chooser started in onClick. The switch in onActivityResult
	 * matches on it, so it must stay a compile-time constant.
	 */
	private final int imagePickRequestCode = 2;
	/**
	 * Prefix that scanned text must start with, followed by '?', for handleDecode to parse it as
	 * an in-app link.
	 */
	private String shareUrl = "https://pyq.app.example/openapp.php";


	public Handler getHandler() {
		return captureHandler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_zxing_capture;
	}

	@Override
	protected void initViews() {
		// Keeps the display on while scanning, so the screen timeout does not interrupt the
		// preview.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		previewView = (SurfaceView) findViewById(R.id.capture_preview);
		captureContainer = (RelativeLayout) findViewById(R.id.capture_container);
		cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		inactivityTimer = new InactivityTimer(this);
		beepManager = new AmbientLightManager(this);

		// Moves the scan line from the top of its parent down to 90% of the parent's height,
		// restarting every 4.5 s without end (repeat count -1).
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(4500);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(animation);

		titleView = (TitleView) findViewById(R.id.view_title);
		lightSwitch = (CheckBox) findViewById(R.id.cb_switch_light);
		myBarcodeText = (TextView) findViewById(R.id.txt_mine_barcode);

		titleView.setLeftFinish(this);
		titleView.setTitle(R.string.scan_barcode_title);

		// The permission check comes last, so all views, including the preview SurfaceView, are
		// bound before startCamera may use them.
		requestCameraPermission();
	}

	@Override
	protected void initTitle() {
	}

	/**
	 * 申请权限
	 */
	@AfterPermissionGranted(17)
	private void requestCameraPermission() {
		// Starts the camera directly when CAMERA is already granted. Otherwise it asks with
		// request code 17, the same code the @AfterPermissionGranted annotation names.
		if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
			startCamera();
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.permission_camera),
					17, Manifest.permission.CAMERA);
		}
	}

	/**
	 * 申请权限成功
	 *
	 * @param requestCode request code
	 * @param perms       granted permissions
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		startCamera();
	}

	/**
	 * 申请权限失败
	 *
	 * @param requestCode request code
	 * @param perms       denied permissions
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Shows a dialog the user cannot dismiss. The left button only closes it, and the right
		// opens the system settings screen. Any failure to launch settings is swallowed.
		KickedDialog dialog = new KickedDialog(this);
		dialog.setTitleText(getString(R.string.permission_title));
		dialog.setContentText(getString(R.string.permission_camera));
		dialog.setDismissable(false);
		dialog.setLeftText(getString(R.string.permission_btn_cancel));
		dialog.setRightText(getString(R.string.permission_btn_setting));
		dialog.setListener(new KickedDialog.KickedDialogListener() {
			@Override
			public void onLeftClick() {
			}

			@Override
			public void onRightClick() {
				try {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
					return;
				} catch (Exception e) {
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so after onPause has closed the previous driver, a new
		// CameraManager and handler are built.
		startCamera();
	}

	private void startCamera() {
		// Replaces any earlier CameraManager and clears the handler, so initCamera2 creates a new
		// CaptureActivityHandler bound to this manager.
		cameraManager = new CameraManager(getApplication());
		captureHandler = null;
		// If the surface already exists, the camera opens now. Otherwise surfaceCreated opens it
		// later through the registered callback.
		if (hasSurface) {
			initCamera2(previewView.getHolder());
		} else {
			previewView.getHolder().addCallback(this);
		}
		inactivityTimer.onResume();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListeners() {
		myBarcodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle mBundle = new Bundle();
				// Passes the signed-in user's icon, nickname and uid as strings, plus type 1, to
				// MyBarCodeActivity.
				mBundle.putString("head", TApplication.getUserInfo().getIcon());
				mBundle.putString("nickname", TApplication.getUserInfo().getNickname());
				mBundle.putString("uid", TApplication.getUserInfo().getUid() + "");
				mBundle.putInt("type", 1);
				ActivityNavigator.startActivity(BarCodeScanActivity.this, MyBarCodeActivity.class,
						mBundle);
			}
		});
		lightSwitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Torch control goes through the current cameraManager field, so it acts on
				// whichever instance startCamera created last.
				if (isChecked) {
					cameraManager.openLight();
					lightSwitch.setText(R.string.scan_barcode_close);
				} else {
					cameraManager.offLight();
					lightSwitch.setText(R.string.scan_barcode_open);
				}
			}
		});
	}

	@Override
	public void onPause() {
		// Quits the decode handler first, then pauses the timer and light manager, and closes the
		// camera driver last.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		inactivityTimer.onPause();
		beepManager.close();
		cameraManager.closeDriver();
		// The callback is removed only when there is no surface. A live surface keeps it, so
		// surfaceDestroyed can still clear hasSurface.
		if (!(hasSurface)) {
			previewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged here; initCamera2 then throws IllegalStateException for it.
		if (holder == null) {
			Log.e(logTag, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// This guard makes repeated surfaceCreated calls open the camera only once per surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera2(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Marks activity on the inactivity timer, signals success, then routes the text. Text starting
	 * with shareUrl plus '?' is split at '=' and acted on only when exactly two parts result:
	 * 'uid' opens FriendDetailActivity with key fuid, and 'code' initialises TexasAPI, passes the
	 * value to enter_desk, and finishes. Example: shareUrl + '?uid=42' gives params 'uid=42',
	 * parts ['uid','42'] and fuid '42'. 'uid=42&x=1' splits into three parts and is ignored.
	 */
	public void handleDecode(Result result, Bundle bundle) {
		inactivityTimer.onActivity();
		beepManager.onScanSuccess();
		String resultStr = result.getText();
		LogUtils.log("", "scan result:" + resultStr);
		if (!TextUtils.isEmpty(resultStr) && resultStr.startsWith(shareUrl + "?")) {
			String params = resultStr.substring(resultStr.indexOf("?") + 1);
			LogUtils.log("", "scan params:" + params);
			String[] temp = params.split("=");
			if (temp.length == 2) {
				Bundle data = new Bundle();
				if (temp[0].equals("uid")) {
					data.putSerializable("fuid", temp[1]);
					ActivityNavigator.startActivity(BarCodeScanActivity.this,
							FriendDetailActivity.class, data);
				} else if (temp[0].equals("")) {
					data.putSerializable("", temp[1]);
					ActivityNavigator.startActivity(BarCodeScanActivity.this,
							GroupApplyActivity.class, data);
				} else if (temp[0].equals("code")) {
					TexasAPI.init(this, TApplication.getGameInfo().getAppId(),
							TApplication.getUserInfo().getUid() + "", TApplication.getGameInfo().getAppKey());
					TexasAPI.setPyqDelegate(new MyPokerListener(this));
					TexasAPI.enter_desk(temp[1], 1);
					finish();
				}
			}
		} else if (resultStr.matches("")) {
			Uri uri = Uri.parse(resultStr);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Opens the camera on the surface and prepares decoding; a null holder throws. If the camera
	 * is already open, the call returns early, which absorbs a late surface callback. IOException
	 * and any RuntimeException are logged and passed to onCameraError. This includes
	 * ArithmeticException from calculateFramingRect when the container has zero size.
	 */
	private void initCamera2(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			Log.w(logTag, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);

			// Reuses an existing handler. Because startCamera nulls it, each camera session gets
			// exactly one new handler.
			if (captureHandler == null) {
				captureHandler = new CaptureActivityHandler(this, cameraManager,
						768);
			}

			// Runs after openDriver because it needs the camera resolution.
			calculateFramingRect();
		} catch (IOException ioe) {
			Log.w(logTag, ioe);
			onCameraError();
		} catch (RuntimeException e) {
			Log.w(logTag, "Unexpected error initializing camera", e);
			onCameraError();
		}
	}

	private void onCameraError() {

	}

	public Rect getFramingRect() {
		return framingRect;
	}

	/**
	 * Scales the crop view's position and size from container pixels to camera pixels, with the
	 * resolution's y used as width and x as height. Example: x=1920, y=1080 gives a camera 1080
	 * wide by 1920 high. With a 540x960 container and a 300x300 crop at (120, 200):
	 * x=120*1080/540=240, y=200*1920/960=400, width=height=600, so the rect is
	 * (240,400)-(840,1000).
	 */
	private void calculateFramingRect() {
		int cameraWidth = cameraManager.getCameraResolution().y;
		int cameraHeight = cameraManager.getCameraResolution().x;

		int[] location = new int[2];
		cropView.getLocationInWindow(location);
		int cropLeft = location[0];
		// Window coordinates include the status bar, so its height is subtracted from the top. The
		// left offset is used as-is.
		int cropTop = location[1] - getStatusBarHeight();

		int cropWidth = cropView.getWidth();
		int cropHeight = cropView.getHeight();

		int containerWidth = captureContainer.getWidth();
		int containerHeight = captureContainer.getHeight();

		// Multiplying before dividing keeps integer precision; the results truncate toward zero.
		int x = cropLeft * cameraWidth / containerWidth;
		int y = cropTop * cameraHeight / containerHeight;

		int width = cropWidth * cameraWidth / containerWidth;
		int height = cropHeight * cameraHeight / containerHeight;

		framingRect = new Rect(x, y, x + width, y + height);
	}

	/**
	 * 获取状态栏高度
	 */
	private int getStatusBarHeight() {
		// Reads the platform's internal status_bar_height dimension id by reflection and resolves
		// it to pixels. Any failure is printed and 0 is returned, which leaves the framing rect
		// unshifted.
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			result = getResources().getDimensionPixelSize(x);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// ACTION_OPEN_DOCUMENT exists from API 19; older versions fall back to ACTION_GET_CONTENT.
		// Both are limited to openable image content.
		if (Build.VERSION.SDK_INT < 19) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		}
		// 启动系统相册
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, ""), imagePickRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case imagePickRequestCode:
					// Resolves the picked URI to a file path. When that gives null, the content is
					// copied into the cache to obtain a readable path.
					photoPath = FileUtils.getPath(this, data.getData());
					if (photoPath == null) {
						photoPath = FileUtils.copyToCache(this, data.getData());
					}
					// Decoding runs off the main thread, and this worker thread also starts the
					// follow-up activity.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Result result = decodeFromFile(photoPath);
							if (result == null) {
								// Looper.prepare gives this worker thread a message queue, which
								// Android needs before a toast can be shown from it.
								Looper.prepare();
								ToastUtils.showShortToast(BarCodeScanActivity.this, "");
								Looper.loop();
							} else {
								// The decoded text passes through fixEncoding. Results not taken
								// by the view-intent branch are treated as a friend uid and open
								// FriendDetailActivity, finishing this screen.
								String recode = fixEncoding(result.toString());
								if (recode.matches("")) {
									Uri uri = Uri.parse(recode);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								} else {
									Bundle data = new Bundle();
									data.putString("fuid", recode);
									ActivityNavigator.startAndFinish(BarCodeScanActivity.this,
											FriendDetailActivity.class, data);
								}
							}
						}
					}).start();
					break;
			}
		}
	}

	/**
	 * Returns null for an empty path, or when no QR code is found or it fails checksum or format
	 * checks. The first decode reads only the bounds. The second loads a bitmap downsampled by
	 * outHeight/200: a 1000-pixel-tall image gives 5, and anything under 200 pixels gives 0, which
	 * is raised to 1. A UTF-8 character-set hint goes to QRCodeReader.
	 */
	protected Result decodeFromFile(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		photoBitmap = BitmapFactory.decodeFile(url, options);
		options.inJustDecodeBounds = false;
		int sampleSize = (int) (options.outHeight / (float) 200);
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		options.inSampleSize = sampleSize;
		photoBitmap = BitmapFactory.decodeFile(url, options);

		RGBLuminanceSource source = new RGBLuminanceSource(photoBitmap);
		BinaryBitmap binaryBitmap = new BinaryBitmap(
				new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		try {
			return reader.decode(binaryBitmap, hints);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * When every character fits ISO-8859-1, the string is converted back to its ISO-8859-1 bytes
	 * and decoded again, so text read under a single-byte charset can be reinterpreted. Other
	 * strings pass through unchanged, and an UnsupportedEncodingException gives an empty result.
	 */
	private String fixEncoding(String old) {
		String recode = old;
		try {
			if (Charset.forName("ISO-8859-1").newEncoder().canEncode(old)) {
				recode = new String(old.getBytes("ISO-8859-1"), "");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			recode = "";
		}
		return recode;
	}
}
