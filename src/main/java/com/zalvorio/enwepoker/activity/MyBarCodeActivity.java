/*
 * Shows a QR code for either a user (type 1) or a group (type 2), together with the avatar, the
 * nickname and a matching hint. initData reads type, head, nickname and uid from the launching
 * intent. initTitle then fills the views bound in initViews, so it relies on both having run
 * first. createQrBitmap builds the link from the type and uid, encodeQrCode renders it with ZXing
 * into a black-and-white bitmap, and overlayIcon stamps the app icon in the middle. For a user
 * code, the title's right icon opens a popup whose first entry starts the scanner.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.TwoButtonPopup;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.ImageOptions;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.Hashtable;

/******************************************************
 * 类描述: 我的二维码页面，好友二维码，群二维码
 * 传参数: type(1为好友二维码，2为群二维码), head, nickname, uid
 ******************************************************/

public class MyBarCodeActivity extends BaseActivity {

    /**
     * 1 means a user code and 2 a group code, read from the "type" extra with 1 as the default;
     * any other value leaves the title and tip unset and the QR content empty.
     */
    private int codeType;
    /**
     * Each is taken as-is from the intent extras, so it is null when its extra is absent; uid also
     * serves as the group id when the type is 2.
     */
    private String headUrl, nickname, uid;

    private TitleView titleView;
    private ImageView qrImageView, headImageView;
    private TextView nicknameText, tipText;
    /**
     * Built on the first tap of the title's right icon and reused on later taps.
     */
    private TwoButtonPopup actionPopup;
    private String qrBaseUrl = "http://share.example/openapp.php?";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_barcode_layout;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setLeftFinish(this);
        qrImageView = (ImageView) findViewById(R.id.iv_barcode);
        headImageView = (ImageView) findViewById(R.id.iv_header);
        nicknameText = (TextView) findViewById(R.id.txt_nickname);
        tipText = (TextView) findViewById(R.id.txt_tip);

    }

    /**
     * The side of the square QR comes from DensityUtils.dp2px for 150. Type 1 appends uid as the
     * uid parameter and type 2 appends the same field as gid; any other type passes an empty
     * string to encodeQrCode.
     */
    private Bitmap createQrBitmap() throws WriterException {
        int dimension = DensityUtils.dp2px(this, 150);
        String content = "";
        if (codeType == 1) {
            content = "https://share.example/wepoker_openapp.php?uid=" + uid;
        } else if (codeType == 2) {
            content = "https://share.example/wepoker_openapp.php?gid=" + uid;
        }
        return encodeQrCode(content, dimension, dimension);
    }

    @Override
    protected void initTitle() {
        nicknameText.setText(nickname);
        if (codeType == 1) {
            titleView.setTitle(R.string.pop_my_code);
            titleView.setRightImage(R.mipmap.title_right_setting);
            titleView.setRightIvClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup and its listener are created only once; toggle then shows or hides
                    // it against the window's decor view.
                    if(actionPopup == null) {
                        actionPopup = new TwoButtonPopup(MyBarCodeActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup is dismissed first so it is closed by the time the
                                // scanner activity starts.
                                actionPopup.dismiss();
                                ActivityNavigator.startActivity(MyBarCodeActivity.this, BarCodeScanActivity.class);
                            }
                        }, "0");
                        actionPopup.setFirstTextRes(R.string.pop_code_scan);
                    }
                    actionPopup.toggle(getWindow().getDecorView());
                }
            });
            // User avatars fall back to the default head image; group avatars below fall back to
            // the group placeholder instead.
            ImageLoader.getInstance().displayImage(headUrl, headImageView, ImageOptions.create(R.mipmap.head_default));
            tipText.setText(R.string.scan_barcode_tip);
        } else if (codeType == 2) {
            titleView.setTitle(R.string.group_bar_code);
            ImageLoader.getInstance().displayImage(headUrl, headImageView, ImageOptions.create(R.mipmap.contact_group_default));
            tipText.setText(R.string.scan_barcode_group_tip);
        }
        // A WriterException from encoding leaves the QR view empty and shows an error toast
        // instead of ending the screen.
        try {
            qrImageView.setImageBitmap(createQrBitmap());
        } catch (WriterException e) {
            ToastUtils.showShortToast(this, getString(R.string.hint_get_code_error));
            e.printStackTrace();
        }
    }

    /**
     * Asks ZXing for a QR matrix at the requested size, with a one-module margin and the highest
     * error-correction level, H, so the code still scans with its centre covered by the icon. The
     * width and height are read back from the matrix because the result can be larger than
     * requested.
     */
    public Bitmap encodeQrCode(String contents, int desiredWidth,
                               int desiredHeight) throws WriterException {
        Bitmap ruseltBitmap = null;
        Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 设置二维码容错性
        hst.put(EncodeHintType.MARGIN, 1);
        BitMatrix result = new MultiFormatWriter().encode(
                contents, BarcodeFormat.QR_CODE,
                desiredWidth, desiredHeight, hst);
        int width = result.getWidth();
        int height = result.getHeight();
        // The array is row-major, indexed y * width + x: with width 450, pixel (10, 2) lands at
        // index 910. Set modules become opaque black and unset ones opaque white.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (result.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // If the app icon decodes to null, overlayIcon returns the plain QR bitmap unchanged.
        ruseltBitmap = overlayIcon(bitmap, BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon));
        return ruseltBitmap;
    }


    /**
     * 往二维码中间加图片
     */
    private static Bitmap overlayIcon(Bitmap qrBitmap, Bitmap iconBitmap) {
        // A null or zero-size QR yields null, and a null or zero-size icon yields the QR bitmap
        // itself. Otherwise a new ARGB_8888 bitmap is drawn with the icon on top.
        Bitmap resultBitmap = null;
        // 二维码位图 与 overlay位图 任意一方为空，则返回 二维码位图
        if (qrBitmap == null) {
            resultBitmap = null;
        } else if (iconBitmap == null) {
            resultBitmap = qrBitmap;
        } else {
            int qrBitmapWidth = qrBitmap.getWidth();
            int qrBitmapHeight = qrBitmap.getHeight();
            int iconWidth = iconBitmap.getWidth();
            int iconHeight = iconBitmap.getHeight();
            if (qrBitmapWidth == 0 || qrBitmapHeight == 0) {
                resultBitmap = null;
            } else if (iconWidth == 0 || iconHeight == 0) {
                resultBitmap = qrBitmap;
            } else {
                // Scales the icon to one fifth of the QR width: for a 450 px code and a 144 px
                // icon, scale = 90 / 144 = 0.625.
                float scaleSize = (1.0f * qrBitmapWidth / 5) / iconWidth;
                resultBitmap = Bitmap.createBitmap(qrBitmapWidth, qrBitmapHeight, Bitmap.Config.ARGB_8888);
                try {
                    Canvas canvas = new Canvas(resultBitmap);
                    canvas.drawBitmap(qrBitmap, 0, 0, null);
                    // The scale is applied about the bitmap centre, and the icon is then drawn
                    // centred at its natural size, so it stays centred after scaling. In the
                    // example above it covers 90 px across the middle, and its height shrinks by
                    // the same factor.
                    canvas.scale(scaleSize, scaleSize, qrBitmapWidth / 2, qrBitmapHeight / 2);
                    canvas.drawBitmap(iconBitmap, (qrBitmapWidth - iconWidth) / 2, (qrBitmapHeight - iconHeight) / 2, null);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    canvas.restore();
                } catch (Exception e) {
                    e.getStackTrace();
                    resultBitmap = null;
                }
            }
        }
        return resultBitmap;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        codeType = intent.getIntExtra("type", 1);
        headUrl = intent.getStringExtra("head");
        nickname = intent.getStringExtra("nickname");
        uid = intent.getStringExtra("uid");
    }

    @Override
    protected void initListeners() {

    }
}
