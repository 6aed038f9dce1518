/*
 * Shows the signed-in user's profile page and rows that open the shopping, timer, settings, edit
 * and barcode screens. On each resume it first draws the copy stored in MineDataDao for the
 * current uid, then requests fresh data from UserRecordApi, draws that and saves it back, so the
 * cached copy shows until the server answers. showUserInfo places PokerClubInfo values onto the
 * views: getRoomCode as the name, getOwnerId as the ID, getVersion as the gender icon,
 * getDealerName as the money text, getBlindLevel as the sign text, and getTableCode as the avatar
 * image address. The shopping row's visibility depends on a flag in the game info.
 */
package com.zalvorio.enwepoker.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.activity.EditActivity;
import com.zalvorio.enwepoker.activity.MyBarCodeActivity;
import com.zalvorio.enwepoker.activity.SettingActivity;
import com.zalvorio.enwepoker.activity.ShoppingActivity;
import com.zalvorio.enwepoker.activity.TimerActivity;
import com.zalvorio.enwepoker.api.MineDataDao;
import com.zalvorio.enwepoker.api.UserRecordApi;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ImageUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private TitleView titleView;
    private TextView bindPhoneText;
    private RelativeLayout shoppingRow;
    private RelativeLayout timerRow;
    private RelativeLayout settingRow;
    private RelativeLayout barcodeRow;

    private CircleImageView avatarView;
    private ImageView sexIcon;
    private RelativeLayout headRow;
    private TextView nameText;
    private TextView idText;
    private TextView signText;
    /**
     * Copied from the game info in initData and used only to decide the shopping row's visibility.
     */
    private String shoppingFlag;
    /**
     * Created in initData. It must exist before onResume reads from it in loadLocalUserInfo.
     */
    private MineDataDao userInfoStore;
    private TextView moneyText;
    private TextView shoppingTitle;
    private TextView mineEditText;
    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        rootView = inflater.inflate(R.layout.fragment_mine, null);
        return rootView;
    }
    @Override
    protected void initViews() {
        mineEditText=(TextView)rootView.findViewById(R.id.mine_edit_text);
        nameText= (TextView) rootView.findViewById(R.id.name_text);
        idText= (TextView) rootView.findViewById(R.id.id_text);

        shoppingTitle=(TextView) rootView.findViewById(R.id.card_text);
        sexIcon=(ImageView) rootView.findViewById(R.id.sex_img);
        signText= (TextView) rootView.findViewById(R.id.sign_text);
        moneyText = (TextView) rootView.findViewById(R.id.count_money_text);

        avatarView = (CircleImageView) rootView.findViewById(R.id.iv_circle_head);
        shoppingRow = (RelativeLayout) rootView.findViewById(R.id.shopping_rl);
        timerRow = (RelativeLayout) rootView.findViewById(R.id.timer_rl);
        settingRow = (RelativeLayout) rootView.findViewById(R.id.setting_rl);
        headRow = (RelativeLayout) rootView.findViewById(R.id.head_rl);
        barcodeRow = (RelativeLayout) rootView.findViewById(R.id.rl_mybarcode);

        bindPhoneText = (TextView) rootView.findViewById(R.id.bind_phone_text);
        titleView = (TitleView) rootView.findViewById(R.id.mine_view_title);
    }

    @Override
    protected void setListeners() {
        shoppingRow.setOnClickListener(this);
        timerRow.setOnClickListener(this);
        settingRow.setOnClickListener(this);
        barcodeRow.setOnClickListener(this);
        titleView.setRightImage(R.mipmap.title_right_setting);
        // The title bar's right icon opens the edit screen.
        titleView.setRightIvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.startActivity(context, EditActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
        // The phone number is set once here and is not refreshed on resume.
        String phone = TApplication.getUserInfo().getPhone();
        bindPhoneText.setText(phone);
        titleView.setTitle(R.string.mine_title);
        shoppingFlag=TApplication.getGameInfo().getShoppingFlag();
        // Flag "1" shows the shopping row and any other non-empty value hides it. An empty or null
        // flag leaves the layout's own visibility.
        if(!TextUtils.isEmpty(shoppingFlag)){
            if(shoppingFlag.equals("1")){
                shoppingRow.setVisibility(View.VISIBLE);
            }else{
                shoppingRow.setVisibility(View.GONE);
            }
        }
        userInfoStore = new MineDataDao();
    }
    @Override
    public void refreshData() {}

    @Override
    public void onResume() {
        super.onResume();
        // The stored copy is drawn first, so the page is filled before the network reply replaces
        // it.
        loadLocalUserInfo();
        loadUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shopping_rl://购牌
            {
                ActivityNavigator.startActivity(context, ShoppingActivity.class);
                break;
            }
            case R.id.rl_mybarcode:
            {
                // Passes the user's head, nickname and uid, with uid turned into a string by
                // concatenation, plus type 1 to the barcode screen.
                Bundle bundle = new Bundle();
                bundle.putString("head", TApplication.getUserInfo().getHead());
                bundle.putString("nickname", TApplication.getUserInfo().getNickname());
                bundle.putString("uid", ""+ TApplication.getUserInfo().getUid());
                bundle.putInt("type", 1);
                ActivityNavigator.startActivity(context, MyBarCodeActivity.class, bundle);
            }
                break;
            case R.id.timer_rl:
            {
                ActivityNavigator.startActivity(context, TimerActivity.class);
                break;
            }
            case R.id.setting_rl:
            {
                ActivityNavigator.startActivity(context, SettingActivity.class);
                break;
            }
        }
    }

    /**
     * 获取个人信息
     */
    private void loadUserInfo(){
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                // A new UserRecordApi is created for each request.
                UserRecordApi recordApi = new UserRecordApi();
                return recordApi.getUserInfo();
            }
            @Override
            public void onSuccess(ResponseBean response) {
                // A non-null response is both shown and saved, so the next resume's local load
                // sees this data.
                if (response != null) {
                    PokerClubInfo info = (PokerClubInfo) response.getObject();
                    showUserInfo(info);
                    userInfoStore.saveMineData(info);
                }
            }
            @Override
            public void onFail(ResponseBean response) {
                // Failure only shows the server's message. The views keep whatever was drawn from
                // the stored copy.
                ToastUtils.showShortToast(context, response.getInfo());
            }
        });

    }
    /**
     * 显示个人信息
     */
    private void showUserInfo(PokerClubInfo info){
        String name=info.getRoomCode();
        String id=info.getOwnerId();
        int sex=info.getVersion();
        String shopping=info.getDealerName();
        String sign=info.getRules();
        String time=info.getBlindLevel();
        // A value of 0 picks the first icon and any other value picks the second.
        if(sex==0){
            sexIcon.setImageResource(R.mipmap.userinfo_mn_sign);
        }else{
            sexIcon.setImageResource(R.mipmap.userinfo_woman_sign);
        }
        // Every text view is set to an empty string when its value is empty, so text from an
        // earlier call does not remain.
        if(!TextUtils.isEmpty(name)){
            nameText.setText(name);
        }else{
            nameText.setText("");
        }
        if(!TextUtils.isEmpty(id)){
            idText.setText("ID:"+id);
        }else{
            idText.setText("");
        }
        if(!TextUtils.isEmpty(time)){
            signText.setText(time);
        }else{
            signText.setText("");
        }
        if (!TextUtils.isEmpty(shopping)){
            moneyText.setText(shopping);
        }else {
            moneyText.setText("");
        }
        // The avatar loads only when an image address is present and the call is on the main
        // thread. Otherwise the avatar and header background keep their previous image.
        if (!TextUtils.isEmpty(info.getTableCode())){
            if (com.bumptech.glide.util.Util.isOnMainThread()) {
                Glide.with(context)
                        .load(info.getTableCode())
                        .asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        avatarView.setImageBitmap(resource);
                        if (resource != null) {
                            // The downloaded bitmap is also used to draw a blurred background
                            // behind the header row.
                            ImageUtils.setBlurredBackground(MineFragment.this.getActivity(), resource, headRow, 80);
                        }
                    }
                });
            }
        }
    }
    private void loadLocalUserInfo(){
        // Looks up the stored profile by the current uid as a string. If nothing is stored yet,
        // the views stay as they are until loadUserInfo answers.
        PokerClubInfo info=userInfoStore.loadMineData(TApplication.userInfo.getUid()+"");
        if(info!=null){
            showUserInfo(info);
        }
    }


}
