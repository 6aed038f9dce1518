/*
 * Shows a group's QR code with its avatar, name and scan hint, and lets the user share it.
 * initData reads head, nickname and uid from the intent; initViews binds the views and sets the
 * share icon; initTitle fills them, renders the QR as a ZXing matrix with the app icon centred on
 * it, and builds the share popup. Tapping the share icon opens the popup and hides the title bar
 * until the popup is dismissed. Wechat and Wechat Moments shares go through ShareSDK with a saved
 * screenshot and report back through the PlatformActionListener methods and shareHandler. The QQ
 * entry instead sends an in-memory screenshot through FacebookShareHelper, whose result comes back
 * through onActivityResult and shareCallback.
 */
package com.zalvorio.enwepoker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.SharePopupWindow;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.FacebookShareHelper;
import com.zalvorio.enwepoker.utils.ImageOptions;
import com.zalvorio.enwepoker.utils.ScreenShotUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

/******************************************************
 * 类描述:  我的俱乐部二维码
 * 传参数:  head, nickname, uid
 *
 ******************************************************/

public class MyClubBarCodeActivity extends BaseActivity implements
        View.OnClickListener, PopupWindow.OnDismissListener,
        PlatformActionListener
{

    /**
     * Each is null when its extra is absent; uid is used as the group id both in the QR content
     * and in the shared link.
     */
    private String headUrl, nickname, uid;

    private TitleView titleView;
    private ImageView qrImageView, headImageView;
    private TextView nicknameText, tipText;
    private SharePopupWindow sharePopup;
    private String qrBaseUrl = "http://share.example/openapp.php?";

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_my_club_barcode_layout;
    }

    @Override
    protected void initViews()
    {
        titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setLeftFinish(this);
        qrImageView = (ImageView) findViewById(R.id.iv_barcode);
        headImageView = (ImageView) findViewById(R.id.iv_header);
        nicknameText = (TextView) findViewById(R.id.txt_nickname);
        tipText = (TextView) findViewById(R.id.txt_tip);
        titleView.setRightImage(R.mipmap.share_icon);

    }

    /**
     * Encodes the group link, with uid as gid, into a square QR whose side comes from
     * DensityUtils.dp2px for 150.
     */
    private Bitmap createQrBitmap() throws WriterException
    {
        int dimension = DensityUtils.dp2px(this, 150);
        String content = "https://share.example/wepoker_openapp.php?gid=" + uid;
        return encodeQrCode(content, dimension, dimension);
    }

    @Override
    protected void initTitle()
    {

        nicknameText.setText(nickname);
        titleView.setTitle(R.string.group_bar_code);
        ImageLoader.getInstance().displayImage(headUrl, headImageView,
                ImageOptions.create(R.mipmap.contact_group_default));
        tipText.setText(R.string.scan_barcode_group_tip);
        // On a WriterException the QR view stays empty and an error toast is shown; the share
        // popup below is still set up.
        try
        {
            qrImageView.setImageBitmap(createQrBitmap());
        } catch (WriterException e)
        {
            ToastUtils.showShortToast(this,
                    getString(R.string.hint_get_code_error));
            e.printStackTrace();
        }
        // The popup is created only here, so onClick, share and shareCallback all depend on
        // initTitle having run first.
        sharePopup = new SharePopupWindow(MyClubBarCodeActivity.this,
                new ShareClickListener(), "0", "1", 2);
        sharePopup.setOnDismissListener(this);
        // The activity itself is the right-icon listener, so its onClick opens the share popup.
        titleView.setRightIvClickListener(this);
    }

    /**
     * Maps the finished platform to a code for shareHandler: 1 for Wechat, 2 for Moments, 3 for
     * QQ. Any other platform posts nothing. Going through the handler means the toast is shown on
     * the main thread, where the handler was created along with the activity.
     */
    @Override
    public void onComplete(Platform platform, int i,
            HashMap<String, Object> hashMap)
    {
        if (platform.getName().equals(Wechat.NAME))
        {
            shareHandler.sendEmptyMessage(1);
        } else if (platform.getName().equals(WechatMoments.NAME))
        {
            shareHandler.sendEmptyMessage(2);
        } else if (platform.getName().equals(QQ.NAME))
        {
            shareHandler.sendEmptyMessage(3);
        }
    }

    /**
     * An error posts code 6, with the error text attached, and the handler shows a generic failure
     * toast for it.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable)
    {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        shareHandler.sendMessage(msg);

    }

    /**
     * A cancellation posts code 5, which is shown as a cancel toast.
     */
    @Override
    public void onCancel(Platform platform, int i)
    {
        shareHandler.sendEmptyMessage(5);

    }

    /**
     * Brings back the title bar that onClick hid when the popup opened.
     */
    @Override
    public void onDismiss()
    {
        titleView.setVisibility(View.VISIBLE);

    }

    /**
     * Created during activity construction, so it handles messages on the main thread; codes other
     * than 1, 2, 3, 5 and 6 are ignored.
     */
    Handler shareHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    Toast.makeText(getApplicationContext(),
                            R.string.weixin_share_app_success,
                            Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(MyClubBarCodeActivity.this,
                            R.string.weixin_circle_of_app_success,
                            Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(),
                            R.string.qq_share_app_success, Toast.LENGTH_LONG)
                            .show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(),
                            R.string.app_share_cancel, Toast.LENGTH_LONG)
                            .show();
                    break;
                case 6:
                    Toast.makeText(getApplicationContext(),
                            R.string.app_share_fail, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Builds ShareSDK parameters from a fixed title and text, the group link and a fresh
     * screenshot, then starts the share on the named platform. The outcome arrives later in
     * onComplete, onError or onCancel.
     */
    private void share(String pName)
    {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(2);
        sp.setTitle("牌友·德州扑克");
        sp.setText("我正在牌友·德州扑克-专业德州扑克约局神器,快来加入吧!");
        // The screenshot is written before its path goes into the parameters. A failed save is
        // only logged, and the path is set regardless.
        saveScreenshot(MyClubBarCodeActivity.this);
        sp.setImagePath(ScreenShotUtils.screenImagePath);
        String playUrl = "https://share.example/wepoker_openapp.php?gid=" + uid;
        sp.setUrl(playUrl);
        // QQ shares also get a title link and a fixed remote image URL.
        if (pName.equals(QQ.NAME))
        {
            sp.setTitleUrl(playUrl);
            sp.setImageUrl("http://share.example/icon.png");
        }
        Platform qzone = ShareSDK.getPlatform(pName);
        qzone.setPlatformActionListener(this);
        qzone.share(sp);
        // The popup closes as soon as the share starts, not when it finishes.
        sharePopup.dismiss();
    }

    /**
     * Requests a QR matrix at error-correction level H with a one-module margin, then reads the
     * size back because it can exceed the request. Each set module is painted opaque black and
     * each unset one opaque white, in a row-major array indexed y * width + x.
     */
    public Bitmap encodeQrCode(String contents, int desiredWidth,
            int desiredHeight) throws WriterException
    {
        Bitmap ruseltBitmap = null;
        Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 设置二维码容错性
        hst.put(EncodeHintType.MARGIN, 1);
        BitMatrix result = new MultiFormatWriter().encode(
                contents, BarcodeFormat.QR_CODE,
                desiredWidth, desiredHeight, hst);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                if (result.get(x, y))
                {
                    pixels[y * width + x] = 0xff000000;
                } else
                {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // If the icon decodes to null, overlayIcon returns the plain QR bitmap.
        ruseltBitmap = overlayIcon(bitmap,
                BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon));
        return ruseltBitmap;
    }

    /**
     * 往二维码中间加图片
     */
    private static Bitmap overlayIcon(Bitmap qrBitmap, Bitmap iconBitmap)
    {
        // A null or zero-size QR gives null, and a null or zero-size icon gives the QR bitmap
        // unchanged; only when both are usable is a new composed bitmap made.
        Bitmap resultBitmap = null;
        // 二维码位图 与 overlay位图 任意一方为空，则返回 二维码位图
        if (qrBitmap == null)
        {
            resultBitmap = null;
        } else if (iconBitmap == null)
        {
            resultBitmap = qrBitmap;
        } else
        {
            int qrBitmapWidth = qrBitmap.getWidth();
            int qrBitmapHeight = qrBitmap.getHeight();
            int iconWidth = iconBitmap.getWidth();
            int iconHeight = iconBitmap.getHeight();
            if (qrBitmapWidth == 0 || qrBitmapHeight == 0)
            {
                resultBitmap = null;
            } else if (iconWidth == 0 || iconHeight == 0)
            {
                resultBitmap = qrBitmap;
            } else
            {
                // Sizes the icon to one fifth of the QR width: a 300 px code with a 120 px icon
                // gives scale 0.5, so the icon is drawn 60 px wide.
                float scaleSize = (1.0f * qrBitmapWidth / 5) / iconWidth;
                resultBitmap = Bitmap.createBitmap(qrBitmapWidth, qrBitmapHeight,
                        Bitmap.Config.ARGB_8888);
                try
                {
                    Canvas canvas = new Canvas(resultBitmap);
                    canvas.drawBitmap(qrBitmap, 0, 0, null);
                    // Because the scale is applied about the centre, the icon drawn centred at its
                    // natural size stays centred after shrinking.
                    canvas.scale(scaleSize, scaleSize, qrBitmapWidth / 2,
                            qrBitmapHeight / 2);
                    canvas.drawBitmap(iconBitmap, (qrBitmapWidth - iconWidth) / 2,
                            (qrBitmapHeight - iconHeight) / 2, null);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    canvas.restore();
                } catch (Exception e)
                {
                    // On a drawing failure the result becomes null, which leaves the QR view
                    // blank.
                    e.getStackTrace();
                    resultBitmap = null;
                }
            }
        }
        return resultBitmap;
    }

    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        headUrl = intent.getStringExtra("head");
        nickname = intent.getStringExtra("nickname");
        uid = intent.getStringExtra("uid");
    }

    @Override
    protected void initListeners()
    {

    }

    /**
     * Anchors the popup to the tapped title icon and hides the title bar; onDismiss shows the bar
     * again.
     */
    @Override
    public void onClick(View v)
    {
        sharePopup.toggle(v);
        titleView.setVisibility(View.GONE);
    }

    /**
     * Maps the popup entries to share targets. The view with id qq_fri_text starts the Facebook
     * screenshot share rather than a ShareSDK one, and unknown ids do nothing.
     */
    private class ShareClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.wechat_text:
                share(Wechat.NAME);
                break;
            case R.id.wechat_fri_text:
                share(WechatMoments.NAME);
                break;
            case R.id.qq_fri_text:
                shareScreen(MyClubBarCodeActivity.this);
                break;
            default:
                break;
            }
        }
    }

    /** 截屏并保存 */
    public static void saveScreenshot(Activity activity)
    {
        // Captures the visible screen and writes it to the shared screenshot path; an IOException
        // is only logged.
        Bitmap bitmap = captureScreen(activity);
        try
        {
            ScreenShotUtils.saveBitmap(bitmap, ScreenShotUtils.screenImagePath);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /** 截取屏幕内容 */
    public static Bitmap captureScreen(Activity activity)
    {
        // Crops the decor view's drawing cache below the top of the visible frame, which removes
        // the area above it, such as the status bar. On a 1080 x 1920 display with a frame top of
        // 72, the result is 1080 x 1848, starting at y = 72.
        View rootview = activity.getWindow().getDecorView();
        rootview.buildDrawingCache();

        Rect rect = new Rect();
        rootview.getWindowVisibleDisplayFrame(rect);
        int height = rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height2 = display.getHeight();

        rootview.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootview.getDrawingCache(), 0,
                height, width, height2 - height);
        rootview.destroyDrawingCache();

        return bitmap;
    }

    /**
     * Created in shareScreen and used by onActivityResult, so it is null until a Facebook share
     * has started.
     */
    CallbackManager shareApi;
    /**
     * Every outcome only closes the share popup; Facebook results show no toast.
     */
    private FacebookCallback shareCallback = new FacebookCallback()
    {
        @Override
        public void onSuccess(Object o)
        {
            sharePopup.dismiss();
        }

        @Override
        public void onCancel()
        {
            sharePopup.dismiss();
        }

        @Override
        public void onError(FacebookException e)
        {
            sharePopup.dismiss();
        }
    };

    /**
     * Grabs the screen in memory without saving a file, and hands it to FacebookShareHelper with a
     * new callback manager that replaces any earlier one.
     */
    private void shareScreen(Activity activity)
    {
        Bitmap bitmap = captureScreen(activity);
        shareApi = CallbackManager.Factory.create();
        FacebookShareHelper fShare = new FacebookShareHelper(
                MyClubBarCodeActivity.this, shareApi, shareCallback, "IMAGE");
        fShare.share(bitmap);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 分享结果交给 Facebook 回调处理
        if (273 == requestCode)
        {
            // Only request code 273 is forwarded to the callback manager so that shareCallback
            // receives the result; other results stop here.
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
    }
}
