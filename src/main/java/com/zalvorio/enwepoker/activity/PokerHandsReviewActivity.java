/*
 * Shows the review of one recorded poker hand. Hand details arrive as intent extras and are drawn
 * into the header: blinds, chip result, time and two hole-card images. They are also sent as query
 * parameters to a review page loaded in the web view. onClick handles the title buttons and also
 * share and collection option ids, which share to WeChat, WeChat Moments or Facebook, or add, edit
 * or remove the hand in the user's collections through background tasks. collectionId and type are
 * shared state: the dialog dismiss, cancel and share steps read or change them, and the back
 * button returns collectionId to the caller.
 */
package com.zalvorio.enwepoker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.model.HandRecord;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.api.CareerRecordApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.ProgressWebView;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.CollectionDialog;
import com.zalvorio.enwepoker.customview.SharePopupWindow;
import com.zalvorio.enwepoker.customview.DialogManager;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.FacebookShareHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.enwepoker.utils.ScreenShotUtils;
import com.zalvorio.enwepoker.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * 手牌回顾页面
 */
public class PokerHandsReviewActivity extends BaseActivity implements DialogInterface.OnDismissListener, View.OnClickListener, PlatformActionListener {

    /**
     * Filled from intent extras in initData; note and type can later be replaced by onDismiss, and
     * type chooses the share title wording and whether a successful cancel closes the page.
     */
    private String number, handId, pokerId, note, shareUrl, language, type;
    // 牌的点数
    private int[] cards = new int[2];
    /**
     * collectionId is the id of the collection holding this hand, with 0 meaning not collected;
     * the collect click toggles on it, cancelCollect resets it to 0 and onDismiss can set it from
     * the dialog.
     */
    private int chips, bigBlind, smallBlind, collectionId, dealerPosition, seatPosition, previousBet;
    /**
     * Seconds since the epoch; bindData scales it to milliseconds before formatting.
     */
    private long ctime;

    private TextView collectionNameText, bigSmallBindText, timeText, pokerCoinText;
    private FrameLayout headerLayout;
    private ProgressWebView webView;
    private ImageView firstCardsView, secondCardsView;

    /**
     * Built anew on each collect or edit click, and read back in onDismiss for the HandRecord
     * stored in its tag.
     */
    private CollectionDialog collectionDialog;

    /**
     * Only assigned when the title's right button is clicked, yet share, the Facebook callback and
     * both collection tasks call dismiss on it, so those paths expect the popup to have been
     * opened first.
     */
    private SharePopupWindow shareDialog;
    TitleView titleView;

    private DialogManager dialogManager;

    /**
     * Replaced on each Facebook share and used by onActivityResult to hand the result back.
     */
    CallbackManager shareApi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hands_card_review;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_poker_hand_review_title);
        firstCardsView = (ImageView) findViewById(R.id.frist_cards_iv);
        secondCardsView = (ImageView) findViewById(R.id.second_cards_iv);
        collectionNameText = (TextView) findViewById(R.id.txt_collction_name);
        bigSmallBindText = (TextView) findViewById(R.id.txt_big_small_bind);
        timeText = (TextView) findViewById(R.id.txt_time);
        headerLayout = (FrameLayout) findViewById(R.id.poker_header_fl);
        pokerCoinText = (TextView) findViewById(R.id.pokercoin_text);
        webView = (ProgressWebView) findViewById(R.id.review_wv);
    }

    @Override
    protected void initTitle() {
        titleView.setTitle(R.string.hands_review);
        titleView.setRightImage(R.mipmap.icon_more);
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setRightIvClickListener(this);
        titleView.setLeftImageClickListener(this);
        dialogManager = DialogManager.getInstance();
    }

    @Override
    protected void initData() {
        // All extras are read before the URL is built and before bindData runs, since both depend
        // on them.
        number = getIntent().getStringExtra("number");
        handId = getIntent().getStringExtra("hand_id");
        pokerId = getIntent().getStringExtra("poker_id");
        note = getIntent().getStringExtra("note");
        type = getIntent().getStringExtra("type");
        chips = getIntent().getIntExtra("chips", 0);
        bigBlind = getIntent().getIntExtra("big_blind", 0);
        smallBlind = getIntent().getIntExtra("small_blind", 0);
        previousBet = getIntent().getIntExtra("previous_bet", 0);
        collectionId = getIntent().getIntExtra("cid", 0);
        ctime = getIntent().getLongExtra("ctime", 0);
        cards = getIntent().getIntArrayExtra("card");
        language = "EN_GB";
        // JavaScript is turned on before the page is loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        // The review URL carries the current user's uid and the hand's identifiers and is reused
        // as the share link; number must parse as an integer or Integer.valueOf throws, and for
        // example "007" is sent as number=7.
        shareUrl = TApplication.gameInfo.getReviewUrl() +
                "?uid=" + TApplication.getUserInfo().getUid() +
                "&number=" + Integer.valueOf(number) +
                "&pokerid=" + pokerId +
                "&hand_id=" + handId +
                "&note=" + note +
                "&lang=" + language;
        webView.loadUrl(shareUrl);
        webView.setBackgroundColor(2);
        bindData();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_right:
                // A new popup is built on every click with type and the current collectionId, so
                // it reflects changes made since it was last opened.
                shareDialog = new SharePopupWindow(this, this, "1", type, collectionId);
                shareDialog.toggle(getWindow().getDecorView());
                break;
            case R.id.iv_title_left:
                // The caller receives the possibly changed collection id under "cid", with result
                // code 0.
                Intent intent = new Intent();
                intent.putExtra("cid", collectionId);
                setResult(0, intent);
                finish();
                break;

            case R.id.wechat_text:
                share(Wechat.NAME);
                break;

            case R.id.wechat_fri_text:
                share(WechatMoments.NAME);
                break;

            case R.id.qq_fri_text:
                // This option id is routed to the Facebook share.
                shareToFacebook();
                break;

            case R.id.poker_collection_text:
                // A zero collectionId means the hand is not saved yet: the dialog is prepared in
                // mode "0" but only shown once collectPoker's count check succeeds; a nonzero id
                // makes the same click remove the hand instead.
                if (collectionId == 0) {
                    collectionDialog = new CollectionDialog(this, pokerId, handId, bigBlind, smallBlind, chips, dealerPosition, seatPosition, cards, previousBet, "0");
                    collectionDialog.setOnDismissListener(this);
                    collectionDialog.setCancelable(true);
                    collectPoker();
                } else {
                    cancelCollect();
                }

                break;

            case R.id.edit_poker_collection_text:
                // Editing prepares the dialog in mode "1" and shows it at once, with a HandRecord
                // tag carrying only the current collectionId.
                collectionDialog = new CollectionDialog(this, pokerId, handId, bigBlind, smallBlind,
                        chips, dealerPosition, seatPosition, cards, previousBet, "1");
                shareDialog.dismiss();
                collectionDialog.setOnDismissListener(this);
                collectionDialog.setCancelable(true);
                HandRecord record = new HandRecord();
                record.setCollectionId(collectionId);
                collectionDialog.setTag(record);
                collectionDialog.show();
                break;

            default:
                break;
        }
    }

    // 收藏弹窗关闭后更新收藏名称
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reads back the HandRecord tag set before the dialog was shown; a zero cid in it keeps
        // the current collectionId.
        HandRecord record = (HandRecord) collectionDialog.getTag();
        String noteStr = record.getCollName();
        if (record.getCid() != 0) collectionId = record.getCid();
        // From here on type is not "1", so share titles use the collected wording and a later
        // successful cancel closes the page.
        type = "bradpoFilesActivity";
        // An empty name from the dialog keeps the previous note on screen.
        if (TextUtils.isEmpty(noteStr)) {
            collectionNameText.setText(note);
        } else {
            note = noteStr;
            collectionNameText.setText(noteStr);
        }
    }

    /**
     * Share callbacks become message codes handled here, so their toasts are shown on the main
     * thread: 1 WeChat, 2 Moments, 3 QQ, 5 cancelled, 6 failed; any other code shows nothing.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(PokerHandsReviewActivity.this, R.string.weixin_share_app_success, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(PokerHandsReviewActivity.this, R.string.weixin_circle_of_app_success, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(PokerHandsReviewActivity.this, R.string.qq_share_app_success, Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Toast.makeText(PokerHandsReviewActivity.this, R.string.app_share_cancel, Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(PokerHandsReviewActivity.this, R.string.app_share_fail, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 执行分享操作
     *
     * @param platformName 分享平台名称
     */
    private void share(String platformName) {
        Platform.ShareParams share = new Platform.ShareParams();
        share.setShareType(4);
        // type "1" gives the not-collected wording; any other value, including
        // "bradpoFilesActivity", gives the collected wording.
        if (type.equals("1")) {
            share.setTitle(note + " " + getString(R.string.share_noCollection_content));
        } else {
            share.setTitle(note + " " + getString(R.string.share_collection_content));
        }

        // Both card views must hold BitmapDrawables, as bindData sets them, or these casts fail.
        Bitmap bitmap = ((BitmapDrawable) firstCardsView.getDrawable()).getBitmap();
        Bitmap bitmap1 = ((BitmapDrawable) secondCardsView.getDrawable()).getBitmap();
        Bitmap bitmaps = mergeBitmaps(bitmap, bitmap1);

        // A failed save is only printed; the share still points at the same image path.
        try {
            ScreenShotUtils.saveBitmap(bitmaps, ScreenShotUtils.screenImagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        share.setImagePath(ScreenShotUtils.screenImagePath);
        share.setUrl(shareUrl);

        // For QQ the title is the note alone, the extra wording moves to the body text and the
        // link is set as the title URL.
        if (platformName.equals(QQ.NAME)) {
            share.setTitle(note);
            if (type.equals("1")) {
                share.setText(getString(R.string.share_noCollection_content));
            } else {
                share.setText(getString(R.string.share_collection_content));
            }
            share.setTitleUrl(shareUrl);
            share.setImagePath(ScreenShotUtils.screenImagePath);
        }

        Platform platform = ShareSDK.getPlatform(platformName);
        // The outcome comes back through onComplete, onError or onCancel of this activity.
        platform.setPlatformActionListener(this);
        platform.share(share);
        // The popup closes as soon as the share is handed to the platform, before any result
        // arrives.
        shareDialog.dismiss();
    }

    /**
     * 分享成功回调接口
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only WeChat, Moments and QQ successes post a message; other platforms show no toast.
        if (platform.getName().equals(Wechat.NAME)) {
            messageHandler.sendEmptyMessage(1);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            messageHandler.sendEmptyMessage(2);
        } else if (platform.getName().equals(QQ.NAME)) {
            messageHandler.sendEmptyMessage(3);
        }
    }

    /**
     * 分享失败回调接口
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        messageHandler.sendMessage(msg);
    }

    /**
     * 分享取消回调接口
     */
    @Override
    public void onCancel(Platform platform, int i) {
        messageHandler.sendEmptyMessage(5);
    }

    /**
     * 收藏用户手牌记录
     */
    private void collectPoker() {
        // The loading dialog is dismissed in both outcomes of the task.
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                CareerRecordApi api = new CareerRecordApi();
                // The request asks for the user's collection count rather than saving the hand.
                return api.countCollections();
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                HandRecord record = (HandRecord) response.getObject();
                // Only flag 1 opens the dialog, with the returned record, holding the have and
                // total counts, as its tag; any other flag just closes the loading dialog.
                if (record.getFlag() == 1) {
                    shareDialog.dismiss();
                    record.setHaveNum(record.getHaveNum());
                    record.setTotalNum(record.getTotalNum());
                    collectionDialog.setTag(record);
                    collectionDialog.show();
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                shareDialog.dismiss();
                // Every failure shows the too-many-collections message, whatever its cause.
                ToastUtils.showShortToast(PokerHandsReviewActivity.this, R.string.collect_poker_number_much);
            }
        });
    }

    /**
     * 取消收藏用户手牌记录
     */
    private void cancelCollect() {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                CareerRecordApi api = new CareerRecordApi();
                return api.cancelCollection(collectionId, pokerId, handId);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                // The response object is a numeric string; Integer.valueOf throws if it is not.
                int flag = Integer.valueOf((String) response.getObject());
                if (flag == 1) {
                    // Reset to 0 so the next collect click goes through collectPoker again and the
                    // back result reports no collection.
                    collectionId = 0;
                    // type is "bradpoFilesActivity" once any collection dialog has closed, or when
                    // the caller passed it; then the page closes instead of showing the tip.
                    if (type.equals("bradpoFilesActivity")) {
                        finish();
                    } else {
                        shareDialog.dismiss();
                        showSuccessTip(R.mipmap.succefully1_icon);
                    }
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(PokerHandsReviewActivity.this, response.getInfo());
                shareDialog.dismiss();
            }
        });
    }

    /**
     * 显示操作成功提示
     */
    private void showSuccessTip(int icon) {
        final LayoutInflater inflater = getLayoutInflater();
        // The tip is a custom short toast with the given icon, centered vertically.
        View view = inflater.inflate(R.layout.view_collection_tip, (ViewGroup) findViewById(R.id.toast_layout_root));
        ((ImageView) view.findViewById(R.id.iv)).setBackgroundResource(icon);
        Toast mToast = new Toast(getApplicationContext());
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        mToast.setView(view);
        mToast.show();
    }

    /**
     * 详细信息绑定
     */
    private void bindData() {
        // Seconds are scaled to milliseconds, so ctime 1500 becomes 1500000.
        String date = DateCardFormatUtils.formatDateWithPattern(ctime * 1000, "dd/MM/HH:mm");

        collectionNameText.setText(note);
        timeText.setText(date);
        // previousBet is appended in brackets only when nonzero: small 5, big 10 and previous 2
        // show "5/10(2)", while previous 0 shows "5/10".
        if (previousBet == 0) {
            bigSmallBindText.setText(smallBlind + "/" + bigBlind);
        } else {
            bigSmallBindText.setText(smallBlind + "/" + bigBlind + "(" + previousBet + ")");
        }

        // The sign is read from the text: -50 shows "-50" on the loss background, 0 shows "0" on
        // the zero background, 120 shows "+120" on the win background.
        if (String.valueOf(chips).contains("-")) {
            pokerCoinText.setBackgroundResource(R.mipmap.lose_data_bg);
            pokerCoinText.setText(chips + "");
        } else if (chips == 0) {
            pokerCoinText.setBackgroundResource(R.mipmap.zero_data_bg);
            pokerCoinText.setText("0");
        } else {
            pokerCoinText.setBackgroundResource(R.mipmap.win_data_bg);
            pokerCoinText.setText("+" + chips);
        }

        // Each card number gives a face through getCardFace and a suit through getSuitIndex, which
        // choose its drawable; the two cards are tilted -10 and 10 degrees, and cards must hold at
        // least two values here.
        if (cards != null && cards.length > 0) {
            for (int i = 0; i < cards.length; i++) {
                int cardOne = cards[0];
                int cardTwo = cards[1];
                String cardValueOne = DateCardFormatUtils.getCardFace(String.valueOf(cardOne));
                String cardValueTwo = DateCardFormatUtils.getCardFace(String.valueOf(cardTwo));
                Drawable drawable1 = DateCardFormatUtils.getCardIcon(this, cardValueOne, DateCardFormatUtils.getSuitIndex(cardOne));
                Drawable drawable2 = DateCardFormatUtils.getCardIcon(this, cardValueTwo, DateCardFormatUtils.getSuitIndex(cardTwo));
                firstCardsView.setImageDrawable(drawable1);
                firstCardsView.setRotation(-10f);
                secondCardsView.setImageDrawable(drawable2);
                secondCardsView.setRotation(10f);
            }
        }
    }

    /**
     * 拼接两张牌，作为分享的图片
     */
    private Bitmap mergeBitmaps(Bitmap bitmap, Bitmap bitmap1) {

        // The canvas is as wide as both cards and as tall as the first, using the first card's
        // pixel config, so two 100x140 cards give 200x140.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth() + bitmap1.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap bitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.share_bg);
        float cardsW = 180;

        float sx = (float) cardsW / ((float) bitmap.getWidth());
        Matrix matrix = new Matrix();
        // Each matrix translates and then rotates about the canvas origin: the first card is moved
        // to (48, 10) and turned -5 degrees, the second to (112, -20) and turned 8 degrees.
        matrix.postTranslate(48, 10);
        matrix.postRotate(-5);

        Matrix matrix1 = new Matrix();
        matrix1.postTranslate(48 + 64, -20);
        matrix1.postRotate(8);

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.drawBitmap(bitmap1, matrix1, null);
        return newBitmap;
    }

    /**
     * Whatever the Facebook outcome, only the share popup is closed; no toast is shown.
     */
    private FacebookCallback facebookCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object result) {
            shareDialog.dismiss();
        }

        @Override
        public void onCancel() {
            shareDialog.dismiss();
        }

        @Override
        public void onError(FacebookException error) {
            shareDialog.dismiss();
        }

    };

    private void shareToFacebook() {
        Bitmap bitmap1 = ((BitmapDrawable) firstCardsView.getDrawable()).getBitmap();
        Bitmap bitmap2 = ((BitmapDrawable) secondCardsView.getDrawable()).getBitmap();
        Bitmap bitmaps = mergeBitmaps(bitmap1, bitmap2);
        LogUtils.log("Log", "==================come ===============");
        // A fresh CallbackManager is kept in shareApi before sharing so onActivityResult can route
        // the result to this share's callback.
        shareApi = CallbackManager.Factory.create();
        FacebookShareHelper helper = new FacebookShareHelper(PokerHandsReviewActivity.this, shareApi, facebookCallback, "CONTENT");
        helper.share(bitmaps);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook 分享返回结果
        if (273 == requestCode) {
            // Only request code 273 is forwarded, and it relies on shareApi having been set by
            // shareToFacebook.
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
    }
}
