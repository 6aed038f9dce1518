/*
 * A full-screen, dimmed bottom popup offering share targets and, for one share type, collect and
 * edit-collection actions. Every share and collection entry forwards its clicks to the single
 * listener the caller passes in, which has to tell them apart by view id. Only the cancel button
 * and the background are handled here, and both just dismiss. The constructor decides which rows
 * are visible and which texts and icons they show from shareType, collectState and source, so
 * those must be known before construction. toggle shows or hides the popup against a parent view.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.utils.DensityUtils;

public class SharePopupWindow extends PopupWindow {
    private Context context;
    private View contentView;
    private LinearLayout wechatLayout;
    private LinearLayout wechatFriendLayout;
    private LinearLayout qqFriendLayout;
    private LinearLayout pokerCollectionLayout;
    /**
     * Visible only for share type "1" when the item is already collected and source is the
     * collection screen's name; set in the constructor.
     */
    private LinearLayout editPokerCollectionLayout;
    private TextView collectionText;
    private Button cancelButton;
    private TextView wechatUpText;
    private TextView wechatFriUpText;
    private TextView qqUpText;
    private TextView wechatsText;
    private TextView wechatsFriText;
    private TextView qqSharesText;
    private TextView shareText;//分享标题
    private LinearLayout collectLayout;//收藏
    private TextView collectionImage;//收藏图标

    /**
     * shareType is always compared with equals, and source is compared when shareType is "1" and
     * collectState is nonzero, so both must be non-null in those cases or construction throws.
     */
    public SharePopupWindow(final Context context, View.OnClickListener listener, String shareType, String source, int collectState) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.share_pop_layout, null);
        wechatLayout = (LinearLayout) contentView.findViewById(R.id.wechat_text);
        collectLayout = (LinearLayout) contentView.findViewById(R.id.collect_ll);
        collectionImage = (TextView) contentView.findViewById(R.id.collection_img);
        shareText = (TextView) contentView.findViewById(R.id.share_text);
        wechatLayout.setOnClickListener(listener);
        wechatFriendLayout = (LinearLayout) contentView.findViewById(R.id.wechat_fri_text);
        wechatFriendLayout.setOnClickListener(listener);
        qqFriendLayout = (LinearLayout) contentView.findViewById(R.id.qq_fri_text);
        qqFriendLayout.setOnClickListener(listener);
        pokerCollectionLayout = (LinearLayout) contentView.findViewById(R.id.poker_collection_text);
        collectionText = (TextView) contentView.findViewById(R.id.coleection_text);
        pokerCollectionLayout.setOnClickListener(listener);
        editPokerCollectionLayout = (LinearLayout) contentView.findViewById(R.id.edit_poker_collection_text);
        editPokerCollectionLayout.setOnClickListener(listener);
        cancelButton = (Button) contentView.findViewById(R.id.cancle_btn);
        wechatUpText = (TextView) contentView.findViewById(R.id.wechat_up_text);
        wechatFriUpText = (TextView) contentView.findViewById(R.id.wechat_fri_up_text);
        qqUpText = (TextView) contentView.findViewById(R.id.qq_up_text);
        wechatsText = (TextView) contentView.findViewById(R.id.wechats_text);
        wechatsFriText = (TextView) contentView.findViewById(R.id.wechats_fri_text);
        qqSharesText = (TextView) contentView.findViewById(R.id.qq_shares_text);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentView);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setAnimationStyle(R.style.pop_animation);
        // An alpha of 0xB0 on black dims the screen behind the panel at 176 of 255, about 69%
        // opacity, while the panel itself is drawn from the layout.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
        // Type "1" shows the collection rows. With collectState 0 the row offers collecting and
        // the edit row is hidden. Any other collectState offers cancelling the collection, and the
        // edit row shows only when source equals "bradpoFilesActivity". INVISIBLE keeps the edit
        // row's space in the layout, whereas every other share type hides all three collection
        // layouts with GONE so they take no space.
        if (shareType.equals("1")) {
            pokerCollectionLayout.setVisibility(View.VISIBLE);
            editPokerCollectionLayout.setVisibility(View.VISIBLE);
            shareText.setText(R.string.share_more);
            if (collectState == 0) {
                collectionText.setText(R.string.collect_poke_record);
                collectionImage.setBackgroundResource(R.mipmap.icon_collection_poker);
                editPokerCollectionLayout.setVisibility(View.INVISIBLE);
            } else {
                collectionText.setText(R.string.share_cancel_collect);
                collectionImage.setBackgroundResource(R.mipmap.icon_cancle_poker);
                //需判断从哪里过来如果是收藏过来就显示删除
                if (source.equals("bradpoFilesActivity")) {//说明时收藏时过来的
                    editPokerCollectionLayout.setVisibility(View.VISIBLE);
                } else {
                    editPokerCollectionLayout.setVisibility(View.INVISIBLE);
                }

            }
        } else {
            collectLayout.setVisibility(View.GONE);
            pokerCollectionLayout.setVisibility(View.GONE);
            editPokerCollectionLayout.setVisibility(View.GONE);
            shareText.setText(R.string.share_title);
        }
        // Touches go to clickable children such as the share entries first, so this fires for
        // touches elsewhere in the full-screen content view. Returning true consumes the event
        // after dismissing.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }


    /**
     * If hidden, shows the popup at the bottom of the parent's window with no offset; otherwise
     * dismisses it. The system UI flags are applied to the content view again on each show.
     */
    public void toggle(View parent) {
        if (!isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            contentView.setSystemUiVisibility(DensityUtils.getSystemUiFlags());
        } else {
            dismiss();
        }
    }
}
